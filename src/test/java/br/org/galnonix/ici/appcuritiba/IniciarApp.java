/*
 * Runs the app once from its launcher to whatever screen follows login, against a ServidorStandIn
 * whose URL sits in the ici.servidor system property for the whole run. iniciar moves between
 * activities with FluxoDoApp helpers. Each time it waits for the current activity to start its
 * next intent and then opens that intent, so the order is fixed: splash, optional onboarding,
 * e-Cidadao login, then the main screen. imprimirTextos then walks the final window's view tree
 * for output.
 */
package br.org.galnonix.ici.appcuritiba;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.org.galnonix.ici.appcuritiba.ui.activity.LoginActivity;
import br.org.galnonix.ici.appcuritiba.ui.activity.MainActivity;
import br.org.galnonix.ici.appcuritiba.ui.activity.SplashScreenActivity;
import br.org.galnonix.ici.appcuritiba.ui.fragment.ecidadao.LoginECidadaoFragment;
import br.org.galnonix.ici.appcuritiba.ui.fragment.onboard.OnboardFragment;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import standin.ServidorStandIn;

/**
 * O comando de partida do README (nao e um teste: o surefire so o roda quando pedido):
 * mvn -o -q test -Dtest=IniciarApp -Dsessao=sessao-teste -Dsurefire.failIfNoSpecifiedTests=false
 * Faz so a parte do hospedeiro: sobe o servidor stand-in, abre o lancador SplashScreenActivity,
 * toca "Pular introducao" se o onboarding aparece, faz a parte da pagina de login do e-Cidadao com a
 * sessao dada e, na tela principal, grava target/inicio.png e imprime os textos visiveis.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class IniciarApp {

    @Test
    public void iniciar() throws Exception {
        // The server is started and its URL published before any activity is built; finally clears
        // the property and stops the server even when a step throws.
        ServidorStandIn servidor = ServidorStandIn.iniciar();
        System.setProperty("ici.servidor", servidor.getUrl());
        try {
            FluxoDoApp.concederPermissoes();
            Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
            // peek only checks that the splash has started something; the intent itself is
            // consumed by getNextStartedActivity on the next line.
            FluxoDoApp.esperar(() -> shadowOf(splash).peekNextStartedActivity() != null);
            LoginActivity login = FluxoDoApp.abrir(LoginActivity.class, shadowOf(splash).getNextStartedActivity());
            OnboardFragment onboard = FluxoDoApp.fragmento(login, OnboardFragment.class);
            // A null fragment means onboarding was already marked as seen; otherwise the skip link
            // makes the login screen start a fresh LoginActivity, which replaces login.
            if (onboard != null) {
                onboard.getView().findViewById(R.id.linkPularIntro).performClick();
                login = FluxoDoApp.abrir(LoginActivity.class, shadowOf(login).getNextStartedActivity());
            }
            // Effectively final copy for the lambdas below, since login may have been reassigned.
            LoginActivity telaLogin = login;
            FluxoDoApp.esperar(() -> FluxoDoApp.fragmento(telaLogin, LoginECidadaoFragment.class) != null);
            FluxoDoApp.entrarNoECidadao(FluxoDoApp.fragmento(login, LoginECidadaoFragment.class),
                    System.getProperty("sessao", "sessao-teste"));
            // Either a started activity (accepted session) or a toast (refused session) ends the
            // wait, so both outcomes reach the screenshot.
            FluxoDoApp.esperar(() -> shadowOf(telaLogin).peekNextStartedActivity() != null || ShadowToast.getLatestToast() != null);
            Intent proxima = shadowOf(login).getNextStartedActivity();
            Activity tela = login;
            // A null intent means the login was refused, and the login screen itself is captured.
            if (proxima != null) {
                MainActivity main = FluxoDoApp.abrir(MainActivity.class, proxima);
                FluxoDoApp.esperar(() -> main.getInicioResponse() != null);
                tela = main;
            }
            // Imagens e tarefas restantes do inicio.
            long fim = System.currentTimeMillis() + 1500;
            FluxoDoApp.esperar(() -> System.currentTimeMillis() > fim);
            View raiz = tela.getWindow().getDecorView();
            // The w411dp-h891dp-xhdpi qualifiers give 2 px per dp, so a full-window decor view is
            // 822 x 1782 px; the NATIVE graphics mode makes draw produce real pixels.
            Bitmap imagem = Bitmap.createBitmap(raiz.getWidth(), raiz.getHeight(), Bitmap.Config.ARGB_8888);
            raiz.draw(new Canvas(imagem));
            File png = new File("target/inicio.png");
            try (FileOutputStream saida = new FileOutputStream(png)) {
                // PNG is lossless, so the quality argument 100 has no effect.
                imagem.compress(Bitmap.CompressFormat.PNG, 100, saida);
            }
            System.out.println("Tela: " + tela.getClass().getSimpleName() + " (" + png.getAbsolutePath() + ")");
            imprimirTextos(raiz);
            if (ShadowToast.getLatestToast() != null) System.out.println("  [aviso] " + ShadowToast.getTextOfLatestToast());
        } finally {
            System.clearProperty("ici.servidor");
            servidor.parar();
        }
    }

    /**
     * Walks the tree depth-first; a view that is not shown or has no visible area returns before
     * its children, so nothing under a hidden parent is printed. TextViews print their text, or
     * the hint when the text is empty. Blank results are skipped, and line breaks become spaces so
     * each text prints on one line.
     */
    private static void imprimirTextos(View view) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) return;
        if (view instanceof TextView) {
            TextView texto = (TextView) view;
            String s = texto.getText().length() > 0 ? texto.getText().toString() : String.valueOf(texto.getHint() == null ? "" : texto.getHint());
            if (!s.trim().isEmpty()) System.out.println("  " + s.replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) imprimirTextos(((ViewGroup) view).getChildAt(i));
        }
    }
}
