/*
 * Lists categories from the app's API as a GestorTask: execute sends the CONSULTA_CATEGORIA code
 * to listarCategorias with objParam cast to CategoriaRequest. The inherited result field ends up
 * holding either the parsed list or an error message string, so a reader of result has to check
 * its type.
 */
package br.org.galnonix.ici.appcuritiba.controller.task.categoria;

import br.org.galnonix.ici.appcuritiba.controller.client.AppCuritibaClient;
import br.org.galnonix.ici.appcuritiba.controller.client.request.categoria.CategoriaRequest;
import br.org.galnonix.ici.appcuritiba.controller.client.response.categoria.CategoriaResponse;
import br.org.galnonix.ici.appcuritiba.controller.task.GestorTask;
import br.org.galnonix.ici.icilibrary.controller.client.BaseClientException;
import br.org.galnonix.ici.icilibrary.controller.task.base.TaskHandler;

import java.util.List;

public class CategoriaTask extends GestorTask {

    //region Constantes
    public static final int CONSULTA_CATEGORIA = 501;
    //endregion

    //region Constructor
    public CategoriaTask(TaskHandler taskHandler, int task, Object objParam) {
        super(taskHandler, task, objParam);
    }
    //endregion

    //region Métodos da classe AbstractTask
    @Override
    public void execute() {
        switch (task) {
            case CONSULTA_CATEGORIA:
                // An objParam of another type throws ClassCastException here, before
                // listarCategorias's try block can catch it.
                listarCategorias((CategoriaRequest) objParam);
                break;
        }
    }
    //endregion

    //region Web service
    public List<CategoriaResponse> listarCategorias(CategoriaRequest request) {
        try {
            String resource = "/api/v4/categorias/2";
            AppCuritibaClient client = new AppCuritibaClient(true);
            result = client.doGetList(resource, request, CategoriaResponse.class);
            return (List<CategoriaResponse>) result;
        } catch (BaseClientException e) {
            // A client failure stores its message in result and falls through to return null; any
            // other exception stores the fixed text below instead.
            result = e.getMessage();
        } catch (Exception e) {
            result = "Não foi possível listar as categorias.";
        }
        return null;
    }
    //endregion
}
