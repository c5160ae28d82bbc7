/*
 * Holds one direction of a line's route as a shape value and a list of Ponto coordinates. The
 * transient Polyline keeps the drawn route out of serialization.
 */
package br.org.galnonix.ici.appcuritiba.model.onibus;

import br.org.galnonix.ici.icilibrary.controller.client.response.Response;
import br.org.galnonix.ici.icilibrary.controller.util.Util;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;

import java.util.List;

public class TrajetoLinhaOnibus extends Response {

    public String linhaId;

    public String sentido;

    public String shape;

    public List<Ponto> pontos;

    public transient Polyline polyline;

    /**
     * A non-static inner class, so each Ponto needs an enclosing TrajetoLinhaOnibus instance to be
     * created.
     */
    public class Ponto {
        public int id;
        public String latitude;
        public String longitude;

        /**
         * Returns null when either coordinate fails Util.temValor or does not parse as a double.
         */
        public LatLng getCoordenada() {
            if (!Util.temValor(this.latitude) || !Util.temValor(this.longitude)) {
                return null;
            }

            try {
                double lat = Double.parseDouble(this.latitude);
                double lng = Double.parseDouble(this.longitude);

                return new LatLng(lat, lng);
            } catch (Exception ignore) {}

            return null;
        }
    }
}
