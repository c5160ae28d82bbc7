package br.org.galnonix.ici.appcuritiba.controller.client.response;

/**
 * identidadeDigital block of the home reply. Nothing in it is read: the digital identity screen
 * shows the data of the signed-in user (AppCuritiba.usuario).
 */
public class IdentidadeDigitalResponse {
}
