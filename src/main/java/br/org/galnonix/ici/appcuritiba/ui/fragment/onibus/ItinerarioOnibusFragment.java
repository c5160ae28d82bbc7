/*
 * Shows one bus line on a map: its route as polylines, its stops split into direction groups, a
 * scrolling list of the stops in the selected direction, and live vehicle markers. startMap either
 * redraws from the cached trajetos and pontos or queues a LinhaOnibusTask, whose result comes back
 * through postExecuteTask into setTrajeto and setPontos. setPontos groups the stops by direction,
 * picks the selected stop, adds markers only for the selected direction into paradas and hands
 * paradas to the adapter; setSentido repeats the marker step when the user switches direction. The
 * map, the markers and the list share the selection state in pontoOnibus, sentidoSelecionado and
 * pontoSelecionado. That state and the fetched lists are written to a JSON file in
 * onSaveInstanceState and read back in getFragmentArgs when the fragment is recreated.
 */
package br.org.galnonix.ici.appcuritiba.ui.fragment.onibus;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.org.galnonix.ici.appcuritiba.R;
import br.org.galnonix.ici.appcuritiba.controller.task.onibus.LinhaOnibusTask;
import br.org.galnonix.ici.appcuritiba.model.onibus.LinhaOnibus;
import br.org.galnonix.ici.appcuritiba.model.onibus.PontoOnibus;
import br.org.galnonix.ici.appcuritiba.model.onibus.TrajetoLinhaOnibus;
import br.org.galnonix.ici.appcuritiba.model.onibus.VeiculosLinhaOnibus;
import br.org.galnonix.ici.appcuritiba.ui.fragment.adapter.onibus.TrajetoOnibusAdapter;
import br.org.galnonix.ici.appcuritiba.ui.fragment.base.MapaBaseFragmentOnibus;
import br.org.galnonix.ici.icilibrary.controller.util.Util;
import br.org.galnonix.ici.icilibrary.model.endereco.EnderecoModel;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Besides the map callbacks, this class implements the adapter listener for stop selection and
 * linhaOnibusTask from MapaBaseFragmentOnibus.BuscaLinhaOnibusTask, which queues the
 * vehicle-position request. A BuscaLinha built with this fragment is started in startBuscaOnibus.
 */
public class ItinerarioOnibusFragment extends MapaBaseFragmentOnibus implements TrajetoOnibusAdapter.TrajetoAdapterListener, MapaBaseFragmentOnibus.BuscaLinhaOnibusTask {

    public static final String TAG = "TRAJETO_ONIBUS";
    /**
     * File name under "main/" that holds the JSON-encoded state map; onSaveInstanceState writes it
     * and getFragmentArgs reads it with this same name.
     */
    private static final String STATE_FILE = "itinerarioonibus.state";

    private LinearLayout painelSentido;
    private LinearLayout sentido1, sentido2;
    private TextView txtSentido1, txtSentido2;
    /**
     * Short direction name (from getSentidoResumido) whose stops are on the map. It is compared
     * with Sentidos.sentido and with the direction tab labels, and it stays empty until setPontos
     * or setSentido assigns it.
     */
    private String sentidoSelecionado = "";
    /**
     * pontoId of the highlighted stop. setPontoSelecionado overwrites it before the markers of the
     * selected direction are inserted.
     */
    private String pontoSelecionado = "-1";
    private int origem;
    private LinhaOnibus linhaOnibus;
    /**
     * Currently selected stop. Its marker and index fields are filled by insertPontosSentidoMapa,
     * so they can only be used after its direction's markers are on the map.
     */
    private PontoOnibus pontoOnibus;

    private View painelPontos;
    private View abaItinerario;
    private TouchScreenListener touchListener;

    //RecyclerView
    private TrajetoOnibusAdapter adapter;
    private RecyclerView listaPontos;
    private LinearLayoutManager listaManager;

    /**
     * The inflater and container are kept from onCreateView so getInfoWindowVeiculoLinha can
     * inflate info-window cards long after view creation.
     */
    private LayoutInflater inflater;
    private ViewGroup container;

    /**
     * All stops of the line in the order the task returned them; getSentidos relies on that order
     * to form direction runs.
     */
    private List<PontoOnibus> pontos;
    private List<TrajetoLinhaOnibus> trajetos;
    /**
     * Direction groups built once from pontos and then reused, including after a restore from the
     * state file; setPontos only rebuilds them when this is null.
     */
    private List<Sentidos> sentidos;

    /**
     * Markers of the selected direction's stops, in insertion order. A stop's index is its
     * position in this list, and the adapter receives this same list, so list rows and map markers
     * line up.
     */
    private List<Marker> paradas;
    /**
     * Live vehicle markers. They are removed and replaced on each position update, and startMap
     * drops the list after clearing the map.
     */
    private List<Marker> veiculosMarker;

    private Marker marker;
    private BitmapDescriptor pinPonto, pinPontoSelecionado, pinVeiculoLinha;

    /**
     * At most one search runs at a time, because startBuscaOnibus stops the previous one before
     * creating a new one.
     */
    private MapaBaseFragmentOnibus.BuscaLinha buscaLinhaOnibus = null;

    /**
     * The fields are assigned directly on the new instance. setFragmentArguments also writes
     * origem, linhaOnibus and pontoOnibus as arguments, so getFragmentArgs can read them back
     * after recreation; endereco is not part of those arguments.
     */
    public static ItinerarioOnibusFragment newInstance(EnderecoModel endereco, LinhaOnibus linhaOnibus, PontoOnibus pontoOnibus, int origem) {
        ItinerarioOnibusFragment fragment = new ItinerarioOnibusFragment();
        fragment.endereco = endereco;
        fragment.origem = origem;
        fragment.linhaOnibus = linhaOnibus;
        fragment.pontoOnibus = pontoOnibus;
        fragment.setArguments();
        return fragment;
    }

    @Override
    public String getTAG() {
        return TAG;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.inflater = inflater;
        this.container = container;

        final View view = inflater.inflate(R.layout.fragment_itinerario_onibus, container, false);
        // Restores linhaOnibus, pontoOnibus and the cached lists from the state file or the
        // arguments before the view is returned, so later setup code sees them.
        getFragmentArgs(savedInstanceState);

        return view;
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Looks up the map's child fragment in the inflated layout and stores it in the inherited
        // mapFragment field.
        mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
    }

    @Override
    protected void getLayoutField(View view) {
        super.getLayoutField(view);
        painelSentido = view.findViewById(R.id.painel_sentido);
        painelPontos = view.findViewById(R.id.painel_pontos);
        abaItinerario = view.findViewById(R.id.aba_itinerario);
        listaPontos = view.findViewById(R.id.lista_pontos);

        sentido1 = view.findViewById(R.id.sentido1);
        sentido2 = view.findViewById(R.id.sentido2);
        txtSentido1 = view.findViewById(R.id.txt_sentido1);
        txtSentido2 = view.findViewById(R.id.txt_sentido2);
    }

    @Override
    protected void setLayoutView(View view, Bundle savedInstanceState) {
        super.setLayoutView(view, savedInstanceState);

        // Reloads the line by id, so flags such as favorita come from the stored line rather than
        // the serialized copy. If the lookup yields null, the header and the stop list are not set
        // up.
        linhaOnibus = LinhaOnibus.getLinhaById(linhaOnibus.id);
        if (linhaOnibus != null) {
            if (linhaOnibus.favorita)
                ((ImageView)view.findViewById(R.id.favoritar)).setImageResource(R.drawable.icn_favoritos_ativo);

            TextView txtLinhaNome = view.findViewById(R.id.linha);
            CardView linhaCor = view.findViewById(R.id.card_nome_linha_onibus);
            ImageView linhaIcone = view.findViewById(R.id.icone_linha);

            linhaCor.setCardBackgroundColor(linhaOnibus.getCorLinha());
            linhaIcone.setImageResource(linhaOnibus.getIconeLinha());

            // Header text is "<id> - <nome>"; for example, id "100" and nome "Centro" give "100 -
            // Centro".
            String headerLinha = linhaOnibus.id + " - " + linhaOnibus.nome;
            txtLinhaNome.setText(headerLinha);

            //cria a table list da parada
            if (adapter == null) adapter = new TrajetoOnibusAdapter(this, linhaOnibus);

            // The layout manager is kept in a field because onSelectPontoOnibus and setTablePontos
            // scroll through it.
            listaManager = new LinearLayoutManager(getActivity());
            listaPontos.setHasFixedSize(true);
            listaPontos.setLayoutManager(listaManager);
            listaPontos.setAdapter(adapter);
        }

        touchListener = new TouchScreenListener(painelPontos, abaItinerario, view.findViewById(R.id.view_limitador));
        touchListener.setView();
    }

    @Override
    public void setFragmentArguments(Bundle args) {
        // The line and the stop are model objects, so they go into the Bundle as JSON strings;
        // getFragmentArgs parses them back with Gson.
        Gson gson = new Gson();
        args.putInt("origem", origem);
        args.putString("linhaOnibus", gson.toJson(linhaOnibus));
        args.putString("pontoOnibus", gson.toJson(pontoOnibus));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // State goes to a file instead of outState. getFragmentArgs only needs savedInstanceState
        // to be non-null in order to read the file back. Saving the fetched route, the stops and
        // the direction groups lets startMap redraw without queuing the fetch task again.
        super.onSaveInstanceState(outState);
        Gson gson = new Gson();
        HashMap<String, String> state = new HashMap<>(6);
        state.put("linhaOnibus", gson.toJson(linhaOnibus));
        state.put("pontoOnibus", gson.toJson(pontoOnibus));
        state.put("pontos", gson.toJson(pontos));
        state.put("trajetos", gson.toJson(trajetos));
        state.put("sentidos", gson.toJson(sentidos));
        state.put("sentidoSelecionado", sentidoSelecionado);
        state.put("pontoSelecionado", pontoSelecionado);
        Util.saveArgumentsToFile("main/", STATE_FILE, state);
    }

    @Override
    public Bundle getFragmentArgs(@Nullable Bundle savedInstanceState) {
        Bundle args = super.getFragmentArgs(savedInstanceState);
        Gson gson = new Gson();
        // The file is read only when savedInstanceState is non-null, that is on recreation. A
        // freshly created fragment ignores whatever file is left from an earlier instance.
        if (savedInstanceState != null) {
            @SuppressWarnings("unchecked") HashMap<String, String> state = (HashMap<String, String>)
                    Util.readArgumentsFromFile("main/", STATE_FILE, HashMap.class, false);
            if (state != null) {
                linhaOnibus = gson.fromJson(state.get("linhaOnibus"), LinhaOnibus.class);
                pontoOnibus = gson.fromJson(state.get("pontoOnibus"), PontoOnibus.class);
                trajetos = gson.fromJson(state.get("trajetos"), new TypeToken<List<TrajetoLinhaOnibus>>() {
                }.getType());
                pontos = gson.fromJson(state.get("pontos"), new TypeToken<List<PontoOnibus>>() {
                }.getType());
                sentidos = gson.fromJson(state.get("sentidos"), new TypeToken<List<Sentidos>>() {
                }.getType());
                sentidoSelecionado = state.get("sentidoSelecionado");
                pontoSelecionado = state.get("pontoSelecionado");
            }
        }

        // Arguments only fill what the file did not restore: pontoOnibus and linhaOnibus are
        // parsed from the arguments only while still null, so restored state takes precedence.
        // origem is read from the arguments every time.
        if (args != null) {
            origem = args.getInt("origem");
            if (pontoOnibus == null) pontoOnibus = gson.fromJson(args.getString("pontoOnibus"), PontoOnibus.class);
            if (linhaOnibus == null) linhaOnibus = gson.fromJson(args.getString("linhaOnibus"), LinhaOnibus.class);
        }
        return args;
    }

    @Override
    protected void setViewEvent(final View view, Bundle savedInstanceState) {
        super.setViewEvent(view, savedInstanceState);

        // All three targets route to onClick below; ids that are not handled there fall through to
        // super.onClick.
        sentido1.setOnClickListener(this);
        sentido2.setOnClickListener(this);
        view.findViewById(R.id.btn_favoritar).setOnClickListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Ends the periodic vehicle search when the fragment stops; startMap starts a new one.
        stopBuscaOnibus(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_favoritar:
                // setFavorita returns the updated line, which replaces the field. The icon, found
                // inside the tapped button, is then chosen from the new favorita flag.
                linhaOnibus = LinhaOnibus.setFavorita(linhaOnibus, (!linhaOnibus.favorita));
                ((ImageView)v.findViewById(R.id.favoritar)).setImageResource((linhaOnibus.favorita) ? R.drawable.icn_favoritos_ativo : R.drawable.icn_favoritos_inativo);
                break;

            case R.id.aba_itinerario:
                // Toggles the stops panel between collapsed (height 0) and 250 dp, based on its
                // current measured height. requestLayout is needed because changing LayoutParams
                // alone does not trigger a new layout.
                if (painelPontos.getHeight() > 0) {
                    painelPontos.getLayoutParams().height = 0;
                    painelPontos.requestLayout();
                } else {
                    painelPontos.getLayoutParams().height = Util.dpToPx(250);
                    painelPontos.requestLayout();
                }
                break;

            case R.id.sentido1: //pega nome do sentido 1 e filtra sentido com esse nome
                // Activates tab 1, deactivates tab 2 and rebuilds the markers and the list for the
                // direction name shown in txtSentido1.
                if (!sentidoSelecionado.equals(txtSentido1.getText())) {
                    sentido1.setActivated(true);
                    txtSentido1.setActivated(true);
                    sentido2.setActivated(false);
                    txtSentido2.setActivated(false);
                    setSentido(txtSentido1.getText().toString());
                }
                break;

            case R.id.sentido2: //pega nome do sentido 2 e filtra sentido com esse nome
                // Mirror of the sentido1 case: tab 2 becomes active, and setSentido uses the name
                // shown in txtSentido2.
                if (!sentidoSelecionado.equals(txtSentido2.getText())) {
                    sentido2.setActivated(true);
                    txtSentido2.setActivated(true);
                    sentido1.setActivated(false);
                    txtSentido1.setActivated(false);
                    setSentido(txtSentido2.getText().toString());
                }
                break;


            default:
                super.onClick(v);
                break;
        }

    }

    @Override
    protected void startMap(boolean comCarregamento) {
        // clearMap wipes the map, so the vehicle marker list is dropped too, and a new vehicle
        // search starts on every call.
        clearMap();
        veiculosMarker = null;
        startBuscaOnibus();
        // When both the route and the stops are already cached (restored or fetched earlier), they
        // are drawn immediately and super.startMap gets false. Otherwise super.startMap gets true
        // and task 2205 is queued; postExecuteTask draws its result.
        if (trajetos != null && trajetos.size() > 0 && pontos != null && pontos.size() > 0) {
            super.startMap(false);

            setTrajeto();
            setPontos();
        } else {
            super.startMap(true);
            getTaskService().addTask(new LinhaOnibusTask(this, 2205, linhaOnibus));
        }
    }

    @Override
    protected void setupMap() {
        // These inherited flags are cleared before super.setupMap() runs.
        startGPS = false;
        searchAddress = false;
        super.setupMap();
        // Both stop pins must exist before setPontos, insertPontosSentidoMapa or
        // onSelectPontoOnibus use them.
        pinPonto = BitmapDescriptorFactory.fromResource(R.drawable.icn_ponto_onibus_inativo);
        pinPontoSelecionado = BitmapDescriptorFactory.fromResource(R.drawable.icn_ponto_onibus_ativo);
    }

    @Override
    public void linhaOnibusTask() {
        // Queues task 2210 for this line. postExecuteTask passes its List result to
        // setVeiculosLinha. Nothing is queued while linhaOnibus is null.
        if (linhaOnibus != null)
            getTaskService().addTask(new LinhaOnibusTask(this, 2210, linhaOnibus, ""));
    }

    @Override
    protected void loadData() {

    }

    @Override
    public void setMenuSelected() {

    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        try {
            if (marker.getTag().getClass().equals(VeiculosLinhaOnibus.class))
                onSelectVeiculoLinha((VeiculosLinhaOnibus) marker.getTag());
            if (marker.getTag().getClass().equals(PontoOnibus.class)) {
                PontoOnibus ponto = (PontoOnibus) marker.getTag();
                if (ponto != null) onSelectPontoOnibus(ponto, false);
            }
        } catch (Exception ex) { ex.printStackTrace(); return false; }

        return true;
    }

    @Override
    public void onSelectPontoOnibus(PontoOnibus ponto, boolean desativar) {
        if (pontoOnibus != null && pontoOnibus.marker != null) {
            pontoOnibus.marker.setIcon(pinPonto);
            pontoOnibus.marker.setZIndex(50);
            adapter.notifyItemChanged(pontoOnibus.index);
        }
        pontoOnibus = ponto;
        pontoOnibus.marker.setIcon(pinPontoSelecionado);
        pontoOnibus.marker.setZIndex(51);
        adapter.setSelected(pontoOnibus);
        adapter.notifyItemChanged(pontoOnibus.index);
        if (!desativar) listaManager.scrollToPositionWithOffset(pontoOnibus.index, 10);
    }

    @Override
    public void postExecuteTask(Object result, int taskId) {
        switch (taskId) {
            // A result from task 2205 is an Object[] holding the route segments at [0] and the
            // stops at [1]; the casts rely on the task's element types. A String result is shown
            // as the error text, and any other result shows a generic message.
            case 2205:
                if (result instanceof Object[]) {
                    Object[] trajeto = (Object[]) result;
                    trajetos = (List<TrajetoLinhaOnibus>) trajeto[0];
                    pontos = (List<PontoOnibus>) trajeto[1];
                    setTrajeto(); //monta o trajeto no mapa
                    setPontos(); // organiza os pontos conforme lista e monta os sentidos;
                } else if (result instanceof String)
                    showLongToast((String) result);
                else
                    showLongToast("Não foi possível listar os pontos próximos.");
                break;

            case 2210:
                // A List result carries vehicle positions. Otherwise setVeiculosLinha(null) still
                // removes the old vehicle markers before the toast is shown.
                if (result instanceof List)
                    setVeiculosLinha((List<VeiculosLinhaOnibus>) result);
                else {
                    setVeiculosLinha(null);
                    showLongToast("Não foi possível exibir o ônibus em tempo real.");
                }
                break;
        }
    }

    private void startBuscaOnibus() {
        // Stops any running search first, so repeated startMap calls never leave two BuscaLinha
        // instances running.
        stopBuscaOnibus(false);
        buscaLinhaOnibus = new BuscaLinha(this);
        buscaLinhaOnibus.start(true);
    }

    public void stopBuscaOnibus(boolean stop) {
        // Does nothing when no search is running; otherwise it stops the search and clears the
        // field, so a second call is a no-op.
        if (buscaLinhaOnibus != null) {
            buscaLinhaOnibus.stop();
            buscaLinhaOnibus = null;
        }
    }

    public void onSelectVeiculoLinha(final VeiculosLinhaOnibus veiculosLinhaOnibus) {
        // The info-window adapter and the click listener are map-wide, so each vehicle tap
        // replaces them with ones bound to this vehicle. getInfoWindow returns a complete custom
        // view, so the map never asks getInfoContents. Tapping the open window hides it.
        map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                return getInfoWindowVeiculoLinha(veiculosLinhaOnibus);
            }

            @Override
            public View getInfoContents(Marker marker) {
                return null;
            }
        });

        map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker infoMarker) {
                veiculosLinhaOnibus.marker.hideInfoWindow();
            }
        });

        veiculosLinhaOnibus.marker.showInfoWindow();
    }

    /**
     * Builds the card for one vehicle. The header and the direction row use the line's colors, and
     * the vehicle id is shown in black. The situation dot, the situation text and the update time
     * come from the vehicle; for example, atualizado "X" is shown as "Atualizado em Xh".
     */
    private CardView getInfoWindowVeiculoLinha(VeiculosLinhaOnibus veiculo){
        CardView card = (CardView) inflater.inflate(R.layout.fragment_veiculo_linha_infowindow, container, false);

        TextView txtDescVeiculo = card.findViewById(R.id.desc_veiculo_linha);
        txtDescVeiculo.setText(linhaOnibus.id + " - " + linhaOnibus.nome);
        txtDescVeiculo.setTextColor(linhaOnibus.getCorTexto());
        txtDescVeiculo.setBackgroundColor(linhaOnibus.getCorLinha());

        TextView txtSentidoVeiculo = card.findViewById(R.id.sent_veiculo_linha);
        // The direction row is hidden when sentido is "SEM TABELA" (compared without case) or
        // empty; otherwise it reads "Sent.: " plus the direction.
        if (veiculo.sentido.equalsIgnoreCase("SEM TABELA")  || veiculo.sentido.isEmpty())
            txtSentidoVeiculo.setVisibility(View.GONE);
        else {
            txtSentidoVeiculo.setText("Sent.: " + veiculo.sentido);
            txtSentidoVeiculo.setTextColor(linhaOnibus.getCorTexto());
            txtSentidoVeiculo.setBackgroundColor(linhaOnibus.getCorLinha());
        }

        LinearLayout lLinhaVeiculo = card.findViewById(R.id.layout_veiculo_linha);
        lLinhaVeiculo.setBackgroundColor(linhaOnibus.getCorLinha());

        //PAINEL CENTRAL
        TextView txtIdVeiculo = card.findViewById(R.id.id_linha);
        txtIdVeiculo.setText(veiculo.id);
        txtIdVeiculo.setTextColor(Util.getColor(R.color.app_black));


        //painel Inferior
        View notif = card.findViewById(R.id.img_situacao_veiculo);
        notif.setBackgroundResource(veiculo.getCorSituacaoVeiculo(veiculo.situacao));

        TextView txtSituacao = card.findViewById(R.id.situacao_veiculo);
        txtSituacao.setText(veiculo.situacao);

        TextView txtHora = card.findViewById(R.id.atualizacao_veiculo);
        txtHora.setText("Atualizado em " + veiculo.atualizado + "h");

        FrameLayout adpitado = card.findViewById(R.id.img_acessibilidade);
        // Only the values 0 (icon hidden) and 1 (icon shown) are handled; any other value leaves
        // the icon's visibility as the layout defines it.
        switch (veiculo.adaptado) {
            case 0:
                adpitado.setVisibility(View.GONE);
                break;
            case 1:
                adpitado.setVisibility(View.VISIBLE);
                break;
        }

        return card;
    }

    private void setTrajeto() {
        // Draws one 20 px geodesic polyline per route segment, in the color for the line's
        // category, through that segment's points in order. Each Polyline is stored on its
        // segment.
        if (trajetos != null && trajetos.size() > 0) {
            for (int i = 0; i < trajetos.size(); i++) {
                PolylineOptions rectOptions = new PolylineOptions()
                        .width(20)
                        .color(Util.getColor(linhaOnibus.getResourceCorLinha(linhaOnibus.categoria)))
                        .geodesic(true);

                TrajetoLinhaOnibus trajeto = trajetos.get(i);
                for (int j = 0; j < trajeto.pontos.size(); j++)
                    rectOptions.add(trajeto.pontos.get(j).getCoordenada());

                trajeto.polyline = map.addPolyline(rectOptions);
            }
        }
    }

    private void setVeiculosLinha(List<VeiculosLinhaOnibus> veiculos) {
        try {
            if (map != null) {
                // Previous vehicle markers are removed first, so each update replaces the vehicles
                // instead of adding to them.
                if (veiculosMarker != null) {
                    for (Marker marker : veiculosMarker) {
                        if (marker != null)
                            marker.remove();
                    }
                }

                veiculosMarker = new ArrayList<>();
                if (veiculos == null && veiculos.size() != 0) {
                    showLongToast("Não foi possível exibir o ônibus em tempo real.");
                    return;
                }

                // Vehicles without a coordinate, and those whose situacao is "NÃO CONFORMIDADE"
                // (compared without case), get no marker. Each remaining vehicle gets a
                // situation-specific pin at zIndex 52 and is linked to its marker in both
                // directions through the tag and veiculo.marker. Exceptions are caught and only
                // printed.
                for (VeiculosLinhaOnibus veiculo : veiculos) {
                    LatLng coordenada = veiculo.getCoordenada();
                    if (coordenada == null) continue;

                    if (!veiculo.situacao.equalsIgnoreCase("NÃO CONFORMIDADE")) {
                        pinVeiculoLinha = BitmapDescriptorFactory.fromResource(veiculo.getPinVeiculoLinha(veiculo.situacao));

                        MarkerOptions options = new MarkerOptions()
                                .position(coordenada)
                                .icon(pinVeiculoLinha);
                        options.zIndex(52);

                        marker = map.addMarker(options);
                        marker.setTag(veiculo);
                        veiculo.marker = marker;
                        veiculosMarker.add(marker);
                    }
                }
            }
        } catch (Exception ex) { ex.printStackTrace(); }
    }

    private void setPontos(){
        // Removes the old stop markers and starts an empty paradas list before any new marker is
        // added.
        if (paradas != null) {
            for (Marker en : paradas) {
                en.remove();
                en.setTag(null); //removendo ponto antigo
            }
        }
        paradas = new ArrayList<>();

        if (pontos != null) {

            //pega lista dos sentidos
            if (sentidos == null)
                sentidos = getSentidos();

            // With no direction groups (no stops), nothing is drawn and neither the tabs nor the
            // list are touched.
            if (sentidos.size() > 0) {
                //insere os markers
                String sentido2 = "";
                // An incoming stop picks the direction and a first pontoSelecionado.
                // setPontoSelecionado then replaces both pontoOnibus and pontoSelecionado with the
                // stop nearest to endereco in that direction, or with its first stop. If a
                // direction name appears in several groups, the last such group's pick wins.
                if (pontoOnibus != null) {
                    sentidoSelecionado = pontoOnibus.getSentidoResumido();
                    pontoSelecionado = pontoOnibus.pontoId;
                } else
                    sentidoSelecionado = sentidos.get(0).sentido;

                // Only the selected direction's groups add markers. sentido2 keeps the first other
                // direction name returned; for example, groups [A, B] with A selected give "B" as
                // the label of tab 2.
                for (Sentidos sen : sentidos) {
                    setPontoSelecionado(sen, sentidoSelecionado); //entra apenas para o sentido selecionado
                    String sen2 = insertPontosSentidoMapa(sen, sentidoSelecionado, pontoSelecionado); //pegará o sentido oposto

                    if (!Util.temValor(sentido2) && Util.temValor(sen2))
                        sentido2 = sen2;
                }

                // Direction tabs appear only for lines that are not circular and have more than
                // one route segment; otherwise only the selected direction is listed.
                if (!linhaOnibus.isCircular() && trajetos.size() != 1) {
                    painelSentido.setVisibility(View.VISIBLE);
                    txtSentido1.setText(sentidoSelecionado);
                    sentido1.setActivated(true);
                    txtSentido2.setText(sentido2);

                    setTablePontos();
                } else {
                    painelSentido.setVisibility(View.GONE);
                    setTablePontos();
                }
            }
        }
    }

    /**
     * Only acts for the group whose direction equals sentidoSelecionado. It picks the stop nearest
     * to endereco by straight scan, keeping the first one on ties, and centers the map on it. It
     * reads sen.pontos.get(0), so the group must have at least one stop. Without endereco (no GPS
     * fix, as after the nearby-stops screen stops the GPS) the first stop stays selected.
     */
    private void setPontoSelecionado(Sentidos sen, String sentidoSelecionado) {
        if (sentidoSelecionado.equals(sen.sentido)) {
            pontoOnibus = sen.pontos.get(0);
            if (endereco != null) {
                //achar o ponto selecionado
                double distancia = EnderecoModel.getPointsDistance(Double.valueOf(sen.pontos.get(0).latitude), Double.valueOf(sen.pontos.get(0).longitude),
                        Double.valueOf(endereco.Latitude), Double.valueOf(endereco.Longitude));
                for (PontoOnibus ponto : sen.pontos) {
                    double distancia2 = EnderecoModel.getPointsDistance(Double.valueOf(ponto.latitude), Double.valueOf(ponto.longitude),
                            Double.valueOf(endereco.Latitude), Double.valueOf(endereco.Longitude));
                    if (distancia2 < distancia) {
                        distancia = distancia2;
                        pontoOnibus = ponto;
                    }
                }
            }
            // Centers the map on the chosen stop at the inherited zoom. It then syncs
            // pontoSelecionado so that insertPontosSentidoMapa highlights this stop.
            moveMap(pontoOnibus.getCoordenada(), false, zoom);
            pontoSelecionado = pontoOnibus.pontoId;
        }
    }

    /**
     * Switches directions without rebuilding sentidos or the tab labels. setPontos must have run
     * first, because paradas is iterated here. The previous stop selection is replaced by
     * setPontoSelecionado's pick for the new direction.
     */
    private void setSentido(String sentido) {
        sentidoSelecionado = sentido;
        //remover os pontos
        for (Marker marker : paradas) {
            marker.remove();
            marker.setTag(null); //removendo ponto antigo
        }
        paradas = new ArrayList<>();

        if (sentidos != null) {
            for (Sentidos sen : sentidos) {
                setPontoSelecionado(sen, sentidoSelecionado); //entra apenas para o sentido selecionado
                insertPontosSentidoMapa(sen, sentidoSelecionado, pontoSelecionado);
            }
        }

        setTablePontos();
    }

    /**
     * The selection is set before the data, so the adapter can mark the selected row when it binds
     * the new markers.
     */
    private void setTablePontos() {
        if (pontoOnibus != null)
            adapter.setSelected(pontoOnibus);
        adapter.setDados(paradas);

        //rola a lista até o ponto selecionado
        final Handler handler = new Handler();
        // The scroll is posted 300 ms later on the current thread's looper, so it runs after this
        // method returns and the adapter has the new data. It reads pontoOnibus at that moment,
        // not at posting time.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                listaManager.scrollToPositionWithOffset(pontoOnibus.index, 10);
            }
        }, 300);
    }

    //inserir paradas no mapa
    private String insertPontosSentidoMapa(Sentidos sen, String sentidoSelecionado, String pontoSelecionado) {
        // For the selected direction, adds one marker per stop that has a coordinate and is not
        // already on the map, and gives each stop its index in paradas. The stop whose pontoId
        // matches is drawn with the selected pin at zIndex 51; if no id is given, the first placed
        // stop is chosen. This changes only the local parameter. For any other direction, nothing
        // is added and the first stop's short direction name is returned; for the selected
        // direction the result is null.
        String sentido = null;
        for (PontoOnibus ponto : sen.pontos) {
            // This duplicate check by pontoId runs for every group, so a stop already on the map
            // is skipped and does not contribute a direction name either.
            if (getParada(ponto.pontoId) != null) continue; //não colocar duas vezes um ponto
            LatLng coordenada = ponto.getCoordenada();
            if (coordenada == null) continue;

            if (sentidoSelecionado.equals(sen.sentido)) {
                if (!Util.temValor(pontoSelecionado))
                    pontoSelecionado = ponto.pontoId;
                Marker marker;
                if (Util.temValor(pontoSelecionado) && pontoSelecionado.equals(ponto.pontoId)) {
                    //colocar acima de todos os pins

                    MarkerOptions markerOptions = new MarkerOptions()
                            .position(coordenada)
                            .icon(pinPontoSelecionado)
                            .zIndex(51)
                            .title(ponto.nome + " - " + ponto.sentido);

                    marker = map.addMarker(markerOptions);
                    marker.setTag(ponto);
                    ponto.marker = marker;
                    ponto.index = paradas.size();

                    // The field takes the instance that now owns the marker and the index, which
                    // onSelectPontoOnibus and the delayed scroll rely on.
                    pontoOnibus = ponto; //salva o ponto selecionado em classe
                } else {
                    //marcador normal
                    MarkerOptions options = new MarkerOptions()
                            .position(coordenada)
                            .icon(pinPonto)
                            .zIndex(50)
                            .title(ponto.nome + " - " + ponto.sentido);

                    marker = map.addMarker(options);
                    marker.setTag(ponto);
                    ponto.marker = marker;
                    ponto.index = paradas.size();
                }
                paradas.add(marker);
            } else {
                if (!Util.temValor(sentido))
                    sentido = ponto.getSentidoResumido();
            }
        }

        return sentido;
    }

    private Marker getParada(String pontoId) {
        // Linear search by pontoId. Every tag in paradas is a PontoOnibus, because only stop
        // markers are added to that list.
        for (Marker marker : paradas) {
            PontoOnibus parada = (PontoOnibus) marker.getTag();
            if (parada.pontoId.equals(pontoId))
                return marker;
        }
        return null;
    }

    /**
     * Splits pontos into runs of consecutive stops that share getSentidoResumido(). The order of pontos
     * matters: if the direction changes and then returns (A,A,B,A), three groups are made and "A"
     * appears twice. The first stop always starts a new group unless its direction is the empty
     * string.
     */
    private List<Sentidos> getSentidos() {

        List<Sentidos> lSentido = new ArrayList<>();
        String sentido = "";
        // This starting group is never added to the result, so stops with an empty short direction
        // at the very start of pontos are left out of every group.
        Sentidos sentidos = new Sentidos("");
        for (PontoOnibus ponto : pontos) {
            String sent = ponto.getSentidoResumido();
            if (!sent.equals(sentido)) {
                sentidos = new Sentidos(sent);
                lSentido.add(sentidos);
            }
            sentidos.pontos.add(ponto);
            sentido = ponto.getSentidoResumido();
        }
        return lSentido;
    }

    /**
     * One run of consecutive stops that share a short direction name. Lists of these are
     * serialized to JSON in the saved state and restored from it.
     */
    private class Sentidos {
        public String sentido;
        public List<PontoOnibus> pontos;

        private Sentidos(String sentido) {
            this.sentido = sentido;
            this.pontos = new ArrayList<>();
        }

    }
}
