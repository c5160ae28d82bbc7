/*
 * Collects the runtime permissions a subclass needs and reports one combined result. Subclasses
 * call addPermissionCheck for each permission, which keeps only those not yet granted, then call
 * verificaPermissoes with a listener. If nothing is pending, or an earlier check passed, the
 * listener gets true on the UI thread; otherwise the system request is made and
 * onRequestPermissionsResult reports the outcome. The result is saved as "permissionPassed" and
 * restored by getFragmentArgs, so a passed check is not repeated after recreation.
 */
package br.org.galnonix.ici.icilibrary.ui.fragment;

import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * FragmentBase tem a logica para conferencia de permissoes do app
 */
public abstract class BaseFragmentPermission extends BaseFragment {
    /**
     * Passed to requestPermissions and checked in onRequestPermissionsResult to pick out this
     * request.
     */
    private final static int REQUEST_PERMISSSION = 1;
    private boolean permissionPassed = false;
    private PermissionCheckListener listener  = null;
    // Lista de permissões
    protected ArrayList<String> permissoes = new ArrayList<>();

    /**
     * A permission that is already granted is skipped; calling it twice with a missing permission
     * lists it twice.
     */
    protected synchronized void addPermissionCheck(String permsision) {
        if(permissoes == null) permissoes = new ArrayList<>();
            // Conferir se tem a permissao
        if (!checkPermission(permsision)) {
            permissoes.add(permsision);
        }
    }

    @Override
    public Bundle getFragmentArgs(Bundle arguments) {
        if(arguments != null) {
            permissionPassed = arguments.getBoolean("permissionPassed");
        }
        return super.getFragmentArgs(arguments);
    }

    protected synchronized boolean isPermissionPassed() {
        return permissionPassed;
    }

    /**
     * Replaces any earlier listener; the callback may come now or later, from
     * onRequestPermissionsResult.
     */
    protected synchronized void verificaPermissoes(PermissionCheckListener listener) {
        this.listener = listener;
        if (!permissionPassed) {
            if (permissoes.size() > 0) {
                // Conferir permissoes do usuario
                requestUserPermission(permissoes);
            } else {
                permissionPassed = true;
                if (listener != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onResultPermissionCheck(permissionPassed);
                        }
                    });
                }
            }
        } else {
            permissionPassed = true;
            if(listener != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onResultPermissionCheck(permissionPassed);
                    }
                });
            }
        }
    }

    public interface PermissionCheckListener {
        void onResultPermissionCheck(boolean result);
    }

    protected boolean checkPermission(String permission) {
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }

    /**
     * Each permission is checked again because it may have been granted after addPermissionCheck.
     * When none is still missing, the listener runs directly on the calling thread rather than
     * through runOnUiThread.
     */
    private void requestUserPermission(ArrayList<String> permissoes) {
        String[] toRequest;
        List<String> toRequestList = new ArrayList<>();
        // Salvo permissoes ainda nao garantidas as permissões
        for (int i = 0; i < permissoes.size(); i++) {
            if (ContextCompat.checkSelfPermission(activity, permissoes.get(i)) != PackageManager.PERMISSION_GRANTED) {
                toRequestList.add(permissoes.get(i));
            }
        }
        // Envio requisição de permissão
        if (toRequestList.size() > 0) {
            toRequest = new String[toRequestList.size()];
            for (int i = 0; i < toRequestList.size(); i++) {
                toRequest[i] = toRequestList.get(i);
            }
            requestPermissions(toRequest, REQUEST_PERMISSSION);
        } else {
            permissionPassed = true;
            if(listener != null) {
                listener.onResultPermissionCheck(true);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int reqCode, @NonNull String[] permissions, @NonNull int[] grantResult) {
        if (reqCode == REQUEST_PERMISSSION) {
            boolean grant = grantResult.length > 0;
            // The loop stops at the first denial, so the result is true only when every requested
            // permission was granted. An empty result, which happens when the request is
            // interrupted, counts as denied.
            for (int i = 0; i < permissions.length && grant; i++) {
                if (grantResult[i] == PackageManager.PERMISSION_GRANTED) {
                    grant = true;
                } else
                    grant = false;
            }
            // Stored so a later verificaPermissoes call reports at once without asking again.
            permissionPassed = grant;
            if (listener != null) {
                listener.onResultPermissionCheck(grant);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in getFragmentArgs from saved state on recreation.
        outState.putBoolean("permissionPassed", permissionPassed);
    }
}
