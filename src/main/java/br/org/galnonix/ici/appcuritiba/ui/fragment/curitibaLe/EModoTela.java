/*
 * Selects which of two screens the book download dialog shows.
 */
package br.org.galnonix.ici.appcuritiba.ui.fragment.curitibaLe;

enum EModoTela {
    sucesso,
    erro}
