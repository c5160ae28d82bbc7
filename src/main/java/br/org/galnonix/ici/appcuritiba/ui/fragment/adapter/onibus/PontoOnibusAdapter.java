/*
 * Shows the bus lines at a stop, each with its direction, fare and accepted payment, and reports a
 * tapped line to an AdapterListener. When a row is bound with an entry that lacks a name or
 * category, the full local line record is loaded in its place. The record keeps the entry's
 * direction and is written back into the list, so later binds skip the lookup.
 */
package br.org.galnonix.ici.appcuritiba.ui.fragment.adapter.onibus;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import br.org.galnonix.ici.appcuritiba.R;
import br.org.galnonix.ici.appcuritiba.model.onibus.LinhaOnibus;
import br.org.galnonix.ici.appcuritiba.ui.fragment.adapter.listener.AdapterListener;
import br.org.galnonix.ici.icilibrary.controller.util.Util;

import java.util.ArrayList;
import java.util.List;

public class PontoOnibusAdapter extends RecyclerView.Adapter {

    public int mode;
    private final AdapterListener listener;
    private LayoutInflater inflater;
    private List<LinhaOnibus> dados;

    public PontoOnibusAdapter(AdapterListener listener, int mode){

        this.mode = mode;
        this.listener = listener;

        dados = new ArrayList<>();
    }

    public void setDados(List<LinhaOnibus> dados) {


        // A null list is ignored and the current list stays. The given list is kept by reference,
        // so the replacements made while binding also change the caller's list.
        if(dados != null){
            this.dados = dados;

            notifyDataSetChanged();
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Always reports position 0 and this adapter's item layout id as the origin.
            listener.onSelected(dados.get(getLayoutPosition()), 0, R.layout.fragment_ponto_onibus_linha_item);

        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.fragment_ponto_onibus_linha_item, parent, false);
        return new PontoOnibusAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        final View viewLinha = holder.itemView;

        LinhaOnibus dado = dados.get(position);
        // Incomplete entries are replaced by the full line data, keeping the direction
        if(!Util.temValor(dado.nome) || !Util.temValor(dado.categoria)){
            String sentido = dado.sentido;
            // When no record matches the id, the incomplete entry stays, and the text fields below
            // are not filled.
            LinhaOnibus linha = LinhaOnibus.getLinhaById(dado.id);

            if( linha != null){

                linha.sentido = sentido;
                dados.set(position,linha);

                dado = linha;
            }
        }

        ((ImageView)holder.itemView.findViewById(R.id.icon_onibus)).setImageResource(dado.getIconeLinha());

        if(Util.temValor(dado.nome) && Util.temValor(dado.categoria)){

            ((TextView)viewLinha.findViewById(R.id.linha)).setText(dado.id+" - "+dado.nome);
            ((CardView)holder.itemView.findViewById(R.id.card_nome_linha_onibus)).setCardBackgroundColor(dado.getCorLinha());

            ((TextView)viewLinha.findViewById(R.id.sentido)).setText(dado.sentido);

            ((TextView)viewLinha.findViewById(R.id.tarifa)).setText("R$ "+dado.tarifa);
            ((TextView)viewLinha.findViewById(R.id.forma_pagamento)).setText(dado.somenteCartao.equals("N") ? "- Dinheiro ou Cartão Transporte":"- Somente Cartão Transporte");
        }

        // The divider is hidden only under the last row. With three lines, rows 0 and 1 show it
        // and row 2 does not. It is set on every bind because holders are recycled.
        if(position == dados.size() - 1) {

            holder.itemView.findViewById(R.id.delimitador).setVisibility(View.GONE);
        }
        else{

            holder.itemView.findViewById(R.id.delimitador).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return dados != null?dados.size():0;
    }

}
