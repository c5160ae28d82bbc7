/*
 * Lists the places where books can be found. Each entry has text coordinates, book data and a map
 * Marker, which the transient modifier keeps out of serialization.
 */
package br.org.galnonix.ici.appcuritiba.controller.client.response.livro;

import br.org.galnonix.ici.icilibrary.controller.client.response.Response;
import br.org.galnonix.ici.icilibrary.controller.util.Util;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.List;

public class LocalizacaoLivrosResponse extends Response {
    public boolean sucesso;
    public String descricao;
    public List<Entidade> entidade;

    public class Entidade {
        public int qrCodeId;
        public String nomeLocal;
        public String endereco;
        public String latitude;
        public String longitude;
        public int livroId;
        public String titulo;
        public String resumo;
        public boolean vinculado;
        public transient Marker marker;

        /**
         * Both strings must have a value and parse as doubles. "-25.4" and "-49.2" give a LatLng,
         * while an empty or unparseable value such as "abc" returns null instead of throwing.
         */
        public LatLng getCoordenada() {
            if (Util.temValor(latitude) && Util.temValor(longitude)) {
                try {
                    double lat = Double.parseDouble(latitude);
                    double longi = Double.parseDouble(longitude);
                    return new LatLng(lat, longi);
                } catch (Exception e) {
                    return null;
                }
            } else {
                return null;
            }
        }

    }
}
