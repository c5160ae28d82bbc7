/*
 * Talks to the URBS transport service through BaseClient. Ordinary requests get a form-urlencoded
 * header from setHeaders. The authentication post instead opens its own connection with a JSON
 * content type and sends the token as a JSON string. Util.getRetornofromOutput then turns the
 * reply into the requested class.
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

public class URBSClient extends BaseClient {

  @Override
  protected String getBaseUrl() {
    return "https://transporteservico.urbs.curitiba.pr.gov.br/";
  }

  @Override
  protected BaseClientException getBaseException(String message) {
    return new BaseClientException(message);
  }

  @Override
  protected void setHeaders(URLConnection con) {
    con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
  }

  public <T> T doPostAutenticacao156(String url, String tokenDeAcesso, Class<T> classe) throws Exception {
    return Util.getRetornofromOutput(postAutenticacao(url, tokenDeAcesso), classe);
  }

  private String postAutenticacao(final String url, String tokenDeAcesso) throws Exception {

    HttpURLConnection con = null;
    String resultado = null;
    String urlComUrlBase = getAbsoluteUrl(url);
    // Wrapping the token in quotes makes the body a JSON string literal, e.g. abc is sent as
    // "abc".
    String txtPost = "\"" + tokenDeAcesso + "\"";

    if (!"release".equals("release")) {
      System.out.println("URL POST: " + urlComUrlBase);
      System.out.println("URL POST BODY: " + txtPost);
    }

    URL urlObj = new URL(urlComUrlBase);

    // The connection is wrapped by Firebase Performance so that this request is measured.
    con = (HttpURLConnection) FirebasePerfUrlConnection.instrument(urlObj.openConnection());

    con.setConnectTimeout(CON_TIME_OUT);
    con.setReadTimeout(READ_TIME_OUT);
    con.setRequestMethod("POST");
    con.setUseCaches(false);
    con.setDoInput(true);
    con.setDoOutput(true);
    con.setRequestProperty("Content-Type", "application/json");

    // Obtaining the output stream opens the connection, so the body is sent before the explicit
    // connect.
    OutputStream os = con.getOutputStream();

    byte[] b = txtPost.getBytes("UTF-8");
    os.write(b);

    os.close();

    con.connect();
    InputStream in = null;

    try {

      in = con.getInputStream();

      resultado = getStringFromInput(in);

    } catch (Exception e) {

      // An error status makes getInputStream throw, so the server's error body is read and turned
      // into the exception that is rethrown.
      InputStream errorSteam = con.getErrorStream();

      Exception exception = getHttpException(errorSteam);

      exception.printStackTrace();

      throw exception;

    } finally {

      // Runs on both success and failure, so the stream is closed and the connection released
      // either way.
      if (in != null)
        in.close();

      con.disconnect();

    }

    return resultado;
  }

}
