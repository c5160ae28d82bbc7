/*
 * Runs transit-card operations as background tasks: balance lookup, cards by CPF, block reasons,
 * block and block-cancel requests, and a card lookup through a second client. Unlike the other
 * tasks it extends AbstractTask and receives its arguments through constructors that fill
 * strParam1 to strParam3 and intParam4. The meaning of those slots depends on which constructor
 * was used. execute dispatches on the public code constants and passes those fields by position.
 * Each method creates a new client per call and stores the response or a failure value in the
 * inherited result field.
 */
package br.org.galnonix.ici.appcuritiba.controller.task.onibus;

import br.org.galnonix.ici.appcuritiba.controller.client.Curitiba156Client;
import br.org.galnonix.ici.appcuritiba.controller.client.URBSClient;
import br.org.galnonix.ici.appcuritiba.controller.client.request.onibus.CartaoRequest;
import br.org.galnonix.ici.appcuritiba.controller.client.request.onibus.CartaoTransporteRequest;
import br.org.galnonix.ici.appcuritiba.controller.client.request.onibus.SaldoCartaoTransporteRequest;
import br.org.galnonix.ici.appcuritiba.controller.client.response.onibus.CartoesCpfResponse;
import br.org.galnonix.ici.appcuritiba.controller.client.response.onibus.CartoesResponse;
import br.org.galnonix.ici.appcuritiba.controller.client.response.onibus.CartoesURBSResponse;
import br.org.galnonix.ici.appcuritiba.controller.client.response.onibus.MotivoBloqueioResponse;
import br.org.galnonix.ici.appcuritiba.controller.client.response.onibus.SaldoCartaoTransporteResponse;
import br.org.galnonix.ici.icilibrary.controller.client.BaseClientException;
import br.org.galnonix.ici.icilibrary.controller.task.base.AbstractTask;
import br.org.galnonix.ici.icilibrary.controller.task.base.TaskHandler;

import java.util.List;

public class CartaoTransporteTask extends AbstractTask {

    /**
     * Argument slots filled by the constructors. Slots a constructor does not set stay null or 0.
     */
    private String strParam1,strParam2,strParam3;
    private int intParam4;

    /**
     * Set by buscarCartoesPorCpf and kept on the instance after the call. listarMotivosBloqueio
     * declares a local variable of the same name that shadows it.
     */
    private List<CartoesCpfResponse> cartoeslist;
    /**
     * Task codes read by execute; a caller passes one of them as the task argument.
     */
    public final static int BUSCAR_SALDO_CARTAO = 1015;
    public final static int BUSCAR_CARTOES_CPF = 1016;
    public final static int LISTA_MOTIVOS_BLOQUEIO = 1017;
    public final static int SOLICITA_BLOQUEIO_CARTAO = 1018;
    public final static int CANCELAR_BLOQUEIO_CARTAO = 1019;
    public final static int LISTA_MOTIVOS_CANCELAMENTO = 1020;

    public final static int BUSCAR_CARTAO_URBS = 1021;




    public CartaoTransporteTask(TaskHandler taskHandler, int task, String objParam) {
        super(taskHandler, task, objParam);
    }
    public CartaoTransporteTask(TaskHandler taskHandler, int task, String objParam, String numeroCartao,String cpf) {
        super(taskHandler, task, objParam);
        this.strParam1 = numeroCartao;
        this.strParam2 = cpf;
    }
    /**
     * Single-argument form: strParam1 holds the CPF, as read by BUSCAR_CARTOES_CPF and
     * BUSCAR_CARTAO_URBS.
     */
    public CartaoTransporteTask(TaskHandler taskHandler, int task, String objParam, String cpf) {
        super(taskHandler, task, objParam);
        this.strParam1 = cpf;
    }
    /**
     * Form for block and block-cancel requests. The CPF, card number, reason text and reason id go
     * into strParam1, strParam2, strParam3 and intParam4, in that order.
     */
    public CartaoTransporteTask(TaskHandler taskHandler, int task, String objParam,
                                String cpf,String numeroCartao, String selectedMotivo,int currentmotivo) {
        super(taskHandler, task, objParam);
        this.strParam1 = cpf;
        this.strParam2 = numeroCartao;
        this.strParam3 = selectedMotivo;
        this.intParam4 = currentmotivo;
    }

    @Override
    public void execute() {
        switch (task) {
            case BUSCAR_SALDO_CARTAO:
                buscarSaldoCartao(strParam1,strParam2);
                break;
            case BUSCAR_CARTOES_CPF:
                buscarCartoesPorCpf(strParam1);
                break;
            case LISTA_MOTIVOS_BLOQUEIO:
                listarMotivosBloqueio();
                break;
            // Cancellation reasons come from the same MotivosBloqueio listing as block reasons.
            case LISTA_MOTIVOS_CANCELAMENTO:
                listarMotivosBloqueio();
                break;
            case SOLICITA_BLOQUEIO_CARTAO:
                solicitaBloqueioCartao(strParam1, strParam2,strParam3,intParam4);
                break;
            case CANCELAR_BLOQUEIO_CARTAO:
                solicitaCancelamentoBloqueio(strParam1, strParam2,strParam3,intParam4);
                break;
            case BUSCAR_CARTAO_URBS:
                bucarcartaourbs(strParam1);
                break;


            // Unknown codes make no call and leave result unchanged.
            default:
                break;
        }
    }


    /**
     * Posts a SaldoCartao request carrying the CPF, the card number and the user code constant
     * shared with LinhaOnibusTask. A client failure stores its message; anything else, including a
     * failed cast of the reply, stores a fixed balance message.
     */
    private SaldoCartaoTransporteResponse buscarSaldoCartao(String cpf,String numeroCartao) {
        try {
            SaldoCartaoTransporteResponse resumoHorarios;
            resumoHorarios = (SaldoCartaoTransporteResponse) new Curitiba156Client().doPost156("SaldoCartao",
                    new SaldoCartaoTransporteRequest(cpf,numeroCartao, LinhaOnibusTask.CODIGO_USUARIO_CONSULTA_ONIBUS),
                    SaldoCartaoTransporteResponse.class);
            result = resumoHorarios;
            return resumoHorarios;
        } catch (BaseClientException e) {
            result = e.getMessage();
        } catch (Exception e) {
            result = "Não foi possível consultar o saldo do cartão.";
        }
        return null;
    }

    /**
     * Unlike the other methods, any failure here sets result to null instead of a message. The
     * cast to List is unchecked, so element types are not verified at this point.
     */
    private List<CartoesCpfResponse> buscarCartoesPorCpf(String cpf) {
        try {
            cartoeslist = (List<CartoesCpfResponse>) new Curitiba156Client().doGet156("CartoesPorCpf",
                    "", new CartaoTransporteRequest(cpf), CartoesCpfResponse.class,true);
            result = cartoeslist;
            return cartoeslist;
        } catch (Exception e) {
            result = null;
        }
        return null;
    }

    /**
     * Takes no arguments; both LISTA_MOTIVOS_BLOQUEIO and LISTA_MOTIVOS_CANCELAMENTO reach it. Any
     * failure stores a fixed message.
     */
    private List<MotivoBloqueioResponse> listarMotivosBloqueio() {
        try {
            List<MotivoBloqueioResponse> cartoeslist  = (List<MotivoBloqueioResponse>) new Curitiba156Client().doGet("MotivosBloqueio", MotivoBloqueioResponse.class,true);

            result = cartoeslist;
            return cartoeslist;
        } catch (Exception e) {
            result = "Não foi possível listar os motivos de bloqueio";
        }
        return null;
    }

    /**
     * CartaoRequest takes the numeric reason id before the reason text, the reverse of this
     * method's parameter order. Every failure, from the client or otherwise, stores the same fixed
     * message.
     */
    private CartoesResponse solicitaBloqueioCartao(String cpf,String numeroCartao,String motivo,int idMotivo) {
        try {
            CartoesResponse cartoeslist  = (CartoesResponse) new Curitiba156Client().doPost156("SolicitarBloqueioCartao",
                    new CartaoRequest(cpf, numeroCartao,idMotivo,motivo), CartoesResponse.class);

            result = cartoeslist;
            return cartoeslist;
        } catch (Exception e) {
            result = "Não foi possível solicitar o bloqueio";
        }
        return null;
    }

    /**
     * Same request shape as solicitaBloqueioCartao, posted to the CancelarBloqueioCartao operation
     * instead.
     */
    private CartoesResponse solicitaCancelamentoBloqueio(String cpf,String numeroCartao,String motivo,int idMotivo) {
        try {
            CartoesResponse cartoeslist  = (CartoesResponse) new Curitiba156Client().doPost156("CancelarBloqueioCartao",
                    new CartaoRequest(cpf, numeroCartao,idMotivo,motivo), CartoesResponse.class);

            result = cartoeslist;
            return cartoeslist;
        } catch (Exception e) {
            result = "Não foi possível solicitar o cancelamento do bloqueio";
        }
        return null;
    }


    /**
     * The client's reply goes straight into result and the method returns null, so result is the
     * only carrier of the cards. The CPF is substituted into the query string as given; a null cpf
     * makes replace throw, and the catch turns that into a fixed message.
     */
    private CartoesURBSResponse bucarcartaourbs(String cpf) {
        try {
            result = new URBSClient().doGet("getCartoesPorCpf.php?cpf={cpf}&c=aa183".replace("{cpf}",cpf),
                    CartoesURBSResponse.class);
            return null;
        } catch (Exception e) {
            result = "Não foi possível solicitar o cancelamento do bloqueio";
        }
        return null;
    }

}
