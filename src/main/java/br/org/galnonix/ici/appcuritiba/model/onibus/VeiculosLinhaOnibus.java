/*
 * Holds one vehicle's live position, update time, timetable and situation for a line. Helper
 * methods turn a situation label into drawables for its map pin and its status circle. The Marker
 * is transient, so it stays out of serialization.
 */
package br.org.galnonix.ici.appcuritiba.model.onibus;

import br.org.galnonix.ici.appcuritiba.R;
import br.org.galnonix.ici.icilibrary.controller.client.response.Response;
import br.org.galnonix.ici.icilibrary.controller.util.Util;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

public class VeiculosLinhaOnibus extends Response {

    public String id;

    public String linhaId;

    public String tipo;

    public String sentido;

    public String latitude;

    public String longitude;

    public String atualizado;

    public int atualizadoMinutos;

    public String tabelaHorario;

    public String situacao;

    public int adaptado;

    public transient Marker marker;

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

    /**
     * Uses the situacao argument rather than the field. Labels must match exactly, accent
     * included, so "NO HORARIO" gets the default icn_onibus_2, and a null argument throws
     * NullPointerException.
     */
    public int getPinVeiculoLinha(String situacao) {
        switch (situacao) {
            case "NO HORÁRIO":
                return R.drawable.icn_status_no_horario;

            case "ADIANTADO":
                return R.drawable.icn_status_adiantado;

            case "ATRASADO":
                return R.drawable.icn_status_atrasado;

            default:
                return R.drawable.icn_onibus_2;
        }
    }

    /**
     * Matches the same labels as getPinVeiculoLinha, but unknown labels return 0. That is not a
     * valid resource id, so callers must check it before using the result.
     */
    public int getCorSituacaoVeiculo(String situacao) {
        switch (situacao) {
            case "NO HORÁRIO":
                return R.drawable.template_circle_situacao_veiculo_horario;

            case "ADIANTADO":
                return R.drawable.template_circle_situacao_veiculo_adiantado;

            case "ATRASADO":
                return R.drawable.template_circle_situacao_veiculo_atrasado;

            default:
                return 0;
        }
    }
}
