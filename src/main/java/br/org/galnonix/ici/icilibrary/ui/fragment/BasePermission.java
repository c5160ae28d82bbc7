package br.org.galnonix.ici.icilibrary.ui.fragment;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects runtime permissions that are not yet granted and asks for them in one request,
 * reporting the outcome by return value or listener.
 */
public class BasePermission {

    /*
     * Interface para informar sobre permissão
     */
    public interface PermissionCheckListener {
        void onResultPermissionCheck(boolean permissionCheck);
    }
    public static final int REQUEST_PERMISSSION = 1;
    private boolean permissionPassed = false;

    private BasePermission.PermissionCheckListener listener = null;

    /*
     * Array com as permissões adicionadas
     */
    protected ArrayList<String> permissoes = new ArrayList<>();

    private Activity activity;

    public BasePermission(Activity act) {
        activity = act;
    }

    private void requestUserPermission(ArrayList<String> permissoes) {
        List<String> PermissionsList = new ArrayList<String>();

        for (int i = 0; i < permissoes.size(); i++) {
            int permissionCheck = ContextCompat.checkSelfPermission(activity, permissoes.get(i));
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                PermissionsList.add(permissoes.get(i));
            }
        }

        if (PermissionsList.size() > 0) {
            String[] ListaPermissoes = new String[PermissionsList.size()];

            for (int i = 0; i < PermissionsList.size(); i++) {
                ListaPermissoes[i] = PermissionsList.get(i);
            }

            // The outcome arrives later in the activity's onRequestPermissionsResult, which must
            // forward it here; permissionPassed stays false until then.
            activity.requestPermissions(ListaPermissoes, REQUEST_PERMISSSION);
        } else {
            permissionPassed = true;

            if (listener != null) {
                // The listener is called only on this path, where nothing was missing; a later
                // grant through onRequestPermissionsResult does not call it.
                listener.onResultPermissionCheck(true);
            }
        }
    }

    /**
     * Adicionar validação de uma permissão ao utilizar.
     */
    synchronized public void addPermissionCheck(String namePermission) {
        if (permissoes == null) {
            permissoes = new ArrayList<>();
        }

        // Permissions already granted are never stored, so the list holds only those still to be
        // requested; adding the same missing one twice stores it twice.
        boolean permissionCheck = checkPermission(namePermission);

        if (!permissionCheck) {
            permissoes.add(namePermission);
        }
    }

    /**
     * Retornar se a permissão atual já está liberada.
     *
     * @param permission nome da permissão
     * @return status da permissão
     */
    protected boolean checkPermission(String permission) {
        int permissionCheck = ContextCompat.checkSelfPermission(activity, permission);

        return (permissionCheck == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Método para verificar se as permissões solicitadas foram decididas pelo usuário e as mesmas
     * estão ok.
     *
     * @return retorno se as permissões estão ok
     */
    synchronized protected boolean isPermissionPassed() {
        return permissionPassed;
    }

    public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        if (requestCode != REQUEST_PERMISSSION) {
            return false;
        }

        boolean permission = grantResults.length > 0;
        // The loop stops at the first denial, so one refused permission makes the whole result
        // false. With no entries, the result is false.
        for (int i = 0; i < permissions.length && permission; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                permission = true;
            } else {
                permission = false;
            }
        }

        permissionPassed = permission;

        return permissionPassed;
    }

    /**
     * Responsável por carregar as permissões para serem validadas e assim realizar a checagem.<br/>
     * <br/>
     * Se as permissões não foram todas acatadas, os itens negados serão solicitadas novamente para
     * o usuário.
     *
     * @return status se as permissões foram acatas
     */
    synchronized public boolean verificaPermissoes() {
        // An empty list, or an earlier pass, counts as success without asking the user.
        if ((!permissionPassed) && (permissoes.size() > 0)) {
            requestUserPermission(permissoes);
        } else {
            permissionPassed = true;
        }

        return permissionPassed;
    }
}
