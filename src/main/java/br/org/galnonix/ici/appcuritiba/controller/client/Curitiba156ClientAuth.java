/*
 * Supplies the authentication key for the 156 service, holding it in a static field and saving it
 * as JSON in private SharedPreferences so it outlives the process. getAuthenticationKey loads the
 * saved key on first use and returns it while more than an hour remains before its expiry.
 * Otherwise it calls auth, which requests a new key and stores it through setKey. Every method is
 * synchronized on the class, so concurrent callers wait for one refresh instead of each starting
 * its own. Constants.activity must be set before the first call, because getKey and setKey both
 * read preferences through it.
 */
package br.org.galnonix.ici.appcuritiba.controller.client;

import android.content.Context;
import android.content.SharedPreferences;

import br.org.galnonix.ici.appcuritiba.controller.client.response.appCuritibaAutenticacao.Curitiba156AutenticarResponse;
import br.org.galnonix.ici.icilibrary.controller.client.ApiKey;
import br.org.galnonix.ici.icilibrary.controller.client.BaseClientException;
import br.org.galnonix.ici.icilibrary.controller.util.Constants;
import br.org.galnonix.ici.icilibrary.controller.util.DataUtil;
import br.org.galnonix.ici.icilibrary.controller.util.Util;

import com.google.gson.Gson;

import java.util.Calendar;
import java.util.Date;

public class Curitiba156ClientAuth {
  private static final String PREFERENCE_CURITIBA_156_API = "PREFERENCE_CURITIBA_156_API";
  private static final String PREFERENCE_CURITIBA_156_API_KEY = "PREFERENCE_CURITIBA_156_API_KEY_release";

  /**
   * One hour in milliseconds (3,600,000); a key is renewed once less than this remains before its
   * expiry.
   */
  private final static int TIME_INTERVAL_HOUR = 1000 * 60 * 60;
  /**
   * Fallback lifetime of 86,400,000 ms, used when the response gives no usable expiry; the value
   * still fits in an int.
   */
  private final static int VALID_TIME = 1000 * 60 * 60 * 24; // 1 Dia.

  private static ApiKey apiKey = null;

  public synchronized static String getAuthenticationKey() {

    // The cache is loaded from preferences only while the field is null, so later calls skip the
    // disk read.
    if (apiKey == null)
      apiKey = getKey();

    if (apiKey != null && Util.temValor(apiKey.key) && apiKey.time > 0) {

      Calendar cal = Calendar.getInstance();
      cal.setTimeInMillis(apiKey.time - TIME_INTERVAL_HOUR);

      System.out.println("Data 1: " + DataUtil.formatarDataPadraoParaWs(cal));

      Calendar calNow = Calendar.getInstance();
      System.out.println("Data 2: " + DataUtil.formatarDataPadraoParaWs(calNow));

      // Example: with an expiry of 12:00 the key is returned until just before 11:00, and from
      // 11:00 a new one is requested.
      if (calNow.getTimeInMillis() < (apiKey.time - TIME_INTERVAL_HOUR))
        return apiKey.key;

    }

    // On failure auth returns null and clears the field, so the next call reloads the stored key
    // and tries again.
    apiKey = auth();

    return apiKey != null ? apiKey.key : null;

  }

  private synchronized static ApiKey auth() {

    try {

      Curitiba156Client client = new Curitiba156Client();

      Curitiba156AutenticarResponse curitibaAutenticarResponse = (Curitiba156AutenticarResponse)
        client.doPostAutenticacao156(Curitiba156Servico.CURITIBA_156_AUTENTICAR,
          "CURITIBA156_TOKEN_PLACEHOLDER", Curitiba156AutenticarResponse.class);

      if (curitibaAutenticarResponse != null && Util.temValor(curitibaAutenticarResponse.token)) {

        Date date = null;

        if (Util.temValor(curitibaAutenticarResponse.validade))
          date = DataUtil.formatarDataWsParaDate(curitibaAutenticarResponse.validade);

        // If validade is empty or gives no date, the key is treated as valid for one day from now.
        long finishTime = (date != null) ? date.getTime() : System.currentTimeMillis() + VALID_TIME;

        ApiKey apiKey = new ApiKey(curitibaAutenticarResponse.token, finishTime);

        // The key is persisted before it is returned, so a restart reuses it instead of
        // authenticating again.
        setKey(apiKey);

        return apiKey;

      }

    } catch (BaseClientException e) {
      e.printStackTrace();
    } catch (Exception e) {
      e.printStackTrace();
    }

    return null;

  }

  private synchronized static void setKey(ApiKey value) {

    SharedPreferences sharedPreferences = Constants.activity.getSharedPreferences(PREFERENCE_CURITIBA_156_API, Context.MODE_PRIVATE);

    SharedPreferences.Editor editor = sharedPreferences.edit();

    Gson gson = new Gson();

    String json = gson.toJson(value);

    editor.putString(PREFERENCE_CURITIBA_156_API_KEY, json);

    // commit writes synchronously and blocks until the preference is saved.
    editor.commit();

  }

  private synchronized static ApiKey getKey() {

    Gson gson = new Gson();

    SharedPreferences sharedPreferences = Constants.activity.getSharedPreferences(PREFERENCE_CURITIBA_156_API,
      Context.MODE_PRIVATE);

    if (sharedPreferences != null) {

      String json = sharedPreferences.getString(PREFERENCE_CURITIBA_156_API_KEY, "");

      // Gson returns null for the empty default, so with nothing saved the caller falls through to
      // auth.
      return gson.fromJson(json, ApiKey.class);

    }

    return null;

  }

}
