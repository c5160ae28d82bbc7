/*
 * Shows bus stops near an address on a map and lets the user pick one from a spinner or by tapping
 * its marker. When the map stops moving, stops near its centre are fetched and fill the spinner. A
 * selection redraws the markers, draws a route from the address to the stop and lists the stop's
 * lines. Picking a line opens the line detail page. The fields pontosOnibus, pontoOnibus, position
 * and retornando are shared by these steps; they keep the earlier stop when the fragment returns
 * with a known list, and are saved to a file as JSON.
 */
package br.org.galnonix.ici.appcuritiba.ui.fragment.onibus;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.org.galnonix.ici.appcuritiba.R;
import br.org.galnonix.ici.appcuritiba.controller.task.onibus.LinhaOnibusTask;
import br.org.galnonix.ici.appcuritiba.model.onibus.LinhaOnibus;
import br.org.galnonix.ici.appcuritiba.model.onibus.PontoOnibus;
import br.org.galnonix.ici.appcuritiba.ui.activity.MainActivity;
import br.org.galnonix.ici.appcuritiba.ui.fragment.adapter.listener.AdapterListener;
import br.org.galnonix.ici.appcuritiba.ui.fragment.adapter.onibus.PontoOnibusAdapter;
import br.org.galnonix.ici.appcuritiba.ui.fragment.base.MapaBaseFragmentApp;
import br.org.galnonix.ici.appcuritiba.ui.fragment.custom.search.SearchPontosProximos;
import br.org.galnonix.ici.icilibrary.controller.client.google.Rota;
import br.org.galnonix.ici.icilibrary.controller.client.google.Rotas;
import br.org.galnonix.ici.icilibrary.controller.task.MapaLocalTask;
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

import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class PontoOnibusProximoFragment extends MapaBaseFragmentApp implements SearchPontosProximos.SearchPontosRotaListener, AdapterListener, AdapterView.OnItemSelectedListener {

    public static final String TAG = "PONTO_ONIBUS_PROXIMOS";
    /**
     * Name of the file, under "main/", that onSaveInstanceState writes and getFragmentArgs reads
     * back.
     */
    private static final String STATE_FILE = "pontoonibusproximo.state";
    private BitmapDescriptor pinPontoSelecionado, pinPontoDesativado;
    private View painelPontosProximos;
    private View abaPontosProximos;
    private SearchPontosProximos searchPontosProximos;
    /**
     * Set by startMap when a known list is reused; it makes postExecuteTask and selectedPonto keep
     * the earlier stop and lets onSelectPontoOnibus fit the camera, which then clears it.
     */
    public boolean retornando;
    private Spinner mSpPontos;
    private TextView txtDistancia;
    /**
     * Stops in spinner order, so a spinner index is also an index here; null or empty means the
     * map waits for GPS and fetches them.
     */
    private List<PontoOnibus> pontosOnibus;
    /**
     * The selected stop; it holds the route polyline currently drawn, which limpaRotaMapa removes.
     */
    private PontoOnibus pontoOnibus;
    private TouchScreenListener touchListener;
    /**
     * Open height of the stops panel in dp, converted to pixels in onClick.
     */
    private static final int TAM_PAINEL_PONTOS = 250;
    private PontoOnibusAdapter linhaAdapter = null;
    private RecyclerView linhasRecycler;
    /**
     * Set by onGpsReady and used once by setPositionToAddress to tell the search view the address
     * came from GPS.
     */
    private boolean enderecoGps;
    private View topBar;
    /**
     * Last route request, kept so limpaRotaMapa can cancel it.
     */
    private MapaLocalTask tarefaRota;

    public PontoOnibusProximoFragment() {
    }

    /**
     * Fills the base address and the stop list directly; a non-empty list makes startMap skip GPS
     * and reuse these stops.
     */
    public static PontoOnibusProximoFragment newInstance(EnderecoModel endereco, List<PontoOnibus> pontosOnibus) {
        PontoOnibusProximoFragment fragment = new PontoOnibusProximoFragment();
        fragment.endereco = endereco;
        fragment.pontosOnibus = pontosOnibus;
        fragment.setArguments();
        return fragment;
    }

    @Override
    public String getTAG() {
        return TAG;
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ponto_onibus_proximo, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
    }

    @Override
    protected void getLayoutField(View view) {
        painelPontosProximos = view.findViewById(R.id.painel_pontos_proximos);
        linhasRecycler = view.findViewById(R.id.linhas_ponto);
        abaPontosProximos = view.findViewById(R.id.aba_pontos_proximos);
        txtDistancia = view.findViewById(R.id.txt_distancia);
        searchPontosProximos = view.findViewById(R.id.search_rota_onibus);
        mSpPontos = view.findViewById(R.id.spinner_pontos_proximos);

        super.getLayoutField(view);
    }

    @Override
    protected void setLayoutView(View view, Bundle savedInstanceState) {
        super.setLayoutView(view, savedInstanceState);
        setTextColorTitle(Color.WHITE);
        setIconeBar(R.drawable.ic_seta_voltar);
        setTitle(getString(R.string.title_onibus));
        ((MainActivity) activity).esconderBottomNavigationView();

        atualizarStatusBar(R.color.statusbar);
        showRotaButton();

        // Created only once per fragment instance, so a re-created view reuses the same adapter.
        if (linhaAdapter == null) {
            linhaAdapter = new PontoOnibusAdapter(this, 0);
        }
        linhasRecycler.setHasFixedSize(true);
        linhasRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        linhasRecycler.setAdapter(linhaAdapter);

        touchListener = new TouchScreenListener(painelPontosProximos, abaPontosProximos, view.findViewById(R.id.toolbar));
        touchListener.setView();
        searchPontosProximos.setRotaListener(this, view.findViewById(R.id.card_search_rota_onibus), this);
    }

    @Override
    public Bundle getFragmentArgs(Bundle lastState) {
        Bundle bundle = super.getFragmentArgs(lastState);
        // The file is read only when a saved state is passed; it supplies the stop list and the
        // selection as JSON strings.
        if (lastState != null) {
            Gson mGson = new Gson();
            HashMap<String, String> args = (HashMap<String, String>) Util.readArgumentsFromFile("main/", STATE_FILE, HashMap.class, false);

            if (args != null) {

                // The TypeToken keeps the generic element type so Gson builds PontoOnibus items
                // rather than maps.
                Type type = new TypeToken<List<PontoOnibus>>() {
                }.getType();

                pontosOnibus = mGson.fromJson(args.get("pontosOnibus"), type);
                pontoOnibus = mGson.fromJson(args.get("pontoOnibus"), PontoOnibus.class);

            }
        }
        return bundle;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        Gson mGson = new Gson();
        // Both values are stored as JSON strings under the same keys getFragmentArgs reads.
        HashMap<String, String> args = new HashMap<>(4);

        args.put("pontosOnibus", mGson.toJson(pontosOnibus));
        args.put("pontoOnibus", mGson.toJson(pontoOnibus));

        Util.saveArgumentsToFile("main/", STATE_FILE, args);
    }

    @Override
    protected void setViewEvent(View view, Bundle savedInstanceState) {
        super.setViewEvent(view, savedInstanceState);
        mSpPontos.setOnItemSelectedListener(this);

        setTopBar(view);
    }

    @Override
    public void onStop() {
        super.onStop();
        activity.getGpsUtil().stopGPS();
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.aba_pontos_proximos:
                // A visible height above zero collapses the panel to 0, otherwise it opens to
                // TAM_PAINEL_PONTOS dp; requestLayout applies the new height.
                if (painelPontosProximos.getHeight() > 0) {
                    painelPontosProximos.getLayoutParams().height = 0;
                } else {
                    painelPontosProximos.getLayoutParams().height = Util.dpToPx(TAM_PAINEL_PONTOS);
                }
                painelPontosProximos.requestLayout();
                break;
            default:
                super.onClick(view);
        }
    }

    private void setTopBar(View view) {
        topBar = view.findViewById(R.id.toolbar);
        topBar.findViewById(R.id.menu_voltar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back pops this fragment manager's stack when it has entries, and only otherwise
                // goes to the activity.
                if (getFragmentManager() != null && getFragmentManager().getBackStackEntryCount() > 0) {
                    getFragmentManager().popBackStack();
                    return;
                }
                activity.onBackPressedFragment();
            }
        });
    }

    @Override
    public void postExecuteTask(final Object result, final int responseCode) {
        switch (responseCode) {
            // pontos próximos
            case 2200:
                if (result instanceof List) {
                    List<PontoOnibus> pontos = (List<PontoOnibus>) result;
                    if (validarPontos(pontos)) {
                        // Defaults to the first stop; when returning, the index of the stop with
                        // the same id as the one still selected is used. For example, that stop
                        // now at index 2 gives position 2, which selectedPonto then restores.
                        position = 0;
                        if (pontoOnibus != null && retornando) {
                            for (int i = 0; i < pontos.size(); i++) {
                                if (pontoOnibus.id.equals(pontos.get(i).id)) {
                                    position = i;
                                    break;
                                }
                            }
                        }
                        pontosOnibus = (List<PontoOnibus>) result;
                        // Setting the adapter makes the spinner report a selection, which reaches
                        // selectedPonto through onItemSelected.
                        mSpPontos.setAdapter(new ArrayAdapter<PontoOnibus>(getActivity(), R.layout.template_spinner_item, pontosOnibus));
                    } else {
                        showLongToast("Não foi possível listar os pontos próximos.");
                    }
                } else if (result instanceof String) {
                    // A message or an unknown result also hides the stops tab.
                    validarPontos(null);
                    showLongToast((String) result);
                } else {
                    validarPontos(null);
                    showLongToast("Não foi possível listar os pontos próximos.");
                }
                break;
            // trajeto até o ponto
            case 28:
                if (result instanceof List) {
                    // Result of the MapaLocalTask started in getRotaPonto.
                    setRotaPonto((List<Rotas>) result);
                } else if (result instanceof String) {
                    showLongToast((String) result);
                } else {
                    showLongToast("Não foi possível listar o trajeto.");
                }
                break;
            default:
                super.postExecuteTask(result, responseCode);
                break;
        }
    }

    @Override
    protected void startMap(boolean getEnderecoGPS) {

        // A known list, from newInstance or restored state, starts the map without GPS and refills
        // the spinner at once. Otherwise the map waits for GPS and stops are fetched from the map
        // position.
        if (pontosOnibus != null && pontosOnibus.size() > 0) {
            retornando = true;
            super.startMap(false);
            mSpPontos.setAdapter(new ArrayAdapter<PontoOnibus>(getActivity(), R.layout.template_spinner_item, pontosOnibus));
            searchPontosProximos.resetLayoutPesquisa();
        } else {
            super.startMap(true);
        }
    }

    @Override
    protected void setupMap() {
        // GPS is waited for only when there are no stops to show.
        waitGPS = pontosOnibus == null || pontosOnibus.size() == 0;
        pinPontoSelecionado = BitmapDescriptorFactory.fromResource(R.drawable.icn_ponto_onibus_ativo);
        pinPontoDesativado = BitmapDescriptorFactory.fromResource(R.drawable.icn_ponto_onibus_inativo);

        super.setupMap();
    }

    @Override
    public void onStopMovingMap(LatLng centerPos) {
        // Each time the map stops moving, stops near its centre are requested again.
        getPontosProximos(centerPos);
    }

    @Override
    protected void setPositionToAddress(EnderecoModel mMarkEndereco) {
        // The GPS flag counts only if a GPS coordinate exists. It is then cleared, so later
        // addresses are not taken as coming from GPS.
        searchPontosProximos.setEndereco(mMarkEndereco, enderecoGps && activity.getGpsUtil().getCoordenada() != null, true);
        enderecoGps = false;
        super.setPositionToAddress(mMarkEndereco);
    }

    @Override
    public synchronized void onGpsReady() {
        // Set before the base call, so the flag is already in place for the address that follows.
        enderecoGps = true;
        super.onGpsReady();

    }

    @Override
    public void onEnderecoResult(EnderecoModel resultEndereco) {
        this.endereco = resultEndereco;
        // A new address drops the old stops, selection and route; moving the map then fetches new
        // stops through onStopMovingMap.
        limpaRotaMapa();
        pontosOnibus = null;
        pontoOnibus = null;
        moveMap(endereco.getCoordenada(), true, zoom);
    }

    @Override
    public void onVisible() {
        painelPontosProximos.setVisibility(View.GONE);
        abaPontosProximos.setVisibility(View.GONE);
    }

    @Override
    public void onInvisible() {
        abaPontosProximos.setVisibility(View.VISIBLE);
        painelPontosProximos.setVisibility(View.VISIBLE);
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        selectedPonto(i);
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    @Override
    public void onSelected(Object result, int Selectedposition, int subPosition) {
        // The picked line is sent as JSON to the detail page, with pagina set to 1.
        LinhaOnibus linha = (LinhaOnibus) result;

        // The route direction and sequence of the chosen line are copied onto the selected stop,
        // if one is still selected, before opening the line details.
        if (pontoOnibus != null) {
            pontoOnibus.sentido = linha.sentido;
            pontoOnibus.sequencia = linha.sequencia;
            pontoOnibus.pontoId = pontoOnibus.id;
        }

        Bundle bundle = new Bundle();
        bundle.putString("linhaOnibus", new Gson().toJson(linha));
        bundle.putInt("pagina", 1);
        ((MainActivity) activity).navigatePage(R.id.action_navigation_ponto_onibus_proximo_to_navigation_onibus_detalhes, bundle);
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // The tag set in onSelectPontoOnibus links the marker back to its stop, and selecting the
        // matching spinner index runs the normal selection path. Returning true consumes the
        // click, so the map's default marker behaviour is skipped.
        PontoOnibus pontoOnibus = (PontoOnibus) marker.getTag();
        // A marker left from the stops of an address that was replaced has no list to match.
        if (pontoOnibus != null && pontosOnibus != null) {
            for (int i = 0; i < pontosOnibus.size(); i++) {
                if (pontoOnibus.id == pontosOnibus.get(i).id) {
                    mSpPontos.setSelection(i);
                    break;
                }
            }
        }

        return true;
    }

    private synchronized void getPontosProximos(LatLng centerPos) {
        if (centerPos != null) {
            // The answer arrives in postExecuteTask under code 2200.
            getTaskService().addTask(new LinhaOnibusTask(this, 2200, centerPos));
        }
    }

    private synchronized void getRotaPonto(LatLng origem, LatLng destino) {
        // The route from the address to the stop arrives in postExecuteTask under code 28.
        tarefaRota = new MapaLocalTask(this, 28, origem, destino, "YOUR_SERVICE_KEY", getString(R.string.google_maps_key_direction));
        getTaskService().addTask(tarefaRota);
    }

    @Override
    public void setMenuSelected() {
    }

    @Override
    protected void loadData() {
    }

    @Override
    public void setFragmentArguments(Bundle arguments) {
    }

    /**
     * Needs pontosOnibus non-null and the map set up; position indexes pontosOnibus.
     */
    public synchronized void onSelectPontoOnibus(int position) {
        // The old route is removed before pontoOnibus is reassigned below, because that polyline
        // belongs to the previously selected stop.
        limpaRotaMapa();
        clearMap();
        PontoOnibus w;
        LatLng latLng;
        MarkerOptions marker;
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (int i = 0; i < pontosOnibus.size(); i++) {
            w = pontosOnibus.get(i);

            latLng = w.getCoordenada();
            if (latLng != null) {
                try {
                    // The selected stop gets the active pin, a higher z-index (51 against 45) so
                    // it draws above the others, and an open info window; it then becomes
                    // pontoOnibus.
                    if (position == i) {
                        marker = new MarkerOptions()
                                .position(latLng)
                                .icon(pinPontoSelecionado)
                                .zIndex(51);

                        w.marker = map.addMarker(marker);
                        // The tag lets onMarkerClick map a marker back to its stop.
                        w.marker.setTag(w);
                        w.marker.setTitle(w.nome);
                        w.marker.showInfoWindow();
                        pontoOnibus = w;
                    } else {

                        marker = new MarkerOptions()
                                .position(latLng)
                                .icon(pinPontoDesativado)
                                .zIndex(45);

                        w.marker = map.addMarker(marker);
                        w.marker.setTag(w);
                        w.marker.setTitle(w.nome);
                    }
                    // Only stops with coordinates enter the bounds used for the camera.
                    builder.include(latLng);
                } catch (Exception e1) {
                    e1.getStackTrace();
                }
            }
        }

        // The camera fits all stops with 80 dp padding only on the first selection after
        // returning; later picks keep the user's view. With no coordinates, builder.build throws,
        // and the exception is caught here.
        if (retornando && map != null) {
            try {
                LatLngBounds latLngBounds = builder.build();
                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(latLngBounds, Util.dpToPx(80));
                map.moveCamera(cameraUpdate);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }

        // Routing and the lines list need a stop with lines. A route already cached on the address
        // for this destination is drawn at once; otherwise it is requested.
        if (pontoOnibus != null && pontoOnibus.linhas != null) {

            if (endereco != null) {
                LatLng enderecoLatLng = endereco.getCoordenada();

                if (enderecoLatLng != null) {
                    LatLng destino = pontoOnibus.getCoordenada();

                    if (destino != null) {

                        Rota rota = endereco.getRota(destino.latitude, destino.longitude);
                        if (rota == null) {
                            getRotaPonto(enderecoLatLng, destino);
                        } else {
                            setRotaPonto(rota.rotas);
                        }
                    }
                }
            }
            linhaAdapter.setDados(pontoOnibus.linhas);
        } else {
            // No selected stop, or a stop without lines, empties the lines list.
            linhaAdapter.setDados(null);
        }

        // Cleared here, so only the first selection after returning keeps the remembered stop and
        // fits the camera.
        retornando = false;
    }

    /**
     * Also cancels a route still on its way, so it is never drawn for another stop or address.
     */
    private void limpaRotaMapa() {
        if (tarefaRota != null) {
            tarefaRota.cancel();
        }
        if (pontoOnibus != null && pontoOnibus.polyline != null) {
            pontoOnibus.polyline.remove();
            pontoOnibus.polyline = null;
        }
    }

    /**
     * Shows the tab only for a non-empty list and collapses the panel either way. Returns whether
     * the list can be used.
     */
    private boolean validarPontos(List<PontoOnibus> pontos) {
        if (pontos != null && pontos.size() > 0) {
            abaPontosProximos.setVisibility(View.VISIBLE);
            painelPontosProximos.getLayoutParams().height = 0;
            return true;
        } else {
            abaPontosProximos.setVisibility(View.GONE);
            painelPontosProximos.getLayoutParams().height = 0;
        }
        return false;
    }

    private void setRotaPonto(List<Rotas> rotas) {
        if (rotas != null && rotas.size() > 0) {
            // Only the first route is drawn; its overview polyline is decoded from the encoded
            // polyline format into points.
            List<LatLng> latLngs = PolyUtil.decode(rotas.get(0).overview_polyline.points);
            PolylineOptions polylineOpt = new PolylineOptions().width(10).color(Util.getColor(R.color.app_black)).geodesic(true);
            List<PatternItem> pattern = Arrays.asList(
                    new Dash(10), new Gap(10));
            polylineOpt.pattern(pattern);
            for (int i = 0; i < latLngs.size(); i++) {
                polylineOpt.add(latLngs.get(i));
            }

            // Attached to the selected stop so limpaRotaMapa can remove it.
            pontoOnibus.polyline = map.addPolyline(polylineOpt);

            LatLng destino = pontoOnibus.getCoordenada();
            if (destino != null) {
                // Cached on the address, keyed by the stop's coordinates. onSelectPontoOnibus
                // checks it with getRota before requesting the route again.
                Rota rota = new Rota();
                rota.lat = destino.latitude;
                rota.lng = destino.longitude;
                rota.rotas = rotas;

                endereco.putRota(rota);
            }
        }
    }

    private void selectedPonto(int newPosition) {
        try {
            // While returning, a spinner reset to index 0 (when the adapter is set) is replaced by
            // the remembered position, so the earlier stop is kept; a user's pick of 0 stands.
            if (retornando && position > 0 && newPosition == 0) {
                newPosition = position;
            }

            // While returning, a spinner showing another index is moved to newPosition and this
            // call ends; the spinner's new selection comes back here. For example, remembered
            // position 3 and a spinner reset to 0 make newPosition 3 and call setSelection(3); the
            // next call with 3 passes on and draws.
            if (mSpPontos.getSelectedItemPosition() != newPosition && retornando) {
                mSpPontos.setSelection(newPosition);
                return;
            }

            PontoOnibus pontoOnibus = pontosOnibus.get(newPosition);

            txtDistancia.setText(pontoOnibus.distancia + "M");
            onSelectPontoOnibus(newPosition);
        } catch (Exception e) {
            e.getStackTrace();
        } finally {
            // position is updated even when the call returned early or failed, so the next call
            // compares against the latest index.
            position = newPosition;
        }
    }
}
