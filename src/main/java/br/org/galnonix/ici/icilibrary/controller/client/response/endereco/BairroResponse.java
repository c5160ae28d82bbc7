/*
 * Response for bairro queries: it echoes the queried pais, estado and cidade and carries the
 * bairros list, which EnderecoTask stores only when non-empty.
 */
package br.org.galnonix.ici.icilibrary.controller.client.response.endereco;

import br.org.galnonix.ici.icilibrary.controller.client.response.Response;
import br.org.galnonix.ici.icilibrary.model.endereco.BairroModel;

import java.util.List;

public class BairroResponse extends Response {

	public String pais;
	public String estado;
	public String cidade;
	public List<BairroModel> bairros;
}
