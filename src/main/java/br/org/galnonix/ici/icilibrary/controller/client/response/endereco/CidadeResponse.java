/*
 * Response for cidade queries: it echoes the queried pais and estado and carries the cidades list,
 * which EnderecoTask stores only when non-empty.
 */
package br.org.galnonix.ici.icilibrary.controller.client.response.endereco;

import br.org.galnonix.ici.icilibrary.controller.client.response.Response;
import br.org.galnonix.ici.icilibrary.model.endereco.CidadeModel;

import java.util.List;

public class CidadeResponse extends Response {

	public String pais;
	public String estado;
	public List<CidadeModel> cidades;
}
