/*
 * Response for the estado query: the pais echoed back and the estados list that EnderecoTask saves
 * locally.
 */
package br.org.galnonix.ici.icilibrary.controller.client.response.endereco;

import br.org.galnonix.ici.icilibrary.controller.client.response.Response;
import br.org.galnonix.ici.icilibrary.model.endereco.UfModel;

import java.util.List;

public class UfResponse extends Response {

	public String pais;
	public List<UfModel> estados;
}
