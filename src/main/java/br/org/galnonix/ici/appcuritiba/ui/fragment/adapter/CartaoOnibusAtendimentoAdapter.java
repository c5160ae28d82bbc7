/*
 * Shows service points for transport cards, each with a name, an address and a row of tappable
 * phone numbers. The list is fixed at construction. Binding looks views up on every call instead
 * of caching them in the holder, and it rebuilds the phone row from scratch. A phone tap starts a
 * call through Util.makeCall, and a row tap opens an external map route through navegarEndereco,
 * using the GPS held by the fragment's activity.
 */
package br.org.galnonix.ici.appcuritiba.ui.fragment.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import br.org.galnonix.ici.appcuritiba.R;
import br.org.galnonix.ici.icilibrary.controller.util.Util;
import br.org.galnonix.ici.icilibrary.controller.util.urbs.CartaoTransporteAtendimentoResponse;
import br.org.galnonix.ici.icilibrary.ui.fragment.BaseFragment;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class CartaoOnibusAtendimentoAdapter extends RecyclerView.Adapter {

    private final BaseFragment fragment;
    /**
     * Never null: the constructor swaps a null list for an empty one, and no method replaces it
     * later.
     */
    private final List<CartaoTransporteAtendimentoResponse> dados;

    public CartaoOnibusAtendimentoAdapter(BaseFragment fragment, List<CartaoTransporteAtendimentoResponse> dados) {
        this.fragment = fragment;
        if (dados != null) {
            this.dados = dados;
        } else {
            this.dados = new ArrayList<>();
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_cartao_transporte_atendimento_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        final CartaoTransporteAtendimentoResponse posto = dados.get(position);

        holder.itemView.setTag(posto);
        TextView titulo = holder.itemView.findViewById(R.id.nome);
        titulo.setText(posto.nome);

        TextView endereco = holder.itemView.findViewById(R.id.endereco);
        endereco.setText(posto.endereco);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navegarEndereco(posto);
            }
        });

        // Phone views are inflated with the inflater of the fragment's activity, so
        // fragment.activity must be set when rows bind.
        LayoutInflater inflater = this.fragment.activity.getLayoutInflater();

        LinearLayout linearLayout = holder.itemView.findViewById(R.id.telefones);
        // A recycled row still holds the previous point's phone views. Clearing them first stops
        // numbers from piling up.
        linearLayout.removeAllViews();

        if (posto.telefones != null) {
            int i = 0;
            for (String telefoneStr : posto.telefones) {
                i++;

                View view = inflater.inflate(R.layout.fragment_telefone_item, linearLayout, false);

                TextView telefone = view.findViewById(R.id.telefone);

                // Every number except the last gets a trailing "/". For telefones ["3350-1000",
                // "3350-2000"], the row shows "3350-1000/" and then "3350-2000". The last entry is
                // found by counting, so a repeated number does not end the list early.
                if (i == posto.telefones.size()) {
                    telefone.setText(telefoneStr);
                } else {
                    telefone.setText(telefoneStr + "/");
                }

                // Copied into a final local so the anonymous listener captures this iteration's
                // number.
                final String item = telefoneStr;
                telefone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Util.makeCall(fragment, item);
                    }
                });
                linearLayout.addView(view);

            }
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(@NonNull View itemView) {
            super(itemView);

        }
    }

    /**
     * The route starts at the current GPS position when the activity's GPS util has one, and
     * otherwise at null. The destination is the point's coordinate, or the address text when
     * getCoordenada returns null.
     */
    public void navegarEndereco(CartaoTransporteAtendimentoResponse value) {
        LatLng inicio = null;
        if (fragment.activity.getGpsUtil().getCoordenada() != null) {
            inicio = fragment.activity.getGpsUtil().getCoordenada().getCoordenada();
        }

        LatLng fim = value.getCoordenada();
        if (fim != null) {
            Util.callExternalMap(fragment, inicio, fim);
        } else {
            Util.callExternalMap(fragment, inicio, value.endereco);
        }

    }


    @Override
    public int getItemCount() {
        if (dados == null) {
            return 0;
        }
        return dados.size();
    }
}
