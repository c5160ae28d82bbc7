/*
 * Holds the service-request summary that a client call returns: a title, a message, two counters
 * and a list of requests. Each request has a subject, a status text, a numeric status type and a
 * date kept as a string.
 */
package br.org.galnonix.ici.appcuritiba.controller.client.response.central156;

import br.org.galnonix.ici.icilibrary.controller.client.response.Response;

import java.util.List;

public class Central156Response extends Response {

    public String titulo;

    public String mensagemMinhaPrefs;
    public int totalSolicitacoes;

    public int totalSolicitacoesAbertas;

    public List<Solicitacao> solicitacoes;

    public static class Solicitacao {
        public String assunto;
        public String situacao;
        public int tipoSituacao;
        public String data;

        public Solicitacao() {
        }

        /**
         * Copies the tipo argument into tipoSituacao, while the other three fields keep their own
         * names.
         */
        public Solicitacao(String assunto, String situacao, int tipo, String data) {
            super();
            this.assunto = assunto;
            this.situacao = situacao;
            this.tipoSituacao = tipo;
            this.data = data;
        }
    }
}
