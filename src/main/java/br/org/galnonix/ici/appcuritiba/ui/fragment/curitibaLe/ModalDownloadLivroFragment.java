/*
 * Shows a dialog about a single book in one of two modes: a success screen offering to read it, or
 * an error screen offering to download it again or remove it. newInstance sets the book, the mode
 * and the calling details fragment as fields and then calls the overridden setArguments, which
 * copies the mode and a JSON copy of the book into the arguments so onViewCreated can restore them
 * when the dialog is recreated. Button clicks either queue a GestorTask on the task service, open
 * the stored PDF through a FileProvider URI, or close the dialog. Task results come back through
 * postExecuteTask under the same action codes, which then update the mode, the saved file and the
 * details fragment.
 */
package br.org.galnonix.ici.appcuritiba.ui.fragment.curitibaLe;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.List;

import br.org.galnonix.ici.appcuritiba.R;
import br.org.galnonix.ici.appcuritiba.controller.client.response.livro.DetalhesLivroResponse;
import br.org.galnonix.ici.appcuritiba.controller.client.response.livro.RetornoBaixarLivroResponse;
import br.org.galnonix.ici.appcuritiba.controller.client.response.livro.RetornoRemoverLivroResponse;
import br.org.galnonix.ici.appcuritiba.controller.task.GestorTask;
import br.org.galnonix.ici.appcuritiba.ui.fragment.custom.BaseDialogFragment;
import br.org.galnonix.ici.icilibrary.controller.util.Util;

import com.google.gson.Gson;

public class ModalDownloadLivroFragment extends BaseDialogFragment implements View.OnClickListener{

    private static final String TAG = "modalDownloadLivro";

    private TextView txtTitulo;
    private TextView txtMensagem;

    private Button btnCancelar;
    private Button btnBaixar;
    private Button btnRemover;
    private Button btnLer;
    /**
     * Current screen mode; carregarTela reads it, and the read and download paths change it before
     * redrawing.
     */
    private EModoTela MODO_TELA;

    private DetalhesLivroResponse.Entidade livro;

    /**
     * The details fragment that opened this dialog, held as a Fragment and cast back only after an
     * instanceof check, so it can be told about cancel and removal.
     */
    private Fragment fragmentDetalhesLivro;

/**
 * The fields must be assigned before setArguments is called, because the overridden setArguments
 * copies MODO_TELA and livro into the empty bundle; with the order reversed the bundle would stay
 * empty.
 */
public static ModalDownloadLivroFragment newInstance(DetalhesLivroResponse.Entidade livro, EModoTela MODO_TELA, _DetalhesLivroFragment fragmentDetalhesLivro){
        ModalDownloadLivroFragment fragment = new ModalDownloadLivroFragment();

        Bundle args = new Bundle();

        fragment.livro = livro;
        fragment.MODO_TELA = MODO_TELA;
        fragment.fragmentDetalhesLivro = fragmentDetalhesLivro;

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_modal_sucesso_livro, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // On recreation the book is rebuilt from its JSON argument and MODO_TELA is read from
        // the arguments where it was stored.
        if(savedInstanceState != null){
            Bundle bundle = super.getArguments();

            if(bundle != null){
                livro = new Gson().fromJson(bundle.getString("livro"), DetalhesLivroResponse.Entidade.class);
                MODO_TELA = (EModoTela) bundle.getSerializable("MODO_TELA");
            }
        }

        super.onViewCreated(view, savedInstanceState);

        txtTitulo = (TextView) view.findViewById(R.id.txt_titulo);
        txtMensagem = (TextView) view.findViewById(R.id.txt_mensagem);

        btnBaixar = (Button) view.findViewById(R.id.btn_baixar);

        btnCancelar = (Button) view.findViewById(R.id.btn_cancelar);
        btnLer = (Button) view.findViewById(R.id.btn_ler);
        btnRemover = (Button) view.findViewById(R.id.btn_remover);

        // All four buttons share this fragment's onClick, which switches on the view id.
        btnBaixar.setOnClickListener(this);
        btnCancelar.setOnClickListener(this);
        btnRemover.setOnClickListener(this);
        btnLer.setOnClickListener(this);

        // Runs after the restore above, so on recreation the screen uses the saved mode; a null
        // mode would fall into the error screen.
        carregarTela();
    }

    /**
     * Only sucesso selects the success screen; erro and null both reach the else branch, which
     * hides Ler and shows Baixar and Remover.
     */
    public void carregarTela() {
        if (MODO_TELA == EModoTela.sucesso) {
            txtTitulo.setText("SUCESSO");
            txtMensagem.setText("O livro já está disponível em sua estante.");
            btnCancelar.setText("Fechar");
            btnLer.setVisibility(View.VISIBLE);
            btnBaixar.setVisibility(View.GONE);
            btnRemover.setVisibility(View.GONE);
        } else {
            txtTitulo.setText("O livro não foi encontrado");
            txtMensagem.setText("Deseja baixar novamente?");
            btnCancelar.setText("Cancelar");
            btnLer.setVisibility(View.GONE);
            btnBaixar.setVisibility(View.VISIBLE);
            btnRemover.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        // Default toast text, replaced only when no PDF viewer is found; the toast is shown after
        // either catch below.
        String msg = "Um erro ocorreu web.";

        switch (view.getId()) {
            case R.id.btn_baixar:
                // Sends the book id as a task under action 536; the downloaded content returns in
                // postExecuteTask under the same code.
                getTaskService().addTask(new GestorTask(this, 536, livro.id));
                break;
            case R.id.btn_remover:
                // Action 537 removes the book; its result is handled in postExecuteTask, which
                // also dismisses the dialog.
                getTaskService().addTask(new GestorTask(this, 537, livro.id));
                break;
            case R.id.btn_cancelar:
                dismiss();

                // The details fragment is told to close its modal as well, only when it is a
                // _DetalhesLivroFragment.
                if(fragmentDetalhesLivro instanceof _DetalhesLivroFragment)
                    ((_DetalhesLivroFragment)fragmentDetalhesLivro).closeModal();
                break;

            case R.id.btn_ler:

                // getFileExist decides between opening the local PDF and switching to the error
                // screen.
                if(livro.getFileExist()) {
                    try {
                        // The file is named after the book id plus ".pdf", so id 42 gives
                        // "42.pdf", and it is exposed as a content URI through the app's
                        // FileProvider authority.
                        Uri uri = FileProvider.getUriForFile(activity, "br.org.galnonix.ici.appcuritiba.fileprovider", Util.getFile(3, String.valueOf(livro.id + ".pdf")));

                        Intent pdfOpenintent = new Intent(Intent.ACTION_VIEW);

                        ComponentName activityComponent = pdfOpenintent.resolveActivity(activity.getPackageManager());


                        List<ResolveInfo> resInfoList = activity.getPackageManager().queryIntentActivities(pdfOpenintent, PackageManager.MATCH_DEFAULT_ONLY);

                        for (ResolveInfo resolveInfo : resInfoList) {
                            String packageName = activityComponent.getPackageName();

                            activity.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        }

                        // The application/pdf type lets a PDF viewer take the content URI, and
                        // FLAG_GRANT_READ_URI_PERMISSION gives that viewer read access for this
                        // launch.
                        pdfOpenintent.setDataAndType(uri, "application/pdf");
                        pdfOpenintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        activity.startActivity(pdfOpenintent);
                        // Returns on success, so the toast below is reached only through one of
                        // the catches.
                        return;
                    }
                    catch (ActivityNotFoundException e) {
                        // startActivity throws ActivityNotFoundException when no installed app
                        // accepts the PDF intent.
                        msg = "É necessário ter um aplicativo leitor de PDF para utilizar essa funcionalidade";
                    }
                    catch(Exception ex){

                    }

                    showLongToast(msg);
                }else{
                    // With no local file the dialog switches to the error screen, offering
                    // download and removal instead of reading.
                    MODO_TELA = EModoTela.erro;

                    carregarTela();
                }

                break;
        }
    }

    @Override
    public void postExecuteTask(Object obj, int action) {
        switch (action){
            case 536:
                // Only a RetornoBaixarLivroResponse is handled; a null or different object under
                // 536 leaves the screen unchanged.
                if(obj != null && obj instanceof RetornoBaixarLivroResponse){
                    RetornoBaixarLivroResponse retorno = (RetornoBaixarLivroResponse) obj;
                    String file = retorno.entidade;

                    // saveLivro receives the returned entidade; when it returns true the dialog
                    // switches to the success screen with the Ler button, otherwise it stays as it
                    // is and shows a toast.
                    if(livro.saveLivro(file)){
                        MODO_TELA = EModoTela.sucesso;

                        carregarTela();
                    }else{
                        showLongToast("Não foi possível salvar o livro, verifique a conexão e tente novamente.");
                    }
                }
                break;
            case 537:
                if(obj != null && obj instanceof RetornoRemoverLivroResponse){
                    RetornoRemoverLivroResponse retorno = (RetornoRemoverLivroResponse) obj;

                    // The toast text is the description field of the removal response.
                    showLongToast(retorno.descricao);

                    // The book is marked unlinked before the details fragment reloads its buttons,
                    // so recarregarBotoes sees the new state; removeFile and dismiss follow.
                    livro.vinculado = false;

                    if(fragmentDetalhesLivro instanceof _DetalhesLivroFragment)
                        ((_DetalhesLivroFragment)fragmentDetalhesLivro).recarregarBotoes(livro);

                    livro.removeFile();

                    dismiss();
                }
                break;
            default:
                // Any other action code goes to the base class handler.
                super.postExecuteTask(obj, action);
                break;
        }
    }

    @Override
    public void setArguments(Bundle args) {
        if (MODO_TELA != null)
            args.putSerializable("MODO_TELA", MODO_TELA);
        if (livro != null)
            args.putString("livro", new Gson().toJson(livro));

        super.setArguments(args);
    }

    /**
     * Shows the dialog only when no fragment tagged TAG is already in the manager, so repeated
     * calls do not stack copies.
     */
    public void openDialog(FragmentManager fragmentManager) {
        if (fragmentManager.findFragmentByTag(TAG) == null)
            show(fragmentManager, TAG);
    }
}
