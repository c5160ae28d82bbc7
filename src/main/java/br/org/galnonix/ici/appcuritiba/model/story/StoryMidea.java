/*
 * Holds one URL and its type string, both fixed by the constructor. tipo is stored as given and is
 * not checked against the listed types.
 */
package br.org.galnonix.ici.appcuritiba.model.story;

/**
 * One media item of a story: its URL and its type as the server names it (PNG, JPG, JPEG, GIF or
 * MP4), which FullScreenActivity turns into a mime type.
 */
public class StoryMidea {

    private String urlStorie;
    private String tipo;

    public StoryMidea(String urlStorie, String tipo) {
        this.urlStorie = urlStorie;
        this.tipo = tipo;
    }

    public String getUrlStorie() {
        return urlStorie;
    }

    public String getTipo() {
        return tipo;
    }
}
