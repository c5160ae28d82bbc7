/*
 * Holds a single count field, which is 0 when no value is assigned.
 */
package br.org.galnonix.ici.appcuritiba.controller.client.response;

public class DadosLocaisAtendimento {

    public int quantidade;
}
