// Plain stand-in for Google Maps' GoogleMap (drawn by Google Play services, silent under Robolectric),
// so the code can run under Robolectric: it keeps markers, polylines and camera for a test to read.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class GoogleMap {

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private final List<Marker> marcadores = new CopyOnWriteArrayList<>();
    private final List<Polyline> polylines = new CopyOnWriteArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Dono dono = new Dono();

    private View view;
    private CameraPosition camera = CameraPosition.fromLatLngZoom(new LatLng(0, 0), CameraUpdate.ZOOM_MINIMO);
    private boolean paradaPendente;
    private boolean myLocationEnabled;
    private final int[] padding = new int[4];

    private OnMarkerClickListener onMarkerClickListener;
    private OnMapClickListener onMapClickListener;
    private OnCameraIdleListener onCameraIdleListener;
    private OnInfoWindowClickListener onInfoWindowClickListener;
    private InfoWindowAdapter infoWindowAdapter;

    private Marker marcadorComInfoWindow;
    private View infoWindowView;

    GoogleMap() {
    }

    /** The view the map is shown in; its size is used to fit bounds. */
    void setView(View view) {
        this.view = view;
    }

    public Marker addMarker(MarkerOptions options) {
        if (options.getPosition() == null) {
            throw new IllegalArgumentException("latlng cannot be null - a position is required.");
        }
        Marker marker = new Marker(options, dono);
        marcadores.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options, dono);
        polylines.add(polyline);
        return polyline;
    }

    /** Removes every marker and polyline. */
    public void clear() {
        for (Marker marker : new ArrayList<>(marcadores)) {
            marker.remove();
        }
        for (Polyline polyline : new ArrayList<>(polylines)) {
            polyline.remove();
        }
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.aplicar(camera, view);
        avisarParada();
    }

    /** Moves at once; the camera-idle listener hears of it as after an animation. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMyLocationEnabled(boolean enabled) {
        // Stored without any permission check; the library's map throws SecurityException when the
        // app lacks location permission.
        this.myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    /**
     * Stored only; unlike the library's map, padding here moves neither the camera's centre nor
     * any bounds fit.
     */
    public void setPadding(int left, int top, int right, int bottom) {
        padding[0] = left;
        padding[1] = top;
        padding[2] = right;
        padding[3] = bottom;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        this.onMarkerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        this.onMapClickListener = listener;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        this.onCameraIdleListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        this.onInfoWindowClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        this.infoWindowAdapter = adapter;
    }

    /** One camera-idle call on the main looper after one or more moves, as the map does when it stops. */
    private synchronized void avisarParada() {
        if (paradaPendente) {
            return;
        }
        paradaPendente = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (GoogleMap.this) {
                    paradaPendente = false;
                }
                if (onCameraIdleListener != null) {
                    onCameraIdleListener.onCameraIdle();
                }
            }
        });
    }

    // For tests: what the map shows, and the user's taps.

    /** The markers on the map now, in the order they were added. */
    public List<Marker> getMarcadores() {
        return Collections.unmodifiableList(new ArrayList<>(marcadores));
    }

    /** The polylines on the map now, in the order they were added. */
    public List<Polyline> getPolylines() {
        return Collections.unmodifiableList(new ArrayList<>(polylines));
    }

    /** The view the info window adapter gave for the open info window, or null. */
    public View getInfoWindowView() {
        return infoWindowView;
    }

    /** A tap on a marker: the listener first; unless it consumes the tap, the info window opens and the camera centres on it. */
    public void clicarMarcador(Marker marker) {
        if (!marcadores.contains(marker)) {
            return;
        }
        if (onMarkerClickListener != null && onMarkerClickListener.onMarkerClick(marker)) {
            return;
        }
        marker.showInfoWindow();
        animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
    }

    /** A tap on the map away from markers; it also closes the open info window. */
    public void clicarMapa(LatLng point) {
        if (marcadorComInfoWindow != null) {
            marcadorComInfoWindow.hideInfoWindow();
        }
        if (onMapClickListener != null) {
            onMapClickListener.onMapClick(point);
        }
    }

    /** A tap on the open info window. */
    public void clicarInfoWindow() {
        if (marcadorComInfoWindow != null && onInfoWindowClickListener != null) {
            onInfoWindowClickListener.onInfoWindowClick(marcadorComInfoWindow);
        }
    }

    private class Dono implements Marker.Dono, Polyline.Dono {

        @Override
        public void remover(Marker marker) {
            esconderInfoWindow(marker);
            marcadores.remove(marker);
        }

        @Override
        public void remover(Polyline polyline) {
            polylines.remove(polyline);
        }

        /** The adapter's window, else its contents; with neither, the default window needs a title. */
        @Override
        public void mostrarInfoWindow(Marker marker) {
            View conteudo = null;
            if (infoWindowAdapter != null) {
                conteudo = infoWindowAdapter.getInfoWindow(marker);
                if (conteudo == null) {
                    conteudo = infoWindowAdapter.getInfoContents(marker);
                }
            }
            if (conteudo == null && marker.getTitle() == null) {
                return;
            }
            marcadorComInfoWindow = marker;
            infoWindowView = conteudo;
        }

        @Override
        public void esconderInfoWindow(Marker marker) {
            if (marcadorComInfoWindow == marker) {
                marcadorComInfoWindow = null;
                infoWindowView = null;
            }
        }

        @Override
        public boolean isInfoWindowAberta(Marker marker) {
            return marcadorComInfoWindow == marker;
        }
    }
}
