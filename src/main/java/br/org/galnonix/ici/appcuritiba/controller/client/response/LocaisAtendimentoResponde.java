/*
 * Reply for service locations: a success flag, a message and the list of location entries.
 */
package br.org.galnonix.ici.appcuritiba.controller.client.response;

import java.util.List;

public class LocaisAtendimentoResponde {
    public boolean sucesso;
    public String mensagem;
    public List<DadosLocaisAtendimento> dados;
}
