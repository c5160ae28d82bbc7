/*
 * An insertion-ordered map from key to Gson JsonElement, with no typed fields, so it accepts
 * whatever keys the code carries and keeps their order.
 */
package br.org.galnonix.ici.appcuritiba.model.resetQrCode;

import com.google.gson.JsonElement;

import java.util.LinkedHashMap;

/**
 * JSON read from the password-reset QR code. The app does not open it: it is sent as read to the
 * server, which decrypts it. Every key is kept with its value as a JsonElement, so the body posted
 * is the same JSON the code carried (numbers keep their form, key order is kept).
 */
public class DadosCriptografadosQrCode extends LinkedHashMap<String, JsonElement> {

    private static final long serialVersionUID = 1L;
}
