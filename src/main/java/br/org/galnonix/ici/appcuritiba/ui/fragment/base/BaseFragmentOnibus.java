/*
 * Places a back-button handler ahead of BaseFragmentApp's click handling, passing on only clicks
 * that onClickListener does not consume.
 */
package br.org.galnonix.ici.appcuritiba.ui.fragment.base;

import android.view.View;

import androidx.annotation.CallSuper;

import br.org.galnonix.ici.appcuritiba.R;
import br.org.galnonix.ici.icilibrary.ui.fragment.BaseFragment;

public abstract class BaseFragmentOnibus extends BaseFragmentApp {

    @CallSuper
    @Override
    protected void setActionBar(View view) {
        super.setActionBar(view);
    }

    @CallSuper
    @Override
    public void onClick(View v) {
        if (!onClickListener(this, v)) {
            super.onClick(v);
        }
    }

    /**
     * Método reutilizável por outros Fragments.
     */
    protected static boolean onClickListener(BaseFragment fragment, View v) {

        // Static so any BaseFragment can reuse it: menu_voltar hides the keyboard then runs the
        // fragment's back handling and returns true so callers skip their own handling; every
        // other view returns false.
        switch (v.getId()) {
            case R.id.menu_voltar:
                fragment.hideKeyboard(null);
                fragment.onBackPressed();
                return true;

            default:
                return false;
        }
    }
}
