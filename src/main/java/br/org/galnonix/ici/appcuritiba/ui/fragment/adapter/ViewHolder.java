/*
 * Declares an empty interface, so implementing it adds no methods.
 */
package br.org.galnonix.ici.appcuritiba.ui.fragment.adapter;

public interface ViewHolder {
}
