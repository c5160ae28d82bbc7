/*
 * Walks the e-Cidadao password reset in ResetActivity: reading a QR code through
 * QrCodeDetectorActivity and, when the code belongs to someone other than the logged-in user, a
 * face check through FaceDetectorActivity. Each flow ends in a CustomDialog whose message the test
 * compares. Activity results are passed back by hand with receiveResult, since Robolectric does
 * not deliver them. CameraFrontal builds a FaceDetectorProcessor over the face screen's layout
 * areas and feeds it frames made by imagem. entregarRosto repeats those frames until the screen is
 * processing, then entregar hands ResetActivity the photo. QR codes are issued by the
 * ServidorDeTeste server, which also judges them.
 */
package br.org.galnonix.ici.appcuritiba.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.Image;
import android.view.View;
import android.widget.TextView;

import androidx.camera.core.ImageInfo;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.ImmutableImageInfo;
import androidx.camera.core.impl.TagBundle;

import br.org.galnonix.ici.appcuritiba.FluxoDoApp;
import br.org.galnonix.ici.appcuritiba.R;
import br.org.galnonix.ici.appcuritiba.ServidorDeTeste;
import br.org.galnonix.ici.appcuritiba.kit_ml_detector.GraphicOverlay;
import br.org.galnonix.ici.appcuritiba.kit_ml_detector.face.FaceDetectorProcessor;
import br.org.galnonix.ici.appcuritiba.ui.fragment.custom.dialog.CustomDialog;
import br.org.galnonix.ici.appcuritiba.ui.fragment.ecidadao.LoginECidadaoFragment;
import br.org.galnonix.ici.appcuritiba.ui.fragment.minhaConta.MinhaContaFragment;

import com.google.mlkit.common.sdkinternal.MlKitContext;
import com.google.mlkit.vision.face.Face;
import com.google.mlkit.vision.face.FaceDetection;

import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Redefinir a senha do e-Cidadao com o QR Code e a verificacao facial. */
@RunWith(RobolectricTestRunner.class)
public class RedefinirSenhaTest {

    @ClassRule
    public static ServidorDeTeste servidor = new ServidorDeTeste();

    private static final String CPF_MARIA = "52998224725";
    /**
     * Image payload that the server accepts as the face for the CPF above; the second test
     * contrasts it with a different string, which is refused.
     */
    private static final String ROSTO_MARIA = "cm9zdG8tZGEtbWFyaWE=";

    /** Toca em "ler QR Code" e faz a parte da camera: o leitor acha o QR dado. */
    private static void lerQrCode(ResetActivity reset, String qr) {
        while (shadowOf(reset).getNextStartedActivityForResult() != null) ;
        // The loop above drains earlier for-result requests so that the next one read is the scan;
        // resetting ShadowDialog keeps dialogs from earlier steps out of later checks.
        ShadowDialog.reset();
        reset.findViewById(R.id.button_scan).performClick();
        ShadowActivity.IntentForResult leitura = shadowOf(reset).getNextStartedActivityForResult();
        assertEquals(QrCodeDetectorActivity.class.getName(), leitura.intent.getComponent().getClassName());
        // A null code means the user cancelled: RESULT_CANCELED with no data.
        if (qr == null) {
            shadowOf(reset).receiveResult(leitura.intent, Activity.RESULT_CANCELED, null);
            return;
        }
        // The reader is opened from the same intent and told it found the code; whatever result
        // code and intent it set are handed back to reset.
        QrCodeDetectorActivity leitor = FluxoDoApp.abrir(QrCodeDetectorActivity.class, leitura.intent);
        leitor.qrcodeLocated(qr);
        shadowOf(reset).receiveResult(leitura.intent, shadowOf(leitor).getResultCode(), shadowOf(leitor).getResultIntent());
    }

    /**
     * A tela do rosto que o reset abriu, com a camera frontal feita pelo teste: ela monta o
     * processador como a analise da CameraX (que nao abre aqui) e lhe entrega quadros em que o
     * detector acha os rostos dados, em coordenadas da imagem (do tamanho da tela, espelhada).
     */
    private static class CameraFrontal {
        final ResetActivity reset;
        /**
         * The for-result request that opened the face screen; entregar answers this same intent.
         */
        final ShadowActivity.IntentForResult pedido;
        final FaceDetectorActivity tela;
        final FaceDetectorProcessor processador;
        /**
         * Inner and outer recognition areas; their bounds are the limits given to the processor.
         */
        final View min;
        final View max;

        CameraFrontal(ResetActivity reset) {
            this.reset = reset;
            // O Android inicia o ML Kit (o provider do manifesto) ao abrir o app; o Robolectric nao.
            MlKitContext.initializeIfNeeded(reset);
            // The face screen is requested only after the QR step, so its start is awaited.
            FluxoDoApp.esperar(() -> shadowOf(reset).peekNextStartedActivityForResult() != null);
            pedido = shadowOf(reset).getNextStartedActivityForResult();
            assertEquals(FaceDetectorActivity.class.getName(), pedido.intent.getComponent().getClassName());
            tela = FluxoDoApp.abrir(FaceDetectorActivity.class, pedido.intent);
            min = tela.findViewById(R.id.area_de_reconhecimentoMin);
            max = tela.findViewById(R.id.area_de_reconhecimentoMax);
            // Waits for layout; before it, the area bounds would all be zero.
            FluxoDoApp.esperar(() -> min.getWidth() > 0);
            processador = new FaceDetectorProcessor(tela, limites(min), limites(max));
            // The screen receives the detection status, which is what updates txt_orientacao.
            processador.faceDetectStatus = tela;
            GraphicOverlay overlay = tela.findViewById(R.id.overlay);
            // A source size equal to the overlay, with flipped set to true, makes image
            // coordinates match view coordinates, mirrored as a front camera is.
            overlay.setImageSourceInfo(overlay.getWidth(), overlay.getHeight(), true);
        }

        private static Rect limites(View v) {
            return new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
        }

        /** Um rosto quadrado com o lado dado, no centro das areas. */
        Rect rosto(int lado) {
            // Center of the min area. For example, a min area spanning 100..300 by 200..400 with
            // lado 150 gives center (200,300) and Rect(125,225,275,375); odd sides lose a pixel to
            // integer division.
            int x = (min.getLeft() + min.getRight()) / 2, y = (min.getTop() + min.getBottom()) / 2;
            return new Rect(x - lado / 2, y - lado / 2, x + lado / 2, y + lado / 2);
        }

        /** Um quadro com estes rostos; devolve a orientacao que a tela mostra depois dele. */
        String quadro(Rect... rostos) {
            Face[] faces = new Face[rostos.length];
            for (int i = 0; i < rostos.length; i++) faces[i] = new Face(rostos[i]);
            FaceDetection.rostosNaCamera(faces);
            boolean[] fechado = {false};
            processador.processImageProxy(imagem(tela.findViewById(R.id.overlay), fechado), tela.findViewById(R.id.overlay));
            // The orientation text is read only after the processor has closed the frame, that is,
            // finished with it.
            FluxoDoApp.esperar(() -> fechado[0]);
            return ((TextView) tela.findViewById(R.id.txt_orientacao)).getText().toString();
        }

        /** O reset recebe a foto que a tela tira do preview (que o Robolectric nao tem): a imagem dada. */
        void entregar(String imagem) {
            // Builds the data of a successful capture: dados holds the image, sucesso is true and
            // cancelado is false.
            Intent dados = new Intent().putExtra("dados", imagem).putExtra("sucesso", true).putExtra("cancelado", false);
            shadowOf(reset).receiveResult(pedido.intent, Activity.RESULT_OK, dados);
        }
    }

    /** Um quadro YUV da camera do tamanho da view, sem rotacao; fechado[0] diz se o processador o devolveu. */
    private static ImageProxy imagem(View v, boolean[] fechado) {
        Image.Plane plano = new Image.Plane() {
            // One byte per pixel, with row stride equal to width and pixel stride 1; a 400 x 300
            // view gives a 120,000-byte buffer.
            private final ByteBuffer dados = ByteBuffer.allocate(v.getWidth() * v.getHeight());
            @Override public int getRowStride() { return v.getWidth(); }
            @Override public int getPixelStride() { return 1; }
            @Override public ByteBuffer getBuffer() { return dados; }
        };
        Image quadro = new Image() {
            @Override public int getFormat() { return ImageFormat.YUV_420_888; }
            @Override public int getWidth() { return v.getWidth(); }
            @Override public int getHeight() { return v.getHeight(); }
            @Override public long getTimestamp() { return 0; }
            @Override public int getTransform() { return 0; }
            @Override public int getScalingMode() { return 0; }
            @Override public Plane[] getPlanes() { return new Plane[]{plano}; }
            @Override public void close() { }
        };
        ImageInfo info = ImmutableImageInfo.create(TagBundle.emptyBundle(), 0, 0, new Matrix(), 0);
        // The proxy implements only getImage, getImageInfo and close; any other call throws
        // UnsupportedOperationException, which would expose a processor that needs more of the
        // interface.
        return (ImageProxy) Proxy.newProxyInstance(ImageProxy.class.getClassLoader(), new Class<?>[]{ImageProxy.class}, (proxy, metodo, args) -> {
            switch (metodo.getName()) {
                case "getImage": return quadro;
                case "getImageInfo": return info;
                case "close": fechado[0] = true; return null;
                default: throw new UnsupportedOperationException(metodo.getName());
            }
        });
    }

    /** A camera frontal ve o rosto entre as areas ate a tela contar os quadros e tirar a foto. */
    private static void entregarRosto(CameraFrontal camera, String imagem) {
        String orientacao = null;
        // A side halfway between the two area widths fits inside the outer area and fills the
        // inner one; for widths 200 and 400 that side is 300. After 15 such frames, the screen
        // must show it is processing the image.
        for (int i = 0; i < 15; i++) {
            orientacao = camera.quadro(camera.rosto((camera.min.getWidth() + camera.max.getWidth()) / 2));
        }
        assertEquals("Processando imagem", orientacao);
        camera.entregar(imagem);
    }

    private static String mensagemFinal() {
        // Waits for a CustomDialog that is already showing, then returns its message text.
        FluxoDoApp.esperar(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog d = ShadowDialog.getLatestDialog();
        return ((TextView) d.findViewById(R.id.message)).getText().toString();
    }

    private static ResetActivity abrirPelaTelaDeLogin() {
        LoginECidadaoFragment login = FluxoDoApp.fragmento(FluxoDoApp.abrirLogin(), LoginECidadaoFragment.class);
        // The redefine link must be visible on the login page before it is tapped.
        View redefinir = login.getView().findViewById(R.id.navigation_redefenir_senha);
        assertTrue(redefinir.isShown());
        redefinir.performClick();
        // ResetActivity is opened from the intent that the login page's activity started.
        return FluxoDoApp.abrir(ResetActivity.class, shadowOf(login.getActivity()).getNextStartedActivity());
    }

    @Test
    public void qrDoProprioUsuarioLogadoConfirmaSemVerificacaoFacial() throws Exception {
        MainActivity main = FluxoDoApp.entrar("sessao-teste");
        main.navigatePage(R.id.action_navigation_inicio_to_navigation_minha_conta, null);
        FluxoDoApp.esperar(() -> FluxoDoApp.fragmento(main, MinhaContaFragment.class) != null);
        FluxoDoApp.fragmento(main, MinhaContaFragment.class).getView().findViewById(R.id.view_redefinicao_de_senha).performClick();
        // Tapping the account item starts ResetActivity from the main activity.
        ResetActivity reset = FluxoDoApp.abrir(ResetActivity.class, shadowOf(main).getNextStartedActivity());

        lerQrCode(reset, servidor.servidor.emitirQrCodeRedefinicao(CPF_MARIA));
        assertEquals("Continuar procedimento no navegador.", mensagemFinal());
        // The logged-in user's own QR needs no face screen, so no for-result request follows.
        assertNull(shadowOf(reset).getNextStartedActivityForResult());
    }

    @Test
    public void qrDeOutraPessoaPedeORostoQueConfirmaSeForODelaERecusaOutro() throws Exception {
        ResetActivity reset = abrirPelaTelaDeLogin();
        lerQrCode(reset, servidor.servidor.emitirQrCodeRedefinicao(CPF_MARIA));
        CameraFrontal camera = new CameraFrontal(reset);
        // Half the inner width is too small, so the screen asks the user to come closer.
        assertEquals("Aproxime o rosto da câmera", camera.quadro(camera.rosto(camera.min.getWidth() / 2)));
        // 40 px beyond the outer width is too large, so the screen asks the user to move away.
        assertEquals("Afaste o rosto da câmera", camera.quadro(camera.rosto(camera.max.getWidth() + 40)));
        // A frame without faces asks the user to fit the face in the oval.
        assertEquals("Encaixe seu rosto dentro da forma oval!", camera.quadro());
        entregarRosto(camera, ROSTO_MARIA);
        assertEquals("Continuar procedimento no navegador.", mensagemFinal());

        // A second ResetActivity, with a freshly issued QR, repeats the face step with a different
        // image string.
        ResetActivity outra = FluxoDoApp.abrir(ResetActivity.class, new Intent(reset, ResetActivity.class));
        lerQrCode(outra, servidor.servidor.emitirQrCodeRedefinicao(CPF_MARIA));
        entregarRosto(new CameraFrontal(outra), "cm9zdG8tZG8tam9hbw==");
        assertEquals("Face não foi reconhecida.", mensagemFinal());
    }

    @Test
    public void leituraCanceladaEncerraSemChamarOServidor() {
        ResetActivity reset = abrirPelaTelaDeLogin();
        lerQrCode(reset, null);
        FluxoDoApp.esperar(() -> true);
        // No dialog and no face-screen request remain, so the cancelled read ended the flow;
        // ShadowDialog was reset in lerQrCode, so older dialogs cannot interfere.
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(reset).getNextStartedActivityForResult());
    }
}
