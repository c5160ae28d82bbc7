/*
 * Carries a line id, a direction and a position for a Request whose getClassName returns
 * "Veiculo".
 */
package br.org.galnonix.ici.appcuritiba.controller.client.request.onibus;

import br.org.galnonix.ici.icilibrary.controller.client.request.Request;

public class LinhaOnibusMaisProximoRequest implements Request {

    private final static String CLASSE = "Veiculo";

    public String linhaId;
    public String sentido;
    public Double latitude;
    public Double longitude;

    /**
     * Takes primitive doubles and autoboxes them into the Double fields, so the coordinates are
     * never null right after construction; only a later direct assignment can set them to null.
     */
    public LinhaOnibusMaisProximoRequest(String linhaId, String sentido, double latitude, double longitude) {
        this.linhaId = linhaId;
        this.sentido = sentido;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public String getClassName() {
        return CLASSE;
    }
}
