/*
 * Runs a fingerprint or biometric check for a fragment and reports the outcome as a boolean
 * through FingerPrintListener. startTouchSensor picks the path by API level: from 28 up, a
 * BiometricPrompt owned by the fragment. Below 28, FingerprintManagerCompat with a fresh Android
 * keystore AES key wrapped in a CryptoObject, plus a modal dialog from the fragment. Only the
 * older path keeps state, cancelSignal and modal, which showModal, hideModal and stop guard with
 * the instance lock. stop ends that session and is called by the Cancelar button and by the
 * success and error callbacks.
 */
package br.org.galnonix.ici.icilibrary.controller.util;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import androidx.annotation.NonNull;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;
import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import androidx.core.os.CancellationSignal;

import br.org.galnonix.ici.icilibrary.ui.activity.BaseActivity;
import br.org.galnonix.ici.icilibrary.ui.fragment.BaseFragment;

import java.security.KeyStore;
import java.util.UUID;
import java.util.concurrent.Executor;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

public class FingerPrint
{
    /**
     * A new random alias on every process start, so each run generates a new keystore key rather
     * than reusing an old one.
     */
    private static final String KEY_NAME = UUID.randomUUID().toString();
    /**
     * Told of every outcome. The callbacks call it with no null check, so it must be set when a
     * session starts.
     */
    private FingerPrintListener listener;
    /**
     * Supplies the activity used for the managers, toasts and the main executor, and the dialog of
     * the old path. It is also the host of the BiometricPrompt.
     */
    private BaseFragment fragment;
    /**
     * Set only on the pre-28 path while a session runs. stop cancels it and sets it back to null.
     */
    private CancellationSignal cancelSignal;
    /**
     * The Cancelar dialog of the pre-28 path, or null when none is open.
     */
    private Dialog modal;

    /**
     * Nothing starts here. startTouchSensor begins a session.
     */
    public FingerPrint(BaseFragment fragment, FingerPrintListener listener)
    {
        this.fragment = fragment;
        this.listener = listener;
    }

    /**
     * Used from API 28 up; every callback reports to the listener on the main executor. The
     * prompt is held by the fragment's own fragment manager, so it can start from the fragment's
     * onStart, while the activity's manager is still starting that fragment.
     */
    private void displayBiometricPrompt()
    {
        // Callbacks are delivered on the main thread, so the listener may touch views directly.
        Executor executor = ContextCompat.getMainExecutor(fragment.activity);
        final BiometricPrompt biometricPrompt = new BiometricPrompt(fragment, executor, new BiometricPrompt.AuthenticationCallback()
        {
            @Override
            public void onAuthenticationError(int errorCode, @NonNull CharSequence errString)
            {
                super.onAuthenticationError(errorCode, errString);
                // BiometricPrompt reports a tap on the negative button, or a dismissed prompt, as
                // an error too, so those also reach the listener as false.
                listener.onFingerPrintResult(false);
            }

            @Override
            public void onAuthenticationFailed()
            {
                super.onAuthenticationFailed();
                // Also called for a single rejected attempt while the prompt is still open, so the
                // listener may get false more than once before success.
                listener.onFingerPrintResult(false);
            }

            @Override
            public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result)
            {
                super.onAuthenticationSucceeded(result);
                // The only place this path reports true. BiometricPrompt closes itself after a
                // success.
                listener.onFingerPrintResult(true);
            }
        });
        // The negative button text is required by PromptInfo when device credentials are not
        // allowed.
        BiometricPrompt.PromptInfo promptInfo = new BiometricPrompt.PromptInfo.Builder()
                .setTitle("Biometria login for my app")
                .setSubtitle("Log in using your biometric credential")
                .setNegativeButtonText("Use account password")
                .build();
        // This path sets neither cancelSignal nor modal, so stop has nothing to clear for it.
        biometricPrompt.authenticate(promptInfo);
    }

    /**
     * Path for devices below API 28. It does nothing when no fingerprint is enrolled or no
     * hardware is present.
     */
    private void displayFingerPrintPrompt()
    {
        // Below API 28 this checks for both hardware and an enrolled fingerprint. When either is
        // missing, the method returns without telling the listener.
        if (isBiometricAvailable(fragment.activity))
        {
            try
            {
                FingerprintManagerCompat manager = FingerprintManagerCompat.from(fragment.activity);
                // A fresh signal for each session. Cancelling it through stop makes the sensor
                // stop listening.
                cancelSignal = new CancellationSignal();
                // The modal is shown before authenticate; its Cancelar button calls stop, which
                // cancels the signal.
                showModal();
                // Flags must be 0. The CryptoObject binds this attempt to a key that needs user
                // authentication.
                manager.authenticate(new FingerprintManagerCompat.CryptoObject(getCipher()), 0, cancelSignal, new FingerprintManagerCompat.AuthenticationCallback()
                {
                    @Override
                    public void onAuthenticationError(int errorCode, CharSequence errString)
                    {
                        super.onAuthenticationError(errorCode, errString);
                        // Errors end the session, so the signal and modal are cleared before the
                        // listener is told.
                        stop();
                        listener.onFingerPrintResult(false);
                    }

                    @Override
                    public void onAuthenticationFailed()
                    {
                        // A rejected finger leaves the sensor listening; only the listener is
                        // told, and the modal stays open.
                        super.onAuthenticationFailed();
                        listener.onFingerPrintResult(false);
                    }

                    @Override
                    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString)
                    {
                        super.onAuthenticationHelp(helpMsgId, helpString);
                        // A help message keeps the session going. Only the user sees the toast,
                        // and the listener hears nothing.
                        fragment.activity.showLongToast("Posicione seu dedo ou limpe o sensor.");
                    }

                    @Override
                    public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result)
                    {
                        super.onAuthenticationSucceeded(result);
                        // The session is ended before the listener runs. If the listener starts a
                        // new session from here, this stop cannot tear it down.
                        stop();
                        listener.onFingerPrintResult(true);
                    }
                }, null);
            } catch (Exception e)
            {
                // Reached when the key or cipher cannot be made, for example on a device with no
                // secure lock screen. The listener is not told in this case.
                e.printStackTrace();
                // getCipher throws one fixed message, so the toast shows that text, not the cause.
                fragment.activity.showLongToast(e.getMessage());
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void generateSecretKey(KeyGenParameterSpec keyGenParameterSpec) throws Exception
    {
        // The key is created inside the AndroidKeyStore provider and not returned here.
        // getSecretKey reads it back by its alias.
        KeyGenerator keyGenerator = KeyGenerator
                .getInstance(KeyProperties.KEY_ALGORITHM_AES,
                        "AndroidKeyStore");
        keyGenerator.init(keyGenParameterSpec);
        keyGenerator.generateKey();
    }

    @TargetApi(Build.VERSION_CODES.M)
    private Cipher getCipher() throws Exception
    {
        try
        {
            // With setUserAuthenticationRequired(true) and no validity time, the key only works
            // through a cipher that a successful authentication unlocks, and that is what the
            // CryptoObject hands to the sensor. Generating such a key fails when the device has no
            // secure lock screen or no enrolled fingerprint.
            KeyGenParameterSpec keyGenParameterSpec = new KeyGenParameterSpec.Builder(
                    KEY_NAME,
                    KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setEncryptionPaddings(
                            KeyProperties.ENCRYPTION_PADDING_PKCS7)
                    .setUserAuthenticationRequired(true)
                    .build();

            // A new key is made under KEY_NAME every time, replacing any key already held under
            // that alias.
            generateSecretKey(keyGenParameterSpec);

            Cipher cipher = Cipher.getInstance(
                    KeyProperties.KEY_ALGORITHM_AES + "/"
                            + KeyProperties.BLOCK_MODE_CBC + "/"
                            + KeyProperties.ENCRYPTION_PADDING_PKCS7);

            // Initialising for encryption needs no authentication yet. The unlock comes later,
            // from the sensor.
            cipher.init(Cipher.ENCRYPT_MODE, getSecretKey());
            return cipher;
        } catch (Exception e)
        {
            // Any failure, from key generation through init, becomes this one message and the
            // cause is dropped.
            throw new Exception("Não foi possível ativar o leitor de impressão digital.");
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private SecretKey getSecretKey() throws Exception
    {
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        // The Android keystore takes a null load parameter; it needs no file or password.
        keyStore.load(null);
        // getKey gives null when no key has this alias. Here getCipher has just created one.
        return ((SecretKey) keyStore.getKey(KEY_NAME, null));
    }

    public static boolean hasFingerPrint(Context context)
    {
        FingerprintManagerCompat manager = FingerprintManagerCompat.from(context);
        // Only enrolment is checked, not hardware. isHardwareSupported checks the hardware on its
        // own.
        return manager.hasEnrolledFingerprints();
    }

    @SuppressWarnings("deprecation")
    private synchronized void hideModal()
    {
		/* Fecha a janela modal se estiver sendo exibida */
        if (modal != null && modal.isShowing())
            modal.dismiss();
        // Cleared even when the dialog was not showing, so the next showModal always builds a new
        // dialog.
        modal = null;
    }

    public static boolean isBiometricAvailable(BaseActivity context)
    {
        // From API 28 the BiometricManager check (weak biometrics) is used, the same split as
        // startTouchSensor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
        {
            BiometricManager manager = BiometricManager.from(context);
            // BIOMETRIC_WEAK accepts any biometric class the device offers, such as face. On API
            // 28 and up, this can therefore be true where hasFingerPrint is false.
            return manager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK) == BiometricManager.BIOMETRIC_SUCCESS;
        } else
        {
            FingerprintManagerCompat manager = FingerprintManagerCompat.from(context);
            // Both conditions must hold, so a sensor with no enrolled finger gives false.
            return manager.isHardwareDetected() && manager.hasEnrolledFingerprints();
        }
    }

    public static boolean isHardwareSupported(Context context)
    {
        FingerprintManagerCompat manager = FingerprintManagerCompat.from(context);
        return manager.isHardwareDetected();
    }

    private synchronized void showModal()
    {
        // The Cancelar button ends the session through stop. It runs under this instance's lock,
        // like hideModal.
        modal = fragment.getDialog("Biometria", "Utilize o sensor biométrico...", null, "Cancelar", true, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                stop();
            }
        });
        modal.show();
    }

    @SuppressWarnings("all")
    public void startTouchSensor()
    {
        // The same API split as isBiometricAvailable, so a check made there matches the path taken
        // here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
        {
            displayBiometricPrompt();
        } else
        {
            displayFingerPrintPrompt();
        }
    }

    /**
     * Safe to call more than once: the signal is cancelled once and then cleared, and hideModal
     * accepts a null modal.
     */
    public synchronized void stop()
    {
        if (cancelSignal != null && ! cancelSignal.isCanceled())
            cancelSignal.cancel();
        cancelSignal = null;
        hideModal();
    }

    /**
     * true comes once for each successful session. false comes for errors and also for each
     * rejected finger while the session goes on, so an implementation should not treat every false
     * as the end of the session.
     */
    public interface FingerPrintListener
    {
        void onFingerPrintResult(boolean result);
    }
}
