/*
 * Lists notices with a title and text, shading unread ones gray and read ones white. setData
 * replaces the list and redraws. onBindViewHolder first stores the row's two text views in adapter
 * fields, and popularViewComunicado then fills them, so that helper must run right after the
 * lookup. A row tap takes the notice from the row's tag and passes it, with the holder position,
 * to ComunicadosFragment.
 */
package br.org.galnonix.ici.appcuritiba.ui.fragment.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import br.org.galnonix.ici.appcuritiba.R;
import br.org.galnonix.ici.appcuritiba.controller.client.response.comunicado.ComunicadosResponse;
import br.org.galnonix.ici.appcuritiba.ui.fragment.comunicados.ComunicadosFragment;

import java.util.ArrayList;
import java.util.List;

public class ComunicadosAdapter extends RecyclerView.Adapter {
    private List<ComunicadosResponse> dados;

    private final ComunicadoAdapterListener listener;
    private final Context context;
    /**
     * Holds the views of the row currently being bound; both fields are overwritten on every bind.
     */
    private TextView titulo;
    private TextView descricao;
    private final ComunicadosFragment fragment;

    public ComunicadosAdapter(ComunicadosFragment fragment, ComunicadoAdapterListener listener, Context context) {
        this.fragment = fragment;
        this.listener = listener;
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.template_comunicados, parent, false);

        ViewHolder holder = new ViewHolder(view);

        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int pos) {
        titulo = (TextView) holder.itemView.findViewById(R.id.txt_titulo_comunicado);
        descricao = (TextView) holder.itemView.findViewById(R.id.txt_descricao_comunicado);
        ComunicadosResponse item = this.dados.get(pos);

        // ViewHolder.onClick reads this tag, so it is set on every bind to match the notice now
        // shown in the recycled row.
        holder.itemView.setTag(item);
        popularViewComunicado(holder, item);
    }

    @Override
    public int getItemCount() {
        if (dados == null) {
            return 0;
        }
        return dados.size();
    }

    /**
     * Keeps the caller's list by reference. A null argument becomes an empty list.
     */
    public void setData(List<ComunicadosResponse> data) {
        if (data != null) {
            this.dados = data;
        } else {
            this.dados = new ArrayList<>();
        }

        notifyDataSetChanged();
    }


    public interface ComunicadoAdapterListener {
        void onSelectComunicados(ComunicadosResponse comunicadosResponse, int position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ViewHolder(View view) {
            super(view);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            ComunicadosResponse item = (ComunicadosResponse) v.getTag();
            // getAdapterPosition can return RecyclerView.NO_POSITION (-1) while the row is being
            // removed.
            fragment.onSelectComunicados(item, this.getAdapterPosition());
        }
    }

    private void popularViewComunicado(@NonNull RecyclerView.ViewHolder holder, ComunicadosResponse item) {
        // Both branches set a color, so a recycled row never keeps the shade of its previous
        // notice.
        if (!item.lido) {
            holder.itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.darker_gray));
        } else {
            holder.itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.app_white));
        }

        titulo.setText(item.titulo);
        descricao.setText(item.texto);


    }

}
