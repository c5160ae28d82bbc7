/*
 * Drives a sign-in screen that loads a login web page in a WebView and completes the app login
 * from it. When a page on the login host whose URL contains "redirect" finishes loading, injected
 * JavaScript passes the page's 't' field to the HTMLOUT bridge, and the session cookie is copied
 * into Constants. The token feeds a user-data task (599557), then a version check (717465), then a
 * permission check, and finally doLogin opens the main screen. A stored-session path started by a
 * fingerprint match joins the same chain at the 599557 result. State is shared through the static
 * AppCuritiba.usuario, whose sessaoCidadao and loginEcidadaoValido fields gate each later step.
 */
package br.org.galnonix.ici.appcuritiba.ui.fragment.ecidadao;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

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
import br.org.galnonix.ici.appcuritiba.ui.activity.ResetActivity;
import br.org.galnonix.ici.appcuritiba.ui.fragment.base.BaseFragmentPermissionWebViewApp;
import br.org.galnonix.ici.icilibrary.controller.task.base.AbstractTask;
import br.org.galnonix.ici.icilibrary.controller.task.base.TaskHandler;
import br.org.galnonix.ici.icilibrary.controller.util.Constants;
import br.org.galnonix.ici.icilibrary.controller.util.FingerPrint;
import br.org.galnonix.ici.icilibrary.controller.util.Util;
import br.org.galnonix.ici.icilibrary.ui.fragment.BaseFragment;
import br.org.galnonix.ici.icilibrary.ui.fragment.BaseFragmentPermission;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public class LoginECidadaoFragment extends BaseFragmentPermissionWebViewApp implements BaseFragmentPermission.PermissionCheckListener, FingerPrint.FingerPrintListener{

    /**
     * Its host is the only one isHostLogin accepts, so both the JavaScript hand-off and
     * processHTML depend on it.
     */
    private static final String LINK_LOGIN = "https://autenticacao-ecidadao.curitiba.pr.gov.br/00000000-0000-0000-0000-000000000000/auto?mobile=1";
    private static final String TARGET_LOGIN = "redirect";
    /**
     * Name of the private SharedPreferences file that verificarDigital reads the
     * "TOUCH_ID_LOGIN_3" flag from.
     */
    public static String PREFERENCES_LOGIN = "PREFERENCES_LOGIN";


    private FingerPrint fingerPrint;
    private Notificacao notificacao;
    /**
     * Written by the WebView client on the UI thread and read in processHTML, which WebView runs
     * on its own bridge thread; volatile makes the latest page URL visible there.
     */
    private volatile String urlPaginaAtual;

    String autCookie;

    /**
     * Sets the inherited display and URL fields, then calls setArguments(); the WebView starts on
     * LINK_LOGIN with no top bar and no loading indicator.
     */
    public static LoginECidadaoFragment newInstance() {
        LoginECidadaoFragment fragment = new LoginECidadaoFragment();
        fragment.enableTopBar = false;
        fragment.enableButtomBar = true;
        fragment.linkUrl = LINK_LOGIN;
        fragment.showLoading = false;
        fragment.setArguments();
        return fragment;
    }

    /**
     * Requests USE_BIOMETRIC on API 28 and up, USE_FINGERPRINT on API 27 only, and neither below
     * that; both location permissions are always requested. The base class then reports the
     * outcome to the listener.
     */
    protected synchronized void verificaPermissoes(BaseFragmentPermission.PermissionCheckListener permissionCheckListener){
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            addPermissionCheck(Manifest.permission.USE_BIOMETRIC);
        } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O_MR1) {
            addPermissionCheck(Manifest.permission.USE_FINGERPRINT);
        }
        addPermissionCheck(Manifest.permission.ACCESS_COARSE_LOCATION);
        addPermissionCheck(Manifest.permission.ACCESS_FINE_LOCATION);
        super.verificaPermissoes(permissionCheckListener);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so returning to the screen re-arms the fingerprint sensor when the
        // preference flag is set.
        verificarDigital();
    }

    @Override
    protected void setViewEvent(View view, Bundle savedInstanceState) {
        view.findViewById(R.id.navigation_redefenir_senha).setOnClickListener(this);
    }

    @Override
    protected void setLayoutView(View view, Bundle savedInstanceState) {
        super.setLayoutView(view, savedInstanceState);
        // The bridge name "HTMLOUT" must match the name used in the JavaScript strings built in
        // onPageFinished, or those calls reach nothing.
        webView.addJavascriptInterface(new LoadListener(LoginECidadaoFragment.this), "HTMLOUT");
        webView.setWebViewClient(getConfiguracoesWebView());
        webView.getSettings().setDomStorageEnabled(true);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.navigation_redefenir_senha:
                Intent intent = new Intent(activity, ResetActivity.class);
                activity.startActivity(intent);
                break;
            default:
                super.onClick(view);
                break;
        }
    }

    /**
     * Back reloads the current page instead of leaving the screen; getDadosCidadao also calls this
     * after a failed lookup to show the login page again.
     */
    @Override
    public void onBackPressed(){
        returnFragment();
    }

    private void returnFragment() {
        webView.reload();
    }

    /**
     * True only for an https URL whose host equals the host of LINK_LOGIN, ignoring case. For
     * example, an http URL on that host returns false, as does null.
     */
    private static boolean isHostLogin(String url) {
        if (url == null) {
            return false;
        }
        Uri uri = Uri.parse(url);
        return "https".equalsIgnoreCase(uri.getScheme())
                && Uri.parse(LINK_LOGIN).getHost().equalsIgnoreCase(uri.getHost());
    }

    @Override
    protected WebViewClient getConfiguracoesWebView(){
        return new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                urlPaginaAtual = url;
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                view.loadUrl(request.getUrl().toString());
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Recorded again on finish because redirects can change the URL after
                // onPageStarted.
                urlPaginaAtual = url;
                if (LoginECidadaoFragment.this.activity != null) {
                    LoginECidadaoFragment.this.activity.removeModal();
                }
                // Both conditions are required: the URL must contain "redirect" and be https on
                // the login host, so a "redirect" URL on any other host is ignored.
                if (url.indexOf(TARGET_LOGIN) != -1 && isHostLogin(url)) {
                    // Hand the session fields of the redirect page to the JavaScript interface, then clear the page
                    String jsText = "javascript:window." + "HTMLOUT" + ".processHTML(document.getElementsByName('t')[0].value,document.getElementsByName('d')[0].value);";
                    view.loadUrl(jsText);

                    // Setting innerHTML to '' empties the page body; the resulting empty string
                    // goes to removeBody, which does nothing with it.
                    jsText = "javascript:window." + "HTMLOUT" + ".removeBody(document.body.innerHTML = '');";
                    view.loadUrl(jsText);

                    // Flushes WebView cookies before they are read from CookieManager below.
                    CookieSyncManager.getInstance().sync();

                    String cookieName = getCookie("autenticacao-ecidadao.curitiba.pr.gov.br", "_aut");
                    // Constants.cookie receives the whole matching "name=value" segment, while
                    // getAuthTokenAccountManager stores only the value in Constants.cookiet.
                    Constants.cookie = cookieName;
                    getAuthTokenAccountManager();
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                if (LoginECidadaoFragment.this.activity != null) {
                    LoginECidadaoFragment.this.activity.removeModal();
                }
                abrirPaginaErro();
            }

            // Splits the cookie header on ';' and returns the first segment containing CookieName
            // as a substring, untrimmed. For example, with "a=1; _aut=xyz" it returns " _aut=xyz".
            // Returns null when the site has no cookies or no segment matches.
            public String getCookie(String siteName, String CookieName) {
                String CookieValue = null;
                CookieManager cookieManager = CookieManager.getInstance();
                String cookies = cookieManager.getCookie(siteName);
                if (cookies == null) {
                    return null;
                }
                String[] temp = cookies.split(";");
                for (String ar1 : temp) {
                    if (ar1.contains(CookieName)) {
                        CookieValue = ar1;
                        break;
                    }
                }
                return CookieValue;
            }

            // Keeps the text after the first '=' of the last segment containing "_aut". For
            // example, with "a=1; _aut=abc" it sets Constants.cookiet to "abc".
            private void getAuthTokenAccountManager() {
                String cookies = CookieManager.getInstance().getCookie("autenticacao-ecidadao.curitiba.pr.gov.br");
                if (cookies != null) {
                    String[] temp = cookies.split(";");
                    for (String ar1 : temp) {
                        if (ar1.contains("_aut")) {
                            String[] temp1 = ar1.split("=");
                            Constants.cookiet = temp1[1];
                        }
                    }
                }
            }
        };
    }

    /**
     * isGranted is not checked: login goes ahead whenever loginEcidadaoValido is set, whether or
     * not the permissions were granted.
     */
    @Override
    public void onResultPermissionCheck(boolean isGranted) {
        if(AppCuritiba.usuario.loginEcidadaoValido){
            doLogin();
        }
    }

    /**
     * Requires the host activity to be a LoginActivity and AppCuritiba.usuario to have a positive
     * id. Otherwise it only shows a failure toast and stays on this screen.
     */
    private void doLogin(){
        Usuario usuario = AppCuritiba.usuario;
        LoginActivity activity = ((LoginActivity)this.activity);

        if(usuario.id > 0){
            activity.setUsuarioLogado(usuario);
            firebaseMessagingTopic(usuario);

            notificacao = activity.getNotificacao();

            BaseNavigation.goToMain(this.activity, notificacao);

            // Runs after goToMain so the pending notification is read before the activity's
            // parameters are reset.
            activity.resetParams();
        } else {
            showLongToast("Não foi possível efetuar o login");
        }
    }

    private void verificarDigital(){
        SharedPreferences sharedPref = activity.getSharedPreferences(PREFERENCES_LOGIN, Context.MODE_PRIVATE);
        boolean cotinua = sharedPref.getBoolean("TOUCH_ID_LOGIN_3", false);
        if(cotinua){
            // The sensor starts only when the saved flag is true and the device has the hardware
            // and at least one enrolled fingerprint; onFingerPrintResult receives the outcome.
            if(FingerPrint.isHardwareSupported(activity) && FingerPrint.hasFingerPrint(activity)){
                fingerPrint = new FingerPrint(this, this);
                fingerPrint.startTouchSensor();
            }
        }
    }

    class LoadListener{
        private final BaseFragment fragment;

        private LoadListener(BaseFragment fragment){
            this.fragment = fragment;
        }

        @JavascriptInterface
        public void processHTML(String token, String d){
            // The URL check uses the volatile field, so a call from a page that has since moved
            // off the login host is dropped. An empty token is ignored too.
            if(Util.temValor(token) && isHostLogin(urlPaginaAtual)) {
                Log.i("PASSOU", "LoginECidadaoFragment - processHTML");
                getDadosCidadao(token);
            }
        }

        @JavascriptInterface
        public void removeBody(String b){
        }
    }

    private void validarVessao(){
        // The id 717465 routes the result to the version branch of postExecuteTask.
        getTaskService().addTask(new UsuarioTask(this, 717465));
    }

    @Override
    public synchronized void postExecuteTask(Object result, final int taskId){
        switch(taskId){
            case 717465:
                if(result instanceof ValidaVersaoResponse){
                    AppCuritiba.usuario.versaoValida = ((ValidaVersaoResponse) result).valida;

                    // When the version is invalid, login stops at a dialog whose button opens the
                    // app's store page; the permission check and doLogin are never reached.
                    if(!AppCuritiba.usuario.versaoValida){
                        getDialog("", ((ValidaVersaoResponse) result).mensagem, "Atualizar", null, false
                                , new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=br.org.galnonix.ici.appcuritiba")));
                                    }
                                }).show();
                    } else {
                        // Passing this makes the permission result arrive in
                        // onResultPermissionCheck, which calls doLogin.
                        verificaPermissoes(this);
                    }
                } else if(result instanceof String) {
                    showLongToast(result.toString());
                } else {
                    showLongToast("Não foi possível validar a versão do aplicativo.");
                }
                break;
            case 599557:
                if(result instanceof  Usuario){
                    // The session is read before the returned user is handed to setUsuarioLogado,
                    // and written back to AppCuritiba.usuario together with the valid-login flag.
                    String sessaoCidadao = AppCuritiba.usuario.sessaoCidadao;
                    final Usuario usuario = (Usuario)result;

                    AppCuritiba.usuario.sessaoCidadao = sessaoCidadao;
                    AppCuritiba.usuario.loginEcidadaoValido = true;

                    ((LoginActivity)activity).setUsuarioLogado(usuario);
                    // Unlike getDadosCidadao, this stored-session branch does not register topics
                    // here; doLogin does that later.
                    validarVessao();

                } else if(result instanceof String) {
                    getDialog("", (String) result, "Ok", null, false
                            , new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
                } else {
                    showLongToast("Não foi possível efetuar o login.");
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onFingerPrintResult(boolean isVerify) {
        if(isVerify){
            // The stored-session lookup runs only on a successful match and only when
            // AppCuritiba.usuario already holds a non-empty sessaoCidadao.
            if(AppCuritiba.usuario != null && Util.temValor(AppCuritiba.usuario.sessaoCidadao)) {
                getTaskService().addTask(new UsuarioTask(null, this, 599557, AppCuritiba.usuario.sessaoCidadao));
            }
        }
    }

    /**
     * Uses its own handler rather than postExecuteTask, so this path also registers notification
     * topics and reloads the page on failure. The session token is saved only after a Usuario
     * result arrives.
     */
    public void getDadosCidadao(final String sessaoCidadao){
        getTaskService().addTask(new UsuarioTask(null, new TaskHandler(){

            @Override
            public void postExecuteTask(final Object result, final int taskId) {

                if(result instanceof  Usuario){
                    final Usuario usuario = (Usuario)result;

                    AppCuritiba.usuario.sessaoCidadao = sessaoCidadao;
                    AppCuritiba.usuario.loginEcidadaoValido = true;

                    ((LoginActivity)activity).setUsuarioLogado(usuario);
                    firebaseMessagingTopic(usuario);
                    validarVessao();

                } else if(result instanceof String) {
                    showLongToast((String)result);
                    onBackPressed();
                } else {
                    showLongToast("Não foi possível efetuar o login.");
                    onBackPressed();
                }
            }

            @Override
            public void publishProgress(Object result, AbstractTask task){
            }
        }, 599557, sessaoCidadao));
    }

    /**
     * Each flag starts true and is cleared by an existing topic of the same type: type 1 always
     * clears geral, while types 2 and 3 clear their flag only when the stored name equals the one
     * derived from topicoBairro or topicoIdade. A later topic of the same type overrides an
     * earlier one. For example, with [type 1, type 2 matching], only the age topic is queued.
     */
    private void firebaseMessagingTopic(final Usuario usuario){
        boolean geral = true;
        boolean bairro = true;
        boolean idade = true;

        if(usuario.topicos.size() > 0){
            Topico topico;
            for(int i = 0; i < usuario.topicos.size(); i++){
                topico = usuario.topicos.get(i);
                switch(topico.getTipoTopico()){
                    case 1:
                        geral = false;
                        break;
                    case 2:
                        bairro = !topico.getTopico().equals(FirebaseMessaging.getTopicBairro(usuario.topicoBairro));
                        break;
                    case 3:
                        idade = !topico.getTopico().equals(FirebaseMessaging.getTopicTopicFaixaEtaria(usuario.topicoIdade));
                        break;
                }
            }
        }

        if(geral){
            Topico topico = new Topico();
            topico.setTopico(FirebaseMessaging.getTopicGeral());
            topico.setTipoTopico(1);
            topico.setUsuarioId(usuario.id);

            getTaskService().addTask(new UsuarioTask(this, 529557, topico));
        }

        if(bairro){
            Topico topico = new Topico();
            // The name is built from usuario.bairro, while the check above compares against
            // usuario.topicoBairro.
            topico.setTopico(FirebaseMessaging.getTopicBairro(usuario.bairro));
            topico.setTipoTopico(2);
            topico.setUsuarioId(usuario.id);

            getTaskService().addTask(new UsuarioTask(this, 529557, topico));
        }

        if(idade){
            Topico topico = new Topico();
            topico.setTopico(FirebaseMessaging.getTopicTopicFaixaEtaria(usuario.topicoIdade));
            topico.setTipoTopico(3);
            topico.setUsuarioId(usuario.id);

            getTaskService().addTask(new UsuarioTask(this, 529557, topico));
        }

        // Runs on every call, whatever the flags. The token is fetched asynchronously; on failure
        // the warning is logged and no subscription or token update is made.
        com.google.firebase.messaging.FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        if (!task.isSuccessful()) {
                            Log.w("WEBVIEW", "Fetching FCM registration token failed", task.getException());
                            return;
                        }

                        // Get new FCM registration token
                        FirebaseMessaging.FIREBASE_TOKEN = task.getResult();
                        FirebaseMessaging.subscribeTopicBairro(usuario.bairro, AppCuritiba.getGeralPushHabilitado());
                        FirebaseMessaging.subscribeTopicFaixaEtaria(usuario.topicoIdade, AppCuritiba.getGeralPushHabilitado());
                        FirebaseMessaging.subscribeTopicGeral(AppCuritiba.getGeralPushHabilitado());
                        // Runs after FIREBASE_TOKEN is assigned, so the update uses the token just
                        // fetched.
                        FirebaseMessaging.updateToken();
                    }
                });
    }
}
