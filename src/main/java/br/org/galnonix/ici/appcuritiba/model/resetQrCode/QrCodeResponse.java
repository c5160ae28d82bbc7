/*
 * Envelope for the decryption reply. dados holds the CPF and recovery id that the facial and reset
 * bodies take up later.
 */
package br.org.galnonix.ici.appcuritiba.model.resetQrCode;

/**
 * Reply to the QR code decryption; when sucesso is false, descricao says why. Not the same class
 * as controller.client.response.QrCodeResponse, which carries the user's own QR code.
 */
public class QrCodeResponse {

    public boolean sucesso;
    public String descricao;
    public DadosQrCode dados;
}
