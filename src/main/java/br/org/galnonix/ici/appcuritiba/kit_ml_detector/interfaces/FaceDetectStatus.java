package br.org.galnonix.ici.appcuritiba.kit_ml_detector.interfaces;

/**
 * Face detection result of each analysed frame, delivered on the main thread.
 */
public interface FaceDetectStatus {

    /** One or more faces inside the recognition area. */
    void onFaceLocated(int totalFaces);

    /** No accepted face in the frame. */
    void onFaceNotLocated();

    /** A face was found but does not qualify; msg tells the user what to do. */
    void onFaceLocated(String msg);
}
