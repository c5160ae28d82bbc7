/*
 * Front-camera screen that waits for a face to be held inside a guide oval, then returns a JPEG of
 * the preview as a Base64 string to its caller. onCreate sizes the layout from the display, then
 * binds preview, still capture and analysis once the camera provider arrives. Each analyzed frame
 * goes to the face processor, which calls back onFaceLocated, onFaceNotLocated or
 * onFaceLocated(String). The counter foto counts down on located callbacks and either of the other
 * callbacks resets it. When it reaches zero, analysis is unbound and the image is returned after a
 * pause through fecharComDados, the single exit point.
 */
package br.org.galnonix.ici.appcuritiba.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Size;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.camera.core.Camera;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;

import br.org.galnonix.ici.appcuritiba.R;
import br.org.galnonix.ici.appcuritiba.kit_ml_detector.CameraXViewModel;
import br.org.galnonix.ici.appcuritiba.kit_ml_detector.GraphicOverlay;
import br.org.galnonix.ici.appcuritiba.kit_ml_detector.face.FaceDetectorProcessor;
import br.org.galnonix.ici.appcuritiba.kit_ml_detector.interfaces.FaceDetectStatus;
import br.org.galnonix.ici.appcuritiba.kit_ml_detector.interfaces.VisionImageProcessor;
import br.org.galnonix.ici.appcuritiba.kit_ml_detector.models.EllipseView;
import br.org.galnonix.ici.appcuritiba.kit_ml_detector.models.ImageViewCustom;

import com.google.mlkit.common.MlKitException;

import java.io.ByteArrayOutputStream;

public class FaceDetectorActivity extends AppCompatActivity implements FaceDetectStatus {
    private static final String TAG = "FaceDetectorActivity";
    /**
     * Created in bindAnalysisUseCase; any earlier instance is stopped before it is replaced on a
     * rebind.
     */
    private VisionImageProcessor imageProcessor;
    /**
     * Set on each analysis bind so that the first frame tells the overlay the source size and
     * mirroring; it is cleared after that frame.
     */
    private boolean needUpdateGraphicOverlayImageSourceInfo;
    private PreviewView previewView;
    private GraphicOverlay graphicOverlay;
    private TextView txt_orientacao;
    private EllipseView ellipseView;
    private ProcessCameraProvider cameraProvider;
    private Preview previewUseCase;
    private Camera camera;
    private ImageAnalysis analysisUseCase;
    private CameraSelector cameraSelector;
    private ImageCapture imageCapture;
    private ImageViewCustom take_image;

    /**
     * Layout-only views whose bounds, read after layout, give the minimum and maximum face areas
     * for the detector and the oval drawn on screen.
     */
    private View area_de_reconhecimentoMax, area_de_reconhecimentoMin, area_da_ellipse;
    private LinearLayout lL_face, lL_title, lL_button;

    private Button button_cancelar;
    //Ajustar tela
    private int screenHeight = 0, screenWidth = 0;

    /**
     * Front lens; it also decides the mirroring flag passed to the overlay.
     */
    private int lensFacing = CameraSelector.LENS_FACING_FRONT;
    /**
     * Number of face counts needed before capture; foto counts down from here. With one face per
     * callback, 15 located callbacks in a row take foto from 15 to 0.
     */
    private final int TIME = 15;
    private int foto = TIME;
    /**
     * Option values for getAreaDeReconhecimento.
     */
    private final int MIN = 1, MAX = 2, ELLIPSE = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face_detector);

        previewView = findViewById(R.id.previewView);
        graphicOverlay = findViewById(R.id.overlay);
        txt_orientacao = findViewById(R.id.txt_orientacao);

        ellipseView = findViewById(R.id.ellipseView);
        area_de_reconhecimentoMax = findViewById(R.id.area_de_reconhecimentoMax);
        area_de_reconhecimentoMin = findViewById(R.id.area_de_reconhecimentoMin);
        area_da_ellipse = findViewById(R.id.area_da_ellipse);

        take_image = findViewById(R.id.take_image);

        lL_face = findViewById(R.id.lL_face);
        lL_title = findViewById(R.id.lL_title);
        lL_button = findViewById(R.id.lL_button);
        button_cancelar = findViewById(R.id.button_cancelar);

        // Must run after every findViewById above, since it resizes those views and registers
        // pre-draw listeners on them.
        calcularTela();
        cancelarCapturaDaFace();

        // Built before the observer is registered because both binding methods use it.
        cameraSelector = new CameraSelector.Builder().requireLensFacing(lensFacing).build();

        // The provider arrives asynchronously through LiveData; each emission replaces the field
        // and rebinds all use cases.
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

    /**
     * Does nothing until the provider has arrived, so calling it early is harmless.
     */
    private void bindAllCameraUseCases() {
        if (cameraProvider != null) {
            // As required by CameraX API, unbinds all use cases before trying to re-bind any of them.
            cameraProvider.unbindAll();
            bindPreviewUseCase();
            bindAnalysisUseCase();
        }
    }

    /**
     * Binds the preview together with a 640x480 ImageCapture in one call, and keeps the returned
     * Camera handle.
     */
    private void bindPreviewUseCase() {
        if (cameraProvider == null) {
            return;
        }
        if (previewUseCase != null) {
            cameraProvider.unbind(previewUseCase);
        }

        previewUseCase = new Preview.Builder().build();
        previewUseCase.setSurfaceProvider(previewView.getSurfaceProvider());

        imageCapture = new ImageCapture.Builder().setTargetResolution(new Size(640, 480)).build();
        camera = cameraProvider.bindToLifecycle(/* lifecycleOwner= */this, cameraSelector, previewUseCase, imageCapture);
    }

    /**
     * Replaces any earlier analyzer and processor, then binds a new analysis use case whose frames
     * are handled on the main thread.
     */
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
            Log.i(TAG, "Using Face Detector Processor");
            // The Rects passed here are still empty; getAreaDeReconhecimento fills them only when
            // each view's next pre-draw fires.
            FaceDetectorProcessor faceDetectorProcessor = new FaceDetectorProcessor(this, getAreaDeReconhecimento(MIN), getAreaDeReconhecimento(MAX));
            faceDetectorProcessor.faceDetectStatus = this;
            imageProcessor = faceDetectorProcessor;
        } catch (Exception e) {
            // If the processor cannot be built, the activity closes with an unsuccessful,
            // non-cancelled result.
            fecharComDados(null, false, false);
            return;
        }

        ImageAnalysis.Builder builder = new ImageAnalysis.Builder();
        analysisUseCase = builder.build();

        needUpdateGraphicOverlayImageSourceInfo = true;

        // The main executor runs the analyzer on the UI thread, so the processor's callbacks can
        // update views directly.
        analysisUseCase.setAnalyzer(
                ContextCompat.getMainExecutor(this),
                imageProxy -> {
                    if (needUpdateGraphicOverlayImageSourceInfo) {
                        boolean isImageFlipped = lensFacing == CameraSelector.LENS_FACING_FRONT;
                        int rotationDegrees =
                                imageProxy.getImageInfo().getRotationDegrees();
                        // At 90 or 270 degrees the frame is sideways to the display, so width and
                        // height are swapped; a 640x480 frame rotated 90 is reported as 480x640.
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
                        // A detection error ends the screen with sucesso false.
                        fecharComDados(null, false, false);
                    }
                });

        // Bound in its own call; the unbindAll in bindAllCameraUseCases keeps repeated binds from
        // piling up.
        cameraProvider.bindToLifecycle(/* lifecycleOwner= */ this, cameraSelector, analysisUseCase);
    }

    /**
     * Reads the full display size in pixels and applies it to the layout at once.
     */
    private void calcularTela() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        screenHeight = displayMetrics.heightPixels;
        screenWidth = displayMetrics.widthPixels;
        alterarLayout();
    }

    /**
     * Splits the height 30/60/10 among the title, face and button rows, and the camera views share
     * the 60% band. On a 2000 px tall screen that is 600, 1200 and 200 px.
     */
    private void alterarLayout() {

        //TITULO
        lL_title.getLayoutParams().height = (int) (screenHeight * .30);
        lL_title.getLayoutParams().width = screenWidth;

        //FACE
        lL_face.getLayoutParams().height = (int) (screenHeight * .60);
        lL_face.getLayoutParams().width = screenWidth;

        //BUTTONS
        lL_button.getLayoutParams().height = (int) (screenHeight * .10);
        lL_button.getLayoutParams().width = screenWidth;

        //FaceDetector
        ellipseView.getLayoutParams().height = (int) (screenHeight * .6);
        ellipseView.getLayoutParams().width = screenWidth;

        previewView.getLayoutParams().height = (int) (screenHeight * .6);
        previewView.getLayoutParams().width = screenWidth;

        graphicOverlay.getLayoutParams().width = screenWidth;
        graphicOverlay.getLayoutParams().height = (int) (screenHeight * .6);

        //Take Image
        take_image.getLayoutParams().height = (int) (screenHeight * .6);
        take_image.getLayoutParams().width = screenWidth;

        //area_da_ellipse
        area_da_ellipse.getLayoutParams().width = (int) (screenWidth * .7);
        //Controle si a face e largar que o container
        if (screenWidth > ((int) (screenHeight * .6) * .90)) {
            area_da_ellipse.getLayoutParams().height = (int) ((int) (screenHeight * .6) * .90);
        } else {
            area_da_ellipse.getLayoutParams().height = screenWidth;
        }

        //area_de_reconhecimentoMin
        area_de_reconhecimentoMin.getLayoutParams().width = (int) (screenWidth * .6);
        area_de_reconhecimentoMin.getLayoutParams().height = (int) (screenWidth * .6);

        //area_de_reconhecimentoMax
        area_de_reconhecimentoMax.getLayoutParams().width = (int) (screenWidth * .7 * 1.20);
        area_de_reconhecimentoMax.getLayoutParams().height = (int) (screenWidth * .7 * 1.20);

        // The Rects are set at the next pre-draw, after these new sizes have taken effect.
        ellipseView.setEllipse(getAreaDeReconhecimento(ELLIPSE));
        take_image.setEllipse(getAreaDeReconhecimento(ELLIPSE));
    }

    /**
     * Returns a new empty Rect at once; its bounds, in parent coordinates, are set when the view
     * next pre-draws, and the listener removes itself so it fires only once. An unknown option
     * yields a Rect that stays empty. Callers must keep the reference and read it after layout.
     */
    private Rect getAreaDeReconhecimento(int opcao) {
        Rect area = new Rect();
        switch (opcao) {
            case MIN:
                area_de_reconhecimentoMin.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        area_de_reconhecimentoMin.getViewTreeObserver().removeOnPreDrawListener(this);
                        area.set(area_de_reconhecimentoMin.getLeft(), area_de_reconhecimentoMin.getTop(), area_de_reconhecimentoMin.getRight(), area_de_reconhecimentoMin.getBottom());
                        return true;
                    }
                });
                break;
            case MAX:
                area_de_reconhecimentoMax.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        area_de_reconhecimentoMax.getViewTreeObserver().removeOnPreDrawListener(this);
                        area.set(area_de_reconhecimentoMax.getLeft(), area_de_reconhecimentoMax.getTop(), area_de_reconhecimentoMax.getRight(), area_de_reconhecimentoMax.getBottom());
                        return true;
                    }
                });
                break;
            case ELLIPSE:
                area_da_ellipse.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        area_da_ellipse.getViewTreeObserver().removeOnPreDrawListener(this);
                        area.set(area_da_ellipse.getLeft(), area_da_ellipse.getTop(), area_da_ellipse.getRight(), area_da_ellipse.getBottom());
                        return true;
                    }
                });
                break;
            default:
                break;
        }
        return area;
    }

    @Override
    public void onFaceLocated(int totalFaces) {
        foto -= totalFaces;
        txt_orientacao.setText("Reconhecendo, não se mova");

        if ((TIME - 1) == foto) {
            ellipseView.startColorAnimation();
        }

        if (foto == 0) {

            // The photo is taken from the preview's current bitmap, not from the ImageCapture use
            // case.
            final Bitmap bitmap = previewView.getBitmap();

            final String imagemAux = convertImageToBase64(bitmap);
            txt_orientacao.setText("Processando imagem");
            take_image.setImageBitmap(bitmap);

            // Hides the live views so only the captured still in take_image is visible.
            graphicOverlay.setVisibility(View.GONE);
            previewView.setVisibility(View.GONE);
            ellipseView.setVisibility(View.GONE);
            // The result is sent after a 3-second pause while the captured image stays on screen;
            // analysis is stopped during that time.
            if (cameraProvider != null) {
                // Unbinding analysis stops further callbacks from changing foto during the pause;
                // the preview stays bound.
                cameraProvider.unbind(analysisUseCase);
            }
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    fecharComDados(imagemAux, true, false);
                }
            }, 3000);


        }
    }

    /**
     * Compresses to JPEG at quality 70 and encodes with NO_WRAP, so the result has no line breaks.
     * On failure the screen closes unsuccessfully and null is returned.
     */
    public String convertImageToBase64(Bitmap bitmap) {
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 70, byteArrayOutputStream);
            byte[] byteArray = byteArrayOutputStream.toByteArray();

            // Converter o array de bytes para Base64
            return android.util.Base64.encodeToString(byteArray, android.util.Base64.NO_WRAP);
        } catch (Exception e) {
            Log.e("ImageUtil", "Erro ao converter Image para Base64", e);

            fecharComDados(null, false, false);

        }

        return null;
    }

    /**
     * The result code is always RESULT_OK, so callers tell the outcomes apart by the extras. A
     * capture sends the data with true and false, a cancel sends null with true and true, and an
     * error sends null with false and false.
     */
    private void fecharComDados(String dadosDaFoto, boolean sucesso, boolean cancelado) {
        Intent intent = new Intent();
        intent.putExtra("dados", dadosDaFoto);
        intent.putExtra("sucesso", sucesso);
        intent.putExtra("cancelado", cancelado);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Pressing cancel closes with no photo, sucesso true and cancelado true.
     */
    private void cancelarCapturaDaFace() {
        button_cancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fecharComDados(null, true, true);
            }
        });
    }

    @Override
    public void onFaceNotLocated() {
        txt_orientacao.setText("Encaixe seu rosto dentro da forma oval!");
        foto = TIME;
        ellipseView.stopColorAnimation();
    }

    @Override
    public void onFaceLocated(String txt) {
        txt_orientacao.setText(txt);
        foto = TIME;
        ellipseView.stopColorAnimation();
    }

}
