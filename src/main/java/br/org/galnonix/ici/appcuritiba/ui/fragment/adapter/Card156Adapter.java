/*
 * Lists Central156Response.Solicitacao requests as cards with a subject, a status label, a date
 * and a status icon. Binding reads each text field with an empty-text fallback for null and
 * capitalises the subject through textoComPrimeiraLetraMaiuscula. It then colours or hides the
 * icon and label by tipoSituacao, taking colours from the fragment's activity. No click handling
 * is set here; each row only carries its item as a tag.
 */
package br.org.galnonix.ici.appcuritiba.ui.fragment.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import br.org.galnonix.ici.appcuritiba.R;
import br.org.galnonix.ici.appcuritiba.controller.client.response.central156.Central156Response;
import br.org.galnonix.ici.appcuritiba.ui.fragment.curitiba156.Card156Fragment;

import java.util.ArrayList;
import java.util.List;

public class Card156Adapter extends RecyclerView.Adapter {

    /**
     * Stays null until setData; getItemCount returns 0 in that case.
     */
    private List<Central156Response.Solicitacao> solicitacoes;
    private final Card156Fragment fragment;

    public Card156Adapter(Card156Fragment f) {
        fragment = f;
    }

    /**
     * A null list becomes an empty one before the redraw.
     */
    public void setData(List<Central156Response.Solicitacao> data) {
        if (data != null){
            solicitacoes = data;
        }else {
            solicitacoes = new ArrayList<>();
        }
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.template_card_solicitacoes_156, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        Central156Response.Solicitacao solicitacao = solicitacoes.get(position);
        holder.itemView.setTag(solicitacao);

        TextView tvSituacao = holder.itemView.findViewById(R.id.solicitacao_situacao);
        TextView tvDescricao = holder.itemView.findViewById(R.id.solicitacao_descricao);
        tvDescricao.setText(textoComPrimeiraLetraMaiuscula(solicitacao.assunto));
        // A null status is shown as empty text.
        tvSituacao.setText(solicitacao.situacao == null ? "":solicitacao.situacao);

        String data = solicitacao.data != null ? solicitacao.data:"";
        TextView tvData = holder.itemView.findViewById(R.id.solicitacao_data);
        tvData.setText(data);

        ImageView imgSituacao = holder.itemView.findViewById(R.id.img_solicitacao_situacao);
        // The label is passed along with the icon, so both get the same colour or are hidden
        // together.
        selecionandoImagemDaSituacaoSolicitacao(solicitacao.tipoSituacao, imgSituacao, tvSituacao);
    }

    /**
     * Uppercases the first character and lowercases the rest, so "BURACO NA RUA" becomes "Buraco
     * na rua". A null text, or one whose trimmed length is 1 or less such as "A", gives "". The
     * length check uses the trimmed text but the slicing does not, so " ab" comes back as " ab".
     */
    private String textoComPrimeiraLetraMaiuscula(String texto) {
        String textoComPrimeiraLetraMaiuscula = "";
        if(texto != null && texto.trim().length() > 1){
            textoComPrimeiraLetraMaiuscula = texto.substring(0, 1).toUpperCase()+texto.substring(1).toLowerCase();

            return textoComPrimeiraLetraMaiuscula;
        }
        return textoComPrimeiraLetraMaiuscula;
    }

    /**
     * The default case hides the icon and the label; the other cases show them again, so a
     * recycled row shows its status.
     */
    private void selecionandoImagemDaSituacaoSolicitacao(int tipoSituacao, ImageView img, TextView textView) {
        if (img != null){
            img.setVisibility(View.VISIBLE);
            textView.setVisibility(View.VISIBLE);
            // Values 1 to 4 each pick one colour resource, used for both the icon tint and the
            // text colour; for example, 3 uses app_status_respondido. Any other value, including
            // 0, goes to the default case.
            switch (tipoSituacao){
                case 1://Em andamento
                    img.setColorFilter(ContextCompat.getColor(fragment.activity, R.color.app_status_em_andamento));
                    textView.setTextColor(ContextCompat.getColor(fragment.activity, R.color.app_status_em_andamento));
                    break;

                case 2://Falta informação
                    img.setColorFilter(ContextCompat.getColor(fragment.activity, R.color.app_status_falta_dados));
                    textView.setTextColor(ContextCompat.getColor(fragment.activity, R.color.app_status_falta_dados));
                    break;

                case 3://respondido
                    img.setColorFilter(ContextCompat.getColor(fragment.activity, R.color.app_status_respondido));
                    textView.setTextColor(ContextCompat.getColor(fragment.activity, R.color.app_status_respondido));
                    break;

                case 4://concluido
                    img.setColorFilter(ContextCompat.getColor(fragment.activity, R.color.app_status_concluido));
                    textView.setTextColor(ContextCompat.getColor(fragment.activity, R.color.app_status_concluido));
                    break;

                default://Nenhum
                    // INVISIBLE keeps the icon's space in the layout, while GONE removes the label
                    // from it.
                    img.setVisibility(View.INVISIBLE);
                    textView.setVisibility(View.GONE);
                    break;
            }
        }
    }

    @Override
    public int getItemCount() {
        return solicitacoes == null? 0 : solicitacoes.size();
    }

    /**
     * The holder caches no views, so every bind looks them up again with findViewById.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View view) {
            super(view);
        }
    }
}
