/*
 * One bairro given by id and name, with a topic and a vinculado flag. The constructor sets only id
 * and name, leaving topico null and vinculado false.
 */
package br.org.galnonix.ici.appcuritiba.controller.client.response.boletim;

import br.org.galnonix.ici.icilibrary.controller.client.response.Response;

public class BoletimBairroResponse extends Response {
    public int idBairro;
    public String nomeBairro;
    public String topico;
    public boolean vinculado;

    public BoletimBairroResponse(int idBairro, String nomeBairro) {
        this.idBairro = idBairro;
        this.nomeBairro = nomeBairro;
    }
}
