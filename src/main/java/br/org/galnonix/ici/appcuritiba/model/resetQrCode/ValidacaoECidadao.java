/*
 * Innermost part of the reset reply, read through ValidacaoResponse.entidade.
 */
package br.org.galnonix.ici.appcuritiba.model.resetQrCode;

/**
 * Answer of e-Cidadão to the reset outcome; sucesso tells whether it was recorded.
 */
public class ValidacaoECidadao {

    public boolean sucesso;
}
