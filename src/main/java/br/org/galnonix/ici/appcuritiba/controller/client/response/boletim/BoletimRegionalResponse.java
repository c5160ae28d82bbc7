/*
 * One regional with its id, name and bairros. toString returns only the name, so any String
 * rendering shows the regional's name.
 */
package br.org.galnonix.ici.appcuritiba.controller.client.response.boletim;

import br.org.galnonix.ici.icilibrary.controller.client.response.Response;

import java.util.ArrayList;

public class BoletimRegionalResponse extends Response {
	public int regionalId;
	public String nome;
    public ArrayList<BoletimBairroResponse> bairros;

	public BoletimRegionalResponse(int regionalId, String nome) {
		this.regionalId = regionalId;
		this.nome = nome;
	}

	@Override
	public String toString() {
		return nome;
	}
}
