/*
 * Obtains and caches the API key used by AppCuritibaClient. The key lives in a static field,
 * backed by a JSON copy in shared preferences so it survives restarts. getAuthenticationKey loads
 * that copy on first use, then asks the token endpoint for a new key when the cached one is
 * missing, empty or near its expiry. Every path locks on the class object, so concurrent callers
 * wait on a single refresh.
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

import java.util.Calendar;
import java.util.Date;

public class AppCuritibaClientAuth {

    private static final String PREFERENCE_MOBILE_API = "PREFERENCE_MOBILE_API";
    private static final String PREFERENCE_MOBILE_API_KEY = "PREFERENCE_MOBILE_API_KEY_release";
    /**
     * Refresh margin of 30*60*1000 = 1,800,000 ms, or 30 minutes, before expiry.
     */
    private static final int TIME_INTERVAL_HOUR = 30*60*1000;
    /**
     * Fallback lifetime of 86,400,000 ms, or 24 hours, used when the response gives no parsable
     * expiry.
     */
    private static final int VALID_TIME = 24*60*60*1000;

    private static ApiKey apiKey;

    public static String getAuthenticationKey() {
        synchronized (AppCuritibaClientAuth.class) {
            if (apiKey == null) {
                apiKey = getKey();
            }
            // Refreshes when now is within the margin of time. For example, with time at 12:00, a
            // call at 11:29 reuses the key and one at 11:31 fetches a new one. A failed refresh
            // leaves apiKey null, so the next call reloads from preferences and tries again.
            if (apiKey == null || !Util.temValor(apiKey.key) || apiKey.time <= 0 || Calendar.getInstance().getTimeInMillis() >= apiKey.time - TIME_INTERVAL_HOUR) {
                apiKey = auth();
                if (apiKey != null)
                    return apiKey.key;
                else
                    return null;
            } else {
                return apiKey.key;
            }
        }
    }


    private static synchronized ApiKey auth() {
        ApiKey result = null;
        String token = "YOUR_APP_TOKEN";
        AppCuritibaAutenticarRequest request = new AppCuritibaAutenticarRequest(token);
        try {
            // Built with false so the token request carries no Authorization header and does not
            // call back into getAuthenticationKey.
            AppCuritibaClient client = new AppCuritibaClient(false);
            AppCuritibaAutenticarResponse response = client.doPost(AppCuritibaClient.APPCURITIBA_AUTENTICAR, request, AppCuritibaAutenticarResponse.class);
            if (response != null && Util.temValor(response.secret)) {
                Date expira = null;
                if (Util.temValor(response.secretValidoAte)) {
                    expira = DataUtil.formatarDataGoogleApiParaDate(response.secretValidoAte);
                }

                // Expiry comes from secretValidoAte when it parses to a date, otherwise it is now
                // plus VALID_TIME.
                long time = VALID_TIME + System.currentTimeMillis();
                if (expira != null) {
                    time = expira.getTime();
                }
                result = new ApiKey(response.secret, time);
                // The key is persisted only on success. Any exception is printed and the method
                // returns null.
                setKey(result);
            }
        } catch (BaseClientException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private static synchronized void setKey(ApiKey apiKey) {
        SharedPreferences preferences = Constants.activity.getSharedPreferences(PREFERENCE_MOBILE_API, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        Gson gson = new Gson();
        editor.putString(PREFERENCE_MOBILE_API_KEY, gson.toJson(apiKey));
        // commit writes synchronously, so the stored key is saved before auth returns.
        editor.commit();
    }

    private static ApiKey getKey() {
        synchronized (AppCuritibaClientAuth.class) {
            Gson gson = new Gson();
            SharedPreferences preferences = Constants.activity.getSharedPreferences(PREFERENCE_MOBILE_API, Context.MODE_PRIVATE);
            if (preferences == null) {
                return null;
            } else {
                String json = preferences.getString(PREFERENCE_MOBILE_API_KEY, "");
                ApiKey key = gson.fromJson(json, ApiKey.class);
                return key;
            }
        }
    }
}
