/*
 * Builds the home screen's vertical list of cards, one for each theme in the list given to
 * setData. Every card inflates the same template, and the bind step shows only the section that
 * matches its theme. onBindViewHolder sends each theme to a builder: highlights are inflated into
 * a horizontal row, categories and integrados get their own nested grid adapters, and the prefs
 * card hands its data to MinhaPrefsAdpter. Every tap goes through navegarCard, which turns a theme
 * and a value into a navigation action on MainActivity. The builders read inicioResponse without
 * checking it, so setData must run before the first bind, and qtdIntegradosExibir carries the
 * expanded state of the integrados grid from one bind to the next.
 */
package br.org.galnonix.ici.appcuritiba.ui.fragment.adapter;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.org.galnonix.ici.appcuritiba.R;
import br.org.galnonix.ici.appcuritiba.controller.TemaDeInteresse;
import br.org.galnonix.ici.appcuritiba.controller.client.response.DestaqueResponse;
import br.org.galnonix.ici.appcuritiba.controller.client.response.InicioResponse;
import br.org.galnonix.ici.appcuritiba.controller.client.response.categoria.CategoriaResponse;
import br.org.galnonix.ici.appcuritiba.controller.client.response.comunicado.ComunicadosResponse;
import br.org.galnonix.ici.appcuritiba.controller.client.response.integrado.IntegradoResponse;
import br.org.galnonix.ici.appcuritiba.controller.client.response.onibus.CartoesURBSResponse;
import br.org.galnonix.ici.appcuritiba.model.evento.CategoriaEvento;
import br.org.galnonix.ici.appcuritiba.ui.activity.MainActivity;
import br.org.galnonix.ici.appcuritiba.ui.fragment.MainCardsFragment;
import br.org.galnonix.ici.appcuritiba.ui.fragment.MinhaPrefsAdpter;
import br.org.galnonix.ici.appcuritiba.ui.fragment.webView.WebViewFragment;
import br.org.galnonix.ici.icilibrary.controller.task.base.AbstractTask;
import br.org.galnonix.ici.icilibrary.controller.task.base.TaskHandler;
import br.org.galnonix.ici.icilibrary.controller.util.Util;
import br.org.galnonix.ici.icilibrary.ui.activity.BaseActivity;

import com.google.gson.Gson;

import java.util.List;

public class MainCardAdapter extends RecyclerView.Adapter<MainCardAdapter.MyViewHolder> {

    /**
     * Order of the cards; its size is the item count, and a null entry binds nothing.
     */
    private List<TemaDeInteresse.TemaEnum> dados;
    /**
     * Holds the lists every builder reads; the builders and the nested adapters use it directly on
     * each bind, with no null check.
     */
    private InicioResponse inicioResponse;
    /**
     * Card data forwarded to each new MinhaPrefsAdpter; setDataCartao can replace it without
     * touching the other sources.
     */
    private CartoesURBSResponse cartaoUrbs;
    private final MainCardsFragment mainFragment;
    private Resources resources;
    /**
     * Screen width in dp, read from MainActivity each time a card view is created, used to size
     * the highlight cards.
     */
    private float widht;
    /**
     * How many integrados the grid exposes: it starts at 8, grows by 4 on each expand tap, and
     * goes back to 8 on collapse.
     */
    private int qtdIntegradosExibir = 8;
    /**
     * When true, the next integrados bind only shows or hides the expand row and then clears the
     * flag; when false, the bind updates the row's label and arrow instead.
     */
    private boolean inicializando = false;

    public MainCardAdapter(MainCardsFragment mainFragment) {
        this.mainFragment = mainFragment;
    }

    /**
     * Replaces all three sources together and does not notify, so the caller must trigger a rebind
     * to show the new data.
     */
    public void setData(List<TemaDeInteresse.TemaEnum> dados, InicioResponse inicioResponse, CartoesURBSResponse cartaoUrbs) {
        this.dados = dados;
        this.inicioResponse = inicioResponse;
        this.cartaoUrbs = cartaoUrbs;
    }

    /**
     * Atualiza apenas a informação do cartão do usuário (sem considerar os outros dados)
     */
    public void setDataCartao(CartoesURBSResponse cartaoUrbs) {
        // Only prefs cards built after this call see the new value, because estruturaMinhaPrefs
        // reads it when it creates its adapter.
        this.cartaoUrbs = cartaoUrbs;
    }

    @Override
    public MainCardAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // One template serves every theme; the bind step decides which of its sections is visible.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.template_main_card, parent, false);

        // Width is captured here, before any bind, so estruturaTemaDestaques has a value to size
        // from.
        widht = getSize();
        return new MainCardAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MainCardAdapter.MyViewHolder holder, int position) {
        TemaDeInteresse.TemaEnum te = dados.get(position);
        if (te != null) {
            // Even positions other than 0 get a white background; for example positions 2 and 4
            // do, and position 0 keeps the layout's own background.
            if (position % 2 == 0 && position != 0)
                holder.itemView.setBackgroundResource(R.color.app_white);
            // The tag holds the adapter position at bind time.
            holder.itemView.setTag(position);

            // Estrutura de despacho de montagem
            if (te == TemaDeInteresse.TemaEnum.DESTAQUES) {
                estruturaTemaDestaques(holder);

                // Não exibe scrollbar para esse carousel de destaque
                holder.itemView.findViewById(R.id.scroll_destaques).setHorizontalScrollBarEnabled(false);
                return;
            }

            if (te == TemaDeInteresse.TemaEnum.CATEGORIAS) {
                estruturaTemaCategorias(holder);
                return;
            }

            if (te == TemaDeInteresse.TemaEnum.INTEGRADOS) {
                estruturaTemaIntegrados(holder);
                return;
            }

            if (te == TemaDeInteresse.TemaEnum.MINHAPREFS) {
                estruturaMinhaPrefs(holder);
                return;
            }
        }
    }

    /**
     * Fills the horizontal highlight strip, adding one inflated card per DestaqueResponse.
     */
    private void estruturaTemaDestaques(MainCardAdapter.MyViewHolder holder) {
        holder.viewCategorias.setVisibility(View.GONE);
        holder.viewIntegrados.setVisibility(View.GONE);
        holder.viewMinhaPrefs.setVisibility(View.GONE);
        // With no highlights it returns after hiding the other sections and leaves viewDestaques
        // at whatever visibility it already had.
        if (inicioResponse.getDestaques() == null || inicioResponse.getDestaques().size() <= 0) {
            return;
        }
        holder.viewDestaques.setVisibility(View.VISIBLE);

        LayoutInflater mInflater = mainFragment.getLayoutInflater();
        // Each highlight is the screen width minus 112 dp, converted to pixels; for example a 360
        // dp screen gives 248 dp, which is 496 px at density 2.
        int pixelWidht = getDpToPx(Math.round(widht) - 112);
        // The holder may be recycled, so old highlight views are cleared before the list is
        // rebuilt.
        holder.viewListaDestaques.removeAllViews();
        for (DestaqueResponse d : inicioResponse.getDestaques()) {
            final View view = mInflater.inflate(R.layout.template_main_card_destaques, holder.viewListaDestaques, false);
            view.setTag(d);

            /// Icone do destaque
            if (d != null && URLUtil.isValidUrl(d.getIcone())) {
                // The icon URL is copied into the image link field before the object is passed to
                // the cache task.
                d.setLinkImagem(d.getIcone());
                Util.getBitmapFromCacheTask(mainFragment.activity, d, false, 300, new TaskHandler() {
                    @Override
                    public void publishProgress(Object obj, AbstractTask taskRequest) {

                    }

                    @Override
                    public void postExecuteTask(Object response, int nextStep) {
                        // Any response that is not a Bitmap, null included, shows the default
                        // alert icon instead.
                        if (response instanceof Bitmap) {
                            ImageView view_destaque_imagem = view.findViewById(R.id.destaque_imagem);
                            view_destaque_imagem.setImageBitmap((Bitmap) response);
                        } else
                            ((ImageView) view.findViewById(R.id.destaque_imagem)).setImageResource(R.drawable.icn_alerta_padrao);
                    }
                });
            }

            TextView viewTitulo = view.findViewById(R.id.destaque_titulo);
            viewTitulo.setText(d.getTitulo());

            TextView viewDescricao = view.findViewById(R.id.destaque_texto);
            viewDescricao.setText(d.getDescricao());
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Passes the whole DestaqueResponse; navegarCard builds a comunicado from its
                    // identifier.
                    navegarCard(TemaDeInteresse.TemaEnum.DESTAQUES, d, null);
                }
            });

            // Define o tamanho
            view.getLayoutParams().width = pixelWidht;

            // Adiciona os botões criados dinamicamente
            holder.viewListaDestaques.addView(view);
        }
    }

    /**
     * Builds the categories section as a three-column grid with a new adapter on every bind.
     */
    private void estruturaTemaCategorias(MainCardAdapter.MyViewHolder holder) {
        holder.viewDestaques.setVisibility(View.GONE);
        holder.viewIntegrados.setVisibility(View.GONE);
        holder.viewMinhaPrefs.setVisibility(View.GONE);
        if (inicioResponse.getCategorias() == null || inicioResponse.getCategorias().size() <= 0) {
            holder.viewCategorias.setVisibility(View.GONE);
            return;
        }

        holder.viewCategorias.setVisibility(View.VISIBLE);
        holder.gridCategorias.setLayoutManager(new GridLayoutManager(mainFragment.activity, 3));

        // The nested adapter reads inicioResponse each time it binds or counts, so it always
        // follows the outer adapter's current data.
        RecyclerView.Adapter adapterCategorias = new RecyclerView.Adapter() {

            @Override
            public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.template_main_card_categorias, parent, false);

                return new ViewHolder(itemView);
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                // The position indexes the categories list directly; each item's icon URL is
                // copied into its image link before loading.
                final CategoriaResponse categoria = inicioResponse.getCategorias().get(position);
                categoria.setLinkImagem(categoria.getIcone());

                TextView tituloCategoria = holder.itemView.findViewById(R.id.categoria_titulo);
                tituloCategoria.setText(categoria.getTitulo());
                Util.getBitmapFromCacheTask(mainFragment.activity, categoria, false, 300, new TaskHandler() {
                    @Override
                    public void publishProgress(Object obj, AbstractTask taskRequest) {

                    }

                    @Override
                    public void postExecuteTask(Object response, int nextStep) {
                        if (response instanceof Bitmap) {
                            ImageView view_destaque_imagem = holder.itemView.findViewById(R.id.categoria_imagem);
                            view_destaque_imagem.setImageBitmap((Bitmap) response);
                        } else
                            ((ImageView) holder.itemView.findViewById(R.id.categoria_imagem)).setImageResource(R.drawable.ic_default);
                    }
                });

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // navegarCard casts this identifier to Integer to pick a destination.
                        navegarCard(TemaDeInteresse.TemaEnum.CATEGORIAS, categoria.getIdentificador(), null);
                    }
                });
            }

            @Override
            public int getItemCount() {
                return inicioResponse.getCategorias().size();
            }
        };

        holder.gridCategorias.setAdapter(adapterCategorias);
    }

    /**
     * Builds the integrados grid, four columns, showing only the first qtdIntegradosExibir items,
     * plus an expand/collapse row.
     */
    private void estruturaTemaIntegrados(MainCardAdapter.MyViewHolder holder) {
        holder.viewDestaques.setVisibility(View.GONE);
        holder.viewCategorias.setVisibility(View.GONE);
        holder.viewMinhaPrefs.setVisibility(View.GONE);
        // Clears the grid's child views before a new layout manager and adapter are attached.
        holder.gridIntegrados.removeAllViews();
        if (inicioResponse.getIntegrados() == null || inicioResponse.getIntegrados().size() <= 0) {
            holder.viewIntegrados.setVisibility(View.GONE);
            return;
        }

        holder.viewIntegrados.setVisibility(View.VISIBLE);
        holder.gridIntegrados.setLayoutManager(new GridLayoutManager(mainFragment.activity, 4));

        RecyclerView.Adapter adapterIntegrados = new RecyclerView.Adapter() {

            @Override
            public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.template_main_card_integrados, parent, false);

                return new ViewHolder(itemView);
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                final IntegradoResponse integrado = inicioResponse.getIntegrados().get(position);
                integrado.setLinkImagem(integrado.getIcone());

                TextView tituloCategoria = holder.itemView.findViewById(R.id.integrado_titulo);
                tituloCategoria.setText(integrado.getTitulo());
                // Same load-and-fallback pattern as the categories, with the integrado default
                // icon as the fallback.
                Util.getBitmapFromCacheTask(mainFragment.activity, integrado, false, 100, new TaskHandler() {
                    @Override
                    public void publishProgress(Object obj, AbstractTask taskRequest) {

                    }

                    @Override
                    public void postExecuteTask(Object response, int nextStep) {
                        if (response instanceof Bitmap) {
                            ImageView view_integrado_imagem = holder.itemView.findViewById(R.id.integrado_imagem);
                            view_integrado_imagem.setImageBitmap((Bitmap) response);
                        } else
                            ((ImageView) holder.itemView.findViewById(R.id.integrado_imagem)).setImageResource(R.drawable.icn_integrado_padrao);
                    }
                });

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        // The integrado goes to the detail screen as a JSON string under the key
                        // "integrado"; a String is Serializable, so putSerializable accepts it.
                        bundle.putSerializable("integrado", new Gson().toJson(integrado));
                        navegarCard(TemaDeInteresse.TemaEnum.INTEGRADOS, integrado.getIdentificador(), bundle);
                    }
                });
            }

            @Override
            public int getItemCount() {
                // Caps the visible items; for example, with 10 integrados and the cap at 8, 8
                // show, and after one expand the cap is 12 and all 10 show.
                return Math.min(qtdIntegradosExibir, inicioResponse.getIntegrados().size());
            }
        };

        holder.gridIntegrados.setAdapter(adapterIntegrados);

        // The expand row is shown only when some integrados are still hidden.
        if (inicializando) {
            if (qtdIntegradosExibir >= inicioResponse.getIntegrados().size()) {
                holder.viewVerMaisIntegrados.setVisibility(View.GONE);
            } else {
                holder.viewVerMaisIntegrados.setVisibility(View.VISIBLE);
            }
            inicializando = false;
        } else {
            // The label and arrow show the next action: "Menos" with the arrow turned 180 when all
            // items are visible, otherwise "Mais" with the arrow at 0.
            if (qtdIntegradosExibir >= inicioResponse.getIntegrados().size()) {
                ((TextView) holder.viewVerMaisIntegrados.findViewById(R.id.txt_ver_mais_integrados)).setText("Menos Integrados");
                holder.viewVerMaisIntegrados.findViewById(R.id.icn_ver_mais_integrados).setRotation(180);
            } else {
                ((TextView) holder.viewVerMaisIntegrados.findViewById(R.id.txt_ver_mais_integrados)).setText("Mais Integrados");
                holder.viewVerMaisIntegrados.findViewById(R.id.icn_ver_mais_integrados).setRotation(0);
            }
        }
        // The listener is set again on every bind and captures this holder's grid.
        holder.viewVerMaisIntegrados.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Keeps the old cap so the inserted range starts where the visible list ended.
                int qtdTotal = qtdIntegradosExibir;
                // Collapse: reset to 8 and refresh the whole grid, because items are removed, not
                // inserted.
                if (qtdIntegradosExibir >= inicioResponse.getIntegrados().size()) {
                    qtdIntegradosExibir = 8;
                    holder.gridIntegrados.getAdapter().notifyDataSetChanged();
                } else {
                    // Expand: with 10 items and a cap of 8, the cap becomes 12 and the code
                    // inserts min(12, 10) - 8 = 2 items at position 8.
                    qtdIntegradosExibir = qtdIntegradosExibir + 4;
                    // Apenas os itens realmente acrescentados à lista exibida
                    holder.gridIntegrados.getAdapter().notifyItemRangeInserted(qtdTotal,
                            Math.min(qtdIntegradosExibir, inicioResponse.getIntegrados().size()) - qtdTotal);
                }

                // The label is recomputed from the new cap, so it switches to "Menos" once the cap
                // reaches the list size.
                if (qtdIntegradosExibir >= inicioResponse.getIntegrados().size()) {
                    ((TextView) holder.viewVerMaisIntegrados.findViewById(R.id.txt_ver_mais_integrados)).setText("Menos Integrados");
                    holder.viewVerMaisIntegrados.findViewById(R.id.icn_ver_mais_integrados).setRotation(180);
                } else {
                    ((TextView) holder.viewVerMaisIntegrados.findViewById(R.id.txt_ver_mais_integrados)).setText("Mais Integrados");
                    holder.viewVerMaisIntegrados.findViewById(R.id.icn_ver_mais_integrados).setRotation(0);
                }
            }
        });
    }

    /**
     * Builds the prefs section as a two-row horizontal grid backed by a new MinhaPrefsAdpter each
     * bind.
     */
    private void estruturaMinhaPrefs(final MainCardAdapter.MyViewHolder holder) {
        holder.viewDestaques.setVisibility(View.GONE);
        holder.viewCategorias.setVisibility(View.GONE);
        holder.viewIntegrados.setVisibility(View.GONE);
        holder.gridMinhaPrefs.removeAllViews();

        holder.txtTituloMinhaPrefs.setText("Essa é sua Prefs ;)");

        holder.viewMinhaPrefs.setVisibility(View.VISIBLE);

        holder.gridMinhaPrefs.setLayoutManager(new GridLayoutManager(mainFragment.activity, 2, RecyclerView.HORIZONTAL, false));

        MinhaPrefsAdpter minhasPrefsAdpter = new MinhaPrefsAdpter(mainFragment);
        // The adapter receives the current inicioResponse and card data, so a later setDataCartao
        // shows up only after a rebind.
        minhasPrefsAdpter.setDados(inicioResponse, cartaoUrbs);
        holder.gridMinhaPrefs.setAdapter(minhasPrefsAdpter);
    }

    /**
     * What valor means depends on te: an Integer id for categories and a DestaqueResponse for
     * highlights; for integrados and prefs it is ignored and only the bundle is passed on. The
     * casts here need mainFragment.activity to be a MainActivity, and for categories a null or
     * non-Integer valor throws.
     */
    public void navegarCard(TemaDeInteresse.TemaEnum te, Object valor, Bundle bundle) {
        if (te == TemaDeInteresse.TemaEnum.CATEGORIAS) {
            // Ids 1 to 10 open in-app sections, 11 and 12 open a web view, and any other id shows
            // a toast.
            switch ((Integer) valor) {
                case 1:
                    ((MainActivity) mainFragment.activity).navigatePage(R.id.action_navigation_inicio_to_navigation_corona_virus, bundle);
                    break;
                case 2:
                    ((MainActivity) mainFragment.activity).navigatePage(R.id.action_navigation_inicio_to_mobile_navigation_onibus, bundle);
                    break;
                case 3:
                    ((MainActivity) mainFragment.activity).navigatePage(R.id.action_navigation_inicio_to_mobile_navigation_iptu, bundle);
                    break;
                case 4:
                    ((MainActivity) mainFragment.activity).navigatePage(R.id.action_navigation_inicio_to_navigation_curitiba156, bundle);
                    break;
                case 5:
                    ((MainActivity) mainFragment.activity).navigatePage(R.id.action_navigation_inicio_to_navigation_saude, bundle);
                    break;
                case 6:
                    ((MainActivity) mainFragment.activity).navigatePage(R.id.action_navigation_inicio_to_mobile_navigation_aprendere, bundle);
                    break;
                case 7:
                    ((MainActivity) mainFragment.activity).navigatePage(R.id.action_navigation_inicio_to_mobile_navigation_curitiba_le, bundle);
                    break;
                case 8:
                    ((MainActivity) mainFragment.activity).navigatePage(R.id.action_navigation_inicio_to_mobile_navigation_boletim_transito, bundle);
                    break;
                case 9:
                    ((MainActivity) mainFragment.activity).navigatePage(R.id.action_navigation_inicio_to_mobile_navigation_iss, bundle);
                    break;
                case 10:
                    ((MainActivity) mainFragment.activity).navigatePage(R.id.action_navigation_inicio_to_mobile_navigation_parques, bundle);
                    break;
                case 11:
                    // Opens the web view fragment with a fixed search URL and the app title.
                    abrirNavegador(mainFragment.activity, "https://www.curitiba.pr.gov.br/app/busca/?filtro=2", R.string.title_curitiba_app, R.id.action_navigation_inicio_to_navigation_webview_noticia_inicio);
                    break;
                case 12:
                    // The events URL comes from CategoriaEvento.
                    abrirNavegador(mainFragment.activity, CategoriaEvento.urlEventos(), R.string.title_curitiba_app, R.id.action_navigation_inicio_to_navigation_webview_eventos_inicio);
                    break;
                default:
                    mainFragment.showLongToast("Em breve mais uma função para você.");
                    break;
            }
        } else if (te == TemaDeInteresse.TemaEnum.INTEGRADOS) {
            ((MainActivity) mainFragment.activity).navigatePage(R.id.action_navigation_inicio_to_navigation_integrado, bundle);
        } else if (te == TemaDeInteresse.TemaEnum.DESTAQUES) {
            // The details screen gets a minimal comunicado that holds only the highlight's
            // identifier and the AVISO type, serialized as JSON under "comunicado".
            DestaqueResponse d = (DestaqueResponse) valor;
            Bundle b = new Bundle();
            ComunicadosResponse dc = new ComunicadosResponse();
            dc.id = d.getIdentificador();
            dc.setTipo(ComunicadosResponse.tipoComunicado.AVISO);
            b.putString("comunicado", new Gson().toJson(dc));
            ((MainActivity) mainFragment.activity).navigatePage(R.id.action_navigation_inicio_to_navigation_notificacoes_detalhes, b);
        } else if (te == TemaDeInteresse.TemaEnum.MINHAPREFS) {
            ((MainActivity) mainFragment.activity).navigatePage(R.id.action_navigation_inicio_to_navigation_identidade_digital, bundle);
        }
    }

    @Override
    public int getItemCount() {
        // Zero until setData supplies a list, so nothing binds before the data arrives.
        return dados == null ? 0 : dados.size();
    }

    /**
     * Obtém a versão do dp X para a resolução correta
     */
    private int getDpToPx(int dp) {
        // Resources are fetched from the fragment on first use and reused afterwards.
        if (resources == null)
            resources = mainFragment.getResources();
        // Converts dp to pixels with the display density and rounds; for example 248 dp at density
        // 2.0 gives 496 px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics()));
    }

    private float getSize() {
        // Requires the fragment's activity to be a MainActivity.
        return ((MainActivity) mainFragment.activity).getdpWidth();
    }

    private void abrirNavegador(BaseActivity activity, String url, int idTitulo, int action) {
        Bundle b = new Bundle();
        // The URL is parsed into a Uri and turned back into a string before it goes into the
        // bundle.
        b.putString(WebViewFragment.URL_WEBVIEW, String.valueOf(Uri.parse(url)));
        b.putString(WebViewFragment.TITULO_WEBVIEW, activity.getString(idTitulo));

        ((MainActivity) activity).navigatePage(action, b);
    }

    /**
     * Caches the views of all four sections so that each builder can hide the others and fill its
     * own.
     */
    protected class MyViewHolder extends RecyclerView.ViewHolder {
        private final RecyclerView gridIntegrados, gridCategorias, gridMinhaPrefs;
        private final View viewDestaques, viewCategorias, viewIntegrados, viewMinhaPrefs;
        private final LinearLayout viewListaDestaques;
        private final View viewVerMaisIntegrados;
        private final Button btnVerTodosServicos;
        private final TextView txtTituloMinhaPrefs;

        private MyViewHolder(View view) {
            super(view);
            gridIntegrados = (RecyclerView) view.findViewById(R.id.grid_layout_integrados);
            gridCategorias = (RecyclerView) view.findViewById(R.id.grid_layout_categorias);
            gridMinhaPrefs = (RecyclerView) view.findViewById(R.id.grid_layout_minha_prefs);

            viewDestaques = (View) view.findViewById(R.id.view_destaques);
            viewCategorias = (View) view.findViewById(R.id.view_categorias);
            viewIntegrados = (View) view.findViewById(R.id.view_integrados);
            viewMinhaPrefs = (View) view.findViewById(R.id.view_minha_prefs);

            viewListaDestaques = (LinearLayout) view.findViewById(R.id.view_lista_destaques);

            viewVerMaisIntegrados = (View) view.findViewById(R.id.view_ver_mais_integrados);
            btnVerTodosServicos = view.findViewById(R.id.btn_ver_todos);
            txtTituloMinhaPrefs = view.findViewById(R.id.txt_titulo_tipo_card_minha_prefs);
        }
    }

    /**
     * Item holder for both nested grids; the listener it registers is replaced when those adapters
     * set their own click listeners on bind.
     */
    private class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ViewHolder(View itemView) {

            super(itemView);
            // click listener no item
            itemView.setOnClickListener(this);
        }


        @Override
        public void onClick(View view) {

        }
    }
}
