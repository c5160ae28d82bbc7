/*
 * Card summarizing the user's requests in the external 156 app. It shows counts of open and total
 * requests plus a recent list, or an empty state with an install or open button. carregar runs on
 * each resume and on refresh, and it fetches through a queued task only when no result is cached.
 * postExecuteTask caches the result and fills the views. Only users whose tipoDocumento is 1
 * trigger a fetch; all others see the empty state. Both buttons open the external app if it is
 * installed and its store page otherwise.
 */
package br.org.galnonix.ici.appcuritiba.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.org.galnonix.ici.appcuritiba.AppCuritiba;
import br.org.galnonix.ici.appcuritiba.R;
import br.org.galnonix.ici.appcuritiba.controller.client.response.Central156Response;
import br.org.galnonix.ici.appcuritiba.controller.client.response.integrado.IntegradoResponse;
import br.org.galnonix.ici.appcuritiba.controller.task.GestorTask;
import br.org.galnonix.ici.appcuritiba.ui.fragment.adapter.Card156Adapter;
import br.org.galnonix.ici.appcuritiba.ui.fragment.base.BaseFragmentMainCardApp;
import br.org.galnonix.ici.icilibrary.controller.util.Util;

public class Card156Fragment extends BaseFragmentMainCardApp {

	private static String TAG = "CARD_156_PRINCIPAL";

	private View scrollSemConteudo;
	private View layoutComConteudo;
	private View frameBtnBaixar;
	private View frameBtnAbrir;

	private Button btnBaixar;
	private Button btnAbrirSolicitacao;

	private RecyclerView recyclerView;

	private Central156Response dadosCentral156;

	private Card156Adapter adapter;

	private TextView txtSolicitacoesAbertas;
	private TextView txtTotalSolicitacoes;
	private TextView txtUltimasSolicitacoes;

	public static Card156Fragment newInstance() {
		Card156Fragment fragment = new Card156Fragment();
		fragment.setArguments();

		return fragment;
	}

	private void carregar() {
		// The fetch is keyed by the user's documento. A cached response is redrawn without a new
		// request.
		if (AppCuritiba.usuario.tipoDocumento == 1) {
			if (dadosCentral156 == null) {
				getTaskService().addTask(new GestorTask(this, 521, AppCuritiba.usuario.documento));
			} else {
				carregarDadosSolicitacoes(dadosCentral156);
			}
		} else {
			mostrarTelaSemConteudo();
		}
	}

	private void carregarDadosSolicitacoes(Central156Response response) {
		// A response with no requests counts as empty even if its totals are nonzero, and the
		// adapter is then cleared.
		if (response != null && response.solicitacoes != null && response.solicitacoes.size() != 0) {
			mostrarTelaComConteudo();

			txtSolicitacoesAbertas.setText(Integer.toString(response.totalSolicitacoesAbertas));
			txtTotalSolicitacoes.setText(Integer.toString(response.totalSolicitacoes));
			txtUltimasSolicitacoes.setVisibility(View.VISIBLE);
			adapter.setData(response.solicitacoes);
		} else {
			mostrarTelaSemConteudo();
			adapter.setData(null);
		}
	}

	/**
	 * The two display helpers toggle the same four views in opposite pairs, so only one state is
	 * visible at a time.
	 */
	private void mostrarTelaSemConteudo() {
		scrollSemConteudo.setVisibility(View.VISIBLE);
		frameBtnBaixar.setVisibility(View.VISIBLE);
		layoutComConteudo.setVisibility(View.GONE);
		frameBtnAbrir.setVisibility(View.GONE);
	}

	private void mostrarTelaComConteudo() {
		layoutComConteudo.setVisibility(View.VISIBLE);
		frameBtnAbrir.setVisibility(View.VISIBLE);
		scrollSemConteudo.setVisibility(View.GONE);
		frameBtnBaixar.setVisibility(View.GONE);
	}

	public void chamarCuritiba156() {
		// Installation is checked on every click, so the action follows the app being installed or
		// removed while the card is open.
		if (Util.appInstalledOrNot("br.org.galnonix.ici.curitiba156", activity)) {
			IntegradoResponse.abrirAplicativoExterno(this, "br.org.galnonix.ici.curitiba156");
		} else {
			Util.abrirLojaAplicativoExterno(this, "br.org.galnonix.ici.curitiba156");
		}
	}

	public void chamarCuritiba156AbrirSolicitacao() {
		if (Util.appInstalledOrNot("br.org.galnonix.ici.curitiba156", activity)) {
			IntegradoResponse.abrirAplicativoExterno156(this, "br.org.galnonix.ici.curitiba156");
		} else {
			Util.abrirLojaAplicativoExterno(this, "br.org.galnonix.ici.curitiba156");
		}
	}

	@Override
	protected void loadData() {

	}

	@Override
	public void onResume() {
		super.onResume();
		carregar();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_card_156, container, false);
	}

	@Override
	protected void setFragmentArguments(Bundle bundle) {

	}

	@Override
	protected void setLayoutView(View view, Bundle savedInstanceState) {
		// Ajusta o texto dos botões conforme o aplicativo 156 esteja instalado ou não
		if (Util.appInstalledOrNot("br.org.galnonix.ici.curitiba156", activity)) {
			// Labels are chosen only when the view is laid out, so they stay as they are until the
			// view is rebuilt.
			btnBaixar.setText("ABRIR");
			btnAbrirSolicitacao.setText("ABRIR SOLICITAÇÃO");
		} else {
			btnBaixar.setText("INSTALAR");
			btnAbrirSolicitacao.setText("INSTALAR");
		}

		// Reused across view recreations so the loaded list survives.
		if (adapter == null) {
			adapter = new Card156Adapter(this);
		}

		recyclerView.setHasFixedSize(true);
		recyclerView.setLayoutManager(new LinearLayoutManager(activity));
		recyclerView.setAdapter(adapter);
	}

	@Override
	protected void getLayoutField(View v) {
		btnAbrirSolicitacao = v.findViewById(R.id.bt_abrir_solicitacao);
		btnBaixar = v.findViewById(R.id.bt_baixar);

		recyclerView = v.findViewById(R.id.lista_solicitacoes);

		layoutComConteudo = v.findViewById(R.id.layout_156_com_conteudo);
		scrollSemConteudo = v.findViewById(R.id.scroll_imagem_sem_conteudo);

		frameBtnAbrir = v.findViewById(R.id.frame_btn_abrir);
		frameBtnBaixar = v.findViewById(R.id.frame_btn_baixar);

		txtSolicitacoesAbertas = v.findViewById(R.id.txt_solicitacoes_abertas);
		txtTotalSolicitacoes = v.findViewById(R.id.txt_total_solicitacoes);
		txtUltimasSolicitacoes = v.findViewById(R.id.txt_ultimas_solicitacoes);
	}

	@Override
	public String getTAG() {
		return TAG;
	}

	@Override
	protected void setViewEvent(View view, Bundle savedInstanceState) {
		btnBaixar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				chamarCuritiba156();
			}
		});

		btnAbrirSolicitacao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				chamarCuritiba156AbrirSolicitacao();
			}
		});
	}

	@Override
	public void refreshCard() {
		// Dropping the cache forces carregar to queue a new fetch for eligible users.
		dadosCentral156 = null;
		carregar();
	}

	@Override
	public void postExecuteTask(Object resultado, int idTask) {
		if (idTask == 521) {
			// A failed result leaves the earlier data on screen, and stopSwipeRefresh runs either
			// way. Only task 521 is handled here; other ids are not passed on.
			if (resultado != null && resultado instanceof Central156Response) {
				dadosCentral156 = (Central156Response) resultado;
				carregarDadosSolicitacoes(dadosCentral156);
			} else {
				showLongToast("Não foi possível carregar as informações.");
			}

			stopSwipeRefresh();
		}
	}
}
