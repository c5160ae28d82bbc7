/*
 * Implements a route search bar where the user picks an origin and a destination, gets address
 * suggestions while typing, and triggers a route request once both ends have coordinates. Typed
 * text goes through filtrarEndereco to the EnderecoAdapter. A chosen suggestion returns in
 * onSelected, is resolved by a MapaLocalTask, and is stored by setEnderecoBusca, which calls
 * determinarRota when both endpoints have coordinates. That route task uses key 29, and its result
 * reaches postExecuteTask, which passes the list to the SearchRotaListener. modoTela, set by
 * modoBuscaLayout, decides which rows show and how a selection is read; setRotaListener has to run
 * first, because the list, keyboard and route paths read fragment, activity, adapter and
 * viewMatchParent.
 */
package br.org.galnonix.ici.appcuritiba.ui.fragment.custom.search;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.org.galnonix.ici.appcuritiba.R;
import br.org.galnonix.ici.appcuritiba.ui.fragment.adapter.EnderecoAdapter;
import br.org.galnonix.ici.appcuritiba.ui.fragment.adapter.listener.AdapterListener;
import br.org.galnonix.ici.icilibrary.controller.client.google.Rotas;
import br.org.galnonix.ici.icilibrary.controller.task.MapaLocalTask;
import br.org.galnonix.ici.icilibrary.controller.task.base.AbstractTask;
import br.org.galnonix.ici.icilibrary.controller.task.base.TaskHandler;
import br.org.galnonix.ici.icilibrary.controller.util.Util;
import br.org.galnonix.ici.icilibrary.model.endereco.EnderecoModel;
import br.org.galnonix.ici.icilibrary.ui.activity.BaseActivity;
import br.org.galnonix.ici.icilibrary.ui.fragment.MapaBaseFragment;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;

/**
 * Componente de UI para a selecao da rota.
 * Utiliza a classe {@link EnderecoAdapter} para realizar a sugestao de endereco.
 *
 * @see EnderecoAdapter
 * @see RecyclerView
 */
public class SearchRota extends LinearLayout
        implements TaskHandler, TextWatcher, TextView.OnEditorActionListener, View.OnTouchListener, View.OnFocusChangeListener, View.OnClickListener, AdapterListener {
    public EditText edtOrigem;
    public EditText edtDestino;
    private EnderecoAdapter adapter;
    private RecyclerView recycler;
    private ImageView imgVoltar;
    private ImageView imgDestino;
    private ImageView imgOrigem;
    private ImageView imgTrajeto;
    /**
     * Last text passed to filtrarEndereco.
     */
    private String textoPesquisa = "";
    /**
     * File name used under the "main/" folder to persist this bar's fields across save and
     * restore.
     */
    private static final String STATE_FILE = "rotabar.state";
    /**
     * Chosen endpoints; a route is requested only when both are non-null and have coordinates.
     */
    public EnderecoModel enderecoDestino;
    public EnderecoModel enderecoOrigem;
    /**
     * True when the destination was picked while the origin is shown as current location;
     * resetLayoutoBusca uses it to pick the layout to return to.
     */
    public boolean enderecoPorGps;
    private SearchRotaListener listenerRota;
    protected BaseActivity activity;
    protected MapaBaseFragment fragment;
    private EnderecoModel endereco;
    private View viewMatchParent;
    private View viewLocalizacaoAtual;
    private View viewEditOrigem;
    private View viewEditDestino;
    private View rootView;
    private Button mBtnEditarLocalizacaoAtual;
    private TextView mTxtLocalizacaoAtual;

    public enum TipoEndereco {
        ORIGEM, DESTINO
    }

    /**
     * Layout modes handled by modoBuscaLayout; EDIT_DESTINO has no layout of its own there and
     * only refreshes icons.
     */
    public enum ModoBusca {
        EDIT_DESTINO_LOCALIZACAO_ATUAL,
        EDIT_ORIGEM,
        EDIT_DESTINO,
        EDIT_ORIGEM_DESTINO
    }

    /**
     * Set by touch or focus on a field and read by onSelected; while still null, onSelected falls
     * through to the current-location destination branch.
     */
    private TipoEndereco tipoEndereco;
    private ModoBusca modoTela;

    /**
     * Each constructor inflates the template and wires listeners through initViews; the fragment
     * is attached later by setRotaListener.
     */
    public SearchRota(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public SearchRota(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public SearchRota(Context context) {
        super(context);
        initViews(context);
    }

    /**
     * The current-location edit button switches to origin-only editing with an empty field,
     * keyboard and list; the back arrow hides the list and rebuilds the layout from the stored
     * endpoints.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_editar_localizacao_atual:
                modoBuscaLayout(ModoBusca.EDIT_ORIGEM);
                // Cleared before requestFocus, so afterTextChanged filters here only if a field
                // already had focus.
                edtOrigem.setText("");
                edtOrigem.requestFocus();
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(edtOrigem, InputMethodManager.SHOW_IMPLICIT);
                // Guarded because setListaEnderecoVisible also empties the list and replays the
                // slide-in animation.
                if (recycler.getVisibility() != VISIBLE)
                    setListaEnderecoVisible();
                break;
            case R.id.img_votar:
                setListaEnderecoInvisible();
                resetLayoutoBusca();
                setEnderecoBusca(enderecoOrigem, TipoEndereco.ORIGEM, ModoBusca.EDIT_ORIGEM);
                break;

        }
    }

    /**
     * Rewrites destination and then origin; each setEnderecoBusca call requests a route when both
     * coordinates exist, so one reset can queue the route task twice.
     */
    public void resetLayoutoBusca() {
        if (!enderecoPorGps) {
            modoBuscaLayout(ModoBusca.EDIT_ORIGEM_DESTINO);
            setEnderecoBusca(enderecoDestino, TipoEndereco.DESTINO, ModoBusca.EDIT_ORIGEM_DESTINO);
        } else {
            modoBuscaLayout(ModoBusca.EDIT_DESTINO_LOCALIZACAO_ATUAL);
            setEnderecoBusca(enderecoDestino, TipoEndereco.DESTINO, ModoBusca.EDIT_DESTINO_LOCALIZACAO_ATUAL);
        }
        // Origin is passed with EDIT_ORIGEM, so its text goes into edtOrigem rather than the
        // current-location label even in GPS mode.
        setEnderecoBusca(enderecoOrigem, TipoEndereco.ORIGEM, ModoBusca.EDIT_ORIGEM);
    }

    /**
     * The origin icon is also active in current-location mode whenever an origin is stored, even
     * though edtOrigem is hidden there.
     */
    private void atualizarIcones() {
        if (edtDestino != null && Util.temValor(edtDestino.getText().toString())) {
            imgDestino.setImageResource(R.drawable.icn_destino_ativo);
        } else {
            imgDestino.setImageResource(R.drawable.icn_destino_inativo);
        }

        if ((edtOrigem != null && Util.temValor(edtOrigem.getText().toString())) ||
                (modoTela == ModoBusca.EDIT_DESTINO_LOCALIZACAO_ATUAL && enderecoOrigem != null)) {
            imgOrigem.setImageResource(R.drawable.icn_localizacao_ativo);
        } else {
            imgOrigem.setImageResource(R.drawable.icn_localizacao_inativo);
        }
    }

    /**
     * Returns false so the touch still reaches the view and the EditText can place its cursor and
     * take focus.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (recycler.getVisibility() != VISIBLE)
            setListaEnderecoVisible();
        if (v.getId() == R.id.edtOrigem) {
            tipoEndereco = TipoEndereco.ORIGEM;
        } else if (v.getId() == R.id.edtDestino) {
            tipoEndereco = TipoEndereco.DESTINO;
        }
        return false;
    }

    /**
     * Only gaining focus matters; losing focus leaves the list open until a selection or the back
     * arrow hides it.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            if (recycler.getVisibility() != VISIBLE)
                setListaEnderecoVisible();
            if (v.getId() == R.id.edtOrigem) {
                tipoEndereco = TipoEndereco.ORIGEM;
            } else if (v.getId() == R.id.edtDestino) {
                tipoEndereco = TipoEndereco.DESTINO;
            }
        }
    }

    /**
     * Metodo utilizado para inicializar o componente.
     *
     * @param fragment        Fragment a qual esse componente foi adicionado.
     * @param listener        Listener que recebe as rotas encontradas
     * @param viewMatchParent View cuja altura acompanha a exibicao da lista de enderecos
     */
    public void setRotaListener(MapaBaseFragment fragment, SearchRotaListener listener, View viewMatchParent) {
        this.fragment = fragment;
        this.viewMatchParent = viewMatchParent;
        // The host activity is cast to BaseActivity, so hosting this in any other activity throws
        // ClassCastException.
        activity = (BaseActivity) fragment.getActivity();
        listenerRota = listener;
        if (null == adapter)
            adapter = new EnderecoAdapter(null, this, fragment.codigoLicenca, 0, activity);
        final RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());

        recycler.setLayoutManager(layoutManager);
        recycler.setAdapter(adapter);
    }

    private void initViews(Context context) {
        // Inflating with this as root attaches the template's views directly to this LinearLayout.
        rootView = inflate(context, R.layout.template_search_rota, this);
        mBtnEditarLocalizacaoAtual = rootView.findViewById(R.id.btn_editar_localizacao_atual);
        mTxtLocalizacaoAtual = rootView.findViewById(R.id.txt_localixao_atual);

        edtOrigem = rootView.findViewById(R.id.edtOrigem);
        edtDestino = rootView.findViewById(R.id.edtDestino);
        imgVoltar = rootView.findViewById(R.id.img_votar);
        imgOrigem = rootView.findViewById(R.id.imgOrigem);
        imgTrajeto = rootView.findViewById(R.id.imgTrajeto);
        imgDestino = rootView.findViewById(R.id.imgDestino);
        viewEditOrigem = rootView.findViewById(R.id.view_edit_origem);
        viewEditDestino = rootView.findViewById(R.id.view_edit_destino);
        viewLocalizacaoAtual = rootView.findViewById(R.id.view_localizacao_atual);

        recycler = rootView.findViewById(R.id.enderecos_list);

        edtOrigem.setOnEditorActionListener(this);
        edtDestino.setOnEditorActionListener(this);
        edtOrigem.addTextChangedListener(this);
        edtDestino.addTextChangedListener(this);
        edtOrigem.setOnFocusChangeListener(this);
        edtDestino.setOnFocusChangeListener(this);

        // Both calls set listeners on the same non-EditText views, so the second replaces the
        // first and the handlers left pass edtOrigem.
        esconderTecladoClickFora(rootView, edtDestino);
        esconderTecladoClickFora(rootView, edtOrigem);

        mBtnEditarLocalizacaoAtual.setOnClickListener(this);
        imgVoltar.setOnClickListener(this);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable p = super.onSaveInstanceState();
        Bundle b = new Bundle();
        b.putParcelable("state", p);
        Gson gson = new Gson();
        HashMap<String, String> args = new HashMap<>(4);
        args.put("endereco", gson.toJson(endereco));
        args.put("enderecoOrigem", gson.toJson(enderecoOrigem));
        args.put("enderecoDestino", gson.toJson(enderecoDestino));
        args.put("modoTela", gson.toJson(modoTela));

        Util.saveArgumentsToFile("main/", STATE_FILE, args);
        return b;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Assumes the Bundle built by onSaveInstanceState.
        super.onRestoreInstanceState(((Bundle) state).getParcelable("state"));
        Gson gson = new Gson();
        // If the file can't be read, args is null, the fields keep their current values, and
        // modoBuscaLayout still runs with the current mode.
        HashMap<String, String> args = (HashMap<String, String>) Util.readArgumentsFromFile("main/", STATE_FILE, HashMap.class, false);
        if (args != null) {
            endereco = gson.fromJson(args.get("endereco"), EnderecoModel.class);
            enderecoOrigem = gson.fromJson(args.get("enderecoOrigem"), EnderecoModel.class);
            enderecoDestino = gson.fromJson(args.get("enderecoDestino"), EnderecoModel.class);
            modoTela = gson.fromJson(args.get("modoTela"), ModoBusca.class);
        }
        // A null mode only refreshes icons and leaves row visibility as inflated.
        modoBuscaLayout(modoTela);
        // Text is restored through setTextEndereco, not setEnderecoBusca, so restoring never
        // queues a route request.
        if (enderecoOrigem != null && enderecoOrigem.getCoordenada() != null && Util.temValor(enderecoOrigem.toStringShort())) {
            setTextEndereco(enderecoOrigem, TipoEndereco.ORIGEM, modoTela);
        }
        if (enderecoDestino != null && enderecoDestino.getCoordenada() != null && Util.temValor(enderecoDestino.toStringShort())) {
            setTextEndereco(enderecoDestino, TipoEndereco.DESTINO, modoTela);
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if ((actionId == EditorInfo.IME_ACTION_SEARCH)) {
            adapter.DELAY = 0;
            filtrarEndereco(v.getText().toString());
            return true;
        }
        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (edtOrigem.hasFocus() || edtDestino.hasFocus()) {
            adapter.DELAY = 1000;
            filtrarEndereco(s.toString());
        }
    }

    /**
     * Text of length 1 or 2 resets the adapter; empty text or 3 or more characters is filtered.
     * For example, "ab" resets, while "rua" and "" go to the filter.
     */
    private void filtrarEndereco(String search) {
        textoPesquisa = search;
        if ((textoPesquisa.length() < 3) && textoPesquisa.length() != 0) {
            adapter.reset();
        } else {
            adapter.getFilter().filter(textoPesquisa);
        }
    }

    @Override
    public void postExecuteTask(Object response, int taskKey) {
        if (taskKey == 29) {
            if (!(response instanceof List)) {
                this.fragment.showLongToast("Não foi possível determinar a rota.");
                return;
            }
            List<Rotas> rotas = (List<Rotas>) response;
            if (listenerRota != null)
                this.listenerRota.onRotasResult(rotas,0);
        }
    }

    @Override
    public void publishProgress(Object param, AbstractTask task) {
    }

    /**
     * modoTela is stored first so atualizarIcones sees the new mode. EDIT_ORIGEM hides the
     * destination row, its icons and the current-location row.
     */
    public void modoBuscaLayout(ModoBusca modo) {
        modoTela = modo;
        if (modo == ModoBusca.EDIT_DESTINO_LOCALIZACAO_ATUAL) {
            viewLocalizacaoAtual.setVisibility(VISIBLE);
            viewEditOrigem.setVisibility(GONE);
            viewEditDestino.setVisibility(VISIBLE);
            imgDestino.setVisibility(VISIBLE);
            imgTrajeto.setVisibility(VISIBLE);
            atualizarIcones();
        } else if (modo == ModoBusca.EDIT_ORIGEM) {
            viewLocalizacaoAtual.setVisibility(GONE);
            viewEditDestino.setVisibility(GONE);
            imgDestino.setVisibility(GONE);
            imgTrajeto.setVisibility(GONE);
            viewEditOrigem.setVisibility(VISIBLE);
            atualizarIcones();
        } else if (modo == ModoBusca.EDIT_ORIGEM_DESTINO) {
            viewLocalizacaoAtual.setVisibility(GONE);
            viewEditDestino.setVisibility(VISIBLE);
            imgDestino.setVisibility(VISIBLE);
            imgTrajeto.setVisibility(VISIBLE);
            viewEditOrigem.setVisibility(VISIBLE);
            atualizarIcones();
        } else {
            atualizarIcones();
        }
    }

    /**
     * Queues route task 29 only when both coordinates are non-null; the result arrives in
     * postExecuteTask.
     */
    public void determinarRota() {
        final LatLng origem = enderecoOrigem.getCoordenada();
        final LatLng destino = enderecoDestino.getCoordenada();

        if (origem != null && destino != null) {
            MapaLocalTask task =  new MapaLocalTask(this, 29, origem, destino, fragment.codigoLicenca, activity.getString(R.string.google_maps_key_direction));
            fragment.getTaskService().addTask(task);
        }
    }

    /**
     * Because setListaEnderecoVisible calls this first, the list opens empty until a filter runs.
     */
    private void resetList() {
        if (recycler.getVisibility() == VISIBLE) {
            recycler.setVisibility(GONE);
        }
        adapter.setEnderecos(null);
    }

    @Override
    public void onSelected(Object choose, int code, int id) {
        EnderecoModel endereco = (EnderecoModel) choose;
        if (tipoEndereco == TipoEndereco.ORIGEM) {
            enderecoPorGps = false;
            modoBuscaLayout(ModoBusca.EDIT_ORIGEM_DESTINO);
            setEndereco(endereco, null, TipoEndereco.ORIGEM, ModoBusca.EDIT_ORIGEM);
        } else if (tipoEndereco == TipoEndereco.DESTINO && modoTela == ModoBusca.EDIT_ORIGEM_DESTINO) {
            enderecoPorGps = false;
            modoBuscaLayout(ModoBusca.EDIT_ORIGEM_DESTINO);
            setEndereco(endereco,null,TipoEndereco.DESTINO, ModoBusca.EDIT_DESTINO);
        } else {
            enderecoPorGps = true;
            modoBuscaLayout(ModoBusca.EDIT_DESTINO_LOCALIZACAO_ATUAL);
            setEndereco(endereco,null,TipoEndereco.DESTINO, ModoBusca.EDIT_DESTINO_LOCALIZACAO_ATUAL);
        }
        // Hiding the list clears focus, so later setText calls from the resolved address do not
        // start filtering.
        setListaEnderecoInvisible();
        edtDestino.clearFocus();
        edtOrigem.clearFocus();
    }

    /**
     * Resolves by text when texto has a value, otherwise by the model; the callback stores any
     * EnderecoModel response and drops anything else. onSelected always passes null text, so it
     * uses the model path.
     */
    private void setEndereco(EnderecoModel endereco, String texto, TipoEndereco tipoEndereco, ModoBusca modoBusca) {
        if (Util.temValor(texto)) {
            fragment.getTaskService().addTask(new MapaLocalTask(new TaskHandler() {
                @Override
                public void postExecuteTask(Object response, int taskKey) {
                    if (response instanceof EnderecoModel) {
                        setEnderecoBusca((EnderecoModel) response, tipoEndereco, modoBusca);
                    }
                }

                @Override
                public void publishProgress(Object param, AbstractTask task) {

                }
            },texto,fragment.codigoLicenca));
        } else {
            fragment.getTaskService()
                    .addTask(new MapaLocalTask(new TaskHandler() {
                        @Override
                        public void postExecuteTask(Object response, int taskKey) {
                            if (response instanceof EnderecoModel) {
                                setEnderecoBusca((EnderecoModel) response, tipoEndereco, modoBusca);
                            }
                        }

                        @Override
                        public void publishProgress(Object param, AbstractTask task) {

                        }
                    }, endereco, fragment.codigoLicenca));
        }
    }

    /**
     * Stores first, so the coordinate check sees the endpoint just set.
     */
    public void setEnderecoBusca(EnderecoModel endereco, TipoEndereco tipoEndereco, ModoBusca modoBusca) {
        setTextEndereco(endereco, tipoEndereco, modoBusca);

        if (enderecoOrigem != null && enderecoOrigem.getCoordenada() != null && enderecoDestino != null && enderecoDestino.getCoordenada() != null) {
            determinarRota();
        }
    }

    /**
     * An origin in current-location mode goes to the label; otherwise a null address or blank
     * short text clears the field. Setting field text fires afterTextChanged, which filters only
     * if a field has focus.
     */
    public void setTextEndereco(EnderecoModel endereco, TipoEndereco tipoEndereco, ModoBusca modoBusca) {
        if (tipoEndereco == TipoEndereco.ORIGEM) {
            enderecoOrigem = endereco;
            if (modoBusca == ModoBusca.EDIT_DESTINO_LOCALIZACAO_ATUAL && Util.temValor(enderecoOrigem.toStringShort())) {
                setLocalizacaoAtual(enderecoOrigem);
            } else if (enderecoOrigem != null && Util.temValor(enderecoOrigem.toStringShort()))
                edtOrigem.setText(enderecoOrigem.toStringShort());
            else {
                edtOrigem.setText("");
            }
        } else if (tipoEndereco == TipoEndereco.DESTINO) {
            enderecoDestino = endereco;
            if (enderecoDestino != null && Util.temValor(enderecoDestino.toStringShort()))
                edtDestino.setText(enderecoDestino.toStringShort());
            else {
                edtDestino.setText("");
            }
        }
    }

    /**
     * Falls back to toStringShort(true) when the short form is blank.
     */
    private void setLocalizacaoAtual(EnderecoModel enderecoModel) {
        String endereco = enderecoModel.toStringShort();
        if (Util.temValor(endereco)) {
            mTxtLocalizacaoAtual.setText(endereco);
        } else {
            mTxtLocalizacaoAtual.setText(enderecoModel.toStringShort(true));
        }
    }

    /**
     * Expands the bar and viewMatchParent to MATCH_PARENT so the list has room, with the slide-in
     * animation on all three views.
     */
    private void setListaEnderecoVisible() {
        resetList();
        imgVoltar.setVisibility(VISIBLE);
        Animation anim = AnimationUtils.loadAnimation(activity, R.anim.dialog_sheet_in);
        recycler.startAnimation(anim);
        rootView.startAnimation(anim);
        viewMatchParent.startAnimation(anim);
        recycler.setVisibility(VISIBLE);
        rootView.getLayoutParams().height = LayoutParams.MATCH_PARENT;
        viewMatchParent.getLayoutParams().height = LayoutParams.MATCH_PARENT;
    }

    /**
     * Hides the keyboard and clears focus before collapsing back to WRAP_CONTENT with the
     * slide-out animation.
     */
    private void setListaEnderecoInvisible() {
        imgVoltar.setVisibility(GONE);
        fragment.hideKeyboard(edtDestino);
        fragment.hideKeyboard(edtOrigem);
        edtDestino.clearFocus();
        edtOrigem.clearFocus();
        Animation anim = AnimationUtils.loadAnimation(activity, R.anim.dialog_sheet_out);
        recycler.startAnimation(anim);
        rootView.startAnimation(anim);
        viewMatchParent.startAnimation(anim);
        recycler.setVisibility(GONE);
        rootView.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
        viewMatchParent.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
    }

    /**
     * Walks the view tree and gives every non-EditText view a listener that hides the keyboard on
     * touch. EditTexts are skipped so tapping them keeps the keyboard, and false is returned so
     * the touch still proceeds.
     */
    private void esconderTecladoClickFora(View view, final EditText editText) {

        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    fragment.hideKeyboard(editText);
                    return false;
                }
            });
        }

        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                esconderTecladoClickFora(innerView, editText);
            }
        }
    }

    /**
     * Interface a qual devera ser implementado para tratar o retorno dos resultados após a chamada do método {@link #determinarRota()}.
     */
    public interface SearchRotaListener {
        void onRotasResult(List<Rotas> rotasList, int id);
    }
}
