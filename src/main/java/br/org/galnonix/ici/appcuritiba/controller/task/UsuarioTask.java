/*
 * Runs one user-account request chosen by the task id: registration, Firebase token upload, QR
 * card generation, sign-out, topic add or remove, and app build validation. Constructors put the
 * input in parametroTexto or parametro, and execute hands it to the method for the id. Each method
 * makes its own AppCuritibaClient, posts to an /api/v4 path and writes the reply or an error
 * String to result, and some also copy client errors to message. The token upload reads
 * AppCuritiba.usuario.id, so a user must be loaded before that id runs.
 */
package br.org.galnonix.ici.appcuritiba.controller.task;

import br.org.galnonix.ici.appcuritiba.AppCuritiba;
import br.org.galnonix.ici.appcuritiba.controller.client.AppCuritibaClient;
import br.org.galnonix.ici.appcuritiba.controller.client.request.ECidadaoRequest;
import br.org.galnonix.ici.appcuritiba.controller.client.request.UsuarioRequest;
import br.org.galnonix.ici.appcuritiba.controller.client.request.ValidaVersaoRequest;
import br.org.galnonix.ici.appcuritiba.controller.client.response.QrCodeResponse;
import br.org.galnonix.ici.appcuritiba.controller.client.response.Response;
import br.org.galnonix.ici.appcuritiba.controller.client.response.ValidaVersaoResponse;
import br.org.galnonix.ici.appcuritiba.model.usuario.Topico;
import br.org.galnonix.ici.appcuritiba.model.usuario.Usuario;
import br.org.galnonix.ici.icilibrary.controller.client.BaseClientException;
import br.org.galnonix.ici.icilibrary.controller.task.base.AbstractTask;
import br.org.galnonix.ici.icilibrary.controller.task.base.TaskHandler;
import br.org.galnonix.ici.icilibrary.controller.util.Util;

public class UsuarioTask extends AbstractTask {
    public static final int CADASTRO = 599557;

    public static final int REFRESH_FIREBASE_TOKEN = 599558;

    public static final int SAIR = 599559;

    public static final int QRCODE = 599560;

    public static final int EXCLUIR_TOPICO = 599561;

    public static final int ATUALIZAR_TOPICO = 529557;

    public static final int VALIDA_VERSAO_APP = 717465;

    /**
     * Written only by the (int, String) constructor.
     */
    private int parametroInt;

    private String parametroTexto;

    /**
     * Cast to Topico by the EXCLUIR_TOPICO and ATUALIZAR_TOPICO branches; any other type throws
     * ClassCastException out of execute.
     */
    private Object parametro;

    /**
     * Stores no input, which suits VALIDA_VERSAO_APP since that branch reads none.
     */
    public UsuarioTask(TaskHandler taskHandler, int task) {
        super(taskHandler, task, "Validando informações...");
    }

    //USUÁRIO
    public UsuarioTask(int task, TaskHandler taskHandler) {
        super(taskHandler, task, null);
    }

    //USUÁRIO
    public UsuarioTask(TaskHandler taskHandler, int task, Object parametro) {
        super(taskHandler, task, "Validando informações...");
        this.parametro = parametro;
    }

    //USUÁRIO
    public UsuarioTask(String title, TaskHandler taskHandler, int task,
                       String sessaoCidadao) {
        super(taskHandler, task, title);
        this.parametroTexto = sessaoCidadao;
    }

    //USUÁRIO
    public UsuarioTask(int number, String string) {
        super(null, REFRESH_FIREBASE_TOKEN, null);

        this.parametroInt = number;
        this.parametroTexto = string;
    }

    @Override
    public void execute() {

        switch (task) {
            case CADASTRO: cadastro(parametroTexto); break;
            case REFRESH_FIREBASE_TOKEN: tokenFirebase(parametroTexto); break;
            case QRCODE: getQrCode(parametroTexto); break;
            case SAIR: sair(parametroTexto); break;
            case EXCLUIR_TOPICO: removerTopico((Topico)parametro); break;
            case ATUALIZAR_TOPICO: atualizarTopico((Topico)parametro); break;
            case VALIDA_VERSAO_APP: validaVersaoApp(); break;
        }
    }

    //******************** AsyncTasks ********************//

    //Realiza o cadastro de um novo usuário.
    private Usuario cadastro(String sessaoCidadao) {
        try {
            AppCuritibaClient client = new AppCuritibaClient(true);
            UsuarioRequest request = new UsuarioRequest();
            request.sessaoCidadao = sessaoCidadao;
            Usuario usuario = client.doPost("/api/v4/usuario/cadastro", request, Usuario.class);
            result = usuario;
            return usuario;
        } catch (BaseClientException e) {
            // Client errors go to both result and message; the generic catch sets result only.
            result = e.getMessage();
            message = e.getMessage();
        } catch (Exception e) {
            result = "Não foi possível realizar o cadastro. Tente novamente mais tarde.";
        }

        return null;
    }

    private QrCodeResponse getQrCode(String guidEcidadao) {
        try {
            AppCuritibaClient client = new AppCuritibaClient(true);
            // The guid is spliced into the path by plain text replacement. A null guid makes
            // String.replace throw NullPointerException, which the generic catch turns into the
            // card message.
            QrCodeResponse response = client.doPost("/api/v4/usuario/gerar-qrcode/{guidEcidadao}".replace("{guidEcidadao}", guidEcidadao), null, QrCodeResponse.class);
            result = response;
            return response;
        } catch (BaseClientException e) {
            result = e.getMessage();
            message = e.getMessage();
        } catch (Exception e) {
            result = "Não foi possível gerar um novo Cartão. Tente novamente mais tarde.";
        }

        return null;
    }

    //Valida a versão do aplicativo no servidor.
    private Response validaVersaoApp() {
        try {
            AppCuritibaClient client = new AppCuritibaClient(true);
            ValidaVersaoRequest request = new ValidaVersaoRequest();
            // Platform and build number are fixed here, so the server always checks this exact
            // pair. The whole ValidaVersaoResponse becomes result.
            request.plataforma = "A";
            request.build = 182;
            ValidaVersaoResponse response = client.doPost("/api/v4/validarbuild", request, ValidaVersaoResponse.class);
            result = response;
            return response;
        } catch (BaseClientException e) {
            // Uses the exception's mensagem field rather than getMessage(), unlike the other
            // catches in this class.
            result = e.mensagem;
        } catch (Exception e) {
            result = "Não foi possível validar a versão do aplicativo.";
        }

        return null;
    }

    //Realiza o cadastramento do tópico pela plataforma.
    private void atualizarTopico(Topico topico) {
        try {
            AppCuritibaClient client = new AppCuritibaClient(true);
            // The reply is parsed as Usuario and then dropped; only the two failure paths write
            // result.
            client.doPost("/api/v4/usuario/atualizar-topico", topico, Usuario.class);
        } catch (BaseClientException e) {
            result = e.getMessage();
        } catch (Exception e) {
            result = "Não foi possível realizar o cadastro. Tente novamente mais tarde.";
        }
    }

    //Envia o token do Firebase do usuário.
    private void tokenFirebase(String token) {
        try {
            AppCuritibaClient client = new AppCuritibaClient(true);
            UsuarioRequest request = new UsuarioRequest();
            // A null AppCuritiba.usuario throws NullPointerException here, which ends in the
            // generic message.
            request.usuarioId = AppCuritiba.usuario.id;
            request.token = token;
            request.plataforma = 1;
            result = client.doPost("/api/v4/usuario/token-firebase", request, Object.class);
        } catch (BaseClientException e) {
            result = e.getMessage();
            message = e.getMessage();
        } catch (Exception e) {
            result = "Não foi possível realizar o cadastro. Tente novamente mais tarde.";
        }
    }

    //Realiza a remoção do tópico pela plataforma.
    private void removerTopico(Topico topico) {
        try {
            AppCuritibaClient client = new AppCuritibaClient(true);
            // Deletes through doDeleteApp with the Topico as the request data, and stores the
            // parsed Object reply as result.
            result = client.doDeleteApp("/api/v4/usuario/excluir-topico", topico, Object.class);
        } catch (BaseClientException e) {
            result = e.getMessage();
            message = e.getMessage();
        } catch (Exception e) {
            result = "Não foi possível excluir o tópico.";
        }
    }

    private void sair(String sessaoCidadao) {
        // An empty session skips the request entirely and leaves result untouched.
        if(Util.temValor(sessaoCidadao)) {
            try {
                ECidadaoRequest request = new ECidadaoRequest();
                request.sessaoCidadao = sessaoCidadao;
                AppCuritibaClient client = new AppCuritibaClient(true);
                client.doPost("/api/v4/usuario/sair", request, ValidaVersaoResponse.class);

            } catch (BaseClientException e) {
                // The exception object itself, not its message, becomes result, so callers may
                // find a BaseClientException there.
                result = e;
            } catch (Exception e) {
                result = "Ocorreu um erro no e-cidadao.";
            }
        }
    }
}
