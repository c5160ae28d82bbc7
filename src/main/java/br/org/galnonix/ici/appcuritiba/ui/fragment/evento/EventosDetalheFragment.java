/*
 * Shows one event's details: title, date, time, theme, place, address, an HTML description and an
 * optional image. The event arrives as JSON under "evento". If "eventoId" is positive, loadData
 * fetches it again with code 607 and postExecuteTask replaces it; otherwise the passed object is
 * shown directly. carregarInformacoes fills the views and creates a TextToSpeech engine for
 * Brazilian Portuguese. The listen button then reads the name, date and description sentence by
 * sentence, and a second tap stops it. The share action sends the event's share link as plain
 * text. onStop and onDestroy both stop and release the speech engine.
 */
package br.org.galnonix.ici.appcuritiba.ui.fragment.evento;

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
import android.widget.TextView;

import br.org.galnonix.ici.appcuritiba.R;
import br.org.galnonix.ici.appcuritiba.controller.task.portal.PortalTask;
import br.org.galnonix.ici.appcuritiba.ui.activity.MainActivity;
import br.org.galnonix.ici.appcuritiba.ui.fragment.base.BaseFragmentApp;
import br.org.galnonix.ici.appcuritiba.ui.fragment.custom.dialog.CustomDialog;
import br.org.galnonix.ici.appcuritiba.ui.fragment.custom.textview.HtmlTextView;
import br.org.galnonix.ici.icilibrary.controller.task.base.AbstractTask;
import br.org.galnonix.ici.icilibrary.controller.task.base.TaskHandler;
import br.org.galnonix.ici.icilibrary.controller.util.Util;

import com.github.tibolte.agendacalendarview.models.BaseEventCalendar;
import com.google.gson.Gson;

import java.util.Locale;

public class EventosDetalheFragment extends BaseFragmentApp {
    public static final String TAG = "EVENTO_DETALHE";
    /**
     * Filled from the arguments in onCreateView, then replaced by the fetched event when code 607
     * succeeds.
     */
    private BaseEventCalendar evento;
    /**
     * Zero when the arguments carry no "eventoId", which skips the fetch.
     */
    private int id;

    private TextView mTitulo, mData, mHora, mTagEvento, mLocal, mEndereco;
    private HtmlTextView mDecricao;
    private ImageView mImagem;
    private View mCardImagemEvento, mLinearOuvirConteudo;

    /**
     * Toggle state for the listen button: ouvirEvento sets it to true and the second tap sets it
     * back to false.
     */
    private Boolean ouvindo = false;

    /**
     * Null until carregarInformacoes runs, which is why every use outside ouvirEvento checks for
     * null.
     */
    private TextToSpeech textoASerFalado;

    @Override
    protected void getLayoutField(View view) {
        mTitulo = (TextView) view.findViewById(R.id.titulo_evento);
        mData = (TextView) view.findViewById(R.id.data_evento);
        mHora = (TextView) view.findViewById(R.id.hora_evento);
        mTagEvento = (TextView) view.findViewById(R.id.tag_evento);
        mLocal = (TextView) view.findViewById(R.id.local_evento);
        mEndereco = (TextView) view.findViewById(R.id.endereco_evento);
        mDecricao = (HtmlTextView) view.findViewById(R.id.descricao_evento);
        mImagem = (ImageView) view.findViewById(R.id.img_evento);
        mCardImagemEvento = view.findViewById(R.id.card_imagem_evento);
        mLinearOuvirConteudo = view.findViewById(R.id.linear_ouvir_conteudo);

        ((MainActivity) activity).exibirBottomNavigationView();

        atualizarStatusBar(R.color.app_white);
        setTopBar(TopBarEnum.TITLE_SHARED);
        setTitle(getString(R.string.title_evento_detalhes));
    }

    @Override
    public String getTAG() {
        return TAG;
    }

    @Override
    protected void setViewEvent(View view, Bundle savedInstanceState) {
        mLinearOuvirConteudo.setOnClickListener(this);
    }

    @Override
    protected void setLayoutView(View view, Bundle savedInstanceState) {

    }

    @Override
    protected void setFragmentArguments(Bundle savedInstanceState) {
        // Writes the same keys that getFragmentArgs reads back. The bundle must not be null.
        savedInstanceState.putString("evento", new Gson().toJson(evento));
        savedInstanceState.putInt("eventoId", id);
    }

    @Override
    public Bundle getFragmentArgs(Bundle savedInstanceState) {
        savedInstanceState = super.getFragmentArgs(savedInstanceState);

        // Gson returns null for a missing "evento" string, leaving evento null.
        evento = new Gson().fromJson(savedInstanceState.getString("evento"), BaseEventCalendar.class);
        id = savedInstanceState.getInt("eventoId");

        return savedInstanceState;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Expects the JSON string put under "evento" by the calendar screen. getArguments() must
        // not be null.
        evento = new Gson().fromJson(getArguments().getString("evento"), BaseEventCalendar.class);
        id = getArguments().getInt("eventoId");

        return inflater.inflate(R.layout.fragment_eventos_detalhe, container, false);
    }

    @Override
    protected void loadData() {
        // A positive id triggers a fresh fetch whose result arrives in postExecuteTask. Any other
        // id renders the event passed in.
        if(id > 0)
            getTaskService().addTask(new PortalTask(this, 607, id));
        else
            carregarInformacoes();
    }

    private void carregarInformacoes(){
        // The image loads asynchronously. The card is hidden whenever the callback gets anything
        // other than a Bitmap, including a failure.
        Util.getBitmapFromCacheTask(activity, evento,false, 800, new TaskHandler() {
            @Override
            public void publishProgress(Object progress, AbstractTask abstractTask) {

            }

            @Override
            public void postExecuteTask(Object result, int requestCode) {
                if (result instanceof Bitmap) {
                    mImagem.setImageBitmap((Bitmap) result);
                    mCardImagemEvento.setVisibility(View.VISIBLE);
                } else {
                    mCardImagemEvento.setVisibility(View.GONE);
                }
            }
        });

        // Falls back to titulo when nome has no value.
        mTitulo.setText(Util.temValor(evento.nome) ? evento.nome : evento.titulo);
        // The date is shown only when getDiaMesFormato2 gives at least two parts; the first two
        // are joined with " de ".
        if(evento.getDiaMesFormato2().length > 1){
            mData.setText(evento.getDiaMesFormato2()[0] + " de " + evento.getDiaMesFormato2()[1]);
        }
        mHora.setText(evento.horario);
        mTagEvento.setText(evento.eventoTema);
        mLocal.setText(evento.local);
        mEndereco.setText(evento.logradouro);
        // Makes links in the HTML description clickable.
        mDecricao.setMovementMethod(LinkMovementMethod.getInstance());
        mDecricao.setText(evento.descricao);

        // The listener reads the field, which has already been assigned by the time onInit runs.
        textoASerFalado = new TextToSpeech(activity.getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                // On init error, the engine and language are left unset, but speak calls are still
                // made later.
                if (status != TextToSpeech.ERROR) {
                    Locale locaqle = new Locale("pt", "BR");
                    textoASerFalado.setEngineByPackageName("com.google.android.tts");
                    textoASerFalado.setLanguage(locaqle);
                }
            }
        });
    }

    @Override
    public synchronized void postExecuteTask(Object result, int requestCode) {
        if(requestCode == 607)
        {
            if(result instanceof BaseEventCalendar)
            {
                evento = (BaseEventCalendar) result;
                carregarInformacoes();
            }
            else
            {
                // The screen is popped before the alert is built. The dialog uses the activity, so
                // it still appears over the previous screen.
                onBackPressed();
                new CustomDialog.Builder(activity)
                        .setTitle("Alerta")
                        .setMessage("Não foi possível buscar o evento.")
                        .setPositiveButton("OK", null)
                        .show();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.menu_share:
                compartilharEvento();
                break;
            case R.id.linear_ouvir_conteudo:
                // Swaps the listen and cancel icons so they match the new state.
                if(!ouvindo){
                    ouvirEvento();
                    mLinearOuvirConteudo.findViewById(R.id.imgOuvir).setVisibility(View.GONE);
                    mLinearOuvirConteudo.findViewById(R.id.imgCancelar).setVisibility(View.VISIBLE);
                }else{
                    ouvindo = false;
                    if(textoASerFalado != null) {
                        textoASerFalado.stop();
                    }
                    mLinearOuvirConteudo.findViewById(R.id.imgOuvir).setVisibility(View.VISIBLE);
                    mLinearOuvirConteudo.findViewById(R.id.imgCancelar).setVisibility(View.GONE);
                }
                break;
        }
        // The base class also gets every click, including ones this switch handles.
        super.onClick(v);
    }

    private void ouvirEvento(){
        try{
            ouvindo = true;
            // QUEUE_ADD appends each utterance, so the name, date and sentences are spoken in that
            // order.
            textoASerFalado.speak(evento.nome + ".", TextToSpeech.QUEUE_ADD, null);

            // The date is spoken only when both parts exist. Any exception here, or a null engine,
            // is caught and only logged.
            if(evento.getDiaMesFormato2().length > 1){
                String data = evento.getDiaMesFormato2()[0] + " de " + evento.getDiaMesFormato2()[1];
                textoASerFalado.speak(data, TextToSpeech.QUEUE_ADD, null);
            }

            String texto = htmlFormatado(evento.descricao);
            // Splits on a literal period, because the dot is escaped for the regex. Each sentence
            // is queued on its own without its period; for example, "Entrada livre. Traga
            // documento." becomes two utterances.
            String[] paragrafos = texto.split("\\.");

            for (String paragrafo : paragrafos ){
                textoASerFalado.speak(paragrafo, TextToSpeech.QUEUE_ADD, null);
            }
        }
        catch (Exception exp){
            Log.i("TTS erro",exp.getMessage());
        }
    }

    public String htmlFormatado(String texto){
        String novoTexto = "";
        // Turns the HTML description into plain text so tags are not spoken.
        novoTexto = Html.fromHtml(texto).toString();
        return  novoTexto;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the engine when the fragment is destroyed.
        onStopTextToSpeech();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Speech also ends when the screen stops being visible.
        onStopTextToSpeech();
    }

    public void onStopTextToSpeech(){
        if(textoASerFalado != null) {
            textoASerFalado.stop();
            // After shutdown the engine can no longer speak; only a new carregarInformacoes call
            // creates another one.
            textoASerFalado.shutdown();
        }
    }

    private void compartilharEvento() {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT,"Evento Curitiba");
        // Only the event's share link is sent; the chooser lets the user pick the receiving app.
        sendIntent.putExtra(Intent.EXTRA_TEXT, evento.linkCompartilhamento);
        sendIntent.setType("text/plain");
        startActivity(Intent.createChooser(sendIntent, "Compartilhe o evento"));
    }
}
