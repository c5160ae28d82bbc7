/*
 * Web view fragment that can ask for runtime permissions first. Subclasses queue permissions with
 * addPermissionCheck, then call verificaPermissoes with a listener, which either launches a
 * request for those still missing or reports success at once. The outcome is kept in
 * permissionPassed, saved to the instance state and read back in getFragmentArgs, so a fragment
 * that already passed does not ask again.
 */
package br.org.galnonix.ici.appcuritiba.ui.fragment.base;

import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import br.org.galnonix.ici.icilibrary.ui.fragment.BaseFragmentPermission;

import java.util.ArrayList;
import java.util.List;

public class BaseFragmentPermissionWebViewApp extends BaseFragmentWebViewApp {

    /**
     * True once every requested permission was granted or none were missing; while true,
     * verificaPermissoes skips requesting and reports success.
     */
    private boolean permissionPassed = false;
    private BaseFragmentPermission.PermissionCheckListener listener = null;
    protected ArrayList<String> permissoes = new ArrayList<>();

    /**
     * Registered as a field initialiser because the launcher must exist before the fragment is
     * created. An empty result counts as denied.
     */
    private final ActivityResultLauncher<String[]> permissionLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.RequestMultiplePermissions(), result -> {
                        // A single denial makes the whole check fail.
                        boolean allGranted = !result.isEmpty();
                        for (Boolean granted : result.values()) {
                            if (!granted) {
                                allGranted = false;
                                break;
                            }
                        }
                        permissionPassed = allGranted;

                        if (listener != null) {
                            // The listener is posted to the UI thread.
                            activity.runOnUiThread(() -> listener.onResultPermissionCheck(permissionPassed));
                        }
                    });


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("permissionPassed", permissionPassed);
    }

    @Nullable
    @Override
    public Bundle getFragmentArgs(Bundle args) {
        if (args != null) {
            // Reads the flag saved by onSaveInstanceState, false when absent.
            permissionPassed = args.getBoolean("permissionPassed");
        }
        return super.getFragmentArgs(args);
    }

    /**
     * Only permissions not granted at queue time are added; the same permission can be queued more
     * than once.
     */
    protected synchronized void addPermissionCheck(String permission) {
        if (permissoes == null) {
            permissoes = new ArrayList<>();
        }

        if (!checkPermission(permission)) {
            permissoes.add(permission);
        }
    }

    protected synchronized void verificaPermissoes(BaseFragmentPermission.PermissionCheckListener listener) {
        this.listener = listener;
        // A request happens only if the check has not passed and something is queued; otherwise
        // the check is marked passed and the listener gets true, so an empty queue always means
        // success.
        if (!permissionPassed && permissoes.size() > 0) {
            requestUserPermission(permissoes);
        } else {
            permissionPassed = true;
            if (listener != null) {
                activity.runOnUiThread(() -> listener.onResultPermissionCheck(permissionPassed));
            }
        }
    }

    protected synchronized boolean isPermissionPassed() {
        return permissionPassed;
    }

    protected boolean checkPermission(String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Rechecks each queued permission because some may have been granted since queuing, and
     * launches only the ones still missing. In the all-granted case the listener is called
     * directly on the current thread rather than posted.
     */
    private void requestUserPermission(ArrayList<String> permissions) {
        List<String> notGranted = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                notGranted.add(permission);
            }
        }

        if (!notGranted.isEmpty()) {
            permissionLauncher.launch(notGranted.toArray(new String[0]));
        } else {
            // Todas permissões já estavam garantidas, atualiza diretamente
            permissionPassed = true;
            if (listener != null) {
                listener.onResultPermissionCheck(permissionPassed);
            }
        }
    }
}
