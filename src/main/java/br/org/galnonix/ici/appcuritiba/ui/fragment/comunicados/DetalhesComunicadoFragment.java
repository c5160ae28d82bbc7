/*
 * Shows the details of one notice. The notice arrives as a JSON string in the fragment arguments
 * and is parsed with Gson into a ComunicadosResponse. When its id is positive, a NotificacaoTask
 * is queued to fetch the full record. The result comes back through postExecuteTask under action
 * 542, replaces the parsed record and fills the title, the HTML description and the icon.
 * setFragmentArguments writes the record back into the arguments with the same Gson round trip,
 * and getFragmentArgs reads it again.
 */
package br.org.galnonix.ici.appcuritiba.ui.fragment.comunicados;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import br.org.galnonix.ici.appcuritiba.R;
import br.org.galnonix.ici.appcuritiba.controller.client.response.comunicado.ComunicadosResponse;
import br.org.galnonix.ici.appcuritiba.controller.task.notificacao.NotificacaoTask;
import br.org.galnonix.ici.appcuritiba.ui.activity.MainActivity;
import br.org.galnonix.ici.appcuritiba.ui.fragment.base.BaseFragmentApp;
import br.org.galnonix.ici.appcuritiba.ui.fragment.custom.textview.HtmlTextView;
import br.org.galnonix.ici.icilibrary.controller.task.base.AbstractTask;
import br.org.galnonix.ici.icilibrary.controller.task.base.TaskHandler;
import br.org.galnonix.ici.icilibrary.controller.util.Util;

import com.google.gson.Gson;

public class DetalhesComunicadoFragment extends BaseFragmentApp {

    public static final String TAG = "CARD_DETALHES_COMUNICADO";

    /**
     * Bundle key under which the notice is kept as a JSON string; setFragmentArguments writes it,
     * and onCreateView and getFragmentArgs read it.
     */
    private static final String ARGS_COMUNICADO = "comunicado";

    /**
     * Starts as the notice parsed from the arguments and is replaced by the task result;
     * setLayoutView reads its id and carregarDetalhes reads its text, title and image link.
     */
    private ComunicadosResponse detalhes;

    private HtmlTextView descricao;
    private TextView titulo;
    private ImageView icon;

    @Override
    public String getTAG() {
        return TAG;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_card_detalhes_comunicado, container, false);

        //noinspection ConstantConditions
        detalhes = new Gson().fromJson(getArguments().getString(ARGS_COMUNICADO), ComunicadosResponse.class);
        return rootView;
    }

    public static DetalhesComunicadoFragment newInstance() {
        DetalhesComunicadoFragment fragment = new DetalhesComunicadoFragment();
        fragment.setArguments();
        return fragment;
    }

    @Override
    protected void setFragmentArguments(Bundle args) {
        // Serializes the current record to JSON so it can travel in the Bundle and be parsed back
        // by the readers of ARGS_COMUNICADO.
        args.putString(ARGS_COMUNICADO, new Gson().toJson(detalhes));
    }

    @Override
    public Bundle getFragmentArgs(Bundle args) {
        args = super.getFragmentArgs(args);

        // Re-parses only when the base class returned a Bundle; the JSON is still read from
        // getArguments(), not from the returned args.
        if(null != args){
            //noinspection ConstantConditions
            detalhes = new Gson().fromJson(getArguments().getString(ARGS_COMUNICADO), ComunicadosResponse.class);
        }
        return args;
    }

    @Override
    protected void getLayoutField(View view) {
        descricao = (HtmlTextView) view.findViewById(R.id.txt_detalhe_comunicado);
        titulo = (TextView) view.findViewById(R.id.txt_titulo_comunicado);
        icon = (ImageView) view.findViewById(R.id.icn_icon_notificacao);

        ((MainActivity) activity).exibirBottomNavigationView();
        atualizarStatusBar(R.color.app_white);
        setTitle(R.string.title_cominicado_alertas);
    }

    @Override
    protected void setViewEvent(View view, Bundle savedInstanceState) {

    }

    @Override
    protected void setLayoutView(View view, Bundle savedInstanceState) {
        // Only a positive id starts the fetch; with id 0 or below the views keep their layout
        // defaults, because carregarDetalhes runs only from the task result.
        if(detalhes.id > 0){
            // 542 is the action code that postExecuteTask matches to recognise this task's result.
            getTaskService().addTask(new NotificacaoTask(this, 542, detalhes.id));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void loadData() {

    }

    @Override
    public void postExecuteTask(Object result, int action) {
        switch (action) {
            case 542:
                // Any other result, including null, shows a toast and leaves the views as they
                // are.
                if (result instanceof ComunicadosResponse) {
                    detalhes = (ComunicadosResponse) result;
                    // The icon URL is copied into linkImagem because carregarDetalhes checks
                    // linkImagem and hands the whole record to the bitmap cache task.
                    detalhes.linkImagem = detalhes.icone;
                    carregarDetalhes();
                } else {
                    showLongToast("Não foi possível carregar as informações.");
                }
                break;
        }
    }

    private void carregarDetalhes() {

        descricao.setMovementMethod(LinkMovementMethod.getInstance());

        // The text is HTML-escaped first, and only then are newlines turned into <br>, so the
        // inserted breaks are the only markup; for example "a<b\nc" becomes "a&lt;b<br>c". A null
        // text becomes an empty string.
        String description = TextUtils.htmlEncode(detalhes.texto != null ? detalhes.texto : "");
        description = description.replace("\n", "<br>");

        descricao.setText(description);

        titulo.setText(detalhes.titulo);
        if(Util.temValor(detalhes.linkImagem)){
            // Fetches the image through the cached-bitmap task; the callback shows the Bitmap, or
            // the default alert icon when anything else arrives.
            Util.getBitmapFromCacheTask(activity, detalhes, false, 300, new TaskHandler() {
                @Override
                public void postExecuteTask(Object imagem, int action) {
                    if(imagem instanceof Bitmap)
                        icon.setImageBitmap((Bitmap) imagem);
                    else
                        icon.setImageResource(R.drawable.icn_alerta_padrao);

                }

                @Override
                public void publishProgress(Object object, AbstractTask task) {

                }
            });
        } else {
            icon.setImageResource(R.drawable.icn_alerta_padrao);

        }
    }
}
