/*
 * Fetches events grouped by subject from the app's API as a GestorTask; execute sends the
 * CONSULTA_EVENTOS code to listarEventos, which takes no parameter. listarEventos leaves result
 * holding the event list, the service's own descricao text, or an error message, and returns a
 * list or null.
 */
package br.org.galnonix.ici.appcuritiba.controller.task.guiaEventos;

import br.org.galnonix.ici.appcuritiba.controller.client.AppCuritibaClient;
import br.org.galnonix.ici.appcuritiba.controller.task.GestorTask;
import br.org.galnonix.ici.appcuritiba.model.guiaEvento.Evento;
import br.org.galnonix.ici.appcuritiba.model.guiaEvento.GuiaEventosResponse;
import br.org.galnonix.ici.icilibrary.controller.client.BaseClientException;
import br.org.galnonix.ici.icilibrary.controller.task.base.TaskHandler;

import java.util.ArrayList;
import java.util.List;

public class GuiaTask extends GestorTask {

    //region constantes
    public static final int CONSULTA_EVENTOS = 502;
    //endregion

    //region constructors
    public GuiaTask(TaskHandler taskHandler, int task, Object objParam) {
        super(taskHandler, task, objParam);
    }

    public GuiaTask(TaskHandler taskHandler, int task, Object objParam, String strParam) {
        super(taskHandler, task, objParam, strParam);
    }
    //endregion

    //region AbstractTask
    @Override
    public void execute() {
        switch (task) {
            case CONSULTA_EVENTOS:
                listarEventos();
                break;
        }
    }
    //endregion

    //region Web Service
    public List<Evento> listarEventos() {
        try {
            String resource = "/api/v4/evento/listar-por-assunto";
            AppCuritibaClient client = new AppCuritibaClient(true);
            // Plain GET with no request object; the reply is parsed into an envelope carrying
            // sucesso, descricao and entidade.
            GuiaEventosResponse responde = client.doGet(resource, GuiaEventosResponse.class);
            List<Evento> listEventos = new ArrayList<>();

            // A null reply, or a null entidade passed to addAll, throws here and ends in the
            // generic message below.
            if (responde.sucesso) {
                listEventos.addAll(responde.entidade);
                result = listEventos;
            } else {
                result = responde.descricao;
            }

            // Returned even when sucesso is false, in which case it is empty, so only result's
            // type tells success from a service-side failure.
            return listEventos;

        } catch (BaseClientException e) {
            result = e.getMessage();
        } catch (Exception e) {
            result = "Não foi possível listar os eventos.";
        }
        return null;
    }
    //endregion
}
