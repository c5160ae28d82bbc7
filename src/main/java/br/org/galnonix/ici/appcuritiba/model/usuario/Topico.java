/*
 * Mutable bean with a no-argument constructor and setters, so a topic is built field by field
 * before it is sent. tipoTopico is a bare int, and values outside 1 to 4 are not rejected here.
 */
package br.org.galnonix.ici.appcuritiba.model.usuario;

/**
 * Push topic registered for a user, as listed in Usuario.topicos and sent to the server when a
 * topic is added or removed. tipoTopico: 1 = geral, 2 = bairro, 3 = faixa etaria, 4 = defesa civil.
 */
public class Topico {

    private int usuarioId;
    private String topico;
    private int tipoTopico;

    public Topico() {
    }

    public void setUsuarioId(int usuarioId) {
        this.usuarioId = usuarioId;
    }

    public String getTopico() {
        return topico;
    }

    public void setTopico(String topico) {
        this.topico = topico;
    }

    public int getTipoTopico() {
        return tipoTopico;
    }

    public void setTipoTopico(int tipoTopico) {
        this.tipoTopico = tipoTopico;
    }
}
