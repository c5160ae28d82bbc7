/*
 * Data filled from the server reply. Most fields are read-only through getters. Only titulo and
 * linkImagem can be set, so screens can overwrite them with the category's values, and the related
 * links are created lazily on first read.
 */
package br.org.galnonix.ici.appcuritiba.controller.client.response;

import br.org.galnonix.ici.appcuritiba.controller.client.response.categoria.CategoriaResponse;
import br.org.galnonix.ici.icilibrary.controller.client.Multimedia;

import java.util.ArrayList;
import java.util.List;

/**
 * City service, from /api/v4/servicos and the search. descricao is HTML. titulo and linkImagem are
 * the ones of its category, set by the screens, which show them in the bar and the header.
 */
public class ServicoResponse extends Multimedia {

    private int codigo;
    private String nome;
    private String titulo;
    private String descricao;
    private String telefone;
    private String horario;
    private String responsavel;
    private String linkCompartilhamento;
    /**
     * May be null as received; the getter replaces a null with a stored empty list.
     */
    private List<LinksRelacionadosResponse> linksRelacionados;
    private CategoriaResponse categoria;

    public int getCodigo() {
        return codigo;
    }

    public String getNome() {
        return nome;
    }

    public String getTitulo() {
        return titulo;
    }

    /**
     * Replaces the service's own title; the value received from the server is not kept.
     */
    public void setTitulo(String titulo) {
        this.titulo = titulo;
    }

    public String getDescricao() {
        return descricao;
    }

    public String getTelefone() {
        return telefone;
    }

    public String getHorario() {
        return horario;
    }

    public String getResponsavel() {
        return responsavel;
    }

    public String getLinkCompartilhamento() {
        return linkCompartilhamento;
    }

    /**
     * Never null: a service sent without links gives an empty list, since the screens iterate it.
     */
    public List<LinksRelacionadosResponse> getLinksRelacionados() {
        // The empty list is stored in the field, so later calls return the same instance and any
        // entries a caller adds are kept.
        if (linksRelacionados == null) {
            linksRelacionados = new ArrayList<>();
        }
        return linksRelacionados;
    }

    public CategoriaResponse getCategoria() {
        return categoria;
    }

    /**
     * Returns the field inherited from Multimedia, which stays null until setLinkImagem is called.
     */
    public String getLinkImagem() {
        return linkImagem;
    }

    public void setLinkImagem(String linkImagem) {
        this.linkImagem = linkImagem;
    }
}
