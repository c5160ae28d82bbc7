/*
 * Bundles the data for choosing bairros: all bairros, the regionals nested under a result object,
 * the bairros already linked, and the bairro of the registered address.
 */
package br.org.galnonix.ici.appcuritiba.controller.client.response.boletim;

import br.org.galnonix.ici.icilibrary.controller.client.response.Response;

import java.util.ArrayList;
import java.util.List;

public class RegionalBairroVinculoResponse extends Response {
    public ArrayList<BoletimBairroResponse> bairros;
    public RegionalResult regionais;
    public ArrayList<BoletimBairroResponse> bairrosVinculados;
    public BoletimBairroResponse bairroEnderecoCadastro;

    public class RegionalResult {
        public List<BoletimRegionalResponse> result;
    }
}
