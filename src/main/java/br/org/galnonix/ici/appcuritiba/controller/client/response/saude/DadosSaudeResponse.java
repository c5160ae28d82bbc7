/*
 * Health data reply: a success flag and one Entidade that groups a title, a message, the
 * appointment list, the message list and text about the appointments.
 */
package br.org.galnonix.ici.appcuritiba.controller.client.response.saude;

import br.org.galnonix.ici.icilibrary.controller.client.response.Response;

import java.util.List;

public class DadosSaudeResponse extends Response {

    public Entidade entidade;
    public boolean sucesso;

    /**
     * Inner class that reuses DadosSaudeMensagens for its message list, the same type that
     * DadosSaudeMensagensResponse lists.
     */
    public class Entidade {

        public String titulo;

        public String mensagem;

        public List<Agendamento> agendamentos;

        public List<DadosSaudeMensagens> mensagens;

        public String msgAgendamentos;

        public String descricao;
    }

    /**
     * One scheduled appointment. The date and hour appear both split and as the combined
     * dtHoraAgendamento string, and all of them stay as text.
     */
    public class Agendamento  {

        public String data;
        public String hora;
        public String dsEnderecoUnidade;
        public String nmEstabelecimento;
        public String dsTipoAgendamento;
        public String dtHoraAgendamento;
    }
}
