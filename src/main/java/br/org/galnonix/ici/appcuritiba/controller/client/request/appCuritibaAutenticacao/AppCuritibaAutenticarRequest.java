/*
 * Holds a license code for an authentication call, passed in through the constructor; getClassName
 * returns null rather than a class name.
 */
package br.org.galnonix.ici.appcuritiba.controller.client.request.appCuritibaAutenticacao;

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
