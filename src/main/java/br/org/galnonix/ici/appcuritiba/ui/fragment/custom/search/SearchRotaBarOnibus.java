/*
 * Behaves like SearchRota, except that a route request with a missing coordinate shows a toast
 * instead of doing nothing.
 */
package br.org.galnonix.ici.appcuritiba.ui.fragment.custom.search;

import android.content.Context;
import android.util.AttributeSet;

import br.org.galnonix.ici.appcuritiba.R;
import br.org.galnonix.ici.icilibrary.controller.task.MapaLocalTask;

import com.google.android.gms.maps.model.LatLng;

/**
 * Extensão de {@link SearchRota} que avisa o usuario quando nao ha coordenadas
 * suficientes para determinar a rota.
 */
public class SearchRotaBarOnibus extends SearchRota {

    public SearchRotaBarOnibus(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SearchRotaBarOnibus(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchRotaBarOnibus(Context context) {
        super(context);
    }

    @Override
    public void determinarRota() {
        final LatLng origem = enderecoOrigem.getCoordenada();
        final LatLng destino = enderecoDestino.getCoordenada();

        if (origem != null && destino != null) {
            MapaLocalTask task =  new MapaLocalTask(this, 29, origem, destino, fragment.codigoLicenca, activity.getString(R.string.google_maps_key_direction));
            fragment.getTaskService().addTask(task);
        } else {
            activity.showLongToast("Não foi possível determinar a rota.");
        }
    }

}
