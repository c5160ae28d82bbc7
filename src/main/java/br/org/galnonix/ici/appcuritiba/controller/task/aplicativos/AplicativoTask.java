/*
 * Fetches one aplicativo record by numeric id through a GestorTask. execute sends task code 510 to
 * listarAplicativosId, which fills the path and issues a GET. The parsed IntegradoResponse, or an
 * error message, ends up in the inherited result field.
 */
package br.org.galnonix.ici.appcuritiba.controller.task.aplicativos;

import br.org.galnonix.ici.appcuritiba.controller.client.AppCuritibaClient;
import br.org.galnonix.ici.appcuritiba.controller.client.response.integrado.IntegradoResponse;
import br.org.galnonix.ici.appcuritiba.controller.task.GestorTask;
import br.org.galnonix.ici.icilibrary.controller.client.BaseClientException;
import br.org.galnonix.ici.icilibrary.controller.task.base.TaskHandler;

/**
 * Classe responsavel por tratar todas as requisições aos serviços do aplicativos.
 */

public class AplicativoTask extends GestorTask {

    public AplicativoTask(TaskHandler handler, int task, Object objParam) {
        super(handler, task, objParam);
    }

    @Override
    public void execute() {
        // Only code 510 is handled, and any other code does nothing. objParam must be an Integer,
        // since it is unboxed before the try block.
        switch (task) {
            case 510:
                listarAplicativosId((int) objParam);
                break;
        }
    }

    public IntegradoResponse listarAplicativosId(int id) {
        // For id 42 the path becomes /api/v4/aplicativos/buscarAplicativo/42/2, and the trailing 2
        // is always the same.
        String metodo = "/api/v4/aplicativos/buscarAplicativo/{id}/2";
        metodo = metodo.replace("{id}", String.valueOf(id));
        try {
            AppCuritibaClient client = new AppCuritibaClient(true);
            IntegradoResponse response = client.doGet(metodo, null, IntegradoResponse.class);
            result = response;
            return response;
        } catch (BaseClientException e) {
            result = e.getMessage();
        } catch (Exception e) {
            result = "Não foi possível listar os eventos.";
        }
        return null;
    }

}
