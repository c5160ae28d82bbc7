/*
 * Holds the operation names handed to the 156 client to choose which service to call;
 * CURITIBA_156_AUTENTICAR, for one, is what Curitiba156ClientAuth posts to when it requests a key.
 */
package br.org.galnonix.ici.appcuritiba.controller.client;

/**
 * Centraliza as chamadas ao BackEnd.
 * 
 */
public class Curitiba156Servico {

  public static final String SOLICITA_BLOQUEIO_CARTAO = "SolicitarBloqueioCartao";
  
  public static final String SOLICITA_CANCELAMENTO_BLOQUEIO = "CancelarBloqueioCartao";

  public static final String LISTA_PONTOS_PROXIMOS = "PontosProximos";
  
  public static final String TABELA_HORARIO_LINHA = "HorariosLinha";  

  public static final String LISTA_TODOS_PONTOS_LINHA = "PontosLinha";
  
  public static final String LISTA_TRAJETO_LINHA = "ShapeLinha";  


  public static final String LISTAR_TODAS_LINHAS_ONIBUS = "LinhasOnibus";

  
  public static final String MOTIVOS_BLOQUEIO = "MotivosBloqueio";
  
  public static final String CURITIBA_156_AUTENTICAR = "Autenticar";
  
  public static final String BUSCAR_CARTOES_CPF = "CartoesPorCpf";
  
  public static final String BUSCAR_SALDO_CARTAO_TRANSPORTE = "SaldoCartao";

  public static final String POSICAO_VEICULOS_LINHA = "VeiculosLinha";

  public static final String VEICULO_LINHA_MAIS_PROXIMO = "VeiculoLinhaMaisProximo";

  /**
   * Carries no state; the constants are read statically, so no instance is needed to use them.
   */
  public Curitiba156Servico() {
  }

}
