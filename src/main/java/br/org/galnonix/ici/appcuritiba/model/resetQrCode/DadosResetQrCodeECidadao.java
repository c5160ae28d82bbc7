/*
 * Pairs the recovery id from DadosQrCode with one status code. status is a String, so it holds
 * "1", not the number 1.
 */
package br.org.galnonix.ici.appcuritiba.model.resetQrCode;

/**
 * Outcome of the reset sent back to e-Cidadão for the recovery request. status: "1" approved,
 * "2" rejected, "3" cancelled, "4" facial check unavailable.
 */
public class DadosResetQrCodeECidadao {

    public String identificadorRecuperacao;
    public String status;

    public DadosResetQrCodeECidadao(String identificadorRecuperacao, String status) {
        this.identificadorRecuperacao = identificadorRecuperacao;
        this.status = status;
    }
}
