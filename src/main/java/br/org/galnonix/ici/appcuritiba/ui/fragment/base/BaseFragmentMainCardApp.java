/*
 * Base for main-screen cards: it keeps the card's position across recreation under the "position"
 * key, calls setMenuSelected on every resume and turns a pull-to-refresh into refreshCard, which
 * each subclass implements.
 */
package br.org.galnonix.ici.appcuritiba.ui.fragment.base;

import android.os.Bundle;

import androidx.annotation.Nullable;

import br.org.galnonix.ici.appcuritiba.ui.activity.MainActivity;

public abstract class BaseFragmentMainCardApp extends BaseFragmentApp implements BaseFragmentMainCardInterface {
    protected MainActivity mainActivity;
    protected int position = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes the hosting activity is MainActivity.
        mainActivity = (MainActivity) activity;

        if (savedInstanceState != null) {
            // Restores the value written in onSaveInstanceState; on a first creation it stays 0
            // unless setPosition was called.
            position = savedInstanceState.getInt("position");
        }
    }

    @Override
    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("position", position);
    }

    @Override
    public void onResume() {
        super.onResume();
        setMenuSelected();
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        refreshCard();
    }

    @Override
    public void setMenuSelected() {
    }

}
