/*
 * Handles the boletim services through a GestorTask. execute maps five task codes to methods that
 * either GET lists scoped to the logged-in user or POST a request object. Three paths embed
 * AppCuritiba.usuario.id, and the linking call stamps that id on its request, so a user must be
 * set before execution. Every method stores the parsed reply or an error message in the inherited
 * result field and returns null on failure.
 */
package br.org.galnonix.ici.appcuritiba.controller.task.boletimTrasito;

import br.org.galnonix.ici.appcuritiba.AppCuritiba;
import br.org.galnonix.ici.appcuritiba.controller.client.AppCuritibaClient;
import br.org.galnonix.ici.appcuritiba.controller.client.response.boletim.BoletimBairrosVinculadosResponse;
import br.org.galnonix.ici.appcuritiba.controller.client.response.boletim.BoletimResponse;
import br.org.galnonix.ici.appcuritiba.controller.client.response.boletim.BoletimVincularBairroResponse;
import br.org.galnonix.ici.appcuritiba.controller.client.response.boletim.LogradouroBoletimResponse;
import br.org.galnonix.ici.appcuritiba.controller.client.response.boletim.RegionalBairroVinculoResponse;
import br.org.galnonix.ici.appcuritiba.controller.task.GestorTask;
import br.org.galnonix.ici.icilibrary.controller.client.BaseClientException;
import br.org.galnonix.ici.icilibrary.controller.client.response.Response;
import br.org.galnonix.ici.icilibrary.controller.task.base.TaskHandler;

import java.util.List;

public class BoletimTransitoTask extends GestorTask {

    public BoletimTransitoTask(TaskHandler handler, int task) {
        super(handler, task);
    }

    public BoletimTransitoTask(TaskHandler handler, int task, Object objParam) {
        super(handler, task, objParam);
    }

    /**
     * Passes a fresh placeholder Object as objParam, together with the String param, to the
     * four-argument GestorTask constructor. This suits the codes whose methods read no objParam:
     * 590, 594 and 598.
     */
    public BoletimTransitoTask(TaskHandler handler, int task, String param) {
        super(handler, task, new Object(), param);
    }

    @Override
    public void execute() {
        // Code 595 casts objParam to BoletimVincularBairroResponse and 597 casts it to
        // BoletimResponse, before any try. Unlisted codes do nothing.
        switch (task) {
            case 590:
                listarTodosBoletim();
                break;
            case 594:
                listarBoletimRegionalBairroVinculo();
                break;
            case 595:
                boletimVincularBairros((BoletimVincularBairroResponse) objParam);
                break;
            case 597:
                boletimBairroLogradouro((BoletimResponse) objParam);
                break;
            case 598:
                boletimBairrosVinculados();
                break;
        }
    }

    public BoletimResponse listarTodosBoletim() {
        String metodo = "/api/v4/boletim/lista-boletim/{usuarioId}";
        try {
            // With usuario.id 7 the path becomes /api/v4/boletim/lista-boletim/7. A null usuario
            // throws here, inside the try, so the generic message is stored.
            metodo = metodo.replace("{usuarioId}", String.valueOf(AppCuritiba.usuario.id));
            AppCuritibaClient client = new AppCuritibaClient(true);
            BoletimResponse response = client.doGet(metodo, BoletimResponse.class);
            result = response;
            return response;
        } catch (BaseClientException e) {
            result = e.getMessage();
        } catch (Exception e) {
            result = "Não foi possível listar as informações.";
        }
        return null;
    }

    public RegionalBairroVinculoResponse listarBoletimRegionalBairroVinculo() {
        String metodo = "/api/v4/boletim/regional-bairro-vinculo/{usuarioId}/_android";
        try {
            // The user id replaces the placeholder, and the _android suffix stays fixed in the
            // path, as in boletimBairrosVinculados.
            metodo = metodo.replace("{usuarioId}", String.valueOf(AppCuritiba.usuario.id));
            AppCuritibaClient client = new AppCuritibaClient(true);
            RegionalBairroVinculoResponse response = client.doGet(metodo, RegionalBairroVinculoResponse.class);
            result = response;
            return response;
        } catch (BaseClientException e) {
            result = e.getMessage();
        } catch (Exception e) {
            result = "Não foi possível listar as informações.";
        }
        return null;
    }

    public Response boletimVincularBairros(BoletimVincularBairroResponse request) {
        String metodo = "/api/v4/boletim/vinculo-usuario-bairro";
        try {
            // Overwrites usuarioId on the caller's object before posting, so any id the caller set
            // is replaced by the logged-in user's.
            request.usuarioId = AppCuritiba.usuario.id;
            AppCuritibaClient client = new AppCuritibaClient(true);
            Response retorno = client.doPost(metodo, request, Response.class);
            result = retorno;
            return retorno;
        } catch (BaseClientException e) {
            result = e.getMessage();
        } catch (Exception e) {
            result = "Não foi possível vincular.";
        }
        return null;
    }

    public List<LogradouroBoletimResponse> boletimBairroLogradouro(BoletimResponse request) {
        String metodo = "/api/v4/boletim/bairro-logradouro";
        try {
            AppCuritibaClient client = new AppCuritibaClient(true);
            // The BoletimResponse argument is sent as the POST body. doPostList parses the reply
            // as a list of LogradouroBoletimResponse instead of a single object.
            List<LogradouroBoletimResponse> retorno = client.doPostList(metodo, request, LogradouroBoletimResponse.class);
            result = retorno;
            return retorno;
        } catch (BaseClientException e) {
            result = e.getMessage();
        } catch (Exception e) {
            result = "Não foi possível listar as informações.";
        }
        return null;
    }

    public BoletimBairrosVinculadosResponse boletimBairrosVinculados() {
        String metodo = "/api/v4/boletim/bairros-vinculados/{usuarioId}/_android";
        try {
            metodo = metodo.replace("{usuarioId}", String.valueOf(AppCuritiba.usuario.id));
            AppCuritibaClient client = new AppCuritibaClient(true);
            BoletimBairrosVinculadosResponse response = client.doGet(metodo, BoletimBairrosVinculadosResponse.class);
            result = response;
            return response;
        } catch (BaseClientException e) {
            result = e.getMessage();
        } catch (Exception e) {
            result = "Não foi possível listar bairros.";
        }
        return null;
    }

}
