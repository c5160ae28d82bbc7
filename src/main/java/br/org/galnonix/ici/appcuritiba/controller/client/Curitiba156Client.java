/*
 * Client for the Curitiba156 API. Its setHeaders adds an Authorization key from
 * Curitiba156ClientAuth and a form-encoded content type for requests made through BaseClient.
 * doPostAutenticacao156 instead builds its own JSON POST connection without setHeaders, and parses
 * the reply with Util.getRetornofromOutput.
 */
package br.org.galnonix.ici.appcuritiba.controller.client;

import br.org.galnonix.ici.icilibrary.controller.client.BaseClient;
import br.org.galnonix.ici.icilibrary.controller.client.BaseClientException;
import br.org.galnonix.ici.icilibrary.controller.util.Util;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class Curitiba156Client extends BaseClient {

    @Override
    protected String getBaseUrl() {
        return "https://api-ouvidoria.example/api/Curitiba156/";
    }

    @Override
    protected BaseClientException getBaseException(String msg) {
        return new BaseClientException(msg);
    }

    @Override
    protected void setHeaders(URLConnection con) {
        String key = Curitiba156ClientAuth.getAuthenticationKey();
        if (Util.temValor(key)) {
            con.setRequestProperty("Authorization", key);
        }
        con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
    }

    /**
     * Posts data and converts the response text into clazz. Connection errors propagate to the
     * caller.
     */
    public <T> T doPostAutenticacao156(String url, String data, final Class<T> clazz) throws Exception {
        String input = postAutenticacao(url, data);
        return Util.getRetornofromOutput(input, clazz);
    }

    private String postAutenticacao(String url, String data) throws Exception {
        url = getAbsoluteUrl(url);
        // Wrapped in double quotes without escaping, so the body is sent as a JSON string literal
        // holding data.
        data = "\"" + data + "\"";

        if (!"release".equals("release")) {
            System.out.println("URL POST: " + url);
            System.out.println("URL POST BODY: " + data);
        }

        URL urlConnection = new URL(url);
        // Firebase Performance wraps the connection so the request is recorded for monitoring.
        HttpURLConnection connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(urlConnection.openConnection());

        connection.setConnectTimeout(CON_TIME_OUT);
        connection.setReadTimeout(READ_TIME_OUT);
        connection.setRequestMethod("POST");

        connection.setUseCaches(false);
        connection.setDoInput(true);
        connection.setDoOutput(true);

        connection.setRequestProperty("Content-Type", "application/json");

        // getOutputStream already opens the connection, so the connect() call below has no further
        // effect.
        OutputStream os = connection.getOutputStream();
        os.write(data.getBytes("UTF-8"));
        os.close();

        connection.connect();

        InputStream is = null;
        try {
            is = connection.getInputStream();
            return getStringFromInput(is);
        } catch (Exception e) {
            Exception ex = getHttpException(connection.getErrorStream());
            ex.printStackTrace();
            throw ex;
        } finally {
            // Runs on both success and failure. It closes the input stream if one was opened and
            // releases the connection.
            if (is != null) {
                is.close();
            }
            connection.disconnect();
        }
    }
}
