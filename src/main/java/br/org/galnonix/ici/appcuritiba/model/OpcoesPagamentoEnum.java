/*
 * Fixed list of payment actions. The sheet shows each descricao, and the chosen slot maps back to
 * its constant by position.
 */
package br.org.galnonix.ici.appcuritiba.model;

/**
 * Options of the IPTU payment sheet, in the order they are listed. posicao is the slot of the
 * option in the sheet and must equal its ordinal, because the chosen index is read back with
 * values()[which].
 */
public enum OpcoesPagamentoEnum {
    /**
     * When constants are added or reordered, posicao must still equal the ordinal; for example, a
     * new first item shifts every posicao up by one.
     */
    Pix("Pagamento via Pix", 0),
    Copiar("Copiar Código de Barras", 1),
    AbrirCom("Abrir com…", 2),
    Compartilhar("Compartilhar", 3);

    private String descricao;
    private int posicao;

    OpcoesPagamentoEnum(String descricao, int posicao) {
        this.descricao = descricao;
        this.posicao = posicao;
    }

    public String getDescricao() {
        return descricao;
    }

    public int getPosicao() {
        return posicao;
    }
}
