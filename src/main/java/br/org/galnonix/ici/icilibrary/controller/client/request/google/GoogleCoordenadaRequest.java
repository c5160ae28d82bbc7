/*
 * Flattens an EnderecoModel into a string-only request for coordinate lookup. Absent number,
 * neighbourhood, latitude and longitude become empty strings, while a CEP without a value becomes
 * null. uf and cidade are copied as they are, and pais is never assigned, so it stays null.
 */
package br.org.galnonix.ici.icilibrary.controller.client.request.google;

import br.org.galnonix.ici.icilibrary.controller.client.request.Request;
import br.org.galnonix.ici.icilibrary.controller.util.Util;
import br.org.galnonix.ici.icilibrary.model.endereco.BairroModel;
import br.org.galnonix.ici.icilibrary.model.endereco.EnderecoModel;

public class GoogleCoordenadaRequest implements Request {
    public String pais;
    public String uf;
    public String cidade;
    public String logradouro;
    public String numero;
    public String bairro;
    public String latitude;
    public String longitude;
    public String cep;

    public GoogleCoordenadaRequest(EnderecoModel enderecoModel){
        this.uf = enderecoModel.Uf;
        this.cidade = enderecoModel.Cidade;
        // The street type comes first, followed by a space, when it has a value. For example,
        // "Rua" and "Flores" give "Rua Flores"; without a type, only the street name is used.
        this.logradouro = Util.temValor(enderecoModel.TipoLogradouro) ? enderecoModel.TipoLogradouro + " " : "";
        this.logradouro += enderecoModel.Logradouro;
        this.numero = enderecoModel.Numero != null ? enderecoModel.Numero : "";
        BairroModel bairroModel = enderecoModel.Bairro;
        // The neighbourhood name is read from the nested model and is empty when there is no
        // model.
        this.bairro = bairroModel != null ? bairroModel.Nome : "";
        this.latitude = enderecoModel.Latitude != null ? enderecoModel.Latitude : "";
        this.longitude = enderecoModel.Longitude != null ? enderecoModel.Longitude : "";
        // Unlike the other fields, a CEP rejected by Util.temValor becomes null rather than an
        // empty string.
        this.cep = Util.temValor(enderecoModel.CEP) ? enderecoModel.CEP : null;
    }

    @Override
    public String getClassName() {
        return null;
    }
}
