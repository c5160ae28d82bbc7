/*
 * Shows the event guide as a refreshable list. setLayoutView wires an EventoAdapter to the
 * RecyclerView. loadData either shows events already held in the eventos field or queues a
 * GuiaTask tagged 502, and postExecuteTask takes that task's result to fill the adapter or to show
 * the empty-list message. Tapping an event opens its urlAmigavel address in whatever app handles
 * it.
 */
package br.org.galnonix.ici.appcuritiba.ui.fragment.evento;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import br.org.galnonix.ici.appcuritiba.R;
import br.org.galnonix.ici.appcuritiba.controller.task.guiaEventos.GuiaTask;
import br.org.galnonix.ici.appcuritiba.model.guiaEvento.Evento;
import br.org.galnonix.ici.appcuritiba.ui.activity.MainActivity;
import br.org.galnonix.ici.appcuritiba.ui.fragment.base.BaseFragmentApp;

import java.util.ArrayList;
import java.util.List;

public class EventoFragment extends BaseFragmentApp implements EventoAdapter.EventoAdapterListener {

    public static final String TAG = "EVENTOS";

    private EventoAdapter adapter;
    /**
     * Holds events waiting to be shown. When it is null or empty, loadData queues a new GuiaTask
     * instead.
     */
    private List<Evento> eventos;

    private RecyclerView recycler;
    private View msgNot;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout root is itself the SwipeRefreshLayout and is stored in the inherited
        // swipeRefresh field.
        swipeRefresh = (SwipeRefreshLayout) inflater.inflate(R.layout.fragment_evento, container, false);
        return swipeRefresh;
    }

    @Override
    public String getTAG() {
        return EventoFragment.TAG;
    }

    @Override
    protected void setFragmentArguments(Bundle args){
    }

    @Override
    public Bundle getFragmentArgs(Bundle args){
        return super.getFragmentArgs(args);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void getLayoutField(View view) {
        recycler = view.findViewById(R.id.rcvEventos);
        msgNot = view.findViewById(R.id.eventoSemRegistro);
    }

    @Override
    protected void setLayoutView(View view, Bundle args) {
        setTitle( "Eventos" );
        ((MainActivity)activity).exibirBottomNavigationView();
        atualizarStatusBar(R.color.app_white);

        eventos = new ArrayList<>();

        // Kept across calls, so a rebuilt view reattaches the same adapter instance together with
        // its data.
        if (adapter == null) {
            adapter = new EventoAdapter(this, this);
        }

        recycler.setHasFixedSize(true);
        recycler.setLayoutManager(new LinearLayoutManager(activity));
        recycler.setAdapter(adapter);
    }

    @Override
    protected void loadData() {

        // Showing held events consumes them. eventos is set to null afterwards, so the next call,
        // such as one from onRefresh, queues a fresh task.
        if (eventos != null && eventos.size() != 0){
            adapter.reset(false);
            adapter.addData(eventos);
            eventos = null;
            this.stopSwipeRefresh();
        } else {
            getTaskService().addTask(new GuiaTask(this, 502, null));
        }
    }

    @Override
    public void onRefresh() {
        // Dropping the held list sends loadData down the task branch.
        this.eventos = null;
        loadData();
    }

    @Override
    public void onSelectEvento(Evento evento) {
        final String url = evento.urlAmigavel;
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    @Override
    public void postExecuteTask(Object result, int taskType) {
        if(taskType == 502){

            eventos = new ArrayList<>();

            if (result instanceof List) {
                try {
                    // An empty list hides the RecyclerView and shows msgNot. A non-empty list
                    // replaces the adapter contents through reset and then addData, and swaps the
                    // visibility back. The list also stays in eventos, so a loadData call made
                    // before anything clears it shows it again without a new request.
                    this.eventos = (List<Evento>) result;

                    if (this.eventos.isEmpty() || this.eventos.size() <= 0) {
                        recycler.setVisibility(View.GONE);
                        msgNot.setVisibility(View.VISIBLE);
                    } else {
                    adapter.reset(false);
                    adapter.addData(this.eventos);
                        recycler.setVisibility(View.VISIBLE);
                        msgNot.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (result instanceof String) {
                // A String result is shown as a toast. Any other type is ignored, apart from
                // stopping the refresh indicator below.
                showLongToast((String) result);
            }
            this.stopSwipeRefresh();
        }
    }
}
