package br.org.galnonix.ici.appcuritiba;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import br.org.galnonix.ici.appcuritiba.ui.activity.LoginActivity;
import br.org.galnonix.ici.appcuritiba.ui.activity.MainActivity;
import br.org.galnonix.ici.appcuritiba.ui.fragment.ecidadao.LoginECidadaoFragment;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Leva o app do inicio ate a tela principal como o usuario faz, fazendo a parte da pagina de
 * login do e-Cidadao (que a WebView do Robolectric nao carrega) com uma sessao do stand-in.
 */
public final class FluxoDoApp {

    public static final String PAGINA_RETORNO = "https://autenticacao-ecidadao.curitiba.pr.gov.br/curitiba-app/redirect";

    private FluxoDoApp() {
    }

    /** Espera a tarefa em segundo plano responder, rodando o looper principal. */
    public static void esperar(BooleanSupplier condicao) {
        long limite = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condicao.getAsBoolean()) return;
            if (System.currentTimeMillis() > limite) throw new AssertionError("o app nao chegou ao estado esperado");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** As telas que este fluxo abriu; param ao fim do teste, com as tarefas delas. */
    private static final List<ActivityController<?>> abertas = new ArrayList<>();

    private static <T extends Activity> T iniciar(Class<T> classe, Intent intent) {
        ActivityController<T> tela = Robolectric.buildActivity(classe, intent).setup();
        abertas.add(tela);
        return tela.get();
    }

    /** O usuario sai para outro app e volta: a tela pausa e retoma. */
    public static void sairEVoltar(Activity activity) {
        for (ActivityController<?> tela : abertas) {
            if (tela.get() == activity) tela.pause().stop().restart().resume();
        }
    }

    /** O sistema recria a tela (o aparelho girou); devolve a tela nova. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T recriar(T activity) {
        for (ActivityController<?> tela : abertas) {
            if (tela.get() == activity) return (T) tela.recreate().get();
        }
        throw new AssertionError("a tela nao foi aberta por este fluxo");
    }

    /**
     * Para as telas abertas (onStop dos fragments cancela as tarefas deles), para que respostas de
     * um teste nao cheguem ao looper do seguinte.
     */
    public static void encerrar() {
        for (ActivityController<?> tela : abertas) {
            try {
                tela.pause().stop();
            } catch (RuntimeException e) {
                // a tela ja estava parada
            }
        }
        abertas.clear();
    }

    /**
     * Cada teste e um aparelho novo: o stand-in do Firebase (um so na JVM) comeca sem topicos, e o
     * FileProvider esquece as pastas que achou na 1a chamada (cada teste tem outra getFilesDir).
     */
    public static void aparelhoNovo() {
        encerrar();
        try {
            Field instancia = com.google.firebase.messaging.FirebaseMessaging.class.getDeclaredField("instancia");
            instancia.setAccessible(true);
            instancia.set(null, null);
            Field pastas = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            pastas.setAccessible(true);
            ((java.util.Map<?, ?>) pastas.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public static void concederPermissoes() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.USE_BIOMETRIC, Manifest.permission.USE_FINGERPRINT,
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static void onboardVisto() {
        RuntimeEnvironment.getApplication().getSharedPreferences("PREFERENCES_ONBOARD", Context.MODE_PRIVATE).edit()
                .putBoolean("ONBOARD_VISUALIZADO_VERSAO_3.0.1_3", true).commit();
    }

    /** O fragment da classe, na tela ou dentro de outro (como o NavHostFragment). */
    public static <T extends Fragment> T fragmento(FragmentActivity activity, Class<T> classe) {
        return fragmento(activity.getSupportFragmentManager(), classe);
    }

    private static <T extends Fragment> T fragmento(FragmentManager manager, Class<T> classe) {
        for (Fragment f : manager.getFragments()) {
            if (classe.isInstance(f)) return classe.cast(f);
            T filho = fragmento(f.getChildFragmentManager(), classe);
            if (filho != null) return filho;
        }
        return null;
    }

    /** A pagina de login do e-Cidadao chega ao retorno e entrega a sessao a interface JavaScript. */
    public static void entrarNoECidadao(LoginECidadaoFragment login, String sessao) throws Exception {
        WebView webView = login.getView().findViewById(R.id.webView);
        // No aparelho a WebView libera o CookieSyncManager; a do Robolectric nao.
        CookieSyncManager.createInstance(RuntimeEnvironment.getApplication());
        CookieManager.getInstance().setCookie("autenticacao-ecidadao.curitiba.pr.gov.br", "_aut=" + sessao);
        shadowOf(webView).getWebViewClient().onPageStarted(webView, PAGINA_RETORNO, null);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, PAGINA_RETORNO);
        Object interfaceJs = shadowOf(webView).getJavascriptInterface("HTMLOUT");
        Method processHTML = interfaceJs.getClass().getDeclaredMethod("processHTML", String.class, String.class);
        processHTML.setAccessible(true);
        processHTML.invoke(interfaceJs, sessao, "");
    }

    /** Abre o login (onboard ja visto) e espera a tela do e-Cidadao, depois da versao validada. */
    public static LoginActivity abrirLogin() {
        aparelhoNovo();
        concederPermissoes();
        onboardVisto();
        LoginActivity login = iniciar(LoginActivity.class, null);
        esperar(() -> fragmento(login, LoginECidadaoFragment.class) != null);
        return login;
    }

    /** Da tela de login a principal com a sessao dada; devolve a MainActivity ja aberta. */
    public static MainActivity entrar(String sessao) throws Exception {
        LoginActivity login = abrirLogin();
        entrarNoECidadao(fragmento(login, LoginECidadaoFragment.class), sessao);
        esperar(() -> proxima(login) != null);
        return abrir(MainActivity.class, proxima(login));
    }

    private static Intent proximaIntent;

    private static Intent proxima(Activity activity) {
        if (proximaIntent == null) proximaIntent = shadowOf(activity).getNextStartedActivity();
        return proximaIntent;
    }

    public static <T extends Activity> T abrir(Class<T> classe, Intent intent) {
        proximaIntent = null;
        return iniciar(classe, intent);
    }

    /** O usuario toca a notificacao que o push deixou; devolve a tela que ela abre. */
    public static Intent tocarNotificacao() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager notificacoes = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(notificacoes).getAllNotifications().get(0).contentIntent.send();
        return shadowOf(app).getNextStartedActivity();
    }

    /** O que a camera de outro app le no QR Code que a imagem mostra. */
    public static String lerQr(ImageView imagem) throws Exception {
        Bitmap b = ((BitmapDrawable) imagem.getDrawable()).getBitmap();
        int[] pixels = new int[b.getWidth() * b.getHeight()];
        b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        RGBLuminanceSource fonte = new RGBLuminanceSource(b.getWidth(), b.getHeight(), pixels);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(fonte))).getText();
    }
}
