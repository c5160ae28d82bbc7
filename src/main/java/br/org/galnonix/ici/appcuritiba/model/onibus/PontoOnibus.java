/*
 * Describes a bus stop on a line: its name, type, direction and sequence, its position as latitude
 * and longitude text, and the lines serving it. The Marker, Polyline and index fields are
 * transient, so serialization of this object leaves them out.
 */
package br.org.galnonix.ici.appcuritiba.model.onibus;

import br.org.galnonix.ici.icilibrary.controller.client.response.Response;
import br.org.galnonix.ici.icilibrary.controller.util.Util;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import java.util.List;

public class PontoOnibus extends Response {

	public String id;
    public String linhaId;

	public String nome;
    public String tipo;

	public String itinerario;

	public int sequencia;
	public String sentido;

	public String latitude;
	public String longitude;

    public int distancia;

    public List<LinhaOnibus> linhas;

    public String grupo;

    public String pontoId;

    public transient Marker marker;
    public transient Polyline polyline;

    public transient int index;

    /**
     * Returns null when either coordinate fails Util.temValor or does not parse as a double, so
     * callers must handle a missing point.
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

    /**
     * Drops everything from the first "(" and trims, so "Terminal (ida)" gives "Terminal". Text
     * without a parenthesis comes back trimmed, and a direction failing Util.temValor gives an
     * empty string.
     */
    public String getSentidoResumido() {
        if (Util.temValor(this.sentido)) {
            int index1 = this.sentido.indexOf("(");
            if (index1 != -1) {
                return this.sentido.substring(0, index1).trim();
            }
            return this.sentido.trim();
        }

        return "";
    }

    @Override
    public String toString() {
        return this.nome;
    }
}
