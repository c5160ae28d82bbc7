/*
 * Callback that hands a selected model object to its host, with a position and an origin code.
 */
package br.org.galnonix.ici.appcuritiba.ui.fragment.adapter.listener;

public interface AdapterListener {
    void onSelected(Object model, int posicao, int origem);
}
