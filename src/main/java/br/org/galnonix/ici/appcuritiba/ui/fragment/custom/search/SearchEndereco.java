/*
 * Address search field with autocomplete: text typed into the EditText is filtered through an
 * EnderecoAdapter, and the suggestion RecyclerView is shown only while the adapter holds items.
 * Every constructor runs init, which inflates the layout and registers this view as the field's
 * editor, focus and text listener. setSearchBar must run before the user types or submits, because
 * the adapter and fragment are only assigned there. Typing while focused filters with an adapter
 * DELAY of 1000, and the keyboard's search key filters with a DELAY of 0. The adapter is built
 * with this view as its AdapterListener, so a picked suggestion arrives in onSelected, which
 * passes it to the listener given to setSearchBar.
 */
package br.org.galnonix.ici.appcuritiba.ui.fragment.custom.search;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.org.galnonix.ici.appcuritiba.R;
import br.org.galnonix.ici.appcuritiba.ui.fragment.adapter.EnderecoAdapter;
import br.org.galnonix.ici.appcuritiba.ui.fragment.adapter.listener.AdapterListener;
import br.org.galnonix.ici.appcuritiba.ui.fragment.base.BaseFragmentApp;

/**
 * Campo customizado de pesquisa de endereço, com auto complete.
 */
public class SearchEndereco extends LinearLayout implements TextWatcher, View.OnClickListener, TextView.OnEditorActionListener,
        View.OnFocusChangeListener, AdapterListener {
    /**
     * Null until the first setSearchBar call creates it, and kept across later calls.
     */
    public EnderecoAdapter adapter;
    protected RecyclerView recycler;
    protected BaseFragmentApp fragment;
    protected AdapterListener listener;
    public EditText endereco_busca;
    private View rootView;
    private Context context;
    private String codigoLicenca;
    private String textoPesquisa;
    private View viewEnable;
    private View viewDisble;
    private int task;

    public SearchEndereco(Context context) {
        super(context);
        init(context);
    }

    public SearchEndereco(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SearchEndereco(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * The first call builds the adapter with this view as its listener, reading fragment.activity,
     * so fragment must not be null. Later calls keep the existing adapter and its data and only
     * assign the given listener to its listener field. The layout manager and adapter are attached
     * again on every call.
     */
    public void setSearchBar(BaseFragmentApp fragment, AdapterListener listener, String codigoLicenca, int task) {
        this.fragment = fragment;
        this.listener = listener;
        this.codigoLicenca = codigoLicenca;
        this.task = task;
        if (adapter == null)
            adapter = new EnderecoAdapter(recycler, this, codigoLicenca, task, fragment.activity);
        else
            adapter.listener = listener;
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recycler.setLayoutManager(layoutManager);
        recycler.setAdapter(adapter);
    }

    private void init(Context context) {
        this.context = context;
        // Inflating with this as the parent attaches the template's children directly to this
        // LinearLayout, so the findViewById calls below search inside it.
        rootView = inflate(context, R.layout.template_search_endereco, this);
        endereco_busca = (EditText) rootView.findViewById(R.id.endereco);
        recycler = (RecyclerView) rootView.findViewById(R.id.enderecos_list);
        endereco_busca.setOnEditorActionListener(this);
        endereco_busca.setOnFocusChangeListener(this);
        endereco_busca.addTextChangedListener(this);
    }

    public void hideKeyboard() {
        fragment.hideKeyboard(endereco_busca);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.clear_endereco:
                fragment.showKeyboard(endereco_busca);
                endereco_busca.setText("");
                endereco_busca.requestFocus();
                recycler.setVisibility(GONE);
                break;
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            // A DELAY of 0 makes an explicit search run without the wait used while typing.
            adapter.DELAY = 0L;
            filtrarEndereco(v.getText().toString());
            handled = true;
        }
        return handled;
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Only text changed while the field has focus starts a search, so text set while it is
        // unfocused does not reopen the list.
        if (endereco_busca.hasFocus()) {
            adapter.DELAY = 1000L;
            filtrarEndereco(editable.toString());
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
    }

    private void filtrarEndereco(String s) {
        textoPesquisa = s;
        // Lengths 1 and 2 reset the adapter, while an empty string or 3 or more characters is
        // filtered: "ab" resets, "abc" and "" are filtered.
        if (textoPesquisa.length() < 3 && textoPesquisa.length() != 0) {
            adapter.reset();
        } else {
            adapter.getFilter().filter(textoPesquisa);
        }
        // The list's visibility follows the adapter's item count as read right after the reset or
        // filter call.
        if (adapter.getItemCount() > 0)
            recycler.setVisibility(VISIBLE);
        else
            recycler.setVisibility(GONE);
    }

    @Override
    public void onSelected(final Object o, int position, int action) {
        // Focus is cleared before the listener runs, so any text it writes into the field is
        // skipped by afterTextChanged and starts no new search.
        endereco_busca.clearFocus();
        fragment.hideKeyboard(endereco_busca);
        if (listener != null)
            listener.onSelected(o, position, action);
        // Posting requestFocus returns focus to the field only after the current event has been
        // handled.
        endereco_busca.post(new Runnable() {
            @Override
            public void run() {
                endereco_busca.requestFocus();
            }
        });
    }
}
