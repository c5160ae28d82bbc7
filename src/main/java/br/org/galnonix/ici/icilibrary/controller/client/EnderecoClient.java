/*
 * Client for the address API, built on BaseClient. Each path constant is appended to getBaseUrl by
 * BaseClient.getAbsoluteUrl. The header flag decides whether a bearer key, fetched per request
 * through EnderecoClientAuth, goes into the Authorization header.
 */
package br.org.galnonix.ici.icilibrary.controller.client;

import br.org.galnonix.ici.icilibrary.controller.util.Util;

import java.net.URLConnection;

public class EnderecoClient extends BaseClient {
	public static final String VERSAO = "/v1";
	
	public static final String BUSCA_CEP = VERSAO + "/logradouro/consulta";
	public static final String LISTAR_UF = VERSAO + "/estado/consulta-estado";
	public static final String LISTAR_CIDADES = VERSAO + "/cidade/cidades";
	public static final String LISTAR_BAIRROS = VERSAO + "/bairro/consulta-bairro-porcidade";
	public static final String LISTAR_TIPOS_LOGRADOURO = VERSAO + "/logradouro/tipos";
	public static final String AUTENTICAR = VERSAO + "/autenticacao/autentica";
	public static final String AUTOCOMPLETE = VERSAO + "/geolocalizacao/autocomplete156";
	public static final String COORDENADA = VERSAO + "/geolocalizacao/coordernadas156";

	private String codigoLicenca = null;
	/**
	 * Set to true by the licence constructor. The boolean constructor sets it directly and leaves
	 * codigoLicenca null.
	 */
	private boolean header = false;
	
	public EnderecoClient(String codigoLicenca) {
		this.codigoLicenca = codigoLicenca;
		this.header = true;
	}

	public EnderecoClient(boolean header) {
		this.header = header;
	}

	@Override
	protected BaseClientException getBaseException(String mensagem) {
		return new BaseClientException(mensagem);
	}

	@Override
	protected String getBaseUrl() {
		return "https://api-address.example";
	}
	
	@Override
	protected void setHeaders(URLConnection conn) throws Exception {
		super.setHeaders(conn);
		if(header) {
			// The key is looked up again on every request. Authorization is added only when the
			// returned key passes Util.temValor; otherwise the request carries only Content-Type.
			String autenticationKey = EnderecoClientAuth.getAuthenticationKey(codigoLicenca);
			if(Util.temValor(autenticationKey)) {
				conn.setRequestProperty("Authorization", "bearer " + autenticationKey);
			}
		}
	}
}
