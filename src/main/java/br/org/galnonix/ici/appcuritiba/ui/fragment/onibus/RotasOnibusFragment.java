/*
 * Shows bus trip suggestions on a map: the search bar delivers candidate routes, and only those
 * whose transit steps all match a known LinhaOnibus are kept. The kept routes are listed in a
 * suggestions card, and the selected one is drawn as polylines with start, end and
 * current-location markers. When GPS is ready, the device coordinate is turned into an address by
 * MapaLocalTask, and that address fills the search bar's origin. The route list, selected index,
 * first-bus details and current address are stored as Gson JSON in onSaveInstanceState and read
 * back in getFragmentArgs. onResume then replays onRotasResult so the restored route is drawn
 * again. Clicks switch between the suggestions list and route details, resize the stops card, or
 * pass the nearby-stops request to RotasOnibusListener.
 */
package br.org.galnonix.ici.appcuritiba.ui.fragment.onibus;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.org.galnonix.ici.appcuritiba.R;
import br.org.galnonix.ici.appcuritiba.model.onibus.LinhaOnibus;
import br.org.galnonix.ici.appcuritiba.ui.fragment.adapter.onibus.DetalhesTrajetoAdapter;
import br.org.galnonix.ici.appcuritiba.ui.fragment.adapter.onibus.SugestoesTrajetoAdapter;
import br.org.galnonix.ici.appcuritiba.ui.fragment.base.MapaBaseFragmentApp;
import br.org.galnonix.ici.appcuritiba.ui.fragment.custom.dialog.CustomDialog;
import br.org.galnonix.ici.appcuritiba.ui.fragment.custom.search.SearchRota;
import br.org.galnonix.ici.icilibrary.controller.client.google.Legs;
import br.org.galnonix.ici.icilibrary.controller.client.google.Rotas;
import br.org.galnonix.ici.icilibrary.controller.client.google.Steps;
import br.org.galnonix.ici.icilibrary.controller.task.MapaLocalTask;
import br.org.galnonix.ici.icilibrary.controller.task.base.AbstractTask;
import br.org.galnonix.ici.icilibrary.controller.task.base.TaskHandler;
import br.org.galnonix.ici.icilibrary.controller.util.Util;
import br.org.galnonix.ici.icilibrary.model.endereco.EnderecoModel;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Dash;
import com.google.android.gms.maps.model.Gap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PatternItem;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.maps.android.PolyUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RotasOnibusFragment extends MapaBaseFragmentApp implements SugestoesTrajetoAdapter.SugestoesTrajetoListener, SearchRota.SearchRotaListener, View.OnClickListener, DetalhesTrajetoAdapter.DetalhesTrajetoListener {

    /**
     * Key returned by getTAG for the base fragment.
     */
    public static final String TAG = "ROTAS_ONIBUS";
    /**
     * Routes left after filtering by validaPassos. Null or empty means no route is shown, and
     * startMap, onResume and onGpsReady all branch on that.
     */
    public List<Rotas> listaRotas;
    /**
     * Index into listaRotas of the route being drawn. It starts at -1, startMap sets it to 0 when
     * there are no routes, and onRotasResult turns negative values into 0.
     */
    public int currentRotaID = -1;
    private RecyclerView recyclerRotas;
    private RecyclerView recyclerDetalhesRotas;
    private View expandirDetalhesTrajeto;
    private View closePontosProximos;
    private TextView nomeAba;
    private FrameLayout layoutVoltar;
    private Button btnPontosProximos;
    private View viewBtnPontosProximos;
    private View cardPontosProximos;
    private View cardSugestoesTrajeto;
    /**
     * The four ...VeiculoMaisProximo fields hold the line id, name, category and headsign of the
     * first TRANSIT step of the drawn route. setRotasOnibus fills them, and they are kept across
     * recreation through the saved state.
     */
    private String idVeiculoMaisProximo = "";
    private String nomeVeiculoMaisProximo = "";
    private String categoriaVeiculoMaisProximo = "";
    private String sentidoVeiculoMaisProximo = "";
    private SearchRota _searchRotaBar;
    private RotasOnibusListener rotasOnibusListener;
    private LinhaOnibus linhaOnibus;
    private SugestoesTrajetoAdapter adapterSugestoes;
    private DetalhesTrajetoAdapter adapterDetalhesTrajeto;
    /**
     * Address of the device location from the first successful MapaLocalTask result, and later
     * results never replace it. resetEnderecoBusca uses it as the search origin, and
     * setRotasOnibus uses it for the current-location marker.
     */
    private EnderecoModel enderecoLocalizacaoAtual;
    /**
     * Centre pin over the map, shown while addresses are being picked and hidden once a route's
     * markers are drawn.
     */
    private ImageView pin;

    /**
     * Markers added by setPinInicioFim. Only a tipo 2 call removes the old markers and starts a
     * fresh list.
     */
    private List<Marker> pinInicFimMarker;
    private Marker marker;
    private BitmapDescriptor pinInicFim;
    private TouchScreenListener touchListener;

    public RotasOnibusFragment() {
        // Required empty public constructor
    }


    /**
     * The listener is stored in an instance field, not in the arguments Bundle. After the system
     * recreates the fragment it is null, and onClick then falls back to the parent fragment.
     */
    public static RotasOnibusFragment newInstance(RotasOnibusListener rotasOnibusListener) {

        RotasOnibusFragment fragment = new RotasOnibusFragment();
        fragment.setArguments();
        fragment.rotasOnibusListener = rotasOnibusListener;

        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_rotas_onibus, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The map fragment is nested in this fragment's own layout, so it is looked up through the
        // child fragment manager.
        mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
    }

    @Override
    public void setMenuSelected() {

    }

    @Override
    public String getTAG() {
        return TAG;
    }

    @Override
    public void setFragmentArguments(Bundle args) {

    }

    /**
     * Reads back exactly the keys written by onSaveInstanceState. A list or object saved while
     * null was written by Gson as "null" and comes back as null. getInt returns 0 when the key is
     * absent.
     */
    @Override
    public Bundle getFragmentArgs(Bundle savedInstanceState) {
        Bundle arguments = super.getFragmentArgs(savedInstanceState);
        if (savedInstanceState != null) {
            Gson gson = new Gson();
            listaRotas = gson.fromJson(savedInstanceState.getString("listaRotas"), new TypeToken<List<Rotas>>() {
            }.getType());
            linhaOnibus = gson.fromJson(savedInstanceState.getString("linhaOnibus"), LinhaOnibus.class);
            currentRotaID = savedInstanceState.getInt("currentRotaID");
            idVeiculoMaisProximo = savedInstanceState.getString("idVeiculoMaisProximo");
            nomeVeiculoMaisProximo = savedInstanceState.getString("nomeVeiculoMaisProximo");
            categoriaVeiculoMaisProximo = savedInstanceState.getString("categoriaVeiculoMaisProximo");
            sentidoVeiculoMaisProximo = savedInstanceState.getString("sentidoVeiculoMaisProximo");
            enderecoLocalizacaoAtual = gson.fromJson(savedInstanceState.getString("enderecoLocalizacaoAtual"), EnderecoModel.class);
        }
        return arguments;
    }

    /**
     * When routes were restored, nothing is reset, so the restored route stays on screen.
     * Otherwise, a coordinate with no address text is first resolved by MapaLocalTask, and the
     * reset happens in its callback. super.onGpsReady runs last on every path.
     */
    @Override
    public synchronized void onGpsReady() {
        endereco = activity.getGpsUtil().getCoordenada();
        if (listaRotas != null && listaRotas.size() > 0) {
            // nao faz nada pois ja vei com dados recuperados da tela.
        } else {
            // Geocoding runs only when a coordinate exists but toStringShort has no value. With no
            // coordinate, or with text already present, the search bar is reset at once.
            if (endereco != null && endereco.getCoordenada() != null && !Util.temValor(endereco.toStringShort())) {
                getTaskService().addTask(new MapaLocalTask(new TaskHandler() {
                    @Override
                    public void postExecuteTask(Object obj, int status) {
                        if (obj instanceof EnderecoModel) {
                            endereco = (EnderecoModel) obj;
                            // Only the first resolved address becomes the current location, so a
                            // later GPS update does not move the origin already offered.
                            if (enderecoLocalizacaoAtual == null) {
                                enderecoLocalizacaoAtual = endereco;
                            }
                            // Runs only when the task returns an EnderecoModel. Any other result
                            // leaves the screen as it was.
                            resetEnderecoBusca();
                        }
                    }

                    @Override
                    public void publishProgress(Object item, AbstractTask task) {
                    }
                }, endereco, codigoLicenca));
            } else {
                resetEnderecoBusca();
            }
        }
        super.onGpsReady();


    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Gson gson = new Gson();
        // Gson writes the route graph as a string, so this screen's routes are kept as plain text
        // in the Bundle.
        outState.putString("listaRotas", gson.toJson(listaRotas));
        outState.putString("linhaOnibus", gson.toJson(linhaOnibus));
        outState.putInt("currentRotaID", currentRotaID);
        outState.putString("idVeiculoMaisProximo", idVeiculoMaisProximo);
        outState.putString("nomeVeiculoMaisProximo", nomeVeiculoMaisProximo);
        outState.putString("categoriaVeiculoMaisProximo", categoriaVeiculoMaisProximo);
        outState.putString("sentidoVeiculoMaisProximo", sentidoVeiculoMaisProximo);
        outState.putString("enderecoLocalizacaoAtual", gson.toJson(enderecoLocalizacaoAtual));
    }

    @Override
    protected void getLayoutField(View view) {
        recyclerRotas = (RecyclerView) view.findViewById(R.id.recyclerRotas);
        recyclerDetalhesRotas = (RecyclerView) view.findViewById(R.id.recyclerDetalhesRotas);
        cardSugestoesTrajeto = view.findViewById(R.id.cardSugestoesTrajeto);
        btnPontosProximos = (Button) view.findViewById(R.id.bt_pontos_proximos);
        cardPontosProximos = view.findViewById(R.id.cardPontosProximos);
        closePontosProximos = view.findViewById(R.id.close_pontos_proximos);
        expandirDetalhesTrajeto = view.findViewById(R.id.expandir_detalhes_trajeto);
        layoutVoltar = (FrameLayout) view.findViewById(R.id.layoutVoltar);
        _searchRotaBar = (SearchRota) view.findViewById(R.id.search_rota_onibus);
        nomeAba = (TextView) view.findViewById(R.id.txtNomeAba);
        pin = (ImageView) view.findViewById(R.id.pin);
        // Views are bound before the base call, so every field here is set when the base class
        // continues.
        super.getLayoutField(view);
    }

    @Override
    protected void loadData() {
    }

    @Override
    protected void setLayoutView(View view, Bundle savedInstanceState) {
        super.setLayoutView(view, savedInstanceState);
        // The suggestions card stays hidden until onRotasResult has at least one valid route.
        cardSugestoesTrajeto.setVisibility(View.GONE);
        // Adapters are created once per fragment instance and reused when the view is recreated.
        // Their data is refilled later by onRotasResult or layoutCardPontos.
        if (adapterSugestoes == null) {
            adapterSugestoes = new SugestoesTrajetoAdapter(activity, this);
        }

        if (adapterDetalhesTrajeto == null) {
            adapterDetalhesTrajeto = new DetalhesTrajetoAdapter(this);
        }

        recyclerRotas.setHasFixedSize(true);
        recyclerRotas.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerRotas.setAdapter(adapterSugestoes);

        recyclerDetalhesRotas.setHasFixedSize(true);
        recyclerDetalhesRotas.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerDetalhesRotas.setAdapter(adapterDetalhesTrajeto);

        // Registers this fragment with the search bar, together with the card that holds the bar.
        _searchRotaBar.setRotaListener(this, this, view.findViewById(R.id.card_search_rota_onibus));

        // Connects touch handling to the stops card, the suggestions card and the limiting view.
        // setView must run after construction.
        touchListener = new TouchScreenListener(cardPontosProximos, cardSugestoesTrajeto, view.findViewById(R.id.view_limitador));
        touchListener.setView();
    }

    @Override
    protected void setViewEvent(View view, Bundle savedInstanceState) {
        super.setViewEvent(view, savedInstanceState);
        layoutVoltar.setOnClickListener(this);
        closePontosProximos.setOnClickListener(this);
        expandirDetalhesTrajeto.setOnClickListener(this);
        btnPontosProximos.setOnClickListener(this);
        cardSugestoesTrajeto.setOnClickListener(this);
    }

    /**
     * The clearMap argument is not used. With routes present, the map starts without clearing so
     * the restored drawing survives. Otherwise the index goes back to 0 and the map is cleared.
     */
    @Override
    protected synchronized void startMap(boolean clearMap) {
        if (listaRotas != null && listaRotas.size() > 0) {
            super.startMap(false);
            return;
        } else {
            currentRotaID = 0;
            super.startMap(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws restored routes. rotasResultList still points to the old list inside
        // onRotasResult, so the loop reads the old entries while the field gets a fresh filtered
        // list.
        if (listaRotas != null && listaRotas.size() > 0) {
            onRotasResult(listaRotas, currentRotaID);
        }
    }

    @Override
    protected void setupMap() {
        zoom = 15;
        searchAddress = false;

        waitGPS = true;
        super.setupMap();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * If the first route's first leg has no departure_time, the whole batch is dropped and a toast
     * is shown. Otherwise each route is kept only if validaPassos accepts it. Example: three
     * routes where the second uses an unknown line leave two entries, and the given index is then
     * used on that shorter list.
     */
    @Override
    public void onRotasResult(List<Rotas> rotasResultList, int currentRotaID) {
        this.currentRotaID = currentRotaID;
        if (this.currentRotaID < 0) {
            this.currentRotaID = 0;
        }

        listaRotas = new ArrayList<>();
        // Reads the first leg of the first route, so a non-empty result must have at least one leg
        // in that route.
        if (rotasResultList.size() > 0 && rotasResultList.get(0).legs.get(0).departure_time != null) {
            for (Rotas r : rotasResultList) {
                if (validaPassos(r)) {
                    listaRotas.add(r);
                }
            }
        } else {
            showLongToast("Não foi possível definir uma rota para os endereços informados");
        }

        // With valid routes, the list is shown, the selected route is drawn, and the nearby-stops
        // button is hidden. With none, only that button is offered.
        if (listaRotas.size() > 0) {
            cardSugestoesTrajeto.setVisibility(View.VISIBLE);
            adapterSugestoes.setRotas(listaRotas, this.currentRotaID);
            // Passing false shows the suggestions list rather than the details, and also draws the
            // route through setRotasOnibus.
            onClickTrajetoListener(this.currentRotaID, false);
            btnPontosProximos.setVisibility(View.GONE);
        } else {
            cardSugestoesTrajeto.setVisibility(View.GONE);
            btnPontosProximos.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_pontos_proximos:
                // A listener must come either from newInstance or from a parent fragment that
                // implements RotasOnibusListener, because it is called right after this check.
                if (rotasOnibusListener == null && getParentFragment() instanceof RotasOnibusListener) {
                    rotasOnibusListener = (RotasOnibusListener) getParentFragment();
                }
                rotasOnibusListener.onNavigationOnibusPorximo(endereco);
                super.onClick(view);
                break;
            case R.id.layoutVoltar:
                layoutCardPontos(false, false);
                break;
            case R.id.close_pontos_proximos:
                // Setting the height to 0 collapses the stops card, and requestLayout makes that
                // new height take effect.
                cardPontosProximos.getLayoutParams().height = 0;
                cardPontosProximos.requestLayout();
                resetEnderecoBusca();
                btnPontosProximos.setVisibility(View.VISIBLE);
                break;
            case R.id.cardSugestoesTrajeto:
                // Switches the stops card between collapsed and 180dp. getHeight is the last
                // laid-out height, so the choice depends on the most recent layout pass.
                if (cardPontosProximos.getHeight() > 0) {
                    cardPontosProximos.getLayoutParams().height = 0;
                } else {
                    cardPontosProximos.getLayoutParams().height = Util.dpToPx(180);
                }
                cardPontosProximos.requestLayout();
                break;
            case R.id.expandir_detalhes_trajeto:
                // Builds a dialog with its own RecyclerView but the same details adapter as the
                // inline list, so both show the route last loaded by layoutCardPontos.
                View viewPontoDetalhesTrajeto = activity.getLayoutInflater().inflate(R.layout.fragment_rotas_detalhes_trajeto_onibus, null);
                RecyclerView recyclerDetalhesTrajeto = (RecyclerView) viewPontoDetalhesTrajeto.findViewById(R.id.recyclerDetalhesRotas);
                recyclerDetalhesTrajeto.setVisibility(View.VISIBLE);
                recyclerDetalhesTrajeto.setHasFixedSize(true);
                recyclerDetalhesTrajeto.setLayoutManager(new LinearLayoutManager(getActivity()));
                recyclerDetalhesTrajeto.setAdapter(adapterDetalhesTrajeto);
                new CustomDialog.Builder(activity).setTitle("Detalhes do Trajeto").setPainelButtonsVisible(View.GONE).setIconClosedVisible(View.VISIBLE).setmTitleColor(R.color.app_titulo).setTitleStyle(Typeface.NORMAL).setBacgroundColor(R.color.app_white).setContentView(viewPontoDetalhesTrajeto).show();
                break;


            default:
                super.onClick(view);
        }
    }

    /**
     * Selecting a route redraws it. If the stops card is open, a synthetic click on the
     * suggestions card runs the toggle in onClick and collapses it. The list or details mode is
     * applied last.
     */
    @Override
    public void onClickTrajetoListener(int rotaID, boolean expandir) {
        this.currentRotaID = rotaID;
        setRotasOnibus();
        if (cardPontosProximos.getHeight() > 0) {
            cardSugestoesTrajeto.callOnClick();
        }
        layoutCardPontos(expandir, false);
    }

    /**
     * Moves the camera centre to the tapped point with animation, keeping the current zoom.
     */
    @Override
    public void onDetalheClick(LatLng pontoRota) {
        CameraUpdate camera = CameraUpdateFactory.newLatLng(pontoRota);
        map.animateCamera(camera);
    }

    /**
     * Returns to address entry. The routes are dropped, the map is cleared and restarted, the
     * centre pin is shown, and every card is hidden. With no usable current address, origin and
     * destination are both emptied and editable. Otherwise the origin is fixed to the current
     * address and only the destination is edited.
     */
    private void resetEnderecoBusca() {
        listaRotas = null;
        clearMap();
        super.startMap(true);
        pin.setVisibility(View.VISIBLE);
        layoutCardPontos(false, true);
        if (enderecoLocalizacaoAtual == null
                || enderecoLocalizacaoAtual.getCoordenada() == null
                || !Util.temValor(enderecoLocalizacaoAtual.toStringShort())) {
            _searchRotaBar.enderecoOrigem = null;
            _searchRotaBar.enderecoDestino = null;
            _searchRotaBar.modoBuscaLayout(SearchRota.ModoBusca.EDIT_ORIGEM_DESTINO);
            _searchRotaBar.setEnderecoBusca(null, SearchRota.TipoEndereco.DESTINO, SearchRota.ModoBusca.EDIT_ORIGEM_DESTINO);
            _searchRotaBar.setEnderecoBusca(null, SearchRota.TipoEndereco.ORIGEM, SearchRota.ModoBusca.EDIT_ORIGEM_DESTINO);
            // Assigned after the setEnderecoBusca calls, so the field ends as
            // enderecoLocalizacaoAtual. That may be null or an address without text.
            _searchRotaBar.enderecoOrigem = enderecoLocalizacaoAtual;
        } else {
            _searchRotaBar.enderecoDestino = null;
            _searchRotaBar.setEnderecoBusca(enderecoLocalizacaoAtual, SearchRota.TipoEndereco.ORIGEM, SearchRota.ModoBusca.EDIT_DESTINO_LOCALIZACAO_ATUAL);
            _searchRotaBar.modoBuscaLayout(SearchRota.ModoBusca.EDIT_DESTINO_LOCALIZACAO_ATUAL);
        }

    }

    /**
     * Checks every leg. Only steps with transit_details and mode TRANSIT are looked up, so a route
     * made only of walking steps passes. Example: steps WALK, TRANSIT with a known line, then
     * TRANSIT with an unknown line return false at the third step.
     */
    private boolean validaPassos(Rotas rota) {
        for (Legs leg : rota.legs) {
            for (int j = 0; j < leg.steps.size(); j++) {
                Steps passo = leg.steps.get(j);
                if (passo.transit_details != null && passo.travel_mode.equals("TRANSIT")) {
                    LinhaOnibus linha = LinhaOnibus.getLinhaById(passo.transit_details.line.short_name);
                    if (linha == null) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Only the first leg is drawn. Transit steps are solid lines in the colour of their line
     * category. All other steps are grey dashes drawn above them. Every decoded point goes into
     * the bounds, and the camera is fitted to them with 80dp padding.
     */
    private void setRotasOnibus() {
        clearMap();
        Rotas rotas = listaRotas.get(currentRotaID);

        if(enderecoLocalizacaoAtual != null && enderecoLocalizacaoAtual.getCoordenada() != null){
            // The tipo 2 call clears the old markers and creates the marker list, so it comes
            // before the start and end markers that are added to it.
            setPinInicioFim(enderecoLocalizacaoAtual.getCoordenada(), 2);
        }

        boolean primeiroPassoDeOnibus = true;
        if (rotas.legs != null && rotas.legs.size() > 0) {
            Legs leg = rotas.legs.get(0);
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (int i = 0; i < leg.steps.size(); i++) {
                PolylineOptions polyLineOptions;
                Steps passo = leg.steps.get(i);
                List<LatLng> pontos = PolyUtil.decode(passo.polyline.points);

                List<PatternItem> linhaPontilhada = null;
                if (passo.transit_details != null && passo.travel_mode.equals("TRANSIT")) {
                    // Overwritten at each transit step, so it ends holding the last bus line of
                    // the route. For routes kept by validaPassos the lookup is never null.
                    linhaOnibus = LinhaOnibus.getLinhaById(passo.transit_details.line.short_name);
                    if (primeiroPassoDeOnibus) {
                        idVeiculoMaisProximo = passo.transit_details.line.short_name;
                        nomeVeiculoMaisProximo = passo.transit_details.line.name;
                        categoriaVeiculoMaisProximo = linhaOnibus.categoria;
                        sentidoVeiculoMaisProximo = passo.transit_details.headsign;
                        primeiroPassoDeOnibus = false;
                    }
                    polyLineOptions = new PolylineOptions().width(20f);
                    polyLineOptions.color(Util.getColor(linhaOnibus.getResourceCorLinha(linhaOnibus.categoria))).geodesic(true);

                    // A zero-length gap makes the transit line look solid.
                    linhaPontilhada = Arrays.asList(new Dash(10), new Gap(0));
                } else {
                    polyLineOptions = new PolylineOptions().width(20f);
                    polyLineOptions.color(Util.getColor(R.color.app_grey)).geodesic(true);
                    // Walking segments get z-index 50 so they draw above transit polylines, which
                    // keep the default of 0.
                    polyLineOptions.zIndex(50);
                    linhaPontilhada = Arrays.asList(new Dash(10), new Gap(10));
                }
                polyLineOptions.pattern(linhaPontilhada);

                for (int j = 0; j < pontos.size(); j++) {
                    LatLng point = pontos.get(j);
                    polyLineOptions.add(point);
                    builder.include(point);
                }
                map.addPolyline(polyLineOptions);
            }
            if(leg.start_location != null && leg.end_location != null){
                setPinInicioFim(new LatLng(leg.start_location.lat, leg.start_location.lng),0);
                setPinInicioFim(new LatLng(leg.end_location.lat, leg.end_location.lng),1);
            }
            // Needs at least one decoded point, because LatLngBounds.Builder.build() throws when
            // nothing was included.
            map.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), Util.dpToPx(80)));
        }
    }

    /**
     * With reset, both lists and the card are hidden, and listaRotas is not read, so this path
     * works after resetEnderecoBusca has nulled it. The other two paths read listaRotas at
     * currentRotaID to fill an adapter, and switch the header, back button and expand or close
     * controls.
     */
    private void layoutCardPontos(boolean expandir, boolean reset) {
        if (reset) {
            recyclerRotas.setVisibility(View.GONE);
            recyclerDetalhesRotas.setVisibility(View.GONE);
            cardSugestoesTrajeto.setVisibility(View.GONE);
        } else {
            if (expandir) {
                recyclerRotas.setVisibility(View.GONE);
                recyclerDetalhesRotas.setVisibility(View.VISIBLE);
                adapterDetalhesTrajeto.setRotas(listaRotas.get(currentRotaID));
                layoutVoltar.setVisibility(View.VISIBLE);
                expandirDetalhesTrajeto.setVisibility(View.VISIBLE);
                closePontosProximos.setVisibility(View.GONE);
                nomeAba.setText("Detalhes do Trajeto");
            } else {
                recyclerRotas.setVisibility(View.VISIBLE);
                recyclerDetalhesRotas.setVisibility(View.GONE);
                adapterSugestoes.setRotas(listaRotas, currentRotaID);
                layoutVoltar.setVisibility(View.GONE);
                expandirDetalhesTrajeto.setVisibility(View.GONE);
                closePontosProximos.setVisibility(View.VISIBLE);
                nomeAba.setText("Trajetos Sugeridos");
            }
        }
    }

    /**
     * tipo 0 is the start marker, 1 the end marker and 2 the current location. Only tipo 2 hides
     * the centre pin and removes earlier markers. Markers use z-index 53 so they sit above every
     * polyline. Any exception is printed and not passed on.
     */
    private void setPinInicioFim(LatLng latLng, int tipo) {
        try {
            if (tipo == 2) {
                pin.setVisibility(View.GONE);
                if (pinInicFimMarker != null) {
                    for (Marker ponto : pinInicFimMarker) {
                        ponto.remove();
                    }
                }
                pinInicFimMarker = new ArrayList<>();
            }
            if (latLng != null) {
                switch (tipo) {
                    case 0:
                        pinInicFim = BitmapDescriptorFactory.fromResource(R.drawable.ponto_inicial);
                        break;
                    case 1:
                        pinInicFim = BitmapDescriptorFactory.fromResource(R.drawable.ponto_final);
                        break;
                    case 2:
                        pinInicFim = BitmapDescriptorFactory.fromResource(R.drawable.icn_localizacao_atual_mapa);
                        break;
                }
                MarkerOptions m = new MarkerOptions().position(latLng).icon(pinInicFim);
                m.zIndex(53);
                marker = map.addMarker(m);
                pinInicFimMarker.add(marker);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Implemented by the caller given to newInstance, or by the parent fragment, to open the
     * nearby-stops view for the last known address.
     */
    public interface RotasOnibusListener {
        void onNavigationOnibusPorximo(EnderecoModel enderecoModel);
    }
}
