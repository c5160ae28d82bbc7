/*
 * Carries two success flags: its own sucesso and entidade.sucesso, which says whether the outcome
 * was recorded.
 */
package br.org.galnonix.ici.appcuritiba.model.resetQrCode;

/**
 * Reply to the reset outcome sent to e-Cidadão; when sucesso is false, descricao says why.
 */
public class ValidacaoResponse {

    public boolean sucesso;
    public String descricao;
    public ValidacaoECidadao entidade;
}
