/*
 * Autocomplete result holding latitude and longitude as strings, plus the matched address split
 * into parts from logradouro down to cep.
 */
package br.org.galnonix.ici.icilibrary.controller.client.response.google;

import br.org.galnonix.ici.icilibrary.controller.client.response.Response;

public class GoogleAutoCompleteResponse extends Response{

    public String latitude;
    public String longitude;
    public String logradouro;
    public String estado;
    public String cidade;
    public String bairro;
    public String cep;

}
