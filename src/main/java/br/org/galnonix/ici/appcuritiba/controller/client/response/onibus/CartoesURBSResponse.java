/*
 * Wraps a list of CartaoResponse card records together with an integer result.
 */
package br.org.galnonix.ici.appcuritiba.controller.client.response.onibus;

import java.util.List;

public class CartoesURBSResponse {

    public List<CartaoResponse> cartoes;
    public int result;
}
