/*
 * Abstract base for the library's fragments that runs a fixed setup sequence and offers shared
 * helpers. Once the activity exists, onActivityCreated wires the toolbar, then calls the subclass
 * hooks getLayoutField, setLayoutView and setViewEvent on the fragment's view in that order, and
 * onStart calls loadData on every start. setArguments builds one Bundle with BACK_TO first and
 * subclass values after it. getFragmentArgs reads BACK_TO back from the arguments and the tab
 * index from saved state. The task service, created on first use, and any dialog held in
 * fragmentDialog are torn down in onStop. Text watchers registered through addTextWatcher are
 * detached in onPause and attached again in onResume.
 */
package br.org.galnonix.ici.icilibrary.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Html;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import br.org.galnonix.ici.icilibrary.R;
import br.org.galnonix.ici.icilibrary.controller.task.SystemTask;
import br.org.galnonix.ici.icilibrary.controller.task.base.AbstractTask;
import br.org.galnonix.ici.icilibrary.controller.task.base.GeneralTaskService;
import br.org.galnonix.ici.icilibrary.controller.task.base.TaskHandler;
import br.org.galnonix.ici.icilibrary.controller.util.Util;
import br.org.galnonix.ici.icilibrary.ui.activity.BaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * BaseFragment de onde todos os fragments serão herdados.
 *
 * Contem a logica de para url dos Fragments
 */
public abstract class BaseFragment extends Fragment implements  View.OnClickListener, TaskHandler, BaseFragmentMenuTab {
    /**
     * Each entry pairs an EditText at index 0 with its TextWatcher at index 1. addTextWatcher adds
     * entries, remTextWatchers removes them, and onPause/onResume walk the list. It is created on
     * first use, so null means no watcher was ever added.
     */
    private List<Object[]> textListeners;
    /**
     * Set by BaseFragmentMenu.setFragment when this fragment is shown as one of its tabs; stays
     * null otherwise.
     */
    public BaseFragmentMenu tabManager = null;
    /**
     * Request codes passed to startActivityForResult and matched again in the five-argument
     * onActivityResult.
     */
    public static final int REQUEST_PHOTO_FROM_CAMERA = 1;
    public static final int REQUEST_PHOTO_FROM_GALLERY = 2;
    /**
     * Assigned in onCreate by casting getActivity(). The dialog, toast, keyboard and task helpers
     * use it, so they need the host to be a BaseActivity and need onCreate to have run.
     */
    public BaseActivity activity;
    /**
     * Created by the first getTaskService call and stopped and cleared in onStop, so the first
     * call after a restart builds a new service.
     */
    private GeneralTaskService baseTaskService;
    /**
     * Stored in the arguments under the key "BACK_TO"; an empty string when nothing was set.
     */
    protected String BACK_TO = "";
    /**
     * Holds the last dialog built by getDialog or getDialogImageCapture, so onStop can dismiss it.
     */
    protected AlertDialog fragmentDialog;
    protected ViewGroup actionBar;
    /**
     * Position of this fragment inside its BaseFragmentMenu; saved under "indexTab" and restored
     * by getFragmentArgs.
     */
    public int indexTab;
    /**
     * Called first from onActivityCreated to look up views in the root view; setLayoutView and
     * setViewEvent then get the same view and the saved state.
     */
    protected abstract void getLayoutField(View view);
    protected abstract void setLayoutView(View view, Bundle bundle);

    protected abstract void setViewEvent(View view, Bundle bundle);

    /**
     * Called from onStart, so it runs again every time the fragment is started, not only once.
     */
    protected abstract void loadData();

    /**
     * Used as the tag by replaceChildFragmentNoStack and compared with activity.mainStack in
     * setActionBar.
     */
    public abstract String getTAG();

    /**
     * function Setar argumentos de internos de base fragment
     * @param arguments
     */
    private void setFragmentArgumentsBase(Bundle arguments) {
        if (arguments == null) {
            arguments = new Bundle();
        }
        // The current BACK_TO is written before the subclass values, so a subclass that writes
        // "BACK_TO" in setFragmentArguments replaces it.
        arguments.putString("BACK_TO", BACK_TO);
    }
    /**
     * function Setar argumentos dos fragments fragments
     * @param arguments
     */
    protected abstract void setFragmentArguments(Bundle arguments);

    /**
     * Puts base values and subclass values into one new Bundle and installs it as the fragment
     * arguments. The newInstance factories call it on a new instance, before the fragment is
     * added.
     */
    protected void setArguments() {
        Bundle b = new Bundle();
        this.setFragmentArgumentsBase(b);
        this.setFragmentArguments(b);
        super.setArguments(b);
    }

    /**
     * BACK_TO comes from the fragment arguments, while indexTab comes from the passed bundle,
     * which onCreate fills from saved state; a missing "indexTab" gives 0. The return value is the
     * arguments, so subclasses can read their own keys from either bundle.
     */
    public Bundle getFragmentArgs(Bundle bundle) {
        Bundle bundle1 = getArguments();
        if (bundle1 != null) {
            // Url de para
            this.BACK_TO = bundle1.getString("BACK_TO","");
        }
        if(bundle != null) {
            indexTab = bundle.getInt("indexTab");
        }
        return bundle1;
    }

    public void popAllChildFragment(boolean includeRoot) {
        // With includeRoot the call passes a null name with POP_BACK_STACK_INCLUSIVE, which pops
        // every entry of the child back stack; otherwise it passes flags 0.
        getChildFragmentManager().popBackStack(null,(includeRoot)?FragmentManager.POP_BACK_STACK_INCLUSIVE:0);
    }

    public void popChildFragment() {
        getChildFragmentManager().popBackStack();
    }

    /**
     * Casts the fragment in the frame to BaseFragment; the frame must be empty, which gives null,
     * or hold a BaseFragment.
     */
    public BaseFragment getChildFragmentAtual(int frameId) {
        return (BaseFragment)getChildFragmentManager().findFragmentById(frameId);
    }

    /**
     * The transaction is not added to the back stack, so Back does not bring the previous child
     * back. The new child is tagged with its getTAG().
     */
    public void replaceChildFragmentNoStack(int frameId, BaseFragment fragment) {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.replace(frameId,fragment,fragment.getTAG());
        ft.commit();
    }

    /**
     * For a plain Fragment the tag is whatever getTag() already returns, which is null for a
     * fragment that was never added with a tag.
     */
    public void replaceChildFragmentNoStack(int frameId, Fragment fragment) {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.replace(frameId,fragment,fragment.getTag());
        ft.commit();
    }

    /**
     * The camera opens only when some app resolves the capture intent; otherwise nothing happens.
     * The photo file is shared through FileProvider under the given authority, and read and write
     * access is granted to the resolved package so the camera app can write into it.
     * onActivityResult revokes that grant. Exceptions are printed and swallowed, so the caller
     * gets no failure signal.
     */
    protected void addPhotoFromCamera(File photo, String authority) {

        try {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            ComponentName componentName = intent.resolveActivity(activity.getPackageManager());
            if (componentName != null) {
                Uri uri = FileProvider.getUriForFile(activity, authority, photo);
                activity.grantUriPermission(componentName.getPackageName(), uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, "1048576"); // 1 MB
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                startActivityForResult(intent, REQUEST_PHOTO_FROM_CAMERA);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for a single openable image through a system chooser. The result comes back with
     * REQUEST_PHOTO_FROM_GALLERY.
     */
    protected void addPhotoFromGallery() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
        startActivityForResult(Intent.createChooser(intent, "Selecionar image"), REQUEST_PHOTO_FROM_GALLERY);
    }

    public GeneralTaskService getTaskService() {
        if (baseTaskService == null) {
            baseTaskService = new GeneralTaskService(activity);
        }
        return baseTaskService;
    }

    /**
     * With null it falls back to the view that has focus in the activity. If nothing has focus, no
     * keyboard call is made.
     */
    public void hideKeyboard(View v) {
        if (v == null) {
            v = activity.getCurrentFocus();
        }
        if (v != null) {
            InputMethodManager inputManager = (InputMethodManager)
                    getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(v.getWindowToken(),0);
        }
    }

    /**
     * v must not be null, because its application window token names the window for the input
     * method.
     */
    public void showKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInputFromWindow(v.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
    }

    public void setTabManager(BaseFragmentMenu manager) {
        this.tabManager = manager;
    }

    public BaseFragmentMenu getTabManager() {
        return this.tabManager;
    }

    /**
     * Looks up the toolbar in the given root view; when there is none, nothing else is wired. Both
     * the forward and the back buttons route to this fragment's onClick, and the extra bar starts
     * hidden.
     */
    protected void setActionBar(View v) {
        actionBar = v.findViewById(R.id.toolbar);
        if(actionBar != null) {
            // Pads the toolbar top by the status bar inset so its content sits below the status
            // bar. For example, a 24px status bar gives top padding 24, and the other paddings are
            // kept. The insets are returned unchanged for other views.
            ViewCompat.setOnApplyWindowInsetsListener(actionBar,(OnApplyWindowInsetsListener) (v1,insets) -> {
               Insets insets1 = insets.getInsets(WindowInsetsCompat.Type.statusBars());
               v1.setPadding(v1.getPaddingLeft(),insets1.top,v1.getPaddingRight(),v1.getPaddingBottom());
               return insets;
            });
            View btn_avancar = actionBar.findViewById(R.id.menu_avancar);
            if(btn_avancar != null) {
                btn_avancar.setOnClickListener(this);
            }
            View extraBar = actionBar.findViewById(R.id.extra_bar);
            if(extraBar != null) {
                extraBar.setVisibility(View.GONE);
            }
            View btn_voltar = actionBar.findViewById(R.id.menu_voltar);
            if(btn_voltar != null) {
                btn_voltar.setOnClickListener(this);
                // The back icon is replaced with the menu icon only when this fragment's tag
                // differs from activity.mainStack and the activity back stack holds exactly two
                // entries.
                if(!getTAG().equals(activity.mainStack)) {
                    if(activity.getSupportFragmentManager().getBackStackEntryCount() == 2) {
                        ((ImageView)actionBar.findViewById(R.id.icone_voltar)).setImageResource(R.drawable.icn_menu);
                    }
                    btn_voltar.setVisibility(View.VISIBLE);
                } else { btn_voltar.setVisibility(View.INVISIBLE); }
                btn_voltar.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Does nothing when there is no toolbar or the toolbar has no title view, so it is safe to
     * call before setActionBar has found one.
     */
    public void setTitle(String title) {
        if(actionBar != null) {
            TextView tv = actionBar.findViewById(R.id.menu_title);
            if(tv != null) {
                tv.setText(title);
            }
        }
    }

    public void setTitle(int title) {
        // Resolves the string resource and delegates to the String overload.
        setTitle(getString(title));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getView() is the view returned by onCreateView, so subclasses must inflate one there.
        // setActionBar runs first so that setTitle calls inside setLayoutView can find the
        // toolbar.
        View v = getView();
        setActionBar(v);
        getLayoutField(v);
        setLayoutView(v, savedInstanceState);
        setViewEvent(v, savedInstanceState);
    }

    /**
     * A five-argument method the caller invokes with the URIs it already holds, not the framework
     * callback. For camera requests the URI grant on resultVideo is revoked whether or not capture
     * succeeded, and only RESULT_OK queues a SystemTask. Gallery requests queue a task only when
     * the result is OK and resultImage is non-null. Any other code goes to
     * Fragment.onActivityResult with null data. The queued tasks report to taskHandler.
     */
    public void onActivityResult(int requestCode, int resultCode, Uri resultImage, Uri resultVideo, TaskHandler taskHandler) {
        Intent data = null;
        if (requestCode == REQUEST_PHOTO_FROM_CAMERA) {
            activity.revokeUriPermission(resultVideo, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            if (resultCode == Activity.RESULT_OK) {
                getTaskService().addTask(new SystemTask(null, resultVideo, false, true, taskHandler));
            }
        } else if (requestCode == REQUEST_PHOTO_FROM_GALLERY) {
            if (resultCode == Activity.RESULT_OK) {
                if (resultImage != null) {
                    getTaskService().addTask(new SystemTask(resultImage, resultVideo, false, true, taskHandler));
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the toolbar back button is handled here; subclasses that add click targets override
        // onClick.
        if(v.getId() == R.id.menu_voltar) {
            hideKeyboard(null);
            onBackPressed();
        }
    }

    /**
     * Pops this fragment's own manager when it has back stack entries; otherwise the activity
     * handles it through onBackPressedFragment. BaseFragmentWebView overrides this to step through
     * page history first.
     */
    public void onBackPressed() {
        if(getFragmentManager() != null && getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStack();
        } else {
            activity.onBackPressedFragment();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (BaseActivity)getActivity();
        // When the fragment is recreated, its fields start at their defaults, so they are rebuilt
        // here from the kept arguments and the saved state.
        if (savedInstanceState != null) {
            getFragmentArgs(savedInstanceState);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Subclasses inflate their own layout; this base version only defers to Fragment.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onPause() {
        // Watchers are removed here and added back in onResume; the list keeps its entries.
        super.onPause();
        // Watchers are removed here and added back in onResume; the list keeps its
        // entries.
        if(textListeners != null) {
            for(Object[] elements : textListeners) {
                ((EditText)elements[0]).removeTextChangedListener((TextWatcher) elements[1]);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(textListeners != null) {
            for(Object[] elements : textListeners) {
                // Removed first so a watcher that is still attached is not added twice.
                ((EditText)elements[0]).removeTextChangedListener((TextWatcher) elements[1]);
                ((EditText)elements[0]).addTextChangedListener((TextWatcher) elements[1]);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back as "indexTab" by getFragmentArgs on recreation.
        outState.putInt("indexTab", indexTab);
    }

    @Override
    public void onStart() {
        super.onStart();
        loadData();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (baseTaskService != null) {
            // Stopped and cleared so getTaskService creates a new service the next time it is
            // needed.
            baseTaskService.stop();
            baseTaskService = null;
        }
        // Dismissed only if it is still on screen, then cleared so the dialog is not kept after
        // the fragment stops.
        if(fragmentDialog != null && fragmentDialog.isShowing()) fragmentDialog.dismiss();
        fragmentDialog = null;
    }

    @Override
    public void publishProgress(Object o, AbstractTask task) { }

    @Override
    public synchronized void postExecuteTask(Object result, int tipoTask) {}

    /**
     * Records the pair so onPause and onResume can detach and reattach it. Calling it twice with
     * the same pair stores two entries, but the remove-then-add keeps only one watcher on the
     * view.
     */
    public void addTextWatcher(EditText editText, TextWatcher textWatcher) {
        if(textListeners == null) textListeners = new ArrayList<>();
        Object[] listner = new Object[] { editText, textWatcher };
        textListeners.add(listner);
        // onResume may already have attached this watcher again; removing it first keeps one copy.
        editText.removeTextChangedListener(textWatcher);
        editText.addTextChangedListener(textWatcher);
    }

    /**
     * Every entry whose EditText equals the given one is dropped.
     */
    public void remTextWatchers(EditText editText) {
        if(textListeners != null) {
            // Watchers are removed from the EditText and from textListeners, so onResume does not
            // attach them again.
            Iterator<Object[]> it = textListeners.iterator();
            while(it.hasNext()) {
                Object[] elements = it.next();
                if(editText.equals((EditText)elements[0])) {
                    editText.removeTextChangedListener((TextWatcher)elements[1]);
                    it.remove();
                }
            }
        }
    }

    /**
     * Also writes the value into the arguments so it survives recreation. setArguments must
     * already have run, because getArguments() is used without a null check.
     */
    public void setBackTo(String backToUrl) {
        this.BACK_TO = backToUrl;
        getArguments().putString("BACK_TO", BACK_TO);
    }

    public String getBackTo() {
        return BACK_TO;
    }

    /**
     * Each part is added only when Util.temValor accepts its string. The message is parsed as
     * HTML, so markup styles it. Both buttons share one listener and are told apart by its which
     * argument, positive or negative. preventCancel true stops Back and outside touches from
     * closing the dialog. The dialog is created but not shown, and stored in fragmentDialog for
     * onStop.
     */
    @SuppressLint("RestrictedApi")
    public AlertDialog getDialog(String titulo, String mensagem, String botao1, String botao2, boolean preventCancel, android.content.DialogInterface.OnClickListener onClickListener) {
        AlertDialog.Builder builderDialog = new AlertDialog.Builder(activity);
        builderDialog.setCancelable(!preventCancel);
        if(Util.temValor(titulo)) {
            builderDialog.setTitle(titulo);
        }
        if(Util.temValor(mensagem)) {
            Spanned spannedMessage = Html.fromHtml(mensagem);
            builderDialog.setMessage(spannedMessage);
        }
        if(Util.temValor(botao1)) {
            builderDialog.setPositiveButton(botao1, onClickListener);
        }

        if(Util.temValor(botao2)) {
            builderDialog.setNegativeButton(botao2, onClickListener);
        }
        return fragmentDialog = builderDialog.create();
    }

    /**
     * Same as the String version but with resource IDs: a value of 0 or less skips that part. This
     * message is used as is, without HTML parsing.
     */
    @SuppressLint("RestrictedApi")
    public AlertDialog getDialog(int titulo, int mensagem, int botao1, int botao2, boolean preventCancel, android.content.DialogInterface.OnClickListener onClickListener) {
        AlertDialog.Builder builderDialog = new AlertDialog.Builder(activity);
        builderDialog.setCancelable(!preventCancel);
        if(titulo > 0) {
            builderDialog.setTitle(titulo);
        }
        if(mensagem > 0) {
            builderDialog.setMessage(mensagem);
        }
        if(botao1 > 0) {
            builderDialog.setPositiveButton(botao1, onClickListener);
        }

        if(botao2 > 0) {
            builderDialog.setNegativeButton(botao2, onClickListener);
        }
        return fragmentDialog = builderDialog.create();
    }

    /**
     * Posts to the UI thread, so it can be called from background threads such as task callbacks.
     */
    public void showLongToast(String msg) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    public void showLongToast(int id) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, id, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * The list items pass which = 0 for camera and 1 for gallery to the listener. The dialog is
     * created, not shown, and stored in fragmentDialog.
     */
    @SuppressLint("RestrictedApi")
    public AlertDialog getDialogImageCapture(android.content.DialogInterface.OnClickListener onClickListener) {
        AlertDialog.Builder builderDialog = new AlertDialog.Builder(activity);
        builderDialog.setTitle("Selecionar imagem:");
        builderDialog.setCancelable(true);
        CharSequence itens[] = new CharSequence[] {getString(R.string.alert_camera), getString(R.string.alert_gallery)};
        builderDialog.setItems(itens, onClickListener);
        return fragmentDialog = builderDialog.create();
    }

}
