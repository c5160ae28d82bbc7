/*
 * One street with its bairro id and name; toString yields only the street name.
 */
package br.org.galnonix.ici.appcuritiba.controller.client.response.boletim;

import br.org.galnonix.ici.icilibrary.controller.client.response.Response;

public class LogradouroBoletimResponse extends Response {
    public String logradouro;
    public int bairroId;
    public String bairro;

    @Override
    public String toString() {
        return logradouro;
    }
}
