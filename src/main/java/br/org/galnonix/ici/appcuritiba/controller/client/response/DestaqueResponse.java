/*
 * Read-only data filled from the server reply and exposed through getters; setLinkImagem is the
 * only writer.
 */
package br.org.galnonix.ici.appcuritiba.controller.client.response;

import br.org.galnonix.ici.icilibrary.controller.client.Multimedia;

/**
 * Highlight card of the home screen. identificador is the id of the notice it opens; icone is the
 * image URL, copied into linkImagem to load it through the image cache.
 */
public class DestaqueResponse extends Multimedia {

    private int identificador;
    private String icone;
    private String titulo;
    private String descricao;

    public int getIdentificador() {
        return identificador;
    }

    public String getIcone() {
        return icone;
    }

    public String getTitulo() {
        return titulo;
    }

    public String getDescricao() {
        return descricao;
    }

    /**
     * Writes the field inherited from Multimedia; nothing in this class fills it from icone.
     */
    public void setLinkImagem(String linkImagem) {
        this.linkImagem = linkImagem;
    }
}
