/*
 * Loads the current user's notices as a background task. Code 540 fetches the list of notices and
 * notifications, and code 542 fetches one notice by the id taken from objParam. Both methods fill
 * path placeholders with the id from AppCuritiba.usuario and call a new AppCuritibaClient. They
 * leave either the parsed response or a failure description in the inherited result field; other
 * codes do nothing.
 */
package br.org.galnonix.ici.appcuritiba.controller.task.notificacao;

import br.org.galnonix.ici.appcuritiba.AppCuritiba;
import br.org.galnonix.ici.appcuritiba.controller.client.AppCuritibaBaseClientException;
import br.org.galnonix.ici.appcuritiba.controller.client.AppCuritibaClient;
import br.org.galnonix.ici.appcuritiba.controller.client.response.comunicado.ComunicadosResponse;
import br.org.galnonix.ici.appcuritiba.controller.task.GestorTask;
import br.org.galnonix.ici.icilibrary.controller.client.BaseClientException;
import br.org.galnonix.ici.icilibrary.controller.task.base.TaskHandler;

import java.util.List;

public class NotificacaoTask extends GestorTask {

    public NotificacaoTask(TaskHandler taskHandler, int task, Object objParam) {
        super(taskHandler, task, objParam);
    }

    @Override
    public void execute() {
        switch (task) {
            case 540:
                getAvisosNotificacoes();
                break;
            case 542:
                // objParam must be an Integer here. The cast runs outside the method's try, so a
                // null or another type throws from execute.
                buscarDetalhesNotificacao((int) objParam);
                break;
            default:
                break;
        }
    }

    /**
     * Uses doGetList, so result holds a List of ComunicadosResponse rather than a single object.
     * Example: user 7 gives /api/v4/notificacoes/listaravisosnotificacoes/7.
     */
    private List<ComunicadosResponse> getAvisosNotificacoes() {
        try {
            List<ComunicadosResponse> notificacoesList =
                    new AppCuritibaClient<ComunicadosResponse>(true).doGetList("/api/v4/notificacoes/listaravisosnotificacoes/{usuarioId}"
                                    .replace("{usuarioId}", String.valueOf(AppCuritiba.usuario.id)),
                            null, ComunicadosResponse.class);

            result = notificacoesList;
            return notificacoesList;

        } catch (AppCuritibaBaseClientException e) {
            result = e;
        } catch (BaseClientException e) {
            result = e.getMessage();
        } catch (Exception e) {
            result = "Não foi possível listar os dados.";
        }

        return null;
    }

    /**
     * The notice id comes before the user id in the path: codigo 3 and user 7 give
     * /api/v4/notificacoes/buscar/3/7. Returns null on failure.
     */
    private ComunicadosResponse buscarDetalhesNotificacao(int codigo) {
        try {
            ComunicadosResponse notificacoesDetalhesResponse =
                    new AppCuritibaClient<ComunicadosResponse>(true).doGet("/api/v4/notificacoes/buscar/{id}/{usuarioId}"
                                    .replace("{id}", String.valueOf(codigo))
                                    .replace("{usuarioId}", String.valueOf(AppCuritiba.usuario.id)),
                            null,
                            ComunicadosResponse.class);

            result = notificacoesDetalhesResponse;
            return notificacoesDetalhesResponse;

        } catch (BaseClientException e) {
            result = e.getMessage();
        } catch (Exception e) {
            result = "Não foi possível listar os dados.";
        }

        return null;
    }

}
