/*
 * Shows category cards in a three-per-row grid sized from the screen width that MainActivity
 * reports in dp. setData swaps in the list and recomputes that width. Binding sizes each card,
 * sets its title and loads its image through Util.getBitmapFromCacheTask. A tap passes the tagged
 * category straight to the owning fragment's onSelectCategoria.
 */
package br.org.galnonix.ici.appcuritiba.ui.fragment.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.org.galnonix.ici.appcuritiba.R;
import br.org.galnonix.ici.appcuritiba.controller.client.response.categoria.CategoriaResponse;
import br.org.galnonix.ici.appcuritiba.ui.activity.MainActivity;
import br.org.galnonix.ici.appcuritiba.ui.fragment.servico.CategoriasServicosFragment;
import br.org.galnonix.ici.icilibrary.controller.util.Constants;
import br.org.galnonix.ici.icilibrary.controller.util.Util;

import java.util.ArrayList;
import java.util.List;

public class CategoriaServicoAdapter extends RecyclerView.Adapter {
    private List<CategoriaResponse> dados;

    /**
     * Screen width in dp, refreshed on every setData call; binding cannot run before the first
     * call because the list starts empty.
     */
    private float widht;

    private final CategoriasServicosFragment fragment;

    private Resources resources;

    public CategoriaServicoAdapter(CategoriasServicosFragment fragment) {
        this.fragment = fragment;
        dados = new ArrayList<CategoriaResponse>();
    }

    public void setData(List<CategoriaResponse> dados) {
        if (dados != null) {
            // Keeps the caller's list itself, not a copy; null becomes an empty list so
            // getItemCount and binding never see null.
            this.dados = dados;
        } else {
            this.dados = new ArrayList<CategoriaResponse>();
        }
        widht =  getSize();
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the context held in Constants.activity rather than the parent's.
        Context context = Constants.activity;
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.template_main_card_servicos, parent, false);

        ViewHolder viewHolder = new ViewHolder(view);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        CategoriaResponse data = dados.get(position);

        // Example: 360 dp wide gives a 120 dp cell, so width is the pixel size of 116 dp and
        // height that of 100 dp; the item then gets the 100 dp value as its width and the 116 dp
        // value as its height.
        int widhtCell = Math.round(widht / 3);
        int  width = getDpToPx(widhtCell-4);
        int height =  getDpToPx(widhtCell - 20) ;

        viewHolder.itemView.getLayoutParams().width = height;
        viewHolder.itemView.getLayoutParams().height = width;

        // The tag is what ViewHolder.onClick reads back to know which category was tapped.
        viewHolder.itemView.setTag(data);

        TextView tpttulo = (TextView) viewHolder.itemView.findViewById(R.id.servico_titulo);
        tpttulo.setText(data.getNome());

        ImageView imagem = (ImageView) viewHolder.itemView.findViewById(R.id.servico_imagem);
        Util.getBitmapFromCacheTask(fragment.activity, data, false, 300, imagem);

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
        public void onClick(View view) {
            CategoriaResponse data = (CategoriaResponse) view.getTag();

            fragment.onSelectCategoria(data);

        }
    }

    public interface CategoriaAdapterListener {
        void onSelectCategoria(CategoriaResponse data);
    }

    private float getSize() {
        // Casts the fragment's activity to MainActivity, so this adapter needs to run under that
        // activity.
        float dp = ((MainActivity)fragment.activity).getdpWidth();
        return (dp);
    }
    private int getDpToPx(int dp) {
        // Resources are fetched from the fragment once and reused for later conversions.
        if (resources == null) {
            resources = fragment.getResources();
        }

        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics()));
    }
}
