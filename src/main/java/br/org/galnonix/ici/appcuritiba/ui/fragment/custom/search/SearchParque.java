/*
 * Park search bar: text submitted with the keyboard's search action is sent as a ParquesTask with
 * code 599 to the dialog fragment's task service when a dialog fragment is set, otherwise to the
 * fragment's. The result returns to postExecuteTask, which loads the list into the
 * SearchParqueAdapter and shows or hides the RecyclerView. On focus changes, setPesquisa swaps the
 * clear button and the search icon, and on losing focus the park stored by setParque is written
 * back into the field. One of the setSearchBar overloads must run before any input, since
 * fragment, dialogFragment and the listener are only assigned there.
 */
package br.org.galnonix.ici.appcuritiba.ui.fragment.custom.search;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.org.galnonix.ici.appcuritiba.R;
import br.org.galnonix.ici.appcuritiba.controller.client.response.parque.ParqueResponse;
import br.org.galnonix.ici.appcuritiba.controller.task.parques.ParquesTask;
import br.org.galnonix.ici.appcuritiba.ui.fragment.adapter.SearchParqueAdapter;
import br.org.galnonix.ici.appcuritiba.ui.fragment.custom.BaseDialogFragment;
import br.org.galnonix.ici.icilibrary.controller.task.base.AbstractTask;
import br.org.galnonix.ici.icilibrary.controller.task.base.GeneralTaskService;
import br.org.galnonix.ici.icilibrary.controller.task.base.TaskHandler;
import br.org.galnonix.ici.icilibrary.controller.util.Util;
import br.org.galnonix.ici.icilibrary.ui.fragment.BaseFragment;

import java.util.List;

public class SearchParque extends LinearLayout implements TaskHandler, View.OnClickListener, TextView.OnEditorActionListener,
        View.OnFocusChangeListener {
    protected TextView parque_busca;
    protected SearchParqueAdapter adapter;
    protected RecyclerView recycler;
    protected FrameLayout clear_parque;
    protected FrameLayout busca;
    /**
     * When not null, it takes precedence over fragment for keyboard, task and toast calls.
     */
    protected BaseDialogFragment dialogFragment;
    protected GeneralTaskService taskService;
    protected BaseFragment fragment;
    /**
     * The park last given to setParque, whose toString is put back into the field each time it
     * loses focus.
     */
    protected ParqueResponse parque;
    private View rootView;
    private View viewEnable;
    private View viewDisble;
    protected SearchParqueAdapter.SearchParqueListener listener;

    public SearchParque(Context context) {
        super(context);
        init(context);
    }

    public SearchParque(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SearchParque(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        rootView = inflate(context, R.layout.template_search_parque, this);
        parque_busca = (TextView) rootView.findViewById(R.id.txt_search_parque);
        recycler = (RecyclerView) rootView.findViewById(R.id.parque_list);
        busca = (FrameLayout) rootView.findViewById(R.id.busca);
        clear_parque = (FrameLayout) rootView.findViewById(R.id.clear_parque);
        // init runs inside the constructor, before any setSearchBar call, so the adapter starts
        // with a null listener; setSearchBar later assigns it through adapter.listener.
        if (adapter == null)
            adapter = new SearchParqueAdapter(listener);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recycler.setLayoutManager(layoutManager);
        recycler.setAdapter(adapter);
        viewDisble = rootView.findViewById(R.id.view_disabled);
        viewEnable = rootView.findViewById(R.id.view_enable);
        parque_busca.setOnEditorActionListener(this);
        parque_busca.setOnFocusChangeListener(this);
        rootView.findViewById(R.id.clear_parque).setOnClickListener(this);
    }

    public void hideKeyboard() {
        if (dialogFragment != null)
            dialogFragment.hideKeyboard();
        else
            fragment.hideKeyboard(parque_busca);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.clear_parque:
                if (dialogFragment != null)
                    dialogFragment.hideKeyboard();
                else
                    fragment.showKeyboard(parque_busca);
                parque_busca.setText("");
                parque_busca.requestFocus();
                recycler.setVisibility(GONE);
                break;
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Every editor action, search or not, shows the clear button and hides the search icon.
        setPesquisa(false);
        boolean handled = false;
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            String parque = v.getText().toString();
            // The focus listener is detached while submitting, so clearFocus and the toast do not
            // run onFocusChange, which would swap the icons and overwrite the text with the stored
            // park; each exit path attaches it again.
            parque_busca.setOnFocusChangeListener(null);
            // Text rejected by Util.temValor starts no search but still hides the keyboard and
            // clears focus. One or two characters show a toast and return false, leaving the
            // keyboard open: "ab" gives the toast, "abc" starts the task.
            if (Util.temValor(parque)) {
                if (parque.length() < 3) {
                    fragment.showLongToast("Digite ao menos 3 caracteres.");
                    parque_busca.setOnFocusChangeListener(this);
                    return false;
                } else
                    seachParquefromSearchBar(parque);
            }
            hideKeyboard();
            parque_busca.clearFocus();
            parque_busca.setOnFocusChangeListener(this);
            handled = true;
        }
        return handled;
    }

    protected void seachParquefromSearchBar(String parque) {
        if (dialogFragment != null) {
            // Code 599 is the value postExecuteTask matches to recognise this search's result.
            dialogFragment.getTaskService().addTask(new ParquesTask(this, 599, parque));
        } else {
            fragment.getTaskService().addTask(new ParquesTask(this, 599, parque));
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Gaining focus shows the clear button. Losing it shows the search icon and, when a park
        // is stored, replaces whatever was typed with that park's text.
        setPesquisa(!hasFocus);
        if (!hasFocus) {
            if (parque != null) {
                parque_busca.setText(parque.toString());
            }
        }
    }

    @Override
    public void publishProgress(Object progress, AbstractTask task) {

    }

    @Override
    @SuppressWarnings("unchecked")
    public void postExecuteTask(Object result, int task) {
        // Only code 599 is handled, and results for any other code are ignored.
        switch (task) {
            case 599:
                // A List result is taken as the park list, and an empty list hides the recycler
                // and shows a toast. Any other result, null included, empties the adapter, hides
                // the list and shows a toast.
                if (result instanceof List) {
                    final List<ParqueResponse> response = (List<ParqueResponse>) result;
                    adapter.setParque(response);
                    if (response.size() > 0) {
                        recycler.setVisibility(View.VISIBLE);
                    } else {
                        recycler.setVisibility(View.GONE);
                        if (dialogFragment != null)
                            dialogFragment.showLongToast("Local não encontrado.");
                        else
                            fragment.showLongToast("Local não encontrado.");
                    }
                } else {
                    adapter.setParque(null);
                    recycler.setVisibility(View.GONE);
                    if (dialogFragment != null)
                        dialogFragment.showLongToast("Local não encontrado.");
                    else
                        fragment.showLongToast("Não foi possível buscar o local.");
                }
                break;
        }
    }

    /**
     * The adapter is kept across calls and only its listener is replaced. taskService is created
     * once and afterwards pointed at the activity of the dialog fragment when there is one,
     * otherwise at the fragment's activity.
     */
    public void setSearchBar(BaseFragment fragment, BaseDialogFragment dialogFragment, SearchParqueAdapter.SearchParqueListener listener) {
        this.fragment = fragment;
        this.dialogFragment = dialogFragment;
        this.listener = listener;
        if (adapter == null)
            adapter = new SearchParqueAdapter(listener);
        else
            adapter.listener = listener;

        if (dialogFragment != null) {
            if (taskService == null)
                taskService = new GeneralTaskService(dialogFragment.activity);
            else
                taskService.setActivity(dialogFragment.activity);
        } else {
            if (taskService == null)
                taskService = new GeneralTaskService(fragment.activity);
            else
                taskService.setActivity(fragment.activity);
        }
    }

    /**
     * Same as the other overload but without a dialog: dialogFragment keeps whatever value it
     * already had.
     */
    public void setSearchBar(BaseFragment fragment, SearchParqueAdapter.SearchParqueListener listener) {
        this.fragment = fragment;
        this.listener = listener;
        if (adapter == null)
            adapter = new SearchParqueAdapter(listener);
        else
            adapter.listener = listener;

        if (taskService == null)
            taskService = new GeneralTaskService(fragment.activity);
        else
            taskService.setActivity(fragment.activity);
    }

    public void setParque(ParqueResponse parque) {
        this.parque = parque;
        // A null park clears the text. Clearing focus then runs onFocusChange if the field was
        // focused, which brings back the search icon.
        parque_busca.setText(parque != null ? parque.toString() : "");
        parque_busca.clearFocus();
    }

    /**
     * The adapter is emptied only when the list was visible. resetValue clears the text but not
     * the stored park, so the park's text comes back the next time the field loses focus.
     */
    public void resetList(boolean resetValue) {
        if (recycler.getVisibility() == VISIBLE) {
            recycler.setVisibility(GONE);
            adapter.setParque(null);
        }
        if (resetValue) {
            parque_busca.setText("");
        }
    }

    /**
     * Exactly one of the two is visible: true shows the search icon and false shows the clear
     * button.
     */
    public void setPesquisa(boolean pesquisa) {
        if (pesquisa) {
            clear_parque.setVisibility(GONE);
            busca.setVisibility(VISIBLE);
        } else {
            clear_parque.setVisibility(VISIBLE);
            busca.setVisibility(GONE);
        }
    }
}
