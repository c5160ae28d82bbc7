/*
 * Named transit stop whose location uses the Maps SDK LatLng type, not this package's.
 */
package br.org.galnonix.ici.icilibrary.controller.client.google;

public class LineStop {
    public String name;
    public com.google.android.gms.maps.model.LatLng location;
}
