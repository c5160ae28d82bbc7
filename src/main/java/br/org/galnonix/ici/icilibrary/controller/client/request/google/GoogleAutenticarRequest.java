/*
 * Body of the authentication post, carrying only the license code. EnderecoClientAuth.auth builds
 * a new one on each attempt.
 */
package br.org.galnonix.ici.icilibrary.controller.client.request.google;

import br.org.galnonix.ici.icilibrary.controller.client.request.Request;

public class GoogleAutenticarRequest implements Request{
    public String codigoLicenca;

    public GoogleAutenticarRequest(String codigoLicenca){
        this.codigoLicenca = codigoLicenca;
    }

    @Override
    public String getClassName() { return null; }
}
