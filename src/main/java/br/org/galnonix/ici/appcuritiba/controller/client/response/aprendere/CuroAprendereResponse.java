/*
 * Models a course-list reply whose entity is a list of courses, each with its description,
 * enrollment end, available seats, target audience and identifiers.
 */
package br.org.galnonix.ici.appcuritiba.controller.client.response.aprendere;

import java.util.List;

public class CuroAprendereResponse {
    public String descricao;
    public boolean sucesso;
    public List<Entidade> entidade;

    public class Entidade {
        public String cursoDescricao;
        public String orgaoSigla;
        public String inscricaoFim;
        public int vagasDisponiveis;
        public String publicoAlvo;
        public int acaoId;
    }
}
