/*
 * Card operations: refresh content, mark menu selection, store position.
 */
package br.org.galnonix.ici.appcuritiba.ui.fragment.base;

public interface BaseFragmentMainCardInterface {
    void refreshCard();

    void setMenuSelected();

    void setPosition(int position);
}
