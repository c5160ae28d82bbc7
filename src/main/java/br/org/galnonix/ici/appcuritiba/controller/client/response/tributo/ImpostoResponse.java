/*
 * Tax entry reused by TributoIPTUResponse and TributoISSResponse, carrying its parcelas and two
 * display helpers for the year and the formatted municipal registration.
 */
package br.org.galnonix.ici.appcuritiba.controller.client.response.tributo;

import br.org.galnonix.ici.appcuritiba.ui.fragment.custom.Mask;
import br.org.galnonix.ici.icilibrary.controller.util.Util;

import java.util.List;

public class ImpostoResponse {

    public int id;
    public String cpf;
    public String nome;
    public String titulo;
    public String tributo;
    public int ano;
    public String status;
    public double valor;
    public String observacao;
    public Boolean emAtraso;
    public String inscricaoMunicipal;
    public String numAcordo;
    public List<ParcelaResponse> parcelas;
    public boolean permiteExclusao;
    public int parcelamento;
    public String dataPagamento;

    /**
     * An ano of 0 counts as unset and yields "", so a zero year is never shown; any other value
     * yields its decimal text.
     */
    public String getAno() {
        if (this.ano == 0) {
            return "";
        }
        return Integer.toString(this.ano);
    }

    /**
     * The raw value goes through INSCRICAO_MUNICIPAL_MASK only when Util.temValor accepts it.
     * Otherwise the method returns "" instead of calling Mask.mask.
     */
    public String getInscricaoMunicipalFormatada() {
        if (Util.temValor(this.inscricaoMunicipal)) {
            String iptu = Mask.mask(Mask.INSCRICAO_MUNICIPAL_MASK, this.inscricaoMunicipal);
            return iptu;
        }
        return "";
    }

    public String cpfProprietario;
}
