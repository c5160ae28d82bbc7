/*
 * Plain public fields and no constructor; both stay null until they are set.
 */
package br.org.galnonix.ici.appcuritiba.model.resetQrCode;

/**
 * Data the server decrypted from the reset QR code: the citizen's CPF and the id of the
 * recovery request that is answered at the end of the reset.
 */
public class DadosQrCode {

    public String cpf;
    public String identificadorRecuperacao;
}
