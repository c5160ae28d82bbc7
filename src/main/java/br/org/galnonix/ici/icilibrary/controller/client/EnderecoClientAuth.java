/*
 * Holds one API key for the address service, cached in a static field and as JSON in the app's
 * SharedPreferences. getAuthenticationKey loads the stored key on first use. It calls auth when
 * the key is missing, blank, has no positive expiry, or is within 30 minutes of expiring. auth
 * posts the license code to the authentication endpoint and stores the returned secret with its
 * expiry. Every method synchronizes on the class, so a refresh and the write to preferences cannot
 * interleave. Constants.activity must be set before the first call, because both preference
 * methods read it.
 */
package br.org.galnonix.ici.icilibrary.controller.client;

import android.content.Context;
import android.content.SharedPreferences;

import br.org.galnonix.ici.icilibrary.controller.client.request.google.GoogleAutenticarRequest;
import br.org.galnonix.ici.icilibrary.controller.client.response.google.GoogleAutenticarResponse;
import br.org.galnonix.ici.icilibrary.controller.util.Constants;
import br.org.galnonix.ici.icilibrary.controller.util.DataUtil;
import br.org.galnonix.ici.icilibrary.controller.util.Util;

import com.google.gson.Gson;

import java.util.Calendar;
import java.util.Date;

public class EnderecoClientAuth {
    /**
     * Despite the name, this is 30 minutes: the margin before expiry at which the key is renewed.
     */
    private static final int TIME_INTERVAL_HOUR = 1000*60*30; // 30 minutos em milisegundos
    private static final int VALID_TIME = 1000*60*60*24; // 24 horas em milisegundos
    private static final String PREFERENCE_ENDERECO_API = "PREFERENCE_ENDERECO_API";
    private static final String PREFERENCE_ENDERECO_API_KEY = "PREFERENCE_ENDERECO_API_KEY_N3release";

    /**
     * In-memory copy of the key. It is null until the first lookup, and auth may set it back to
     * null when a refresh fails.
     */
    private static ApiKey apiKey;

    private static synchronized ApiKey auth(String codigoLicenca) {
        GoogleAutenticarRequest request = new GoogleAutenticarRequest(codigoLicenca);

        try {
            EnderecoClient eClient = new EnderecoClient(false);
            GoogleAutenticarResponse responseObject = eClient.doPost("/v1/autenticacao/autentica", request, GoogleAutenticarResponse.class);

            // No secret means no usable key, so nothing is stored.
            if (responseObject == null || !Util.temValor(responseObject.secret))
                return null;

            long time;
            Date data = null;
            if (Util.temValor(responseObject.secretValidoAte))
                data = DataUtil.formatarDataGoogleApiParaDate(responseObject.secretValidoAte);

            // Expiry is secretValidoAte when it parses to a date; otherwise it is now plus 24
            // hours.
            if (data != null)
                time = data.getTime();
            else
                time = System.currentTimeMillis() + VALID_TIME;

            ApiKey key = new ApiKey(responseObject.secret, time);
            // Persisted before returning, so a new process can reuse the key without
            // authenticating again.
            setKey(key);
            return key;

        } catch (BaseClientException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Every failure ends here, and the caller gets a null key.
        return null;
    }

    public synchronized static String getAuthenticationKey(String codigoLicenca) {

        if (apiKey == null)
            apiKey = getKey();

        // Example: for a key expiring at 12:00, any call at or after 11:30 triggers a new
        // authentication.
        if (apiKey == null || !Util.temValor(apiKey.key) || apiKey.time <= 0 || (Calendar.getInstance().getTimeInMillis() >= (apiKey.time - TIME_INTERVAL_HOUR))) {
            apiKey = auth(codigoLicenca);
            // After a failed refresh, apiKey is null, so the next call reloads the stored key from
            // preferences and retries.
            if (apiKey != null)
                return apiKey.key;
            return null;
        }

        return apiKey.key;
    }

    private static synchronized ApiKey getKey() {

        Gson gson = new Gson();
        SharedPreferences sharedPreferences = Constants.activity.getSharedPreferences(PREFERENCE_ENDERECO_API, Context.MODE_PRIVATE);
        if (sharedPreferences == null)
            return null;

        // An empty default stands for no stored key.
        String cache = sharedPreferences.getString(PREFERENCE_ENDERECO_API_KEY, "");
        if (cache == null || cache.isEmpty())
            return null;

        return gson.fromJson(cache, ApiKey.class);
    }

    private static synchronized void setKey(ApiKey key) {

        Gson gson = new Gson();
        SharedPreferences sharedPreferences = Constants.activity.getSharedPreferences(PREFERENCE_ENDERECO_API, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        String cache = gson.toJson(key);
        editor.putString(PREFERENCE_ENDERECO_API_KEY, cache);

        // commit writes synchronously, so the key is on disk before auth returns.
        editor.commit();
    }
}
