/*
 * STAND-IN (plain replacement): ML Kit face detection (com.google.mlkit:face-detection) is not
 * served, so it is not in this build. This processor keeps the contract FaceDetectorActivity uses
 * (constructor with the minimum and maximum areas, public faceDetectStatus, VisionImageProcessor)
 * but does not analyse the image: every camera frame is closed and reported as having no accepted
 * face (onFaceNotLocated). Whoever plays the camera in a test calls
 * faceDetectStatus.onFaceLocated(...) directly, as the real detector would on finding a face
 * between the areas.
 */
package br.org.galnonix.ici.appcuritiba.kit_ml_detector.face;

import android.content.Context;
import android.graphics.Rect;

import androidx.camera.core.ImageProxy;

import br.org.galnonix.ici.appcuritiba.kit_ml_detector.GraphicOverlay;
import br.org.galnonix.ici.appcuritiba.kit_ml_detector.interfaces.FaceDetectStatus;
import br.org.galnonix.ici.appcuritiba.kit_ml_detector.interfaces.VisionImageProcessor;

/**
 * Face processor of the face capture screen. minArea and maxArea are the screen's recognition
 * areas (a face should lie between the two); they are filled only after layout.
 */
public class FaceDetectorProcessor implements VisionImageProcessor {

    public FaceDetectStatus faceDetectStatus;

    private boolean parado = false;

    /** The areas are not used: without a detector there is no face to compare with them. */
    public FaceDetectorProcessor(Context context, Rect minArea, Rect maxArea) {
    }

    @Override
    public void processImageProxy(ImageProxy image, GraphicOverlay graphicOverlay) {
        // Without a face detector no frame can be analysed: the frame goes back to the camera and
        // the screen is told there is no accepted face.
        image.close();
        if (!parado && faceDetectStatus != null) {
            faceDetectStatus.onFaceNotLocated();
        }
    }

    @Override
    public void stop() {
        parado = true;
    }
}
