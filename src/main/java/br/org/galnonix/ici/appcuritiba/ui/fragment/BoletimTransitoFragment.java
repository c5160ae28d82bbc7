/*
 * Shows the daily traffic bulletin as a list of events, with a row of neighborhood tags that
 * narrow it. The bulletin is fetched once through a queued background task and cached in boletim.
 * postExecuteTask stores it, and both filtrar and atualizarTagsBairro redraw from that cache. Tag
 * clicks add or remove entries in bairrosFiltro, the "see all" frame clears it, and filtrar is
 * rerun after each change. The filter list is serialized with Gson into the fragment's arguments
 * and read back from there when the view is recreated.
 */
package br.org.galnonix.ici.appcuritiba.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import br.org.galnonix.ici.appcuritiba.R;
import br.org.galnonix.ici.appcuritiba.controller.client.response.boletim.BoletimBairroResponse;
import br.org.galnonix.ici.appcuritiba.controller.client.response.boletim.BoletimEventosResponse;
import br.org.galnonix.ici.appcuritiba.controller.client.response.boletim.BoletimResponse;
import br.org.galnonix.ici.appcuritiba.controller.task.GestorTask;
import br.org.galnonix.ici.appcuritiba.ui.fragment.adapter.BoletimTransitoAdapter;
import br.org.galnonix.ici.appcuritiba.ui.fragment.adapter.TagBairroAdapter;
import br.org.galnonix.ici.appcuritiba.ui.fragment.base.BaseFragmentMainCardApp;

import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * Card showing the daily traffic bulletin, filterable by neighborhood.
 */
public class BoletimTransitoFragment extends BaseFragmentMainCardApp implements TagBairroAdapter.OnBairroSelecionado, BoletimTransitoAdapter.BoletimAdapterListener {

	public static final String TAG = "BOLETIM_TRANSITO";

	private TextView msgNot;
	private RecyclerView rvBairrosVinculados;
	private RecyclerView rvBoletim;
	private FrameLayout verTodos;
	private TagBairroAdapter tagsBairroVinculadosAdapter;
	private BoletimTransitoAdapter adapter;

	private BoletimResponse boletim;
	/**
	 * Neighborhoods currently selected as filters; an empty list means the whole bulletin is
	 * shown. Resets replace the list rather than clearing it.
	 */
	private ArrayList<BoletimBairroResponse> bairrosFiltro;

	/**
	 * Runs on every resume: it reuses the cached bulletin if there is one, and otherwise queues
	 * the fetch whose result arrives in postExecuteTask under the same task id.
	 */
	private void incializar() {
		if (boletim != null) {
			filtrar();
			atualizarTagsBairro();
		} else {
			getTaskService().addTask(new GestorTask(this, 590));
		}
	}

	public static BoletimTransitoFragment newInstance() {
		BoletimTransitoFragment fragment = new BoletimTransitoFragment();
		// Starts with an empty filter, so the first display shows every event.
		fragment.bairrosFiltro = new ArrayList<>();
		fragment.setArguments();
		return fragment;
	}

	public synchronized void atualizarTagsBairro() {
		if (boletim == null) {
			return;
		}
		// Tags always come from the bulletin's linked neighborhoods, and their vinculado flags
		// carry the selection that onClickBairro reads.
		tagsBairroVinculadosAdapter.setData(boletim.bairrosVinculados, null);
		tagsBairroVinculadosAdapter.notifyDataSetChanged();
	}

	public synchronized void filtrar() {
		if (boletim == null) {
			return;
		}
		// Filtering applies only when at least one neighborhood is selected and the bulletin has
		// events; otherwise the full bulletin is shown.
		if (bairrosFiltro != null && bairrosFiltro.size() > 0 && boletim.boletim != null && boletim.boletim.size() > 0) {
			ArrayList<BoletimEventosResponse> lista = new ArrayList<>();
			// A new response holding only the matching events goes to the adapter, so the cached
			// bulletin stays intact for later filters.
			BoletimResponse response = new BoletimResponse();

			// Results follow filter order, not bulletin order. With filter ids [7, 3] and events
			// whose idBairro values are 3, 7, 3, the list becomes the 7 event followed by both 3
			// events.
			for (BoletimBairroResponse bairroResponse : bairrosFiltro) {
				for (int i = 0; i < boletim.boletim.size(); i++) {
					if (boletim.boletim.get(i).idBairro == bairroResponse.idBairro) {
						lista.add(boletim.boletim.get(i));
					}
				}
			}

			// msgNot is the empty-state message, shown when no event matched.
			if (lista.size() > 0) {
				msgNot.setVisibility(View.GONE);
			} else {
				msgNot.setVisibility(View.VISIBLE);
			}

			response.boletim = lista;

			adapter.setData(response);
			adapter.notifyDataSetChanged();
		} else {
			if (boletim.boletim != null && boletim.boletim.size() > 0) {
				msgNot.setVisibility(View.GONE);
			} else {
				msgNot.setVisibility(View.VISIBLE);
			}

			adapter.setData(boletim);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void loadData() {

	}

	@Override
	public void onResume() {
		super.onResume();
		incializar();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the current filter as a JSON string under the same key that setFragmentArguments
		// uses for the arguments bundle.
		outState.putString("bairrosFiltro", new Gson().toJson(bairrosFiltro));
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Only on recreation is the filter rebuilt, from the JSON that setFragmentArguments wrote
		// into the arguments.
		if (savedInstanceState != null) {
			Bundle bundle = super.getArguments();
			if (bundle != null) {
				// The TypeToken keeps the element type, so Gson builds BoletimBairroResponse
				// objects rather than generic maps.
				bairrosFiltro = new Gson().fromJson((String) bundle.get("bairrosFiltro"), new TypeToken<List<BoletimBairroResponse>>() {
				}.getType());
			}
		}
	}

	@Override
	protected void setFragmentArguments(Bundle bundle) {
		bundle.putString("bairrosFiltro", new Gson().toJson(bairrosFiltro));
	}

	@Override
	public String getTAG() {
		return TAG;
	}

	@Override
	public Bundle getFragmentArgs(Bundle bundle) {
		return super.getFragmentArgs(bundle);
	}

	@Override
	protected void setViewEvent(View view, Bundle savedInstanceState) {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The root view is stored in the inherited swipeRefresh field as well as returned.
		return swipeRefresh = (SwipeRefreshLayout) inflater.inflate(R.layout.fragment_boletim_transito, container, false);
	}

	@Override
	protected void setLayoutView(View view, Bundle savedInstanceState) {
		setTitle(getString(R.string.title_boletim_transito_dia));

		// boletim
		if (adapter == null) {
			adapter = new BoletimTransitoAdapter(this);
		}
		RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
		rvBoletim.setLayoutManager(layoutManager);
		rvBoletim.setHasFixedSize(true);
		rvBoletim.setAdapter(adapter);

		// tags bairro
		if (tagsBairroVinculadosAdapter == null) {
			tagsBairroVinculadosAdapter = new TagBairroAdapter(this, activity, TagBairroAdapter.TipoTag.BAIRROS_FILTRO_BOLETIM_DIA);
		}
		FlexboxLayoutManager fbLayoutManager = new FlexboxLayoutManager(getActivity());
		fbLayoutManager.setFlexDirection(FlexDirection.ROW);
		fbLayoutManager.setJustifyContent(JustifyContent.CENTER);
		rvBairrosVinculados.setLayoutManager(fbLayoutManager);
		rvBairrosVinculados.setHasFixedSize(true);
		rvBairrosVinculados.setAdapter(tagsBairroVinculadosAdapter);

		// With no filter selected, the "see all" frame starts activated.
		if (bairrosFiltro == null || bairrosFiltro.size() <= 0) {
			verTodos.setActivated(true);
		}

		verTodos.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Everything is already shown, so the click does nothing.
				if (verTodos.isActivated()) {
					return;
				}

				// The filter is reset before filtrar so the full bulletin is shown. Every linked
				// tag is then unmarked so the tag row matches.
				bairrosFiltro = new ArrayList<>();
				verTodos.setActivated(!verTodos.isActivated());
				filtrar();
				if (boletim != null && boletim.bairrosVinculados != null && boletim.bairrosVinculados.size() > 0) {
					for (BoletimBairroResponse bairroResponse : boletim.bairrosVinculados) {
						bairroResponse.vinculado = false;
					}
				}

				atualizarTagsBairro();
			}
		});
	}

	@Override
	protected void getLayoutField(View v) {
		rvBairrosVinculados = v.findViewById(R.id.rv_bairros);
		rvBoletim = v.findViewById(R.id.rv_boletim);
		verTodos = v.findViewById(R.id.frame_ver_todos);
		msgNot = v.findViewById(R.id.msg_not);
	}

	@Override
	public void onSelectBoletim(BoletimEventosResponse evento) {
		DetalhesBoletimFragment fragment = DetalhesBoletimFragment.newInstance(evento);
		activity.replaceFragment(fragment);
	}

	@Override
	public void onClickBairro(int position, BoletimBairroResponse tagBairro) {
		// The tag's vinculado flag is read as its new selection state. The contains and remove
		// calls rely on BoletimBairroResponse equality, and the contains check keeps the same tag
		// from being added twice.
		tagsBairroVinculadosAdapter.notifyDataSetChanged();

		if (!tagBairro.vinculado) {
			bairrosFiltro.remove(tagBairro);
		} else {
			if (!bairrosFiltro.contains(tagBairro)) {
				bairrosFiltro.add(tagBairro);
			}
		}

		filtrar();

		// "See all" is activated exactly when the filter ends up empty.
		if (bairrosFiltro != null && bairrosFiltro.size() > 0) {
			verTodos.setActivated(false);
		} else {
			verTodos.setActivated(true);
		}
	}

	@Override
	public void refreshCard() {
		// Clearing the cache makes incializar queue a fresh fetch, and the filter and "see all"
		// state are reset to match.
		boletim = null;
		bairrosFiltro = new ArrayList<>();
		incializar();
		verTodos.setActivated(true);
	}

	@Override
	public void postExecuteTask(Object resultado, int idTask) {
		if (idTask == 590) {
			// On failure, the previous bulletin, if any, stays in place and only a toast is shown.
			// stopSwipeRefresh runs either way.
			if (resultado != null && resultado instanceof BoletimResponse) {
				boletim = (BoletimResponse) resultado;
				filtrar();
				atualizarTagsBairro();
			} else {
				showLongToast("Não foi possível carregar as informações.");
			}
			stopSwipeRefresh();
		} else {
			// Other task ids are passed to the base class.
			super.postExecuteTask(resultado, idTask);
		}
	}

}
