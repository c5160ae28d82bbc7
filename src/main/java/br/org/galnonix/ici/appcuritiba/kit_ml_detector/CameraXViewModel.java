/*
 * On the first call of getProcessCameraProvider it creates the LiveData and asks CameraX for the
 * process-wide provider; later calls return that same LiveData. Because LiveData keeps its last
 * value, an observer that subscribes after the provider has arrived still receives it.
 */
package br.org.galnonix.ici.appcuritiba.kit_ml_detector;

import android.app.Application;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.ExecutionException;

/**
 * Hands out CameraX's ProcessCameraProvider once it is ready; it is requested once per ViewModel.
 * If CameraX cannot start or the device has no camera at all, the LiveData never gets a value and
 * the screen stays open without a preview (the screens bind the camera only when the provider
 * arrives).
 */
public final class CameraXViewModel extends AndroidViewModel {

    private static final String TAG = "CameraXViewModel";
    private MutableLiveData<ProcessCameraProvider> cameraProviderLiveData;

    public CameraXViewModel(@NonNull Application application) {
        super(application);
    }

    public LiveData<ProcessCameraProvider> getProcessCameraProvider() {
        // The null check means the provider is requested once, and every caller shares one
        // LiveData.
        if (cameraProviderLiveData == null) {
            cameraProviderLiveData = new MutableLiveData<>();

            ListenableFuture<ProcessCameraProvider> cameraProviderFuture =
                    ProcessCameraProvider.getInstance(getApplication());
            // The listener runs on the main executor because MutableLiveData.setValue may only be
            // called on the main thread.
            cameraProviderFuture.addListener(
                    () -> {
                        try {
                            // The future is already complete when the listener runs, so get
                            // returns at once or throws ExecutionException if startup failed.
                            ProcessCameraProvider provider = cameraProviderFuture.get();
                            // With an empty camera list no value is ever set, so observers are
                            // never called.
                            if (provider.getAvailableCameraInfos().isEmpty()) {
                                Log.w(TAG, "Nenhuma camera disponivel");
                                return;
                            }
                            cameraProviderLiveData.setValue(provider);
                        } catch (ExecutionException | InterruptedException e) {
                            Log.e(TAG, "Camera indisponivel", e);
                        }
                    },
                    ContextCompat.getMainExecutor(getApplication()));
        }

        return cameraProviderLiveData;
    }
}
