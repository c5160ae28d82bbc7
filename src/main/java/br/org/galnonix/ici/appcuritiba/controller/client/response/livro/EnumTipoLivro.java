/*
 * Lists the two book collections, which decide the cover art and the reading path.
 */
package br.org.galnonix.ici.appcuritiba.controller.client.response.livro;

public enum EnumTipoLivro {
    ESTANTE_CURITIBA,
    ACERVO_GERAL;
}
