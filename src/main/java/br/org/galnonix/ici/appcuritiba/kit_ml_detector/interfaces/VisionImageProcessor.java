package br.org.galnonix.ici.appcuritiba.kit_ml_detector.interfaces;

import androidx.camera.core.ImageProxy;

import br.org.galnonix.ici.appcuritiba.kit_ml_detector.GraphicOverlay;

import com.google.mlkit.common.MlKitException;

/**
 * Analyses the camera frames (CameraX ImageAnalysis) and draws the result on the GraphicOverlay.
 * Implementations close every ImageProxy they receive, or the camera stops delivering frames.
 */
public interface VisionImageProcessor {

    /** Processes one camera frame; the result arrives through the processor's listener. */
    void processImageProxy(ImageProxy image, GraphicOverlay graphicOverlay) throws MlKitException;

    /** Stops the processor and releases its detector; frames arriving later are dropped. */
    void stop();
}
