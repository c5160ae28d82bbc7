/*
 * Response to a CEP lookup; EnderecoTask reads only the first entry of logradouros and requires
 * its logradouro field to have a value.
 */
package br.org.galnonix.ici.icilibrary.controller.client.response.endereco;

import br.org.galnonix.ici.icilibrary.controller.client.response.Response;
import br.org.galnonix.ici.icilibrary.model.endereco.LogradouroModel;

import java.util.List;

public class LogradouroResponse extends Response {

	public List<LogradouroModel> logradouros;
}
