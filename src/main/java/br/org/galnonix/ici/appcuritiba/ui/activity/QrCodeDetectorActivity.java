/*
 * Binds a CameraX preview and an image analysis stream of the back camera to this screen's
 * lifecycle once the camera provider arrives through the view model's LiveData. Each analysed
 * frame goes to a barcode processor that receives the reading-area rectangle. The processor
 * reports a found value through qrcodeLocated, which closes the screen with it. Failing to bind
 * the camera, build the processor or process a frame closes the screen with an empty result
 * instead. The same Rect object is handed to the processor and updated in place by a layout
 * listener, and every exit goes through fecharComDados, which sets the result and finishes.
 */
package br.org.galnonix.ici.appcuritiba.ui.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;

import br.org.galnonix.ici.appcuritiba.R;
import br.org.galnonix.ici.appcuritiba.kit_ml_detector.CameraXViewModel;
import br.org.galnonix.ici.appcuritiba.kit_ml_detector.GraphicOverlay;
import br.org.galnonix.ici.appcuritiba.kit_ml_detector.interfaces.QrCodeDetectStatus;
import br.org.galnonix.ici.appcuritiba.kit_ml_detector.interfaces.VisionImageProcessor;
import br.org.galnonix.ici.appcuritiba.kit_ml_detector.qrcode.BarcodeScannerProcessor;

import com.google.mlkit.common.MlKitException;

/**
 * Camera screen that reads a QR Code with the back camera and returns its raw value in the result
 * under "dados", with the same extras as FaceDetectorActivity ("sucesso", "cancelado", always
 * RESULT_OK). Only a code lying inside the reading area counts. Leaving with back returns
 * RESULT_CANCELED, which the caller ignores.
 */
public class QrCodeDetectorActivity extends AppCompatActivity implements QrCodeDetectStatus {
    private static final String TAG = "QrCodeDetectorActivity";
    /**
     * Rebuilt on each analysis bind; the previous one is stopped first, so an old and a new
     * processor never run together.
     */
    private VisionImageProcessor imageProcessor;
    /**
     * Set when a new analysis use case is bound, so the overlay's image size is taken from the
     * first frame only, not from every frame.
     */
    private boolean needUpdateGraphicOverlayImageSourceInfo;
    private PreviewView previewView;
    private GraphicOverlay graphicOverlay;
    private View area_de_leitura;
    private ProcessCameraProvider cameraProvider;
    private Preview previewUseCase;
    private ImageAnalysis analysisUseCase;
    private CameraSelector cameraSelector;

    /**
     * Never reassigned, so the selector always asks for the back lens; the front-lens branch below
     * only matters if this changes.
     */
    private int lensFacing = CameraSelector.LENS_FACING_BACK;
    /** Reading area in the overlay's coordinates, kept up to date on every layout. */
    private final Rect areaDeLeitura = new Rect();
    /** The first accepted code closes the screen; later reports of it are ignored. */
    private boolean qrCodeLido = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode_detector);

        previewView = findViewById(R.id.previewView);
        graphicOverlay = findViewById(R.id.overlay);
        area_de_leitura = findViewById(R.id.area_de_leitura);

        // The area and the overlay share the same parent, so the area's bounds are already in the
        // overlay's coordinates.
        area_de_leitura.addOnLayoutChangeListener(
                (view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) ->
                        areaDeLeitura.set(left, top, right, bottom));

        // Built once; asking for a lens the device lacks makes the binding throw, which
        // bindAllCameraUseCases turns into an empty result.
        cameraSelector = new CameraSelector.Builder().requireLensFacing(lensFacing).build();

        // The provider arrives asynchronously; each emission stores it and rebinds everything, so
        // no binding is tried before a provider exists.
        new ViewModelProvider(
                this,
                ViewModelProvider.AndroidViewModelFactory.getInstance(getApplication())
        )
                .get(CameraXViewModel.class)
                .getProcessCameraProvider()
                .observe(
                        this,
                        provider -> {
                            cameraProvider = provider;
                            bindAllCameraUseCases();
                        }
                );
    }

    private void bindAllCameraUseCases() {
        if (cameraProvider != null) {
            // Unbinding first keeps a repeated provider emission from leaving old use cases bound
            // beside the new ones.
            cameraProvider.unbindAll();
            try {
                bindPreviewUseCase();
                bindAnalysisUseCase();
            } catch (IllegalArgumentException | IllegalStateException e) {
                // No back camera on the device, or the camera could not be bound.
                Log.e(TAG, "Camera indisponivel: " + e.getLocalizedMessage());
                // Null data with sucesso and cancelado both false tells the caller that nothing
                // was read and the user did not cancel.
                fecharComDados(null, false, false);
            }
        }
    }

    private void bindPreviewUseCase() {
        if (cameraProvider == null) {
            return;
        }
        if (previewUseCase != null) {
            // A previous preview is unbound so the provider holds only one preview use case.
            cameraProvider.unbind(previewUseCase);
        }

        previewUseCase = new Preview.Builder().build();
        // Frames are drawn into the PreviewView from the layout, under the overlay and the reading
        // area.
        previewUseCase.setSurfaceProvider(previewView.getSurfaceProvider());
        cameraProvider.bindToLifecycle(/* lifecycleOwner= */ this, cameraSelector, previewUseCase);
    }

    private void bindAnalysisUseCase() {
        if (cameraProvider == null) {
            return;
        }
        if (analysisUseCase != null) {
            cameraProvider.unbind(analysisUseCase);
        }
        if (imageProcessor != null) {
            imageProcessor.stop();
        }
        try {
            Log.i(TAG, "Using Barcode Scanner Processor");
            // This activity is passed twice and implements QrCodeDetectStatus, so found codes come
            // back through qrcodeLocated; the areaDeLeitura Rect is passed by reference, not
            // copied here.
            imageProcessor = new BarcodeScannerProcessor(this, this, areaDeLeitura);
        } catch (Exception e) {
            Log.e(TAG, "Can not create image processor: " + e.getLocalizedMessage());
            fecharComDados(null, false, false);
            return;
        }

        analysisUseCase = new ImageAnalysis.Builder().build();

        needUpdateGraphicOverlayImageSourceInfo = true;

        // The main executor runs this lambda, and with it fecharComDados, on the UI thread.
        analysisUseCase.setAnalyzer(
                ContextCompat.getMainExecutor(this),
                imageProxy -> {
                    if (needUpdateGraphicOverlayImageSourceInfo) {
                        // Always false here, since lensFacing stays on the back lens.
                        boolean isImageFlipped = lensFacing == CameraSelector.LENS_FACING_FRONT;
                        int rotationDegrees = imageProxy.getImageInfo().getRotationDegrees();
                        // At 90 or 270 degrees the buffer is sideways to the screen, so width and
                        // height are swapped: a 640x480 frame at 90 degrees gives the overlay
                        // 480x640.
                        if (rotationDegrees == 0 || rotationDegrees == 180) {
                            graphicOverlay.setImageSourceInfo(imageProxy.getWidth(), imageProxy.getHeight(), isImageFlipped);
                        } else {
                            graphicOverlay.setImageSourceInfo(imageProxy.getHeight(), imageProxy.getWidth(), isImageFlipped);
                        }
                        needUpdateGraphicOverlayImageSourceInfo = false;
                    }
                    try {
                        imageProcessor.processImageProxy(imageProxy, graphicOverlay);
                    } catch (MlKitException e) {
                        Log.e(TAG, "Failed to process image. Error: " + e.getLocalizedMessage());
                        // An ML Kit failure on any single frame ends the whole screen instead of
                        // skipping that frame.
                        fecharComDados(null, false, false);
                    }
                });

        // Bound with the same owner and selector as the preview, so both follow the activity's
        // lifecycle together.
        cameraProvider.bindToLifecycle(/* lifecycleOwner= */ this, cameraSelector, analysisUseCase);
    }

    @Override
    public void qrcodeLocated(String rawValue) {
        // Frames keep arriving until finish takes effect, so the flag drops repeat reports; null
        // or empty values are ignored and scanning goes on.
        if (qrCodeLido || rawValue == null || rawValue.isEmpty()) {
            return;
        }
        qrCodeLido = true;
        fecharComDados(rawValue, true, false);
    }

    private void fecharComDados(String dadosDoQrCode, boolean sucesso, boolean cancelado) {
        Intent intent = new Intent();
        // The extras are always put, so "dados" exists in the result even when it holds null.
        intent.putExtra("dados", dadosDoQrCode);
        intent.putExtra("sucesso", sucesso);
        intent.putExtra("cancelado", cancelado);
        // As in FaceDetectorActivity, every outcome returns RESULT_OK; the caller reads
        // "sucesso" and "cancelado".
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when the provider never emitted or the processor could not be built; otherwise the
        // processor is stopped and dropped.
        if (imageProcessor != null) {
            imageProcessor.stop();
            imageProcessor = null;
        }
    }
}
