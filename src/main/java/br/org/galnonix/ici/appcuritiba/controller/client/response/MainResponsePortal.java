/*
 * Combined reply that carries calendar event entries and NoticiasResponse news items on top of the
 * library's base Response.
 */
package br.org.galnonix.ici.appcuritiba.controller.client.response;

import br.org.galnonix.ici.appcuritiba.controller.client.response.noticia.NoticiasResponse;

import com.github.tibolte.agendacalendarview.models.BaseEventCalendar;

import java.util.List;

public class MainResponsePortal extends br.org.galnonix.ici.icilibrary.controller.client.response.Response {

    public List<BaseEventCalendar> eventos;
    public List<NoticiasResponse> noticias;

}
