/*
 * Runs one background request or action chosen by the task id given to the constructor, and stores
 * its outcome in the inherited result field. The constructor overloads fill different fields
 * (objParam, parametroTexto, parametroInt, strParam2). The execute branch for the id reads exactly
 * one of them, so the caller must use an overload that fills that field. Each network branch
 * creates an AppCuritibaClient, calls one /api/v4 path and leaves either the server's payload or a
 * message String in result. The caller tells success from failure by the type of result.
 */
package br.org.galnonix.ici.appcuritiba.controller.task;

import br.org.galnonix.ici.appcuritiba.controller.client.AppCuritibaClient;
import br.org.galnonix.ici.appcuritiba.controller.client.request.AplicativoRequest;
import br.org.galnonix.ici.appcuritiba.controller.client.request.DamRequest;
import br.org.galnonix.ici.appcuritiba.controller.client.request.aprendere.AprendereConfirmarPresencaRequest;
import br.org.galnonix.ici.appcuritiba.controller.client.request.aprendere.AprendereDetalhesAgendaRequest;
import br.org.galnonix.ici.appcuritiba.controller.client.request.aprendere.AprendereRequest;
import br.org.galnonix.ici.appcuritiba.controller.client.request.tributo.TributoIPTURequest;
import br.org.galnonix.ici.appcuritiba.controller.client.response.MainPesquisaResponse;
import br.org.galnonix.ici.appcuritiba.model.resetQrCode.DadosCriptografadosQrCode;
import br.org.galnonix.ici.appcuritiba.model.resetQrCode.DadosFacial;
import br.org.galnonix.ici.appcuritiba.model.resetQrCode.DadosQrCode;
import br.org.galnonix.ici.appcuritiba.model.resetQrCode.DadosResetQrCodeECidadao;
import br.org.galnonix.ici.appcuritiba.model.resetQrCode.DadosValidacaoFacial;
import br.org.galnonix.ici.appcuritiba.model.resetQrCode.FacialResponse;
import br.org.galnonix.ici.appcuritiba.model.resetQrCode.QrCodeResponse;
import br.org.galnonix.ici.appcuritiba.model.resetQrCode.ValidacaoECidadao;
import br.org.galnonix.ici.appcuritiba.model.resetQrCode.ValidacaoResponse;
import br.org.galnonix.ici.icilibrary.controller.client.BaseClientException;
import br.org.galnonix.ici.icilibrary.controller.task.base.AbstractTask;
import br.org.galnonix.ici.icilibrary.controller.task.base.TaskHandler;

import com.github.tibolte.agendacalendarview.CalendarManager;
import com.github.tibolte.agendacalendarview.models.BaseEventCalendar;

import java.util.List;

/**
 * Task with many id constants, but execute only dispatches LOAD_EVENTOS, PESQUISAR_MAIN,
 * DADOS_QRCODE, DADOS_VALIDACAO_FACIAL and DADOS_RESET_QRCODE_ECIDADAO; any other id runs nothing
 * and leaves result unset.
 */
public class GestorTask extends AbstractTask {
    public static final int INICIO = 500;

    public static final int LISTAR_APLICATIVOS_ID = 510;

    public static final int LISTAR_CENTRAL_156 = 521;

    /** Apps and services matching a text (ResultadoPesquisaFragment); PortalTask 519 brings its news. */
    public static final int PESQUISAR_MAIN = 518;

    public static final int LISTAR_TRIBUTOS_CPF = 520;

    public static final int TRIBUTOS_ADICIONAR_IMOVEIS = 522;

    public static final int TRIBUTOS_REMOVER_IMOVEIS = 523;

    public static final int TRIBUTOS_GERAR_BOLETO = 524;

    public static final int LISTAR_SAUDE_INICIAL = 526;

    public static final int LISTAR_SAUDE_MENSAGENS = 527;

    public static final int LISTAR_APRENDERE_INICIAL = 528;

    public static final int LISTAR_AGENDA_APRENDERE = 529;

    public static final int LISTAR_DETALHES_AGENDA_APRENDERE = 530;

    public static final int LISTAR_CONFIRMAR_PRESENCA_APRENDERE = 531;

    public static final int LISTAR_LIVROS_MINHA_ESTANTE = 533;

    public static final int LISTAR_LIVROS_DISPONIVEIS = 534;

    public static final int DETALHES_LIVRO = 535;

    public static final int BAIXAR_LIVRO = 536;

    public static final int BAIXAR_LIVRO_VINCULADO = 551;

    public static final int REMOVER_LIVRO = 537;

    public static final int LISTAR_LIVROS_PROXIMOS = 538;

    public static final int RESGATAR_LIVRO = 539;

    public static final int LISTAR_AVISOS_NOTIFICACAO = 540;

    public static final int DETALHES_NOTIFICACAO = 542;

    public static final int LISTAR_APRENDERE_CURSOS = 545;

    public static final int ATUALIZAR_DATA_VISUALIZACAO_LIVRO = 552;

    public static final int CHECKIN_PARQUE = 561;

    public static final int CHECKOUT_PARQUE = 562;

    public static final int LISTAR_PARQUES = 599;

    public static final int LISTAR_PARQUES_INICIO = 560;

    public static final int ESTENDER_PERMANENCIA_PARQUE = 563;

    public static final int ISS_FIXO_INICIO = 601;

    public static final int ISS_ADICIONAR_INSCRICAO_MUNICIPAL = 602;

    public static final int ISS_REMOVER_INSCRICAO_MUNICIPAL = 603;

    public static final int ISS_RECALCULAR_INSCRICAO_MUNICIPAL = 604;

    public static final int ISS_GERAR_BOLETO = 605;

    public static final int ISS_COPIAR_CODIGO_BOLETO = 606;

    public static final int LOAD_EVENTOS = 506;

    public static final int LISTAR_STORIES = 607;

    public static final int DADOS_QRCODE = 608;

    public static final int DADOS_VALIDACAO_FACIAL = 609;

    public static final int DADOS_RESET_QRCODE_ECIDADAO = 610;

    //Listagem de Boletins
    public static final int LISTAR_TODOS_BOLETIM = 590;

    public static final int LISTAR_BOLETIM_REGIONAL_BAIRRO_VINCULO = 594;

    public static final int VINCULAR_BAIRROS_BOLETIM = 595;

    public static final int LISTAR_BOLETIM_BAIRRO_LOGRADOURO = 597;

    public static final int LISTAR_BAIRROS_VINCULADOS_BOLETIM = 598;

    /**
     * Written only by the (String, String) constructor.
     */
    public String  strParam2;

    /**
     * Holds the input for LOAD_EVENTOS and for the three QR code and facial ids, which cast it to
     * their own request types.
     */
    protected Object objParam;

    /**
     * Read by the PESQUISAR_MAIN branch as the search text.
     */
    private String parametroTexto;
    /**
     * Filled by the overloads that take an int.
     */
    private int parametroInt;

    /**
     * Sets no input field, so every branch that reads one gets null.
     */
    public GestorTask(TaskHandler taskHandler, int task) {
        super(taskHandler, task, "Buscando informações...");
        objParam = null;
    }

    /**
     * The only overload that fixes the id itself, to LOAD_EVENTOS, with its own progress text.
     */
    public GestorTask(TaskHandler taskHandler,
                      List<BaseEventCalendar> parametro) {
        super(taskHandler, LOAD_EVENTOS, "Atualizando informações...");
        this.objParam = parametro;
    }

    /**
     * Overload resolution picks this only when the argument's static type is not String. A String
     * passed as String goes to parametroTexto instead, so a search text must be typed as String to
     * reach PESQUISAR_MAIN.
     */
    public GestorTask(TaskHandler taskHandler, int task,
                      Object parametro) {
        super(taskHandler, task, "Buscando informações...");
        this.objParam = parametro;
    }

    /**
     * Like the (Object) overload, but the caller supplies the progress text shown while the task
     * runs.
     */
    public GestorTask(TaskHandler taskHandler, int task,
                      Object parametro, String texto) {
        super(taskHandler, task, texto);
        this.objParam = parametro;
    }

    /**
     * Chosen for a String argument, including a literal null, because String is more specific than
     * Object.
     */
    public GestorTask(TaskHandler taskHandler, int task,
                      String parametro) {
        super(taskHandler, task, "Buscando informações...");
        this.parametroTexto = parametro;
    }

    //APRENDE
    public GestorTask(TaskHandler taskHandler, int task,
                      AprendereRequest parametro, String par1, String par2) {
        super(taskHandler, task, "Buscando informações...");
        this.objParam = parametro;
    }

    public GestorTask(TaskHandler taskHandler, int task, int posicao ,int par1, String par2) {
        super(taskHandler, task, "Buscando informações...");
        this.parametroInt = posicao;
        this.parametroTexto = par2;
    }

    /**
     * The only overload that fills both objParam and parametroTexto.
     */
    public GestorTask(TaskHandler taskHandler, int task, DamRequest parametro, String par1) {
        super(taskHandler, task, "Buscando informações...");
        this.objParam = parametro;
        this.parametroTexto = par1;
    }

    public GestorTask(TaskHandler taskHandler, int task,
                      String parametro, int extra) {
        super(taskHandler, task, "Buscando informações...");
        this.parametroTexto = parametro;
        this.parametroInt = extra;
    }

    public GestorTask(TaskHandler taskHandler, int task,
                      String parametro, String extra) {
        super(taskHandler, task, "Buscando informações...");
        this.parametroTexto = parametro;
        this.strParam2 = extra;
    }

    /**
     * Same fields as the (int, int, String) overload, which stores posicao and par2 into them.
     */
    public GestorTask(TaskHandler taskHandler, int task,
                      int parametro, String texto) {
        super(taskHandler, task, "Buscando informações...");
        this.parametroInt = parametro;
        this.parametroTexto = texto;
    }

    public GestorTask(TaskHandler taskHandler, int task,
                      int parametro) {
        super(taskHandler, task, "Buscando informações...");
        this.parametroInt = parametro;
    }

    //CONSULTAR IPTU
    public GestorTask(TaskHandler taskHandler, int task,
                      TributoIPTURequest parametro, int par1) {
        super(taskHandler, task, "Buscando informações...");
        this.objParam = parametro;
    }

    //DETALHES AGENDA APRENDE
    public GestorTask(TaskHandler taskHandler, int task,
                      AprendereDetalhesAgendaRequest parametro, int par1, int par2) {
        super(taskHandler, task, "Buscando informações...");
        this.objParam = parametro;
    }
    //CONFIRMAR PRESENCA APRENDE
    public GestorTask(TaskHandler taskHandler, int task,
                      AprendereConfirmarPresencaRequest parametro, int par1, int par2, int par3) {
        super(taskHandler, task, "Buscando informações...");
        this.objParam = parametro;

    }

    @Override
    public void execute() {

        // Each cast runs before the called method's try block. A wrong objParam type therefore
        // throws ClassCastException out of execute instead of becoming a result message. The
        // LOAD_EVENTOS cast is unchecked: it only checks that objParam is a List (or null). The
        // methods' return values are ignored here, so result is the only outcome.
        switch(task) {
            case LOAD_EVENTOS: loadEventos((List<BaseEventCalendar>) objParam); break;
            case PESQUISAR_MAIN: pesquisarMain(parametroTexto); break;
            case DADOS_QRCODE: decodificarDados((DadosCriptografadosQrCode) objParam); break;
            case DADOS_VALIDACAO_FACIAL: validarDadosFaciais((DadosValidacaoFacial) objParam); break;
            case DADOS_RESET_QRCODE_ECIDADAO: envioDeDadosResetQrCodeECidadao((DadosResetQrCodeECidadao) objParam); break;
        }

    }

    /**
     * The api-mobile twin of PortalTask's /api/v2/menu/pesquisar: result is the MainPesquisaResponse
     * on success, otherwise a message String.
     */
    private MainPesquisaResponse pesquisarMain(String descricao) {
        try {
            // A fresh client is created per call, so these methods share no connection state.
            AppCuritibaClient client = new AppCuritibaClient(true);
            AplicativoRequest request = new AplicativoRequest();
            // The search text travels as the Pesquisa field of the GET request.
            request.Pesquisa = descricao;
            // result is assigned before the cast, so result holds the response even though the
            // return value is ignored by execute.
            result = client.doGet("/api/v4/menu/pesquisar", request, MainPesquisaResponse.class);
            return (MainPesquisaResponse) result;
        } catch (BaseClientException e) {
            // The client exception's message becomes result, so a failed search leaves a String
            // where a MainPesquisaResponse would be.
            result = e.getMessage();
        } catch (Exception e) {
            result = "Não foi possível pesquisar.";
        }
        return null;
    }

    /**
     * Posts the data for confirming the facial validation. On success result is the
     * ValidacaoECidadao taken from entidade; otherwise it is the server's descricao.
     */
    private ValidacaoECidadao envioDeDadosResetQrCodeECidadao(DadosResetQrCodeECidadao dados) {
        try {
            AppCuritibaClient client = new AppCuritibaClient(true);
            ValidacaoResponse response = client.doPost("/api/v4/reconhecimentoFacial/confirmar-validacao-facial", dados, ValidacaoResponse.class);

            // If doPost returned null, reading sucesso would throw NullPointerException, which the
            // generic catch turns into the fixed message.
            if (response.sucesso) {
                result = response.entidade;
                return response.entidade;
            } else {
                // A refusal reported by the server still yields a String result, the same kind the
                // failure paths produce.
                result = response.descricao;
            }
        } catch (BaseClientException e) {
            result = e.getMessage();
        } catch (Exception e) {
            // Same text as validarDadosFaciais's fallback, so these two branches can't be told
            // apart by this message.
            result = "Não foi possivel validar a facial.";
        }

        return null;
    }

    /**
     * Posts the face data for comparison. A successful reply puts the DadosFacial from entidade in
     * result; a refusal puts descricao there.
     */
    private DadosFacial validarDadosFaciais(DadosValidacaoFacial dados) {
        try {
            AppCuritibaClient client = new AppCuritibaClient(true);
            FacialResponse response = client.doPost("/api/v4/reconhecimentoFacial/retorna-comparacao-face", dados, FacialResponse.class);

            if (response.sucesso) {
                result = response.entidade;
                return response.entidade;
            } else {
                result = response.descricao;
            }
        } catch (BaseClientException e) {
            result = e.getMessage();
        } catch (Exception e) {
            result = "Não foi possivel validar a facial.";
        }

        return null;
    }

    /**
     * Sends the encrypted QR data to be decrypted by the server. Unlike the two facial methods,
     * the payload is read from the response's dados field, not entidade.
     */
    private DadosQrCode decodificarDados(DadosCriptografadosQrCode dados) {
        try {
            AppCuritibaClient client = new AppCuritibaClient(true);
            QrCodeResponse response = client.doPost("/api/v4/usuario/descriptografar-dados-cidadao", dados, QrCodeResponse.class);

            if (response.sucesso) {
                // On success result holds the DadosQrCode, and on every other path a String.
                result = response.dados;
                return response.dados;
            } else {
                result = response.descricao;
            }
        } catch (BaseClientException e) {
            result = e.getMessage();
        } catch (Exception e) {
            result = "Não foi possivel ler o QR Code.";
        }

        return null;
    }


    /**
     * Public, so it can also run outside execute. It needs no network and passes the list straight
     * to the CalendarManager singleton.
     */
    public void loadEventos(List<BaseEventCalendar> baseEvents) {
        try {
            CalendarManager calendarManager = CalendarManager.getInstance();
            // When getInstance returns null, no events are loaded but result still becomes true.
            if (calendarManager != null) calendarManager.loadEvents(baseEvents);

            // Reached only if loadEvents does not throw; an exception leaves result as it was.
            result = true;
        } catch (Exception e) {}
    }
}
