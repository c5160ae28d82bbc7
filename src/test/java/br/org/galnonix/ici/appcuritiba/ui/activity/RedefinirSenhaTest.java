package br.org.galnonix.ici.appcuritiba.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import br.org.galnonix.ici.appcuritiba.FluxoDoApp;
import br.org.galnonix.ici.appcuritiba.R;
import br.org.galnonix.ici.appcuritiba.ServidorDeTeste;
import br.org.galnonix.ici.appcuritiba.ui.fragment.custom.dialog.CustomDialog;
import br.org.galnonix.ici.appcuritiba.ui.fragment.ecidadao.LoginECidadaoFragment;
import br.org.galnonix.ici.appcuritiba.ui.fragment.minhaConta.MinhaContaFragment;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Redefinir a senha do e-Cidadao com o QR Code e a verificacao facial (J05). */
@RunWith(RobolectricTestRunner.class)
public class RedefinirSenhaTest {

    @ClassRule
    public static ServidorDeTeste servidor = new ServidorDeTeste();

    private static final String CPF_MARIA = "52998224725";
    private static final String ROSTO_MARIA = "cm9zdG8tZGEtbWFyaWE=";

    /** Toca em "ler QR Code" e faz a parte da camera: o leitor acha o QR dado. */
    private static void lerQrCode(ResetActivity reset, String qr) {
        while (shadowOf(reset).getNextStartedActivityForResult() != null) ;
        ShadowDialog.reset();
        reset.findViewById(R.id.button_scan).performClick();
        ShadowActivity.IntentForResult leitura = shadowOf(reset).getNextStartedActivityForResult();
        assertEquals(QrCodeDetectorActivity.class.getName(), leitura.intent.getComponent().getClassName());
        if (qr == null) {
            shadowOf(reset).receiveResult(leitura.intent, Activity.RESULT_CANCELED, null);
            return;
        }
        QrCodeDetectorActivity leitor = FluxoDoApp.abrir(QrCodeDetectorActivity.class, leitura.intent);
        leitor.qrcodeLocated(qr);
        shadowOf(reset).receiveResult(leitura.intent, shadowOf(leitor).getResultCode(), shadowOf(leitor).getResultIntent());
    }

    /** A camera frontal entrega a imagem do rosto, como FaceDetectorActivity devolve. */
    private static void entregarRosto(ResetActivity reset, String imagem) {
        FluxoDoApp.esperar(() -> shadowOf(reset).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult face = shadowOf(reset).getNextStartedActivityForResult();
        assertEquals(FaceDetectorActivity.class.getName(), face.intent.getComponent().getClassName());
        Intent dados = new Intent().putExtra("dados", imagem).putExtra("sucesso", true).putExtra("cancelado", false);
        shadowOf(reset).receiveResult(face.intent, Activity.RESULT_OK, dados);
    }

    private static String mensagemFinal() {
        FluxoDoApp.esperar(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog d = ShadowDialog.getLatestDialog();
        return ((TextView) d.findViewById(R.id.message)).getText().toString();
    }

    private static ResetActivity abrirPelaTelaDeLogin() {
        LoginECidadaoFragment login = FluxoDoApp.fragmento(FluxoDoApp.abrirLogin(), LoginECidadaoFragment.class);
        View redefinir = login.getView().findViewById(R.id.navigation_redefenir_senha);
        assertTrue(redefinir.isShown());
        redefinir.performClick();
        return FluxoDoApp.abrir(ResetActivity.class, shadowOf(login.getActivity()).getNextStartedActivity());
    }

    @Test
    public void qrDoProprioUsuarioLogadoConfirmaSemVerificacaoFacial() throws Exception {
        MainActivity main = FluxoDoApp.entrar("sessao-teste");
        main.navigatePage(R.id.action_navigation_inicio_to_navigation_minha_conta, null);
        FluxoDoApp.esperar(() -> FluxoDoApp.fragmento(main, MinhaContaFragment.class) != null);
        FluxoDoApp.fragmento(main, MinhaContaFragment.class).getView().findViewById(R.id.view_redefinicao_de_senha).performClick();
        ResetActivity reset = FluxoDoApp.abrir(ResetActivity.class, shadowOf(main).getNextStartedActivity());

        lerQrCode(reset, servidor.servidor.emitirQrCodeRedefinicao(CPF_MARIA));
        assertEquals("Continuar procedimento no navegador.", mensagemFinal());
        assertNull(shadowOf(reset).getNextStartedActivityForResult());
    }

    @Test
    public void qrDeOutraPessoaPedeORostoQueConfirmaSeForODelaERecusaOutro() throws Exception {
        ResetActivity reset = abrirPelaTelaDeLogin();
        lerQrCode(reset, servidor.servidor.emitirQrCodeRedefinicao(CPF_MARIA));
        entregarRosto(reset, ROSTO_MARIA);
        assertEquals("Continuar procedimento no navegador.", mensagemFinal());

        ResetActivity outra = FluxoDoApp.abrir(ResetActivity.class, new Intent(reset, ResetActivity.class));
        lerQrCode(outra, servidor.servidor.emitirQrCodeRedefinicao(CPF_MARIA));
        entregarRosto(outra, "cm9zdG8tZG8tam9hbw==");
        assertEquals("Face não foi reconhecida.", mensagemFinal());
    }

    @Test
    public void leituraCanceladaEncerraSemChamarOServidor() {
        ResetActivity reset = abrirPelaTelaDeLogin();
        lerQrCode(reset, null);
        FluxoDoApp.esperar(() -> true);
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(reset).getNextStartedActivityForResult());
    }
}
