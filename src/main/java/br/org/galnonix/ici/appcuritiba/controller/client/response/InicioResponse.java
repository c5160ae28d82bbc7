/*
 * Gathers highlights, categories, integrated items, a notification count, a digital identity, a
 * health entity and 156 central requests, each in a private field behind a getter and setter, and
 * extends no Response class. Most accessors follow the field names, but identidadeDigital is read
 * through getIdentidade and entidade through getAgendamento. Both of those fields are written
 * through overloads of setIdentidadeDigital, so the compile-time type of the argument decides
 * which field a call sets.
 */
package br.org.galnonix.ici.appcuritiba.controller.client.response;

import br.org.galnonix.ici.appcuritiba.controller.client.response.categoria.CategoriaResponse;
import br.org.galnonix.ici.appcuritiba.controller.client.response.central156.Central156Response;
import br.org.galnonix.ici.appcuritiba.controller.client.response.integrado.IntegradoResponse;
import br.org.galnonix.ici.appcuritiba.controller.client.response.saude.DadosSaudeResponse;

import java.util.List;

public class InicioResponse {

    private List<DestaqueResponse> destaques;
    private List<CategoriaResponse> categorias;
    private List<IntegradoResponse> integrados;
    /**
     * A primitive count that stays 0 until setNotificacoes is called.
     */
    private int notificacoes;
    private IdentidadeDigitalResponse identidadeDigital;
    private DadosSaudeResponse.Entidade entidade;
    private Central156Response solicitacoes;

    public List<DestaqueResponse> getDestaques() {
        return destaques;
    }

    public void setDestaques(List<DestaqueResponse> destaques) {
        this.destaques = destaques;
    }

    public List<CategoriaResponse> getCategorias() {
        return categorias;
    }

    public void setCategorias(List<CategoriaResponse> categorias) {
        this.categorias = categorias;
    }

    public List<IntegradoResponse> getIntegrados() {
        return integrados;
    }

    public void setIntegrados(List<IntegradoResponse> integrados) {
        this.integrados = integrados;
    }

    public int getNotificacoes() {
        return notificacoes;
    }

    public void setNotificacoes(int notificacoes) {
        this.notificacoes = notificacoes;
    }

    /**
     * Reads identidadeDigital, which only the IdentidadeDigitalResponse overload of
     * setIdentidadeDigital writes.
     */
    public IdentidadeDigitalResponse getIdentidade() {
        return identidadeDigital;
    }

    public void setIdentidadeDigital(IdentidadeDigitalResponse identidadeDigital) {
        this.identidadeDigital = identidadeDigital;
    }

    /**
     * Returns entidade, the object stored by the DadosSaudeResponse.Entidade overload of
     * setIdentidadeDigital.
     */
    public DadosSaudeResponse.Entidade getAgendamento() {
        return entidade;
    }

    /**
     * This overload writes entidade, not identidadeDigital. A call with a bare null argument
     * matches both overloads, and the compiler rejects it as ambiguous unless the null is cast to
     * one of the two types.
     */
    public void setIdentidadeDigital(DadosSaudeResponse.Entidade entidade) {
        this.entidade = entidade;
    }

    public Central156Response getSolicitacoes() {
        return solicitacoes;
    }

    public void setSolicitacoes(Central156Response solicitacoes) {
        this.solicitacoes = solicitacoes;
    }
}
