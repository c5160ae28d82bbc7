/*
 * Shows the user's service requests as a list with a summary line and a progress bar, plus a
 * button that opens an external app or its store page. Data comes from a Central156Task queued on
 * the task service with action code 521. postExecuteTask receives the result, caches it in
 * dadosCentral156 and renders it through carregarDadosSolicitacoes. onResume reuses the cache,
 * while a swipe refresh clears it so a new task is queued. getLayoutField must run before
 * setLayoutView and carregar, since both use the views it binds.
 */
package br.org.galnonix.ici.appcuritiba.ui.fragment.curitiba156;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import br.org.galnonix.ici.appcuritiba.AppCuritiba;
import br.org.galnonix.ici.appcuritiba.R;
import br.org.galnonix.ici.appcuritiba.controller.client.response.central156.Central156Response;
import br.org.galnonix.ici.appcuritiba.controller.client.response.integrado.IntegradoResponse;
import br.org.galnonix.ici.appcuritiba.controller.task.central156.Central156Task;
import br.org.galnonix.ici.appcuritiba.ui.activity.MainActivity;
import br.org.galnonix.ici.appcuritiba.ui.fragment.adapter.Card156Adapter;
import br.org.galnonix.ici.appcuritiba.ui.fragment.base.BaseFragmentApp;
import br.org.galnonix.ici.icilibrary.controller.util.Util;

import com.google.android.material.progressindicator.LinearProgressIndicator;

public class Card156Fragment extends BaseFragmentApp {
    private static final String TAG = "CARD_156_PRINCIPAL";
    private Button mBtnCentral156;

    private Central156Response dadosCentral156;

    private Card156Adapter adapter;

    private TextView mQtdSolicitacao;
    private RecyclerView recyclerView;

    private View mViewSemSolicitacoes;
    private View mViewComSolicitacoes;

    private LinearProgressIndicator mProgressSolicitacoes;

    /**
     * Set in setLayoutView and used only for the button label; chamarCuritiba156 checks again on
     * each click.
     */
    private boolean temAppInstaldo;

    private final String uri = "br.org.galnonix.ici.curitiba156";

    public Card156Fragment() {
    }

    @Override
    public String getTAG() {
        return TAG;
    }

    public static Card156Fragment newInstance() {
        Card156Fragment fragment = new Card156Fragment();

        fragment.setArguments();

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated root must be a SwipeRefreshLayout; it is kept in the inherited swipeRefresh
        // field and also returned as the fragment's view.
        swipeRefresh = (SwipeRefreshLayout) inflater.inflate(R.layout.fragment_card_156, container, false);
        return swipeRefresh;
    }

    @Override
    protected void getLayoutField(View swipeRefresh) {
        ((MainActivity) activity).exibirBottomNavigationView();
        atualizarStatusBar(R.color.app_white);
        setTitle(getString(R.string.title_curitiba_156));

        mBtnCentral156 = swipeRefresh.findViewById(R.id.btn_156);
        TextView tituloApp156 = swipeRefresh.findViewById(R.id.titulo_app_156);

        mQtdSolicitacao = swipeRefresh.findViewById(R.id.qtd_solicitacao);

        recyclerView = swipeRefresh.findViewById(R.id.lista_solicitacoes);

        mViewSemSolicitacoes = swipeRefresh.findViewById(R.id.view_sem_solicitacoes);
        mViewComSolicitacoes = swipeRefresh.findViewById(R.id.view_com_solicitacoes);

        mProgressSolicitacoes = swipeRefresh.findViewById(R.id.progress_solicitacoes);
    }

    @Override
    protected void setLayoutView(View view, Bundle savedInstanceState) {
        // The adapter survives view recreation, so only the first call builds it, and each new
        // RecyclerView is attached to the same instance.
        if (adapter == null) {
            adapter = new Card156Adapter(this);
        }

        recyclerView.setHasFixedSize(true);

        recyclerView.setLayoutManager(new LinearLayoutManager(activity));

        recyclerView.setAdapter(adapter);

        temAppInstaldo = Util.appInstalledOrNot(uri, activity);
    }

    @Override
    protected void setViewEvent(View view, Bundle savedInstanceState) {
        mBtnCentral156.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_156) {
            chamarCuritiba156();

        }
        super.onClick(view);
    }

    @Override
    protected void loadData() {
        //Nao eh utilizado.
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume; with cached data this only redraws, without it a new request is
        // queued.
        carregar();
    }

    @Override
    protected void setFragmentArguments(Bundle savedInstanceState) {

    }

    private void carregar() {
        // Only a user whose tipoDocumento is 1 gets a request; every other user sees the empty
        // state at once, and the refresh spinner is stopped because no task will finish later.
        if (AppCuritiba.usuario.tipoDocumento == 1) {
            if (dadosCentral156 == null) {
                getTaskService().addTask(new Central156Task(this, 521));
            } else {
                carregarDadosSolicitacoes(dadosCentral156);
                stopSwipeRefresh();
            }
        } else {
            carregarDadosSolicitacoes(null);
            stopSwipeRefresh();
        }
    }

    @Override
    public void postExecuteTask(Object resultData, int action) {
        switch (action) {
            // Matches the action code given to Central156Task in carregar; a result of any other
            // type shows the empty state and leaves the cache null, so the next resume queues the
            // request again.
            case 521:
                if (resultData instanceof Central156Response) {
                    dadosCentral156 = (Central156Response) resultData;
                    carregarDadosSolicitacoes(dadosCentral156);
                } else {
                    carregarDadosSolicitacoes(null);
                }
                stopSwipeRefresh();
                break;
        }
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        // Clearing the cache makes carregar queue a new task instead of redrawing the old data.
        dadosCentral156 = null;
        carregar();
    }

    private void carregarDadosSolicitacoes(Central156Response dados) {
        // A null response, a null list and an empty list all give the same empty view, and the
        // adapter is cleared so no stale rows remain.
        if (dados == null || dados.solicitacoes == null || dados.solicitacoes.size() == 0) {
            mViewComSolicitacoes.setVisibility(View.GONE);
            mViewSemSolicitacoes.setVisibility(View.VISIBLE);
            adapter.setData(null);
        } else {
            mViewSemSolicitacoes.setVisibility(View.GONE);
            mViewComSolicitacoes.setVisibility(View.VISIBLE);

            // The %s in this tag takes the color as six hex digits: an opaque color 0xFF1A73E8
            // formats with %X to FF1A73E8, and substring(2) drops the alpha byte, leaving 1A73E8.
            String styleBold = "<b><font color=\"#%s\">";
            String styleBoldFechar = "</font></b>";

            //Muda a cor do texto das solicitacoes abertas.
            String texto = String.format(styleBold + dados.totalSolicitacoesAbertas +
                            " solicitações abertas" + styleBoldFechar + " de um total de <b>" +
                            dados.totalSolicitacoes + " solicitações</b>",
                    String.format("%X", (getResources().getColor(R.color.pmc_app_claro1))).substring(2));

            mQtdSolicitacao.setText(Html.fromHtml(texto), TextView.BufferType.SPANNABLE);

            adapter.setData(dados.solicitacoes);
            // The bar's maximum is the total and its progress the open count, so 3 open out of 10
            // fills it to 30 percent.
            mProgressSolicitacoes.setMax(dados.totalSolicitacoes);

            mProgressSolicitacoes.setProgress(dados.totalSolicitacoesAbertas);
        }

        if (temAppInstaldo) {
            mBtnCentral156.setText("Abrir Solicitação");
        } else {
            mBtnCentral156.setText("Baixar App");
        }
    }

    public void chamarCuritiba156() {
        // Checks again at click time rather than reusing temAppInstaldo, then either opens the app
        // named by uri or sends the user to its store page.
        if (Util.appInstalledOrNot(uri, activity)) {
            IntegradoResponse.abrirAplicativoExterno156(this, uri);
        } else {
            Util.abrirLojaAplicativoExterno(this, uri);
        }
    }

}
