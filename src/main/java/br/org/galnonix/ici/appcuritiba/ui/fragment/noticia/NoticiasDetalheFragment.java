/*
 * Shows one news item chosen by codigoExterno and can read it aloud. The code arrives in the
 * fragment arguments and is written back through setFragmentArguments. loadData queues a
 * PortalTask tagged 505 with it, and postExecuteTask then either fills the screen through
 * CarregarNoticia or calls onBackPressed and shows an alert. CarregarNoticia also builds the
 * TextToSpeech engine that the listen button drives through onClick and ouvirNoticia, and both
 * onStop and onDestroy release that engine.
 */
package br.org.galnonix.ici.appcuritiba.ui.fragment.noticia;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.org.galnonix.ici.appcuritiba.R;
import br.org.galnonix.ici.appcuritiba.controller.client.response.noticia.NoticiasResponse;
import br.org.galnonix.ici.appcuritiba.controller.task.portal.PortalTask;
import br.org.galnonix.ici.appcuritiba.ui.activity.MainActivity;
import br.org.galnonix.ici.appcuritiba.ui.fragment.base.BaseFragmentApp;
import br.org.galnonix.ici.appcuritiba.ui.fragment.custom.dialog.CustomDialog;
import br.org.galnonix.ici.appcuritiba.ui.fragment.custom.textview.HtmlTextView;
import br.org.galnonix.ici.icilibrary.controller.task.base.AbstractTask;
import br.org.galnonix.ici.icilibrary.controller.task.base.TaskHandler;
import br.org.galnonix.ici.icilibrary.controller.util.Util;

import java.util.Locale;

public class NoticiasDetalheFragment extends BaseFragmentApp {

    public static final String TAG = "NOTICIA_DETALHES";

    private NoticiasResponse noticia;

    /**
     * Identifier sent to PortalTask. It is read in onCreateView and getFragmentArgs and written
     * back in setFragmentArguments.
     */
    private int codigoExterno;
    private HtmlTextView mDescricao;
    private ImageView mImagem;
    private TextView mTitulo;
    private TextView mSubTitulo;
    private TextView mData;
    private LinearLayout linearOuvirConteudo;
    private View mCardViewImagem;

    /**
     * Created anew in CarregarNoticia for each news result and released by onStopTextToSpeech;
     * null until the first result arrives.
     */
    TextToSpeech textoASerFalado;
    /**
     * Set true when ouvirNoticia starts queuing speech and set false by the cancel tap; onClick
     * uses it to choose between starting and stopping.
     */
    private Boolean ouvindo = false;
    private String textoNoticia;

    @Override
    public String getTAG() {
        return NoticiasDetalheFragment.TAG;
    }

    @Override
    protected void setFragmentArguments(Bundle args) {
        args.putInt("codigoExterno", codigoExterno);
    }

    @Override
    public Bundle getFragmentArgs(Bundle args) {
        args = super.getFragmentArgs(args);
        if (args != null) {
            codigoExterno = args.getInt("codigoExterno");
        }
        return args;
    }

    @Override
    protected void getLayoutField(View view) {

        linearOuvirConteudo = view.findViewById( R.id.linear_ouvir_conteudo_noticia );

        mImagem = view.findViewById(R.id.img_noticia);
        mSubTitulo = view.findViewById(R.id.title);
        mTitulo = view.findViewById(R.id.titulo);
        mData = view.findViewById(R.id.data);
        mCardViewImagem = view.findViewById(R.id.card_imagem);
        mDescricao = view.findViewById(R.id.view_descricao);

        ((MainActivity)activity).exibirBottomNavigationView();
        atualizarStatusBar(R.color.app_white);
        setTopBar(BaseFragmentApp.TopBarEnum.TITLE_SHARED);
        setTitle( getString( R.string.title_noticias) );
    }

    @Override
    protected void setLayoutView(View view, Bundle args) {
        mSubTitulo = view.findViewById(R.id.title);
        mTitulo = view.findViewById(R.id.titulo);
        mData = view.findViewById(R.id.data);
    }

    @Override
    protected void setViewEvent(View view, Bundle args){
        linearOuvirConteudo.setOnClickListener( this );
    }

    @Override
    protected void loadData(){
        getTaskService().addTask(new PortalTask(NoticiasDetalheFragment.this, 505, Integer.valueOf(codigoExterno)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Needs arguments to be set before the view is created. A missing key reads as 0, and that
        // 0 is then sent to PortalTask.
        codigoExterno = getArguments().getInt("codigoExterno");
        return inflater.inflate(R.layout.fragment_noticias_detalhes, container, false);
    }

    @Override
    public void postExecuteTask(Object result, int taskType) {
        if (taskType == 505) {
            // Any other result, including null, first backs out of the screen and then shows the
            // alert on the activity.
            if (result instanceof NoticiasResponse) {
                noticia = (NoticiasResponse) result;
                CarregarNoticia();
            } else {
                this.onBackPressed();
                new CustomDialog.Builder(activity).setTitle("Alerta").setMessage("Não foi possível buscar a notícia.").setPositiveButton("OK", null).show();
            }
        }
    }

    private void CarregarNoticia() {

        // The image loads asynchronously. The card holding it is shown only when a Bitmap comes
        // back and is hidden otherwise, so a failed load leaves no empty frame.
        Util.getBitmapFromCacheTask(activity, noticia, false, 800, new TaskHandler() {
            @Override
            public void publishProgress(Object value, AbstractTask asyncTask) {

            }

            @Override
            public void postExecuteTask(Object result, int taskType) {
                if (result instanceof Bitmap) {
                    mImagem.setImageBitmap((Bitmap) result);
                    mCardViewImagem.setVisibility(View.VISIBLE);
                } else {
                    mCardViewImagem.setVisibility(View.GONE);
                }
            }
        });

        mDescricao.setMovementMethod(LinkMovementMethod.getInstance());
        mDescricao.setText(noticia.texto);
        mSubTitulo.setText(noticia.superSintese);
        mTitulo.setText(noticia.titulo);
        mData.setText(noticia.getDataFormatada());

        // The engine starts asynchronously, so the engine and language settings below apply only
        // once onInit runs. Any status other than ERROR selects the named engine package and
        // Brazilian Portuguese.
        textoASerFalado = new TextToSpeech(activity.getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if(status != TextToSpeech.ERROR) {
                    Locale locale = new Locale("pt", "BR");
                    textoASerFalado.setEngineByPackageName("com.google.android.tts");
                    textoASerFalado.setLanguage(locale);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.linear_ouvir_conteudo_noticia:

                // Starting swaps the listen icon for the cancel icon. Stopping empties the speech
                // queue with stop() and swaps the icons back.
                if(!ouvindo) {
                    ouvirNoticia();
                    linearOuvirConteudo.findViewById(R.id.imgOuvir).setVisibility(View.GONE);
                    linearOuvirConteudo.findViewById(R.id.imgCancelar).setVisibility(View.VISIBLE);

                }else{
                    ouvindo = false;
                    if (textoASerFalado != null) {
                        textoASerFalado.stop();
                    }
                    linearOuvirConteudo.findViewById(R.id.imgOuvir).setVisibility(View.VISIBLE);
                    linearOuvirConteudo.findViewById(R.id.imgCancelar).setVisibility(View.GONE);
                }

                break;

            case R.id.menu_share:
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                // The shared text is a newline, the title, a newline, the share link and two
                // newlines, so a title T and a link L give "\nT\nL\n\n".
                final String prefixo = "\n"+noticia.titulo+"\n";

                sharingIntent.putExtra(Intent.EXTRA_TEXT, prefixo + noticia.linkCompartilhamento + "\n\n");
                startActivity(Intent.createChooser(sharingIntent, "Compartilhar"));
                break;
        }
        // Called for every click, after the cases above, so the base handling runs after this
        // class's own handling.
        super.onClick(v);
    }

    private void ouvirNoticia(){
        try {
            ouvindo = true;
            // QUEUE_ADD appends each utterance, so the title, date, summary and sentences play in
            // that order after anything already queued.
            textoASerFalado.speak(noticia.titulo + ".", TextToSpeech.QUEUE_ADD, null);
            textoASerFalado.speak(noticia.getDataFormatada() + ".", TextToSpeech.QUEUE_ADD, null);
            textoASerFalado.speak(noticia.superSintese + ".", TextToSpeech.QUEUE_ADD, null);
            String textoDaNoticia = String.valueOf(Html.fromHtml(noticia.texto));
            // The HTML is reduced to plain text and split on literal periods, so each sentence
            // becomes a separate utterance. For example, "Um. Dois." yields "Um" and " Dois",
            // because split drops the trailing empty string.
            String[] textoADeserPronunciado = textoDaNoticia.split("\\.");
            for (String quebrarFrase: textoADeserPronunciado ) {
                textoASerFalado.speak(quebrarFrase, TextToSpeech.QUEUE_ADD, null);
            }
        }catch (Exception e){
            Log.i("TTS erro", e.getMessage());
        }
    }

    /**
     * stop followed by shutdown releases the engine, and this instance cannot speak again until
     * CarregarNoticia creates a new one.
     */
    public void onStopTextToSpeech(){
        if (textoASerFalado != null) {
            textoASerFalado.stop();
            textoASerFalado.shutdown();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Speech is cut off whenever the fragment stops, not only when it is destroyed.
        onStopTextToSpeech();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        onStopTextToSpeech();
    }
}
