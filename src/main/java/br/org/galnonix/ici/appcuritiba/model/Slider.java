/*
 * Holder for one onboarding page: all three values are set by the constructor and only read
 * afterwards.
 */
package br.org.galnonix.ici.appcuritiba.model;

/**
 * One page of the onboarding: a drawable and its title and text.
 */
public class Slider {

    /**
     * A bare int resource id; nothing here checks that it names a drawable.
     */
    private int imagem;
    private String titulo;
    private String descricao;

    public Slider(int imagem, String titulo, String descricao) {
        this.imagem = imagem;
        this.titulo = titulo;
        this.descricao = descricao;
    }

    /**
     * Drawable resource id of the page image.
     */
    public int getImagem() {
        return imagem;
    }

    public String getTitulo() {
        return titulo;
    }

    public String getDescricao() {
        return descricao;
    }
}
