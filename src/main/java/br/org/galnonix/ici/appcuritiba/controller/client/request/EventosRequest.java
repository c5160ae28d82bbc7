/*
 * Query parameters for event listings: search text, event id, date range and paging. The boxed
 * Pagina and QtdRegistros may be left null, and getClassName returns null.
 */
package br.org.galnonix.ici.appcuritiba.controller.client.request;

import br.org.galnonix.ici.icilibrary.controller.client.request.Request;

public class EventosRequest implements Request {
    public String Pesquisa;
    public int IdfEvento;
    public String DataInicio;
    public Integer Pagina;
    public Integer QtdRegistros;
    public String DataFim;

    public EventosRequest() {
    }

    @Override
    public String getClassName() {
        return null;
    }
}
