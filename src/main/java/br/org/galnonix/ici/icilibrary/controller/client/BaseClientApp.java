package br.org.galnonix.ici.icilibrary.controller.client;

import br.org.galnonix.ici.icilibrary.controller.util.Util;

import java.net.URLConnection;

public class BaseClientApp extends BaseClient {
	private static final String VERSAO_API = "/api/v4";
	public static final String VALIDAR_GUID_SEGURANCA = VERSAO_API + "/usuario/validarLoginUnico";
	private String token = null;
	
	public BaseClientApp() {
	}
	
	public BaseClientApp(String token) {
		this.token = token;
	}

	@Override
	protected BaseClientException getBaseException(String mensagem) {
		return new BaseClientException(mensagem);
	}

	@Override
	protected String getBaseUrl() {
		return "https://api-app.example";
	}
	
	@Override
	protected void setHeaders(URLConnection conn) throws Exception {
		// The token is sent unchanged, with no "bearer" prefix. With the no-argument constructor
		// it stays null, so no Authorization header is set.
		if(Util.temValor(token)) {
			conn.setRequestProperty("Authorization", token);
		}
		super.setHeaders(conn);
	}
}
