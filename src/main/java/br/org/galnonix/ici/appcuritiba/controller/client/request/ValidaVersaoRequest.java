package br.org.galnonix.ici.appcuritiba.controller.client.request;

import br.org.galnonix.ici.icilibrary.controller.client.request.Request;

/**
 * Para parâmetros utilizados em requisições ao backend.
 * 
 */
public class ValidaVersaoRequest implements Request {

  /**
   * Platform and build number sent so the backend can check the app version.
   */
  public String plataforma;

  public int build;

  @Override
  public String getClassName() {
    return null;
  }

}
