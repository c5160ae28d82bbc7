/*
 * Both fields are set by the constructor. imagem holds the whole Base64 text, so the body grows
 * with the size of the photo.
 */
package br.org.galnonix.ici.appcuritiba.model.resetQrCode;

/**
 * Body of the face comparison: the CPF from the QR code and the photo taken by
 * FaceDetectorActivity, a JPEG in Base64 (NO_WRAP).
 */
public class DadosValidacaoFacial {

    public String cpf;
    public String imagem;

    public DadosValidacaoFacial(String cpf, String imagem) {
        this.cpf = cpf;
        this.imagem = imagem;
    }
}
