/*
 * Lists news items as cards with a short title, a formatted date and a thumbnail. setData replaces
 * the list, addData appends pages to it and reset empties it. Binding fills the text at once and
 * loads the image asynchronously through Util.getBitmapFromCacheTask, falling back to a fixed
 * alert icon. Taps hand the tagged item to the listener.
 */
package br.org.galnonix.ici.appcuritiba.ui.fragment.adapter;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.org.galnonix.ici.appcuritiba.R;
import br.org.galnonix.ici.appcuritiba.controller.client.response.noticia.NoticiasResponse;
import br.org.galnonix.ici.icilibrary.controller.task.base.AbstractTask;
import br.org.galnonix.ici.icilibrary.controller.task.base.TaskHandler;
import br.org.galnonix.ici.icilibrary.controller.util.Util;
import br.org.galnonix.ici.icilibrary.ui.fragment.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class NoticiasAdapter extends RecyclerView.Adapter<NoticiasAdapter.ViewHolder> {
    /**
     * Null until setData, addData or reset runs; getItemCount reports zero meanwhile.
     */
    private List<NoticiasResponse> dados;

    private final BaseFragment fragment;
    private final NoticiasAdapterListener listener;

    public NoticiasAdapter(BaseFragment fragment, NoticiasAdapterListener listener) {
        this.fragment = fragment;
        this.listener = listener;
    }

    public void setData(List<NoticiasResponse> dados) {
        if (dados != null) {
            // Keeps the caller's list itself, so a later addData appends into that same list
            // object.
            this.dados = dados;
        } else {
            this.dados = new ArrayList<NoticiasResponse>();
        }

        notifyDataSetChanged();
    }

    public void addData(List<NoticiasResponse> dados) {
        if (this.dados == null) {
            this.dados = new ArrayList<NoticiasResponse>();
        }

        // A null or empty page changes nothing and triggers no redraw.
        if (dados != null && dados.size() > 0) {
            this.dados.addAll(dados);
            notifyDataSetChanged();
        }
    }

    public void reset(boolean notificar) {
        dados = new ArrayList<NoticiasResponse>();

        // Passing false skips the notify, leaving the view unaware of the emptied list until the
        // caller notifies.
        if (notificar) {
            notifyDataSetChanged();
        }
    }

    @Override
    public NoticiasAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.template_pesquisa_card_noticias, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final NoticiasAdapter.ViewHolder holder, int position) {
        final NoticiasResponse data = dados.get(position);

        // The tag marks which item this holder currently shows; both the image callback and
        // onClick read it back.
        holder.itemView.setTag(data);

        holder.mTitulo.setText(data.tituloReduzido);

        holder.mData.setText(data.getDataFormatada());

        holder.mImage.setContentDescription(data.tituloReduzido);

        // An image is requested when either link has a value; otherwise the alert icon is set
        // right away.
        if (Util.temValor(data.linkImagemThumb) || Util.temValor(data.linkImagem)) {

            Util.getBitmapFromCacheTask(fragment.activity, data, true, 100, new TaskHandler() {
                @Override
                public void postExecuteTask(Object result, int task) {
                    // Ignores results for a holder that now shows another item.
                    if (holder.itemView.getTag() != data) {
                        return;
                    }
                    if (result instanceof Bitmap) {
                        holder.mImage.setImageBitmap((Bitmap) result);
                    } else {
                        holder.mImage.setImageResource(R.drawable.icn_alerta_noticia);
                    }
                }

                // Progress updates are ignored; only the final result changes the image.
                @Override
                public void publishProgress(Object result, AbstractTask task) {

                }
            });

        } else {
            holder.mImage.setImageResource(R.drawable.icn_alerta_noticia);
        }
    }

    @Override
    public int getItemCount() {
        if (dados == null) {
            return 0;
        }
        return dados.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView mTitulo;
        private final TextView mData;
        private final ImageView mImage;

        public ViewHolder(View itemView) {
            super(itemView);
            // Views are looked up once per holder and reused on every bind.
            mTitulo = (TextView) itemView.findViewById(R.id.noticias_titulo);
            mData = (TextView) itemView.findViewById(R.id.noticias_data);
            mImage = (ImageView) itemView.findViewById(R.id.noticias_imagem);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            NoticiasResponse data = (NoticiasResponse) view.getTag();

            // The listener is called without a null check, so the constructor must receive a
            // non-null one.
            listener.onSelectNoticia(data);
        }
    }

    public interface NoticiasAdapterListener {
        void onSelectNoticia(NoticiasResponse data);
    }


}
