// Plain stand-in for Google Maps' CameraUpdate (the map is drawn by Google Play services), so the code
// can run under Robolectric: a camera move that GoogleMap applies to its camera.
package com.google.android.gms.maps;

import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {

    static final float ZOOM_MINIMO = 2f;
    static final float ZOOM_MAXIMO = 21f;
    /** The world is this many dp wide at zoom 0. */
    private static final double LADO_MUNDO_DP = 256.0;

    private final LatLng alvo;
    private final Float zoom;
    private final LatLngBounds limites;
    private final int margem;

    CameraUpdate(LatLng alvo, Float zoom, LatLngBounds limites, int margem) {
        this.alvo = alvo;
        this.zoom = zoom;
        this.limites = limites;
        this.margem = margem;
    }

    static float limitarZoom(float zoom) {
        return Math.max(ZOOM_MINIMO, Math.min(ZOOM_MAXIMO, zoom));
    }

    /** The camera after this move; view gives the map's size (the screen's while it has none). */
    CameraPosition aplicar(CameraPosition atual, View view) {
        if (limites == null) {
            return new CameraPosition(alvo, zoom != null ? limitarZoom(zoom) : atual.zoom, atual.tilt, atual.bearing);
        }
        DisplayMetrics metricas = view != null ? view.getResources().getDisplayMetrics()
                : Resources.getSystem().getDisplayMetrics();
        // With no laid-out view the screen's size is used; the library's map throws for this
        // update while its size is still zero.
        int larguraPx = view != null && view.getWidth() > 0 ? view.getWidth() : metricas.widthPixels;
        int alturaPx = view != null && view.getHeight() > 0 ? view.getHeight() : metricas.heightPixels;
        double densidade = metricas.density > 0 ? metricas.density : 1.0;
        // Only the update's padding is taken off here; the library's fit also keeps the map's
        // setPadding margins free.
        double larguraDp = Math.max(1, larguraPx - 2 * margem) / densidade;
        double alturaDp = Math.max(1, alturaPx - 2 * margem) / densidade;

        double fracaoLng = (limites.northeast.longitude - limites.southwest.longitude) / 360.0;
        double fracaoLat = (mercator(limites.northeast.latitude) - mercator(limites.southwest.latitude)) / (2 * Math.PI);
        double zoomLng = fracaoLng > 0 ? log2(larguraDp / (fracaoLng * LADO_MUNDO_DP)) : ZOOM_MAXIMO;
        double zoomLat = fracaoLat > 0 ? log2(alturaDp / (fracaoLat * LADO_MUNDO_DP)) : ZOOM_MAXIMO;
        return new CameraPosition(limites.getCenter(), limitarZoom((float) Math.min(zoomLng, zoomLat)), 0f, 0f);
    }

    private static double mercator(double latitude) {
        double lat = Math.max(-85.0, Math.min(85.0, latitude));
        return Math.log(Math.tan(Math.PI / 4 + Math.toRadians(lat) / 2));
    }

    private static double log2(double valor) {
        return Math.log(valor) / Math.log(2);
    }
}
