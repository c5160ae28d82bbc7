/*
 * Request holder whose public fields carry a type, page number, page size and search text;
 * getClassName returns null.
 */
package br.org.galnonix.ici.appcuritiba.controller.client.request;

import br.org.galnonix.ici.icilibrary.controller.client.request.Request;

/**
 * Para parâmetros utilizados em requisições ao backend.
 * 
 */
public class AplicativoRequest implements Request {


  public Integer Tipo;

  public Integer Pagina;

  public Integer QtdRegistros;

  public String Pesquisa;

  @Override
  public String getClassName() {
    return null;
  }

}
