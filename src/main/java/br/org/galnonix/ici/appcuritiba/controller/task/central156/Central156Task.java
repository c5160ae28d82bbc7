/*
 * Fetches the central156 data for the logged-in user through a GestorTask. Code 521 builds a path
 * from AppCuritiba.usuario.documento and sends a GET. It then stores the parsed
 * Central156Response, or an error message, in the inherited result field, returning null on
 * failure.
 */
package br.org.galnonix.ici.appcuritiba.controller.task.central156;

import br.org.galnonix.ici.appcuritiba.AppCuritiba;
import br.org.galnonix.ici.appcuritiba.controller.client.AppCuritibaClient;
import br.org.galnonix.ici.appcuritiba.controller.client.response.central156.Central156Response;
import br.org.galnonix.ici.appcuritiba.controller.task.GestorTask;
import br.org.galnonix.ici.icilibrary.controller.client.BaseClientException;
import br.org.galnonix.ici.icilibrary.controller.task.base.TaskHandler;

public class Central156Task extends GestorTask {

    public Central156Task(TaskHandler handler, int task) {
        super(handler, task);
    }

    public Central156Task(TaskHandler handler, int task, Object objParam) {
        super(handler, task, objParam);
    }

    @Override
    public void execute() {
        // Only code 521 is handled, and its method reads no objParam, so either constructor works.
        // Any other code does nothing.
        switch (task) {
            case 521:
                listarDadosCentral156();
                break;
        }
    }

    public Central156Response listarDadosCentral156(){
        String metodo = "/api/v4/central156/{cpf}";
        try {
            metodo = metodo.replace("{cpf}", String.valueOf(AppCuritiba.usuario.documento));
            AppCuritibaClient client = new AppCuritibaClient(true);
            Central156Response central156Response = client.doGet(metodo, null, Central156Response.class);
            result = central156Response;
            return central156Response;
        } catch (BaseClientException e) {
            // The client exception's own message is kept. Any other failure inside the try, such
            // as a null usuario, gets the fixed text instead.
            result = e.getMessage();
        } catch (Exception e) {
            result = "Não foi possível listar os dados.";
        }
        return null;
    }


}
