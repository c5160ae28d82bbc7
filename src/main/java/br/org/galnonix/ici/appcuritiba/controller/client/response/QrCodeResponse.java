/*
 * Holds one qrCode string and extends no Response class.
 */
package br.org.galnonix.ici.appcuritiba.controller.client.response;

public class QrCodeResponse {

    public String qrCode;
}
