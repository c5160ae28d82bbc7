/*
 * Lets a tab fragment receive and return the BaseFragmentMenu that hosts it.
 */
package br.org.galnonix.ici.icilibrary.ui.fragment;

public interface BaseFragmentMenuTab {
    public void setTabManager(BaseFragmentMenu manager);
    public BaseFragmentMenu getTabManager();
}
