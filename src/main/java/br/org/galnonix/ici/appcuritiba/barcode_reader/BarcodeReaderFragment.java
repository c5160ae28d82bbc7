/*
 * Runs a single-shot scan. The CAMERA permission check in setLayoutView builds the detector and
 * the camera source. The camera opens only when iniciarCamera finds four things true: the source
 * is built, the surface is alive, reading is enabled and the fragment is resumed, so whichever of
 * these comes last is the one that starts it. The volatile lendo flag is shared by the detector's
 * thread and the main thread; it turns false on the first usable code, and only retomarLeitura
 * sets it back, after a refused request. The accepted code waits in barcodeLido until the result
 * dialog is closed.
 */
package br.org.galnonix.ici.appcuritiba.barcode_reader;

import android.Manifest;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import br.org.galnonix.ici.appcuritiba.AppCuritiba;
import br.org.galnonix.ici.appcuritiba.controller.client.request.aprendere.AprendereConfirmarPresencaRequest;
import br.org.galnonix.ici.appcuritiba.controller.client.response.aprendere.AprendereDetalhesAgendaResponse;
import br.org.galnonix.ici.appcuritiba.controller.client.response.livro.ResgateLivroResponse;
import br.org.galnonix.ici.appcuritiba.controller.task.aprendere.AprendereTask;
import br.org.galnonix.ici.appcuritiba.controller.task.livro.LivroTask;
import br.org.galnonix.ici.icilibrary.controller.util.Util;
import br.org.galnonix.ici.icilibrary.model.endereco.EnderecoModel;
import br.org.galnonix.ici.icilibrary.ui.fragment.BaseFragmentPermission;

import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * QR Code reader of BarcodeReaderActivity (Google Play services vision: CameraSource with a
 * BarcodeDetector on a SurfaceView). The detector hands its detections to receiveDetections; the
 * first code read pauses the reading and, by modoTela, confirms the class attendance
 * (TELA_APRENDERE, AprendereTask 531 with tipoPresenca TIPOQRCODE) or redeems the book
 * (TELA_RESGATAR_LIVRO, LivroTask 539). The answer is shown in a dialog; on OK a success is passed
 * to BarcodeReaderListener.onScanned (the activity then closes), and a refusal to onScanError,
 * after which the reading starts again.
 */
public class BarcodeReaderFragment extends BaseFragmentPermission implements Detector.Processor<Barcode> {

    /**
     * Log tag, also returned by getTAG to the base fragment.
     */
    private static final String TAG = "BARCODE_READER";

    /**
     * Keys of the arguments Bundle: setFragmentArguments writes them and getFragmentArgs reads
     * them back, so both must use the same constants.
     */
    private static final String KEY_AUTO_FOCUS = "key_auto_focus";
    private static final String KEY_USE_FLASH = "key_use_flash";
    private static final String GRADE_ID = "gradeId";
    private static final String PARTICIPANTE_ID = "participanteId";
    private static final String TOKEN = "token";
    private static final String LATITUDE = "latitude";
    private static final String LONGITUDE = "longitude";
    private static final String MODO_TELA = "modoTela";

    /**
     * Ids given to the tasks; each comes back as the task argument of postExecuteTask to pick its
     * branch, and any other id goes to the base class.
     */
    private static final int TASK_CONFIRMAR_PRESENCA = 531;
    private static final int TASK_RESGATAR_LIVRO = 539;

    /**
     * Read only when the CameraSource is built, so a change after criarCameraSource has no effect
     * on the running camera.
     */
    private boolean autoFocus = false;
    /** The Play services CameraSource has no flash control; the value is only kept. */
    private boolean useFlash = false;
    /**
     * gradeId, participanteId and token are sent only in the attendance request (TELA_APRENDERE);
     * the book redeem sends just the code.
     */
    private int gradeId;
    private int participanteId;
    private String token;
    /**
     * Optional: when null the request carries no coordinates, and the Bundle stores only its
     * Latitude and Longitude.
     */
    private EnderecoModel enderecoModel;
    /**
     * Chooses the request in onBarcodesLidos; any value other than the two screen modes hands the
     * code straight to onScanned.
     */
    private int modoTela;

    /**
     * Not written to the arguments, so a recreated fragment starts with null listeners until the
     * owner sets them again; every call checks for null.
     */
    private BarcodeReaderListener mListener;
    private BarcodeFragmentListener fragmentListener;

    private SurfaceView surfaceView;
    /**
     * Follows the SurfaceHolder callbacks, because cameraSource.start needs a live surface.
     */
    private boolean surfaceDisponivel = false;
    /**
     * Both are created once in criarCameraSource and kept until onDestroy, across pause and
     * resume.
     */
    private BarcodeDetector barcodeDetector;
    private CameraSource cameraSource;
    /**
     * Detections arrive on the detector's own thread; the dialog, the tasks and the listeners are
     * reached through this main-thread handler.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** False from the first code read until the reading is resumed; detections are then ignored. */
    private volatile boolean lendo = true;
    /**
     * Set when a code is accepted, passed to onScanned when a success dialog is closed, and
     * cleared when reading resumes.
     */
    private Barcode barcodeLido;

    /**
     * Fills the fields directly so the new instance works at once, then calls setArguments.
     */
    public static BarcodeReaderFragment newInstance(boolean autoFocus, boolean useFlash, int gradeId, int participanteId,
                                                    String token, EnderecoModel enderecoModel, int modoTela,
                                                    BarcodeFragmentListener fragListener) {
        BarcodeReaderFragment fragment = new BarcodeReaderFragment();
        fragment.autoFocus = autoFocus;
        fragment.useFlash = useFlash;
        fragment.gradeId = gradeId;
        fragment.participanteId = participanteId;
        fragment.token = token;
        fragment.enderecoModel = enderecoModel;
        fragment.modoTela = modoTela;
        fragment.fragmentListener = fragListener;
        fragment.setArguments();
        return fragment;
    }

    public void setListener(BarcodeReaderListener barcodeReaderListener) {
        mListener = barcodeReaderListener;
    }

    public void SetListenerFragment(BarcodeFragmentListener barcodeFragmentListener) {
        fragmentListener = barcodeFragmentListener;
    }

    @Override
    public String getTAG() {
        return TAG;
    }

    /**
     * Copies the launch fields into the Bundle; when enderecoModel is null the coordinate keys are
     * left out, which tells getFragmentArgs not to rebuild it.
     */
    @Override
    protected void setFragmentArguments(Bundle arguments) {
        arguments.putBoolean(KEY_AUTO_FOCUS, autoFocus);
        arguments.putBoolean(KEY_USE_FLASH, useFlash);
        arguments.putInt(GRADE_ID, gradeId);
        arguments.putInt(PARTICIPANTE_ID, participanteId);
        arguments.putString(TOKEN, token);
        arguments.putInt(MODO_TELA, modoTela);
        if (enderecoModel != null) {
            arguments.putString(LATITUDE, enderecoModel.Latitude);
            arguments.putString(LONGITUDE, enderecoModel.Longitude);
        }
    }

    /** Only called on recreation: the fields set by newInstance come back from the arguments. */
    @Override
    public Bundle getFragmentArgs(Bundle savedInstanceState) {
        // The base result may be null; the fields then keep the values they already hold.
        Bundle bundle = super.getFragmentArgs(savedInstanceState);
        if (bundle != null) {
            autoFocus = bundle.getBoolean(KEY_AUTO_FOCUS);
            useFlash = bundle.getBoolean(KEY_USE_FLASH);
            gradeId = bundle.getInt(GRADE_ID);
            participanteId = bundle.getInt(PARTICIPANTE_ID);
            token = bundle.getString(TOKEN);
            modoTela = bundle.getInt(MODO_TELA);
            // Rebuilds an EnderecoModel with only the two coordinates, since no other of its
            // fields is saved.
            if (bundle.containsKey(LATITUDE)) {
                enderecoModel = new EnderecoModel();
                enderecoModel.Latitude = bundle.getString(LATITUDE);
                enderecoModel.Longitude = bundle.getString(LONGITUDE);
            }
        }
        return bundle;
    }

    /**
     * Builds the view in code: a FrameLayout with a full-size SurfaceView. getLayoutField reads
     * surfaceView, so it depends on this having run.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        FrameLayout view = new FrameLayout(inflater.getContext());
        surfaceView = new SurfaceView(inflater.getContext());
        view.addView(surfaceView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    @Override
    protected void getLayoutField(View view) {
        // The surface can be created before or after the camera source exists; each callback
        // updates surfaceDisponivel first, so iniciarCamera and pararCamera see the current state.
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(@NonNull SurfaceHolder holder) {
                surfaceDisponivel = true;
                iniciarCamera();
            }

            @Override
            public void surfaceChanged(@NonNull SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(@NonNull SurfaceHolder holder) {
                surfaceDisponivel = false;
                pararCamera();
            }
        });
    }

    @Override
    protected void setLayoutView(View view, Bundle bundle) {
        // Asks for CAMERA; the listener gets the result.
        addPermissionCheck(Manifest.permission.CAMERA);
        verificaPermissoes(new PermissionCheckListener() {
            @Override
            public void onResultPermissionCheck(boolean result) {
                if (result) {
                    // If the surface is not ready yet, the source is still built, and
                    // surfaceCreated starts the camera later.
                    criarCameraSource();
                } else if (mListener != null) {
                    // On refusal no source is built, so the camera never opens.
                    mListener.onCameraPermissionDenied();
                }
            }
        });
    }

    @Override
    protected void setViewEvent(View view, Bundle bundle) {
    }

    @Override
    protected void loadData() {
    }

    private void criarCameraSource() {
        // The guard makes a second grant harmless, and it avoids using activity after the fragment
        // has been detached.
        if (cameraSource != null || !isAdded()) {
            return;
        }
        try {
            barcodeDetector = new BarcodeDetector.Builder(activity)
                    .setBarcodeFormats(Barcode.QR_CODE)
                    .build();
            // Routes every frame's detections to receiveDetections.
            barcodeDetector.setProcessor(this);
            // A detector whose native part is still being downloaded by Play services reads
            // nothing until it is ready; the preview still runs.
            if (!barcodeDetector.isOperational()) {
                Log.w(TAG, "Leitor de QR Code ainda indisponivel.");
            }
            // Back camera with requested preview size and frame rate; these are requests, and the
            // camera uses a size it supports.
            cameraSource = new CameraSource.Builder(activity, barcodeDetector)
                    .setFacing(CameraSource.CAMERA_FACING_BACK)
                    .setRequestedPreviewSize(1600, 1024)
                    .setRequestedFps(15.0f)
                    .setAutoFocusEnabled(autoFocus)
                    .build();
        } catch (RuntimeException e) {
            Log.e(TAG, "Nao foi possivel iniciar o leitor.", e);
            if (mListener != null) {
                mListener.onScanError("Não foi possível iniciar o leitor de QR Code.");
            }
            return;
        }
        // Reached only when the build succeeded; it starts the camera at once if the surface is up
        // and the fragment is resumed.
        iniciarCamera();
    }

    private void iniciarCamera() {
        // Called from surfaceCreated, criarCameraSource, onResume and retomarLeitura. Checking
        // lendo keeps the camera closed while a result dialog is pending, even across onResume.
        if (cameraSource == null || !surfaceDisponivel || !lendo || !isResumed()) {
            return;
        }
        try {
            // A failure is reported and not retried; the next call of iniciarCamera tries again.
            cameraSource.start(surfaceView.getHolder());
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "Nao foi possivel abrir a camera.", e);
            if (mListener != null) {
                mListener.onScanError("Não foi possível abrir a câmera.");
            }
        }
    }

    private void pararCamera() {
        if (cameraSource != null) {
            // stop keeps the source, so start can be called again later; only release in onDestroy
            // frees it.
            cameraSource.stop();
        }
    }

    /** Stops reading: the camera is closed and detections are ignored. */
    public void pauseScanning() {
        // The flag is cleared before the camera stops, so detections already on their way are
        // dropped.
        lendo = false;
        pararCamera();
    }

    private void retomarLeitura() {
        barcodeLido = null;
        lendo = true;
        // If the fragment is not resumed, the camera stays closed until onResume.
        iniciarCamera();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reopens the camera after a pause, provided the other conditions still hold.
        iniciarCamera();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Frees the camera while the fragment is not visible; the source itself is kept.
        pararCamera();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releasing the camera source releases its detector too.
        if (cameraSource != null) {
            cameraSource.release();
            cameraSource = null;
        } else if (barcodeDetector != null) {
            barcodeDetector.release();
        }
        barcodeDetector = null;
    }

    /**
     * Detections of each camera frame, called by the detector on its own thread. The codes are
     * passed on to the main thread.
     */
    @Override
    public void receiveDetections(Detector.Detections<Barcode> detections) {
        // Codes found in this frame, keyed by tracking id.
        final SparseArray<Barcode> barcodes = detections.getDetectedItems();
        // This first check runs on the detector thread and stops frames from piling up while
        // reading is paused; lendo is volatile, so writes made on the main thread are seen here.
        if (!lendo || barcodes == null || barcodes.size() == 0) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                onBarcodesLidos(barcodes);
            }
        });
    }

    @Override
    public void release() {
    }

    private void onBarcodesLidos(SparseArray<Barcode> barcodes) {
        // Checked again on the main thread, because several frames can be posted before the first
        // one pauses reading. For example, frames A and B are both queued: A pauses reading, and B
        // returns here.
        if (!lendo || !isAdded()) {
            return;
        }
        // valueAt(0) is the entry with the smallest key, since a SparseArray keeps its keys
        // sorted.
        Barcode barcode = barcodes.valueAt(0);
        // rawValue is preferred and displayValue is the fallback; if both are empty the frame is
        // ignored and reading goes on.
        String codigo = Util.temValor(barcode.rawValue) ? barcode.rawValue : barcode.displayValue;
        if (!Util.temValor(codigo)) {
            return;
        }
        // Reading pauses before any request is sent, so one scan produces only one request.
        pauseScanning();
        barcodeLido = barcode;

        // Several codes in the frame are also reported as a list, but only the first one is
        // processed.
        if (barcodes.size() > 1 && mListener != null) {
            List<Barcode> lista = new ArrayList<>();
            for (int i = 0; i < barcodes.size(); i++) {
                lista.add(barcodes.valueAt(i));
            }
            mListener.onScannedMultiple(lista);
        }

        if (modoTela == BarcodeReaderActivity.TELA_APRENDERE) {
            AprendereConfirmarPresencaRequest request = new AprendereConfirmarPresencaRequest();
            request.tipoPresenca = AprendereConfirmarPresencaRequest.TIPOQRCODE;
            request.codQrCode = codigo;
            request.gradeId = gradeId;
            request.participanteId = participanteId;
            request.token = token;
            if (AppCuritiba.usuario != null) {
                // The guid is sent only when a user is signed in.
                request.guid = AppCuritiba.usuario.guid;
            }
            if (enderecoModel != null) {
                request.latitude = enderecoModel.Latitude;
                request.longitude = enderecoModel.Longitude;
            }
            // The result comes back through postExecuteTask with TASK_CONFIRMAR_PRESENCA.
            getTaskService().addTask(new AprendereTask(this, TASK_CONFIRMAR_PRESENCA, request));
        } else if (modoTela == BarcodeReaderActivity.TELA_RESGATAR_LIVRO) {
            getTaskService().addTask(new LivroTask(this, TASK_RESGATAR_LIVRO, codigo));
        } else if (mListener != null) {
            // In any other mode no request is made, and reading stays paused after onScanned.
            mListener.onScanned(barcode);
        }
    }

    @Override
    public synchronized void postExecuteTask(Object result, int task) {
        // For each task the answer is checked in this order: a success flag shows descricao as a
        // success; a refusal that has a descricao shows that text; otherwise a String result
        // becomes the message, and anything else gets the fixed text.
        switch (task) {
            case TASK_CONFIRMAR_PRESENCA:
                if (result instanceof AprendereDetalhesAgendaResponse && ((AprendereDetalhesAgendaResponse) result).sucesso) {
                    mostrarResultado(((AprendereDetalhesAgendaResponse) result).descricao, true);
                } else if (result instanceof AprendereDetalhesAgendaResponse && Util.temValor(((AprendereDetalhesAgendaResponse) result).descricao)) {
                    mostrarResultado(((AprendereDetalhesAgendaResponse) result).descricao, false);
                } else {
                    mostrarResultado(result instanceof String ? (String) result : "Não foi possível registrar a presença", false);
                }
                break;
            case TASK_RESGATAR_LIVRO:
                if (result instanceof ResgateLivroResponse && ((ResgateLivroResponse) result).sucesso) {
                    if (fragmentListener != null) {
                        // Told only on a successful redeem, and before the dialog appears.
                        fragmentListener.onRecarregarBarcode();
                    }
                    mostrarResultado(((ResgateLivroResponse) result).descricao, true);
                } else if (result instanceof ResgateLivroResponse && Util.temValor(((ResgateLivroResponse) result).descricao)) {
                    mostrarResultado(((ResgateLivroResponse) result).descricao, false);
                } else {
                    mostrarResultado(result instanceof String ? (String) result : "Não foi possível resgatar o livro.", false);
                }
                break;
            default:
                super.postExecuteTask(result, task);
        }
    }

    /**
     * Shows the server's answer. On OK a success goes to onScanned and a refusal to onScanError,
     * and the reading starts again.
     */
    private void mostrarResultado(final String mensagem, final boolean sucesso) {
        // With no fragment attached no dialog is shown, and reading stays paused.
        if (!isAdded()) {
            return;
        }
        getDialog("Aviso", mensagem, "OK", null, true, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (sucesso) {
                    if (mListener != null) {
                        // On success reading is not resumed; the listener gets the code that was
                        // accepted.
                        mListener.onScanned(barcodeLido);
                    }
                } else {
                    if (mListener != null) {
                        mListener.onScanError(mensagem);
                    }
                    // After a refusal the code is cleared and the camera reopens for a new scan.
                    retomarLeitura();
                }
            }
        }).show();
    }

    /**
     * Callbacks from this fragment: onScanned, onScannedMultiple, onScanError and
     * onCameraPermissionDenied, all called on the main thread.
     */
    public interface BarcodeReaderListener {
        void onScanned(Barcode barcode);

        void onScannedMultiple(List<Barcode> barcodes);

        void onBitmapScanned(SparseArray<Barcode> sparseArray);

        void onScanError(String errorMessage);

        void onCameraPermissionDenied();
    }

    /**
     * Called only after a successful book redeem.
     */
    public interface BarcodeFragmentListener {
        void onRecarregarBarcode();
    }
}
