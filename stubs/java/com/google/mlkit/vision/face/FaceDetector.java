// Plain stand-in for ML Kit's face detector client (see FaceDetection): it answers each image with
// the faces handed in by whoever plays the camera.
package com.google.mlkit.vision.face;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;

import java.io.Closeable;
import java.util.List;

public class FaceDetector implements Closeable {

    FaceDetector() {
    }

    public Task<List<Face>> process(InputImage image) {
        return Tasks.forResult(FaceDetection.rostosNaCamera());
    }

    /** The stand-in holds no model to release. */
    @Override
    public void close() {
    }
}
