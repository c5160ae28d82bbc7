/*
 * Response to the Google authentication call, carrying cliente, sistema, a secret with its
 * secretValidoAte string and the integer franquiaGoogleMaps.
 */
package br.org.galnonix.ici.icilibrary.controller.client.response.google;

import br.org.galnonix.ici.icilibrary.controller.client.response.Response;

public class GoogleAutenticarResponse extends Response {

    public String cliente;
    public String sistema;
    public String secret;
    public String secretValidoAte;
    
    //Faixa de requisição de mapa
    public int franquiaGoogleMaps;

}
