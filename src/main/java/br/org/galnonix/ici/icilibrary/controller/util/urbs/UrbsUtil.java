/*
 * Loads the list of transport-card service points from a JSON string resource. When an address
 * with a coordinate is given, it reorders the list so the nearest points come first. Each call
 * parses a fresh list, and the sort fills each item's distancia field as it goes, reusing the
 * value once it is set.
 */
package br.org.galnonix.ici.icilibrary.controller.util.urbs;

import android.content.Context;

import br.org.galnonix.ici.icilibrary.R;
import br.org.galnonix.ici.icilibrary.model.endereco.EnderecoModel;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class UrbsUtil {

    public static List<CartaoTransporteAtendimentoResponse> getListaPostosAtendimento(Context context, EnderecoModel enderecoModel){
        List<CartaoTransporteAtendimentoResponse> horarios = null;
        String strPostosAtendimento = context.getResources().getString(R.string.cartao_transporte_atendimento);
        Gson gson = new Gson();
        Type type = new TypeToken<List<CartaoTransporteAtendimentoResponse>>(){}.getType();
        // Gson builds the list in resource order; the type token keeps the element type for
        // generic parsing.
        horarios = gson.fromJson(strPostosAtendimento, type);
        // Without an address coordinate, the list is returned in resource order.
        if (enderecoModel != null && enderecoModel.getCoordenada() != null){
            horarios = orderListByDistance(enderecoModel.getCoordenada(), horarios);
        }
        return horarios;
    }

    /**
     * Ordena a lista de enderecos por distancia
     */
    private static List<CartaoTransporteAtendimentoResponse> orderListByDistance(LatLng referencia, List<CartaoTransporteAtendimentoResponse> list){
        if (referencia != null && list != null && list.size() > 0){
            // Selection-style sort in place: for each slot i, any later item with a smaller known
            // distance is swapped in. Items whose distance stays -1 are never swapped, so they
            // keep their positions. For example, distances 5, 2, 9 become 2, 5, 9.
            for (int i = 0; i < (list.size() - 1); i++){
                CartaoTransporteAtendimentoResponse enderecoProx = list.get(i);
                if (enderecoProx != null){
                    // Computes the distance only once per item and caches it on the item.
                    if (enderecoProx.distancia == -1d){
                        LatLng coordenada = enderecoProx.getCoordenada();
                        if (coordenada != null){
                            enderecoProx.distancia = EnderecoModel.getPointsDistance(referencia.latitude, referencia.longitude, coordenada.latitude, coordenada.longitude);
                        }
                    }
                    // An item without a coordinate stays in slot i and is not compared with later
                    // items.
                    if (enderecoProx.distancia != -1d){
                        for (int j = (i + 1); j < list.size(); j++){
                            CartaoTransporteAtendimentoResponse endereco = list.get(j);
                            if (endereco != null){
                                if (endereco.distancia == -1d){
                                    LatLng coordenada = endereco.getCoordenada();
                                    if (coordenada != null){
                                        endereco.distancia = EnderecoModel.getPointsDistance(referencia.latitude, referencia.longitude, coordenada.latitude, coordenada.longitude);
                                    }
                                }
                                if (endereco.distancia != -1d){
                                    if (endereco.distancia < enderecoProx.distancia){
                                        CartaoTransporteAtendimentoResponse temp = (CartaoTransporteAtendimentoResponse) list.get(i);
                                        // After the swap, enderecoProx points to the new occupant
                                        // of slot i, so later comparisons use the smaller
                                        // distance.
                                        enderecoProx = (CartaoTransporteAtendimentoResponse) list.get(j);
                                        list.set(i, enderecoProx);
                                        list.set(j, temp);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return list;
    }

}
