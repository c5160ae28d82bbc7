/*
 * Shows the signed-in user's course schedule for one participant profile and lets them open class
 * details or confirm attendance by QR code or by location. Each resume queues a task with code
 * 528, and its result arrives in postExecuteTask, which stores the token and refreshes the screen
 * through popularDados. The first class of the chosen profile's agenda fills the next-class card
 * and the rest fill the list. Tapping a class queues a task with code 530 whose result opens a
 * details dialog. The static isGeo flag and the mDetalhes field carry dialog state across
 * navigation, so onResume can reopen the right dialog when the user comes back.
 */
package br.org.galnonix.ici.appcuritiba.ui.fragment.aprendere;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import br.org.galnonix.ici.appcuritiba.R;
import br.org.galnonix.ici.appcuritiba.barcode_reader.BarcodeReaderActivity;
import br.org.galnonix.ici.appcuritiba.controller.client.request.aprendere.AprendereDetalhesAgendaRequest;
import br.org.galnonix.ici.appcuritiba.controller.client.response.aprendere.AgendaAprendereResponse;
import br.org.galnonix.ici.appcuritiba.controller.client.response.aprendere.AprendereDetalhesAgendaResponse;
import br.org.galnonix.ici.appcuritiba.controller.client.response.aprendere.AprendereInicioResponse;
import br.org.galnonix.ici.appcuritiba.controller.client.response.aprendere.PerfilAprendereResponse;
import br.org.galnonix.ici.appcuritiba.controller.task.aprendere.AprendereTask;
import br.org.galnonix.ici.appcuritiba.ui.activity.MainActivity;
import br.org.galnonix.ici.appcuritiba.ui.fragment.adapter.CardAgendaCursosAdapter;
import br.org.galnonix.ici.appcuritiba.ui.fragment.adapter.listener.AdapterListener;
import br.org.galnonix.ici.appcuritiba.ui.fragment.base.BaseFragmentApp;
import br.org.galnonix.ici.appcuritiba.ui.fragment.custom.dialog.CustomDialog;
import br.org.galnonix.ici.icilibrary.controller.util.GpsUtil_V2;
import br.org.galnonix.ici.icilibrary.controller.util.Util;
import br.org.galnonix.ici.icilibrary.model.endereco.EnderecoModel;

import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.journeyapps.barcodescanner.BarcodeEncoder;

import java.util.ArrayList;
import java.util.List;

public class
CardAprendereFragment extends BaseFragmentApp implements AdapterListener {
    /**
     * These values are compared with PerfilAprendereResponse.tipo to pick a profile, and are also
     * stored in perfilSelecionado; a perfilSelecionado of 0 means no profile has been chosen yet.
     */
    private static final int PERFIL_CIDADAO = 1;
    private static final int PERFIL_SERVIDOR = 2;
    /**
     * Static, so it outlives this fragment instance. It is set true when the user leaves for the
     * location attendance screen, so the next onResume reopens the attendance dialog and then
     * clears the flag.
     */
    public static boolean isGeo = false;
    private static final String TAG = "CARD_APRENDERE_PRINCIPAL";
    private View mMsgNotProximaAula, mMsgNot, mViewConteudo, mViewProximasAulas, mProximaAula, mIconMarcarPresenca, mMenuCidadao, mMenuServidor, mMenuOpcoes;
    /**
     * These keys are used both in onSaveInstanceState and in the bundles passed to other screens,
     * so renaming one changes what those screens receive.
     */
    private static final String DADOSAPRENDERE = "dadosAprendere";
    private static final String PROXIMA_AULA = "proximaAula";
    private static final String TOKEN = "token";
    private static final String PERFIL_SELECIONADO = "perfil";
    private static final String VALIDADE = "validade";
    private static final String PARTICIPANTE_ID = "participanteId";
    private static final String IS_GEO = "isGeo";
    private AprendereInicioResponse dadosAprendere;
    private String validade, token;
    private int participanteId, perfilSelecionado;

    private TextView mLocalCurso;
    private TextView mDataCurso;
    private TextView mTituloCurso;

    /**
     * Holds the details last shown in the dialog. While it is non-null, onResume reopens that
     * dialog; every click in onClick clears it first.
     */
    private AprendereDetalhesAgendaResponse mDetalhes;

    private RecyclerView recyclerViewAulas;
    private CardAgendaCursosAdapter adapterAgenda;
    private Button mBtnCursos;
    private Button mBtnMinhaAgenda;
    private AgendaAprendereResponse proximaAula;
    private ImageView mIconCheckCidadao, mIconCheckServidor;
    /**
     * Kept so the location card and a later modal build can dismiss the currently open attendance
     * dialog.
     */
    private CustomDialog.Builder dialogMarcarPresenca;

    @Override
    public String getTAG() {
        return TAG;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        swipeRefresh = (SwipeRefreshLayout) inflater.inflate(R.layout.fragment_card_aprendere, container, false);
        return swipeRefresh;
    }

    @Override
    public Bundle getFragmentArgs(Bundle savedInstanceState) {
        return super.getFragmentArgs(savedInstanceState);
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void setFragmentArguments(Bundle bundle) {

    }

    /**
     * Both response objects are written as Gson JSON strings, and setLayoutView reads them back
     * with fromJson when the view is rebuilt. A null response is written as the JSON text null and
     * restores as null.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putString(DADOSAPRENDERE, new Gson().toJson(dadosAprendere));
        savedInstanceState.putString(PROXIMA_AULA, new Gson().toJson(proximaAula));
        savedInstanceState.putBoolean(IS_GEO, isGeo);
        savedInstanceState.putString(VALIDADE, validade);
        savedInstanceState.putString(TOKEN, token);
        savedInstanceState.putInt(PARTICIPANTE_ID, participanteId);
        savedInstanceState.putInt(PERFIL_SELECIONADO, perfilSelecionado);

    }

    @Override
    protected void getLayoutField(View view) {
        mMenuCidadao = view.findViewById(R.id.view_menu_cidadao);
        mMenuServidor = view.findViewById(R.id.view_menu_servidor);

        mTituloCurso = view.findViewById(R.id.txt_titulo_curso);
        mDataCurso = view.findViewById(R.id.txt_data_curso);
        mLocalCurso = view.findViewById(R.id.txt_local_curso);

        mMsgNotProximaAula = view.findViewById(R.id.sem_registro_proxima_aula);
        mMsgNot = view.findViewById(R.id.template_sem_registro);
        mViewConteudo = view.findViewById(R.id.view_conteudo);
        mViewProximasAulas = view.findViewById(R.id.view_proximas_aulas);
        mIconMarcarPresenca = view.findViewById(R.id.template_marcar_presenca);
        mMenuOpcoes = view.findViewById(R.id.layoutmenus);

        mIconCheckCidadao = (ImageView) view.findViewById(R.id.icon_check_cidadao);
        mIconCheckServidor = (ImageView) view.findViewById(R.id.icon_check_servidor);

        mBtnCursos = (Button) view.findViewById(R.id.bt_cursos);
        mBtnMinhaAgenda = (Button) view.findViewById(R.id.btn_minha_agenda);
        mProximaAula = view.findViewById(R.id.view_card_proxima_aula);
        recyclerViewAulas = (RecyclerView) view.findViewById(R.id.recycler_proximas_aulas);
    }

    @Override
    protected void setLayoutView(View view, Bundle savedInstanceState) {

        // Configures the shared toolbar and status bar through the base class before any data is
        // shown.
        setTextColorTitle(-1);
        setIconeBar(R.drawable.ic_seta_voltar);
        setTitle(getString(R.string.title_aprendere));
        atualizarStatusBar(R.color.statusbar);

        ((MainActivity) activity).exibirBottomNavigationView();

        // Restores only when the system recreated the fragment. A missing profile entry falls back
        // to PERFIL_CIDADAO rather than 0, so a restored screen never re-picks its profile by list
        // order.
        if (savedInstanceState != null) {
            dadosAprendere = new Gson().fromJson(savedInstanceState.getString(DADOSAPRENDERE), AprendereInicioResponse.class);
            proximaAula = new Gson().fromJson(savedInstanceState.getString(PROXIMA_AULA), AgendaAprendereResponse.class);

            validade = savedInstanceState.getString(VALIDADE);
            token = savedInstanceState.getString(TOKEN);
            isGeo = savedInstanceState.getBoolean(IS_GEO);
            participanteId = savedInstanceState.getInt(PARTICIPANTE_ID, 0);
            perfilSelecionado = savedInstanceState.getInt(PERFIL_SELECIONADO, PERFIL_CIDADAO);
        }

        // The adapter is created once and reused when the view is recreated, so the list keeps its
        // data and this fragment stays its listener.
        if (adapterAgenda == null) {
            adapterAgenda = new CardAgendaCursosAdapter(this);
        }

        recyclerViewAulas.setHasFixedSize(true);
        recyclerViewAulas.setLayoutManager(new LinearLayoutManager(activity));
        recyclerViewAulas.setAdapter(adapterAgenda);
    }

    @Override
    protected void setViewEvent(View view, Bundle savedInstanceState) {
        mMenuServidor.setOnClickListener(this);
        mMenuCidadao.setOnClickListener(this);
        mBtnCursos.setOnClickListener(this);
        mBtnMinhaAgenda.setOnClickListener(this);
        mProximaAula.setOnClickListener(this);
        mIconMarcarPresenca.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Every branch clears mDetalhes first, so returning from the page opened here does not pop
        // up an old details dialog again. Choosing a profile menu entry sets perfilSelecionado
        // before popularDados, which then binds that profile if the response contains one of that
        // type.
        switch (view.getId()) {
            case R.id.bt_cursos:
                mDetalhes = null;
                Bundle bundle = new Bundle();
                bundle.putString(TOKEN, token);
                ((MainActivity) activity).navigatePage(R.id.action_navigation_aprendere_to_navigation_aprendere_mais_cursos, bundle);
                break;
            case R.id.btn_minha_agenda:
                mDetalhes = null;
                bundle = new Bundle();
                bundle.putString(TOKEN, token);
                bundle.putInt(PARTICIPANTE_ID, participanteId);
                ((MainActivity) activity).navigatePage(R.id.action_navigation_aprendere_to_navigation_aprendere_agenda, bundle);
                break;
            case R.id.template_marcar_presenca:
                mDetalhes = null;
                abrirModalMarcarPresenca();
                break;
            case R.id.view_card_proxima_aula:
                mDetalhes = null;
                // Reuses the list's selection path with position 0 and method 0, so the next-class
                // card requests details exactly as a list row does.
                onSelected(proximaAula, 0, 0);
                break;
            case R.id.view_menu_cidadao:
                mDetalhes = null;
                perfilSelecionado = PERFIL_CIDADAO;
                popularDados();
                break;
            case R.id.view_menu_servidor:
                mDetalhes = null;
                perfilSelecionado = PERFIL_SERVIDOR;
                popularDados();
                break;
        }
        // The base class gets every click after this switch, including ids not handled here.
        super.onClick(view);
    }

    @Override
    public void onResume() {
        super.onResume();
        // GPS is started early so a coordinate may already be known when the QR code card asks for
        // one.
        activity.getGpsUtil().startGPS();
        // Data is reloaded on every resume, not only on first display.
        carregar();

        // Reopens the details dialog the user had open before leaving, for example after tapping
        // its "Mais informações" button and coming back.
        if (mDetalhes != null)
            abrirModalDetalhesAgenda(mDetalhes);

        // The flag is cleared right after use, so only the first resume after the location screen
        // reopens the attendance dialog.
        if (isGeo) {
            abrirModalMarcarPresenca();
            isGeo = !isGeo;
        }
    }

    @Override
    public void onRefresh() {
        // Clearing the cached response means that if the reload fails, popularDados finds no data
        // and shows the empty message instead of stale classes.
        dadosAprendere = null;
        carregar();
        super.onRefresh();
    }

    private void abrirModalDetalhesAgenda(final AprendereDetalhesAgendaResponse detalhes) {
        // Stored before showing, so onResume can rebuild the same dialog after the user returns
        // from the "Mais informações" page.
        mDetalhes = detalhes;

        View view = AprendereDetalhesAgendaResponse.popularViewModel(activity, detalhes.entidade);

        CustomDialog.Builder dialog = new CustomDialog.Builder(activity)
                .setTitle("Detalhes")
                .setPainelButtonsVisible(View.GONE)
                .setIconClosedVisible(View.VISIBLE)
                .setmTitleColor(R.color.app_titulo)
                .setTitleStyle(0)
                .setBacgroundColor(R.color.app_white)
                .setContentView(view)
                .setExtraButton("Mais informações", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Navigates using the class's gradeId and then closes the dialog.
                        // mDetalhes stays set, which is what makes the dialog reappear on return.
                        AprendereDetalhesAgendaResponse.abrirMaisInformacao(activity, detalhes.entidade.gradeId, R.id.action_navigation_aprendere_to_navigation_aprendere_webview, "Detalhes");
                        dialog.dismiss();
                    }
                });

        dialog.show();
    }

    /**
     * The value is passed to getDpToPx as a dp count when sizing the QR code.
     */
    private float getSize() {
        return ((MainActivity) activity).getdpWidth();
    }

    /**
     * Converts with the display density and rounds to the nearest pixel. Example: 176 dp on a
     * density of 2.0 gives 352 px.
     */
    private int getDpToPx(int dp) {
        Resources r = activity.getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }

    /**
     * Builds the attendance dialog's content from proximaAula, so it must only be called while
     * proximaAula is non-null.
     */
    private View popularModalMarcarPresenca() {
        final View view = activity.getLayoutInflater().inflate(R.layout.template_modal_curso_presenca, null);

        TextView txtTitulo = view.findViewById(R.id.txt_titulo);
        TextView txtTurma = view.findViewById(R.id.txt_turma);
        final ImageView imgQrCode = view.findViewById(R.id.img_qrcode);
        View cardQrCode = view.findViewById(R.id.card_registrar_qr_code);
        View cardLocalizacao = view.findViewById(R.id.card_registrar_localizacao);

        txtTitulo.setText(proximaAula.descricaoCurso);
        txtTurma.setText("Turma Nº " + proximaAula.turma);

        // A QR image is generated only when the class allows QR attendance and has a non-empty
        // qrcode value; otherwise a course icon takes its place.
        if (proximaAula.permitePresencaQrcode) {
            try {
                if (Util.temValor(proximaAula.qrcode))
                    new Thread(new Runnable() {
                        public void run() {

                            // The background thread immediately posts all the work to the UI
                            // thread, so encoding, setting the bitmap and saving the image all
                            // happen there.
                            activity.runOnUiThread(new Runnable() {
                                public void run() {

                                    try {
                                        int tamanhoMaximo = Math.round(getSize());

                                        MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
                                        // The side length is the screen size minus 184, converted
                                        // to pixels. Example: 360 gives 176 dp, which is 352 px at
                                        // density 2.0. A size of 184 or less gives 0 or less, so
                                        // 200 dp is used instead.
                                        int tamanhoImagem = getDpToPx(tamanhoMaximo - 184);

                                        if (tamanhoImagem <= 0)
                                            tamanhoImagem = getDpToPx(200);

                                        BitMatrix bitMatrix = multiFormatWriter.encode(proximaAula.qrcode, BarcodeFormat.QR_CODE, tamanhoImagem, tamanhoImagem);

                                        BarcodeEncoder barcodeEncoder = new BarcodeEncoder();

                                        Bitmap bitmap = barcodeEncoder.createBitmap(bitMatrix);
                                        imgQrCode.setImageBitmap(bitmap);

                                        // The generated QR bitmap is also handed to
                                        // Util.salvarImagem in addition to being shown.
                                        Util.salvarImagem(bitmap, activity);
                                    } catch (WriterException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });

                        }
                    }).start();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // This runs before abrirModalMarcarPresenca assigns the new builder, so it
                // dismisses any attendance dialog left over from an earlier opening.
                if (dialogMarcarPresenca != null)
                    dialogMarcarPresenca.dismiss();
            }
        } else
            imgQrCode.setImageResource(R.drawable.icn_cursos);

        // Each attendance card is shown only when the class allows that method; a class allowing
        // neither shows only the title, class number and icon.
        cardQrCode.setVisibility(proximaAula.permitePresencaQrcode ? View.VISIBLE : View.GONE);
        cardLocalizacao.setVisibility(!proximaAula.permitePresencaGeo ? View.GONE : View.VISIBLE);

        cardLocalizacao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Set before navigating so that the resume after the location screen reopens this
                // dialog.
                isGeo = true;
                Bundle bundle = new Bundle();

                // The class is passed as a JSON string under the key "aula", next to the token and
                // participant id, for the location screen to read.
                bundle.putSerializable("aula", new Gson().toJson(proximaAula));
                bundle.putSerializable(TOKEN, token);
                bundle.putSerializable(PARTICIPANTE_ID, participanteId);

                ((MainActivity) activity).navigatePage(R.id.action_navigation_aprendere_to_navigation_localizacao_curso, bundle);
                if (dialogMarcarPresenca != null)
                    dialogMarcarPresenca.dismiss();
            }
        });

        cardQrCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The scanner is launched only once the GPS listener reports ready and a
                // coordinate exists; otherwise a toast explains that the location could not be
                // found.
                activity.getGpsUtil().startGPS(new GpsUtil_V2.GpsReadyListener() {
                    public void onGpsReady() {
                        if (activity.getGpsUtil().getCoordenada() != null) {
                            EnderecoModel enderecoModel = activity.getGpsUtil().getCoordenada();

                            // Cleared so that coming back from the scanner does not trigger the
                            // attendance dialog in onResume.
                            isGeo = false;
                            boolean autoFocus = true;
                            boolean useFlash = false;
                            Intent it = BarcodeReaderActivity.getLaunchIntent(activity, autoFocus, useFlash);
                            // The extras tell the scanner it is in the course screen mode and give
                            // it the class, participant, token and position needed to record
                            // attendance.
                            it.putExtra("modoTela", BarcodeReaderActivity.TELA_APRENDERE);
                            it.putExtra("gradeId", proximaAula.gradeId);
                            it.putExtra("participanteId", participanteId);
                            it.putExtra(TOKEN, token);

                            it.putExtra("latitude", enderecoModel.Latitude);
                            it.putExtra("longitude", enderecoModel.Longitude);

                            startActivity(it);
                        } else
                            showLongToast("Não foi possível obter a localização.");
                    }
                });
            }
        });

        return view;
    }

    private void abrirModalMarcarPresenca() {
        // The content is built before the builder is assigned, so code inside
        // popularModalMarcarPresenca sees the previous dialogMarcarPresenca.
        View view = popularModalMarcarPresenca();

        dialogMarcarPresenca = new CustomDialog.Builder(activity)
                .setTitle("Confirmar Presença")
                .setPainelButtonsVisible(View.GONE)
                .setIconClosedVisible(View.VISIBLE)
                .setmTitleColor(R.color.app_titulo)
                .setTitleStyle(0)
                .setBacgroundColor(R.color.app_white)
                .setContentView(view)
                .setBtnExtraBackgroundColor(R.drawable.template_button_checkout)
                .setBtnExtraTextColor(R.color.pmc_app_claro1)
                .setExtraButton("Cancelar", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        dialogMarcarPresenca.show();
    }

    /**
     * Picks the profile to show. With perfilSelecionado 0, the first profile of either known type
     * in list order wins; otherwise only a profile of the chosen type matches. Example: perfis
     * [servidor id 7, cidadao id 3] with 0 selected gives participanteId 7, and with
     * PERFIL_CIDADAO gives 3. If no profile matches, nothing is bound and the previous screen
     * content stays.
     */
    private void popularDados() {
        if (validarPerfilUsuario()) {
            // The cidadao/servidor switch menu appears only when the response holds more than one
            // profile.
            if (dadosAprendere.entidade.perfis.size() > 1)
                mMenuOpcoes.setVisibility(View.VISIBLE);
            else
                mMenuOpcoes.setVisibility(View.GONE);

            for (PerfilAprendereResponse perfil : dadosAprendere.entidade.perfis) {
                if (perfil.tipo == PERFIL_CIDADAO && (perfilSelecionado == 0 || perfilSelecionado == PERFIL_CIDADAO)) {
                    participanteId = perfil.id;
                    perfilSelecionado = PERFIL_CIDADAO;
                    popularDados(perfil);
                    mIconCheckServidor.setImageResource(R.drawable.icn_check_selecao_inativo);
                    mIconCheckCidadao.setImageResource(R.drawable.icn_check_selecao_ativo);
                    return;
                } else if (perfil.tipo == PERFIL_SERVIDOR && (perfilSelecionado == 0 || perfilSelecionado == PERFIL_SERVIDOR)) {
                    participanteId = perfil.id;
                    perfilSelecionado = PERFIL_SERVIDOR;
                    popularDados(perfil);
                    mIconCheckServidor.setImageResource(R.drawable.icn_check_selecao_ativo);
                    mIconCheckCidadao.setImageResource(R.drawable.icn_check_selecao_inativo);
                    return;
                }
            }
        }
    }

    /**
     * Splits the agenda: the first class goes to the next-class card and the rest go to the list.
     * Example: three classes give the card item 0 and a list of two. One class gives the card and
     * the "no records" message in place of the list.
     */
    private void popularDados(PerfilAprendereResponse perfil) {
        if (validarAgenda(perfil)) {
            List<AgendaAprendereResponse> proximasaulas = null;
            AgendaAprendereResponse primeiroCurso = null;

            if (perfil.agenda != null && perfil.agenda.size() > 0) {
                // The agenda is copied so that removing the first item does not change the list
                // inside dadosAprendere, which is saved and may be bound again.
                proximasaulas = new ArrayList<>(perfil.agenda);
                primeiroCurso = proximasaulas.get(0);
                proximasaulas.remove(0);
            }

            popularProximoCurso(primeiroCurso);

            if (proximasaulas != null && proximasaulas.size() > 0) {
                mViewProximasAulas.setVisibility(View.VISIBLE);
                adapterAgenda.setData(proximasaulas);
                mMsgNotProximaAula.setVisibility(View.GONE);
            } else {
                mViewProximasAulas.setVisibility(View.GONE);
                TextView msg = mMsgNotProximaAula.findViewById(R.id.msg_not);
                msg.setText("NÃO ENCONTRAMOS NENHUM REGISTRO DE CURSOS.");
                mMsgNotProximaAula.setVisibility(View.VISIBLE);
            }
        } else
            popularProximoCurso(null);
    }

    /**
     * A null argument clears proximaAula, which also hides the mark-attendance icon. The icon is
     * shown only for a class whose permitePresenca is true.
     */
    private void popularProximoCurso(AgendaAprendereResponse primeiroCurso) {

        // On null, the card's text views keep their old text; only the attendance icon is hidden.
        if (primeiroCurso != null) {
            proximaAula = primeiroCurso;

            mTituloCurso.setText(primeiroCurso.descricaoCurso);
            mDataCurso.setText(primeiroCurso.dataAulaDesc);
            mLocalCurso.setText(primeiroCurso.local);
        } else {
            proximaAula = null;
        }

        if (proximaAula != null)
            mIconMarcarPresenca.setVisibility(proximaAula.permitePresenca ? View.VISIBLE : View.GONE);
        else
            mIconMarcarPresenca.setVisibility(View.GONE);
    }

    /**
     * Returns true only for a non-empty agenda. Either result also switches between the "no
     * records" message and the main content.
     */
    private boolean validarAgenda(PerfilAprendereResponse perfil) {
        if (perfil.agenda == null || perfil.agenda.size() <= 0) {
            TextView msg = mMsgNot.findViewById(R.id.msg_not);
            msg.setText("NÃO ENCONTRAMOS NENHUM REGISTRO DE CURSOS.");
            mMsgNot.setVisibility(View.VISIBLE);
            mViewConteudo.setVisibility(View.GONE);
            return false;
        } else {
            mMsgNot.setVisibility(View.GONE);
            mViewConteudo.setVisibility(View.VISIBLE);
            return true;
        }
    }

    /**
     * Returns false when the response, its entidade, or its profile list is missing or empty, and
     * shows the same "no records" state as validarAgenda.
     */
    private boolean validarPerfilUsuario() {
        if (dadosAprendere == null || dadosAprendere.entidade == null || dadosAprendere.entidade.perfis == null || dadosAprendere.entidade.perfis.size() <= 0) {
            TextView msg = mMsgNot.findViewById(R.id.msg_not);
            msg.setText("NÃO ENCONTRAMOS NENHUM REGISTRO DE CURSOS.");
            mMsgNot.setVisibility(View.VISIBLE);
            mViewConteudo.setVisibility(View.GONE);
            return false;
        } else {
            mMsgNot.setVisibility(View.GONE);
            mViewConteudo.setVisibility(View.VISIBLE);
            return true;
        }
    }

    @Override
    public void postExecuteTask(Object object, int taskCode) {
        // Results are routed by the code each task was created with: 528 comes from carregar and
        // 530 comes from onSelected.
        switch (taskCode) {
            case 528:
                if (object instanceof AprendereInicioResponse) {
                    dadosAprendere = (AprendereInicioResponse) object;

                    // The token is replaced even if the new one is null. The expiry keeps its
                    // previous value when the response has none.
                    if (dadosAprendere.entidade != null) {
                        token = dadosAprendere.entidade.token;
                        validade = dadosAprendere.entidade.validade != null ? dadosAprendere.entidade.validade : validade;
                    }
                }
                // The refresh spinner stops and the screen is rebound even when the result is not
                // the expected type. In that case dadosAprendere keeps whatever it held before, or
                // null after a pull-to-refresh.
                stopSwipeRefresh();
                popularDados();
                break;
            case 530:
                if (object instanceof AprendereDetalhesAgendaResponse) {
                    AprendereDetalhesAgendaResponse dadosAgenda = (AprendereDetalhesAgendaResponse) object;
                    abrirModalDetalhesAgenda(dadosAgenda);
                }
                break;
        }
    }

    /**
     * Queues the load with code 528 on the base class's task service, and the response comes back
     * through postExecuteTask.
     */
    private void carregar() {
        AprendereTask task = new AprendereTask(this, 528);
        getTaskService().addTask(task);
    }

    /**
     * Called by the adapter for a list row and by the next-class card. The object must be an
     * AgendaAprendereResponse, since it is cast without a check.
     */
    @Override
    public void onSelected(Object object, int position, int method) {
        AgendaAprendereResponse aula = (AgendaAprendereResponse) object;

        // The request combines the class's ead flag and gradeId with this screen's current
        // participant and token, so it uses whichever profile popularDados selected last.
        AprendereDetalhesAgendaRequest detalhesAgendaRequest = new AprendereDetalhesAgendaRequest();
        detalhesAgendaRequest.ead = aula.ead;
        detalhesAgendaRequest.gradeId = aula.gradeId;
        detalhesAgendaRequest.participanteId = participanteId;
        detalhesAgendaRequest.token = token;

        AprendereTask task = new AprendereTask(this, 530, detalhesAgendaRequest);
        getTaskService().addTask(task);
    }
}
