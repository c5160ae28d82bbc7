/*
 * For each frame, processImageProxy hands an InputImage to ML Kit. The success listener then calls
 * avaliar on the main executor, which maps each face box into overlay coordinates through
 * Conversor and compares it with the two areas. The complete listener closes the frame. stop
 * raises parado, which makes new frames close unprocessed and late results get dropped. Box
 * mapping uses whatever image size and view size the overlay holds at that moment.
 */
package br.org.galnonix.ici.appcuritiba.kit_ml_detector.face;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.Image;
import android.util.Log;

import androidx.camera.core.ExperimentalGetImage;
import androidx.camera.core.ImageProxy;
import androidx.core.content.ContextCompat;

import br.org.galnonix.ici.appcuritiba.kit_ml_detector.GraphicOverlay;
import br.org.galnonix.ici.appcuritiba.kit_ml_detector.interfaces.FaceDetectStatus;
import br.org.galnonix.ici.appcuritiba.kit_ml_detector.interfaces.VisionImageProcessor;

import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.face.Face;
import com.google.mlkit.vision.face.FaceDetection;
import com.google.mlkit.vision.face.FaceDetector;
import com.google.mlkit.vision.face.FaceDetectorOptions;

import java.util.List;
import java.util.concurrent.Executor;

/**
 * Face processor of the face capture screen: finds the faces of each camera frame with ML Kit face
 * detection and tells faceDetectStatus, on the main thread, whether they lie between the screen's
 * recognition areas. minArea and maxArea are those areas in the overlay's coordinates (a face
 * should cover the first and lie inside the second); they are filled only after layout, so they
 * are read on each frame.
 */
public class FaceDetectorProcessor implements VisionImageProcessor {

    private static final String TAG = "FaceDetectorProcessor";

    /**
     * Public and set by the caller after construction; while it is null, results are dropped.
     */
    public FaceDetectStatus faceDetectStatus;

    private final FaceDetector faceDetector;
    private final Rect minArea;
    private final Rect maxArea;
    private final Executor executor;
    /**
     * Set only by stop and never cleared, so a stopped processor cannot be restarted.
     */
    private boolean parado = false;

    public FaceDetectorProcessor(Context context, Rect minArea, Rect maxArea) {
        this.minArea = minArea;
        this.maxArea = maxArea;
        this.executor = ContextCompat.getMainExecutor(context);
        // Default options: no landmarks or classification, and only bounding boxes are used.
        faceDetector = FaceDetection.getClient(new FaceDetectorOptions.Builder().build());
    }

    @Override
    @ExperimentalGetImage
    public void processImageProxy(ImageProxy image, GraphicOverlay graphicOverlay) {
        Image mediaImage = image.getImage();
        // Every path must close the ImageProxy exactly once: here on the early return, or in the
        // complete listener.
        if (parado || mediaImage == null) {
            image.close();
            return;
        }
        // Passing the rotation makes ML Kit return boxes in the upright image, matching the
        // rotated size the overlay expects.
        InputImage inputImage = InputImage.fromMediaImage(mediaImage, image.getImageInfo().getRotationDegrees());
        // The frame is closed only when the detection ends, so the camera does not deliver the
        // next one before (ImageAnalysis keeps only the latest).
        faceDetector.process(inputImage)
                .addOnSuccessListener(executor, faces -> {
                    // Checked again because stop may run while detection is in progress.
                    if (!parado && faceDetectStatus != null) {
                        // A new converter for each result reads the overlay's current
                        // transformation.
                        avaliar(faces, new Conversor(graphicOverlay));
                    }
                })
                .addOnFailureListener(executor, e -> Log.e(TAG, "Falha ao detectar o rosto: " + e.getLocalizedMessage()))
                .addOnCompleteListener(executor, task -> image.close());
    }

    /**
     * Reports the number of faces between the areas; when there is none, how the first face found
     * should move.
     */
    private void avaliar(List<Face> faces, Conversor conversor) {
        if (faces.isEmpty()) {
            faceDetectStatus.onFaceNotLocated();
            return;
        }
        int total = 0;
        String orientacao = null;
        // A face counts only if its box covers the whole minArea and lies inside maxArea. The
        // advice comes from the first face that fails. Example: the first face is too small and
        // the second fits, giving total 1 and onFaceLocated(1).
        for (Face face : faces) {
            Rect rosto = conversor.naTela(face.getBoundingBox());
            if (!rosto.contains(minArea)) {
                if (orientacao == null) orientacao = "Aproxime o rosto da câmera";
            } else if (!maxArea.contains(rosto)) {
                if (orientacao == null) orientacao = "Afaste o rosto da câmera";
            } else {
                total++;
            }
        }
        // The int overload reports a count; the String overload reports advice when no face fits.
        if (total > 0) {
            faceDetectStatus.onFaceLocated(total);
        } else {
            faceDetectStatus.onFaceLocated(orientacao);
        }
    }

    @Override
    public void stop() {
        // The flag is raised before closing, so any result already queued is ignored instead of
        // reaching a closed detector.
        parado = true;
        faceDetector.close();
    }

    /** Maps a box of the analysed image to the overlay, as its graphics do; it is never drawn. */
    private static class Conversor extends GraphicOverlay.Graphic {

        Conversor(GraphicOverlay overlay) {
            super(overlay);
        }

        /** translateX mirrors the front camera's image, so left and right may swap. */
        Rect naTela(Rect caixa) {
            float esquerda = translateX(caixa.left);
            float direita = translateX(caixa.right);
            // Rounds to whole pixels; Rect.contains then compares these integer edges with the
            // areas.
            return new Rect(Math.round(Math.min(esquerda, direita)), Math.round(translateY(caixa.top)),
                    Math.round(Math.max(esquerda, direita)), Math.round(translateY(caixa.bottom)));
        }

        @Override
        public void draw(Canvas canvas) {
        }
    }
}
