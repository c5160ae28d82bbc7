/*
 * Shows the bus lines in a list that the user can switch between all lines and favourites and
 * narrow with a search text. The current search text and tab are kept in filtro and menu. They
 * survive recreation through the saved-state bundle and go to the adapter's setDados on every
 * reload. loadData first asks the adapter for data and queues a LinhaOnibusTask only when setDados
 * returns false. That task's result returns to postExecuteTask under code 1920, which reloads the
 * list.
 */
package br.org.galnonix.ici.appcuritiba.ui.fragment.onibus;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.org.galnonix.ici.appcuritiba.R;
import br.org.galnonix.ici.appcuritiba.controller.task.onibus.LinhaOnibusTask;
import br.org.galnonix.ici.appcuritiba.ui.fragment.adapter.onibus.LinhaOnibusAdapter;
import br.org.galnonix.ici.appcuritiba.ui.fragment.base.BaseFragmentApp;

public class LinhaOnibusFragment extends BaseFragmentApp implements TextWatcher, TextView.OnEditorActionListener {
    public static final String TAG = "LINHAS_ONIBUS";

    private View todasLinhasView, favoritasView;
    private ImageView mIconTodasLinhas, mIconFavoritas;
    private EditText filtroView;
    private View msgNot;
    private View view;
    private RecyclerView recyclerView;
    private LinhaOnibusAdapter loAdapter = null;
    private LinhaOnibusAdapter.LinhaOnibusAdapterListener listener;
    private int menu, origem;
    private String filtro;
    /**
     * Tab codes stored in menu; the adapter is asked for favourites only when menu equals
     * FAVORITOS.
     */
    private static final int TODAS = 0;
    private static final int FAVORITOS = 1;

    /**
     * The listener is held in a field, not in the arguments bundle. If the system recreates this
     * fragment, it is taken from the parent fragment, which implements it.
     */
    public static LinhaOnibusFragment newInstance(LinhaOnibusAdapter.LinhaOnibusAdapterListener listener) {
        Bundle args = new Bundle();

        LinhaOnibusFragment fragment = new LinhaOnibusFragment();
        fragment.listener = listener;
        fragment.menu = TODAS;
        fragment.filtro = "";
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public String getTAG() {
        return TAG;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.fragment_linha_onibus, container, false);
        return view;
    }

    @Override
    public void setFragmentArguments(Bundle bundle) {
        bundle.putInt("origem", origem);
    }

    /**
     * origem comes from the arguments. filtro and menu come only from a saved-state bundle, so on
     * first creation they keep what newInstance set: TODAS and empty text.
     */
    @Override
    public Bundle getFragmentArgs(Bundle bundleSaved) {
        Bundle bundle = super.getFragmentArgs(bundleSaved);
        if (bundle != null) {
            origem = bundle.getInt("origem");
        }

        if (bundleSaved != null) {
            filtro = bundleSaved.getString("filtro");
            menu = bundleSaved.getInt("menu");
        }

        return bundle;
    }

    /**
     * The "filtro" and "menu" keys written here are the ones getFragmentArgs reads back.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putString("filtro", filtro);
        bundle.putInt("menu", menu);
    }

    @Override
    protected void getLayoutField(View view) {
        todasLinhasView = view.findViewById(R.id.todas_linhas);
        favoritasView = view.findViewById(R.id.linhas_favoritas);
        mIconFavoritas = view.findViewById(R.id.icon_linhas_favoritas);
        mIconTodasLinhas = view.findViewById(R.id.icon_todas_linhas);

        filtroView = view.findViewById(R.id.pesquisa_linhas_onibus);

        msgNot = view.findViewById(R.id.template_sem_registro);
        recyclerView = view.findViewById(R.id.recyclerViewLinhas);
    }

    @Override
    protected void setLayoutView(View view, Bundle savedInstanceState) {
        // A fragment recreated by the system has a null listener, because newInstance is not
        // called again; the parent fragment is then used if it implements the listener interface.
        if (listener == null && getParentFragment() instanceof LinhaOnibusAdapter.LinhaOnibusAdapterListener) {
            listener = (LinhaOnibusAdapter.LinhaOnibusAdapterListener) getParentFragment();
        }
        // The adapter is built once and reused when the view is recreated. It receives the
        // listener, the empty-result view msgNot and the list.
        if (loAdapter == null) {
            loAdapter = new LinhaOnibusAdapter(listener, msgNot, recyclerView);
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(loAdapter);

        // Restores the saved search text and tab. Passing false makes setMenuSelected change only
        // icons and selection, not data.
        filtroView.setText(filtro);
        setMenuSelected(menu, false);
        esconderTecladoClickFora(view, filtroView);
    }

    @Override
    protected void setViewEvent(View view, Bundle savedInstanceState) {
        filtroView.setOnEditorActionListener(this);
        todasLinhasView.setOnClickListener(this);
        favoritasView.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        addTextWatcher(this.filtroView, this);
    }

    /**
     * Any code other than TODAS counts as favourites. Data reloads only when atualizar is true and
     * the code differs from the stored menu, so tapping the active tab does nothing. For example,
     * with menu TODAS a tap on favourites calls setDados(filtro, true, true), and menu becomes
     * FAVORITOS.
     */
    private void setMenuSelected(int menu, boolean atualizar) {
        if (menu == TODAS) {
            mIconTodasLinhas.setImageResource(R.drawable.icn_check_selecao_ativo);
            mIconFavoritas.setImageResource(R.drawable.icn_favoritos_inativo);
            todasLinhasView.setSelected(true);
            favoritasView.setSelected(false);
        } else {
            mIconTodasLinhas.setImageResource(R.drawable.icn_check_selecao_inativo);
            mIconFavoritas.setImageResource(R.drawable.icn_favoritos_ativo);
            todasLinhasView.setSelected(false);
            favoritasView.setSelected(true);
        }

        if (atualizar && this.menu != menu) {
            loAdapter.setDados(filtro, menu == FAVORITOS, true);
        }

        // Stored last, because the comparison above needs the previous value.
        this.menu = menu;
    }

    @Override
    protected void loadData() {
        if (!loAdapter.setDados(filtro, menu == FAVORITOS, true)) {
            getTaskService().addTask(new LinhaOnibusTask(this, 1920));
        }
    }

    /**
     * A null result shows a generic failure toast, and a String result is shown as the toast text.
     * Any other object shows no toast. In every case the list reloads with the current filter and
     * tab.
     */
    @Override
    public void postExecuteTask(Object object, int code) {
        switch (code) {
            case 1920:
                if (object == null) {
                    showLongToast("Não foi possível atualizar as linhas.");
                } else if (object instanceof String) {
                    showLongToast(object.toString());
                }

                loAdapter.setDados(filtro, menu == FAVORITOS, true);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.todas_linhas:
                setMenuSelected(TODAS, true);
                break;
            case R.id.linhas_favoritas:
                setMenuSelected(FAVORITOS, true);
                break;
            default:
                super.onClick(v);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * One or two characters are ignored and filtro is left unchanged; empty text clears the
     * filter, and three or more characters apply it. Typing "5", "50", "503" reloads only on
     * "503". Deleting back to "50" keeps the list filtered by "503", while deleting to "" shows
     * everything.
     */
    @Override
    public void afterTextChanged(Editable texto) {
        String s = texto.toString();
        if (s.length() < 3 && s.length() != 0)
            return;

        filtro = s;
        loAdapter.setDados(s, menu == FAVORITOS, false);
    }

    /**
     * Only the keyboard search action is handled: it hides the keyboard and reports the event as
     * consumed, even when the length rule ignores the text. Other actions return false.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            hideKeyboard(v);
            String s = v.getText().toString();
            if (s.length() >= 3 || s.length() == 0) {
                filtro = s;
                loAdapter.setDados(s, menu == FAVORITOS, false);
            }
            return true;
        }
        return false;
    }
}
