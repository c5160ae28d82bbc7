/*
 * Holds one service-point entry parsed from JSON, and converts its latitude and longitude text
 * into a map coordinate.
 */
package br.org.galnonix.ici.icilibrary.controller.util.urbs;

import br.org.galnonix.ici.icilibrary.controller.util.Util;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

public class CartaoTransporteAtendimentoResponse {

    public String nome;

    public String endereco;

    public List<String> telefones;

    public String latitude;

    public String longitude;

    /**
     * Distance cached by the sort in UrbsUtil; -1 means it is not yet computed or the entry has no
     * usable coordinate.
     */
    public double distancia = -1;

    public class TelefoneResponse {
        public String telefone;
    }

    /**
     * Returns null when either text is empty or cannot be parsed as a double.
     */
    public LatLng getCoordenada() {
        LatLng coordenada = null;

        if (Util.temValor(this.latitude) && Util.temValor(this.longitude)) {
            try {
                double latitude = Double.parseDouble(this.latitude);
                double longitude = Double.parseDouble(this.longitude);
                coordenada = new LatLng(latitude, longitude);
            } catch (Exception exception){}
        }

        return coordenada;
    }
}
