/*
 * Describes an integrated service and opens it. abrirIntegrado chooses the path. A non-responsive
 * item is treated as an Android package: it is launched with the user's guid, a cookie and the
 * auth key when installed, or sent to its store page otherwise. A responsive item goes to
 * abrirLinkNavegador, which builds the url with montarLinkResponsivo and shows it either in the
 * app's WebView screen or in an external app. Session values come from static state in
 * AppCuritiba, Constants and AppCuritibaClientAuth, so they must be set before these methods run.
 */
package br.org.galnonix.ici.appcuritiba.controller.client.response.integrado;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import br.org.galnonix.ici.appcuritiba.AppCuritiba;
import br.org.galnonix.ici.appcuritiba.R;
import br.org.galnonix.ici.appcuritiba.controller.client.AppCuritibaClientAuth;
import br.org.galnonix.ici.appcuritiba.ui.activity.MainActivity;
import br.org.galnonix.ici.appcuritiba.ui.fragment.webView.WebViewFragment;
import br.org.galnonix.ici.icilibrary.controller.client.Multimedia;
import br.org.galnonix.ici.icilibrary.controller.util.Constants;
import br.org.galnonix.ici.icilibrary.controller.util.Util;
import br.org.galnonix.ici.icilibrary.ui.activity.BaseActivity;
import br.org.galnonix.ici.icilibrary.ui.fragment.BaseFragment;

/**
 * Only id and nome are public fields; the rest are read and written through accessors.
 */
public class IntegradoResponse extends Multimedia {

    public int id;
    public String nome;
    private String versao;
    private String linkWeb;
    private String linkLojaAndroid;
    private String linkLojaIos;
    private String linkInterno;
    private String titulo;
    private String descricao;
    private String icone;
    private String tipo;
    private String link;
    private int identificador;
    private boolean flagResponsivo;
    private boolean loginUnico;
    private boolean webView;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getVersao() {
        return versao;
    }

    public void setVersao(String versao) {
        this.versao = versao;
    }

    public String getLinkWeb() {
        return linkWeb;
    }

    public void setLinkWeb(String linkWeb) {
        this.linkWeb = linkWeb;
    }

    public String getLinkLojaAndroid() {
        return linkLojaAndroid;
    }

    public void setLinkLojaAndroid(String linkLojaAndroid) {
        this.linkLojaAndroid = linkLojaAndroid;
    }

    public String getLinkLojaIos() {
        return linkLojaIos;
    }

    public void setLinkLojaIos(String linkLojaIos) {
        this.linkLojaIos = linkLojaIos;
    }

    public String getLinkInterno() {
        return linkInterno;
    }

    public void setLinkInterno(String linkInterno) {
        this.linkInterno = linkInterno;
    }

    public boolean isFlagResponsivo() {
        return flagResponsivo;
    }

    public void setFlagResponsivo(boolean flagResponsivo) {
        this.flagResponsivo = flagResponsivo;
    }

    public boolean isLoginUnico() {
        return loginUnico;
    }

    public void setLoginUnico(boolean loginUnico) {
        this.loginUnico = loginUnico;
    }

    public boolean isWebView() {
        return webView;
    }

    public void setWebView(boolean webView) {
        this.webView = webView;
    }

    public String getTitulo() {
        return titulo;
    }

    public void setTitulo(String titulo) {
        this.titulo = titulo;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public String getIcone() {
        return icone;
    }

    public void setIcone(String icone) {
        this.icone = icone;
    }

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public int getIdentificador() {
        return identificador;
    }

    public void setIdentificador(int identificador) {
        this.identificador = identificador;
    }

    /**
     * Writes the linkImagem field inherited from Multimedia, and this class has no matching
     * getter.
     */
    public void setLinkImagem(String link) {
        this.linkImagem = link;
    }

    /**
     * flagResponsivo decides the route. The fragment supplies startActivity and its activity,
     * while activity is used for the install check and must be a BaseActivity on the responsive
     * path.
     */
    public static void abrirIntegrado(BaseFragment context, Activity activity, IntegradoResponse integrado) {
        if (!integrado.isFlagResponsivo()) {

            // linkLojaAndroid serves both as the package name checked for installation and as the
            // store target, so it must hold the package id.
            if (Util.appInstalledOrNot(integrado.getLinkLojaAndroid(), activity))
                abrirAplicativoExterno(context, integrado.getLinkLojaAndroid());
            else
                Util.abrirLojaAplicativoExterno(context, integrado.getLinkLojaAndroid());
        } else {
            // The cast throws ClassCastException if activity is not a BaseActivity. The
            // two-argument overload is used, so the webView flag still chooses between the WebView
            // and an external app.
            abrirLinkNavegador((BaseActivity) activity, integrado);
        }
    }

    /**
     * Launches the installed package through its launch intent and passes the session values as
     * the extras guid, cookie and token.
     */
    public static void abrirAplicativoExterno(BaseFragment context, String linkApp) {
        Intent launchIntent = context.activity.getPackageManager().getLaunchIntentForPackage(linkApp);

        // NEW_TASK starts the other app in its own task, and CLEAR_TOP drops any activities above
        // an existing instance of the launched one.
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        launchIntent.putExtra("guid", AppCuritiba.usuario.guid);
        launchIntent.putExtra("cookie", Constants.cookie);
        launchIntent.putExtra("token", AppCuritibaClientAuth.getAuthenticationKey());

        context.startActivity(launchIntent);

    }

    /**
     * Performs the same launch as abrirAplicativoExterno, with two differences. It sends
     * Constants.cookiet under autCookie instead of Constants.cookie under cookie, and it adds
     * solicitacao set to true.
     */
    public static void abrirAplicativoExterno156(BaseFragment context, String linkApp) {

        Intent launchIntent = context.activity.getPackageManager().getLaunchIntentForPackage(linkApp);

        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        launchIntent.putExtra("guid", AppCuritiba.usuario.guid);
        launchIntent.putExtra("token", AppCuritibaClientAuth.getAuthenticationKey());
        launchIntent.putExtra("autCookie", Constants.cookiet);
        launchIntent.putExtra("solicitacao", true);

        context.startActivity(launchIntent);

    }

    /**
     * Builds the final url first, then lets the webView flag choose between the in-app WebView
     * screen and an external ACTION_VIEW intent.
     */
    public static void abrirLinkNavegador(BaseActivity activity, IntegradoResponse integrado) {

        String url = integrado.linkWeb;
        url = montarLinkResponsivo(url, integrado.loginUnico);
        if (integrado.webView) {

            Bundle params = new Bundle();
            // The url is parsed as a Uri and turned back into text, and that text is stored under
            // URL_WEBVIEW.
            String link_final = String.valueOf(Uri.parse(url));

            params.putString(WebViewFragment.URL_WEBVIEW, link_final);
            params.putString(WebViewFragment.TITULO_WEBVIEW, activity.getString(R.string.title_integrados));

            // The caller must be a MainActivity, since only it offers navigatePage; any other
            // BaseActivity throws ClassCastException here.
            MainActivity mainActivity = (MainActivity) activity;
            mainActivity.navigatePage(R.id.action_navigation_integrado_to_navigation_webview_integrados, params);

        } else {
            // Hands the url to whatever app handles ACTION_VIEW for it. If no app can handle it,
            // startActivity throws ActivityNotFoundException.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            activity.startActivity(intent);
        }

    }

    /**
     * Com navegador true o link vai direto para o navegador, sem a WebView do app (a pesquisa nao
     * fica na pilha dos integrados).
     */
    public static void abrirLinkNavegador(BaseActivity activity, IntegradoResponse integrado, boolean navegador) {
        // When true, the webView flag is skipped and the built url always opens externally. When
        // false, the call defers to the two-argument overload.
        if (navegador) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(montarLinkResponsivo(integrado.linkWeb, integrado.loginUnico)));
            activity.startActivity(intent);
        } else {
            abrirLinkNavegador(activity, integrado);
        }
    }

    /**
     * Appends a suffix when loginUnico is set: for url "base" the result is "base/auto?cookie="
     * followed by Constants.cookiet. When loginUnico is false, the url is returned as given.
     */
    public static String montarLinkResponsivo(String url, boolean loginUnico) {

        if (loginUnico)
            url += "/auto?cookie=" + Constants.cookiet;

        return url;
    }

}
