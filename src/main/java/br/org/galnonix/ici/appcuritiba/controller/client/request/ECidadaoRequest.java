package br.org.galnonix.ici.appcuritiba.controller.client.request;

import br.org.galnonix.ici.icilibrary.controller.client.request.Request;

/**
 * Para parâmetros utilizados em requisições ao backend.
 * 
 */
public class ECidadaoRequest implements Request {

  /**
   * Session identifier of the signed-in citizen, sent to the backend.
   */
  public String sessaoCidadao;

  @Override
  public String getClassName() {
    return null;
  }

}
