// Plain stand-in for ML Kit face detection (com.google.mlkit:face-detection), which is not served,
// so the face screen can run under Robolectric. Like the camera, it finds no face by itself: its
// detectors answer each image with the faces that whoever plays the camera hands it.
package com.google.mlkit.vision.face;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class FaceDetection {

    private static volatile List<Face> rostosNaCamera = Collections.emptyList();

    private FaceDetection() {
    }

    /**
     * The options are ignored here, whereas ML Kit builds the detector from them.
     */
    public static FaceDetector getClient(FaceDetectorOptions options) {
        return new FaceDetector();
    }

    /** For tests: the faces in front of the camera from now on, as the detector finds them. */
    public static void rostosNaCamera(Face... rostos) {
        rostosNaCamera = Collections.unmodifiableList(Arrays.asList(rostos));
    }

    static List<Face> rostosNaCamera() {
        return rostosNaCamera;
    }
}
