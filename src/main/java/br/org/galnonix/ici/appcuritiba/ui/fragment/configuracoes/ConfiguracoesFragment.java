/*
 * Settings screen that toggles notification topics, fingerprint login and event categories, and
 * links to onboarding, screen ordering and the store page. setLayoutView loads the switch states
 * from two SharedPreferences files, and setPreferences must run before setSwitch because setSwitch
 * reads both. Each switch change is written back in onCheckedChanged. The general switch
 * subscribes or unsubscribes Firebase topics at once. The bulletin switch may queue a
 * BoletimTransitoTask whose result arrives in postExecuteTask under action 598. Event categories
 * are copied into listaCategoriasSalvas, shown by CategoriaEventoAdapter, and saved again through
 * alterarStatusCategoriaEvento.
 */
package br.org.galnonix.ici.appcuritiba.ui.fragment.configuracoes;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.org.galnonix.ici.appcuritiba.AppCuritiba;
import br.org.galnonix.ici.appcuritiba.R;
import br.org.galnonix.ici.appcuritiba.controller.client.response.boletim.BoletimBairrosVinculadosResponse;
import br.org.galnonix.ici.appcuritiba.controller.firebase.FirebaseMessaging;
import br.org.galnonix.ici.appcuritiba.controller.task.UsuarioTask;
import br.org.galnonix.ici.appcuritiba.controller.task.boletimTrasito.BoletimTransitoTask;
import br.org.galnonix.ici.appcuritiba.model.evento.CategoriaEvento;
import br.org.galnonix.ici.appcuritiba.model.usuario.Topico;
import br.org.galnonix.ici.appcuritiba.ui.activity.MainActivity;
import br.org.galnonix.ici.appcuritiba.ui.fragment.adapter.CategoriaEventoAdapter;
import br.org.galnonix.ici.appcuritiba.ui.fragment.base.BaseFragmentApp;
import br.org.galnonix.ici.appcuritiba.ui.fragment.login.LoginFragment;
import br.org.galnonix.ici.icilibrary.controller.util.FingerPrint;

import java.util.ArrayList;
import java.util.List;

public class ConfiguracoesFragment extends BaseFragmentApp implements CompoundButton.OnCheckedChangeListener {

    public static final String TAG = "CONFIGURACOES";
    /**
     * The two expandable sections; opening one through onClick closes the other.
     */
    private LinearLayout notificacoes_lista, categoria_evento_lista;

    /**
     * Arrows rotated to 90 while their section is open and back to 0 when it is closed.
     */
    private ImageView notificacoes_seta, categoria_evento_seta;
    private SwitchCompat switchBoletim, switchGeral, cbTouchBiometria;
    /**
     * preferences holds the notification switch states, and preferencesLogin is the login file
     * that holds the fingerprint flag; setPreferences opens each file once.
     */
    private SharedPreferences preferences, preferencesLogin;
    private TextView txtVersaoApp;

    private RecyclerView rcvCategoriaEvento;

    /**
     * Shared with the adapter; cleared and refilled each time categories are loaded, and edited in
     * place by alterarStatusCategoriaEvento.
     */
    private List<CategoriaEvento> listaCategoriasSalvas = new ArrayList<>();


    @Override
    public String getTAG() {
        return TAG;
    }

    @Override
    public View onCreateView(LayoutInflater inflanter, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflanter, container, savedInstanceState);

        return inflanter.inflate(R.layout.fragment_configuracoes, container, false);

    }

    @Override
    protected void getLayoutField(View view) {
        notificacoes_seta = (ImageView) view.findViewById(R.id.notificacoes_seta);
        categoria_evento_seta = (ImageView) view.findViewById(R.id.categoria_evento_seta);

        notificacoes_lista = (LinearLayout) view.findViewById(R.id.notificacoes_lista);
        categoria_evento_lista = (LinearLayout) view.findViewById(R.id.categoria_evento_lista);

        cbTouchBiometria = (SwitchCompat) view.findViewById(R.id.touchid_biometria);

        rcvCategoriaEvento = (RecyclerView) view.findViewById(R.id.rcv_categoria_evento);

        switchBoletim = (SwitchCompat) view.findViewById(R.id.switchBoletim);
        switchGeral = (SwitchCompat) view.findViewById(R.id.switchGeral);

        txtVersaoApp = (TextView) view.findViewById(R.id.txt_versao_app);
    }

    @Override
    protected void setViewEvent(View view, Bundle savedInstanceState) {
        view.findViewById(R.id.onboard).setOnClickListener(this);
        view.findViewById(R.id.preferencias).setOnClickListener(this);
        view.findViewById(R.id.notificacoes).setOnClickListener(this);
        view.findViewById(R.id.categoria_evento).setOnClickListener(this);
        view.findViewById(R.id.btn_buscar_atualizacao).setOnClickListener(this);

        // If these listeners are attached before setSwitch runs, its setChecked calls fire
        // onCheckedChanged for any switch whose state changes, which writes the same values back
        // and may change topic subscriptions.
        switchGeral.setOnCheckedChangeListener(this);
        switchBoletim.setOnCheckedChangeListener(this);
        cbTouchBiometria.setOnCheckedChangeListener(this);
    }

    @Override
    protected void setLayoutView(View view, Bundle savedInstanceState) {
        setTextColorTitle(Color.WHITE);

        setIconeBar(R.drawable.ic_seta_voltar);
        setTitle(getString(R.string.title_configuracoes));
        ((MainActivity) activity).exibirBottomNavigationView();
        atualizarStatusBar(R.color.statusbar);
        txtVersaoApp.setText("Versão 3.0.113");

        // Must come before setSwitch, which dereferences both preference fields.
        setPreferences();
        setSwitch();

        carregarCategoriasEnum();

    }

    @Override
    protected void setFragmentArguments(Bundle args) {

    }

    @Override
    protected void loadData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.onboard:
                Bundle bundle = new Bundle();
                bundle.putBoolean("onboard", true);
                ((MainActivity) activity).navigatePage(R.id.action_navigation_configuracoes_to_navigation_onboard, bundle);
                break;
            case R.id.preferencias:
                Bundle bundle2 = new Bundle();
                bundle2.putBoolean("origemConfiguracoe", true);
                bundle2.putBoolean("loginPosAtualizacao", false);
                ((MainActivity) activity).navigatePage(R.id.action_navigation_configuracoes_to_navigation_organizar_tela, bundle2);
                break;
            case R.id.notificacoes:
                // Accordion behaviour: opening a section hides the other one and resets its arrow,
                // and clicking the open section just closes it.
                if (notificacoes_lista.getVisibility() == View.GONE) {
                    notificacoes_lista.setVisibility(View.VISIBLE);
                    notificacoes_seta.setRotation(90);

                    categoria_evento_lista.setVisibility(View.GONE);
                    categoria_evento_seta.setRotation(0);
                } else {
                    notificacoes_lista.setVisibility(View.GONE);
                    notificacoes_seta.setRotation(0);
                }
                break;
            case R.id.categoria_evento:
                if (categoria_evento_lista.getVisibility() == View.GONE) {
                    categoria_evento_lista.setVisibility(View.VISIBLE);
                    categoria_evento_seta.setRotation(90);

                    notificacoes_lista.setVisibility(View.GONE);
                    notificacoes_seta.setRotation(0);
                } else {
                    categoria_evento_lista.setVisibility(View.GONE);
                    categoria_evento_seta.setRotation(0);
                }
                break;
            case R.id.btn_buscar_atualizacao:
                goToPlayStore();
                break;
            default:
                // Ids not handled here fall back to the base class handler.
                super.onClick(v);
        }
    }


    public void goToPlayStore() {
        final String appPackageName = getActivity().getPackageName();
        try {
            Intent intent = getActivity().getPackageManager().getLaunchIntentForPackage("com.android.vending");
            if (intent != null) {
                // A Google Play Store app is installed on the device
                intent.setComponent(new ComponentName("com.android.vending", "com.google.android.finsky.activities.LaunchUrlHandlerActivity"));
                intent.setData(Uri.parse("market://details?id=" + appPackageName));
            } else {
                // No Google Play Store app is installed on the device
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
            }
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Intent playStoreIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName));
            startActivity(playStoreIntent);
        }
    }

    @Override
    public synchronized void postExecuteTask(Object result, int action) {
        switch (action) {
            case 598:
                if (result instanceof BoletimBairrosVinculadosResponse) {
                    AppCuritiba.escreverTopicoBairro((BoletimBairrosVinculadosResponse) result);
                } else {
                    AppCuritiba.escreverTopicoBairro(null);
                }
                stopSwipeRefresh();
                break;
        }
    }

    private void setPreferences() {
        if (preferences == null) {
            preferences = activity.getSharedPreferences("PREFERENCES_NOTIFICACAO_5", Activity.MODE_PRIVATE);
        }

        if (preferencesLogin == null) {
            preferencesLogin = activity.getSharedPreferences(LoginFragment.PREFERENCES_LOGIN, Activity.MODE_PRIVATE);
        }
    }

    private void setSwitch() {

        // Both notification switches default to on when nothing is stored, and fingerprint login
        // defaults to off.
        switchGeral.setChecked(preferences.getBoolean(AppCuritiba.PREFERENCES.TOPICO_NOTIFICACAO_GERAL, true));
        switchBoletim.setChecked(preferences.getBoolean(AppCuritiba.PREFERENCES.TOPICO_NOTIFICACAO_BOLETIM_TRANSITO, true));

        boolean cbTouchTouchBiometria = preferencesLogin.getBoolean("TOUCH_ID_LOGIN_3", false);

        // A stored fingerprint flag is cleared and committed when the device lacks the hardware,
        // so on load the switch is shown off.
        if (cbTouchTouchBiometria && !FingerPrint.isHardwareSupported(activity)) {
            SharedPreferences.Editor editor = preferencesLogin.edit();
            editor.putBoolean("TOUCH_ID_LOGIN_3", false);
            editor.commit();

            cbTouchTouchBiometria = false;
        }

        cbTouchBiometria.setChecked(cbTouchTouchBiometria);

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        SharedPreferences.Editor editor;

        switch (buttonView.getId()) {
            case R.id.switchBoletim:
                // Saves the bulletin choice synchronously with commit before the neighbourhood
                // topics are rewritten.
                editor = preferences.edit();
                editor.putBoolean(AppCuritiba.PREFERENCES.TOPICO_NOTIFICACAO_BOLETIM_TRANSITO, isChecked);
                editor.commit();

                escreverTopicoBairros();

                break;
            case R.id.switchGeral:


                editor = preferences.edit();
                editor.putBoolean(AppCuritiba.PREFERENCES.TOPICO_NOTIFICACAO_GERAL, isChecked);
                editor.commit();
                // Applies isChecked to three Firebase topics (age group, neighbourhood and
                // general) at once; AppCuritiba.usuario must be non-null here.
                FirebaseMessaging.subscribeTopicFaixaEtaria(AppCuritiba.usuario.topicoIdade, isChecked);
                FirebaseMessaging.subscribeTopicBairro(AppCuritiba.usuario.bairro, isChecked);
                FirebaseMessaging.subscribeTopicGeral(isChecked);


                break;
            case R.id.touchid_biometria:
                // Turning the switch on without the hardware or without an enrolled fingerprint
                // reverts it and stores false, then explains the failed check, testing hardware
                // first. The setChecked(false) call re-enters this method with false, which takes
                // the else branch and stores false again.
                if (cbTouchBiometria.isChecked() && (!FingerPrint.isHardwareSupported(activity) || !FingerPrint.hasFingerPrint(activity))) {
                    cbTouchBiometria.setChecked(false);
                    SharedPreferences.Editor editor1 = preferencesLogin.edit();
                    editor1.putBoolean("TOUCH_ID_LOGIN_3", false);
                    editor1.apply();

                    if (!FingerPrint.isHardwareSupported(activity)) {
                        showLongToast("Sem suporte para leitura de impressão digital.");
                    } else if (!FingerPrint.hasFingerPrint(activity)) {
                        showLongToast("Nenhuma impressão digital cadastrada.");
                    }

                } else {
                    // Otherwise the switch state is stored asynchronously with apply in the same
                    // login file that preferencesLogin opens.
                    SharedPreferences sharedPreferences = activity.getSharedPreferences(LoginFragment.PREFERENCES_LOGIN, Activity.MODE_PRIVATE);
                    SharedPreferences.Editor editor2 = sharedPreferences.edit();
                    editor2.putBoolean("TOUCH_ID_LOGIN_3", cbTouchBiometria.isChecked());
                    editor2.apply();
                }
                break;
        }
    }

    private Topico RetornarTopicoDefesaCivil() {
        Topico topico = new Topico();
        topico.setTopico(FirebaseMessaging.getTopicDefesaCivil());
        topico.setTipoTopico(4);
        topico.setUsuarioId(AppCuritiba.usuario.id);

        return topico;
    }

    /**
     * Desvincula o topico
     */
    private void RemoverTopicoApi(Topico topico) {
        getTaskService().addTask(new UsuarioTask(this, 599561, topico));
    }

    /**
     * Vincula o topico
     */
    private void InscreverTopicoApi(Topico topico) {
        getTaskService().addTask(new UsuarioTask(this, 529557, topico));
    }

    private void escreverTopicoBairros() {
        // When the traffic bulletin is enabled, the linked neighbourhoods are fetched and handled
        // in postExecuteTask. Otherwise the neighbourhood topics are written with null straight
        // away.
        if (AppCuritiba.getBoletimTransitoHabilitado()) {
            getTaskService().addTask(new BoletimTransitoTask(this, 598));
        } else {
            AppCuritiba.escreverTopicoBairro(null);
        }
    }



    private void carregarCategoriasEnum() {
        // setLayoutView runs again when the screen comes back (from the onboarding or "organizar
        // tela"), so the list is emptied before the saved categories are added.
        listaCategoriasSalvas.clear();
        listaCategoriasSalvas.addAll(CategoriaEvento.atualizarPreferecias());

        // The adapter receives the list itself and this fragment, so entries changed in
        // alterarStatusCategoriaEvento are the ones it shows.
        CategoriaEventoAdapter categoriaEventoAdapter = new CategoriaEventoAdapter(listaCategoriasSalvas, this);

        rcvCategoriaEvento.setAdapter(categoriaEventoAdapter);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        rcvCategoriaEvento.setLayoutManager(layoutManager);
        // Tells RecyclerView that changes to its items do not change its own size.
        rcvCategoriaEvento.setHasFixedSize(true);
        rcvCategoriaEvento.setAdapter(categoriaEventoAdapter);
    }

    public void alterarStatusCategoriaEvento(CategoriaEvento categoriaEvento) {
        // Matches by id and copies only ativo, stopping at the first match. If no entry matches,
        // the list is still saved unchanged.
        for (CategoriaEvento categoria : listaCategoriasSalvas) {
            if (categoria.id == categoriaEvento.id) {
                categoria.ativo = categoriaEvento.ativo;
                break;
            }
        }

        // Saves the whole list, not only the entry that changed.
        AppCuritiba.salvarCategoriasEventos(listaCategoriasSalvas);
    }
}
