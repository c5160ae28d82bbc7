/*
 * Visit data kept in five public int fields, each 0 until a caller assigns it.
 */
package br.org.galnonix.ici.appcuritiba.controller.client.request.parque;

public class ParqueRequest {
    public int usuarioId;
    public int parqueVisitaId;
    public int parqueId;
    public int tempoPermanencia;
    public int qtdeAcompanhantes;
}
