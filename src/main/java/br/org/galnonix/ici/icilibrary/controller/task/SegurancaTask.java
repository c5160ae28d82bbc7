/*
 * Validates a user GUID for an application against the licensed app server. The constructor stores
 * three strings, and execute() passes them, in order, as GUID, application id and license code to
 * validarGuidUsuarioSeguranca. That method sets result to the server response or to an error
 * message.
 */
package br.org.galnonix.ici.icilibrary.controller.task;

import br.org.galnonix.ici.icilibrary.controller.client.BaseClientApp;
import br.org.galnonix.ici.icilibrary.controller.client.BaseClientException;
import br.org.galnonix.ici.icilibrary.controller.client.request.seguranca.ValidarUsuarioSegurancaRequest;
import br.org.galnonix.ici.icilibrary.controller.client.response.seguranca.ValidarUsuarioSegurancaResponse;
import br.org.galnonix.ici.icilibrary.controller.task.base.AbstractTask;
import br.org.galnonix.ici.icilibrary.controller.task.base.TaskHandler;

public class SegurancaTask extends AbstractTask {

    private String strParam1;
    private String strParam2;
    private String strParam3;

    /**
     * The only code execute() acts on; with any other task code execute() does nothing.
     */
    public static final int VALIDAR_GUID_USUARIO = 56468;

    public SegurancaTask(TaskHandler caller, int task, String strParam1, String strParam2, String strParam3) {
        super(caller, task, "Validando informações...");

        this.strParam1 = strParam1;
        this.strParam2 = strParam2;
        this.strParam3 = strParam3;
    }

    @Override
    public void execute() {
        switch (task) {
            case SegurancaTask.VALIDAR_GUID_USUARIO:
                validarGuidUsuarioSeguranca(strParam1, strParam2, strParam3);
                break;
        }
    }

    private ValidarUsuarioSegurancaResponse validarGuidUsuarioSeguranca(String guidUsuarioCadastro, String aplicativo, String codigoLicenca) {
        try {
            ValidarUsuarioSegurancaRequest request = new ValidarUsuarioSegurancaRequest();
            request.guid = guidUsuarioCadastro;
            request.idAplicativo = aplicativo;

            // The POST body carries only guid and idAplicativo; the license code goes to the
            // client constructor instead.
            ValidarUsuarioSegurancaResponse response = new BaseClientApp(codigoLicenca).doPost("/api/v4/usuario/validarLoginUnico", request, ValidarUsuarioSegurancaResponse.class);

            result = response;
            return response;
        } catch (BaseClientException e) {
            // A BaseClientException keeps the server's message, while any other failure gets a
            // fixed message; both paths return null.
            result = e.getMessage();
        } catch (Exception e) {
            result ="Não foi possível realizar a consulta.";
        }

        return null;
    }
}
