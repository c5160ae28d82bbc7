/*
 * Shows two book lists: a horizontal row filled from livrosEstanteCuritiba and a three-column grid
 * filled from livrosPublicos. The user can filter the grid as they type, open a details modal for
 * any book, add it to their shelf, read it or remove it. Each server call is queued as a LivroTask
 * with a numeric code, and postExecuteTask dispatches its result on that same code. The tapped
 * item and its fetched details are kept in livrosUsuarioResponse and detalhesLivroResponse, which
 * the download and removal branches then update together with the open modal. Those branches read
 * both fields, so a book must have been selected and its details received before they run.
 */
package br.org.galnonix.ici.appcuritiba.ui.fragment.curitibaLe;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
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
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.org.galnonix.ici.appcuritiba.R;
import br.org.galnonix.ici.appcuritiba.controller.client.response.livro.DetalhesLivroResponse;
import br.org.galnonix.ici.appcuritiba.controller.client.response.livro.EnumTipoLivro;
import br.org.galnonix.ici.appcuritiba.controller.client.response.livro.ListarLivrosResponse;
import br.org.galnonix.ici.appcuritiba.controller.client.response.livro.LivrosUsuarioResponse;
import br.org.galnonix.ici.appcuritiba.controller.client.response.livro.RetornoBaixarLivroResponse;
import br.org.galnonix.ici.appcuritiba.controller.client.response.livro.RetornoRemoverLivroResponse;
import br.org.galnonix.ici.appcuritiba.controller.task.livro.LivroTask;
import br.org.galnonix.ici.appcuritiba.ui.activity.MainActivity;
import br.org.galnonix.ici.appcuritiba.ui.fragment.adapter.LivroAdapter;
import br.org.galnonix.ici.appcuritiba.ui.fragment.adapter.LivroEstanteCuritibaAdapter;
import br.org.galnonix.ici.appcuritiba.ui.fragment.adapter.listener.AdapterListener;
import br.org.galnonix.ici.appcuritiba.ui.fragment.base.BaseFragmentApp;
import br.org.galnonix.ici.appcuritiba.ui.fragment.custom.dialog.CustomDialog;
import br.org.galnonix.ici.icilibrary.controller.util.Constants;
import br.org.galnonix.ici.icilibrary.controller.util.Util;

public class CuritibaLeEstanteDeLivrosFragment extends BaseFragmentApp implements View.OnClickListener, TextWatcher, TextView.OnEditorActionListener, AdapterListener {
    /**
     * Details of the book whose modal was opened last. Each code 535 result replaces it, and it is
     * read by montarModal, getTituloButton and the 536, 551 and 537 branches.
     */
    private DetalhesLivroResponse detalhesLivroResponse;
    /**
     * List item tapped last. It is stored before the details request so the reply can be paired
     * with it, and its getTipoLivro picks which adapter to refresh and how the modal shows the
     * cover.
     */
    private LivrosUsuarioResponse livrosUsuarioResponse;
    private RecyclerView mRecyclerEstanteCuritiba, mRecyclerAcervoGeral;
    /**
     * Last list result; getLivrosMinhaEstante splits it between the two adapters.
     */
    private ListarLivrosResponse livrosResponse;
    private LivroEstanteCuritibaAdapter adapterEstante;
    private LivroAdapter adapterAcervo;
    /**
     * mRemoverLivro is rebound by montarModal for every details modal, so the 536 and 537 branches
     * always toggle the remove view of the latest modal.
     */
    private View mViewBannerMinhaEstante, mRemoverLivro;
    private EditText mTxtFiltroAcervo;
    private ImageView mImgInformacaoEstante;
    /**
     * Builder of the details modal. The 536 branch retitles its extra button and the 537 branch
     * dismisses it.
     */
    private CustomDialog.Builder mDialog;
    private View msgNot;
    public static final String TAG = "CARD_LIVROS";
    private CuritibaLeFragment curitibaLeFragment;


    @Override
    public String getTAG() {
        return TAG;
    }

    /**
     * Instância com parâmetros
     *
     * @return a new instance
     */
    public static CuritibaLeEstanteDeLivrosFragment newInstance(CuritibaLeFragment curitibaLeFragment) {
        Bundle args = new Bundle();
        CuritibaLeEstanteDeLivrosFragment fragment = new CuritibaLeEstanteDeLivrosFragment();
        // The parent is held in a field, not in the Bundle. A fragment recreated by the system
        // through the empty constructor will have it null until the banner click resolves it.
        fragment.curitibaLeFragment = curitibaLeFragment;
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void setFragmentArguments(Bundle args) {
    }

    public CuritibaLeEstanteDeLivrosFragment() {
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_curitiba_le_estante_de_livros, container, false);
    }

    @Override
    protected void getLayoutField(View contentView) {
        mRecyclerEstanteCuritiba = contentView.findViewById(R.id.rv_estante_curitiba);
        mRecyclerAcervoGeral = contentView.findViewById(R.id.rv_acervo_geral);
        mImgInformacaoEstante = contentView.findViewById(R.id.img_infor_minha_estante);
        mTxtFiltroAcervo = contentView.findViewById(R.id.pesquisa_linhas_onibus);
        mViewBannerMinhaEstante = contentView.findViewById(R.id.viw_banner_minha_estante);
        msgNot = contentView.findViewById(R.id.template_sem_registro);
    }

    @Override
    protected void setLayoutView(View rootView, Bundle savedInstanceState) {
        // Adapters are created once per fragment instance, so a recreated view gets the same
        // adapters back, with their data and filter, on its new RecyclerViews.
        if (adapterEstante == null)
            adapterEstante = new LivroEstanteCuritibaAdapter(activity, this);
        mRecyclerEstanteCuritiba.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        mRecyclerEstanteCuritiba.setAdapter(adapterEstante);

        if (adapterAcervo == null)
            adapterAcervo = new LivroAdapter(activity, this, LivroAdapter.ETipoTela.ESTANTE);
        // The public books are laid out as a grid of three columns.
        mRecyclerAcervoGeral.setLayoutManager(new GridLayoutManager(activity, 3));
        mRecyclerAcervoGeral.setAdapter(adapterAcervo);
        //esconde o teclado ao clicar fora do filtro
        esconderTecladoClickFora(rootView, mTxtFiltroAcervo);
    }

    @Override
    protected void setViewEvent(View contentView, Bundle savedInstanceState) {
        super.setViewEvent(contentView, savedInstanceState);
        mImgInformacaoEstante.setOnClickListener(this);
        mViewBannerMinhaEstante.setOnClickListener(this);
        mTxtFiltroAcervo.setOnEditorActionListener(this);
        // The fragment is its own watcher, so every edit of the filter field reaches
        // afterTextChanged.
        addTextWatcher(mTxtFiltroAcervo, this);
    }

    @Override
    protected void loadData() {
        // abrirModalInformacao stores the viewed flag, so this automatic opening happens only
        // until the modal has been shown once; the info icon can still open it at any time.
        if (!getInformcaoVisualizado()) abrirModalInformacao();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.img_infor_minha_estante:
                abrirModalInformacao();
                break;
            case R.id.viw_banner_minha_estante:
                // curitibaLeFragment is set by newInstance, or taken from the parent fragment.
                if (curitibaLeFragment == null && getParentFragment() instanceof CuritibaLeFragment)
                    curitibaLeFragment = (CuritibaLeFragment) getParentFragment();
                if (curitibaLeFragment != null)
                    curitibaLeFragment.abrirMinhaEstante();
                break;
        }
    }

    @Override
    public void postExecuteTask(Object result, int method) {
        // The switch uses the code that was given to LivroTask when the request was queued; any
        // other code goes to the base class.
        switch (method) {
            case 534:
                // Code 534 is queued by atualizarLista. Results of any other type under this code
                // are ignored.
                if (result instanceof ListarLivrosResponse) {
                    livrosResponse = (ListarLivrosResponse) result;
                    getLivrosMinhaEstante();
                }
                break;
            case 535:
                // Code 535 is queued by getDetalhesLivro; the modal is built only after the
                // details arrive.
                if (result instanceof DetalhesLivroResponse) {
                    detalhesLivroResponse = (DetalhesLivroResponse) result;
                    abrirModalDetalhesLivro();
                }
                break;
            case 536:
                if (result instanceof RetornoBaixarLivroResponse) {
                    RetornoBaixarLivroResponse response = (RetornoBaixarLivroResponse) result;
                    // Code 536 comes from the modal button of a book that is not yet linked. The
                    // UI changes only when the server reports success and saveLivro returns true
                    // for the returned content.
                    if (response.sucesso) {
                        String cyptoLivro = response.entidade;

                        if (detalhesLivroResponse.entidade.saveLivro(cyptoLivro)) {
                            mRemoverLivro.setVisibility(View.VISIBLE);
                            // The flag is set on both the details object and the list item, so the
                            // modal button and the list row agree. Only the adapter that holds the
                            // item's type is refreshed.
                            if (!detalhesLivroResponse.entidade.vinculado) {
                                detalhesLivroResponse.entidade.vinculado = true;
                                livrosUsuarioResponse.vinculado = true;

                                if (livrosUsuarioResponse.getTipoLivro() == EnumTipoLivro.ACERVO_GERAL)
                                    adapterAcervo.notifyDataSetChanged();
                                else
                                    adapterEstante.notifyDataSetChanged();

                                // Now that vinculado is true, getTituloButton returns "Ler livro",
                                // so the next click reads the book instead of queuing another 536.
                                mDialog.getExtraButton().setText(getTituloButton());
                                showLongToast("Livro adicionado com sucesso.");
                            }
                        }
                    }
                }
                break;
            case 551:
                // Under 551 a successful save goes straight to reading. The vinculado flags, the
                // adapters and the modal are left untouched.
                if (result instanceof RetornoBaixarLivroResponse) {
                    RetornoBaixarLivroResponse response = (RetornoBaixarLivroResponse) result;
                    if (response.sucesso) {
                        String cyptoLivro = response.entidade;

                        if (detalhesLivroResponse.entidade.saveLivro(cyptoLivro)) {
                            lerLivroSelecionado();
                        }
                    }
                }
                break;
            case 537:
                // Code 537 is queued by the remove confirmation. Apart from its type, the response
                // is not checked before the flags are cleared on both objects, the local file is
                // removed, the list is refreshed and the modal is closed.
                if (result instanceof RetornoRemoverLivroResponse) {
                    mRemoverLivro.setVisibility(View.GONE);

                    livrosUsuarioResponse.vinculado = false;
                    detalhesLivroResponse.entidade.vinculado = false;

                    detalhesLivroResponse.entidade.removeFile();

                    if (livrosUsuarioResponse.getTipoLivro() == EnumTipoLivro.ACERVO_GERAL)
                        adapterAcervo.notifyDataSetChanged();
                    else
                        adapterEstante.notifyDataSetChanged();

                    mDialog.dismiss();
                    // The toast shows the descricao text returned by the server.
                    showLongToast(((RetornoRemoverLivroResponse) result).descricao);
                }
                break;
            default:
                super.postExecuteTask(result, method);
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // The grid adapter's filter is run with the whole current text after every edit; the shelf
        // row is never filtered.
        adapterAcervo.getFilter().filter(s.toString());
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The search key only hides the keyboard, since filtering already runs while typing.
        // Returning true consumes that action; other actions return false and keep their default
        // handling.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            hideKeyboard(v);
            return true;
        }
        return false;
    }

    @Override
    public void onResume() {
        // The list request is queued again each time the fragment resumes, before the base
        // onResume runs.
        atualizarLista();
        super.onResume();
    }

    @Override
    public void onSelected(Object object, int position, int subPoistion) {
        // Both adapters report taps here. The cast assumes their items are LivrosUsuarioResponse,
        // and position is not used.
        getDetalhesLivro((LivrosUsuarioResponse) object);
    }

    public void atualizarLista() {
        getTaskService().addTask(new LivroTask(this, 534));
    }

    /**
     * Ação para trabalhar com o retorno da Lista de Livros da Estante
     */
    private void getLivrosMinhaEstante() {
        // Shelf books go to the horizontal adapter and public books to the grid adapter.
        adapterEstante.setData(livrosResponse.entidade.livrosEstanteCuritiba);
        adapterAcervo.setData(livrosResponse.entidade.livrosPublicos);
    }

    /**
     * Ação para solicitar os detalhes do Livro selecionado
     */
    private void getDetalhesLivro(LivrosUsuarioResponse livrosUsuarioResponse) {
        // Stored before the request is queued, so the reply handled under 535 is read together
        // with this item.
        this.livrosUsuarioResponse = livrosUsuarioResponse;
        getTaskService().addTask(new LivroTask(this, 535, livrosUsuarioResponse.id));
    }

    /**
     * Ação para abrir o Modal para exibir o Detalhes do Livro
     */
    private void abrirModalDetalhesLivro() {
        View viewTemplate = activity.getLayoutInflater().inflate(R.layout.template_modal_detalhes_livro, null);
        montarModal(viewTemplate);

        // A new builder is made for each book and replaces the previous reference in mDialog.
        mDialog = new CustomDialog.Builder(activity);
        // The standard button panel is hidden and the close icon is shown, so the extra button is
        // the dialog's only action.
        mDialog.setTitle("Detalhes").setPainelButtonsVisible(View.GONE).setIconClosedVisible(View.VISIBLE).setmTitleColor(R.color.app_titulo)
                .setTitleStyle(0).setBacgroundColor(R.color.app_white).setContentView(viewTemplate);
        mDialog.setExtraButton(getTituloButton(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A linked book is read and the modal closes. Otherwise 536 is queued and the
                // modal stays open, so the 536 branch can update its button and remove view.
                if (detalhesLivroResponse.entidade.vinculado) {
                    lerLivroSelecionado();
                    mDialog.dismiss();
                } else {
                    getTaskService().addTask(new LivroTask(CuritibaLeEstanteDeLivrosFragment.this, 536, detalhesLivroResponse.entidade.id));
                }
            }
        });
        mDialog.show();
    }

    /**
     * Ação para trabalhar na verificação da exibição do Livro
     */
    public void lerLivroSelecionado() {
        // The item's own type is passed along with the details, the host activity as MainActivity,
        // and this fragment.
        livrosUsuarioResponse.lerLivro(livrosUsuarioResponse.getTipoLivro(), detalhesLivroResponse, (MainActivity) activity, this);
    }


    /**
     * Ação para informar o proposito do botão definição do texto
     * Adicionar a minha estante caso não esteja vinculado
     * Ler livro caso já esteja vinculado
     *
     * @return texto do botão
     */
    private String getTituloButton() {
        // Example: vinculado false gives "Adicionar à minha estante"; after a successful 536 it is
        // true and the text becomes "Ler livro".
        if (detalhesLivroResponse.entidade.vinculado) return "Ler livro";
        else return "Adicionar à minha estante";
    }

    /**
     * Ação para montar o modal
     *
     * @param viewTemplate
     */
    private void montarModal(View viewTemplate) {
        ((TextView) viewTemplate.findViewById(R.id.txt_nome_livro)).setText(detalhesLivroResponse.entidade.titulo);
        ((TextView) viewTemplate.findViewById(R.id.txt_autor_livro)).setText("Autor: " + detalhesLivroResponse.entidade.autor);
        ((TextView) viewTemplate.findViewById(R.id.txt_genero_livro)).setText("Gênero: " + detalhesLivroResponse.entidade.genero);

        // A year of zero or below hides the year row instead of showing "Ano: 0".
        if (detalhesLivroResponse.entidade.anoPublicacao > 0)
            ((TextView) viewTemplate.findViewById(R.id.txt_ano_livro)).setText("Ano: " + detalhesLivroResponse.entidade.anoPublicacao);
        else viewTemplate.findViewById(R.id.txt_ano_livro).setVisibility(View.GONE);

        ((TextView) viewTemplate.findViewById(R.id.txt_classificacao_livro)).setText("Classificação: " + detalhesLivroResponse.entidade.classificacaoEtariaDesc);

        // The visibility set here and in the shelf branch is overridden further down by
        // botaoRemover, which alone decides whether the remove view shows.
        mRemoverLivro = viewTemplate.findViewById(R.id.view_remover_livro);
        mRemoverLivro.setVisibility(View.VISIBLE);

        ImageView imgCapaLivro = viewTemplate.findViewById(R.id.img_livro_capa);
        // The cover uses the grid adapter's item size for both book types.
        imgCapaLivro.getLayoutParams().width = adapterAcervo.getSizeW();
        imgCapaLivro.getLayoutParams().height = adapterAcervo.getSizeH();
        // Estante Curitiba books show the date limit and load the remote cover when linkCapa has a
        // value, falling back to a drawable from getImageCapa. Public books hide the date row and
        // always use the drawable.
        if (livrosUsuarioResponse.getTipoLivro() == EnumTipoLivro.ESTANTE_CURITIBA) {
            ((TextView) viewTemplate.findViewById(R.id.txt_disponivel_ate)).setText("Disponível até: " + detalhesLivroResponse.entidade.dataLimiteContrato);

            mRemoverLivro.setVisibility(View.GONE);

            if (Util.temValor(detalhesLivroResponse.entidade.linkCapa))
                Util.getBitmapFromCacheTask(activity, detalhesLivroResponse.entidade.getMultimediaCapaLivro(), false, 300, imgCapaLivro);
            else
                imgCapaLivro.setImageResource(detalhesLivroResponse.entidade.getImageCapa(livrosUsuarioResponse.getTipoLivro()));
        } else {
            viewTemplate.findViewById(R.id.txt_disponivel_ate).setVisibility(View.GONE);
            imgCapaLivro.setImageResource(detalhesLivroResponse.entidade.getImageCapa(livrosUsuarioResponse.getTipoLivro()));
        }

        if (detalhesLivroResponse.entidade.botaoRemover)
            mRemoverLivro.setVisibility(View.VISIBLE);
        else
            mRemoverLivro.setVisibility(View.GONE);

        // A second dialog asks for confirmation; only "Confirmar" queues the 537 removal.
        mRemoverLivro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                new CustomDialog.Builder(activity).setTitle("Remover")
                        .setMessage("Deseja realmente remover este livro da sua estante?").setNegativeStyle(0)
                        .setPositiveButton("Confirmar", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                getTaskService().addTask(new LivroTask(CuritibaLeEstanteDeLivrosFragment.this,
                                        537, detalhesLivroResponse.entidade.id));
                            }
                        })
                        .setNegativeButton("Cancelar", null)
                        .show();
            }
        });


        // With no resumo, both the text and its heading are hidden, so no empty section is left.
        if (Util.temValor(detalhesLivroResponse.entidade.resumo))
            ((TextView) viewTemplate.findViewById(R.id.txt_descricao_livro)).setText(detalhesLivroResponse.entidade.resumo);
        else {
            viewTemplate.findViewById(R.id.txt_descricao_livro).setVisibility(View.GONE);
            viewTemplate.findViewById(R.id.txt_titulo_resumo).setVisibility(View.GONE);
        }
    }

    /**
     * Ação para exibir o modal com as informações de navegação
     * no app
     */
    private void abrirModalInformacao() {
        View viewTemplate = activity.getLayoutInflater().inflate(R.layout.template_modal_instrucao, null);
        viewTemplate.findViewById(R.id.imageView).setBackgroundResource(R.drawable.img_instrucao_add_livro);
        ((TextView) viewTemplate.findViewById(R.id.textView)).setText(R.string.texto_adicionar_livro);
        // This local builder shadows the field, so opening the info modal does not replace the
        // details dialog reference.
        CustomDialog.Builder mDialog = new CustomDialog.Builder(activity);
        mDialog.setTitle("Minha Estante").setPainelButtonsVisible(View.GONE).setIconClosedVisible(View.VISIBLE).setmTitleColor(R.color.app_titulo)
                .setTitleStyle(0).setBacgroundColor(R.color.app_white).setContentView(viewTemplate);
        mDialog.show();
        // The flag is stored as soon as the modal is shown, not when it is closed.
        salveInformcaoVisualizado();
    }

    public void salveInformcaoVisualizado() {
        // The same string serves as the preferences file name and the key. commit writes
        // synchronously before returning.
        SharedPreferences prefs = activity.getSharedPreferences("INFORMACAO_MINHA_ESTANTE_VISUALIZADO_3.0", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("INFORMACAO_MINHA_ESTANTE_VISUALIZADO_3.0", true);
        editor.commit();
    }

    public boolean getInformcaoVisualizado() {
        // This reads through Constants.activity rather than the fragment's activity, but uses the
        // same file and key. It defaults to false, so the modal opens automatically while nothing
        // has been stored yet.
        SharedPreferences prefs = Constants.activity.getSharedPreferences("INFORMACAO_MINHA_ESTANTE_VISUALIZADO_3.0", Context.MODE_PRIVATE);
        return prefs.getBoolean("INFORMACAO_MINHA_ESTANTE_VISUALIZADO_3.0", false);
    }
}
