// Plain stand-in for Firebase Cloud Messaging's message (Google's cloud service, not served in full),
// so the code can run under Robolectric. A test builds one from a Bundle or with the Builder.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {

    private final Map<String, String> data = new HashMap<>();

    /** The string extras become the data payload; the transport's own keys are left out. */
    @SuppressWarnings("deprecation")
    public RemoteMessage(Bundle bundle) {
        if (bundle != null) {
            for (String chave : bundle.keySet()) {
                Object valor = bundle.get(chave);
                if (valor instanceof String && !chave.startsWith("google.") && !chave.startsWith("gcm.")
                        && !chave.equals("from") && !chave.equals("collapse_key") && !chave.equals("message_type")) {
                    data.put(chave, (String) valor);
                }
            }
        }
    }

    public Map<String, String> getData() {
        return Collections.unmodifiableMap(data);
    }

    public static class Builder {
        private final Bundle bundle = new Bundle();

        public Builder(String to) {
            bundle.putString("google.to", to);
        }

        public Builder addData(String key, String value) {
            bundle.putString(key, value);
            return this;
        }

        public RemoteMessage build() {
            return new RemoteMessage(bundle);
        }
    }
}
