// Plain stand-in for Google Maps' Marker (the map is drawn by Google Play services), so the code can
// run under Robolectric. A test reads a marker's position, title, tag, z-index and info window.
package com.google.android.gms.maps.model;

public final class Marker {

    /** The map's side of a marker: GoogleMap implements it, as the real one does behind the scenes. */
    public interface Dono {
        void remover(Marker marker);

        void mostrarInfoWindow(Marker marker);

        void esconderInfoWindow(Marker marker);

        boolean isInfoWindowAberta(Marker marker);
    }

    private final Dono dono;
    private LatLng position;
    private String title;
    private BitmapDescriptor icon;
    private float zIndex;
    private Object tag;
    private boolean removido;

    public Marker(MarkerOptions options, Dono dono) {
        this.dono = dono;
        this.position = options.getPosition();
        this.title = options.getTitle();
        this.icon = options.getIcon();
        this.zIndex = options.getZIndex();
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public float getZIndex() {
        return zIndex;
    }

    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    /** Takes the marker off its map; later calls do nothing. */
    public void remove() {
        if (!removido) {
            removido = true;
            dono.remover(this);
        }
    }

    public void showInfoWindow() {
        if (!removido) {
            dono.mostrarInfoWindow(this);
        }
    }

    public void hideInfoWindow() {
        dono.esconderInfoWindow(this);
    }

    public boolean isInfoWindowShown() {
        return !removido && dono.isInfoWindowAberta(this);
    }

    @Override
    public String toString() {
        return "Marker{position=" + position + ", title=" + title + ", zIndex=" + zIndex + ", icon=" + icon + "}";
    }
}
