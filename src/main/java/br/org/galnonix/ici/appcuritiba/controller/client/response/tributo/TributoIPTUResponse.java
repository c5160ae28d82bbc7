/*
 * Property tax reply for one property: identifiers, address, lot and sublot, the IPTU and
 * refuse-fee entries, and any friendly instalment agreements as ImpostoResponse lists.
 */
package br.org.galnonix.ici.appcuritiba.controller.client.response.tributo;

import br.org.galnonix.ici.icilibrary.controller.client.response.Response;

import java.util.List;

public class TributoIPTUResponse extends Response {

    public String codigo;
    public int id;
    public String cpf;
    public String inscricaoImobiliaria;
    public String endereco;
    public int sublote;
    public int lote;
    public String indicacaoFiscal;
    public List<ImpostoResponse> parcelamentoAmigavel;
    public ImpostoResponse iptu;
    public ImpostoResponse taxaLixo;
    public boolean permiteExclusao;

    /**
     * Sets only mensagem, a field inherited from Response, and codigo. The entries and the list
     * stay null, the numbers stay 0 and permiteExclusao stays false.
     */
    public TributoIPTUResponse(String mensagem, String codigo) {
        this.mensagem = mensagem;
        this.codigo = codigo;
    }
}
