// Plain stand-in for Google Maps' MapView, which Google Play services draws, so the code can run under
// Robolectric. It owns a stand-in GoogleMap and hands it over on the main looper.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

    private final GoogleMap mapa;

    public MapView(Context context) {
        this(context, null, 0);
    }

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mapa = new GoogleMap();
        this.mapa.setView(this);
    }

    MapView(Context context, GoogleMap mapa) {
        super(context);
        this.mapa = mapa;
        this.mapa.setView(this);
    }

    /**
     * Empty: the library's MapView needs this and its other lifecycle calls forwarded, while this
     * map works without any.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(mapa);
            }
        });
    }
}
