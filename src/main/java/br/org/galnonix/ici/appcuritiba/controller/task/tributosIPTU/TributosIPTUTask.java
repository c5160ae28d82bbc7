/*
 * Manages the user's IPTU property records and payment slips. execute maps task codes 520, 522,
 * 523 and 524 to listing, adding, removing and slip generation, casting objParam to the argument
 * type where one is needed. Each method calls the REST client once and reports through the
 * inherited result field. What that field holds varies by method: a list, an ImovelResponse, a
 * TributoIPTUResponse carrying an error, the caught exception itself, or a plain String. execute
 * discards the returned values.
 */
package br.org.galnonix.ici.appcuritiba.controller.task.tributosIPTU;

import br.org.galnonix.ici.appcuritiba.AppCuritiba;
import br.org.galnonix.ici.appcuritiba.controller.client.AppCuritibaBaseClientException;
import br.org.galnonix.ici.appcuritiba.controller.client.AppCuritibaClient;
import br.org.galnonix.ici.appcuritiba.controller.client.request.DamRequest;
import br.org.galnonix.ici.appcuritiba.controller.client.request.tributo.TributoIPTURequest;
import br.org.galnonix.ici.appcuritiba.controller.client.response.GerarBoletoResponse;
import br.org.galnonix.ici.appcuritiba.controller.client.response.ImovelResponse;
import br.org.galnonix.ici.appcuritiba.controller.client.response.tributo.TributoIPTUResponse;
import br.org.galnonix.ici.appcuritiba.controller.task.GestorTask;
import br.org.galnonix.ici.icilibrary.controller.client.BaseClientException;
import br.org.galnonix.ici.icilibrary.controller.task.base.TaskHandler;

import java.util.List;

public class TributosIPTUTask extends GestorTask {

	public TributosIPTUTask(TaskHandler taskHandler, int task) {
		super(taskHandler, task);
	}

	public TributosIPTUTask(TaskHandler taskHandler, int task, Object objParam) {
		super(taskHandler, task, objParam);
	}

	@Override
	public void execute() {
		switch (task) {

			case 520: listarTributosPorCpf();break;
			case 522:adicionarImoveis((TributoIPTURequest) objParam);break;
			case 523:removerImovel((Integer) objParam);break;
			case 524: gerarBoleto((DamRequest) objParam);break;

		} // switch
	}// execute


    public List<TributoIPTUResponse> listarTributosPorCpf() {
        try {
			// With no logged-in user, cpf is null and the replace call below throws
			// NullPointerException. The generic catch turns that into the fixed error response.
			String cpf = AppCuritiba.usuario == null ? null : AppCuritiba.usuario.documento;

            List<TributoIPTUResponse> imoveis = new AppCuritibaClient(true).doGetList("/api/v4/tributos/{cpf}".replace("{cpf}", cpf), null, TributoIPTUResponse.class);

            result = imoveis;

            return imoveis;
        } catch (AppCuritibaBaseClientException e) {
            result = e;
        } catch (Exception e) {
            result = new TributoIPTUResponse("Não foi possível listar os imóveis.", "000");
        } // catch

        return null;
    }// listarTributosPorCpf

    public ImovelResponse removerImovel(int idTransacaoServico) {
		try {
			// Zero is treated as invalid input and answered with code 500 without calling the
			// server.
			if (idTransacaoServico != 0) {
				// An id of 42 produces DELETE /api/v4/tributos/42.
				ImovelResponse response = new AppCuritibaClient(true).doDelete("/api/v4/tributos/{id}".replace("{id}", Integer.toString(idTransacaoServico)), null, ImovelResponse.class);

				// result receives a fixed 200 response rather than the server's reply, while the
				// method still returns that reply.
				result = new ImovelResponse("200", "Sucesso");

				return response;

			} else
				result = new ImovelResponse("500", "Dados inválidos.");
		} catch (BaseClientException e) {
			// ImovelResponse takes the code first and the message second, the reverse order of
			// TributoISSResponse.
			result = new ImovelResponse(e.codigo, e.mensagem);
		} catch (Exception e) {
			result = new ImovelResponse("500", "Não foi possível realizar a remoção. Tente novamente mais tarde.");
		} // catch

		return null;
	}// removerImovel

	public ImovelResponse adicionarImoveis(TributoIPTURequest tributo) {
		try {
			if (tributo != null) {
				ImovelResponse response = new AppCuritibaClient(true).doPost("/api/v4/tributos", tributo, ImovelResponse.class);

				// The server's answer: codigo "200" when added, else its mensagem (a refused POST
				// does not throw).
				result = response;
				return response;
			} else
				result = new ImovelResponse("500", "Dados inválidos.");
		} catch (BaseClientException e) {
			result = new ImovelResponse(e.codigo, e.mensagem);
		} catch (Exception e) {
			result = new ImovelResponse("500", "Não foi possível realizar o cadastro. Tente novamente mais tarde.");
		} // catch

		return null;
	}// adicionarImoveis

    public GerarBoletoResponse gerarBoleto(DamRequest dam) {
        try {
            if (dam != null) {
                GerarBoletoResponse response = new AppCuritibaClient(true).doPost("/api/v4/dam", dam, GerarBoletoResponse.class);
                // The request supplies the file name and the response supplies its own arquivo
                // content. Unlike the ISS variant, this runs even when arquivo is empty.
                response.setArquivoBoleto(dam.getNomeArquivo(), response.arquivo);

                result = response;
                return response;
            } else {
                GerarBoletoResponse response = new GerarBoletoResponse();
                response.mensagem = "Dados inválidos.";

                // On invalid input and on any exception, result holds only a String, not a
                // GerarBoletoResponse.
                result = "Dados inválidos.";
            }
        } catch (Exception e) {
            GerarBoletoResponse response = new GerarBoletoResponse();
            // The exception's own message is preferred, falling back to a fixed text when it is
            // null.
            response.mensagem = e.getMessage() != null ? e.getMessage() : "Não foi possível realizar a operação.";

            result = response.mensagem;
        } // catch

        return null;
    }// gerarBoleto

}// TributosIPTUTask
