/*
 * Backs an address autocomplete list whose rows come from a search that the filter triggers.
 * Typing runs performFiltering, which debounces input with a Timer. DELAY ms after the last
 * non-empty text, it queues either a BoletimTransitoTask or a MapaLocalTask through
 * GeneralTaskService, chosen by taskPesquisa. The task handler overwrites dados, shows or hides
 * the RecyclerView and redraws, while the Filter's own results stay empty. The same taskPesquisa
 * value decides how rows are cast and drawn, and a row tap reports its item to the
 * AdapterListener.
 */
package br.org.galnonix.ici.appcuritiba.ui.fragment.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import br.org.galnonix.ici.appcuritiba.R;
import br.org.galnonix.ici.appcuritiba.controller.client.response.boletim.BoletimResponse;
import br.org.galnonix.ici.appcuritiba.controller.client.response.boletim.LogradouroBoletimResponse;
import br.org.galnonix.ici.appcuritiba.controller.task.boletimTrasito.BoletimTransitoTask;
import br.org.galnonix.ici.appcuritiba.ui.fragment.adapter.listener.AdapterListener;
import br.org.galnonix.ici.icilibrary.controller.task.MapaLocalTask;
import br.org.galnonix.ici.icilibrary.controller.task.base.AbstractTask;
import br.org.galnonix.ici.icilibrary.controller.task.base.GeneralTaskService;
import br.org.galnonix.ici.icilibrary.controller.task.base.TaskHandler;
import br.org.galnonix.ici.icilibrary.controller.util.Constants;
import br.org.galnonix.ici.icilibrary.controller.util.Util;
import br.org.galnonix.ici.icilibrary.model.endereco.EnderecoModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class EnderecoAdapter extends RecyclerView.Adapter<EnderecoAdapter.ViewHolder> implements Filterable {
    /**
     * Replaced on each new query, because a cancelled Timer cannot schedule again.
     */
    private Timer timer = new Timer();
    /**
     * Wait in milliseconds between the last keystroke and the search. It is public and non-final,
     * so callers can change it.
     */
    public long DELAY = 1000;

    /**
     * Holds LogradouroBoletimResponse items when taskPesquisa is 597 and EnderecoModel items
     * otherwise. Binding casts each entry on that basis, so an entry of the other type fails with
     * ClassCastException.
     */
    private List<?> dados = new ArrayList<>();
    public AdapterListener listener;
    private final String codigoLicenca;
    private final int taskPesquisa;
    private final Activity activity;
    private final RecyclerView recyclerView;

    public EnderecoAdapter(RecyclerView recyclerView, AdapterListener listener, String codigoLicenca, int taskPesquisa, Activity activity) {
        this.listener = listener;
        this.codigoLicenca = codigoLicenca;
        this.taskPesquisa = taskPesquisa;
        this.activity = activity;
        this.recyclerView = recyclerView;
    }

    public void setEnderecos(List<?> Locais) {
        if (Locais == null) {
            this.dados = new ArrayList<>();
        } else {
            this.dados = Locais;
        }
        notifyDataSetChanged();
    }

    /**
     * Sets the list to null rather than empty. getItemCount treats null as 0 rows until a search
     * result or setEnderecos fills the list again.
     */
    public void reset() {
        this.dados = null;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.template_busca_endereco_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        // Street results have a single line of text, so the second line is hidden for them.
        if (this.taskPesquisa == 597) {
            LogradouroBoletimResponse result = (LogradouroBoletimResponse) this.dados.get(position);
            holder.endereco1.setText(result.logradouro);
            holder.endereco2.setVisibility(View.GONE);
        } else {
            EnderecoModel result = (EnderecoModel) this.dados.get(position);
            holder.endereco1.setText(result.toStringShort());
            holder.endereco2.setText(getEnderecoPt2(result));
        }
    }

    /**
     * Builds the second line from neighbourhood, city and state. It falls back to Constants.CIDADE
     * and Constants.UF when Util.temValor rejects the model's field. For Bairro.Nome "Centro",
     * Cidade "Lapa" and Uf "PR" it returns "Centro, Lapa - PR". With no Bairro, the text starts
     * with the separator: ", Lapa - PR".
     */
    private String getEnderecoPt2(EnderecoModel local) {
        StringBuilder end = new StringBuilder();
        if (local.Bairro != null && Util.temValor(local.Bairro.Nome)) {
            end.append(local.Bairro.Nome);
        }
        if (Util.temValor(local.Cidade)) {
            end.append(", ").append(local.Cidade);
        } else {
            end.append(", ").append(Constants.CIDADE);
        }

        if (Util.temValor(local.Uf)) {
            end.append(" - ").append(local.Uf);
        } else {
            end.append(" - ").append(Constants.UF);
        }
        return end.toString();
    }

    @Override
    public int getItemCount() {
        if (this.dados != null) {
            return this.dados.size();
        }
        return 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView endereco1;
        private final TextView endereco2;

        public ViewHolder(View view) {
            super(view);
            endereco1 = view.findViewById(R.id.endereco_auto_complete);
            endereco2 = view.findViewById(R.id.endereco_auto_complete_pt2);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // getLayoutPosition reads the row as currently laid out. The second argument is
                // always 0, and the third is the row template's layout id.
                listener.onSelected(dados.get(getLayoutPosition()), 0, R.layout.template_busca_endereco_item);
            }
        }
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // Filter runs this on a worker thread. Nothing is filtered here; the text only
                // starts a delayed remote search.
                final String charString = charSequence.toString();

                // Empty text schedules nothing and leaves dados as it was.
                if (Util.temValor(charString)) {
                    // Cancelling drops a search still waiting from an earlier keystroke, so typing
                    // "ab" and then "abc" within DELAY runs only the "abc" search.
                    timer.cancel();
                    timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            if (taskPesquisa == 597) {

                                // The street search sends the text as the logradouro of a
                                // BoletimResponse, and it uses the same 597 as task id.
                                BoletimResponse boletim = new BoletimResponse();
                                boletim.logradouro = charString;
                                GeneralTaskService taskService = new GeneralTaskService(activity);
                                taskService.addTask(
                                        new BoletimTransitoTask(new TaskHandler() {
                                            @Override
                                            public void postExecuteTask(Object result, int taskId) {
                                                // A result that is not a List becomes null, which
                                                // hides the list and leaves zero rows.
                                                if (result instanceof List) {
                                                    dados = (List<LogradouroBoletimResponse>) result;
                                                } else {
                                                    dados = null;
                                                }
                                                // This changes visibility and notifies the adapter,
                                                // so GeneralTaskService has to deliver
                                                // postExecuteTask on the main thread.
                                                exibirResultadoLista(dados);
                                                notifyDataSetChanged();
                                            }

                                            @Override
                                            public void publishProgress(Object result, AbstractTask task) {

                                            }
                                        }, 597, boletim)
                                );
                            } else {
                                GeneralTaskService taskService = new GeneralTaskService(activity);
                                // MapaLocalTask gets the raw query text, true and the license
                                // code, and its result handling mirrors the street branch.
                                taskService.addTask(
                                        new MapaLocalTask(new TaskHandler() {
                                            @Override
                                            public void postExecuteTask(Object result, int taskId) {
                                                if (result instanceof List) {
                                                    dados = (List<EnderecoModel>) result;
                                                } else {
                                                    dados = null;
                                                }
                                                exibirResultadoLista(dados);
                                                notifyDataSetChanged();
                                            }

                                            @Override
                                            public void publishProgress(Object result, AbstractTask task) {

                                            }
                                        }, charSequence.toString(), true, codigoLicenca));
                            }
                        }
                    }, DELAY);
                }
                // An empty FilterResults is returned because rows arrive later from the task
                // handler, not through publishResults, which does nothing.
                return new FilterResults();
            }

            // When recyclerView is null, the visibility change is skipped, and the caller still
            // redraws the rows.
            private void exibirResultadoLista(List<?> lista) {
                if (recyclerView != null) {
                    if (lista != null && lista.size() > 0) {
                        recyclerView.setVisibility(View.VISIBLE);
                    } else {
                        recyclerView.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            }
        };
    }
}
