/*
 * Request carrying user id, citizen session, token, platform, guid and topic type; unset ints stay
 * 0, and getClassName returns null.
 */
package br.org.galnonix.ici.appcuritiba.controller.client.request;

import br.org.galnonix.ici.icilibrary.controller.client.request.Request;

/**
 * Para parâmetros utilizados em requisições ao backend.
 * 
 */
public class UsuarioRequest implements Request {

  public int usuarioId;

  public String sessaoCidadao;
  public String token;
  public int plataforma;
  public String guid;
  public int tipoTopico;

  @Override
  public String getClassName() {
    return null;
  }


}
