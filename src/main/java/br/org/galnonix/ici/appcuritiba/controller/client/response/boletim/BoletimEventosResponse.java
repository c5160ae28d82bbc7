/*
 * Describes one bulletin event for a bairro, with title, text, time and a traffic alert type, and
 * picks the drawable that goes with it. getIcon maps tipoAlertaTransito to a pair of resources,
 * one for the list and one for details, so list rows and detail screens show matching icons.
 */
package br.org.galnonix.ici.appcuritiba.controller.client.response.boletim;

import br.org.galnonix.ici.appcuritiba.R;
import br.org.galnonix.ici.icilibrary.controller.client.response.Response;

public class BoletimEventosResponse extends Response {
    public int idBairro;
    public String bairro;
	public int id;
	public String titulo;
	public String informe;
    public int tipoAlertaTransito;
	public String horaEvento;
    public boolean alertaDaLocalizaçao;


    /**
     * icon true picks the list drawable and false the details one. Types 1 and 3 share the
     * congestion icons, and any type without a case, such as 6 or 0, gets the diversos pair.
     */
    public int getIcon(boolean icon) {
        switch (tipoAlertaTransito){
            case 1:
            case 3://congestionamento
                return icon?R.drawable.icn_congestionamento_lista:R.drawable.icn_congestionamento_detalhes;
            case 2://acidente
                return icon?R.drawable.icn_acidente_lista:R.drawable.icn_acidente_detalhes;
            case 4://climatico
                return icon?R.drawable.icn_climatico_lista:R.drawable.icn_climatico_detalhes;
            case 5://perigo
                return icon?R.drawable.icn_perigo_lista:R.drawable.icn_perigo_detalhes;
            case 7://construcao
                return icon?R.drawable.icn_construcao_lista:R.drawable.icn_construcao_detalhes;
            case 8://bloqueio
                return icon?R.drawable.icn_bloqueio_lista:R.drawable.icn_bloqueio_detalhes;
            default:
                return icon?R.drawable.icn_diversos_lista:R.drawable.icn_diversos_detalhes;
        }
    }
}
