/*
 * Represents a book in a listing and drives how it is read. lerLivro routes a general-collection
 * book to its local PDF, which opens in an external viewer through a FileProvider uri. If that PDF
 * is absent, it queues a LivroTask to fetch it instead. Any other type opens a WebView page built
 * from the user's id and the book's qrCode. Every call also queues a second LivroTask through the
 * fragment's task service.
 */
package br.org.galnonix.ici.appcuritiba.controller.client.response.livro;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import androidx.core.content.FileProvider;

import br.org.galnonix.ici.appcuritiba.AppCuritiba;
import br.org.galnonix.ici.appcuritiba.R;
import br.org.galnonix.ici.appcuritiba.controller.task.livro.LivroTask;
import br.org.galnonix.ici.appcuritiba.ui.activity.MainActivity;
import br.org.galnonix.ici.appcuritiba.ui.activity.WebViewActivity;
import br.org.galnonix.ici.icilibrary.controller.client.Multimedia;
import br.org.galnonix.ici.icilibrary.controller.client.response.Response;
import br.org.galnonix.ici.icilibrary.controller.util.Util;
import br.org.galnonix.ici.icilibrary.ui.fragment.BaseFragment;

import java.io.File;
import java.util.List;

public class LivrosUsuarioResponse extends Response {

    public String classificacao;
    public int genero;
    public String descGenero;
    public String linkCapa;
    public String titulo;
    public String resumo;
    public int id;
    public String qrCodeId;
    public boolean vinculado;
    private int tipo; // 1 -> público | 2-> estante curitiba

    /**
     * transient, so serializers that honor the modifier skip it; selecionado has no such modifier
     * and is serialized.
     */
    public transient boolean firstClick = true;
    public boolean selecionado = false;

    /**
     * Maps tipo 1 to ACERVO_GERAL and tipo 2 to ESTANTE_CURITIBA. Any other value yields null,
     * which callers must handle.
     */
    public EnumTipoLivro getTipoLivro() {
        switch (tipo) {
            case 1:
                return EnumTipoLivro.ACERVO_GERAL;
            case 2:
                return EnumTipoLivro.ESTANTE_CURITIBA;
            default:
                return null;
        }
    }

    public Multimedia getMultimediaCapaLivro() {
        if (Util.temValor(linkCapa)) {
            Multimedia multimedia = new Multimedia();
            multimedia.linkImagem = linkCapa;
            return multimedia;
        } else {
            return null;
        }
    }

    /**
     * A null or general type falls through to the genre switch, so tipo 3 with genero 4 gets
     * capa_historia.
     */
    public int getImageCapa() {
        if (getTipoLivro() == EnumTipoLivro.ESTANTE_CURITIBA)
            return R.drawable.capa_estante_curitiba;
        else {

            switch (genero) {
                case 1:
                    return R.drawable.capa_conto_romance;

                case 2:
                    return R.drawable.capa_ensaio_cronica;

                case 3:
                    return R.drawable.capa_filosofia;

                case 4:
                    return R.drawable.capa_historia;

                case 5:
                    return R.drawable.capa_infantil;

                case 6:
                    return R.drawable.capa_poesia;

                default:
                    return R.drawable.capa_outros;

            }
        }

    }

    /**
     * Reads the id and qrCode from response.entidade rather than from this book, and routes on the
     * tipoLivro argument rather than on this object's tipo.
     */
    public void lerLivro(EnumTipoLivro tipoLivro, DetalhesLivroResponse response, MainActivity activity, BaseFragment fragment) {

        if (tipoLivro == EnumTipoLivro.ACERVO_GERAL) {

            // getFileExist also records the file in caminhoArquivo. When the file is absent, a
            // LivroTask with code 551 is queued and nothing opens yet.
            if (response.entidade.getFileExist()) {
                try {
                    // The authority string must match the FileProvider declared for the app.
                    // Otherwise getUriForFile throws IllegalArgumentException, which the general
                    // catch below handles.
                    Uri path = FileProvider.getUriForFile(activity, "br.org.galnonix.ici.appcuritiba.fileprovider", Util.getFile(3, response.entidade.id + ".pdf"));
                    Intent pdfOpenintent = new Intent(Intent.ACTION_VIEW);
                    ComponentName componentName = pdfOpenintent.resolveActivity(activity.getPackageManager());
                    List<ResolveInfo> resInfoList = activity.getPackageManager().queryIntentActivities(pdfOpenintent, PackageManager.MATCH_DEFAULT_ONLY);

                    for (ResolveInfo resolveInfo : resInfoList) {
                        activity.grantUriPermission(componentName.getPackageName(), path, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    }

                    pdfOpenintent.setDataAndType(path, "application/pdf");
                    pdfOpenintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    activity.startActivity(pdfOpenintent);
                } catch (ActivityNotFoundException e) {
                    activity.showLongToast("É necessário ter um aplicativo leitor de PDF para utilizar essa funcionalidade");
                } catch (Exception e) {
                    activity.showLongToast("Um erro ocorreu web.");
                }
            } else {
                fragment.getTaskService().addTask(new LivroTask(fragment, 551, response.entidade.id));
            }

        } else {
            // Any type other than ACERVO_GERAL, null included, takes this path, which opens an
            // in-app WebView page instead of a local file.
            Intent intent = new Intent(activity, WebViewActivity.class);
            String urlFinal = "https://adm-biblioteca.example/pdf/Visualizar/" + AppCuritiba.usuario.id + "/" + response.entidade.qrCode;
            intent.putExtra("urlWebView", urlFinal);
            activity.startActivity(intent);
        }

        // Runs on every path, after the open or fetch has started. A LivroTask with code 552 is
        // therefore queued even when opening ended in a toast.
        fragment.getTaskService().addTask(new LivroTask(fragment, 552, response.entidade.id));

    }

    /**
     * Deletes this book's id-based PDF if it exists, ignoring the delete result. It uses the same
     * naming as DetalhesLivroResponse.Entidade.
     */
    public void removeFile() {
        File file = Util.getFile(3, id + ".pdf");
        if (file.exists())
            file.delete();
    }
}
