/*
 * Client for the Google Directions JSON endpoint. The key passed to the constructor is appended as
 * a query parameter to the base URL. Headers are left as the base class sets them, and errors are
 * wrapped in a plain BaseClientException.
 */
package br.org.galnonix.ici.icilibrary.controller.client.google;

import br.org.galnonix.ici.icilibrary.controller.client.BaseClient;
import br.org.galnonix.ici.icilibrary.controller.client.BaseClientException;

import java.net.URLConnection;

public class GoogleDirectionClient extends BaseClient {
    private String KEY;

    public GoogleDirectionClient(String key) {
        super();
        KEY = key;
    }


    @Override
    protected String getBaseUrl() {
        return "https://maps.googleapis.com/maps/api/directions/json?key="+KEY;
    }

    @Override
    protected void setHeaders(URLConnection con) throws Exception {
        super.setHeaders(con);
    }

    @Override
    protected BaseClientException getBaseException(String info) {
        return new BaseClientException(info);
    }
}
