/*
 * Callbacks SearchPontosProximos implements to expand (onVisible) and collapse (onInvisible) its
 * panel.
 */
package br.org.galnonix.ici.appcuritiba.ui.fragment.custom.search;

public interface SearchEventEnderecoListener {
    void onVisible();
    void onInvisible();
}
