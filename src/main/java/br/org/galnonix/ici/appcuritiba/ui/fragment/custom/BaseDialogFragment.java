/*
 * Base dialog fragment that gives subclasses the hosting activity, a lazily built task service, a
 * toast helper, a keyboard helper and empty task callbacks to override. onCreate caches the
 * activity as a BaseActivity and reads the BACK_TO argument only when state is being restored.
 * getTaskService builds the service on first use, and onStop stops it and drops it, so the first
 * call after a stop builds a fresh one.
 */
package br.org.galnonix.ici.appcuritiba.ui.fragment.custom;

import android.content.Context;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import br.org.galnonix.ici.icilibrary.controller.task.base.AbstractTask;
import br.org.galnonix.ici.icilibrary.controller.task.base.GeneralTaskService;
import br.org.galnonix.ici.icilibrary.controller.task.base.TaskHandler;
import br.org.galnonix.ici.icilibrary.ui.activity.BaseActivity;

public class BaseDialogFragment extends DialogFragment implements TaskHandler {

    private GeneralTaskService baseTaskService;
    public BaseActivity activity;
    protected String BACK_TO = "";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast throws ClassCastException if the host activity is not a BaseActivity.
        activity = (BaseActivity) getActivity();
        if (savedInstanceState != null) {
            getFragmentArgs(savedInstanceState);
        }
    }

    /**
     * Reads BACK_TO from getArguments(), with an empty string as default, and returns those
     * arguments; with no arguments it returns null and leaves BACK_TO as it was.
     */
    public Bundle getFragmentArgs(Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null) {
            BACK_TO = args.getString("BACK_TO", "");
        }
        return args;
    }

    public GeneralTaskService getTaskService() {
        if (baseTaskService == null) {
            baseTaskService = new GeneralTaskService(activity);
        }
        return baseTaskService;
    }

    @Override
    public void onStop() {
        super.onStop();
        // The service may never have been requested; clearing the field makes the next
        // getTaskService call build a new one.
        if (baseTaskService != null) {
            baseTaskService.stop();
            baseTaskService = null;
        }
    }

    public void showLongToast(final String msg) {
        // Posting to the UI thread lets task code on other threads show toasts; it needs activity,
        // which onCreate sets.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void postExecuteTask(Object dataTask, int taskIdentification) {

    }

    @Override
    public void publishProgress(Object progressObject, AbstractTask taskExecuted) {

    }

    public void hideKeyboard() {
        // getView() must be non-null here, so call this only while the fragment's view exists.
        InputMethodManager inputMethodManager = (InputMethodManager) getView().getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        boolean isOpen = inputMethodManager.isActive() && inputMethodManager.isAcceptingText();

        // Toggles only when an input is active and accepting text, so a closed keyboard is not
        // opened by the toggle.
        if (isOpen)
            inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

    }

    public interface IdialogDismissFragmentReload {

        void onDismisClick();
    }
}
