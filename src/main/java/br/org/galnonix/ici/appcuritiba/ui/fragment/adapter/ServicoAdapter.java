/*
 * Binds a list of ServicoResponse items to card views in a RecyclerView under one of three display
 * modes. setData replaces the list and forces a full rebind. onBindViewHolder fills each card and
 * tags its root view with the item, and the ViewHolder's click handler reads that tag back and
 * passes it to the ServicoAdapterListener. When the adapter is built with a
 * ResultadoPesquisaFragment, each card also gets one row per related link, and tapping a row opens
 * that link's address in an external viewer.
 */
package br.org.galnonix.ici.appcuritiba.ui.fragment.adapter;

import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.org.galnonix.ici.appcuritiba.R;
import br.org.galnonix.ici.appcuritiba.controller.client.response.LinksRelacionadosResponse;
import br.org.galnonix.ici.appcuritiba.controller.client.response.ServicoResponse;
import br.org.galnonix.ici.appcuritiba.ui.fragment.pesquisa.ResultadoPesquisaFragment;
import br.org.galnonix.ici.icilibrary.controller.util.Constants;

import java.util.ArrayList;
import java.util.List;

public class ServicoAdapter extends RecyclerView.Adapter {

    /**
     * Display modes passed to the constructor. Only MODO_FAVORITOS changes binding, by showing the
     * view_favoritos element; the other two values bind the same way.
     */
    public final static int MODO_PESQUISA = 1, MODO_FAVORITOS = 2, MODO_SERVICOS_DEFAUT = 3;

    private List<ServicoResponse> dados;
    private final ServicoAdapterListener listener;
    private final int modo;
    /**
     * Null unless the three-argument constructor is used, and whether it is set alone decides if
     * related-link rows are built.
     */
    private ResultadoPesquisaFragment fragment;

    public ServicoAdapter(ServicoAdapterListener listener, int modo) {
        this.listener = listener;
        dados = new ArrayList<>();
        this.modo = modo;
    }
    public ServicoAdapter(ServicoAdapterListener listener, int modo, ResultadoPesquisaFragment fragment) {
        this.listener = listener;
        dados = new ArrayList<>();
        this.modo = modo;
        this.fragment = fragment;
    }

    /**
     * Keeps the caller's list reference as is. Null becomes an empty list, so binding and
     * getItemCount never see null.
     */
    public void setData(List<ServicoResponse> dados) {
        if (dados != null) {
            this.dados = dados;
        } else {
            this.dados = new ArrayList<ServicoResponse>();
        }
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates through the activity held in Constants rather than the parent's context, so
        // that reference must be set before the list is shown.
        View view = LayoutInflater.from(Constants.activity).inflate(
                R.layout.template_servicos_card, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        final ServicoResponse servico = dados.get(position);

        // The tag carries the bound item to ViewHolder.onClick, which reads it from there instead
        // of looking up the adapter position.
        holder.itemView.setTag(servico);

        // Both branches set visibility because holders are recycled; without the GONE case a
        // reused card would keep the favourite marker.
        if (modo == MODO_FAVORITOS) {
            holder.itemView.findViewById(R.id.view_favoritos).setVisibility(View.VISIBLE);
        } else {
            holder.itemView.findViewById(R.id.view_favoritos).setVisibility(View.GONE);
        }

        if(fragment != null) {
            LinearLayout linearLayout = holder.itemView.findViewById(R.id.linksRelacionados);
            LayoutInflater layoutInflater = (LayoutInflater) fragment.getLayoutInflater();
            // Removes the rows left from the item this holder showed before; otherwise a recycled
            // card would keep the old links and add the new ones after them.
            linearLayout.removeAllViews();

            for (LinksRelacionadosResponse link : servico.getLinksRelacionados()) {
                View linksRelacionados = layoutInflater.inflate(R.layout.template_bottom_bar,linearLayout, false);
                linksRelacionados.setTag(servico.getLinksRelacionados());
                ((TextView)linksRelacionados.findViewById(R.id.titulo)).setText(link.assunto);
                linksRelacionados.findViewById(R.id.link).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Any failure to parse the address or start an activity is swallowed,
                            // so the tap then does nothing.
                            Intent i = new Intent("android.intent.action.VIEW", Uri.parse(link.link));
                            fragment.startActivity(i);
                        }catch (Exception ignored) {}
                    }
                });
                linearLayout.addView(linksRelacionados);
            }
        }

        ((TextView) holder.itemView.findViewById(R.id.servico_titulo))
                .setText(servico.getNome().trim());

        ((TextView) holder.itemView.findViewById(R.id.servico_descricao))
                .setText(Html.fromHtml(servico.getDescricao(), Html.FROM_HTML_MODE_LEGACY));
    }

    @Override
    public int getItemCount() {
        return dados != null ? dados.size() : 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            final ServicoResponse servico = (ServicoResponse) v.getTag();
            listener.onSelectServico(servico);
        }
    }

    public interface ServicoAdapterListener {
        public void onSelectServico(ServicoResponse servico);
    }
}
