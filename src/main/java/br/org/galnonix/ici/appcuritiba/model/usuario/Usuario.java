package br.org.galnonix.ici.appcuritiba.model.usuario;

import br.org.galnonix.ici.icilibrary.controller.client.request.Request;

import java.util.ArrayList;
import java.util.List;

/**
 * User record, also sent as a request body; fields start with sentinel values until filled.
 */
public class Usuario implements Request {

    public int id = 0;
    public String guid = null;
    /**
     * -1 marks the document type as not yet chosen, since 0 may be a real value.
     */
    public int tipoDocumento = -1;
    public String documento = "";
    public String nome = "";
    public String email = "";
    public int genero = 0;
    public String dataNascimento = "";
    public String cep = "";
    public String logradouro = "";
    /**
     * -1 means no house number has been entered.
     */
    public int numero = -1;
    public String complemento = "";
    public String bairro = "";
    public String cidade = "";
    public String uf = "";
    public String latitude = null;
    public String longitude = null;
    public String sessaoCidadao;
    public boolean versaoValida;
    public boolean loginEcidadaoValido;
    public String senha;
    /**
     * Name the citizen chose to be called by; when filled it is shown in place of nome.
     */
    public String nomeSocial;
    /**
     * Content of the citizen card QR code shown on the digital identity screen.
     */
    public String cartaoCidadao;
    public String guidEcidado;
    public boolean portadorDeficiencia;
    /**
     * Name of the user's regional, as in Regionais.RegionalEnum descricao.
     */
    public String regional;
    /**
     * Neighbourhood and age-range descriptions from which the push topic names are built.
     */
    public String topicoBairro;
    public String topicoIdade;
    /**
     * Push topics already registered for the user on the server; empty when a reply has none.
     */
    public List<Topico> topicos = new ArrayList<>();

    /**
     * Used by Gson, so a server reply also gets these field defaults: a reply without topicos (as
     * the error reply of an unknown session) gets an empty list.
     */
    private Usuario() {
    }

    /**
     * Both validity flags start false, so version and login must be confirmed elsewhere.
     */
    public Usuario(String sessaoCidadao) {
        this.sessaoCidadao = sessaoCidadao;
        this.versaoValida = false;
        this.loginEcidadaoValido = false;
    }

    @Override
    public String getClassName() {
        return null;
    }
}
