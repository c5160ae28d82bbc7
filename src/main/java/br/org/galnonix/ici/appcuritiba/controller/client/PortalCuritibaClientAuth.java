/*
 * Supplies the portal API key and keeps it in two places: in memory, and as JSON in the activity's
 * private shared preferences so it lasts across restarts. getAuthenticationKey loads the stored
 * copy on first use. When the key is missing or close to expiry, it calls auth, which posts the
 * app credential through an unauthenticated AppCuritibaApiPortalClient and stores the new key
 * through setKey. Every method locks on the class monitor, so a lookup and a renewal never run at
 * the same time.
 */
package br.org.galnonix.ici.appcuritiba.controller.client;

import android.content.Context;
import android.content.SharedPreferences;

import br.org.galnonix.ici.appcuritiba.controller.client.request.appCuritibaAutenticacao.AppCuritibaAutenticarRequest;
import br.org.galnonix.ici.appcuritiba.controller.client.response.appCuritibaAutenticacao.AppCuritibaAutenticarResponse;
import br.org.galnonix.ici.icilibrary.controller.client.ApiKey;
import br.org.galnonix.ici.icilibrary.controller.client.BaseClientException;
import br.org.galnonix.ici.icilibrary.controller.util.Constants;
import br.org.galnonix.ici.icilibrary.controller.util.DataUtil;
import br.org.galnonix.ici.icilibrary.controller.util.Util;

import com.google.gson.Gson;

import java.util.Date;

public class PortalCuritibaClientAuth {

    private static final int TIME_INTERVAL_HOUR = (1000 * 60) * 30;
    /**
     * Fallback lifetime of 24 hours, or 86,400,000 ms, used when the server sends no expiry.
     */
    private static final int VALID_TIME = (1000 * 60 * 60) * 24;
    private static final String PREFERENCE_PORTAL_API = "PREFERENCE_PORTAL_API";
    private static final String PREFERENCE_PORTAL_API_KEY = "PREFERENCE_PORTAL_API_KEY_release";

    private static ApiKey apiKey = null;

    public static String getAuthenticationKey() {
        synchronized (PortalCuritibaClientAuth.class) {

            // Preferences are read only when nothing is held in memory. After a failed renewal
            // this field is null again, so storage is read again.
            if (apiKey == null) {
                apiKey = getKey();
            }

            // Renova a chave se ausente, invalida ou a menos de 30 minutos de expirar
            if ((apiKey == null ||
                    Util.temValor(apiKey.key) == false ||
                    apiKey.time <= 0 ||
                    (new Date().getTime() >= (apiKey.time - TIME_INTERVAL_HOUR)))) {

                // The key is renewed once now reaches its expiry minus TIME_INTERVAL_HOUR
                // (1,800,000 ms). If auth fails, a null key is stored and returned.
                apiKey = auth();

                return apiKey == null ? null : apiKey.key;
            } else {
                return apiKey.key;
            }
        }
    }

    private synchronized static ApiKey auth() {
        AppCuritibaAutenticarRequest request = new AppCuritibaAutenticarRequest("YOUR_PORTAL_APP_KEY");

        try {
            // The client is built without authentication because an authenticated one would call
            // getAuthenticationKey and loop back here.
            AppCuritibaAutenticarResponse result = new AppCuritibaApiPortalClient(false).doPost(AppCuritibaApiPortalClient.PORTAL_AUTENTICAR, request, AppCuritibaAutenticarResponse.class);
            if (result != null && Util.temValor(result.secret)) {

                Date secretValidoAte = null;

                if (Util.temValor(result.secretValidoAte)) {
                    secretValidoAte = DataUtil.formatarDataGoogleApiParaDate(result.secretValidoAte);
                }
                // Expiry is in epoch milliseconds: secretValidoAte when it converts, otherwise now
                // plus VALID_TIME.
                long time = secretValidoAte != null ? secretValidoAte.getTime() : (System.currentTimeMillis() + VALID_TIME);

                ApiKey apiKey = new ApiKey(result.secret, time);
                setKey(apiKey);
                return apiKey;
            }
        } catch (BaseClientException ex) {
            ex.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A network or parse failure, or a reply with no secret, gives null and leaves the stored
        // key unchanged.
        return null;
    }

    private synchronized static void setKey(ApiKey key) {
        SharedPreferences config = Constants.activity.getSharedPreferences(PREFERENCE_PORTAL_API, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = config.edit();
        editor.putString(PREFERENCE_PORTAL_API_KEY, new Gson().toJson(key));

        // commit writes synchronously, so the key is persisted before auth returns.
        editor.commit();
    }

    private static ApiKey getKey() {
        synchronized (PortalCuritibaClientAuth.class) {
            Gson gson = new Gson();
            // Constants.activity must be set before the first key lookup.
            SharedPreferences sharedpreferences = Constants.activity.getSharedPreferences(PREFERENCE_PORTAL_API, Context.MODE_PRIVATE);
            if (sharedpreferences != null) {
                return gson.fromJson(sharedpreferences.getString(PREFERENCE_PORTAL_API_KEY, ""), ApiKey.class);
            } else {
                return null;
            }
        }
    }
}
