package br.org.galnonix.ici.appcuritiba.model;

import br.org.galnonix.ici.icilibrary.controller.client.request.Request;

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
