/*
 * Response tree for the initial data. Its Entidade carries a mensagem, a token and a validade
 * string plus lists of Perfil and Curso. Each Perfil has a current Agenda and a proximaAgenda
 * list, and each Agenda holds one dataAula with its place, time and presence flags.
 */
package br.org.galnonix.ici.appcuritiba.controller.client.response.aprendere;

import br.org.galnonix.ici.icilibrary.controller.client.response.Response;

import java.util.List;

public class DadosAprendereInicialResponse extends Response {

    public Entidade entidade;

    /**
     * These classes are inner, not static, so in Java every instance is tied to an enclosing
     * DadosAprendereInicialResponse.
     */
    public class Entidade {

        public String mensagem;
        public String token;
        public String validade;
        public List<Perfil> perfis;
        public List<Curso> cursos;

    }

    public class Curso {

        public int acaoId;
        public String cursoDescricao;
        public String inscricaoFim;
        public String orgaoSigla;
        public String publicoAlvo;
        public int vagasDisponiveis;
    }

    public class Perfil {

        public Agenda agenda;
        public List<Agenda> proximaAgenda;
        public int id;
        public int tipo;
        public String tipoPerfil;
    }


    public class Agenda {
        public String dataAula;
        public String dataAulaDesc;
        public String descricaoCurso;
        public String endereco;
        public String local;
        public String horario;
        public String espaco;
        public String qrcode;
        public int gradeId;
        public int turma;
        public boolean ead;
        /**
         * There are three separate flags, permitePresenca, permitePresencaGeo and
         * permitePresencaQrcode, and nothing in this class relates them to each other.
         */
        public boolean permitePresenca;
        public boolean permitePresencaGeo;
        public boolean permitePresencaQrcode;


    }


}
