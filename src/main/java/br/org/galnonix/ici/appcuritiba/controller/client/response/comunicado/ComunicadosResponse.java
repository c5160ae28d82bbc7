/*
 * Describes one notice as a Multimedia item under the class name "Comunicados", and exposes its
 * numeric tipo as the tipoComunicado enum.
 */
package br.org.galnonix.ici.appcuritiba.controller.client.response.comunicado;

import br.org.galnonix.ici.icilibrary.controller.client.Multimedia;
import br.org.galnonix.ici.icilibrary.controller.client.request.Request;

public class ComunicadosResponse extends Multimedia implements Request {

    public static final String CLASSE = "Comunicados";

    public int id;
    public String dataInicio;
    public String hora;
    public String titulo;
    public String descricao;
    public int tipo;
    public String texto;
    public String icone;
    public boolean lido;

    /**
     * Only 1 reads as AVISO, and every other value, such as 0 or 2, reads as NOTIFICACAO.
     */
    public tipoComunicado getTipo() {
        if (this.tipo == 1) {
            return tipoComunicado.AVISO;
        }
        return tipoComunicado.NOTIFICACAO;
    }

    /**
     * Writes 1 for AVISO and 2 for anything else, null included. A stored 3 that is read and then
     * written back therefore becomes 2.
     */
    public void setTipo(tipoComunicado tipo) {
        this.tipo = tipo == tipoComunicado.AVISO ? 1 : 2;
    }

    @Override
    public String getClassName() {
        return CLASSE;
    }

    public enum tipoComunicado {
        AVISO, NOTIFICACAO
    }
}
