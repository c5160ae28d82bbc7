/*
 * Takes CameraX frames and hands each one to an ML Kit scanner limited to QR Codes. On success it
 * rebuilds the overlay. The success, failure and completion listeners all run on the context's
 * main executor. stop sets parado and closes the scanner; after that, new frames are closed at
 * once and late results are dropped.
 */
package br.org.galnonix.ici.appcuritiba.kit_ml_detector.qrcode;

import android.content.Context;
import android.graphics.Rect;
import android.media.Image;
import android.util.Log;

import androidx.camera.core.ExperimentalGetImage;
import androidx.camera.core.ImageProxy;
import androidx.core.content.ContextCompat;

import br.org.galnonix.ici.appcuritiba.kit_ml_detector.GraphicOverlay;
import br.org.galnonix.ici.appcuritiba.kit_ml_detector.interfaces.QrCodeDetectStatus;
import br.org.galnonix.ici.appcuritiba.kit_ml_detector.interfaces.VisionImageProcessor;

import com.google.mlkit.vision.barcode.BarcodeScanner;
import com.google.mlkit.vision.barcode.BarcodeScannerOptions;
import com.google.mlkit.vision.barcode.BarcodeScanning;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.common.InputImage;

import java.util.concurrent.Executor;

/**
 * Reads QR Codes from the camera frames with ML Kit barcode scanning. Each frame read replaces the
 * overlay's graphics with one BarcodeGraphic per code; BarcodeGraphic tells the
 * QrCodeDetectStatus when a code lies inside areaDeLeitura (overlay coordinates).
 */
public class BarcodeScannerProcessor implements VisionImageProcessor {

    private static final String TAG = "BarcodeScannerProcessor";

    private final BarcodeScanner barcodeScanner;
    private final QrCodeDetectStatus qrCodeDetectStatus;
    /**
     * The same Rect instance is handed to every BarcodeGraphic this processor creates.
     */
    private final Rect areaDeLeitura;
    private final Executor executor;
    /**
     * Set by stop and checked both before scanning and in the success listener, so frames and
     * results that arrive after stopping are discarded.
     */
    private boolean parado = false;

    public BarcodeScannerProcessor(Context context, QrCodeDetectStatus qrCodeDetectStatus, Rect areaDeLeitura) {
        this.qrCodeDetectStatus = qrCodeDetectStatus;
        this.areaDeLeitura = areaDeLeitura;
        this.executor = ContextCompat.getMainExecutor(context);
        BarcodeScannerOptions options = new BarcodeScannerOptions.Builder()
                .setBarcodeFormats(Barcode.FORMAT_QR_CODE)
                .build();
        // Because the formats are restricted to QR Code, other barcode types are not reported.
        barcodeScanner = BarcodeScanning.getClient(options);
    }

    @Override
    @ExperimentalGetImage
    public void processImageProxy(ImageProxy image, GraphicOverlay graphicOverlay) {
        Image mediaImage = image.getImage();
        // A frame with no media Image, or one that arrives after stop, is closed at once so the
        // camera can deliver the next one.
        if (parado || mediaImage == null) {
            image.close();
            return;
        }
        // The rotation from the frame's ImageInfo lets ML Kit read the frame upright.
        InputImage inputImage = InputImage.fromMediaImage(mediaImage, image.getImageInfo().getRotationDegrees());
        // The frame is closed only when the scan ends, so the camera does not deliver the next
        // one before (ImageAnalysis keeps only the latest).
        barcodeScanner.process(inputImage)
                .addOnSuccessListener(executor, barcodes -> {
                    if (parado) {
                        return;
                    }
                    // The overlay is cleared on every successful frame, so a code no longer seen
                    // disappears, and an empty result leaves the overlay blank.
                    graphicOverlay.clear();
                    for (Barcode barcode : barcodes) {
                        graphicOverlay.add(new BarcodeGraphic(graphicOverlay, barcode, qrCodeDetectStatus, areaDeLeitura));
                    }
                    graphicOverlay.postInvalidate();
                })
                .addOnFailureListener(executor, e -> Log.e(TAG, "Falha ao ler o QR Code: " + e.getLocalizedMessage()))
                .addOnCompleteListener(executor, task -> image.close());
    }

    @Override
    public void stop() {
        parado = true;
        barcodeScanner.close();
    }
}
