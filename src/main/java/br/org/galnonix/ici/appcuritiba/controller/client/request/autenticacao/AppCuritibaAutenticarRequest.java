/*
 * Has the same shape as the request in the appCuritibaAutenticacao package: one license code set
 * by the constructor, and getClassName returning null.
 */
package br.org.galnonix.ici.appcuritiba.controller.client.request.autenticacao;

import br.org.galnonix.ici.icilibrary.controller.client.request.Request;

public class AppCuritibaAutenticarRequest implements Request {

    public String codigoLicenca;

    public AppCuritibaAutenticarRequest(String codigoLicenca) {
        this.codigoLicenca = codigoLicenca;
    }

    @Override
    public String getClassName() {
        return null;
    }
}
