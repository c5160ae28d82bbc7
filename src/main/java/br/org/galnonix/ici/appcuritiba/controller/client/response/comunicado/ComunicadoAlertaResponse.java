/*
 * Carries the notice alert state: whether the bell is active and one Aviso with id, start date,
 * time, title, type, text and read flag. It reports the class name "Comunicados" through the
 * Request contract.
 */
package br.org.galnonix.ici.appcuritiba.controller.client.response.comunicado;

import br.org.galnonix.ici.icilibrary.controller.client.request.Request;

public class ComunicadoAlertaResponse implements Request {

    public static final String CLASSE = "Comunicados";

    public boolean sinoAtivo;
    public Aviso aviso;

    @Override
    public String getClassName() {
        return CLASSE;
    }

    public class Aviso {
        public int id;
        public String dataInicio;
        public String hora;
        public String titulo;
        public int tipo;
        public String texto;
        public boolean lido;
    }
}
