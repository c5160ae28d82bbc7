/*
 * Calls the aprendere endpoints of the server through a GestorTask. execute maps each task code to
 * one private method and casts objParam to the request type that method needs. Each method fills a
 * path template, sends a GET or POST through a new AppCuritibaClient and stores the parsed
 * response in the inherited result field. On a BaseClientException, result holds that exception's
 * message. On any other exception it holds a fixed text, and the method returns null. execute
 * ignores the return values, so the outcome is only visible through result.
 */
package br.org.galnonix.ici.appcuritiba.controller.task.aprendere;

import br.org.galnonix.ici.appcuritiba.AppCuritiba;
import br.org.galnonix.ici.appcuritiba.controller.client.AppCuritibaClient;
import br.org.galnonix.ici.appcuritiba.controller.client.request.aprendere.AprendereConfirmarPresencaRequest;
import br.org.galnonix.ici.appcuritiba.controller.client.request.aprendere.AprendereDetalhesAgendaRequest;
import br.org.galnonix.ici.appcuritiba.controller.client.request.aprendere.AprendereRequest;
import br.org.galnonix.ici.appcuritiba.controller.client.response.aprendere.AgendaCalendarioAprendereResponse;
import br.org.galnonix.ici.appcuritiba.controller.client.response.aprendere.AprendereDetalhesAgendaResponse;
import br.org.galnonix.ici.appcuritiba.controller.client.response.aprendere.AprendereInicioResponse;
import br.org.galnonix.ici.appcuritiba.controller.client.response.aprendere.CuroAprendereResponse;
import br.org.galnonix.ici.appcuritiba.controller.task.GestorTask;
import br.org.galnonix.ici.icilibrary.controller.client.BaseClientException;
import br.org.galnonix.ici.icilibrary.controller.task.base.TaskHandler;

/**
 * Task para serviço de aprendere.
 *
 */
public class AprendereTask extends GestorTask {

    /* construtor sem extra */
    public AprendereTask(TaskHandler handler, int task) {
        super(handler, task);
    }

    /* construtor com extra */
    public AprendereTask(TaskHandler handler, int task, Object objParam) {
        super(handler, task, objParam);
    }

    @Override
    public void execute() {
        // Code 528 reads no objParam, so the two-argument constructor suits it. 545 expects a
        // String token, and 529, 530 and 531 expect their request classes. The casts run before
        // any try, and codes not listed do nothing.
        switch (task) {
            case 528:
                buscarDadosAprendereInicial();
                break;
            case 529:
                buscarAgendaAprendere((AprendereRequest) objParam);
                break;
            case 545:
                buscarDadosCursos((String) objParam);
                break;
            case 530:
                buscarDetalhesAgendaAprendere((AprendereDetalhesAgendaRequest) objParam);
                break;
            case 531:
                confirmarPresencaAprendere((AprendereConfirmarPresencaRequest) objParam);
                break;
        }
    }

    /**
     * Metodo para buscar dados do aprendere inicial.
     *
     * @return - Aprendere response.
     */
    private AprendereInicioResponse buscarDadosAprendereInicial() {
        // The placeholder is filled with AppCuritiba.usuario.documento. If that value is null,
        // String.replace throws inside the try and the generic message is stored.
        String metodo = "/api/v4/aprendere/inicio?cpf={cpf}";

        try {
            AppCuritibaClient client = new AppCuritibaClient(true);

            metodo = metodo.replace("{cpf}", AppCuritiba.usuario.documento);

            AprendereInicioResponse response = client.doGet(metodo, null, AprendereInicioResponse.class);
            result = response;
            return response;
        } catch (BaseClientException e) {
            result = e.getMessage();
        } catch (Exception e) {
            result = "Não foi possível listar os dados.";
        }

        return null;
    }

    /**
     * Metodo para buscar dados de cursos para o aprendere.
     *
     * @param token - token de acesso.
     * @return response.
     */
    private CuroAprendereResponse buscarDadosCursos(String token) {
        // The course count is always 15. With token abc the path becomes
        // /api/v4/aprendere/cursos?numeroCursos=15&token=abc. A null token makes replace throw,
        // which ends in the generic message.
        String numeroCursos = "15";
        String metodo = "/api/v4/aprendere/cursos?numeroCursos={numeroCursos}&token={token}";
        try {
            AppCuritibaClient client = new AppCuritibaClient(true);
            metodo = metodo.replace("{numeroCursos}", numeroCursos);
            metodo = metodo.replace("{token}", token);
            CuroAprendereResponse response = client.doGet(metodo, null, CuroAprendereResponse.class);
            result = response;
            return response;
        } catch (BaseClientException e) {
            result = e.getMessage();
        } catch (Exception e) {
            result = "Não foi possível listar os dados.";
        }

        return null;
    }

    /**
     * Metodo para buscar agenda de eventos do aprendere.
     *
     * @return response.
     */
    private AgendaCalendarioAprendereResponse buscarAgendaAprendere(AprendereRequest request) {
        String metodo = "/api/v4/aprendere/agenda?participanteId={participanteId}&token={token}";

        try {
            AppCuritibaClient client = new AppCuritibaClient(true);

            // A null request.token makes the second replace throw inside the try, which stores the
            // generic message instead of sending the request.
            metodo = metodo.replace("{participanteId}", Integer.toString(request.participanteId));
            metodo = metodo.replace("{token}", request.token);

            AgendaCalendarioAprendereResponse response = client.doGet(metodo, null, AgendaCalendarioAprendereResponse.class);
            result = response;
            return response;
        } catch (BaseClientException e) {
            result = e.getMessage();
        } catch (Exception e) {
            result = "Não foi possível listar os dados.";
        }

        return null;
    }


    /**
     * Metodo para buscar detalhes do evento "AGENDA".
     *
     * @return response.
     */
    private AprendereDetalhesAgendaResponse buscarDetalhesAgendaAprendere(AprendereDetalhesAgendaRequest request) {
        String metodo = "/api/v4/aprendere/agenda-detalhes?participanteId={participanteId}&gradeId={gradeId}&ead={ead}&token={token}";

        try {
            AppCuritibaClient client = new AppCuritibaClient(true);

            // Example: participanteId 12, gradeId 3, ead true and a null token give
            // agenda-detalhes?participanteId=12&gradeId=3&ead=true&token=. A null token is swapped
            // for an empty string here rather than making replace throw.
            String participanteId = Integer.toString(request.participanteId);
            String gradeId = Integer.toString(request.gradeId);
            String ead = Boolean.toString(request.ead);

            metodo = metodo.replace("{participanteId}", participanteId);
            metodo = metodo.replace("{gradeId}", gradeId);
            metodo = metodo.replace("{ead}", ead);
            metodo = metodo.replace("{token}", request.token != null ? request.token : "");

            AprendereDetalhesAgendaResponse response = client.doGet(metodo, null, AprendereDetalhesAgendaResponse.class);

            // Copies the request's gradeId onto the returned entidade, so the result carries the
            // grade it was fetched for. The step is skipped when the response or its entidade is
            // null.
            if ((response != null) && (response.entidade != null)) {
                response.entidade.gradeId = request.gradeId;
            }

            result = response;
            return response;
        } catch (BaseClientException e) {
            result = e.getMessage();
        } catch (Exception e) {
            result = "Não foi possível listar os dados.";
        }

        return null;
    }

    /**
     * Metodo para confirmar presença aprendere.
     *
     * @return response.
     */
    private AprendereDetalhesAgendaResponse confirmarPresencaAprendere(AprendereConfirmarPresencaRequest request) {
        // Posts the whole request object as the body to a fixed path. The reply is parsed with the
        // same response class as the agenda details call.
        String metodo = "/api/v4/aprendere/presenca";

        try {
            AppCuritibaClient client = new AppCuritibaClient(true);
            AprendereDetalhesAgendaResponse response = client.doPost(metodo, request, AprendereDetalhesAgendaResponse.class);
            result = response;
            return response;
        } catch (BaseClientException e) {
            result = e.getMessage();
        } catch (Exception e) {
            result = "Não foi possível listar os dados.";
        }

        return null;
    }
}
