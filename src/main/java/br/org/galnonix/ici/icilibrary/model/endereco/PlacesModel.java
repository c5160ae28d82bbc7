/*
 * Plain holder for a place's id, name and text coordinates.
 */
package br.org.galnonix.ici.icilibrary.model.endereco;

public class PlacesModel {
    public String id;
    public String Latitude;
    public String Longitude;
    public String name;

}
