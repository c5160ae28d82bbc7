/*
 * Shows the splash layout for a fixed wait on first entry, then goes to login. The wait runs as a
 * SystemTask, and its completion arrives in postExecuteTask. A static flag makes every later
 * resume go straight to login.
 */
package br.org.galnonix.ici.appcuritiba.ui.activity;

import android.os.Bundle;

import br.org.galnonix.ici.appcuritiba.R;
import br.org.galnonix.ici.icilibrary.controller.task.SystemTask;
import br.org.galnonix.ici.icilibrary.controller.task.base.AbstractTask;
import br.org.galnonix.ici.icilibrary.controller.task.base.GeneralTaskService;
import br.org.galnonix.ici.icilibrary.controller.task.base.TaskHandler;
import br.org.galnonix.ici.icilibrary.ui.activity.BaseActivity;

public class SplashScreenActivity extends BaseActivity implements TaskHandler {

    /**
     * Passed to SystemTask as the length of the splash wait.
     */
    private static final int WAIT_TIME = 2;

    public BaseActivity activity;

    /**
     * Static, so it stays set for the life of the process across new instances of this activity.
     */
    private static boolean splashScreen = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate so that it is in effect when the window is
        // built.
        setTheme(R.style.Theme_ICI_FullScreen);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splashscreen);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!splashScreen) {
            // Set before the task is queued, so a resume that happens while the wait is still
            // running skips straight to login.
            splashScreen = true;
            GeneralTaskService taskService = new GeneralTaskService(null);
            taskService.addTask(new SystemTask(this, WAIT_TIME));
        } else {
            goLogin();
        }
    }

    //----------------------------------------------------------------------------------------------
    // LOGIN
    //----------------------------------------------------------------------------------------------

    private void goLogin() {
        BaseNavigation.goToLogin(this);
    }

    //----------------------------------------------------------------------------------------------
    // ASYNC
    //----------------------------------------------------------------------------------------------

    @Override
    public void publishProgress(Object resultado, AbstractTask taskExecutada) {
    }

    @Override
    public void postExecuteTask(Object resultado, int idTarefa) {

        switch (idTarefa) {
            // Only the splash task id leads to login; any other id is ignored.
            case SystemTask.SPLASH_SCREEN:
                goLogin();
                break;
        }
    }
}
