/*
 * Fetches the current user's /inicio preferences resource from the app API as a background task.
 * The inherited execute runs the fetch only for task code 500 and ignores every other code.
 * getInicio builds the request path from the static AppCuritiba.usuario and leaves the outcome in
 * the inherited result field, as the parsed response, the client exception or a message string.
 */
package br.org.galnonix.ici.appcuritiba.controller.task.inicio;

import br.org.galnonix.ici.appcuritiba.AppCuritiba;
import br.org.galnonix.ici.appcuritiba.controller.client.AppCuritibaBaseClientException;
import br.org.galnonix.ici.appcuritiba.controller.client.AppCuritibaClient;
import br.org.galnonix.ici.appcuritiba.controller.client.response.InicioResponse;
import br.org.galnonix.ici.appcuritiba.controller.task.GestorTask;
import br.org.galnonix.ici.icilibrary.controller.client.BaseClientException;
import br.org.galnonix.ici.icilibrary.controller.task.base.TaskHandler;

public class InicioTask extends GestorTask {

    public InicioTask(TaskHandler taskHandler, int task, Object objParam) {
        super(taskHandler, task, objParam);
    }

    @Override
    public void execute() {
        switch (task) {
            case 500:
                getInicio();
                break;

            default:
                break;
        }
    }

    /**
     * Path example: user id 42 and documento "123" give /api/v4/inicio/minhaPrefs/2/42/123. A null
     * documento is concatenated as the text null. Returns null on any failure.
     */
    private InicioResponse getInicio() {
        try {
            InicioResponse inicioResponse =
                    new AppCuritibaClient<InicioResponse>(true).doGet(("/api/v4/inicio/minhaPrefs/2/" +
                                    "{usuarioApp}" +
                                    "/" +
                                    "{cpf}")
                                    .replace("{usuarioApp}", ""+AppCuritiba.usuario.id)
                                    .replace("{cpf}",""+AppCuritiba.usuario.documento),
                                    null,
                            InicioResponse.class);

            result = inicioResponse;
            return inicioResponse;
        }
        catch (AppCuritibaBaseClientException e) {
            result = e;
        } catch (BaseClientException e) {
            result = e.getMessage();
        } catch (Exception e) {
            // Also catches the NullPointerException thrown when AppCuritiba.usuario is null,
            // storing the fixed message.
            result = "Não foi possível listar os dados.";
        }

        return null;
    }
}
