/*
 * Shows the parks screen: nearby parks from the device location, and the active check-in with its
 * countdown, if there is one. onResume starts GPS. onGpsReady stores the coordinate and queues
 * task 560, and postExecuteTask keeps that result in resultInicio and rebuilds the screen through
 * carregarTelaPosInformacaoGPS. The buttons open dialogs built from inflated layouts. The dialog
 * buttons queue task 561 (check-in), 562 (check-out) or 563 (extend time), reading the seek bars
 * and the selected park when clicked. Every result returns to postExecuteTask, and a success modal
 * then reloads the parks. Many view fields are rebound each time a dialog is built, so they always
 * point at the most recently inflated dialog.
 */
package br.org.galnonix.ici.appcuritiba.ui.fragment.parques;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import br.org.galnonix.ici.appcuritiba.R;
import br.org.galnonix.ici.appcuritiba.controller.client.request.parque.ParqueRequest;
import br.org.galnonix.ici.appcuritiba.controller.client.response.parque.ParqueDadosCheckInAtivoResponse;
import br.org.galnonix.ici.appcuritiba.controller.client.response.parque.ParqueInicioResponse;
import br.org.galnonix.ici.appcuritiba.controller.client.response.parque.ParqueResponse;
import br.org.galnonix.ici.appcuritiba.controller.task.parques.ParquesTask;
import br.org.galnonix.ici.appcuritiba.model.TempoPermanenciaParque;
import br.org.galnonix.ici.appcuritiba.ui.fragment.adapter.NivelOcupacaoParqueAdapter;
import br.org.galnonix.ici.appcuritiba.ui.fragment.adapter.ParqueAdapter;
import br.org.galnonix.ici.appcuritiba.ui.fragment.adapter.SearchParqueAdapter;
import br.org.galnonix.ici.appcuritiba.ui.fragment.base.BaseFragmentApp;
import br.org.galnonix.ici.appcuritiba.ui.fragment.custom.BaseDialogFragment;
import br.org.galnonix.ici.appcuritiba.ui.fragment.custom.dialog.CustomDialog;
import br.org.galnonix.ici.appcuritiba.ui.fragment.custom.search.SearchParque;
import br.org.galnonix.ici.appcuritiba.ui.fragment.custom.textview.TimeTextView;
import br.org.galnonix.ici.icilibrary.controller.client.BaseClientException;
import br.org.galnonix.ici.icilibrary.controller.util.GpsUtil_V2;
import br.org.galnonix.ici.icilibrary.controller.util.Util;
import br.org.galnonix.ici.icilibrary.model.endereco.EnderecoModel;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

/**
 * Takes callbacks from GPS, from both park adapters, from the search adapter and from the check-in
 * dialog. All of them feed the same fields: parque, parquesProximo and resultInicio.
 */
@SuppressLint ( "SetTextI18n" )
public class CardParquesFragment extends BaseFragmentApp implements GpsUtil_V2.GpsReadyListener, ParqueAdapter.ParqueAdapterListener, DialogInterface.OnDismissListener, BaseDialogFragment.IdialogDismissFragmentReload, SearchParqueAdapter.SearchParqueListener, CustomDialog.Builder.CustomDialogListener {

    private final static String TAG = "CARD_PARQUES";
    private Button btnFazerCheckin, btnFazerCheckout, btnEstenderTempo, btnEfetuarCheckin;
    private TextView txtTempoParqueProximo, txtDescLocalAtiva, txtNomeParque, txtQtdPessoas, txtQtdTempoPrevisto, txtNomeDoParque, txtTempoCheckin, txtTituloNomeLocal;
    private SeekBar seekQtdPessoas, seekQtdTempoPrevisto;
    // textTme is the countdown on the main layout; textTmeET is the one inside the extend-time
    // dialog and stays null until that dialog is first built.
    private TimeTextView textTme, textTmeET;
    // rvParqueProximos belongs to the main layout; rvParqueProximosC and
    // nivelOcupacaoParqueRecycler are rebound from whichever dialog was inflated last.
    private RecyclerView rvParqueProximos, rvParqueProximosC, nivelOcupacaoParqueRecycler;
    private CircleImageView closeModal;
    private View  viewTepoparquesProximos, viewTempoPermanencia, viewTituloSemCheckin, viewTituloComCheckin, viewParqueSelecionado, viewInfoSociedadeColaborativa, viewParquesProximo;
    // mDialogCheckIn is set to null in onDimiss, so a null value means no check-in dialog is open;
    // onSelectParque relies on this to avoid opening a second one.
    public CustomDialog.Builder mDialogCheckIn, mDialogCheckOut, mDialogEstenderTempo, mDialogSucesso;
    // parqueVisitaId, tempoRestante and volumeOcupacao are copied from
    // resultInicio.dadosCheckInAtivo when the extend-time dialog opens;
    // posicaoParqueGPSSelecionado is the row tapped in the main list, or 0.
    private int posicaoParqueGPSSelecionado, parqueVisitaId, tempoRestante, volumeOcupacao;
    private String nomeParque;
    // Snapshot of resultInicio.parques taken when a park is picked from the main list; the
    // check-in button sets it to null, so the dialog then shows no nearby-parks list.
    private List<ParqueResponse> parquesProximo;
    private ParqueResponse parque;
    private TempoPermanenciaParque tempoPermanenciaParque;
    private CardView cardCronometro;
    // Latest task-560 result; set to null when that task returns a String or anything else that is
    // not a ParqueInicioResponse.
    private ParqueInicioResponse resultInicio;
    // Last GPS coordinate; reused by refresh, by the success modal and after check-in so reloads
    // need no new fix.
    private EnderecoModel enderecoModel;
    private ParqueAdapter adapterParquesProximos;
    private ParqueAdapter adapterParquesProximosC;
    private View blurLayout;
    // Static, so every instance shares it. getLayoutField decodes it fresh, and
    // carregarTelaPosInformacaoGPS replaces it with a cropped, blurred copy.
    public static Bitmap blurredBitmap;
    private SearchParque searchParque;

    // Created once on first use and reattached to the occupancy recycler of each new dialog, so
    // its data carries over until the next setData.
    private NivelOcupacaoParqueAdapter nivelOcupacaoParqueAdapter;

    @Override
    public String getTAG() {
        return TAG;
    }

    public static CardParquesFragment newInstance() {
        CardParquesFragment fragment = new CardParquesFragment();
        fragment.setArguments();
        return fragment;
    }

    @Override
    protected void getLayoutField(View view) {
        // Binds only the views of the main layout; views inside the dialogs are bound when each
        // dialog is built.
        btnFazerCheckin = view.findViewById(R.id.bt_fazer_checkin);
        btnFazerCheckout = view.findViewById(R.id.btn_fazer_checkout);
        btnEstenderTempo = view.findViewById(R.id.bt_estender_tempo);
        txtTempoParqueProximo = view.findViewById(R.id.txt_tempo_parque_proximo);
        viewTepoparquesProximos = view.findViewById(R.id.view_tempo_parque_proximo);
        rvParqueProximos = view.findViewById(R.id.rv_parques_proximos);
        textTme = view.findViewById(R.id.view_txt_permanencia);
        txtDescLocalAtiva = view.findViewById(R.id.descricao_localizacao_ativa);
        viewTituloSemCheckin = view.findViewById(R.id.view_titulo_sem_checkin);
        viewTituloComCheckin = view.findViewById(R.id.view_titulo_efetuado_checkin);
        txtNomeDoParque = view.findViewById(R.id.txt_nome_parque);
        txtTempoCheckin = view.findViewById(R.id.txt_tempo_checkin);
        viewTempoPermanencia = view.findViewById(R.id.view_permanencia);
        cardCronometro = view.findViewById(R.id.card_cronometro);
        blurLayout = view.findViewById(R.id.ll_blurView);
        // Decoded on every view creation, which restores the unblurred source image before the
        // next blur pass.
        blurredBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_parque_checkin);
    }

    @Override
    protected void setLayoutView(View view, Bundle savedInstanceState) {
        // Kept across view recreation because of the null check; the false flag and white color
        // set it apart from the dialog's adapter, which is built with true and an empty color.
        if (adapterParquesProximos == null) {
            adapterParquesProximos = new ParqueAdapter(this, activity, false, 0, "#FFFFFF");
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        // Only the layout manager is set here; the adapter is attached in
        // carregarTelaPosInformacaoGPS, and only when there are nearby parks.
        rvParqueProximos.setLayoutManager(layoutManager);
        atualizarStatusBar(R.color.app_white);
        setTitle(getString(R.string.title_parques));
    }

    @Override
    protected void setViewEvent(View view, Bundle savedInstanceState) {
        // All three buttons go to this fragment's onClick, which tells them apart by view id.
        btnFazerCheckin.setOnClickListener(this);
        btnFazerCheckout.setOnClickListener(this);
        btnEstenderTempo.setOnClickListener(this);
    }


    private void carregar() {
        // Asynchronous: startGPS returns at once and the coordinate arrives later through
        // onGpsReady.
        activity.getGpsUtil().startGPS(this);
    }


    @Override
    public void onResume() {
        super.onResume();
        // GPS restarts on every resume and onStop stops it, so each return to the screen triggers
        // a new location and a park reload.
        carregar();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.bt_fazer_checkin:
                // Clears any earlier selection so the dialog opens empty and popularTela shows the
                // info panel instead of a selected park.
                parque = null;
                parquesProximo = null;
                posicaoParqueGPSSelecionado = 0;
                // Must run before popularTela, because popularTela writes into the dialog views
                // that montarModalCheckIn binds.
                ModalCheckIn();
                popularTela();
                break;

            case R.id.btn_fazer_checkout:
                // Holds a value only while a check-in is active: a null dadosCheckInAtivo or a
                // visit id of 0 gives 0, and then no dialog opens.
                int parqueCheckin = resultInicio.dadosCheckInAtivo != null && resultInicio.dadosCheckInAtivo.parqueVisitaId > 0 ? resultInicio.dadosCheckInAtivo.parqueVisitaId : 0;
                if (parqueCheckin > 0) {
                    View view = activity.getLayoutInflater().inflate(R.layout.template_modal_parque_checkout, null);
                    view.findViewById(R.id.btn_efetuar_checkout).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Reads resultInicio again at click time, because a reload while the
                            // dialog is open can replace or clear it.
                            int parqueCheckin = resultInicio != null && resultInicio.dadosCheckInAtivo != null ? resultInicio.dadosCheckInAtivo.parqueVisitaId : 0;
                            if (parqueCheckin > 0) {
                                // Queues the check-out for the visit id; the dialog closes whether
                                // or not a task was queued.
                                getTaskService().addTask(new ParquesTask(CardParquesFragment.this, 562, parqueCheckin));
                            }
                            mDialogCheckOut.dismiss();
                        }
                    });
                    (mDialogCheckOut = new CustomDialog.Builder(activity)).setTitle("Fazer check-out").setPainelButtonsVisible(View.GONE).setIconClosedVisible(View.VISIBLE).setmTitleColor(R.color.app_titulo).setTitleStyle(Typeface.NORMAL).setBacgroundColor(R.color.app_white).setContentView(view).show();
                }
                break;

            case R.id.bt_estender_tempo:
                // Same rule as check-out: the extend dialog opens only when the active visit id is
                // positive.
                int parqueEstenderTempo = resultInicio.dadosCheckInAtivo != null && resultInicio.dadosCheckInAtivo.parqueVisitaId > 0 ? resultInicio.dadosCheckInAtivo.parqueVisitaId : 0;
                if (parqueEstenderTempo > 0) {
                    parqueVisitaId = parqueEstenderTempo;
                    View viewEstender = activity.getLayoutInflater().inflate(R.layout.template_modal_parque_estender_tempo, null);
                    // Binds the dialog views and fills them before the builder shows the content.
                    MontarModalEstenderTempo(viewEstender);
                    (mDialogEstenderTempo = new CustomDialog.Builder(activity)).setTitle("Estender o Tempo").setPainelButtonsVisible(View.GONE).setIconClosedVisible(View.VISIBLE).setmTitleColor(R.color.app_titulo).setTitleStyle(Typeface.NORMAL).setBacgroundColor(R.color.app_white).setContentView(viewEstender).show();
                }
                break;
        }
    }

    // Converts the seek bar position into the request value with TempoPermanenciaParque;
    // setProgress returns the same object, which allows the chained read. The visit id comes from
    // the field set when the dialog opened.
    private ParqueRequest getFormEstenderTempo() {
        ParqueRequest req = new ParqueRequest();
        req.tempoPermanencia = tempoPermanenciaParque.setProgress(seekQtdTempoPrevisto.getProgress()).valueTempoPermanencia;
        req.parqueVisitaId = parqueVisitaId;
        return req;
    }

    @SuppressLint ( "SetTextI18n" )
    private void popularTelaEstenderTempo() {
        // Null until the extend-time dialog has been built. A running countdown is cancelled
        // before the new remaining time is loaded and rescheduled.
        if (textTmeET != null) {
            if (textTmeET.getisActivityRunning()) {
                textTmeET.setisCancelRunning();
            }
            textTmeET.setTempoRestante(tempoRestante);
            textTmeET.reScheduleTimer(true);
        }
        // Fills the occupancy strip with the park's occupancy volume value.
        nivelOcupacaoParqueAdapter.setData(volumeOcupacao);
        txtNomeParque.setText(nomeParque);
    }


    private void MontarModalEstenderTempo(View view) {
        // Precondition: resultInicio.dadosCheckInAtivo is non-null, which the bt_estender_tempo
        // branch checks before calling.
        parqueVisitaId = resultInicio.dadosCheckInAtivo.parqueVisitaId;
        nomeParque = resultInicio.dadosCheckInAtivo.nomeParque;
        volumeOcupacao = resultInicio.dadosCheckInAtivo.volumeOcupacao;
        tempoRestante = resultInicio.dadosCheckInAtivo.tempoRestante;

        tempoPermanenciaParque = new TempoPermanenciaParque();
        tempoPermanenciaParque = new TempoPermanenciaParque();
        // The request is built at click time, so it uses the seek bar position at that moment, not
        // the one when the dialog opened.
        view.findViewById(R.id.btn_efetuar_checkin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getTaskService().addTask(new ParquesTask(CardParquesFragment.this, 563, getFormEstenderTempo()));
            }
        });
        // Rebinds fields that montarModalCheckIn also uses, so after this, getForm and popularTela
        // read views from the extend-time layout.
        txtNomeParque = view.findViewById(R.id.txt_nome_parque);
        seekQtdTempoPrevisto = view.findViewById(R.id.seek_qtd_tempo_previsto);
        txtQtdTempoPrevisto = view.findViewById(R.id.txt_qtd_tempo_previsto);
        textTmeET = view.findViewById(R.id.view_permanenciaET);

        seekQtdTempoPrevisto.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Shows the label for the chosen duration. Label and request value come from the
                // same object, so they always match.
                txtQtdTempoPrevisto.setText("" + tempoPermanenciaParque.setProgress(seekQtdTempoPrevisto.getProgress()).txtTempoPermanencia);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // The shared occupancy adapter moves to this dialog's recycler, with a horizontal layout.
        nivelOcupacaoParqueRecycler = view.findViewById(R.id.recycler_ocupacao_parque);
        if (nivelOcupacaoParqueAdapter == null) {
            nivelOcupacaoParqueAdapter = new NivelOcupacaoParqueAdapter();
        }
        nivelOcupacaoParqueRecycler.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        nivelOcupacaoParqueRecycler.setAdapter(nivelOcupacaoParqueAdapter);
        // Called last, once txtNomeParque, textTmeET and the adapter are all bound.
        popularTelaEstenderTempo();
    }

    private void ModalCheckIn() {
        View view = activity.getLayoutInflater().inflate(R.layout.fragment_modal_parque_checkin, null);
        // Builds the content before the builder is created; passing this as listener brings the
        // close event back through onDimiss.
        montarModalCheckIn(view);
        (mDialogCheckIn = new CustomDialog.Builder(activity, this)).setTitle("Selecione um Parque ou Bosque").setPainelButtonsVisible(View.GONE).setIconClosedVisible(View.VISIBLE).setmTitleColor(R.color.app_titulo).setTitleStyle(Typeface.NORMAL).setBacgroundColor(R.color.app_white).setContentView(view).show();
    }

    // Requires a selected park, since parque.parqueId is read directly. The companion count is the
    // raw seek bar value, so position 3 sends 3.
    private ParqueRequest getForm() {
        ParqueRequest req = new ParqueRequest();
        req.tempoPermanencia = tempoPermanenciaParque.setProgress(seekQtdTempoPrevisto.getProgress()).valueTempoPermanencia;
        req.qtdeAcompanhantes = seekQtdPessoas.getProgress();
        req.parqueId = this.parque.parqueId;
        return req;
    }

    private void montarModalCheckIn(View view) {
        txtNomeParque = view.findViewById(R.id.txt_nome_parque);
        // A fresh mapper for each dialog, so the duration label and the request value start from
        // this dialog's seek bar.
        tempoPermanenciaParque = new TempoPermanenciaParque();
        btnEfetuarCheckin = view.findViewById(R.id.btn_efetuar_checkin);
        seekQtdPessoas = view.findViewById(R.id.seek_qtd_pessoas);
        txtQtdPessoas = view.findViewById(R.id.txt_qtd_pessoas);
        seekQtdTempoPrevisto = view.findViewById(R.id.seek_qtd_tempo_previsto);
        txtQtdTempoPrevisto = view.findViewById(R.id.txt_qtd_tempo_previsto);

        btnEfetuarCheckin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The form is read when the button is tapped, so it uses the park selected by then
                // through the list or the search.
                getTaskService().addTask(new ParquesTask(CardParquesFragment.this, 561, getForm()));
            }
        });

        seekQtdPessoas.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Shows the raw companion count that getForm sends.
                txtQtdPessoas.setText(String.valueOf(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        seekQtdTempoPrevisto.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                txtQtdTempoPrevisto.setText("" + tempoPermanenciaParque.setProgress(seekQtdTempoPrevisto.getProgress()).txtTempoPermanencia);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        viewParqueSelecionado = view.findViewById(R.id.view_parque_selecionado);
        viewInfoSociedadeColaborativa = view.findViewById(R.id.view_infor_sociedade_colaborativa);
        searchParque = view.findViewById(R.id.search_parque);
        // The search starts in search mode; popularTela turns it off as soon as a park is
        // selected.
        searchParque.setPesquisa(true);
        viewParquesProximo = view.findViewById(R.id.view_parque_proximo);
        txtTituloNomeLocal = view.findViewById(R.id.txt__titulo_nome_local);
        if (searchParque != null) {
            // The fragment serves as both listeners, so search choices come back to
            // onSelectParque(ParqueResponse).
            searchParque.setSearchBar(this, this);
        }


        nivelOcupacaoParqueRecycler = view.findViewById(R.id.recycler_ocupacao_parque);
        if (nivelOcupacaoParqueAdapter == null) {
            nivelOcupacaoParqueAdapter = new NivelOcupacaoParqueAdapter();
        }
        rvParqueProximosC = view.findViewById(R.id.rv_parques_proximos);
        nivelOcupacaoParqueRecycler.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        nivelOcupacaoParqueRecycler.setAdapter(nivelOcupacaoParqueAdapter);

        if (adapterParquesProximosC == null) {
            // Built only once, so posicaoParqueGPSSelecionado affects only the first dialog; later
            // dialogs reuse this adapter and its state.
            adapterParquesProximosC = new ParqueAdapter(this, activity, true, posicaoParqueGPSSelecionado, "");
        }
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        rvParqueProximosC.setLayoutManager(layoutManager);
        rvParqueProximosC.setAdapter(adapterParquesProximosC);
    }

    @Override
    protected void loadData() {
    }

    @Override
    public void postExecuteTask(Object result, int taskID) {
        // One place that receives all four task results, told apart by the id each task was queued
        // with.
        switch (taskID){
            case 560:
                // On success, resultInicio is replaced. A String result is shown as a toast and
                // any other result shows a generic message. The screen is rebuilt in every case,
                // so stale check-in views are hidden after a failure.
                if (result instanceof ParqueInicioResponse){
                    resultInicio = (ParqueInicioResponse)result;
                } else if (result != null && result instanceof String){
                    resultInicio = null;
                    showLongToast(String.valueOf(result));
                } else {
                    resultInicio = null;
                    showLongToast("Não foi possível carregar as informações.");
                }
                carregarTelaPosInformacaoGPS();
                break;
            case 561:
                // A successful check-in closes the check-in dialog and shows the success modal.
                // Any other result is shown as text. The parks are reloaded in both cases so the
                // screen reflects the server state.
                if (result != null && result instanceof ParqueDadosCheckInAtivoResponse) {
                    ParqueDadosCheckInAtivoResponse response = (ParqueDadosCheckInAtivoResponse) result;
                    if (response.sucesso) {
                        mDialogCheckIn.dismiss();
                        modalSucesso();
                    }
                } else {
                    showLongToast("" + result);
                }
                carregarParques(enderecoModel);
                break;
            case 562:
                // An exception result shows its message; anything else, including null, counts as
                // success and opens the success modal.
                if (result != null && result instanceof BaseClientException){
                    showLongToast("" + ((BaseClientException)result).getMessage());
                    mDialogCheckOut.dismiss();
                } else {
                    modalSucesso();
                }
                mDialogCheckOut.dismiss();
                break;
            case 563:
                // Success opens the success modal; an exception shows its message; other non-null
                // results are shown as text. The extend dialog closes afterwards in every case.
                if(result != null && result instanceof ParqueDadosCheckInAtivoResponse) {
                    ParqueDadosCheckInAtivoResponse response = (ParqueDadosCheckInAtivoResponse)result;
                    if (response.sucesso) {
                        modalSucesso();
                    }
                } else if (result != null && result instanceof BaseClientException) {
                    showLongToast("" + ((BaseClientException)result).getMessage());
                    mDialogEstenderTempo.dismiss();
                } else {
                    showLongToast("" + result);
                }
                mDialogEstenderTempo.dismiss();
                break;
        }
        // Runs for every task id, so the refresh spinner stops and activity.removeModal() runs
        // after each result.
        stopSwipeRefresh();
        activity.removeModal();
    }

    // Confirming closes the modal and reloads with the stored coordinate, which updates the
    // check-in and countdown views.
    public void modalSucesso() {
        View view = activity.getLayoutInflater().inflate(R.layout.template_modal_sucesso_parque, null);
        view.findViewById(R.id.btn_confirmar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialogSucesso.dismiss();
                carregarParques(enderecoModel);
            }
        });
        (mDialogSucesso = new CustomDialog.Builder(activity)).setPainelButtonsVisible(View.GONE).setIconClosedVisible(View.GONE).setBacgroundColor(R.color.app_white).setContentView(view).setTopDialogVisible(View.GONE).show();
    }


    @Override
    public View onCreateView(LayoutInflater inflater,  ViewGroup container, Bundle savedInstanceState) {
        // The root is the SwipeRefreshLayout, stored in the inherited swipeRefresh field so that
        // onRefresh and stopSwipeRefresh work.
        swipeRefresh = (SwipeRefreshLayout) inflater.inflate(R.layout.fragment_card_parques, container, false);
        return swipeRefresh;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with carregar in onResume so GPS runs only while the fragment is visible.
        activity.getGpsUtil().stopGPS();
    }

    @Override
    public void onGpsReady() {
        // Stores the coordinate before loading, so later reloads can reuse it without waiting for
        // GPS.
        enderecoModel = activity.getGpsUtil().getCoordenada();
        carregarParques(enderecoModel);
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        // Reloads with the last stored coordinate and does not wait for a new GPS fix.
        carregarParques(enderecoModel);
    }

    private void carregarParques(EnderecoModel coord) {
        // The 560 result comes back in postExecuteTask, which then rebuilds the screen.
        getTaskService().addTask(new ParquesTask(this, 560, coord));
    }

    @Override
    protected void setFragmentArguments(Bundle arguments) {
    }


    private List<ParqueResponse> getParquesProximos() {
        // Null when the last load failed, which popularTela treats the same as an empty list.
        return resultInicio != null ? resultInicio.parques : null;
    }



    @SuppressLint ( "SetTextI18n" )
    private void carregarTelaPosInformacaoGPS() {
        // A check-in counts as active only if its visit id is positive; nearby parks need a
        // non-empty list. Together the two flags pick which sections are shown.
        boolean haCheckinAtivo = (resultInicio != null && resultInicio.dadosCheckInAtivo != null && resultInicio.dadosCheckInAtivo.parqueVisitaId > 0);
        boolean temParquePerto = (resultInicio != null && resultInicio.parques != null && resultInicio.parques.size() > 0);

        //region Parques Proximos
        if (temParquePerto) {
            // With nearby parks, the check-in button changes its label and the list gets its
            // adapter and data; otherwise the list is hidden.
            btnFazerCheckin.setText("Mais Locais");
            txtDescLocalAtiva.setVisibility(View.VISIBLE);
            rvParqueProximos.setAdapter(adapterParquesProximos);
            adapterParquesProximos.setData(getParquesProximos());
            rvParqueProximos.setVisibility(View.VISIBLE);
        } else {
            btnFazerCheckin.setText("Check In");
            txtDescLocalAtiva.setVisibility(View.GONE);
            rvParqueProximos.setVisibility(View.GONE);
        }
        //endregion

        //region Check-In Ativo
        if (haCheckinAtivo) {
            // Restarts the main countdown from the server's remaining time, cancelling any
            // countdown already running first.
            if (textTme != null) {
                if (textTme.getisActivityRunning()) {
                    textTme.setisCancelRunning();
                }
                textTme.setTempoRestante(resultInicio.dadosCheckInAtivo.tempoRestante);
                textTme.reScheduleTimer(true);
            }

            // An active check-in replaces the check-in button with check-out and extend, and shows
            // the timer card with the park name and check-in time.
            btnFazerCheckin.setVisibility(View.GONE);
            viewTituloSemCheckin.setVisibility(View.GONE);
            viewTituloComCheckin.setVisibility(View.VISIBLE);
            btnFazerCheckout.setVisibility(View.VISIBLE);
            btnEstenderTempo.setVisibility(View.VISIBLE);
            viewTempoPermanencia.setVisibility(View.VISIBLE);
            cardCronometro.setVisibility(View.VISIBLE);
            txtNomeDoParque.setText(resultInicio.dadosCheckInAtivo.nomeParque);
            txtTempoCheckin.setText("CHECK IN: " + resultInicio.dadosCheckInAtivo.horaCheckin);
        } else {
            btnFazerCheckin.setVisibility(View.VISIBLE);
            btnFazerCheckout.setVisibility(View.GONE);
            btnEstenderTempo.setVisibility(View.GONE);
            viewTempoPermanencia.setVisibility(View.GONE);
            cardCronometro.setVisibility(View.GONE);
            viewTituloSemCheckin.setVisibility(View.VISIBLE);
            viewTituloComCheckin.setVisibility(View.GONE);
        }
        //endregion

        if (haCheckinAtivo || temParquePerto) {
            viewTepoparquesProximos.setVisibility(View.VISIBLE);
            // Posted with a 10 ms delay so the layout has been measured; a width of 0 means it has
            // not been laid out yet, and the blur is skipped. The image is cropped to the view
            // size and then blurred.
            blurLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(blurLayout.getWidth() > 0) {
                        blurredBitmap = Util.bitmapCropCenter(blurredBitmap, blurLayout.getWidth(), blurLayout.getHeight());
                        blurredBitmap = Util.bitmapBlur(activity, blurredBitmap);
                        blurLayout.setBackground(new BitmapDrawable(getResources(), blurredBitmap));
                    }
                }
            }, 10);

        } else {
            // With no check-in and no nearby parks, the whole section is hidden and the background
            // is left as it was.
            viewTepoparquesProximos.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSelectParque(ParqueResponse parque, int posicao) {
        // Stores the tapped park, a snapshot of the nearby list and the row position. A new dialog
        // opens only when none is open; otherwise only the fields change.
        this.parque = parque;
        this.parquesProximo = getParquesProximos();
        posicaoParqueGPSSelecionado = posicao;
        if (mDialogCheckIn == null) {
            ModalCheckIn();
            popularTela();
        }
    }

    @Override
    public void onSelectParque(ParqueResponse parque) {
        this.parque = parque;
        // Clears the highlighted row in the dialog's list and hides the list, so the search choice
        // becomes the only selection.
        adapterParquesProximosC.setLimparSelecao(true);
        adapterParquesProximosC.notifyDataSetChanged();
        rvParqueProximosC.setVisibility(View.GONE);
        popularTela();
    }



    @SuppressLint ( "SetTextI18n" )
    private void popularTela() {
        // With a park selected, shows its name and occupancy and turns off search mode. The nearby
        // list is shown only if a non-empty snapshot exists. Without a park, the info panel takes
        // its place.
        if (parque != null) {
            txtNomeParque.setText(parque.nomeParque);
            viewParqueSelecionado.setVisibility(View.VISIBLE);
            viewInfoSociedadeColaborativa.setVisibility(View.GONE);
            nivelOcupacaoParqueAdapter.setData(parque.volumeOcupacao);
            searchParque.resetList(false);
            if (parquesProximo != null && parquesProximo.size() > 0) {
                adapterParquesProximosC.setData(parquesProximo);
                viewParquesProximo.setVisibility(View.VISIBLE);
                searchParque.setPesquisa(false);
            } else {
                viewParquesProximo.setVisibility(View.GONE);
                txtTituloNomeLocal.setText("Nome do Local");
                searchParque.setPesquisa(false);
            }
        } else {
            viewParqueSelecionado.setVisibility(View.GONE);
            viewInfoSociedadeColaborativa.setVisibility(View.VISIBLE);
            txtTituloNomeLocal.setText("Nome do Local");
        }
        // Runs in both branches, so a null park also clears the search bar's selection.
        searchParque.setParque(parque);
    }

    @Override
    public void onDimiss() {
        // Called when the check-in dialog closes, so the next park tap from the main list opens a
        // new dialog.
        mDialogCheckIn = null;
    }

    @Override
    public void onDismisClick() {

    }

    @Override
    public void onDismiss(DialogInterface dialog) {

    }
}
