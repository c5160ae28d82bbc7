/*
 * Response holding a list of Solicitacao entries plus two counts, a total and an open total. Each
 * Solicitacao carries assunto and situacao text, a numeric tipoSituacao and a data string.
 */
package br.org.galnonix.ici.appcuritiba.controller.client.response;

import br.org.galnonix.ici.icilibrary.controller.client.response.Response;

import java.util.List;

public class Central156Response extends Response {

    public List<Solicitacao> solicitacoes;
    /**
     * The counts are separate fields, and nothing in this class derives them from solicitacoes.
     */
    public int totalSolicitacoes;
    public int totalSolicitacoesAbertas;

    public static class Solicitacao {

        public String assunto;
        public String situacao;
        public int tipoSituacao;
        public String data;

        /**
         * Leaves every field at its default (null or 0) so an instance can be filled field by
         * field.
         */
        public Solicitacao() {
        }

        public Solicitacao(final String assunto,
                           final String situacao,
                           final int tipoSituacao,
                           final String data) {
            this.assunto = assunto;
            this.situacao = situacao;
            this.tipoSituacao = tipoSituacao;
            this.data = data;
        }
    }
}
