/*
 * Runs one bus-related lookup per task instance. The constructor fixes a task code and the inputs
 * that code needs, and execute dispatches on the code to one private fetch method. Each fetch
 * method builds a Curitiba156Client request, calls the remote service and stores the outcome in
 * the inherited result field. On success result holds the parsed data (true for the line list); on
 * failure it holds a message string. execute discards the methods' return values, so result is the
 * only output. Some methods also log a Firebase screen event keyed by the line id.
 */
package br.org.galnonix.ici.appcuritiba.controller.task.onibus;

import br.org.galnonix.ici.appcuritiba.AppCuritiba;
import br.org.galnonix.ici.appcuritiba.controller.client.Curitiba156Client;
import br.org.galnonix.ici.appcuritiba.controller.client.request.onibus.CoordenadaRequest;
import br.org.galnonix.ici.appcuritiba.controller.client.request.onibus.LinhaOnibusMaisProximoRequest;
import br.org.galnonix.ici.appcuritiba.controller.client.request.onibus.LinhaOnibusRequest;
import br.org.galnonix.ici.appcuritiba.controller.client.request.onibus.SaldoCartaoTransporteRequest;
import br.org.galnonix.ici.appcuritiba.controller.client.response.onibus.SaldoCartaoTransporteResponse;
import br.org.galnonix.ici.appcuritiba.controller.firebase.FirebaseEvents;
import br.org.galnonix.ici.appcuritiba.model.onibus.LinhaOnibus;
import br.org.galnonix.ici.appcuritiba.model.onibus.PontoOnibus;
import br.org.galnonix.ici.appcuritiba.model.onibus.PontoOnibusHorario;
import br.org.galnonix.ici.appcuritiba.model.onibus.TrajetoLinhaOnibus;
import br.org.galnonix.ici.appcuritiba.model.onibus.VeiculosLinhaOnibus;
import br.org.galnonix.ici.icilibrary.controller.client.BaseClientException;
import br.org.galnonix.ici.icilibrary.controller.task.base.AbstractTask;
import br.org.galnonix.ici.icilibrary.controller.task.base.TaskHandler;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

public class LinhaOnibusTask extends AbstractTask{

	public static final int BUSCAR_LINHAS_ONIBUS = 1920;
	public static final int LISTA_PONTOS_PROXIMOS = 2200;
	public static final int BUSCAR_TRAJETO_PONTOS_LINHA = 2205;
	public static final int POSICAO_VEICULOS_LINHA = 2210;
	public static final int VEICULO_LINHA_MAIS_PROXIMO = 2215;
	public static final int WAIT_BUS = 2216;
	public static final int BUSCAR_SALDO_CARTAO = 1015;

	/**
	 * Passed as the user code in the LinhaOnibusRequest and SaldoCartaoTransporteRequest objects
	 * built here; because it is null, each of those requests carries a null code.
	 */
	protected static final Integer CODIGO_USUARIO_CONSULTA_ONIBUS = null;

    private LinhaOnibus linhaOnibus;
	private String idLinha;
	private String sentidoLinha;
	private LatLng coordenada;
	/**
	 * strParam1 and strParam2 are read only by BUSCAR_SALDO_CARTAO, as the card number and the
	 * check digit.
	 */
	private String strParam1;
	private String strParam2;

	/**
	 * execute routes this code to listarHorarios, which fetches the schedule list for linhaOnibus.
	 */
	public static final int LISTAR_PONTOS_TASK = 1926;

	public static final int RAIO_PONTOS_PROXIMOS = 400;

	/**
	 * Task code -1 matches no case in execute, so a task built this way does nothing when run.
	 */
	public LinhaOnibusTask() {
        super(null, -1, null);
    }
	
	/**
	 * Builds the WAIT_BUS task, which only blocks and then sets result to true.
	 */
	public LinhaOnibusTask(TaskHandler handler) {
		super(handler, WAIT_BUS, null);
	}
	
	public LinhaOnibusTask(int task) {
        super(null, task, null);
    }
	
	public LinhaOnibusTask(TaskHandler handler, int task) {
		super(handler, task, "Atualizando informações...");
	}

	public LinhaOnibusTask(TaskHandler handler, int task, LinhaOnibus linhaOnibus) {
		super(handler, task, "Atualizando informações...");
		this.linhaOnibus = linhaOnibus;
	}

	public LinhaOnibusTask(TaskHandler handler, int task, LinhaOnibus linhaOnibus, String param) {
		super(handler, task, null);
		this.linhaOnibus = linhaOnibus;
	}

	public LinhaOnibusTask(TaskHandler handler, int task, LatLng coord) {
		super(handler, task, "Buscando informações...");
		this.coordenada = coord;
	}
	
	/**
	 * The first string becomes strParam1 (the card number) and the second becomes strParam2 (the
	 * check digit) for BUSCAR_SALDO_CARTAO, whatever the parameter names say.
	 */
	public LinhaOnibusTask(TaskHandler handler, int task, String sentidoLinha, String params) {
		super(handler, task, "Atualizando informações...");
		this.strParam1 = sentidoLinha;
		this.strParam2 = params;
	}
	
	public LinhaOnibusTask(TaskHandler handler, int task, LinhaOnibus linhaOnibus, String idLinha, String sentidoLinha, LatLng coord) {
		super(handler, task, null);
		this.linhaOnibus = linhaOnibus;
		this.idLinha = idLinha;
		this.sentidoLinha = sentidoLinha;
		this.coordenada = coord;
	}
	
	@Override
	public void execute() {
		// Codes without a case, including -1, fall to default and leave result untouched.
		switch (task) {
			case BUSCAR_LINHAS_ONIBUS:
				listarLinhas();
				break;
			case LISTAR_PONTOS_TASK:
				listarHorarios(linhaOnibus);
				break;
			case LISTA_PONTOS_PROXIMOS:
				listarPontosProximos(coordenada);
				break;
			case BUSCAR_TRAJETO_PONTOS_LINHA:
				buscarTrajetoPontosLinha(linhaOnibus);
				break;
			case POSICAO_VEICULOS_LINHA:
				buscarPosicaoVeiculosLinha(linhaOnibus);
				break;
			case VEICULO_LINHA_MAIS_PROXIMO:
				buscarVeiculosLinhaMaisProximo();
				break;
			case WAIT_BUS:
				waitBus();
				break;
			case BUSCAR_SALDO_CARTAO:
				buscarSaldoCartao(strParam1, strParam2);
				break;
			default: break;
		}
	}
	
	private List<PontoOnibusHorario> listarHorarios(LinhaOnibus onibus){
		try {
			Curitiba156Client onibusClient = new Curitiba156Client();
			LinhaOnibusRequest req = new LinhaOnibusRequest(onibus.id, CODIGO_USUARIO_CONSULTA_ONIBUS);
			FirebaseEvents.setScreenEvent("HORARIO_ONIBUS_ANDROID", onibus.id, AppCuritiba.usuario);

			List<PontoOnibusHorario> horarios = (List<PontoOnibusHorario>) onibusClient.doGet156("HorariosLinha", "", req, PontoOnibusHorario.class, true);
			
			result = horarios;
			return horarios;
		} catch (Exception e) {
			result = "Não foi possível listar os horários";
		}
		return null;
	}

	protected List<LinhaOnibus> listarLinhas(){
		try {
			Curitiba156Client onibusClient = new Curitiba156Client();
			List<LinhaOnibus> linhas = (List<LinhaOnibus>) onibusClient.doGet("LinhasOnibus", LinhaOnibus.class, true);
			// Hands the downloaded list to LinhaOnibus.insertList before reporting success; result
			// becomes true, not the list.
			LinhaOnibus.insertList(linhas);
			result = true;
			return linhas;
		} catch (BaseClientException e) {
			result = e.getMessage();
		} catch (Exception e) {
            result = "Não foi possível listar as linhas.";
		}
		return null;
	}
	
	private List<PontoOnibus> listarPontosProximos(LatLng coordenada){
		try {
			// Latitude and longitude are sent as decimal strings through concatenation, e.g.
			// -25.43 becomes "-25.43". A null coordenada throws here and ends as the generic
			// message.
			CoordenadaRequest req = new CoordenadaRequest(coordenada.latitude+"", coordenada.longitude+"", RAIO_PONTOS_PROXIMOS);
			Curitiba156Client onibusClient = new Curitiba156Client();
			List<PontoOnibus> pontos = (List<PontoOnibus>) onibusClient.doPost156("PontosProximos", req, PontoOnibus.class, true);
			result = pontos;
			return pontos;
		} catch (BaseClientException e) {
			result = e.getMessage();
		} catch (Exception e) {
            result = "Não foi possível listar os pontos próximos.";
		}
		return null;
	}
	
	private Object[] buscarTrajetoPontosLinha(LinhaOnibus onibus){
		try {
			// This local array shadows the inherited result field, which is why the success path
			// writes this.result. The catch blocks are outside its scope, so result there refers
			// to the field again.
			Object[] result = new Object[2];
			Curitiba156Client onibusClient = new Curitiba156Client();
			LinhaOnibusRequest req = new LinhaOnibusRequest(onibus.id, CODIGO_USUARIO_CONSULTA_ONIBUS);
			FirebaseEvents.setScreenEvent("TRAJETO_ONIBUS_ANDROID", onibus.id, AppCuritiba.usuario);

			List<TrajetoLinhaOnibus> coordenadas = (List<TrajetoLinhaOnibus>) onibusClient.doGet156("ShapeLinha", "", req, TrajetoLinhaOnibus.class, true);
			// Both calls reuse the same line request. If this second call fails, the route list
			// already fetched is dropped and only the error text is stored.
			List<PontoOnibus> pontos = (List<PontoOnibus>) onibusClient.doGet156("PontosLinha", "", req, PontoOnibus.class, true);
			
			// Index 0 holds the route shape points and index 1 holds the stops.
			result[0] = coordenadas;
			result[1] = pontos;
			this.result = result;
			return result;
		} catch (BaseClientException e) {
			result = e.getMessage();
		}  catch (Exception e) {
            result = "Não foi possível listar os pontos próximos.";
		}
		return null;
	}

	private List<VeiculosLinhaOnibus> buscarPosicaoVeiculosLinha(LinhaOnibus onibus){
		try {
			Curitiba156Client onibusClient = new Curitiba156Client();
			LinhaOnibusRequest req = new LinhaOnibusRequest(onibus.id, CODIGO_USUARIO_CONSULTA_ONIBUS);
			FirebaseEvents.setScreenEvent("VEICULO_LINHA_ONIBUS_ANDROID", onibus.id, AppCuritiba.usuario);

			List<VeiculosLinhaOnibus> veiculos = (List<VeiculosLinhaOnibus>) onibusClient.doGet156("VeiculosLinha", "", req, VeiculosLinhaOnibus.class, true);
			
			result = veiculos;
			return veiculos;
		} catch (BaseClientException e) {
			result = e.getMessage();
		}  catch (Exception e) {
            result = "Não foi possível buscar a posição dos veículos na linha.";
		}
		return null;
	}
	
	private List<VeiculosLinhaOnibus> buscarVeiculosLinhaMaisProximo(){
		try {
			// idLinha and sentidoLinha are set only by the six-argument constructor, and
			// coordenada only by that one or the LatLng constructor. A null coordenada throws here
			// and yields the generic message.
			LinhaOnibusMaisProximoRequest req = new LinhaOnibusMaisProximoRequest(idLinha, sentidoLinha, coordenada.latitude, coordenada.longitude);
			Curitiba156Client onibusClient = new Curitiba156Client();
			List<VeiculosLinhaOnibus> veiculos = (List<VeiculosLinhaOnibus>) onibusClient.doPost156("VeiculoLinhaMaisProximo", req, VeiculosLinhaOnibus.class, true);
			
			result = veiculos;
			return veiculos;
		} catch (BaseClientException e) {
			result = e.getMessage();
		} catch (Exception e) {
            result = "Não foi possível buscar a posição do veículo mais próximo.";
		}
		return null;
	}
	
	private SaldoCartaoTransporteResponse buscarSaldoCartao(String cartao, String digito){
		try {
			Curitiba156Client onibusClient = new Curitiba156Client();
			SaldoCartaoTransporteRequest req = new SaldoCartaoTransporteRequest(cartao, digito, CODIGO_USUARIO_CONSULTA_ONIBUS);
			// This event records the check digit where the other events record a line id.
			FirebaseEvents.setScreenEvent("SALDO_CARTAO_TRANSPORTE_ANDROID", digito, AppCuritiba.usuario);

			// This call passes no trailing flag, and the response is cast to a single balance
			// object, not a list.
			SaldoCartaoTransporteResponse saldo = (SaldoCartaoTransporteResponse) onibusClient.doPost156("SaldoCartao", req, SaldoCartaoTransporteResponse.class);
			
			result = saldo;
			return saldo;
		} catch (BaseClientException e) {
			result = e.getMessage();
		}  catch (Exception e) {
            result = "Não foi possível consultar o saldo do cartão.";
		}
		return null;
	}

	/**
	 * synchronized is required because Object.wait must be called while holding this object's
	 * monitor; without it the call throws IllegalMonitorStateException.
	 */
	private synchronized void waitBus(){
		
		try {
			// Blocks for up to 50000 ms (50 seconds), or returns earlier if another thread calls
			// notify or notifyAll on this task.
			wait(50000);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Set to true whether the wait timed out, was notified or was interrupted.
		result = true;
	}


}
