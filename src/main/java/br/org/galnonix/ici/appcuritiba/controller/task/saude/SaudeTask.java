/*
 * Fetches the initial data and the message data from the saude endpoints for the logged-in user's
 * document. execute picks one of two GET calls by task code. Each call stores either the parsed
 * response or an error message string in the inherited result field.
 */
package br.org.galnonix.ici.appcuritiba.controller.task.saude;

import br.org.galnonix.ici.appcuritiba.AppCuritiba;
import br.org.galnonix.ici.appcuritiba.controller.client.AppCuritibaClient;
import br.org.galnonix.ici.appcuritiba.controller.client.response.saude.DadosSaudeMensagensResponse;
import br.org.galnonix.ici.appcuritiba.controller.client.response.saude.DadosSaudeResponse;
import br.org.galnonix.ici.appcuritiba.controller.task.GestorTask;
import br.org.galnonix.ici.icilibrary.controller.client.BaseClientException;
import br.org.galnonix.ici.icilibrary.controller.task.base.TaskHandler;
import br.org.galnonix.ici.icilibrary.controller.util.Util;

public class SaudeTask extends GestorTask {

	public SaudeTask(TaskHandler handler, int task, Object objParam) {
		super(handler, task, objParam);
	}// SaudeTask
	
	@Override
	public void execute(){
		// Codes other than 526 and 527 fall through without touching result. The values the two
		// methods return are discarded here.
		switch (task) {
			case 526:buscarDadosSaudeInicial();break;
			case 527:buscarDadosSaudeMensagem();break;
		}// switch
	}//execute

	private DadosSaudeResponse buscarDadosSaudeInicial() {
		try {
			String documento = AppCuritiba.usuario.documento; 
			
			// When the document has no value, no request is made, result is left as it was and
			// null is returned.
			if (Util.temValor(documento)) {
				// The {cpf} placeholder takes the raw document, so a document "123" yields
				// /api/v4/saude/inicio/123.
				DadosSaudeResponse response = new AppCuritibaClient(true).doGet("/api/v4/saude/inicio/{cpf}".replace("{cpf}", documento), null, DadosSaudeResponse.class);
				result = response;
			
				return response;
			}//if
		}catch (BaseClientException e) {
			result = e.getMessage();
		}catch (Exception e) {
			// Any other failure gets a fixed Portuguese message instead of the exception text.
			// This includes a null AppCuritiba.usuario, which throws before the guard.
			result = "Não foi possível listar os dados.";
		}// catch

		return null;
	}// buscarDadosSaudeInicial
	
	private DadosSaudeMensagensResponse buscarDadosSaudeMensagem() {
		try {
			String documento = AppCuritiba.usuario.documento; 
			
			// Same guard and error mapping as the initial fetch, but against the mensagens path
			// and its own response type.
			if (Util.temValor(documento)) {
				DadosSaudeMensagensResponse response = new AppCuritibaClient(true).doGet("/api/v4/saude/mensagens/{cpf}".replace("{cpf}", documento), null, DadosSaudeMensagensResponse.class);
				result = response;
			
				return response;
			}//if
		}catch (BaseClientException e) {
			result = e.getMessage();
		}catch (Exception e) {
			result = "Não foi possível listar os dados.";
		}// catch

		return null;
	}// buscarDadosSaudeMensagem
}//SaudeTask
