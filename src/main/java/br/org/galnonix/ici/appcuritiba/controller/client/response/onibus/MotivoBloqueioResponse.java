/*
 * Id and description pair whose toString yields the description, so anything that renders it
 * through toString shows the text.
 */
package br.org.galnonix.ici.appcuritiba.controller.client.response.onibus;

public class MotivoBloqueioResponse {

    public int id;
    public String descricao;

    @Override
    public String toString() {
            return this.descricao;
        }
}
