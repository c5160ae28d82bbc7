/*
 * Binds a RecyclerView list of either IPTU entries (TributoIPTUResponse) or ISS entries
 * (ImpostoResponse) into one shared row layout, and the constructor used fixes which kind for the
 * adapter's lifetime. The caller then fills the matching list through setData or setDataImposto,
 * each of which replaces the list and redraws the rows. getItemCount and onBindViewHolder read
 * only the list for that kind. Row clicks and remove clicks go to the one listener given to the
 * constructor, with the bound item and its position.
 */
package br.org.galnonix.ici.appcuritiba.ui.fragment.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import br.org.galnonix.ici.appcuritiba.R;
import br.org.galnonix.ici.appcuritiba.controller.client.response.tributo.ImpostoResponse;
import br.org.galnonix.ici.appcuritiba.controller.client.response.tributo.TributoIPTUResponse;
import br.org.galnonix.ici.icilibrary.controller.util.Constants;

import java.util.ArrayList;
import java.util.List;

public class ImovelTributosAdapter extends RecyclerView.Adapter<ImovelTributosAdapter.IptuViewHolder> {

    /**
     * Fixed by the constructor; every other method uses it to pick the list, the listener and the
     * row content.
     */
    private final enumTipoTributo tipo;
    /**
     * Set only by the IPTU constructor; it stays null in an ISS adapter, which never calls it.
     */
    private ImovelTributosIPTUAdapterListener listenerIPTU;
    /**
     * Set only by the ISS constructor; it stays null in an IPTU adapter, which never calls it.
     */
    private ImovelTributosISSAdapterListener listenerISS;
    /**
     * Items for IPTU mode, filled by setData; it is null until the first call, and getItemCount
     * then reports zero rows.
     */
    private List<TributoIPTUResponse> dados;
    /**
     * Items for ISS mode, filled by setDataImposto, with the same null handling as the IPTU list.
     */
    private List<ImpostoResponse> dadosImpostos;

    /**
     * Builds an IPTU adapter; its data must come through setData, because setDataImposto fills a
     * list this mode never reads.
     */
    public ImovelTributosAdapter(ImovelTributosIPTUAdapterListener listenerIPTU) {
        this.listenerIPTU = listenerIPTU;
        tipo = enumTipoTributo.IPTU;
    }

    /**
     * Builds an ISS adapter; its data must come through setDataImposto, because setData fills a
     * list this mode never reads.
     */
    public ImovelTributosAdapter(ImovelTributosISSAdapterListener listenerISS) {
        this.listenerISS = listenerISS;
        tipo = enumTipoTributo.ISS;
    }

    @NonNull
    @Override
    public IptuViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Both modes share one row layout, so only the content written in onBindViewHolder differs
        // between them.
        View v = LayoutInflater.from(Constants.activity).inflate(R.layout.template_tributo_titulo, parent, false);
        return new IptuViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull IptuViewHolder holder, int position) {

        // position indexes the list for the active mode directly, so it must be below getItemCount
        // for that same mode.
        if (tipo == enumTipoTributo.IPTU) {
            final TributoIPTUResponse tributoIPTUResponse = dados.get(position);

            holder.mIcon.setImageResource(R.drawable.icn_imovel_adicionado_lista);
            // IPTU rows show indicacaoFiscal as the title and the address as the subtitle.
            holder.mTitulo.setText(tributoIPTUResponse.indicacaoFiscal);
            holder.mSubTitulo.setText(tributoIPTUResponse.endereco);

            //Se não possibilitar exclusão, de acordo com o retorno da service
            if (!tributoIPTUResponse.permiteExclusao) {
                holder.mRemover.setVisibility(View.GONE);
            } else {
                // Visibility is set in both branches because holders are recycled: a row that hid
                // the button for a non-removable item would otherwise stay hidden when reused for
                // a removable one.
                holder.mRemover.setVisibility(View.VISIBLE);
                holder.mRemover.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The item and the position captured at bind time are what the listener
                        // receives.
                        listenerIPTU.onRemoverTributo(tributoIPTUResponse, position);
                    }
                });
            }

            // The open icon and the whole row (below) report the same selection, so the listener
            // cannot tell which of the two was tapped.
            holder.mImgAbrir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listenerIPTU.onSelectTributo(tributoIPTUResponse, position);
                }
            });

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listenerIPTU.onSelectTributo(tributoIPTUResponse, position);
                }
            });
            // Storing the item as the row's tag lets code that holds only the view recover the
            // bound object.
            holder.itemView.setTag(tributoIPTUResponse);
        } else if (tipo == enumTipoTributo.ISS) {
            final ImpostoResponse impoto = dadosImpostos.get(position);
            holder.mIcon.setImageResource(R.drawable.icn_empresa_adicionada_lista);
            // ISS rows show the formatted municipal registration as the title and the name as the
            // subtitle, with a different icon from IPTU rows.
            holder.mTitulo.setText(impoto.getInscricaoMunicipalFormatada());
            holder.mSubTitulo.setText(impoto.nome);

            //Se não possibilitar exclusão, de acordo com o retorno da service
            if (!impoto.permiteExclusao) {
                holder.mRemover.setVisibility(View.GONE);
            }else{
                // This branch sets visibility for the same recycling reason as the IPTU branch.
                holder.mRemover.setVisibility(View.VISIBLE);

                //Define click da exclusão da empresa quando possível
                holder.mRemover.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listenerISS.onRemoverTributo(impoto, position);
                    }
                });
            }

            holder.mImgAbrir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listenerISS.onSelectTributo(impoto, position);
                }
            });

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listenerISS.onSelectTributo(impoto, position);
                }
            });
            holder.itemView.setTag(impoto);
        }
    }

    @Override
    public int getItemCount() {
        // Only the list for the active mode is counted, and a list that has not been set yet
        // counts as 0 rows.
        if (tipo == enumTipoTributo.IPTU) {
            if (dados != null) {
                return dados.size();
            }
        }else{
            if (dadosImpostos != null) {
                return dadosImpostos.size();
            }
        }
        return 0;
    }

    /**
     * Keeps the caller's list by reference and redraws every row; null becomes an empty list, so
     * the row count drops to 0.
     */
    public void setData(List<TributoIPTUResponse> dados) {
        if (dados != null) {
            this.dados = dados;
        } else {
            this.dados = new ArrayList<>();
        }

        notifyDataSetChanged();
    }

    /**
     * Keeps the caller's ISS list by reference and redraws every row; null becomes an empty list.
     */
    public void setDataImposto(List<ImpostoResponse> dados) {
        if (dados != null) {
            this.dadosImpostos = dados;
        } else {
            this.dadosImpostos = new ArrayList<>();
        }

        notifyDataSetChanged();
    }

    /**
     * Holds the five views of the shared row, looked up once when the holder is created and reused
     * on every bind.
     */
    public class IptuViewHolder extends RecyclerView.ViewHolder {

        private final ImageView mIcon;
        private final TextView mTitulo;
        private final TextView mSubTitulo;
        private final TextView mRemover;
        private final ImageView mImgAbrir;

        /**
         * Construtor padrão
         *
         * @param itemView
         */
        public IptuViewHolder(View itemView) {
            super(itemView);

            mIcon = itemView.findViewById(R.id.img_icon);
            mTitulo = itemView.findViewById(R.id.txt_indicacao_fiscal);
            mSubTitulo = itemView.findViewById(R.id.txt_subTitulo);
            mRemover = itemView.findViewById(R.id.txt_imovel_remover);
            mImgAbrir = itemView.findViewById(R.id.img_abrir_iptu);
        }
    }

    /**
     * Callbacks for IPTU mode; position is the adapter position when the row was bound.
     */
    public interface ImovelTributosIPTUAdapterListener {

        /**
         * Click na remoção
         *
         * @param tributoIPTUResponse
         * @param position
         */
        void onRemoverTributo(TributoIPTUResponse tributoIPTUResponse, int position);

        /**
         * Click no item desejado
         *
         * @param tributoIPTUResponse
         * @param position
         */
        void onSelectTributo(TributoIPTUResponse tributoIPTUResponse, int position);
    }

    /**
     * Callbacks for ISS mode; they take the same arguments as the IPTU listener, but with
     * ImpostoResponse items.
     */
    public interface ImovelTributosISSAdapterListener {

        /**
         * Click na remoção
         *
         * @param tributoIPTUResponse
         * @param position
         */
        void onRemoverTributo(ImpostoResponse tributoIPTUResponse, int position);

        /**
         * Click no item desejado
         *
         * @param tributoIPTUResponse
         * @param position
         */
        void onSelectTributo(ImpostoResponse tributoIPTUResponse, int position);
    }

    /**
     * The two modes; the enum is private, so callers pick a mode only by choosing a constructor
     * overload.
     */
    private enum enumTipoTributo {
        IPTU,
        ISS;
    }
}
