/*
 * Wraps a calendar reply: a description, a success flag kept as a string, and the list of agenda
 * entries.
 */
package br.org.galnonix.ici.appcuritiba.controller.client.response.aprendere;

import br.org.galnonix.ici.icilibrary.controller.client.response.Response;

import java.util.List;

public class AgendaCalendarioAprendereResponse extends Response {
    public String descricao;
    public List<AgendaAprendereResponse> entidade;
    public String sucesso;
}
