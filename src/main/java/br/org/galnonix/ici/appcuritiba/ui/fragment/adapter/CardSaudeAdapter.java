/*
 * Feeds a RecyclerView with health messages, one card per DadosSaudeMensagens showing its date,
 * time, title and text. The list arrives through setData, which swaps the whole list and redraws.
 * Each holder looks up its four text views once, and tapping the message body toggles it between
 * two lines and full length.
 */
package br.org.galnonix.ici.appcuritiba.ui.fragment.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import br.org.galnonix.ici.appcuritiba.R;
import br.org.galnonix.ici.appcuritiba.controller.client.response.saude.DadosSaudeMensagens;

import java.util.ArrayList;
import java.util.List;

public class CardSaudeAdapter extends RecyclerView.Adapter<CardSaudeAdapter.ViewHolder> {

    /**
     * Stays null until setData is first called, and getItemCount reports 0 rows meanwhile.
     */
    private List<DadosSaudeMensagens> mensagens;

    /**
     * Keeps the caller's list by reference. A null argument becomes an empty list, so
     * onBindViewHolder and getItemCount never see null after this call.
     */
    public void setData(List<DadosSaudeMensagens> data) {
        if(data != null) {
            mensagens = data;
        } else {
            mensagens = new ArrayList<>();
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public CardSaudeAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.template_card_mensagens_saude, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CardSaudeAdapter.ViewHolder holder, int position) {
        DadosSaudeMensagens item = mensagens.get(position);

        // The message is stored as the row's tag, so code holding only the view can get back the
        // bound item.
        holder.itemView.setTag(item);
        holder.mData.setText(item.data);
        holder.mHora.setText(item.hora);
        holder.mTitulo.setText(item.dsTitulo);
        holder.mConteudo.setText(item.dsMensagem);
    }

    @Override
    public int getItemCount() {
        if (mensagens == null) {
            return 0;
        }
        return mensagens.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView mHora;
        private final TextView mData;
        private final TextView mConteudo;
        private final TextView mTitulo;

        public ViewHolder(View view) {
            super(view);
            mHora = view.findViewById(R.id.mensagem_hora);
            mData = view.findViewById(R.id.mensagem_dia);
            mConteudo = view.findViewById(R.id.mensagem_conteudo);
            mTitulo = view.findViewById(R.id.mensagem_titulo);
            mConteudo.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            TextView view = (TextView) v;
            if (view.getMaxLines()>2) {
                view.setMaxLines(2);
            } else {
                view.setMaxLines(Integer.MAX_VALUE);
            }
        }
    }
}
