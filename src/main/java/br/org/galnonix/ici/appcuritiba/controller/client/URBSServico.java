/*
 * Holds the URBS card-lookup path, whose {cpf} placeholder is replaced before the request is made.
 */
package br.org.galnonix.ici.appcuritiba.controller.client;

public class URBSServico {

  /* Consulta o cartão. */
  public static final String BUSCAR_CARTAO = "getCartoesPorCpf.php?cpf={cpf}&c=aa183";
  
  public URBSServico() {
  }

}
