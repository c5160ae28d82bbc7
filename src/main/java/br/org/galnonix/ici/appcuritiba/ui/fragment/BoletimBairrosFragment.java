/*
 * Lets the user build and save a list of linked neighbourhoods, picked from a neighbourhood
 * spinner, from the tag list of a chosen regional, or from an address search. onResume queues task
 * 594 when regionalBairroVinculoResponse is still null, and postExecuteTask stores the result
 * there; that object is the state every tab reads and edits, mostly through its bairrosVinculados
 * list. Each edit ends in atualizarTagsBairros, which redraws the linked tags and applies the
 * ten-neighbourhood limit by enabling or disabling the inputs. The save button queues tasks 595
 * and 598, whose results leave the screen and pass the saved links to AppCuritiba, while the back
 * key first asks for confirmation.
 */
package br.org.galnonix.ici.appcuritiba.ui.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import br.org.galnonix.ici.appcuritiba.AppCuritiba;
import br.org.galnonix.ici.appcuritiba.R;
import br.org.galnonix.ici.appcuritiba.controller.client.response.boletim.BoletimBairroResponse;
import br.org.galnonix.ici.appcuritiba.controller.client.response.boletim.BoletimBairrosVinculadosResponse;
import br.org.galnonix.ici.appcuritiba.controller.client.response.boletim.BoletimRegionalResponse;
import br.org.galnonix.ici.appcuritiba.controller.client.response.boletim.BoletimVincularBairroResponse;
import br.org.galnonix.ici.appcuritiba.controller.client.response.boletim.LogradouroBoletimResponse;
import br.org.galnonix.ici.appcuritiba.controller.client.response.boletim.RegionalBairroVinculoResponse;
import br.org.galnonix.ici.appcuritiba.controller.task.GestorTask;
import br.org.galnonix.ici.appcuritiba.ui.fragment.adapter.BairroSpinnerAdapter;
import br.org.galnonix.ici.appcuritiba.ui.fragment.adapter.RegionalSpinnerAdapter;
import br.org.galnonix.ici.appcuritiba.ui.fragment.adapter.SearchEnderecoAdapter;
import br.org.galnonix.ici.appcuritiba.ui.fragment.adapter.TagBairroAdapter;
import br.org.galnonix.ici.appcuritiba.ui.fragment.base.BaseFragmentMainCardApp;
import br.org.galnonix.ici.appcuritiba.ui.fragment.custom.MensagemAlerta;
import br.org.galnonix.ici.appcuritiba.ui.fragment.custom.search.SearchEndereco;

import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;

import java.util.ArrayList;

public class BoletimBairrosFragment extends BaseFragmentMainCardApp implements
        TagBairroAdapter.OnBairroSelecionado,
        TagBairroAdapter.OnExcluirBairro,
        SearchEnderecoAdapter.SearchEnderecoListener{

    /**
     * Returned by getTAG to identify this screen.
     */
    public static final String TAG = "BOLETIM_SELECIONAR_BAIRROS";
    private View viewSuperior;

    private View tabBairro;
    private View tabReginal;
    private View tabEndereco;
    private View frameBairro;
    private View frameRegional;
    private View frameEndereco;

    private RecyclerView rvBairrosVinculados;
    private TagBairroAdapter tagsBairroVinculadosAdapter;

    private Spinner spBairros;
    private BairroSpinnerAdapter bairroSpinnerAdapter;

    private Spinner spRegionais;
    private RegionalSpinnerAdapter regionalSpinnerAdapter;

    private RecyclerView rvBairrosRegional;
    private TagBairroAdapter tagsBairrosRegionais;

    /**
     * Loaded data shared by every tab; null until the task queued in onResume returns, and edited
     * in place afterwards, so the linked list lives only here until it is saved.
     */
    private RegionalBairroVinculoResponse regionalBairroVinculoResponse;
    private Button btnSalvar;
    private View frameBairrosRegional;
    private View msgBairroUsuarioVinculado;
    /**
     * Last enabled state applied to the inputs; validarQuantidadeBairrosVinculados compares
     * against it so the limit alert and the enable calls run only when the state flips.
     */
    private boolean ativo;
    private TextView txtTituloBairroRegional;
    private SearchEndereco searchEndereco;
    private MensagemAlerta mensagemAlerta;

    /**
     * Leaving the response null makes the first onResume queue the load task instead of redrawing
     * tags from missing data.
     */
    public static BoletimBairrosFragment newInstance() {
        BoletimBairrosFragment fragment = new BoletimBairrosFragment();
        fragment.regionalBairroVinculoResponse = null;
        fragment.setArguments();
        return fragment;
    }

    @Override
    protected void setFragmentArguments(Bundle extras) {
    }

    @Override
    protected void getLayoutField(View view) {
        tabBairro = view.findViewById(R.id.tab_bairro);
        tabReginal = view.findViewById(R.id.tab_reginal);
        tabEndereco = view.findViewById(R.id.tab_endereco);
        frameBairro = view.findViewById(R.id.frame_bairro);
        frameEndereco = view.findViewById(R.id.frame_endereco);
        frameRegional = view.findViewById(R.id.frame_regional);
        rvBairrosVinculados = view.findViewById(R.id.rv_bairros_selecionados);
        rvBairrosRegional = view.findViewById(R.id.rv_bairros_regional);
        spBairros = view.findViewById(R.id.spiner_bairros);
        bairroSpinnerAdapter = new BairroSpinnerAdapter();
        spRegionais = view.findViewById(R.id.spiner_regionais);
        regionalSpinnerAdapter = new RegionalSpinnerAdapter();
        frameBairrosRegional = view.findViewById(R.id.frame_bairros_regional);
        msgBairroUsuarioVinculado = view.findViewById(R.id.msg_bairro_usuario);
        btnSalvar = view.findViewById(R.id.bt_salvar_bairros);
        txtTituloBairroRegional = view.findViewById(R.id.titulo_bairro_regional);
        searchEndereco = view.findViewById(R.id.search_endereco_boletim);
        viewSuperior = view.findViewById(R.id.layout_botoes_inferiores);
        mensagemAlerta = view.findViewById(R.id.layout_alerta);
    }

    @Override
    protected void setLayoutView(View view, Bundle savedInstanceState) {
        setTitle(getString(R.string.title_boletim_transito));
        if (tagsBairroVinculadosAdapter == null) {
            tagsBairroVinculadosAdapter = new TagBairroAdapter(this, activity, TagBairroAdapter.TipoTag.BAIRROS_SELECIONADOS);
        }
        FlexboxLayoutManager flexboxLayoutManager = new FlexboxLayoutManager(getActivity());
        flexboxLayoutManager.setFlexDirection(FlexDirection.ROW);
        flexboxLayoutManager.setJustifyContent(JustifyContent.CENTER);
        rvBairrosVinculados.setLayoutManager(flexboxLayoutManager);
        rvBairrosVinculados.setHasFixedSize(true);
        rvBairrosVinculados.setAdapter(tagsBairroVinculadosAdapter);

        if (tagsBairrosRegionais == null) {
            tagsBairrosRegionais = new TagBairroAdapter(this, activity, TagBairroAdapter.TipoTag.BAIRROS_DA_REGIONAL);
        }
        FlexboxLayoutManager flexboxLayoutManagerRegional = new FlexboxLayoutManager(getActivity());
        flexboxLayoutManagerRegional.setFlexDirection(FlexDirection.ROW);
        flexboxLayoutManagerRegional.setJustifyContent(JustifyContent.FLEX_START);
        rvBairrosRegional.setLayoutManager(flexboxLayoutManagerRegional);
        rvBairrosRegional.setHasFixedSize(true);
        rvBairrosRegional.setAdapter(tagsBairrosRegionais);

        if (searchEndereco != null){
            searchEndereco.setSearchBar(this, this, this);
        }

        // Inputs start enabled, so the limit check reacts only once ten neighbourhoods are linked.
        ativo = true;
    }

    @Override
    protected void setViewEvent(View view, Bundle savedInstanceState) {
        tabBairro.setOnClickListener(this);
        tabReginal.setOnClickListener(this);
        tabEndereco.setOnClickListener(this);
        btnSalvar.setOnClickListener(this);
    }

    @Override
    protected void loadData() {
    }

    @Override
    public void onBackPressed() {
        String title = "";
        String msg = "<b>Deseja voltar sem salvar?</b><br><br>Para concluir a seleção, é necessário salvar bairro(s).";
        String positiveBtn = "Cancelar";

        getDialog(title, msg, positiveBtn, "Voltar", true, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (which != DialogInterface.BUTTON_POSITIVE) {
                    BoletimBairrosFragment.super.onBackPressed();
                }
            }
        }).show();
    }

    @Override
    public void refreshCard() {

    }

    @Override
    public String getTAG() {
        return TAG;
    }

    @Override
    public void postExecuteTask(Object result, int taskID) {
        switch (taskID) {
            case 594:
                if (result != null) {
                    // The stored result is first checked against the user's registered address
                    // neighbourhood, so that neighbourhood is in the list before the tags are
                    // drawn.
                    regionalBairroVinculoResponse = (RegionalBairroVinculoResponse) result;
                    validarBairroUsuario();
                    atualizarTagsBairros();
                } else {
                    showLongToast("Não foi possível carregar as informações.");
                }
                stopSwipeRefresh();
                break;

            case 595:
                // Runs the inherited back handling directly, skipping this class's confirmation
                // dialog, since the selection has just been saved.
                super.onBackPressed();
                stopSwipeRefresh();
                break;

            case 598:
                // Stays null when the result is missing or of another type, and
                // AppCuritiba.escreverTopicoBairro receives that null.
                BoletimBairrosVinculadosResponse boletimBairrosVinculadosResponse = null;
                if (result != null && result instanceof BoletimBairrosVinculadosResponse) {
                    boletimBairrosVinculadosResponse = (BoletimBairrosVinculadosResponse) result;
                }
                AppCuritiba.escreverTopicoBairro(boletimBairrosVinculadosResponse);
                stopSwipeRefresh();
                super.postExecuteTask(result, taskID);
                break;

            default:
                super.postExecuteTask(result, taskID);
                break;
        }
        stopSwipeRefresh();
        activity.removeModal();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.tab_bairro:
                setupMenu(tipoBusca.BAIRRO);
                break;
            case R.id.tab_reginal:
                setupMenu(tipoBusca.REGIONAL);
                break;
            case R.id.tab_endereco:
                setupMenu(tipoBusca.ENDERECO);
                break;
            case R.id.bt_salvar_bairros:
                salvarVinculoBairros();
                break;
            default:
                return;
        }
        searchEndereco.hideKeyboard();
    }

    /**
     * The tag's vinculado flag picks the action: removal redraws the linked tags here, while
     * vincularBairro redraws them itself.
     */
    public void onClickBairro(int position, BoletimBairroResponse bairro) {

        if (bairro.vinculado) {
            removerBairroVinculado(bairro);
            atualizarTagsBairros();
        } else {
            vincularBairro(bairro);
        }
        // Position 0 is the "Selecione" placeholder, so the regional list is rebuilt only for a
        // real regional, letting the new link state show on its tags; otherwise the regional
        // adapter is just notified.
        int posicaoRegional = spRegionais.getSelectedItemPosition();
        if (posicaoRegional > 0 && regionalBairroVinculoResponse.regionais != null) {
            atualizarTagsBairrosRegional(regionalBairroVinculoResponse.regionais.get(posicaoRegional).bairros);
        } else {
            tagsBairrosRegionais.notifyDataSetChanged();
        }
    }

    /**
     * The delete icon always removes, whatever the tag's vinculado flag says.
     */
    public void onClickIconExcluirBairro(int position, BoletimBairroResponse bairro) {
        removerBairroVinculado(bairro);
        atualizarTagsBairros();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_boletim_bairros, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume loads the data; later resumes reuse the loaded object so unsaved edits
        // are redrawn rather than reloaded.
        if (regionalBairroVinculoResponse == null) {
            getTaskService().addTask(new GestorTask(this, 594));
        } else {
            atualizarTagsBairros();
        }
    }

    private void atualizarTagsBairros() {
        // The second argument is null here because every tag in this list is linked; the regional
        // list passes the linked list to tell linked from unlinked.
        tagsBairroVinculadosAdapter.setData(regionalBairroVinculoResponse.bairrosVinculados, null);
        tagsBairroVinculadosAdapter.notifyDataSetChanged();
        validarQuantidadeBairrosVinculados();
    }

    private void atualizarTagsBairrosRegional(ArrayList<BoletimBairroResponse> bairros) {
        // A null or empty list hides the regional frame, which is how setupMenu and the alert
        // clear it.
        frameBairrosRegional.setVisibility(bairros != null && bairros.size() > 0 ? View.VISIBLE : View.GONE);
        tagsBairrosRegionais.setData(bairros, regionalBairroVinculoResponse.bairrosVinculados);
        tagsBairrosRegionais.notifyDataSetChanged();
    }

    /**
     * False for an empty list as well as a missing one, so callers treat both the same.
     */
    private boolean existeBairroVinculado() {
        return regionalBairroVinculoResponse != null
                && regionalBairroVinculoResponse.bairrosVinculados != null
                && regionalBairroVinculoResponse.bairrosVinculados.size() > 0;
    }

    /**
     * Called each time the neighbourhood tab opens; the placeholder check keeps repeated openings
     * from adding a second "Selecione" entry to the shared list.
     */
    private void popularDropDownBairros() {
        final ArrayList<BoletimBairroResponse> bairros = regionalBairroVinculoResponse.bairros;
        if (bairros != null) {
            // -1 marks the "Selecione" placeholder entry
            if (bairros.get(0).idBairro != -1) {
                bairros.add(0, new BoletimBairroResponse(-1, "Selecione"));
            }
            bairroSpinnerAdapter.setData(bairros);
            spBairros.setAdapter(bairroSpinnerAdapter);

            spBairros.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    BoletimBairroResponse bairro = bairros.get(position);
                    // Ids of zero or below, such as the -1 placeholder, are ignored, so resetting
                    // the spinner to position 0 links nothing.
                    if (bairro != null && bairro.idBairro > 0) {
                        vincularBairro(bairro);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }

    }

    private void popularDropDownRegionais() {
        final ArrayList<BoletimRegionalResponse> regionais = regionalBairroVinculoResponse.regionais;
        if (regionais != null) {
            // Same placeholder rule as the neighbourhood spinner: the -1 entry is inserted once at
            // index 0, and onClickBairro relies on that index.
            if (regionais.get(0).regionalId != -1) {
                regionais.add(0, new BoletimRegionalResponse(-1, "Selecione"));
            }
            regionalSpinnerAdapter.setData(regionais);
            spRegionais.setAdapter(regionalSpinnerAdapter);
            spRegionais.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    BoletimRegionalResponse regional = regionais.get(position);
                    // Picking a real regional titles the frame with its name and shows its
                    // neighbourhoods; the placeholder only resets the title and leaves the current
                    // tags in place.
                    if (regional != null && regional.regionalId > 0) {
                        txtTituloBairroRegional.setText("Bairros da regional " + regional.nome);
                        atualizarTagsBairrosRegional(regional.bairros);
                    } else {
                        txtTituloBairroRegional.setText("Bairros da regional");
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }
    }

    /**
     * Matches by idBairro, not by object, and stops after the first match because removing during
     * the for-each loop must not continue the iteration.
     */
    private void removerBairroVinculado(BoletimBairroResponse bairroRemover) {
        if (existeBairroVinculado()) {
            for (BoletimBairroResponse bairro : regionalBairroVinculoResponse.bairrosVinculados) {
                if (bairroRemover.idBairro == bairro.idBairro) {
                    regionalBairroVinculoResponse.bairrosVinculados.remove(bairro);
                    break;
                }
            }
        }
    }

    private void salvarVinculoBairros() {
        // Only the ids of the linked neighbourhoods are sent; with none linked, an empty list is
        // still queued.
        BoletimVincularBairroResponse bairros = new BoletimVincularBairroResponse();
        bairros.bairros = new ArrayList<>();
        if (existeBairroVinculado()) {
            for (BoletimBairroResponse b : regionalBairroVinculoResponse.bairrosVinculados) {
                bairros.bairros.add(b.idBairro);
            }
        }

        // The save task carries the id list and the 598 task is queued right after it; their
        // results are handled in postExecuteTask.
        getTaskService().addTask(new GestorTask(this, 595, bairros));
        getTaskService().addTask(new GestorTask(this, 598));
    }

    private void setMenuActive(View tab, View frame) {
        tab.setActivated(true);
        frame.setVisibility(View.VISIBLE);
    }

    /**
     * Every tab is reset before one is activated, so only one frame shows at a time.
     */
    private void setMenuNotActive() {
        tabBairro.setActivated(false);
        frameBairro.setVisibility(View.GONE);
        tabEndereco.setActivated(false);
        frameEndereco.setVisibility(View.GONE);
        tabReginal.setActivated(false);
        frameRegional.setVisibility(View.GONE);
    }

    /**
     * The switch reads the enum itself, so a null value would fail there even though the reset
     * step skips it.
     */
    private void setupMenu(tipoBusca tipoBusca) {
        if (tipoBusca != null) {
            setMenuNotActive();
        }
        switch (tipoBusca) {
            case BAIRRO:
                popularDropDownBairros();
                setMenuActive(tabBairro, frameBairro);
                break;
            case ENDERECO:
                setMenuActive(tabEndereco, frameEndereco);
                break;
            case REGIONAL:
                setMenuActive(tabReginal, frameRegional);
                popularDropDownRegionais();
                // Opening the regional tab clears the previous regional's tags until a regional is
                // picked.
                atualizarTagsBairrosRegional(null);
                break;
        }
    }

    private enum tipoBusca {
        BAIRRO,
        ENDERECO,
        REGIONAL
    }

    /**
     * Confirming resets both spinners to their placeholders and hides the regional tags, so a
     * rejected pick is not left showing; the dialog is kept in the inherited fragmentDialog field.
     */
    private void showModalAlerta(String mensagem) {

        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        dialog.setCancelable(true);
        dialog.setMessage(mensagem);
        dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                spBairros.setSelection(0);
                spRegionais.setSelection(0);
                atualizarTagsBairrosRegional(null);
            }
        });

        fragmentDialog = dialog.create();
        fragmentDialog.show();

    }

    /**
     * The registered address neighbourhood is added to the linked list when its id is positive and
     * not already present, and the message view shows only in that case; ids of zero or below hide
     * it.
     */
    private void validarBairroUsuario() {
        if (regionalBairroVinculoResponse.bairroEnderecoCadastro != null &&
                regionalBairroVinculoResponse.bairroEnderecoCadastro.idBairro > 0) {

            if (regionalBairroVinculoResponse.bairrosVinculados == null) {
                regionalBairroVinculoResponse.bairrosVinculados = new ArrayList<>();
            }
            boolean jaVinculado = false;
            for (BoletimBairroResponse b : regionalBairroVinculoResponse.bairrosVinculados) {
                if (b.idBairro == regionalBairroVinculoResponse.bairroEnderecoCadastro.idBairro) {
                    jaVinculado = true;
                    break;
                }
            }
            if (!jaVinculado) {
                regionalBairroVinculoResponse.bairrosVinculados.add(regionalBairroVinculoResponse.bairroEnderecoCadastro);
            }

            msgBairroUsuarioVinculado.setVisibility(View.VISIBLE);
        } else {
            msgBairroUsuarioVinculado.setVisibility(View.GONE);
        }
    }

    /**
     * Example: with ten or more linked, ativar is false; with nine, or with no response or list,
     * it is true.
     */
    private void validarQuantidadeBairrosVinculados() {
        // selection stays enabled until ten neighbourhoods are linked
        boolean ativar = regionalBairroVinculoResponse != null
                && (regionalBairroVinculoResponse.bairrosVinculados != null
                && regionalBairroVinculoResponse.bairrosVinculados.size() >= 10) ? false : true;
        if (ativo != ativar) {
            if (!ativar) {
                showModalAlerta("Já há dez bairros selecionados. Para alterar a seleção, desmarque um ou mais bairros.");
            }

            spBairros.setEnabled(ativar);
            spBairros.setClickable(ativar);
            spRegionais.setEnabled(ativar);
            spRegionais.setClickable(ativar);
            // The search box receives the same flag as the spinners.
            searchEndereco.disabled(ativar);
            ativo = ativar;
        }
    }

    /**
     * Duplicates are found by idBairro; they raise an alert instead of the success banner and
     * leave the list unchanged.
     */
    private void vincularBairro(BoletimBairroResponse bairro) {
        boolean mostrarMensagemSucesso = true;
        if (existeBairroVinculado()) {
            boolean encontrou = false;
            for (BoletimBairroResponse b : regionalBairroVinculoResponse.bairrosVinculados) {
                if (b.idBairro == bairro.idBairro) {
                    encontrou = true;
                    break;
                }
            }
            if (encontrou) {
                showModalAlerta("Você já selecionou o bairro " + bairro.nomeBairro + ".");
                mostrarMensagemSucesso = false;
            } else {
                regionalBairroVinculoResponse.bairrosVinculados.add(bairro);
            }
        } else {
            // Reached when the list is null or empty, so a fresh list replaces it.
            regionalBairroVinculoResponse.bairrosVinculados = new ArrayList<>();
            regionalBairroVinculoResponse.bairrosVinculados.add(bairro);
        }
        // Runs in every branch so the limit check sees the new count, for example disabling the
        // inputs when this link makes ten.
        atualizarTagsBairros();
        if (mostrarMensagemSucesso) {
            mensagemAlerta.mensagemAlertaShow(MensagemAlerta.tipoAlertas.SUCESSO, "BAIRRO SELECIONADO.");
        }
    }


    @Override
    public void onSelectEndereco(LogradouroBoletimResponse endereco) {
        if (endereco != null) {
            vincularBairro(new BoletimBairroResponse(endereco.bairroId, endereco.bairro));
        }
        // The search results are cleared whether or not an address was chosen.
        searchEndereco.resetList();
    }
}
