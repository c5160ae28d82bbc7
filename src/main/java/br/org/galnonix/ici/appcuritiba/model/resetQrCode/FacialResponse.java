/*
 * Envelope for the comparison reply; the score sits at
 * entidade.result.biometria_face.similaridade.
 */
package br.org.galnonix.ici.appcuritiba.model.resetQrCode;

/**
 * Reply to the face comparison; when sucesso is false, descricao says why.
 */
public class FacialResponse {

    public boolean sucesso;
    public String descricao;
    public DadosFacial entidade;
}
