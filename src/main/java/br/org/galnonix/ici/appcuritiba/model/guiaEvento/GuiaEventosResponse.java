/*
 * Carries a text field, a list of Evento objects and a success flag.
 */
package br.org.galnonix.ici.appcuritiba.model.guiaEvento;

import java.util.List;

public class GuiaEventosResponse {

	public String descricao;
	public List<Evento> entidade;
	public boolean sucesso;

}
