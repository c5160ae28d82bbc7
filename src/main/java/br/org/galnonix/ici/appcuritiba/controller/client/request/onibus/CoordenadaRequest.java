/*
 * Coordinate request that keeps latitude and longitude as strings plus a radius, and reports
 * "Endereco" from getClassName.
 */
package br.org.galnonix.ici.appcuritiba.controller.client.request.onibus;

import br.org.galnonix.ici.icilibrary.controller.client.request.Request;

public class CoordenadaRequest implements Request {

    private final static String CLASSE = "Endereco";

    public String Latitude;
    public String Longitude;
    /**
     * Raio is a boxed Integer, so the constructor accepts a null radius and stores it unchanged.
     */
    public Integer Raio;

    public CoordenadaRequest(String latitude, String longitude, Integer raio) {
        Latitude = latitude;
        Longitude = longitude;
        Raio = raio;
    }

    @Override
    public String getClassName() {
        return CLASSE;
    }
}
