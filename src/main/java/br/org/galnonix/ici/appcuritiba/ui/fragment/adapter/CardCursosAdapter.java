/*
 * Lists courses (CuroAprendereResponse.Entidade) as cards with the agency acronym, title,
 * available seats and target audience. A tapped course goes to AdapterListener.onSelected with 0
 * for both position and layout id. setData turns a null list into an empty one and redraws. Each
 * row's item is stored as its tag for the click handler.
 */
package br.org.galnonix.ici.appcuritiba.ui.fragment.adapter;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.org.galnonix.ici.appcuritiba.R;
import br.org.galnonix.ici.appcuritiba.controller.client.response.aprendere.CuroAprendereResponse;
import br.org.galnonix.ici.appcuritiba.ui.fragment.adapter.listener.AdapterListener;

import java.util.ArrayList;
import java.util.List;

public class CardCursosAdapter extends RecyclerView.Adapter<CardCursosAdapter.ViewHolder> {

    private List<CuroAprendereResponse.Entidade> cursos;
    private final AdapterListener listener;

    public CardCursosAdapter(AdapterListener listener) {
        this.listener = listener;
    }

    public void setData(List<CuroAprendereResponse.Entidade> data) {
        if (data != null) {
            cursos = data;
        } else {
            cursos = new ArrayList<>();
        }
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.template_card_cursos, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        CuroAprendereResponse.Entidade curso = cursos.get(position);
        holder.itemView.setTag(curso);

        // A null entry is still tagged, but its texts are left as the recycled holder had them.
        if (curso != null) {
            String orgao = curso.orgaoSigla != null ? curso.orgaoSigla : "";
            String tituloCurso = curso.cursoDescricao != null ? curso.cursoDescricao : "";
            String publicoAlvo = curso.publicoAlvo != null ? curso.publicoAlvo : "";

            // The seat count is turned into text, so 12 is shown as "12 Vagas".
            String qtdvagas = Integer.toString(curso.vagasDisponiveis);
            // The audience is wrapped in bold tags and parsed by Html.fromHtml, so the label is
            // plain and the value bold. Any markup inside publicoAlvo is parsed as well.
            String publicAlvo = "Público Alvo: " + "<b>" + publicoAlvo + "</b>";

            holder.mOrgao.setText(orgao);
            holder.mTitulo.setText(tituloCurso);
            holder.mQtdVaga.setText(qtdvagas + " Vagas");
            holder.mPublico.setText(Html.fromHtml(publicAlvo), TextView.BufferType.SPANNABLE);
        }
    }

    @Override
    public int getItemCount() {
        return cursos == null ? 0 : cursos.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final TextView mOrgao, mTitulo, mQtdVaga, mPublico;

        public ViewHolder(View view) {
            super(view);
            mOrgao = view.findViewById(R.id.txt_orgao);
            mTitulo = view.findViewById(R.id.txt_curso_titulo);
            mQtdVaga = view.findViewById(R.id.txt_qtd_vagas);
            mPublico = view.findViewById(R.id.txt_public_alvo);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The tag is whatever onBindViewHolder stored, which can be a null entry.
            listener.onSelected(view.getTag(), 0, 0);
        }
    }
}
