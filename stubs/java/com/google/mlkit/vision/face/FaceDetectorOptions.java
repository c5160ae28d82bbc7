// Plain stand-in for ML Kit's face detector options (see FaceDetection): the stand-in detector has
// no settings to apply.
package com.google.mlkit.vision.face;

public class FaceDetectorOptions {

    private FaceDetectorOptions() {
    }

    public static class Builder {

        public FaceDetectorOptions build() {
            return new FaceDetectorOptions();
        }
    }
}
