package br.org.galnonix.ici.icilibrary.controller.client;

import br.org.galnonix.ici.icilibrary.controller.client.request.Request;
import br.org.galnonix.ici.icilibrary.controller.util.ByteWrapper;
import br.org.galnonix.ici.icilibrary.controller.util.Util;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.List;
import java.util.Set;

/**
 * HTTP client base for the subclasses: every call opens a new HttpURLConnection, instrumented by
 * Firebase Performance, and closes its stream and disconnects in finally, so no connection is
 * reused between calls.
 */
public abstract class BaseClient {
	/**
	 * Timeouts are in milliseconds (30 s to connect, 45 s to read); being static and not final, a
	 * change made by any subclass affects every client.
	 */
	protected static int CON_TIME_OUT = 30000;
	protected static int READ_TIME_OUT = 45000;
	public static final String POST = "POST";
	public static final String GET = "GET";
	public static final String PUT = "PUT";
	public static final String DELETE = "DELETE";
	protected abstract BaseClientException getBaseException(String mensagem);
	protected abstract String getBaseUrl();
	
	/**
	 * Coloca no inicio da url a base da url
	 * @param url
	 * @return path completo
	 */
	protected String getAbsoluteUrl(String url){
		// Plain concatenation with no slash handling: the base ends without '/', so paths must
		// start with '/', e.g. "/v1/estado/consulta-estado".
		return getUrlServidor(getBaseUrl() + url);
	}

	/**
	 * Com a propriedade de sistema ici.servidor definida (ex.: http://127.0.0.1:8089), a url vai
	 * para esse servidor, com o host original como primeiro segmento do caminho:
	 * https://host/api/x vira http://127.0.0.1:8089/host/api/x. Sem ela, a url fica como esta.
	 */
	public static String getUrlServidor(String url) {
		String servidor = System.getProperty("ici.servidor");
		int inicioHost = url.indexOf("://");
		if (servidor == null || servidor.isEmpty() || inicioHost < 0) {
			return url;
		}
		return servidor + "/" + url.substring(inicioHost + 3);
	}
	
	/**
	 * Formata um objeto para o formato acessivel por get
	 * @param get
	 * @return objeto no formato de url(?prop=value&prop2=value2)
	 */
	private String formatGetParam(Object get){
		// Returns "" for a null object, an object that serializes to nothing, or one with no
		// fields, so callers can always append the result to the path.
		if(get != null){
			Gson gsonM = new Gson();
			String jsonParam = gsonM.toJson(get);
			if(jsonParam != null && jsonParam.length() > 0){
				// The cast assumes the object serializes to a JSON object; an array or primitive
				// here throws ClassCastException.
				JsonObject objGetParams = (JsonObject)JsonParser.parseString(jsonParam);
				if(objGetParams != null && objGetParams.size() > 0){
					String urlFinal = "?";
					Set<String> props = objGetParams.keySet();
					for(String prop : props){
						JsonElement valor = objGetParams.get(prop);
						// Length 1 means only "?" so far; every later pair gets an "&" first, e.g.
						// "?a=1&b=2".
						if(urlFinal.length() > 1){
							urlFinal += "&";
						}
						// A field whose value has no string form (nested object or array) fails
						// getAsString and is silently left out, but the "&" before it was already
						// added, leaving an empty pair such as "?a=1&&c=3". Gson skips null fields
						// by default, so they never reach this loop.
						try {
							urlFinal += prop + "=" + URLEncoder.encode(valor.getAsString(), "UTF-8");
						}catch(Exception ex){
						}
					}
					return urlFinal;
				}else{
					return "";
				}
			}else{
				return "";
			}
		}else{
			return "";
		}
	}
	
	/**
	 * adiciona headers na chamada
	 * @param conn
	 * @throws Exception
	 */
	protected void setHeaders(URLConnection conn)throws Exception{
		// Subclasses override this to add auth headers; post() and put() call it only when the
		// body was built from an object, not from a raw postString.
		conn.setRequestProperty("Content-Type","application/json" );
	}
	
	/**
	 * Formata um objeto e converte para uma string
	 * @param value
	 * @return string representando o objeto no formato json
	 * @throws Exception
	 */
	protected String formatPostParam(Object value, Request get, boolean multple)throws Exception{
		String postParam = "";
		if(value != null){
			//escape de HTML desativado para não escapar caracteres como '=' (ex: base64)
			Gson gsonBuilder = new GsonBuilder().disableHtmlEscaping().create();
			// In multipart mode a Request body is sent form-style as "ClassName=<json>" instead of
			// bare JSON, while Content-Type still says application/json.
			if(multple && value instanceof Request) {
				postParam = ((Request)value).getClassName() + "=" + gsonBuilder.toJson(value);
			}else {
				postParam = gsonBuilder.toJson(value);
			}
		}
		// The get object's fields are appended as extra "&prop=value" pairs in the body, not in
		// the URL; the leading "?" from formatGetParam is stripped. Note replace() also removes
		// any "?" that appears inside the encoded values.
		if(multple && get != null) {
			if(Util.temValor(postParam)) {
				postParam = postParam + "&";
			}
			postParam = postParam + formatGetParam(get).replace("?", "");
		}
		return postParam;
	}
	
	/**
	 * Faz uma chamada no método GET de uma url porém retorna uma string
	 * @param urlString url
	 * @return String convertida porém não parseada para uma classe
	 * @throws Exception
	 */
	private String get(String urlString) throws Exception {
		URL url;
        HttpURLConnection urlConnection = null;
        InputStream in = null;
        try {
            url = new URL(urlString);
            urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
            urlConnection.setConnectTimeout(CON_TIME_OUT);
            urlConnection.setReadTimeout(READ_TIME_OUT);
            urlConnection.setRequestMethod(GET);
            urlConnection.setUseCaches(false);
            this.setHeaders(urlConnection);
            urlConnection.setDoInput(true);
            // getInputStream throws on HTTP error codes; the error body is then read and turned
            // into a BaseClientException, so callers see the server's message and not an
            // IOException.
            try {
				in = urlConnection.getInputStream();
			} catch (Exception e1) {
				InputStream erro = urlConnection.getErrorStream();
				BaseClientException ex = getHttpException(erro);
				ex.printStackTrace();
				throw ex;
			}
            return getStringFromInput(in);
        } finally {
        	if(in != null){
        		in.close();
        	}
        	if(urlConnection != null){
        		urlConnection.disconnect();
        	}
        }
	}
	
	/**
	 * Faz uma chamada no método GET de uma url porém retorna um array de bytes
	 * @param urlString url
	 * @return array de bytes
	 * @throws Exception
	 */
	public byte[] getBytesFromUrl(String urlString) throws Exception {
		URL url;
        HttpURLConnection urlConnection = null;
        InputStream in = null;
        try {
            url = new URL(getUrlServidor(urlString));
            urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
            urlConnection.setConnectTimeout(CON_TIME_OUT);
            urlConnection.setReadTimeout(READ_TIME_OUT);
            urlConnection.setRequestMethod(GET);
            urlConnection.setUseCaches(false);
            urlConnection.setDoInput(true);
            try {
				in = urlConnection.getInputStream();
			} catch (Exception e1) {
				InputStream erro = urlConnection.getErrorStream();
				BaseClientException ex = getHttpException(erro);
				ex.printStackTrace();
				throw ex;
			}
            return getBytesFromInput(in);
        } finally {
        	if(in != null){
        		in.close();
        	}
        	if(urlConnection != null){
        		urlConnection.disconnect();
        	}
        }
	}
	
	/**
	 * Faz uma chamada PUT em uma url passando ou um objeto para ser serializado ou uma string como parametro
	 * @param url url
	 * @param value objeto
	 * @param postString texto
	 * @return String convertida porém não parseada para uma classe
	 * @throws Exception
	 */
	private String put(String url,  Object value, Request get, boolean multple, String postString)throws Exception{
		String postParam = "";
		if(postString == null) {
			postParam = this.formatPostParam(value, get, multple);
		}else {
			postParam = postString;
		}
        String urlApi = getAbsoluteUrl(url);
		URL obj = new URL(urlApi);
        HttpURLConnection urlConnection = null;
        InputStream in = null;
        try {
        	urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(obj.openConnection());
        	urlConnection.setConnectTimeout(CON_TIME_OUT);
        	urlConnection.setReadTimeout(READ_TIME_OUT);
        	urlConnection.setRequestMethod(PUT);
        	urlConnection.setUseCaches(false);
        	urlConnection.setDoInput(true);
        	urlConnection.setDoOutput(true);
        	// A raw postString gets only the JSON Content-Type, skipping the subclass auth headers
        	// that setHeaders would add.
        	if(postString == null) {
        		this.setHeaders(urlConnection);
        	}else {
        		urlConnection.setRequestProperty("Content-Type","application/json");
        	}
        	OutputStream os = null;
        	try {
        		os = urlConnection.getOutputStream();
        		byte[] input = postParam.getBytes("UTF-8");
        		os.write(input);
        	    // The body must be written and closed before connect() and getInputStream(), or
        	    // the request goes out without its content.
        	    os.close();
        		urlConnection.connect();
        		in = urlConnection.getInputStream();
        		return getStringFromInput(in);
        	} catch (Exception e1) {
        		// Any failure, including one while writing the body, is reported through the error
        		// stream; if that stream is null, a generic communication-error exception results.
        		InputStream erro = urlConnection.getErrorStream();
        		BaseClientException ex = getHttpException(erro);
        		ex.printStackTrace();
        		throw ex;
        	}
        }finally {
        	if(in != null) {
        		in.close();
        	}
        	if(urlConnection != null) {
        		urlConnection.disconnect();
        	}
        }
	}

	/**
	 * Faz uma chamada POST em uma url passando ou um objeto para ser serializado ou uma string como parametro
	 * @param urlString url
	 * @param param objeto
	 * @param postString texto
	 * @return String convertida porém não parseada para uma classe
	 * @throws Exception
	 */
	private String post(String urlString, Object param, Request get, boolean multple, String postString) throws Exception {
		String postParam = "";
		if(postString == null) {
			postParam = formatPostParam(param, get, multple);
		}else {
			postParam = postString;
		}
        String urlApi = getAbsoluteUrl(urlString);
		URL obj = new URL(urlApi);
        HttpURLConnection connection = null;
        connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(obj.openConnection()); 
        connection.setDoOutput(true);
        connection.setDoInput(true);
        connection.setUseCaches(false);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Accept-Charset", "UTF-8");
        connection.setRequestProperty("Content-Type","application/json" );
        connection.setConnectTimeout(CON_TIME_OUT);
        connection.setReadTimeout(READ_TIME_OUT);
        // Redirects are not followed, so a 3xx reply is read as a normal response body.
        connection.setInstanceFollowRedirects(false);
        // setHeaders sets Content-Type again (same value) plus any subclass auth; a raw postString
        // gets no auth header.
        if(postString == null) {
        	this.setHeaders(connection);
        }
        
        System.out.println("Actual Request Method: " + connection.getRequestMethod());
        try (OutputStream os = connection.getOutputStream()) {
        	byte[] input = postParam.getBytes("UTF-8");
        	os.write(input, 0, input.length);
        	os.flush();
        }
        InputStream in = null;
        try {
        	// Unlike the other methods, an HTTP error here does not throw: the error body (status
        	// >= 400) is returned as if it were a successful response and is parsed by the caller
        	// as the target type.
        	if(connection.getResponseCode() < 400) {
        		in = connection.getInputStream();
        	} else {
        		in = connection.getErrorStream();
        	}
			return getStringFromInput(in);
		}catch(Exception e) {
			e.printStackTrace();
			throw e;
		}finally {
			if(in != null) {
				in.close();
			}
			// The connection is never null here because it is opened before the try.
			connection.disconnect();
		}
	}

	/**
	 * Faz uma chamada DELETE em uma url
	 * @param urlString url
	 * @return String convertida porém não parseada para uma classe
	 * @throws Exception
	 */
	private String delete(String urlString) throws Exception{
		URL url;
        HttpURLConnection urlConnection = null;
        InputStream in = null;
        try {
            url = new URL(urlString);
            urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
            urlConnection.setConnectTimeout(CON_TIME_OUT);
            urlConnection.setReadTimeout(READ_TIME_OUT);
            urlConnection.setRequestMethod(DELETE);
            urlConnection.setUseCaches(false);
            this.setHeaders(urlConnection);
            urlConnection.setDoInput(true);
            try {
				in = urlConnection.getInputStream();
			} catch (Exception e1) {
				InputStream erro = urlConnection.getErrorStream();
				BaseClientException ex = getHttpException(erro);
				ex.printStackTrace();
				throw ex;
			}
            return getStringFromInput(in);
        } finally {
        	if(in != null){
        		in.close();
        	}
        	if(urlConnection != null){
        		urlConnection.disconnect();
        	}
        }
	}
	
	/**
	 * Faz uma chamada DELETE em uma url passando um objeto para ser serializado como parametro
	 * @param url url
	 * @param param objeto
	 * @return String convertida porém não parseada para uma classe
	 * @throws Exception
	 */
	private String deleteApp(String url, Object param)throws Exception {
		OutputStream os = null;
        String urlApi = getAbsoluteUrl(url);
		URL obj = new URL(urlApi);
        HttpURLConnection urlConnection = null;
        InputStream in = null;
        try {
            urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(obj.openConnection());
            urlConnection.setConnectTimeout(CON_TIME_OUT);
            urlConnection.setReadTimeout(READ_TIME_OUT);
            urlConnection.setRequestMethod(DELETE);
            urlConnection.setUseCaches(false);
            urlConnection.setDoInput(true);
            // DELETE with a body; the param is always serialized with plain Gson, so
            // HTML-sensitive characters such as '=' are escaped, unlike formatPostParam.
            urlConnection.setDoOutput(true);
            this.setHeaders(urlConnection);
            try {
            	os = urlConnection.getOutputStream();
                Gson gsonM = new Gson();
                String jsonParamH = gsonM.toJson(param);
                byte[] input = jsonParamH.getBytes("UTF-8");
                os.write(input);
                os.close();
                urlConnection.connect();
                in = urlConnection.getInputStream();
                return getStringFromInput(in);
                
    		} catch (Exception e1) {
    			InputStream erro = urlConnection.getErrorStream();
    			BaseClientException ex = getHttpException(erro);
    			ex.printStackTrace();
    			throw ex;
    		}
        } finally {
        	if(in != null){
        		in.close();
        	}
        	if(urlConnection != null){
        		urlConnection.disconnect();
        	}
        }
	}
	
	public <T> Object doGet(String service, Class<T> clazz, boolean array) throws Exception {
		// Builds a path with no query string and no params; array selects a List or a
		// single-object result.
		return this.doGet156(service, "", null, clazz, array);
	}
	
	private String doDelete(String service, String querY, Object get) throws Exception{
		if(querY == null){
			querY = "";
		}
		service +=querY;
		// Unlike doGetFinal, no null check is needed here because formatGetParam returns "" for
		// null.
		service += formatGetParam(get);
		return delete(getAbsoluteUrl(service));
	}
	
	public <T> T doDelete(String querY, Object get, Class<T> clazz) throws Exception {
		// The first argument is the service path; the middle "" is the extra path suffix.
		String output = this.doDelete(querY, "", get);
		return Util.getRetornofromOutput(output, clazz);
	}
	
	private String doGetFinal(String service, String querY, Object get) throws Exception {
		if(querY == null){
			querY = "";
		}
		service +=querY;
		if(get != null){
			service += formatGetParam(get);
		}
		return get(getAbsoluteUrl(service));
	}
	/**
	 * Faz uma chamada GET em uma url passando ou um objeto para ser serializado como parametro
	 * retornando o objeto do tipo clazz.
	 * @param querY através da anotação no request é possivel passar parte do caminho da url
	 * @param get através da anotação no request é possivel passar e formatar os valores da url conforme o objeto
	 * @param clazz classe para parser 
	 * @return objeto solicitado
	 * @throws Exception
	 */
	public <T> T doGet(String querY, Object get, Class<T> clazz) throws Exception {
		String output = this.doGetFinal(querY, "", get);
		return Util.getRetornofromOutput(output, clazz);
	}
	
	/**
	 * Faz uma chamada GET em uma url que retorne uma lista de objetos
	 * @param querY através da anotação no request é possivel passar parte do caminho da url
	 * @param get através da anotação no request é possivel passar e formatar os valores da url conforme o objeto
	 * @param clazz classe para parser 
	 * @return lista de objetos solicitado
	 * @throws Exception
	 */
	public <T> List<T> doGetList(String querY, Object get, Class<T> clazz) throws Exception {
		String output = this.doGetFinal(querY, "", get);
		return Util.getRetornoListfromOutput(output, clazz);
	}
	
	/**
	 * Faz uma chamada GET em uma url que retorne uma lista de objetos
	 * @param querY através da anotação no request é possivel passar parte do caminho da url
	 * @param clazz classe para parser 
	 * @return lista de objetos solicitado
	 * @throws Exception
	 */
	public <T> List<T> doGetList(String querY, Class<T> clazz) throws Exception {
		String output = this.doGetFinal(querY, "", null);
		return Util.getRetornoListfromOutput(output, clazz);
	}

	/**
	 * Faz uma chamada GET em uma url retornando o objeto do tipo clazz.
	 * @param querY através da anotação no request é possivel passar parte do caminho da url
	 * @param clazz classe para parser 
	 * @return objeto solicitado
	 * @throws Exception
	 */
	public <T> T doGet(String querY, Class<T> clazz) throws Exception {
		String output = this.doGetFinal(querY, "", null);
		return Util.getRetornofromOutput(output, clazz);
	}
	
	public <T> Object doGet156(String querY, String query, Object get, Class<T> clazz)throws Exception{
		return this.doGet156(querY, query, get, clazz, false);
	}
	
	/**
	 * Faz uma chamada GET em uma url passando ou um objeto para ser serializado como parametro
	 * retornando o objeto do tipo clazz ou List<?>.
	 * @param querY através da anotação no request é possivel passar parte do caminho da url
	 * @param get através da anotação no request é possivel passar e formatar os valores da url conforme o objeto
	 * @param clazz classe para parser 
	 * @param array indica se retorno eh um array
	 * @return retorno solicitado
	 * @throws Exception
	 */
	public <T> Object doGet156(String querY, String query, Object get, Class<T> clazz, boolean array)throws Exception{
		String output = this.doGetFinal(querY, query, get);
		if(array) {
			return Util.getRetornoListfromOutput(output, clazz);
		}else {
			return Util.getRetornofromOutput(output, clazz);
		}
	}
	
	/**
	 * Faz uma chamada POST em uma url passando ou um objeto para ser serializado como parametro
	 * retornando o objeto do tipo clazz.
	 * @param querY através da anotação no request é possivel passar parte do caminho da url
	 * @param param objeto para ser serializado no corpo da chamada 
	 * @param clazz classe para parser 
	 * @return objeto solicitado
	 * @throws Exception
	 */
	public <T> T doPost(String querY, Object param, Class<T> clazz) throws Exception {
		String output = this.post(querY, param, null, false, null);
		return Util.getRetornofromOutput(output, clazz);
	}
	
	public <T> T doPost(String querY, Request param, Class<T> clazz) throws Exception {
		String output = this.post(querY, param, null, false, null);
		return Util.getRetornofromOutput(output, clazz);
	}
	
	/**
	 * Faz uma chamada POST em uma url passando ou um objeto para ser serializado como parametro
	 * retornando o objeto do tipo List<clazz>.
	 * @param querY através da anotação no request é possivel passar parte do caminho da url
	 * @param param objeto para ser serializado no corpo da chamada 
	 * @param clazz classe para parser 
	 * @return objeto solicitado
	 * @throws Exception
	 */
	public <T> List<T> doPostList(String querY, Object param, Class<T> clazz) throws Exception {
		String output = this.post(querY, param, null, false, null);
		return Util.getRetornoListfromOutput(output, clazz);
	}
	
	public <T> List<T> doPostList(String querY, Request param, Class<T> clazz) throws Exception {
		String output = this.post(querY, param, null, false, null);
		return Util.getRetornoListfromOutput(output, clazz);
	}

	/**
	 * Faz uma chamada POST em uma url passando ou um objeto para ser serializado como parametro
	 * retornando o objeto do tipo clazz.
	 * @param querY através da anotação no request é possivel passar parte do caminho da url
	 * @param param objeto para ser serializado no corpo da chamada 
	 * @param clazz classe para parser 
	 * @return objeto solicitado
	 * @throws Exception
	 */
	public <T> T doPostString(String querY, String param, Class<T> clazz) throws Exception {
		// The string is serialized as an escaped JSON string literal.
		String output = this.post(querY, null, null, false, new GsonBuilder().disableHtmlEscaping().create().toJson(param));
		return Util.getRetornofromOutput(output, clazz);
	}

	public <T> Object doPost156(String querY, Request param, Class<T> clazz)throws Exception{
		return this.doPost156(querY, param, null, clazz, false);
	}
	
	public <T> Object doPost156(String querY, Request param, Request get, Class<T> clazz)throws Exception{
		return this.doPost156(querY, param, get, clazz, false);
	}

	/**
	 * Faz uma chamada POST em uma url passando ou um objeto para ser serializado como parametro
	 * retornando o objeto do tipo clazz ou List<?>.
	 * @param querY através da anotação no request é possivel passar parte do caminho da url
	 * @param param objeto para ser serializado no corpo da chamada 
	 * @param clazz classe para parser 
	 * @param array indica se retorno eh um array
	 * @return retorno solicitado
	 * @throws Exception
	 */
	public <T> Object doPost156(String querY, Request param, Class<T> clazz, boolean array)throws Exception{
		return this.doPost156(querY, param, null, clazz, array);
	}
	
	/**
	 * Faz uma chamada POST em uma url passando um objeto para ser serializado como parametro
	 * retornando o objeto do tipo clazz ou List<?>.
	 * @param querY através da anotação no request é possivel passar parte do caminho da url
	 * @param param objeto para ser serializado no corpo da chamada 
	 * @param get através da anotação no request é possivel passar e formatar os valores da url conforme o objeto
	 * @param clazz classe para parser 
	 * @param array indica se retorno eh um array
	 * @return retorno solicitado
	 * @throws Exception
	 */
	public <T> Object doPost156(String querY, Request param, Request get, Class<T> clazz, boolean array)throws Exception{
		// Always multipart mode: the body becomes "ClassName=<json>" plus any get fields as
		// "&"-joined pairs.
		String output = this.post(querY, param, get, true, null);
		if(array) {
			return Util.getRetornoListfromOutput(output, clazz);
		}else {
			return Util.getRetornofromOutput(output, clazz);
		}
	}
	
	/**
	 * Faz uma chamada PUT em uma url passando um objeto para ser parseado como parametro
	 * @param querY através da anotação no request é possivel passar parte do caminho da url
	 * @param param objeto para ser serializado no corpo da chamada 
	 * @param clazz classe para parser 
	 * @return objeto solicitado
	 * @throws Exception
	 */
	public <T> T doPut(String querY, Object param, Class<T> clazz) throws Exception{
		String output = this.put(querY, param, null, false, null);
		return Util.getRetornofromOutput(output, clazz);
	}
	
	/**
	 * Faz uma chamada no método DELETE de uma url passando ou um objeto para ser serializado como parametro
	 * retornando o objeto do tipo clazz.
	 * @param querY através da anotação no request é possivel passar parte do caminho da url
	 * @param data objeto para ser serializado no corpo da chamada 
	 * @param clazz classe para parser 
	 * @return objeto solicitado
	 * @throws Exception
	 */
	public <T> T doDeleteApp(String querY, Object data, Class<T> clazz)throws Exception{
		String output = this.deleteApp(querY, data);
		return Util.getRetornofromOutput(output, clazz);
	}
	
	public static String getStringFromInput(InputStream in){
		return getStringFromInput(in, true);
	}
	
	/**
	 * Converte o conteudo do stream em uma string
	 * @param in
	 * @param close
	 * @return string lida
	 */
	public static String getStringFromInput(InputStream in, boolean close){
		ByteWrapper bytes = new ByteWrapper();
		if(in != null){
			try {
				byte[] buffer = new byte[16*1024];
				int n;
				// read() may return 0 without reaching end of stream, so only positive counts are
				// appended.
				while ((n = in.read(buffer)) != -1) {
					if(n > 0){
						bytes.append(buffer, n);
					}
				}
				if(close){
					in.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
				throw new RuntimeException(e);
			}
		}
		return bytes.toString();
	}
	
	/**
	 * Converte a string json em um objeto do tipo clazz (se for um array, retorna o primeiro item)
	 * @param output
	 * @param clazz
	 * @return objeto convertido
	 */
	public static <T> T getRetornofromOutput(String output, Class<T> clazz){
		try {
			if(Util.temValor(output)){
				JsonElement root = JsonParser.parseString(output);
				if(root != null){
					// A JSON array yields its first element and an empty array yields null; any
					// parse failure also yields null rather than throwing.
					if(!root.isJsonArray()){
						Gson gson = new Gson();
						T retorno = gson.fromJson(root, clazz);
						return retorno;
					}else{
						JsonArray children = (JsonArray)root;
						if(children.size() > 0) {
							Gson gson = new Gson();
							TypeToken<?> type = TypeToken.getParameterized(List.class, clazz);
							List<T> retorno = gson.fromJson(root, type.getType());
							return retorno.get(0);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public byte[] getMedia(String url) throws Exception{
		URL UrlConverted = null;
        HttpURLConnection urlConnection = null;
        InputStream in = null;
        try {
            UrlConverted = new URL(getUrlServidor(url));
            urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(UrlConverted.openConnection());
            urlConnection.setConnectTimeout(CON_TIME_OUT);
            urlConnection.setReadTimeout(READ_TIME_OUT);
            urlConnection.setRequestMethod(GET);
            urlConnection.setUseCaches(false);
            this.setHeaders(urlConnection);
            urlConnection.setDoInput(true);
            try {
				in = urlConnection.getInputStream();
			} catch (Exception e1) {
				InputStream erro = urlConnection.getErrorStream();
				BaseClientException ex = getHttpException(erro);
				ex.printStackTrace();
				throw ex;
			}
            // Like getBytesFromUrl, but with setHeaders applied, so authenticated media downloads
            // work.
            return getBytesFromInput(in);
        } finally {
        	if(in != null){
        		in.close();
        	}
        	if(urlConnection != null){
        		urlConnection.disconnect();
        	}
        }
	}
	
	private static byte[] getBytesFromInput(InputStream in){
		ByteWrapper bytes = new ByteWrapper();
		if(in != null){
			try {
				byte[] buffer = new byte[16*1024];
				int n;
				while ((n = in.read(buffer)) != -1) {
					if(n > 0){
						bytes.append(buffer, n);
					}
				}
				// Read errors are rethrown, so a partial byte array is never returned.
				in.close();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		return bytes.bytes;
	}
	
	public BaseClientException getHttpException(InputStream erro) {
		if(erro != null) {
			String errorMessage = null;
			try {
				errorMessage = BaseClient.getStringFromInput(erro);
				if(Util.temValor(errorMessage)) {
					// Used only to learn the concrete exception class the subclass wants, so Gson
					// can build that type from the error JSON.
					BaseClientException vazio = getBaseException("");
					final Gson gson = new Gson();
					BaseClientException ex = gson.fromJson(errorMessage, vazio.getClass());
					// The parsed exception is used only when the JSON carried mensagem or codigo;
					// otherwise the raw body, with quotes removed, becomes the message.
					if(ex != null && (Util.temValor(ex.mensagem) || Util.temValor(ex.codigo))) {
						// resultado não utilizado
						"Não autorizado.".equalsIgnoreCase(ex.mensagem);
						return ex;
					}
					// Quotes are stripped so a bare JSON string body such as "\"Erro\"" becomes
					// Erro.
					return getBaseException(errorMessage.replace("\"", ""));
				}
			}catch (Exception e) {
				// Non-JSON error bodies make Gson throw; the raw text is still used as the message
				// when present.
				if(Util.temValor(errorMessage)) {
					return getBaseException(errorMessage.replace("\"", ""));
				}
			}finally {
				try {
					// The stream is usually closed already by getStringFromInput; a second close
					// is harmless and its error is ignored.
					erro.close();
				}catch(Exception e) {}
			}
		}
		// Reached for a null error stream, an empty body, or a parse failure on an empty message.
		BaseClientException ex = getBaseException("Houve um erro na comunicação com o servidor.");
		return ex;
	}
}
