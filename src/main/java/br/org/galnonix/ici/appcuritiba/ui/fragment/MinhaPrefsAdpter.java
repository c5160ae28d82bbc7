/*
 * Builds the home-screen cards for identity, health appointments, 156 requests, transport cards,
 * places and news, and sends taps on them to other screens. setDados fills dados from an
 * InicioResponse and a CartoesURBSResponse and keeps both for later binding. onBindViewHolder then
 * looks up the card's views into adapter fields, hides the per-type panels, and hands off to one
 * estrutura method chosen by the item's EMinhaPrefs type. Those methods share the view fields, so
 * they only work right after onBindViewHolder has set them for the same holder. MyViewHolder reads
 * the bound item back from the view tag to pick where to navigate.
 */
package br.org.galnonix.ici.appcuritiba.ui.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import br.org.galnonix.ici.appcuritiba.AppCuritiba;
import br.org.galnonix.ici.appcuritiba.R;
import br.org.galnonix.ici.appcuritiba.controller.Regionais;
import br.org.galnonix.ici.appcuritiba.controller.client.response.InicioResponse;
import br.org.galnonix.ici.appcuritiba.controller.client.response.central156.Central156Response;
import br.org.galnonix.ici.appcuritiba.controller.client.response.onibus.CartaoResponse;
import br.org.galnonix.ici.appcuritiba.controller.client.response.onibus.CartoesURBSResponse;
import br.org.galnonix.ici.appcuritiba.controller.client.response.saude.DadosSaudeResponse;
import br.org.galnonix.ici.appcuritiba.model.EMinhaPrefs;
import br.org.galnonix.ici.appcuritiba.model.MinhaPrefs;
import br.org.galnonix.ici.appcuritiba.ui.activity.MainActivity;
import br.org.galnonix.ici.appcuritiba.ui.fragment.webView.WebViewFragment;
import br.org.galnonix.ici.icilibrary.ui.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

// responsável em apresentar e organizar as 'minhas prefs' na lista
public class MinhaPrefsAdpter extends RecyclerView.Adapter<MinhaPrefsAdpter.MyViewHolder> {
    /**
     * One entry per card, in display order; getItemCount and onBindViewHolder both index into it.
     */
    private final List<MinhaPrefs> dados = new ArrayList<>(); // dados da lista
    private final MainCardsFragment mainFragment;

    /**
     * These view references are not tied to a holder: every bind overwrites them with the views of
     * the holder being bound, so they only point at the current card during onBindViewHolder.
     */
    private TextView titulo;
    private TextView descricao;
    private LinearLayout viewSaude;
    private TextView dataSaude;
    private TextView horaSaude;
    private TextView descSaude;

    private LinearLayout viewCentral;
    private TextView descConcluidaCentral;
    private TextView numConcluidaCentral;
    private TextView descAndamentoCentral;
    private TextView numAndamentoCentral;

    /**
     * Both responses are kept so the bus, health and central cards can read live data at bind time
     * rather than only the title and text stored in each MinhaPrefs.
     */
    private CartoesURBSResponse cartaoURBS;
    private InicioResponse inicioResponse;

    private LinearLayout viewOnibus;
    private TextView descOnibus;
    private TextView saldoOnibus;
    private TextView numCartao;

    private ImageView minhaPrefsIcon;

    public MinhaPrefsAdpter(MainCardsFragment mainFragment) {
        this.mainFragment = mainFragment;
    }

    // preenche a lista com dados do backend
    public void setDados(InicioResponse inicioResponse, CartoesURBSResponse cartaoURBS) {
        // Each call appends new entries to dados; the order added here is the order the cards
        // appear.
        this.cartaoURBS = cartaoURBS;
        this.inicioResponse = inicioResponse;
        // The identity card is always first and never depends on backend data.
        dados.add(new MinhaPrefs(EMinhaPrefs.Identidade, "Cartão Curitiba", "Visualize aqui sua identidade digital na Prefeitura Municipal de Curitiba"));
        
        // The health card is added only when an appointment entity exists, which is why
        // estruturaSaude can call getAgendamento without a null check.
        if (inicioResponse.getAgendamento() != null) {
            DadosSaudeResponse.Entidade entidadeAgendamento = inicioResponse.getAgendamento();
            dados.add(new MinhaPrefs(EMinhaPrefs.Saude, entidadeAgendamento.titulo, entidadeAgendamento.msgAgendamentos));
        } 
        
        // Same rule for the central card: estruturaCentral relies on getSolicitacoes being
        // non-null because the card only exists in that case.
        if (inicioResponse.getSolicitacoes() != null) {
            Central156Response central156 = inicioResponse.getSolicitacoes();
            dados.add(new MinhaPrefs(EMinhaPrefs.Central, central156.titulo, central156.mensagemMinhaPrefs));
        }

        // These three cards are always added; their text here is a default, and the bus card's
        // real content is decided later from cartaoURBS.
        dados.add(new MinhaPrefs(EMinhaPrefs.Onibus, "Cartões de transporte", "Não há dados disponíveis"));
        dados.add(new MinhaPrefs(EMinhaPrefs.Locais, "Locais de Atendimento", "Não há dados disponíveis"));
        dados.add(new MinhaPrefs(EMinhaPrefs.Noticias, "Notícias", "Não há dados disponíveis"));
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.template_main_card_minha_prefs, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        // The item is stored as the view tag so MyViewHolder.onClick can recover which card was
        // tapped without knowing its position.
        MinhaPrefs minhaPrefs = dados.get(position);
        holder.itemView.setTag(minhaPrefs);

        // Lookups run on every bind, because a recycled view may have last shown a different card
        // type.
        titulo = holder.itemView.findViewById(R.id.minha_prefs_titulo);
        descricao = holder.itemView.findViewById(R.id.minha_prefs_desc);

        viewSaude = holder.itemView.findViewById(R.id.minha_prefs_saude);
        dataSaude = holder.itemView.findViewById(R.id.data_saude);
        horaSaude = holder.itemView.findViewById(R.id.hora_saude);
        descSaude = holder.itemView.findViewById(R.id.desc_saude);

        viewCentral = holder.itemView.findViewById(R.id.minha_prefs_central);
        descConcluidaCentral = holder.itemView.findViewById(R.id.desc_concluida_central);
        numConcluidaCentral = holder.itemView.findViewById(R.id.num_concluida_central);
        descAndamentoCentral = holder.itemView.findViewById(R.id.desc_andamento_central);
        numAndamentoCentral = holder.itemView.findViewById(R.id.num_andamento_central);

        viewOnibus = holder.itemView.findViewById(R.id.minha_prefs_onibus);
        descOnibus = holder.itemView.findViewById(R.id.num_cartao_onibus);
        saldoOnibus = holder.itemView.findViewById(R.id.saldo_cartao_onibus);
        numCartao = holder.itemView.findViewById(R.id.num_cartao_onibus);

        minhaPrefsIcon = holder.itemView.findViewById(R.id.minha_prefs_icon);

        titulo.setText(minhaPrefs.titulo);
        // The description starts hidden and each estrutura method turns it back on where that card
        // needs it.
        descricao.setVisibility(View.GONE);
        // Must run before the estrutura methods, since they may hide their own panel again when
        // there is no data to show.
        setVisibilityCard(minhaPrefs.eMinhaPrefs);

        if (minhaPrefs.eMinhaPrefs == EMinhaPrefs.Identidade) {
            estruturaIdentidade(minhaPrefs);
        } else if (minhaPrefs.eMinhaPrefs == EMinhaPrefs.Noticias) {
            estruturaNoticias(minhaPrefs);
        } else if (minhaPrefs.eMinhaPrefs == EMinhaPrefs.Locais) {
            estruturaLocais();
        } else if (minhaPrefs.eMinhaPrefs == EMinhaPrefs.Saude) {
            estruturaSaude(minhaPrefs);
        } else if (minhaPrefs.eMinhaPrefs == EMinhaPrefs.Central) {
            estruturaCentral(minhaPrefs);
        } else if (minhaPrefs.eMinhaPrefs == EMinhaPrefs.Onibus) {
            estruturaOnibus();
        }
    }

    // estrutura do card onibus
    private void estruturaOnibus() {
        minhaPrefsIcon.setImageResource(R.drawable.icone_prefs_cartaotransporte);
        // A null response or a result of 0 falls back to the text-only card with the default
        // message.
        if (cartaoURBS == null || cartaoURBS.result == 0) {
            viewOnibus.setVisibility(View.GONE);
            descricao.setText("Não há dados disponíveis");
            descricao.setVisibility(View.VISIBLE);
            return;
        }

        // Only the first card in the list is shown, with number and balance prefixed as text, e.g.
        // "Cartão nº " plus CARTAO.
        CartaoResponse cartaoResponse = cartaoURBS.cartoes.get(0);
        descricao.setVisibility(View.GONE);
        numCartao.setText("Cartão nº " + cartaoResponse.CARTAO);
        saldoOnibus.setText("R$ " + cartaoResponse.SALDO_CARTAO);
    }

    /**
     * Shows at most one detail panel: the one matching the card type; the others are set to GONE,
     * so types with no panel show none.
     */
    private void setVisibilityCard(EMinhaPrefs minhaPrefs) {
        viewCentral.setVisibility(EMinhaPrefs.Central == minhaPrefs ? View.VISIBLE : View.GONE);
        viewSaude.setVisibility(EMinhaPrefs.Saude == minhaPrefs ? View.VISIBLE : View.GONE);
        viewOnibus.setVisibility(EMinhaPrefs.Onibus == minhaPrefs ? View.VISIBLE : View.GONE);
    }

    // estrutura do card central
    private void estruturaCentral(MinhaPrefs minhaPrefs) {
        minhaPrefsIcon.setImageResource(R.drawable.icone_prefs_156);
        // When this card was bound, setDados already guaranteed a non-null result here.
        Central156Response central156 = inicioResponse.getSolicitacoes();
        int concluidas = 0;
        int pendente = 0;

        // Without a request list the card shows its stored description instead of the counts.
        if (central156.solicitacoes == null) {
            viewCentral.setVisibility(View.GONE);
            descricao.setVisibility(View.VISIBLE);
            descricao.setText(minhaPrefs.descricao);
            return;
        }

        // Counts only two situation codes: 4 goes to concluidas and 1 to pendente, any other code
        // is skipped; for codes 4, 4, 1, 2 the card shows 2 and 1.
        for (Central156Response.Solicitacao value : central156.solicitacoes) {
            if (value.tipoSituacao == 4) {
                concluidas++;
            } else if (value.tipoSituacao == 1) {
                pendente++;
            }
        }
        // The empty string concatenation turns the counts into text; with no matching requests
        // both show 0.
        numConcluidaCentral.setText(concluidas + "");
        numAndamentoCentral.setText(pendente + "");
    }

    // estrutura do card saude
    private void estruturaSaude(MinhaPrefs minhaPrefs) {
        minhaPrefsIcon.setImageResource(R.drawable.icone_prefs_saude);
        DadosSaudeResponse.Entidade entidadeSaude = inicioResponse.getAgendamento();

        // Only the first appointment is shown; a null or empty list falls back to the stored
        // description.
        if (entidadeSaude.agendamentos != null && entidadeSaude.agendamentos.size() > 0) {
            descSaude.setText(entidadeSaude.agendamentos.get(0).dsTipoAgendamento);
            dataSaude.setText(entidadeSaude.agendamentos.get(0).data);
            horaSaude.setText(entidadeSaude.agendamentos.get(0).hora);
        } else {
            viewSaude.setVisibility(View.GONE);
            descricao.setVisibility(View.VISIBLE);
            descricao.setText(minhaPrefs.descricao);
        } 
    }

    private void estruturaLocais() {
        minhaPrefsIcon.setImageResource(R.drawable.icone_prefs_local);
        descricao.setVisibility(View.VISIBLE);
        descricao.setText("Locais disponíveis no seu bairro");
    }

    private void estruturaIdentidade(MinhaPrefs minhaPrefs) {
        minhaPrefsIcon.setImageResource(R.drawable.icone_prefs_iddigital);
        descricao.setVisibility(View.VISIBLE);
        descricao.setText(minhaPrefs.descricao);
    }

    private void estruturaNoticias(MinhaPrefs minhaPrefs) {
        minhaPrefsIcon.setImageResource(R.drawable.icone_prefs_noticias);
        // Overrides the title stored in the item, so changing the news entry in setDados does not
        // change the shown title.
        titulo.setText("Notícias da sua Região");
        descricao.setVisibility(View.VISIBLE);
        descricao.setText("Confira aqui as principais notícias da sua região");
    }

    @Override
    public int getItemCount() {
        // Grows with each setDados call, since entries are only appended.
        return dados.size();
    }

    // clicar no template do card
    protected class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public MyViewHolder(View itemView) {
            super(itemView);
            // The holder itself is the click listener for the whole card view.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The tag is set in onBindViewHolder, so this always reflects the item most recently
            // bound to this view.
            MinhaPrefs minhaPrefs = (MinhaPrefs) view.getTag();

            if (minhaPrefs.eMinhaPrefs == EMinhaPrefs.Identidade) {
                ((MainActivity) mainFragment.activity).navigatePage(R.id.action_navigation_inicio_to_navigation_identidade_digital, null);

            } else if (minhaPrefs.eMinhaPrefs == EMinhaPrefs.Noticias) {
                // The news search is filtered by the user's regional, mapped to an id through
                // Regionais.
                String url = "https://www.prefeitura.example/app/busca/?filtro=2&regional=" + Regionais.getIdRegionalEnumByString(AppCuritiba.usuario.regional);
                abrirNavegador(mainFragment.activity, url, R.string.title_curitiba_app, R.id.action_navigation_inicio_to_navigation_webview_noticia_inicio);

            } else if (minhaPrefs.eMinhaPrefs == EMinhaPrefs.Locais) {
                // The places search passes the user's neighbourhood name as it is stored on
                // AppCuritiba.usuario.
                String url = "https://www.prefeitura.example/app/busca/?filtro=7&bairro=" + AppCuritiba.usuario.bairro;
                abrirNavegador(mainFragment.activity, url, R.string.title_curitiba_app, R.id.action_navigation_integrado_to_navigation_webview_integrados_inicio);

            } else if (minhaPrefs.eMinhaPrefs == EMinhaPrefs.Saude) {
                ((MainActivity) mainFragment.activity).navigatePage(R.id.action_navigation_inicio_to_navigation_saude, null);

            } else if (minhaPrefs.eMinhaPrefs == EMinhaPrefs.Central) {
                ((MainActivity) mainFragment.activity).navigatePage(R.id.action_navigation_inicio_to_navigation_curitiba156, null);

            } else if (minhaPrefs.eMinhaPrefs == EMinhaPrefs.Onibus) {
                // The transport screen is told to show its toolbar; the other native screens get
                // no arguments.
                Bundle bundle = new Bundle();
                bundle.putSerializable("showToolbar", true);
                ((MainActivity) mainFragment.activity).navigatePage(R.id.action_navigation_inicio_to_navigation_cartao_transporte, bundle);
            }
        }

        // abre uma url
        private void abrirNavegador(BaseActivity baseActivity, String url, int titulo, int nav) {
            Bundle bundle = new Bundle();
            // The URL is parsed and turned back into a string before being passed to
            // WebViewFragment with the app title.
            bundle.putString(WebViewFragment.URL_WEBVIEW, String.valueOf(Uri.parse(url)));
            bundle.putString(WebViewFragment.TITULO_WEBVIEW, baseActivity.getString(titulo));
            ((MainActivity) baseActivity).navigatePage(nav, bundle);
        }
    }

}
