/*
 * Carries the fields of a presence confirmation as public mutable fields with no constructor, so
 * callers set each one directly; TIPOGEO and TIPOQRCODE hold the codes 1 and 2, and getClassName
 * returns null.
 */
package br.org.galnonix.ici.appcuritiba.controller.client.request.aprendere;

import br.org.galnonix.ici.icilibrary.controller.client.request.Request;

public class AprendereConfirmarPresencaRequest implements Request {

    public static int TIPOGEO=1;
    public static int TIPOQRCODE=2;

    public String token;
    public String guid;
    public String longitude;
    public String latitude;
    public String codQrCode;
    public int participanteId;
    public int tipoPresenca;
    public int gradeId;

    @Override
    public String getClassName() {
        return null;
    }
}
