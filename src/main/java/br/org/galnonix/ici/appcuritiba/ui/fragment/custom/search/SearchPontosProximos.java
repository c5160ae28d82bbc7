/*
 * Address picker for a map screen that switches between a collapsed bar and a full-height search
 * panel. Collapsed, setEndereco shows either the current GPS location text with an edit button or
 * the editable address field. Focusing the field or pressing edit calls onVisible, which stretches
 * this view and the external matchParent view below the toolbar and shows the suggestion list,
 * while the back image or a selection calls onInvisible to shrink them again. Typed text is
 * filtered through an EnderecoAdapter, and choosing a suggestion runs a MapaLocalTask on the
 * fragment's task service, then reports the resolved EnderecoModel to the
 * SearchPontosRotaListener. setRotaListener must be called first, as it assigns the fragment, the
 * matchParent view and the adapter.
 */
package br.org.galnonix.ici.appcuritiba.ui.fragment.custom.search;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.org.galnonix.ici.appcuritiba.R;
import br.org.galnonix.ici.appcuritiba.ui.fragment.adapter.EnderecoAdapter;
import br.org.galnonix.ici.appcuritiba.ui.fragment.adapter.listener.AdapterListener;
import br.org.galnonix.ici.icilibrary.controller.task.MapaLocalTask;
import br.org.galnonix.ici.icilibrary.controller.task.base.AbstractTask;
import br.org.galnonix.ici.icilibrary.controller.task.base.GeneralTaskService;
import br.org.galnonix.ici.icilibrary.controller.task.base.TaskHandler;
import br.org.galnonix.ici.icilibrary.controller.util.Util;
import br.org.galnonix.ici.icilibrary.model.endereco.EnderecoModel;
import br.org.galnonix.ici.icilibrary.ui.fragment.MapaBaseFragment;

import com.google.gson.Gson;

public class SearchPontosProximos extends LinearLayout implements TaskHandler, TextWatcher, View.OnClickListener,
        TextView.OnEditorActionListener, View.OnFocusChangeListener, AdapterListener, SearchEventEnderecoListener {
    protected EnderecoAdapter adapter;
    protected RecyclerView recycler;
    protected MapaBaseFragment fragment;
    protected GeneralTaskService taskService;
    /**
     * The committed address. It is only replaced when setEndereco gets resetViews true, the back
     * image restores it, and it is saved to instance state as JSON.
     */
    protected EnderecoModel endereco;
    protected TextView endereco_busca;
    protected TextView endereco_localizacao_atual;
    private ImageView imgVoltar;
    private View rootView;
    private View viwLocalizacaoAtual;
    private View viewEditEndereco;
    private Button btnEditar;
    /**
     * Together with a non-empty short text, true selects the current-location layout in
     * setEndereco.
     */
    private boolean gps;
    private SearchPontosRotaListener searchPontosRotaListener;
    private View viewMatchParent;

    public SearchPontosProximos(Context context) {
        super(context);
        init(context);
    }

    public SearchPontosProximos(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SearchPontosProximos(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        rootView = inflate(context, R.layout.template_search_endereco_origem_destino, this);
        imgVoltar = (ImageView) rootView.findViewById(R.id.img_votar);
        endereco_busca = (TextView) rootView.findViewById(R.id.endereco);
        viwLocalizacaoAtual = rootView.findViewById(R.id.view_localizacao_atual);
        viewEditEndereco = rootView.findViewById(R.id.view_endereco);
        endereco_localizacao_atual = (TextView) rootView.findViewById(R.id.txt_localixao_atual);
        btnEditar = (Button) rootView.findViewById(R.id.btn_editar_localizacao_atual);
        recycler = (RecyclerView) rootView.findViewById(R.id.enderecos_list);
        endereco_busca.setOnEditorActionListener(this);
        endereco_busca.setOnFocusChangeListener(this);
        endereco_busca.addTextChangedListener(this);
        rootView.findViewById(R.id.clear_endereco).setOnClickListener(this);
        // Back restores the committed address and gps flag to the views, then collapses the panel.
        imgVoltar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setEndereco(endereco, gps, true);
                onInvisible();
            }
        });

        // Edit calls setEndereco with null and resetViews false, which empties the field while
        // keeping the committed address for the back image, then expands and focuses the field.
        // Both handlers read fragment, so setRotaListener must have run.
        btnEditar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setEndereco(null, gps, false);
                onVisible();
                endereco_busca.requestFocus();
                fragment.showKeyboard(endereco_busca);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.clear_endereco:
                fragment.showKeyboard(endereco_busca);
                endereco_busca.setText("");
                endereco_busca.requestFocus();
                recycler.setVisibility(GONE);
                break;
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            // A DELAY of 0 lets the explicit search skip the 1000 wait used while typing.
            adapter.DELAY = 0L;
            filtrarEndereco(v.getText().toString());
            handled = true;
        }
        return handled;
    }

    @Override
    public void afterTextChanged(Editable editable) {
        if (endereco_busca.hasFocus()) {
            adapter.DELAY = 1000L;
            filtrarEndereco(editable.toString());
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Expanding only when the list is hidden keeps a refocus inside an open panel from
        // replaying the animation and emptying the list.
        if (hasFocus && recycler.getVisibility() != VISIBLE) {
            onVisible();
        }
    }

    @Override
    public void publishProgress(Object progress, AbstractTask task) {

    }

    @Override
    public void postExecuteTask(Object result, int task) {

    }

    /**
     * onVisible and onInvisible follow the panel's expand and collapse, and onEnderecoResult gets
     * the address MapaLocalTask resolves after a selection.
     */
    public interface SearchPontosRotaListener {
        void onVisible();

        void onInvisible();

        void onEnderecoResult(EnderecoModel endereco);
    }

    public void setRotaListener(MapaBaseFragment fragment, View matchParent, SearchPontosRotaListener listener) {
        this.fragment = fragment;
        this.viewMatchParent = matchParent;
        this.searchPontosRotaListener = listener;
        if (adapter == null)
            adapter = new EnderecoAdapter(null, this, fragment.codigoLicenca, 0, fragment.activity);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recycler.setLayoutManager(layoutManager);
        recycler.setAdapter(adapter);
    }

    private void filtrarEndereco(String s) {
        // Same rule as SearchEndereco: one or two characters reset the adapter, and empty or
        // longer text is filtered. List visibility is left to onVisible and onInvisible.
        if (s.length() < 3 && s.length() != 0) {
            adapter.reset();
        } else {
            adapter.getFilter().filter(s);
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // The superclass state is wrapped in a Bundle under "state", next to gps and the address
        // as Gson JSON; a null address is written as the JSON text null and read back as null.
        Parcelable superState = super.onSaveInstanceState();
        Bundle bundle = new Bundle();
        bundle.putParcelable("state", superState);
        bundle.putBoolean("gps", gps);
        bundle.putString("endereco", new Gson().toJson(endereco));
        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // The cast expects the Bundle built by onSaveInstanceState. Only the fields are restored
        // here; the views show them after resetLayoutPesquisa or another setEndereco call.
        Bundle bundle = (Bundle) state;
        Parcelable superState = bundle.getParcelable("state");
        endereco = new Gson().fromJson(((Bundle) state).getString("endereco"), EnderecoModel.class);
        gps = bundle.getBoolean("gps");
        super.onRestoreInstanceState(superState);
    }

    public void setEndereco(EnderecoModel endereco, boolean gps, boolean resetViews) {
        // gps true with a non-empty short text shows the current-location row. gps false or a null
        // address shows the edit row holding the short text, or empty text for null.
        if (gps && endereco != null && Util.temValor(endereco.toStringShort())) {
            viwLocalizacaoAtual.setVisibility(VISIBLE);
            viewEditEndereco.setVisibility(GONE);
            endereco_localizacao_atual.setText(endereco.toStringShort());
        } else {
            viewEditEndereco.setVisibility(VISIBLE);
            viwLocalizacaoAtual.setVisibility(GONE);
            endereco_busca.setText(endereco != null ? endereco.toStringShort() : "");
        }
        endereco_busca.clearFocus();
        // gps is always stored, but the address only when resetViews is true, which lets the edit
        // button clear the field without losing the committed address.
        this.gps = gps;
        if (resetViews) {
            this.endereco = endereco;
        }
    }

    public void resetList() {
        if (recycler.getVisibility() == VISIBLE) {
            recycler.setVisibility(GONE);
        }
        // The adapter is emptied even when the list was already hidden.
        adapter.setEnderecos(null);
    }

    public void resetLayoutPesquisa() {
        setEndereco(endereco, gps, true);
    }

    @Override
    public void onVisible() {
        // The list is emptied first so earlier suggestions do not appear in the opening animation.
        resetList();
        Animation animation = AnimationUtils.loadAnimation(fragment.activity, R.anim.dialog_sheet_in);
        recycler.startAnimation(animation);
        rootView.startAnimation(animation);
        viewMatchParent.startAnimation(animation);
        recycler.setVisibility(View.VISIBLE);
        // This view goes to full height, and matchParent is placed below the toolbar and stretched
        // to the parent's bottom.
        rootView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.BELOW, R.id.toolbar);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        viewMatchParent.setLayoutParams(lp);
        imgVoltar.setVisibility(View.VISIBLE);
        if (searchPontosRotaListener != null)
            searchPontosRotaListener.onVisible();
    }

    @Override
    public void onInvisible() {
        // The keyboard is hidden and focus cleared before collapsing, so the field is not left
        // focused in the small bar.
        fragment.hideKeyboard(endereco_busca);
        endereco_busca.clearFocus();
        Animation animation = AnimationUtils.loadAnimation(fragment.activity, R.anim.dialog_sheet_out);
        recycler.startAnimation(animation);
        rootView.startAnimation(animation);
        viewMatchParent.startAnimation(animation);
        recycler.setVisibility(View.GONE);
        rootView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // An anchor of 0 leaves BELOW unset, so with WRAP_CONTENT height matchParent sits only
        // against the parent's bottom.
        lp.addRule(RelativeLayout.BELOW, 0);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        viewMatchParent.setLayoutParams(lp);
        imgVoltar.setVisibility(View.GONE);
        if (searchPontosRotaListener != null)
            searchPontosRotaListener.onInvisible();
    }

    @Override
    public void onSelected(Object o, int position, int action) {
        // The selected object is cast to EnderecoModel and resolved with the license code. The
        // callback only acts on an EnderecoModel result: it commits it as a non-GPS address and
        // calls onEnderecoResult, which has no null check, so setRotaListener must have been given
        // a listener.
        fragment.getTaskService().addTask(new MapaLocalTask(new TaskHandler() {
            @Override
            public void publishProgress(Object progress, AbstractTask task) {
            }

            @Override
            public void postExecuteTask(Object result, int task) {
                if (result instanceof EnderecoModel) {
                    setEndereco((EnderecoModel) result, false, true);
                    searchPontosRotaListener.onEnderecoResult(((EnderecoModel) result));
                }
            }
        }, (EnderecoModel) o, fragment.codigoLicenca));
        // The panel collapses right away, before the task returns its result.
        onInvisible();
    }
}
