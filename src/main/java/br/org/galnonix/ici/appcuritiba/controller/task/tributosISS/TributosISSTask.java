/*
 * Handles the user's fixed-ISS municipal registrations. execute maps task codes to loading the
 * start data, adding and removing a registration, generating a payment slip and recalculating the
 * tax. Every call needs the logged-in user's id from AppCuritiba.usuario, which is either placed
 * in the URL or written into the request before sending. Results travel through the inherited
 * result field as a TributoISSResponse, a GerarBoletoResponse, or a plain String on slip errors;
 * execute ignores the return values.
 */
package br.org.galnonix.ici.appcuritiba.controller.task.tributosISS;

import br.org.galnonix.ici.appcuritiba.AppCuritiba;
import br.org.galnonix.ici.appcuritiba.controller.client.AppCuritibaBaseClientException;
import br.org.galnonix.ici.appcuritiba.controller.client.AppCuritibaClient;
import br.org.galnonix.ici.appcuritiba.controller.client.request.DamRequest;
import br.org.galnonix.ici.appcuritiba.controller.client.request.tributo.TributoISSRequest;
import br.org.galnonix.ici.appcuritiba.controller.client.response.GerarBoletoResponse;
import br.org.galnonix.ici.appcuritiba.controller.client.response.tributo.TributoISSResponse;
import br.org.galnonix.ici.appcuritiba.controller.task.GestorTask;
import br.org.galnonix.ici.icilibrary.controller.client.BaseClientException;
import br.org.galnonix.ici.icilibrary.controller.task.base.TaskHandler;
import br.org.galnonix.ici.icilibrary.controller.util.Util;

public class TributosISSTask extends GestorTask {

    public TributosISSTask(TaskHandler taskHandler, int task) {
        super(taskHandler, task);
    }

    public TributosISSTask(TaskHandler taskHandler, int task, Object objParam) {
        super(taskHandler, task, objParam);
    }

    @Override
    public void execute() {
        switch (task) {
            case 601:
                inicioIssFixo();
                break;
            case 602:
                adicionarInscricaoMunicipal((TributoISSRequest) objParam);
                break;
            case 603:
                removerInscricaoMunicipal((Integer) objParam);
                break;
            case 605:
                gerarBoletoISS((DamRequest) objParam);
                break;
            // Codes 605 and 606 run the same slip generation; nothing in this dispatch tells them
            // apart.
            case 606:
                gerarBoletoISS((DamRequest) objParam);
                break;
            case 604:
                recalcularIssFixo((DamRequest) objParam);
                break;
        } // switch
    }// execute

    public TributoISSResponse inicioIssFixo() {
        try {
            // A user id of 7 yields GET /api/v4/issfixo/inicio/7.
            TributoISSResponse response = new AppCuritibaClient(true).doGet("/api/v4/issfixo/inicio/{usuarioId}".replace("{usuarioId}", String.valueOf(AppCuritiba.usuario.id)), TributoISSResponse.class);

            result = response;
            return response;
        } catch (AppCuritibaBaseClientException e) {
            result = new TributoISSResponse(e.mensagem, e.codigo);
        } catch (Exception e) {
            result = new TributoISSResponse("Não foi possivel listar", "000");
        }

        return null;
    }// inicioIssFixo

    //adicionarInscricaoMunicipal
    public TributoISSResponse adicionarInscricaoMunicipal(TributoISSRequest request) {
        try {
            if (request != null) {
                AppCuritibaClient appCuritibaClient = new AppCuritibaClient(true);

                // The caller's request object is modified in place so the server links the
                // registration to the current user.
                request.usuarioId = AppCuritiba.usuario.id;

                TributoISSResponse response = appCuritibaClient.doPost("/api/v4/issfixo", request, TributoISSResponse.class);

                result = response;
                return response;
            } else
                result = new TributoISSResponse("Dados inválidos.", "500");
        } catch (BaseClientException e) {
            result = new TributoISSResponse(e.mensagem, e.codigo);
        } catch (Exception e) {
            result = new TributoISSResponse("Não foi possível realizar o cadastro. Tente novamente mais tarde.", "500");
        } // catch

        return null;
    }// adicionarInscricaoMunicipal

    //removerInscricaoMunicipal
    public TributoISSResponse removerInscricaoMunicipal(int value) {
        try {
            // An id of zero counts as invalid and returns code 500 without a server call.
            if (value != 0) {
                // Both placeholders are filled, so id 3 for user 7 gives DELETE
                // /api/v4/issfixo/3/7.
                TributoISSResponse response = new AppCuritibaClient(true).doDelete("/api/v4/issfixo/{id}/{usuarioId}".replace("{id}", Integer.toString(value)).replace("{usuarioId}", String.valueOf(AppCuritiba.usuario.id)), null, TributoISSResponse.class);

                result = response;

                return response;

            } else {
                result = new TributoISSResponse("Dados inválidos.", "500");
            }
        } catch (BaseClientException e) {
            result = new TributoISSResponse(e.mensagem, e.codigo);
        } catch (Exception e) {
            result = new TributoISSResponse("Não foi possível realizar a remoção. Tente novamente mais tarde.", "500");
        } // catch

        return null;
    }// removerInscricaoMunicipal

    public GerarBoletoResponse gerarBoletoISS(DamRequest request) {
        try {
            if (request != null) {
                // As with registrations, the user id is written into the caller's request before
                // posting.
                request.setUsuarioId(AppCuritiba.usuario.id);
                GerarBoletoResponse response = new AppCuritibaClient(true).doPost("/api/v4/issfixo/dam", request, GerarBoletoResponse.class);

                // The slip file is attached only when the server returned arquivo content, so a
                // response without a file passes through unchanged.
                if (Util.temValor(response.arquivo))
                    response.setArquivoBoleto(request.getNomeArquivo(), response.arquivo);

                result = response;
                return response;
            } else {
                GerarBoletoResponse response = new GerarBoletoResponse();
                response.mensagem = "Dados inválidos.";

                // On invalid input, result holds only the message String rather than a response
                // object.
                result = "Dados inválidos.";
            }
        } catch (Exception e) {
            GerarBoletoResponse response = new GerarBoletoResponse();
            // Any exception, client or otherwise, yields its own message when present, else a
            // fixed text.
            response.mensagem = e.getMessage() != null ? e.getMessage() : "Não foi possível realizar a operação.";

            result = response.mensagem;
        } // catch

        return null;
    }// gerarBoletoISS

    //Recalcular Tributo
    public TributoISSResponse recalcularIssFixo(DamRequest request) {
        try {
            // The path takes three segments in order: user id, the request's municipal
            // registration and its payment date, each inserted as given. A null request throws
            // inside the try and lands in the generic catch.
            TributoISSResponse response = new AppCuritibaClient(true).doGet("/api/v4/issfixo/recalcular/{usuarioId}/{inscricaoMunicipal}/{dataPagamento}"
						.replace("{usuarioId}", String.valueOf(AppCuritiba.usuario.id))
						.replace("{inscricaoMunicipal}", request.getInscricaoMunicipal())
						.replace("{dataPagamento}", request.getDataPagamento())
        			, null, TributoISSResponse.class);

            result = response;
            return response;
        } catch (AppCuritibaBaseClientException e) {
            // Same mapping as the start-data call: a client exception gives the server's message
            // and code, and anything else gives the fixed text with code 000.
            result = new TributoISSResponse(e.mensagem, e.codigo);
        } catch (Exception e) {
            result = new TributoISSResponse("Não foi possivel listar", "000");
        }

        return null;
    }// recalcularIssFixo
}// TributosISSTask
