// Plain stand-in for Google Maps' SupportMapFragment (drawn by Google Play services), so the code can
// run under Robolectric: it owns a stand-in GoogleMap and hands it over on the main looper.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class SupportMapFragment extends Fragment {

    private final GoogleMap mapa = new GoogleMap();

    public SupportMapFragment() {
    }

    public static SupportMapFragment newInstance() {
        return new SupportMapFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new MapView(inflater.getContext(), mapa);
    }

    @Override
    public void onDestroyView() {
        mapa.setView(null);
        super.onDestroyView();
    }

    /** Answers on the main looper, never from inside this call. */
    public void getMapAsync(final OnMapReadyCallback callback) {
        // Answers even when the fragment has no view yet; the library's fragment waits for its map
        // to be created first.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(mapa);
            }
        });
    }
}
