/*
 * Error type for the HTTP clients. BaseClient.getHttpException fills mensagem and codigo from a
 * JSON error body with Gson, and getMessage returns mensagem.
 */
package br.org.galnonix.ici.icilibrary.controller.client;

public class BaseClientException extends Exception {
	public String mensagem;
	public String codigo;
	
	public static final String CODIGO_ERRO_AUTENTICACAO = "401";
	public static final String ERRO_AUTENTICACAO = "Não autorizado.";
	public static final String CODIGO_ERRO_VERSAO = "402";
	
	/**
	 * This constructor leaves mensagem null, so getMessage returns null rather than the text given
	 * to super.
	 */
	public BaseClientException() {
		super("Sessão expirada. Faça login novamente.");
	}

	public BaseClientException(String detailMessage) {
		super(detailMessage);
		this.mensagem = detailMessage;
	}
	
	@Override
	public String getMessage() {
		return mensagem;
	}
}
