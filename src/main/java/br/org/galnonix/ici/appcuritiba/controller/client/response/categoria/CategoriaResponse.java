/*
 * Read-only category data filled from the reply. id and identificador are separate fields, and
 * neither is derived from the other. setLinkImagem is the only writer.
 */
package br.org.galnonix.ici.appcuritiba.controller.client.response.categoria;

import br.org.galnonix.ici.icilibrary.controller.client.Multimedia;

/**
 * Service category, from /api/v4/categorias and from the home reply. identificador picks the home
 * tile; icone is the image URL, copied into linkImagem to load it through the image cache.
 */
public class CategoriaResponse extends Multimedia {

    private int id;
    private int identificador;
    private String nome;
    private String titulo;
    private String icone;

    public int getId() {
        return id;
    }

    public int getIdentificador() {
        return identificador;
    }

    public String getNome() {
        return nome;
    }

    public String getTitulo() {
        return titulo;
    }

    public String getIcone() {
        return icone;
    }

    public String getLinkImagem() {
        return linkImagem;
    }

    /**
     * Writes the field inherited from Multimedia; icone is not copied here automatically.
     */
    public void setLinkImagem(String linkImagem) {
        this.linkImagem = linkImagem;
    }
}
