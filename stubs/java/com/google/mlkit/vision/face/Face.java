// Plain stand-in for ML Kit's detected face (see FaceDetection): only its bounding box.
package com.google.mlkit.vision.face;

import android.graphics.Rect;

public class Face {

    private final Rect boundingBox;

    /** For tests: a face seen at this box, in the image's coordinates. */
    public Face(Rect boundingBox) {
        this.boundingBox = boundingBox;
    }

    public Rect getBoundingBox() {
        return boundingBox;
    }
}
