/*
 * Lists the user's shelf of books in a three-column grid and handles details, removal and reading.
 * loadData shows the cached livrosEstante or requests task 533, and postExecuteTask dispatches the
 * results of tasks 533, 535, 537 and 551. onSelected records the tapped item and its position.
 * That item is then used by the remove confirmation (task 537), the details request (task 535),
 * the details modal and lerLivroSelecionado. Dismissing the details modal clears the cache, so the
 * shelf is fetched again.
 */
package br.org.galnonix.ici.appcuritiba.ui.fragment.curitibaLe;

import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.org.galnonix.ici.appcuritiba.R;
import br.org.galnonix.ici.appcuritiba.controller.client.response.livro.DetalhesLivroResponse;
import br.org.galnonix.ici.appcuritiba.controller.client.response.livro.EnumTipoLivro;
import br.org.galnonix.ici.appcuritiba.controller.client.response.livro.ListarLivrosMinhaEstanteResponse;
import br.org.galnonix.ici.appcuritiba.controller.client.response.livro.LivrosUsuarioResponse;
import br.org.galnonix.ici.appcuritiba.controller.client.response.livro.RetornoBaixarLivroResponse;
import br.org.galnonix.ici.appcuritiba.controller.client.response.livro.RetornoRemoverLivroResponse;
import br.org.galnonix.ici.appcuritiba.controller.task.livro.LivroTask;
import br.org.galnonix.ici.appcuritiba.ui.activity.MainActivity;
import br.org.galnonix.ici.appcuritiba.ui.fragment.adapter.LivroAdapter;
import br.org.galnonix.ici.appcuritiba.ui.fragment.adapter.listener.AdapterListener;
import br.org.galnonix.ici.appcuritiba.ui.fragment.base.BaseFragmentApp;
import br.org.galnonix.ici.appcuritiba.ui.fragment.custom.dialog.CustomDialog;
import br.org.galnonix.ici.icilibrary.controller.util.Util;

import java.util.List;

public class CuritibaLeMinhaEstanteDeLivrosFragment extends BaseFragmentApp
        implements AdapterListener, DialogInterface.OnDismissListener {

    public static final String TAG = "CARD_LIVROS";
    private LivroAdapter mAdapterMinhaEstante;
    private RecyclerView mRecyclerAcervoGeral;
    /**
     * Cached shelf. When null or empty, loadData queues task 533. onDismiss sets it to null to
     * force a reload.
     */
    private List<LivrosUsuarioResponse> livrosEstante;
    /**
     * Holds the dialog built last, either the remove confirmation from onSelected or the details
     * modal. The task 537 handler dismisses whichever it is.
     */
    private CustomDialog.Builder mDialog;
    private CustomDialog.Builder mDialogConfirm;
    /**
     * Item chosen in onSelected. Removal, the details modal and lerLivroSelecionado all act on it.
     */
    private LivrosUsuarioResponse livrosUsuarioResponse;
    /**
     * Adapter position of that item. The task 537 handler removes this index from livrosEstante.
     */
    private int posicaoRemvoer;
    /**
     * Latest details result. It is read by montarModal, the "Ler Agora" button and the task 551
     * handler, so those must run after task 535 has answered.
     */
    private DetalhesLivroResponse detalhesLivroResponse;

    public CuritibaLeMinhaEstanteDeLivrosFragment() {

    }

    @Override
    public String getTAG() {
        return TAG;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_curitiba_le_minha_estante_de_livros, container, false);

    }

    @Override
    protected void setFragmentArguments(Bundle args) {

    }

    @Override
    protected void getLayoutField(View rootView) {
        mRecyclerAcervoGeral = (RecyclerView) rootView.findViewById(R.id.rv_minha_estante);
    }

    @Override
    protected void setLayoutView(View rootView, Bundle savedInstanceState) {

        setTitle(getString(R.string.title_curitiba_le_minha_estante));

        ((MainActivity) activity).exibirBottomNavigationView();
        atualizarStatusBar(R.color.app_white);

        // The adapter is created once and reused when the view is rebuilt, so earlier data is
        // kept.
        if(mAdapterMinhaEstante == null)
            mAdapterMinhaEstante = new LivroAdapter(activity, this, LivroAdapter.ETipoTela.MINHA_ESTANTE);

        mRecyclerAcervoGeral.setHasFixedSize(true);
        // Three columns per row.
        mRecyclerAcervoGeral.setLayoutManager(new GridLayoutManager(activity, 3));
        mRecyclerAcervoGeral.setAdapter(mAdapterMinhaEstante);
    }

    @Override
    protected void setViewEvent(View rootView, Bundle savedInstanceState) {
        super.setViewEvent(rootView, savedInstanceState);
    }

    @Override
    protected void loadData() {
        // An empty cached list counts as missing, so it triggers another request.
        if (livrosEstante != null && livrosEstante.size() > 0)
            mAdapterMinhaEstante.setData(livrosEstante);
        else
            getTaskService().addTask(new LivroTask(this, 533));
    }

    @Override
    public void postExecuteTask(Object object, int task) {
        switch (task) {
            // listar livros da estante
            case 533:
                // Replaces the cache with the response list and hands it to the adapter. Other
                // object types are ignored.
                if (object instanceof ListarLivrosMinhaEstanteResponse) {
                    livrosEstante = ((ListarLivrosMinhaEstanteResponse) object).entidade;
                    mAdapterMinhaEstante.setData(livrosEstante);
                }
                break;
            // detalhes do livro
            case 535:
                if(object instanceof DetalhesLivroResponse){
                    // Stored before the modal is built because montarModal reads this field.
                    detalhesLivroResponse = (DetalhesLivroResponse) object;
                    abrirModalDetalhesLivro();
                }
                break;
            // remover livro
            case 537:
                if(object instanceof  RetornoRemoverLivroResponse){
                    // Deletes the selected book's file, then drops the list entry at
                    // posicaoRemvoer and notifies the adapter at the same index. Example: with 4
                    // items and position 2, the item at index 2 goes and the old index 3 shifts to
                    // 2.
                    livrosUsuarioResponse.removeFile();
                    livrosEstante.remove(posicaoRemvoer);
                    mAdapterMinhaEstante.notifyItemRemoved(posicaoRemvoer);
                    // If mDialog is the details modal, dismissing it also runs onDismiss, which
                    // reloads the whole shelf.
                    if(mDialog != null){
                        mDialog.dismiss();
                    }
                }
                break;
            // baixar livro
            case 551:
                if(object instanceof RetornoBaixarLivroResponse){
                    RetornoBaixarLivroResponse response = (RetornoBaixarLivroResponse) object;
                    // Only a successful response is saved. The book opens only when saveLivro
                    // reports the content was stored.
                    if(response.sucesso){
                        String content = response.entidade;

                        if(detalhesLivroResponse.entidade.saveLivro(content)){
                            lerLivroSelecionado();
                        }
                    }
                }
                break;

            default:
                super.postExecuteTask(object, task);
        }
    }

    @Override
    public void onSelected(Object livroSelect, int posicao, int viewID) {
        // Selection and position are saved before branching, because the confirmation callback and
        // later task results read them.
        livrosUsuarioResponse = (LivrosUsuarioResponse) livroSelect;
        posicaoRemvoer = posicao;

        // Tapping the remove icon asks for confirmation first and queues task 537 only on
        // "Confirmar". "Cancelar" does nothing.
        if(viewID == R.id.view_remover_livro){
            mDialog = new CustomDialog.Builder(activity);

            mDialog.setTitle("Remover")
                    .setMessage("Deseja realmente remover este livro da sua estante?")
                    .setNegativeStyle(Typeface.NORMAL)
                    .setPositiveButton("Confirmar", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            getTaskService().addTask(new LivroTask(CuritibaLeMinhaEstanteDeLivrosFragment.this, 537, livrosUsuarioResponse.id));
                        }
                    })
                    .setNegativeButton("Cancelar", null)
                    .show();

            // Stops here so a remove tap does not also request details.
            return;
        }
        // Any other tap on an item requests its details with task 535.
        getTaskService().addTask(new LivroTask(this, 535, livrosUsuarioResponse.id));

    }

    private void abrirModalDetalhesLivro(){

        View layout = activity.getLayoutInflater().inflate(R.layout.template_modal_detalhes_livro, null);

        // Fills the content before the dialog is built. The modal has no button panel, only a
        // close icon and the extra button.
        montarModal(layout);
        mDialog = new CustomDialog.Builder(activity);

        mDialog.setTitle("Detalhes")
                .setPainelButtonsVisible(View.GONE)
                .setIconClosedVisible(View.VISIBLE)
                .setmTitleColor(R.color.app_titulo)
                .setTitleStyle(Typeface.NORMAL)
                .setBacgroundColor(R.color.app_white)
                .setContentView(layout);

        mDialog.setExtraButton("Ler Agora", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A linked book opens at once and the modal closes. Otherwise task 536 is queued
                // with the details id and the modal stays open.
                if(detalhesLivroResponse.entidade.vinculado){
                    lerLivroSelecionado();
                    mDialog.dismiss();
                }else{
                    getTaskService().addTask(new LivroTask(CuritibaLeMinhaEstanteDeLivrosFragment.this, 536, detalhesLivroResponse.entidade.id));
                }
            }
        });
        // This fragment is the dismiss listener, so closing the modal in any way runs onDismiss.
        mDialog.setEventDismiss(this);
        mDialog.show();

    }

    public void lerLivroSelecionado(){
        // Delegates reading to the selected item, passing its own type, the current details and
        // the host MainActivity. Both fields must be set.
        livrosUsuarioResponse.lerLivro(livrosUsuarioResponse.getTipoLivro(), detalhesLivroResponse, (MainActivity) activity, CuritibaLeMinhaEstanteDeLivrosFragment.this);
    }

    private void montarModal(View layout){
        ((TextView) layout.findViewById(R.id.txt_nome_livro)).setText(detalhesLivroResponse.entidade.titulo);
        ((TextView) layout.findViewById(R.id.txt_autor_livro)).setText("Autor: "+detalhesLivroResponse.entidade.autor);
        ((TextView) layout.findViewById(R.id.txt_genero_livro)).setText("Gênero: "+detalhesLivroResponse.entidade.genero);
        // The year is shown only when greater than 0, otherwise its line is hidden.
        if(detalhesLivroResponse.entidade.anoPublicacao > 0)
            ((TextView) layout.findViewById(R.id.txt_ano_livro)).setText("Ano: "+detalhesLivroResponse.entidade.anoPublicacao);
        else
            layout.findViewById(R.id.txt_ano_livro).setVisibility(View.GONE);

        ((TextView) layout.findViewById(R.id.txt_classificacao_livro)).setText("Classificação: "+detalhesLivroResponse.entidade.classificacaoEtariaDesc);
        View vRemover = layout.findViewById(R.id.view_remover_livro);
        // Only ACERVO_GERAL books get the remove link in the modal. Its confirmation is a separate
        // dialog not kept in mDialog, so the task 537 handler dismisses the details modal itself.
        if (livrosUsuarioResponse.getTipoLivro() == EnumTipoLivro.ACERVO_GERAL) {
            vRemover.setVisibility(View.VISIBLE);
            vRemover.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new CustomDialog.Builder(activity)
                            .setTitle("Remover")
                            .setMessage("Deseja realmente remover este livro da sua estante?")
                            .setNegativeStyle(Typeface.NORMAL)
                            .setPositiveButton("Confirmar", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    getTaskService().addTask(new LivroTask(CuritibaLeMinhaEstanteDeLivrosFragment.this, 537, livrosUsuarioResponse.id));
                                }
                            })
                            .setNegativeButton("Cancelar", null)
                            .show();
                }
            });
        }
        else vRemover.setVisibility(View.GONE);

        ImageView imgCapa = (ImageView) layout.findViewById(R.id.img_livro_capa);
        // The cover uses the adapter's cell width and height, so the modal image matches the grid
        // size.
        imgCapa.getLayoutParams().width = mAdapterMinhaEstante.getSizeW();
        imgCapa.getLayoutParams().height = mAdapterMinhaEstante.getSizeH();
        // ESTANTE_CURITIBA books show the contract end date. They load the remote cover at size
        // 300 when linkCapa has a value and fall back to a local image otherwise. All other types
        // hide the date and use the local image.
        if (livrosUsuarioResponse.getTipoLivro() == EnumTipoLivro.ESTANTE_CURITIBA){
            ((TextView) layout.findViewById(R.id.txt_disponivel_ate)).setText("Disponível até: "+ detalhesLivroResponse.entidade.dataLimiteContrato);
            if (Util.temValor(detalhesLivroResponse.entidade.linkCapa)) {
                Util.getBitmapFromCacheTask(activity, detalhesLivroResponse.entidade.getMultimediaCapaLivro(), false, 300, imgCapa);
            }else
                imgCapa.setImageResource(detalhesLivroResponse.entidade.getImageCapa(livrosUsuarioResponse.getTipoLivro()));
        }
        else {
            layout.findViewById(R.id.txt_disponivel_ate).setVisibility(View.GONE);
            imgCapa.setImageResource(detalhesLivroResponse.entidade.getImageCapa(livrosUsuarioResponse.getTipoLivro()));
        }

        // Without a summary, both the summary text and its heading are hidden.
        if(Util.temValor(detalhesLivroResponse.entidade.resumo))
            ((TextView) layout.findViewById(R.id.txt_descricao_livro)).setText(detalhesLivroResponse.entidade.resumo);
        else{
            layout.findViewById(R.id.txt_descricao_livro).setVisibility(View.GONE);
            layout.findViewById(R.id.txt_titulo_resumo).setVisibility(View.GONE);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Clearing the cache makes loadData always queue task 533, so the grid reflects removals
        // or reads made from the modal.
        livrosEstante = null;
        loadData();
    }
}
