/*
 * One health message made of a title, date and send-date strings, an hour and body text, with no
 * parsing of any of them.
 */
package br.org.galnonix.ici.appcuritiba.controller.client.response.saude;

import br.org.galnonix.ici.icilibrary.controller.client.response.Response;

public class DadosSaudeMensagens extends Response {

    public String dsTitulo;
    public String data;
    public String dtEnvio;
    public String hora;
    public String dsMensagem;
}
