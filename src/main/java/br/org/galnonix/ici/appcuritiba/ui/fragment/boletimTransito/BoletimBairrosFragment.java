/*
 * Lets the user choose up to ten neighbourhoods for traffic bulletins and saves that choice. The
 * current selection arrives as JSON in the fragment arguments and lives in one list that the tag
 * strip and the three grid adapters all read. Three tabs (all neighbourhoods with a text filter,
 * by regional via a spinner, by street via an address search) swap which adapter feeds a single
 * shared RecyclerView. Each resume queues task 594 to load neighbourhoods and regionals; saving
 * queues 595, whose success queues 598, whose answer updates the neighbourhood topic and leaves
 * the screen. Leaving any other way asks for confirmation first.
 */
package br.org.galnonix.ici.appcuritiba.ui.fragment.boletimTransito;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.org.galnonix.ici.appcuritiba.AppCuritiba;
import br.org.galnonix.ici.appcuritiba.R;
import br.org.galnonix.ici.appcuritiba.controller.client.response.boletim.BoletimBairroResponse;
import br.org.galnonix.ici.appcuritiba.controller.client.response.boletim.BoletimBairrosVinculadosResponse;
import br.org.galnonix.ici.appcuritiba.controller.client.response.boletim.BoletimRegionalResponse;
import br.org.galnonix.ici.appcuritiba.controller.client.response.boletim.BoletimVincularBairroResponse;
import br.org.galnonix.ici.appcuritiba.controller.client.response.boletim.LogradouroBoletimResponse;
import br.org.galnonix.ici.appcuritiba.controller.client.response.boletim.RegionalBairroVinculoResponse;
import br.org.galnonix.ici.appcuritiba.controller.task.boletimTrasito.BoletimTransitoTask;
import br.org.galnonix.ici.appcuritiba.ui.activity.MainActivity;
import br.org.galnonix.ici.appcuritiba.ui.fragment.adapter.BoletimBairrosAdapter;
import br.org.galnonix.ici.appcuritiba.ui.fragment.adapter.TagBairroAdapter;
import br.org.galnonix.ici.appcuritiba.ui.fragment.adapter.listener.AdapterListener;
import br.org.galnonix.ici.appcuritiba.ui.fragment.base.BaseFragmentApp;
import br.org.galnonix.ici.appcuritiba.ui.fragment.custom.dialog.CustomDialog;
import br.org.galnonix.ici.appcuritiba.ui.fragment.custom.search.SearchEndereco;

import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class BoletimBairrosFragment extends BaseFragmentApp implements AdapterListener, TextWatcher, TextView.OnEditorActionListener, AdapterView.OnItemSelectedListener {
    /**
     * Binds every view field and restyles the action bar with a white title and back-arrow icon,
     * hiding the main bottom navigation. The later setup and click code uses these fields without
     * null checks, apart from searchEndereco.
     */
    @Override
    protected void getLayoutField(View view) {
        setTextColorTitle(Color.WHITE);
        setIconeBar(R.drawable.ic_seta_voltar);
        setTitle(getString(R.string.title_boletim_transito_bairros));
        ((MainActivity) activity).esconderBottomNavigationView();
        atualizarStatusBar(R.color.statusbar);

        mViewLogradouro = view.findViewById(R.id.view_logradouro);
        mViewRegional = view.findViewById(R.id.view_regionais);
        mViewTodosBairros = view.findViewById(R.id.view_todos_bairros);

        mTabTodos = view.findViewById(R.id.tab_todos);
        mTabLogradouro = view.findViewById(R.id.tab_logradouro);
        mTabRegional = view.findViewById(R.id.tab_regional);

        mEditBairros = view.findViewById(R.id.pesquisa_todos_bairro);

        mRecycleBairrosSelecionado = view.findViewById(R.id.rv_bairros_selecionados);
        mRecyclerBairros = view.findViewById(R.id.rv_bairros);

        mViewInformcaoBairroLocalSelecionado = view.findViewById(R.id.view_informcao_bairro_local_selecionado);
        mBtnSalvar = view.findViewById(R.id.bt_salvar_bairros);
        mTxtBairroNaoSelecionado = view.findViewById(R.id.msg_bairro_nao_selecionado);

        mSpinnerRegionais = view.findViewById(R.id.spiner_regionais);
        searchEndereco = view.findViewById(R.id.search_endereco_boletim);
    }

    @Override
    protected void setLayoutView(View view, Bundle savedInstanceState) {
        // The "all" tab starts active, which is why spinner selections are ignored until the
        // regional tab is chosen.
        mTabTodos.setActivated(true);
        // Adapters are built only when absent, so a view recreated on the same fragment instance
        // keeps them and their data.
        if (mTagsBairrosSelecionadosAdapter == null) {
            mTagsBairrosSelecionadosAdapter = new TagBairroAdapter(this, activity, TagBairroAdapter.TipoTag.BAIRROS_SELECIONADOS);
        }

        FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(getActivity());
        layoutManager.setFlexDirection(FlexDirection.ROW);
        layoutManager.setJustifyContent(JustifyContent.CENTER);
        mRecycleBairrosSelecionado.setLayoutManager(layoutManager);
        mRecycleBairrosSelecionado.setAdapter(mTagsBairrosSelecionadosAdapter);

        if (mAdapterBairros == null) {
            mAdapterBairros = new BoletimBairrosAdapter(this);
        }

        if (mAdapterBairrosRegionais == null) {
            mAdapterBairrosRegionais = new BoletimBairrosAdapter(this);
        }

        if (mAdapterBairrosLogradouro == null) {
            mAdapterBairrosLogradouro = new BoletimBairrosAdapter(this);
        }
        mAdapterBairrosLogradouro = new BoletimBairrosAdapter(this);

        // All three neighbourhood adapters share this one two-column grid; each tab swaps in its
        // own adapter.
        mRecyclerBairros.setLayoutManager(new GridLayoutManager(activity, 2));
        mRecyclerBairros.setAdapter(mAdapterBairros);

        if (searchEndereco != null)
            searchEndereco.setSearchBar(this, this, null, 597);

        esconderTecladoClickFora(view, mEditBairros);
    }

    @Override
    protected void setViewEvent(View view, Bundle savedInstanceState) {
        mTabTodos.setOnClickListener(this);
        mTabLogradouro.setOnClickListener(this);
        mTabRegional.setOnClickListener(this);
        mBtnSalvar.setOnClickListener(this);
        mSpinnerRegionais.setOnItemSelectedListener(this);

        addTextWatcher(mEditBairros, this);
    }

    @Override
    public void onResume() {
        // The arguments may hold no list, because Gson yields null for a missing string; an empty
        // list is then made here. This happens before task 594 is queued, because its result
        // appends to this list. The info panel shows only while nothing is selected.
        if (bairrosVinculados != null && bairrosVinculados.size() > 0) {
            mViewInformcaoBairroLocalSelecionado.setVisibility(View.GONE);
        } else {
            bairrosVinculados = new ArrayList<>();
            mViewInformcaoBairroLocalSelecionado.setVisibility(View.VISIBLE);
        }
        // Busca todos os bairros e regionais
        getTaskService().addTask(new BoletimTransitoTask(this, 594));
        super.onResume();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tab_todos:
                // Each tab first hides every panel and deactivates every tab, then activates only
                // its own.
                inativarTodosMenu();
                mTabTodos.setActivated(true);
                mViewTodosBairros.setVisibility(View.VISIBLE);
                mAdapterBairros.setValidarVinculado(true);
                mAdapterBairros.setBairrosVinculados(bairrosVinculados);
                // The list is loaded only once task 594 has set bairrosRegionaisVinculados.
                if (bairrosRegionaisVinculados != null)
                    mAdapterBairros.setData(bairrosRegionaisVinculados.bairros);
                // setData has just replaced the list, so the text typed earlier is applied again.
                mAdapterBairros.getFilter().filter(textoBairroFiltro);
                mRecyclerBairros.setAdapter(mAdapterBairros);
                mEditBairros.requestFocus();
                break;
            case R.id.tab_logradouro:
                inativarTodosMenu();
                mTabLogradouro.setActivated(true);
                mViewLogradouro.setVisibility(View.VISIBLE);

                // Reuses the last picked street. It is null at first, which makes the tab show
                // every neighbourhood.
                atulizarBairrosPorBairroLogradouro(logradouroSelecionado);
                searchEndereco.endereco_busca.requestFocus();
                break;
            case R.id.tab_regional:
                inativarTodosMenu();
                mTabRegional.setActivated(true);
                mViewRegional.setVisibility(View.VISIBLE);
                // The spinner's current item decides the list; the "Selecione..." entry has id -1
                // and so shows all neighbourhoods.
                atulizarBairrosPorRegional((BoletimRegionalResponse) mSpinnerRegionais.getSelectedItem());
                break;
            case R.id.bt_salvar_bairros:
                salvarVinculoBairros();
                break;
        }
        // Every click, including ids not handled above, also reaches the base handler.
        super.onClick(view);
    }

    @Override
    public void postExecuteTask(Object result, int typeTask) {
        switch (typeTask) {
            case 598:
                if (result instanceof BoletimBairrosVinculadosResponse) {
                    AppCuritiba.escreverTopicoBairro((BoletimBairrosVinculadosResponse) result);
                } else {
                    AppCuritiba.escreverTopicoBairro(null);
                }
                // Leaving stops this screen's tasks, so it goes back only once the reload has
                // answered; going back this way skips the unsaved-changes dialog.
                super.onBackPressed();
                break;
            case 594:
                if (result instanceof RegionalBairroVinculoResponse) {
                    bairrosRegionaisVinculados = (RegionalBairroVinculoResponse) result;

                    // A missing list becomes an empty one so the adapters and tab code can use it
                    // without null checks.
                    if (bairrosRegionaisVinculados.bairros == null)
                        bairrosRegionaisVinculados.bairros = new ArrayList<>();

                    // With nothing chosen yet, the neighbourhood of the registered address becomes
                    // the default selection.
                    if (bairrosVinculados.size() <= 0) {
                        bairrosVinculados.add(bairrosRegionaisVinculados.bairroEnderecoCadastro);
                    }

                    mAdapterBairros.setValidarVinculado(true);
                    // The same list object goes to the tag strip and the grid, so later adds and
                    // removes are seen by both.
                    mTagsBairrosSelecionadosAdapter.setData(bairrosVinculados);
                    mAdapterBairros.setBairrosVinculados(bairrosVinculados);
                    mAdapterBairros.setData(bairrosRegionaisVinculados.bairros);

                    // A "Selecione..." entry with id -1 is put first. atulizarBairrosPorRegional
                    // treats any id ≤ 0 as "show all", and onItemSelected indexes this same list
                    // by spinner position.
                    bairrosRegionaisVinculados.regionais.result.add(0, new BoletimRegionalResponse(-1, "Selecione..."));
                    ArrayAdapter<BoletimRegionalResponse> adapter = new ArrayAdapter<>(activity, R.layout.template_spinner_item, bairrosRegionaisVinculados.regionais.result);
                    mSpinnerRegionais.setAdapter(adapter);

                } else {
                    // Any other result type, including a failure, leaves the previous data in
                    // place and only warns the user.
                    showLongToast("Não foi possível carregar as informações.");
                }
                break;
            case 595:
                // 595 is the save result: a failure (its message) is shown and the screen stays
                // with the selection; otherwise the reload (598) is queued, and the screen goes
                // back on it.
                if (result instanceof String)
                    showLongToast((String) result);
                else
                    getTaskService().addTask(new BoletimTransitoTask(this, 598));
                break;
            default:
                super.postExecuteTask(result, typeTask);
        }
    }

    @Override
    public void onBackPressed() {
        // The dialog cannot be dismissed without a button. "Cancelar" does nothing and the screen
        // stays. "Voltar" goes back through the base class, bypassing this override and its
        // dialog.
        new CustomDialog.Builder(activity)
                .setPositiveButton("Cancelar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setNegativeButton(
                        "Voltar",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                BoletimBairrosFragment.super.onBackPressed();
                            }
                        }
                )
                .setNegativeStyle(0)
                .setTitle("Deseja voltar sem salvar?")
                .setMessage("Para concluir a seleção, é necessário salvar bairro(s).")
                .setCancelable(false)
                .show();
    }

    @Override
    public void onSelected(Object object, int posicao, int idviewlayout) {
        // The layout id tells where the tap came from: a street from the search bar, a cell of the
        // neighbourhood grid, or, for any other id, an entry to remove.
        if (idviewlayout == R.layout.template_busca_endereco_item) {
            LogradouroBoletimResponse logradouro = (LogradouroBoletimResponse) object;
            if (logradouro != null) {
                atulizarBairrosPorBairroLogradouro(logradouro);
            }
        } else {
            BoletimBairroResponse bairro = (BoletimBairroResponse) object;
            if (idviewlayout == R.layout.template_boletim_bairros) {
                boolean ativado = !bairro.vinculado;
                if (ativado) {
                    // Example: with 10 chosen, an 11th tap shows the warning and returns before
                    // the flag flips, so that cell stays unselected. Deselecting is always
                    // allowed.
                    if (bairrosVinculados.size() >= 10) {
                        new CustomDialog.Builder(activity)
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                })
                                .setMessage("Atenção! você pode selecionar até 10 bairros.")
                                .setCancelable(false)
                                .show();
                        return;
                    }
                    bairrosVinculados.add(bairro);
                } else {
                    removerVinculoBairro(bairro);
                }
                // The item's own flag follows the list change, so the grid can redraw the cell
                // from the item alone.
                bairro.vinculado = ativado;

                // Only the tapped cell is redrawn, in whichever tab's adapter is showing.
                if (mTabRegional.isActivated()) {
                    mAdapterBairrosRegionais.setValidarVinculado(false);
                    mAdapterBairrosRegionais.notifyItemChanged(posicao);
                } else if (mTabTodos.isActivated()) {
                    mAdapterBairros.setValidarVinculado(false);
                    mAdapterBairros.notifyItemChanged(posicao);
                } else if (mTabLogradouro.isActivated()) {
                    mAdapterBairrosLogradouro.setValidarVinculado(false);
                    mAdapterBairrosLogradouro.notifyItemChanged(posicao);
                }

            } else {
                // Here the showing adapter gets the list again and redraws every cell, so the
                // removed neighbourhood shows as unselected wherever it appears.
                removerVinculoBairro(bairro);
                if (mTabTodos.isActivated()) {
                    mAdapterBairros.setValidarVinculado(true);
                    mAdapterBairros.setBairrosVinculados(bairrosVinculados);
                    mAdapterBairros.notifyDataSetChanged();
                } else if (mTabRegional.isActivated()) {
                    mAdapterBairrosRegionais.setValidarVinculado(true);
                    mAdapterBairrosRegionais.setBairrosVinculados(bairrosVinculados);
                    mAdapterBairrosRegionais.notifyDataSetChanged();
                } else if (mTabLogradouro.isActivated()) {
                    mAdapterBairrosLogradouro.setValidarVinculado(true);
                    mAdapterBairrosLogradouro.setBairrosVinculados(bairrosVinculados);
                    mAdapterBairrosLogradouro.notifyDataSetChanged();
                }
            }

            // The "no neighbourhood selected" message tracks whether the list is empty after
            // either kind of change.
            if (bairrosVinculados.size() > 0) {
                mTxtBairroNaoSelecionado.setVisibility(View.GONE);
            } else {
                mTxtBairroNaoSelecionado.setVisibility(View.VISIBLE);
            }
            mTagsBairrosSelecionadosAdapter.setData(bairrosVinculados);
        }
    }

    @Override
    public String getTAG() {
        return TAG;
    }

    @Override
    protected void loadData() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reads the selection passed in by the caller. A missing argument string gives a null
        // list, which onResume replaces.
        bairrosVinculados = new Gson().fromJson(getArguments().getString(BAIRROS_VINCULOS), new TypeToken<List<BoletimBairroResponse>>() {
        }.getType());
        return inflater.inflate(R.layout.fragment_boletim_bairros, container, false);
    }

    @Override
    protected void setFragmentArguments(Bundle bundle) {
        // Writes the current selection back under the same key, so a recreated fragment starts
        // from it.
        bundle.putString(BAIRROS_VINCULOS, new Gson().toJson(bairrosVinculados));
    }

    @Override
    public Bundle getFragmentArgs(Bundle bundle) {
        bundle = super.getFragmentArgs(bundle);
        if (bundle != null) {
            // Re-reads the selection from the fragment's own arguments, not from the returned
            // bundle, and only when the base class gives a bundle.
            bairrosVinculados = new Gson().fromJson(getArguments().getString(BAIRROS_VINCULOS), new TypeToken<List<BoletimBairroResponse>>() {
            }.getType());
        }
        return bundle;
    }

    private void removerVinculoBairro(BoletimBairroResponse bairro) {
        // Matches by idBairro rather than by object, because the arguments, task 594 and the
        // street tab each create their own objects for one neighbourhood. Only the first match is
        // removed.
        for (int i = 0; i < bairrosVinculados.size(); i++) {
            BoletimBairroResponse itemBairros = bairrosVinculados.get(i);
            if (itemBairros.idBairro == bairro.idBairro) {
                bairrosVinculados.remove(i);
                break;
            }
        }
    }

    private void salvarVinculoBairros() {
        // The request carries only neighbourhood ids. An empty selection still sends a request,
        // with an empty id list.
        BoletimVincularBairroResponse boletimVincularBairroResponse = new BoletimVincularBairroResponse();
        boletimVincularBairroResponse.bairros = new ArrayList<>();
        if (bairrosVinculados != null && bairrosVinculados.size() > 0) {
            for (BoletimBairroResponse bairro : bairrosVinculados) {
                boletimVincularBairroResponse.bairros.add(bairro.idBairro);
            }
        }
        // Vincula os bairros e depois busca os bairros vinculados
        getTaskService().addTask(new BoletimTransitoTask(this, 595, boletimVincularBairroResponse));
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // The text is kept so the "all" tab can filter again after switching back. Only
        // mAdapterBairros is filtered; the other tabs ignore it.
        textoBairroFiltro = s.toString();
        mAdapterBairros.getFilter().filter(textoBairroFiltro);
    }

    @Override
    public boolean onEditorAction(TextView view, int id, KeyEvent event) {
        // Filtering already follows each keystroke, so the search key only hides the keyboard and
        // consumes the event.
        if (id == EditorInfo.IME_ACTION_SEARCH) {
            hideKeyboard(view);
            return true;
        }
        return false;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Selections arriving while another tab is shown are ignored; this includes the first one
        // after the adapter is set, since the "all" tab starts active.
        if (!mTabRegional.isActivated()) {
            return;
        }
        // The spinner position indexes regionais.result, the same list given to the spinner's
        // adapter, so position 0 is the placeholder.
        atulizarBairrosPorRegional(bairrosRegionaisVinculados.regionais.result.get(position));
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    private void inativarTodosMenu() {
        mTabTodos.setActivated(false);
        mTabRegional.setActivated(false);
        mTabLogradouro.setActivated(false);

        mViewLogradouro.setVisibility(View.GONE);
        mViewRegional.setVisibility(View.GONE);
        mViewTodosBairros.setVisibility(View.GONE);
    }

    /**
     * Example: a regional with regionalId 3 shows only its own neighbourhoods. The placeholder
     * (-1) or a null item falls back to every neighbourhood, once task 594 has answered.
     */
    private void atulizarBairrosPorRegional(BoletimRegionalResponse regionalSelecionada) {
        mAdapterBairrosRegionais.setBairrosVinculados(bairrosVinculados);

        if (regionalSelecionada != null && regionalSelecionada.regionalId > 0) {
            mAdapterBairrosRegionais.setData(regionalSelecionada.bairros);
        } else if (bairrosRegionaisVinculados != null) {
            mAdapterBairrosRegionais.setData(bairrosRegionaisVinculados.bairros);
        }

        mAdapterBairrosRegionais.setValidarVinculado(true);
        mRecyclerBairros.setAdapter(mAdapterBairrosRegionais);
    }

    private void atulizarBairrosPorBairroLogradouro(LogradouroBoletimResponse logradouro) {
        // Remembered so that reopening the street tab shows the same result.
        logradouroSelecionado = logradouro;

        mAdapterBairrosLogradouro.setBairrosVinculados(bairrosVinculados);
        // The search text is cleared. For a street with bairroId > 0 it is refilled with the
        // street name; otherwise, or for null, every neighbourhood is shown.
        searchEndereco.endereco_busca.getText().clear();

        if (logradouro != null && logradouro.bairroId > 0) {
            // A one-item list is built from the street's neighbourhood id and name, so the grid
            // shows just that neighbourhood.
            BoletimBairroResponse bairroSelecionado = new BoletimBairroResponse(logradouro.bairroId, logradouro.bairro);
            searchEndereco.endereco_busca.append(logradouro.logradouro);

            ArrayList<BoletimBairroResponse> bairro = new ArrayList<>();
            bairro.add(bairroSelecionado);

            mAdapterBairrosLogradouro.setData(bairro);
        } else {
            searchEndereco.endereco_busca.append("");
            if (bairrosRegionaisVinculados != null)
                mAdapterBairrosLogradouro.setData(bairrosRegionaisVinculados.bairros);
        }

        mAdapterBairrosLogradouro.setValidarVinculado(true);
        mRecyclerBairros.setAdapter(mAdapterBairrosLogradouro);

        // The search bar's result list is reset after each pick or tab switch.
        searchEndereco.adapter.reset();
    }

    /**
     * Argument key under which the selection travels as JSON, both in and out.
     */
    public static final String BAIRROS_VINCULOS = "bairrosVinculados";
    public static final String TAG = "CARD_BOLETIM_SELECAO_BAIRROS";

    /**
     * The working selection, shared by reference with every adapter and the tag strip; onSelected
     * keeps it at most 10 entries.
     */
    private ArrayList<BoletimBairroResponse> bairrosVinculados;
    /**
     * Latest task 594 result, null until the first answer arrives.
     */
    private RegionalBairroVinculoResponse bairrosRegionaisVinculados;

    private BoletimBairrosAdapter mAdapterBairros;
    private BoletimBairrosAdapter mAdapterBairrosRegionais;
    private BoletimBairrosAdapter mAdapterBairrosLogradouro;
    private TagBairroAdapter mTagsBairrosSelecionadosAdapter;

    private View mTabTodos;
    private View mTabLogradouro;
    private View mTabRegional;

    private View mViewLogradouro;
    private View mViewRegional;
    private View mViewTodosBairros;

    private View mViewInformcaoBairroLocalSelecionado;
    private EditText mEditBairros;
    private TextView mTxtBairroNaoSelecionado;

    private RecyclerView mRecyclerBairros;
    private RecyclerView mRecycleBairrosSelecionado;

    private Button mBtnSalvar;

    private SearchEndereco searchEndereco;
    private Spinner mSpinnerRegionais;
    private LogradouroBoletimResponse logradouroSelecionado;

    /**
     * Never null, so filter() always receives a string, even before any typing.
     */
    private String textoBairroFiltro = "";

}
