package br.org.galnonix.ici.appcuritiba.controller.client.request;

/**
 * Classe para envio de parâmetros para consulta de noticias
 */
public class NoticiasRequest {
    /**
     * {
     * "Pesquisa":    string,
     * "Pagina":       int,
     * "Regional":     int,
     *      "QtdRegistros": int
     * }
     */
    public String Pesquisa;
    /**
     * Primitive fields always serialize, so an unset page, region or count is sent as 0.
     */
    public int Pagina;
    public int Regional;
    public int QtdRegistros;

    public NoticiasRequest() {
    }
}
