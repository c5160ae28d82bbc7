/*
 * One profile: its id, profile type and type number, and the agenda entries listed under it.
 */
package br.org.galnonix.ici.appcuritiba.controller.client.response.aprendere;

import java.util.List;

public class PerfilAprendereResponse {
    public int id;
    public String tipoPerfil;
    public int tipo;
    public List<AgendaAprendereResponse> agenda;
}
