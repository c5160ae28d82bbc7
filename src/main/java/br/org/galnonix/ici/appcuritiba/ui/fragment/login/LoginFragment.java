/*
 * Runs the login screen. Each time it starts it registers runtime permissions with the base class,
 * and when the check reports back it may queue a version check and, if the shared user's e-cidadão
 * login is valid and the activity is not returning, go on to log in. Background UsuarioTask
 * results come back through postExecuteTask, keyed by numeric ids. Depending on the id, the flow
 * moves to the outdated-version screen, to the e-cidadão login screen or to doLogin. doLogin reads
 * the shared AppCuritiba.usuario, subscribes push topics and opens the main screen, and it casts
 * the host to LoginActivity, so only that activity can host this fragment.
 */
package br.org.galnonix.ici.appcuritiba.ui.fragment.login;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import br.org.galnonix.ici.appcuritiba.AppCuritiba;
import br.org.galnonix.ici.appcuritiba.R;
import br.org.galnonix.ici.appcuritiba.controller.client.request.Notificacao;
import br.org.galnonix.ici.appcuritiba.controller.client.response.ValidaVersaoResponse;
import br.org.galnonix.ici.appcuritiba.controller.firebase.FirebaseMessaging;
import br.org.galnonix.ici.appcuritiba.controller.task.UsuarioTask;
import br.org.galnonix.ici.appcuritiba.model.usuario.Topico;
import br.org.galnonix.ici.appcuritiba.model.usuario.Usuario;
import br.org.galnonix.ici.appcuritiba.ui.activity.BaseNavigation;
import br.org.galnonix.ici.appcuritiba.ui.activity.LoginActivity;
import br.org.galnonix.ici.appcuritiba.ui.fragment.ecidadao.LoginECidadaoFragment;
import br.org.galnonix.ici.icilibrary.controller.util.FingerPrint;
import br.org.galnonix.ici.icilibrary.ui.fragment.BaseFragmentPermission;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public class LoginFragment extends BaseFragmentPermission implements BaseFragmentPermission.PermissionCheckListener, View.OnClickListener, FingerPrint.FingerPrintListener {

    private static final String TAG = "LOGIN";
    /**
     * Name of the private SharedPreferences file that verificarDigital reads the fingerprint-login
     * flag from.
     */
    public static String PREFERENCES_LOGIN = "PREFERENCES_LOGIN";
    /**
     * Created only in verificarDigital, and only when the flag is set and the device has hardware
     * and an enrolled fingerprint.
     */
    private FingerPrint fingerPrint;
    private Button entrarApp;
    /**
     * Taken from the activity in doLogin and passed on to the main screen.
     */
    private Notificacao notificacao;

    public static LoginFragment newInstance(){
        LoginFragment fragment = new LoginFragment();
        fragment.setArguments();

        return fragment;
    }

    @Override
    public String getTAG() {
        return TAG;
    }

    @Override
    public void getLayoutField(View view) {
        // Kept so doLogin can hide this button once login goes ahead.
        entrarApp = view.findViewById(R.id.entrarApp);
    }

    @Override
    protected void loadData() {

    }

    @Override
    public void setFragmentArguments(Bundle args) {

    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public Bundle getFragmentArgs(Bundle outState) {
        return super.getFragmentArgs(outState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        return inflater.inflate(R.layout.fragment_login, container, false);
    }

    @Override
    public void setLayoutView(View view, Bundle savedInstanceState) {}

    @Override
    public void setViewEvent(View view, Bundle savedInstanceState) {}

    @Override
    protected synchronized void verificaPermissoes(BaseFragmentPermission.PermissionCheckListener permissionCheckListener) {
        // The list is built before super.verificaPermissoes runs the check, and super reports back
        // through the listener.
        addPermissionCheck(Manifest.permission.ACCESS_COARSE_LOCATION);
        addPermissionCheck(Manifest.permission.ACCESS_FINE_LOCATION);

        // POST_NOTIFICATIONS exists only from API 33 (TIRAMISU), so older devices skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            addPermissionCheck(Manifest.permission.POST_NOTIFICATIONS);
        }

        // From API 28 (P) the biometric permission is requested, and below it the older
        // fingerprint one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            addPermissionCheck(Manifest.permission.USE_BIOMETRIC);
        } else {
            addPermissionCheck(Manifest.permission.USE_FINGERPRINT);
        }

        addPermissionCheck(Manifest.permission.CAMERA);
        addPermissionCheck(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        super.verificaPermissoes(permissionCheckListener);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Passing this sends the permission result to onResultPermissionCheck, and because this
        // runs in onStart the flow restarts every time the fragment becomes visible again.
        verificaPermissoes(this);
    }

    @Override
    public void onResultPermissionCheck(boolean permissionDenied) {
        // permissionDenied is not read, so the same steps follow whether or not a permission was
        // refused.
        if(!AppCuritiba.usuario.versaoValida) {
            validarVessao();
        }

        // Both branches can fire in one call: a version check is queued and doLogin still runs if
        // the e-cidadão login is already valid.
        if(!activity.voltando && AppCuritiba.usuario.loginEcidadaoValido) {
            doLogin();
        }
    }

    @Override
    public synchronized void postExecuteTask(Object result, int postId) {
        // 717465 is the version check queued by validarVessao, and 599557 and 599559 are login
        // outcomes. Other ids, such as 529557 from the topic tasks in firebaseMessagingTopic,
        // match no case and are ignored.
        switch (postId) {
            // version check
            case 717465:
                if(result instanceof ValidaVersaoResponse) {
                    // Storing the answer on the shared user makes later permission results skip
                    // the version check.
                    AppCuritiba.usuario.versaoValida = ((ValidaVersaoResponse) result).valida;
                    if(!AppCuritiba.usuario.versaoValida) {
                        ValidaVersaoFragment fragment = ValidaVersaoFragment.newInstance();
                        activity.replaceFragment(fragment);
                    } else {
                        LoginECidadaoFragment fragment = LoginECidadaoFragment.newInstance();
                        activity.replaceFragment(fragment);
                    }
                } else if(result instanceof String) {
                    // A String result is treated as an error message and shown as is.
                    showLongToast(result.toString());
                } else {
                    showLongToast("Não foi possível validar a versão do aplicativo.");
                }
                break;
            // login
            case 599557:
                if(result instanceof Usuario) {
                    String sessao = AppCuritiba.usuario.sessaoCidadao;

                    Usuario usuario = (Usuario) result;

                    AppCuritiba.usuario.sessaoCidadao = sessao;
                    // Setting this flag makes doLogin take the logged-in branch rather than going
                    // back to the e-cidadão screen.
                    AppCuritiba.usuario.loginEcidadaoValido = true;
                    ((LoginActivity) activity).setUsuarioLogado(usuario);

                    // doLogin works from AppCuritiba.usuario, not from the usuario returned here.
                    doLogin();
                } else if(result instanceof String) {
                    // Dismissing the error dialog still calls doLogin, which then goes by the
                    // current flags: back to e-cidadão login if the login is not valid, otherwise
                    // on to the main screen.
                    getDialog("", (String) result, "Ok", null, false, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();

                            doLogin();
                        }
                    }).show();
                } else {
                    showLongToast("Não foi possível efetuar o login.");
                }
                break;
            // login not validated
            case 599559:
                // The login was not accepted, so the user is sent to sign in through e-cidadão.
                logarECidadao();
                break;
        }
    }

    private void validarVessao() {
        activity.showProgessModal("Carregando...");

        // The result comes back to postExecuteTask under id 717465.
        getTaskService().addTask(new UsuarioTask(717465, this));
    }

    private void logarECidadao() {
        LoginECidadaoFragment fragment = LoginECidadaoFragment.newInstance();
        activity.replaceFragment(fragment);
    }

    /**
     * Proceeds only with a valid e-cidadão login and a positive user id. For example, a valid
     * login with id 0 only shows a toast and stays on this screen.
     */
    private void doLogin() {
        Usuario usuario = AppCuritiba.usuario;
        LoginActivity activity = (LoginActivity) this.activity;

        if(!usuario.loginEcidadaoValido) {
            logarECidadao();
        } else {

            if (usuario.id > 0) {
                entrarApp.setVisibility(View.GONE);

                activity.setUsuarioLogado(usuario);

                firebaseMessagingTopic(usuario);

                notificacao = activity.getNotificacao();

                BaseNavigation.goToMain(this.activity, notificacao);

                // Called after navigation has been started with the notification read just above.
                activity.resetParams();
            } else {
                showLongToast("Não foi possível efetuar o login");
            }
        }
    }

    // Topic types: 1 = geral, 2 = bairro, 3 = faixa etaria
    private void firebaseMessagingTopic(final Usuario usuario) {
        // Each topic type starts out marked for subscription, and stored topics clear the flags.
        // Any stored type 1 topic clears the general flag. A type 2 or 3 topic clears its flag
        // only when its name equals the name derived from the current user data.
        boolean subscribeGeral = true;
        boolean subscribeBairro = true;
        boolean subscribeFaixaEtaria = true;

        // With an empty list all three flags stay true, so all three topic records are queued.
        if(usuario.topicos.size() > 0) {
            for (Topico topico: usuario.topicos) {
                switch (topico.getTipoTopico()) {
                    case 2:
                        String topicBairro = FirebaseMessaging.getTopicBairro(usuario.topicoBairro);

                        // The flag is overwritten for each type 2 entry, so the last one decides.
                        // If the first matches and the second does not, the bairro topic is still
                        // queued.
                        subscribeBairro = !topico.getTopico().equals(topicBairro);
                        break;
                    case 1:
                        subscribeGeral = false;
                        break;
                    case 3:
                        String topicTopicFaixaEtaria = FirebaseMessaging.getTopicTopicFaixaEtaria(usuario.topicoIdade);

                        subscribeFaixaEtaria = !topico.getTopico().equals(topicTopicFaixaEtaria);
                        break;
                }
            }
        }

        if(subscribeGeral) {
            Topico topico = new Topico();
            topico.setTopico(FirebaseMessaging.getTopicGeral());
            topico.setTipoTopico(1);
            topico.setUsuarioId(usuario.id);

            // Each missing topic is sent as a UsuarioTask with id 529557.
            getTaskService().addTask(new UsuarioTask(this, 529557, topico));
        }

        if(subscribeBairro) {
            Topico topico = new Topico();
            topico.setTopico(FirebaseMessaging.getTopicBairro(usuario.bairro));
            topico.setTipoTopico(2);
            topico.setUsuarioId(usuario.id);

            getTaskService().addTask(new UsuarioTask(this, 529557, topico));
        }

        if(subscribeFaixaEtaria) {
            Topico topico = new Topico();
            topico.setTopico(FirebaseMessaging.getTopicTopicFaixaEtaria(usuario.topicoIdade));
            topico.setTipoTopico(3);
            topico.setUsuarioId(usuario.id);

            getTaskService().addTask(new UsuarioTask(this, 529557, topico));
        }

        // Runs on every login whatever the flags above. On success it stores the token in the
        // static FIREBASE_TOKEN, subscribes all three topics using the global push setting, then
        // calls updateToken. On failure it only logs and subscribes nothing.
        com.google.firebase.messaging.FirebaseMessaging.getInstance().getToken()
            .addOnCompleteListener(new OnCompleteListener<String>() {
                @Override
                public void onComplete(@NonNull Task<String> task) {
                    if (!task.isSuccessful()) {
                        Log.w(TAG, "Fetching FCM registration token failed", task.getException());
                        return;
                    }

                    // Get new FCM registration token
                    FirebaseMessaging.FIREBASE_TOKEN = task.getResult();

                    FirebaseMessaging.subscribeTopicBairro(usuario.bairro, AppCuritiba.getGeralPushHabilitado());
                    FirebaseMessaging.subscribeTopicFaixaEtaria(usuario.topicoIdade, AppCuritiba.getGeralPushHabilitado());
                    FirebaseMessaging.subscribeTopicGeral(AppCuritiba.getGeralPushHabilitado());
                    FirebaseMessaging.updateToken();
                }
            });
    }

    @Override
    public void onFingerPrintResult(boolean success) {
        // A failed read does nothing, and the user stays on this screen.
        if(success) {
            doLogin();
        }
    }

    private void verificarDigital() {
        SharedPreferences acbPreferences = activity.getSharedPreferences(PREFERENCES_LOGIN, Context.MODE_PRIVATE);

        // The flag defaults to false, so without a stored value fingerprint login never starts.
        if(!acbPreferences.getBoolean("TOUCH_ID_LOGIN_3", false))
            return ;

        if(FingerPrint.isHardwareSupported(activity) && FingerPrint.hasFingerPrint(activity)){
            fingerPrint = new FingerPrint(this,this);
            // The sensor result arrives in onFingerPrintResult, since this fragment is passed as
            // the listener.
            fingerPrint.startTouchSensor();
        }
    }
}
