/*
 * Lists a user's transport cards, showing balance and number for usable cards and blank rows for
 * the rest. setData replaces the list and redraws. onBindViewHolder decides from each card's state
 * what to show and whether the row reacts to taps. A tap either opens the card screen through
 * MainActivity navigation, passing the card as JSON, or hands the card and its position to the
 * listener, depending on the showToolbar flag fixed at construction.
 */
package br.org.galnonix.ici.appcuritiba.ui.fragment.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.org.galnonix.ici.appcuritiba.R;
import br.org.galnonix.ici.appcuritiba.controller.client.response.onibus.CartoesCpfResponse;
import br.org.galnonix.ici.appcuritiba.ui.activity.MainActivity;
import br.org.galnonix.ici.appcuritiba.ui.fragment.onibus.CartaoTransporteFragment;
import br.org.galnonix.ici.icilibrary.controller.util.Constants;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class CartaoOnibusAdapter extends RecyclerView.Adapter<CartaoOnibusAdapter.CartaoOnibusViewHolder> {

    /**
     * Receives the selected card only when showToolbar is false.
     */
    private final CartaoTransporteFragment.CartaoOnibusAdapterListener listener;

    private List<CartoesCpfResponse> dados;
    private Activity activity;
    /**
     * Chooses the click path. It is unboxed on each tap, so it must be non-null.
     */
    private Boolean showToolbar;

    public CartaoOnibusAdapter(CartaoTransporteFragment.CartaoOnibusAdapterListener listener, Activity activity, Boolean showToolbar) {
        this.listener = listener;
        this.activity = activity;
        this.showToolbar = showToolbar;
    }

    @Override
    public CartaoOnibusViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with Constants.activity rather than the parent's context, so that static
        // activity must be set before the list is shown.
        View view = LayoutInflater.from(Constants.activity).inflate(R.layout.template_cartao_onibus, parent, false);
        return new CartaoOnibusViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CartaoOnibusViewHolder holder, final int position) {
        final CartoesCpfResponse cartao = dados.get(position);
        // Text and the click handler are set only for active cards or cards with a pending block
        // request. Other states clear the row's text and its click listener.
        if (cartao.estado.equalsIgnoreCase("ATIVO") || cartao.estado.equalsIgnoreCase("COM SOLICITAÇÃO DE BLOQUEIO")) {

            // The balance is shown as "R$ " followed by saldo as it converts to text, so a saldo
            // of 12.5 shows as "R$ 12.5".
            holder.mExtrato.setText("R$ " + cartao.saldo);
            holder.mNumeroCartao.setText("Cartão nº" + cartao.numero);
            // The block notice is shown only in the pending-block state. For active cards it is
            // hidden, which also resets a recycled row.
            holder.mInforCancelamento.setVisibility(cartao.estado.equalsIgnoreCase("COM SOLICITAÇÃO DE BLOQUEIO") ? View.VISIBLE : View.GONE);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (showToolbar) {
                        // The card goes into the bundle as a JSON string under "cartao", so the
                        // receiving screen has to parse it back. This path casts activity to
                        // MainActivity, so it requires that activity type.
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("cartao", new Gson().toJson(cartao));
                        ((MainActivity) activity).navigatePage(R.id.action_navigation_to_navigation_cartao_transporte, bundle);
                    } else {
                        // position is the value captured when the row was bound; it is not read
                        // again at click time.
                        listener.onSelectCartao(cartao, position);
                    }
                }
            });
        } else {
            holder.mExtrato.setText("");
            holder.mNumeroCartao.setText("");
            holder.mInforCancelamento.setVisibility(View.GONE);
            holder.itemView.setOnClickListener(null);
        }

        holder.itemView.setTag(cartao);
    }

    @Override
    public int getItemCount() {
        if (dados != null) {
            return dados.size();
        }
        return 0;
    }

    /**
     * Keeps the caller's list by reference. A null argument becomes an empty list, and every row
     * is redrawn.
     */
    public void setData(List<CartoesCpfResponse> data) {
        if (data != null) {
            dados = data;
        } else {
            dados =  new ArrayList<>();
        }

        notifyDataSetChanged();
    }

    public class CartaoOnibusViewHolder extends RecyclerView.ViewHolder {

        private final TextView mNomeUsuario;
        private final TextView mNumeroCartao;
        private final View mInforCancelamento;
        private final TextView mExtrato;

        public CartaoOnibusViewHolder(View view) {
            super(view);
            mNomeUsuario = view.findViewById(R.id.nome_usuario);
            mExtrato = view.findViewById(R.id.saldo_cartao_onibus);
            mNumeroCartao = view.findViewById(R.id.num_cartao_onibus);
            mInforCancelamento = view.findViewById(R.id.info_cancelamento);
        }

    }
}
