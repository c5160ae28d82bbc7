/*
 * Shows book locations as markers on a Google map and opens a details dialog for the one tapped.
 * When the camera stops, getLivrosProximos queues task 538. postExecuteTask stores the result in
 * livros, and setLivrosMapa redraws the markers, each tagged with its entry. onMarkerClick keeps
 * the tapped entry in livroSelecionadoMapa for abrirModalDetalhes. The four list and selection
 * fields are written as JSON to a state file in onSaveInstanceState and read back in
 * getFragmentArgs. The rescue button opens the barcode reader.
 */
package br.org.galnonix.ici.appcuritiba.ui.fragment.curitibaLe;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.org.galnonix.ici.appcuritiba.R;
import br.org.galnonix.ici.appcuritiba.barcode_reader.BarcodeReaderActivity;
import br.org.galnonix.ici.appcuritiba.barcode_reader.BarcodeReaderFragment;
import br.org.galnonix.ici.appcuritiba.controller.client.response.livro.LivrosUsuarioResponse;
import br.org.galnonix.ici.appcuritiba.controller.client.response.livro.LocalizacaoLivrosResponse;
import br.org.galnonix.ici.appcuritiba.controller.task.livro.LivroTask;
import br.org.galnonix.ici.appcuritiba.ui.fragment.base.MapaBaseFragmentApp;
import br.org.galnonix.ici.appcuritiba.ui.fragment.custom.dialog.CustomDialog;
import br.org.galnonix.ici.icilibrary.controller.util.Constants;
import br.org.galnonix.ici.icilibrary.controller.util.Util;
import br.org.galnonix.ici.icilibrary.model.endereco.EnderecoModel;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Fragment da feature de busca da Casa da Leitura utilizando Mapa do Google Maps
 */
public class CuritibaLeMapaLivrosFragment extends MapaBaseFragmentApp implements
        GoogleMap.OnMapClickListener, BarcodeReaderFragment.BarcodeFragmentListener {

    public static final String TAG = "CARD_LIVROS_MAPA";

    /**
     * Name of the state file under the "main/" folder. onSaveInstanceState writes it and
     * getFragmentArgs reads it, so both must use the same folder and name.
     */
    private static final String STATE_FILE = "livros.state";

    public static final int DETALHES_LIVRO_ESTANTE_CURITIBA = 5;

    private LinearLayout btnResgatarLivro;

    /**
     * Latest result of task 538. It is replaced whole on each response, never merged.
     */
    private List<LocalizacaoLivrosResponse.Entidade> livros;
    /**
     * When non-empty, setLivrosMapa draws only this list instead of livros. When null or empty,
     * the full list is drawn.
     */
    private List<LocalizacaoLivrosResponse.Entidade> livrosFiltrados;

    /**
     * Starts as an empty list in newInstance. It is written as JSON both into the arguments and
     * into the state file.
     */
    private List<LivrosUsuarioResponse> livrosEstante;

    /**Livro selecionado pelo Marker*/
    private LocalizacaoLivrosResponse.Entidade livroSelecionadoMapa;


    /**
     * Created only in setupMap when the map exists. getInconMarker returns it for every entry, so
     * markers drawn before setupMap get a null icon.
     */
    private BitmapDescriptor pinLivro;

    @Override
    public String getTAG() {
        return TAG;
    }

    /**
     * Builds the fragment with an empty shelf list so setFragmentArguments serializes "[]" rather
     * than "null" under the key livrosEstante.
     */
    public static CuritibaLeMapaLivrosFragment newInstance() {

        CuritibaLeMapaLivrosFragment card = new CuritibaLeMapaLivrosFragment();
        card.livrosEstante = new ArrayList<LivrosUsuarioResponse>();
        card.setArguments();
        return card;
    }

    @Override
    protected void setFragmentArguments(Bundle args) {
        Gson gson = new Gson();

        args.putString("livrosEstante", gson.toJson(livrosEstante));
    }

    @Override
    public void getLayoutField(View rootView) {
        super.getLayoutField(rootView);
        btnResgatarLivro = rootView.findViewById(R.id.btn_resgatar_livro);

    }


    @Override
    public Bundle getFragmentArgs(Bundle args) {
        Bundle bundle = super.getFragmentArgs(args);

        if (args != null){
            Gson gson = new Gson();
            // State is restored only when arguments exist. It comes from the file, not from the
            // Bundle. Each map value is a JSON string keyed by field name, matching the keys
            // written in onSaveInstanceState.
            HashMap<String, String> gsonData = (HashMap<String, String>) Util.readArgumentsFromFile("main/", STATE_FILE, HashMap.class, false);

            // When no saved file can be read, the fields keep their current values.
            if(gsonData != null){
                livros = gson.fromJson(gsonData.get("livros"), new TypeToken<List<LocalizacaoLivrosResponse.Entidade>>(){}.getType());
                livrosFiltrados = gson.fromJson(gsonData.get("livrosFiltrados"), new TypeToken<List<LocalizacaoLivrosResponse.Entidade>>(){}.getType());
                livrosEstante = gson.fromJson(gsonData.get("livrosEstante"), new TypeToken<List<LivrosUsuarioResponse>>(){}.getType());
                livroSelecionadoMapa = gson.fromJson(gsonData.get("livroSelecionadoMapa"), LocalizacaoLivrosResponse.Entidade.class);

            }


        }

        return bundle;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Gson gson = new Gson();

        // Four fields are stored as separate JSON strings so each can be decoded with its own type
        // on restore. A null field is stored as the text "null".
        HashMap<String, String> gsonData = new HashMap<String, String>(3);

        gsonData.put("livros", gson.toJson(livros));
        gsonData.put("livrosFiltrados", gson.toJson(livrosFiltrados));
        gsonData.put("livrosEstante", gson.toJson(livrosEstante));
        gsonData.put("livroSelecionadoMapa",  gson.toJson(livroSelecionadoMapa));

        Util.saveArgumentsToFile("main/", STATE_FILE, gsonData);


    }

    @Override
    public void setViewEvent(View rootView, Bundle savedInstanceState) {
        super.setViewEvent(rootView, savedInstanceState);
        btnResgatarLivro.setOnClickListener(this);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The map is a child fragment inside this layout, so it is looked up through the child
        // fragment manager after the view exists.
        mapFragment = ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_curitiba_le_mapa_livros, container, false);
    }


    @Override
    public void onStop() {
        // Stops location updates while the fragment is not visible. The null check covers a
        // fragment with no host activity.
        if (activity != null) {
            activity.getGpsUtil().stopGPS();
        }
        super.onStop();
    }

    @Override
    protected synchronized void setupMap() {
        // After the base setup, registers this fragment for map taps and enables gestures and zoom
        // buttons. It also loads the pin image shared by all markers.
        super.setupMap();

        if (map != null) {
            map.setOnMapClickListener(this);

            UiSettings mapSettings;

            mapSettings = map.getUiSettings();
            mapSettings.setAllGesturesEnabled(true);
            mapSettings.setZoomControlsEnabled(true);

            pinLivro = BitmapDescriptorFactory.fromResource(R.drawable.icn_casa_leitura);
        }
    }

    @Override
    protected synchronized void startMap(boolean gps) {


        // Picks the starting view. With an address and at least one book, it centers without
        // clearing and redraws the markers. With only an address, it centers and clears. Otherwise
        // it centers on Constants.CENTER. The base is always called with false, whatever gps was
        // passed.
        if (endereco != null && livros != null && livros.size() > 0){
            setLocal(endereco, true, false);
            setLivrosMapa(true);
        }
        else if (endereco != null) {
            setLocal(endereco, true, true);
        }
        else {
            setLocal(new EnderecoModel(Constants.CENTER), true, true);
        }
        super.startMap(false);
    }

    public void setLivrosMapa(boolean limparMapa){
        // The map is cleared first, so each call replaces every marker. Example: 5 books, no
        // filter, 2 without coordinates gives 3 markers.
        clearMap();

        if (livros != null){
            List<LocalizacaoLivrosResponse.Entidade> locaisLivros = new ArrayList<LocalizacaoLivrosResponse.Entidade>();
            LatLngBounds.Builder builder = new LatLngBounds.Builder();

            if (livrosFiltrados != null && livrosFiltrados.size() > 0){
                locaisLivros.addAll(livrosFiltrados);
            }
            else{
                locaisLivros.addAll(livros);
            }

            for (LocalizacaoLivrosResponse.Entidade localLivro : locaisLivros) {

                LatLng latLng = localLivro.getCoordenada();

                // Entries without a coordinate get no marker and no marker reference.
                if (latLng != null) {

                    MarkerOptions marker = new MarkerOptions()
                            .position(latLng)
                            .icon(getInconMarker(localLivro))
                            .zIndex(15f);

                    // Links marker and entry both ways. The tag lets onMarkerClick recover the
                    // entry, and the field keeps the marker on the entry.
                    localLivro.marker = map.addMarker(marker);
                    localLivro.marker.setTag(localLivro);

                    builder.include(latLng);
                }
            }


        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {

        // Markers without a tag are ignored. Returning true consumes the click, so the map's
        // default marker behavior does not run.
        if (marker.getTag() != null) {
            livroSelecionadoMapa = (LocalizacaoLivrosResponse.Entidade) marker.getTag();
            getDetalhesLivro(DETALHES_LIVRO_ESTANTE_CURITIBA, livroSelecionadoMapa.livroId);
        }

        return true;
    }

    private void setLocal(EnderecoModel address, boolean lookup, boolean clear) {
        LatLng latLng;

        // Clears every marker and shape before moving. This is why startMap redraws books after
        // calling it.
        map.clear();

        // A null address falls back to Constants.CENTER and also updates the center field.
        if (address == null) {
            center = Constants.CENTER;
            address = new EnderecoModel(center);
        }

        latLng = address.getCoordenada();

        if (lookup) {
            searchAddressFromCoordinate(latLng);
        }

        // The camera always moves at zoom 12, with the clear flag passed through to the base.
        moveMap(latLng, clear, 12.0f);
    }

    @Override
    protected synchronized void moveMap(LatLng latLng, boolean clear, float zoom) {
        super.moveMap(latLng, clear, zoom);
    }

    @Override
    protected void setPositionToAddress(EnderecoModel address) {
        super.setPositionToAddress(address);

    }

    private void getLivrosProximos(LatLng latLng) {

        // A null position queues nothing. Otherwise LivroTask is built with the fixed values 538
        // and 0, and the result arrives in postExecuteTask.
        if (latLng != null) {
            getTaskService().addTask(new LivroTask(this, 538, 0));
        }

    }

    @Override
    public void onStopMovingMap(LatLng latLng) {
        // Each time the camera stops, a new nearby-books request is queued.
        getLivrosProximos(latLng);
    }


    @Override
    public void onMapClick(LatLng latLng) {

    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The rescue button launches the barcode reader in its TELA_RESGATAR_LIVRO mode, with this
        // fragment passed as listener. Every other view id goes to the base handler.
        if(id == R.id.btn_resgatar_livro){

            showLongToast("resgatar");
            Intent intent = BarcodeReaderActivity.getLaunchIntent(activity, true, true, this);
            intent.putExtra("modoTela", BarcodeReaderActivity.TELA_RESGATAR_LIVRO);
            intent.putExtra("cpf", BarcodeReaderActivity.TELA_APRENDERE);

            startActivity(intent);

        }else{
            super.onClick(view);
        }

    }
    @Override
    public void onRecarregarBarcode() {

    }
    private void getDetalhesLivro(int requestCode, int codigo) {


        // The dialog reads livroSelecionadoMapa, so this must run after onMarkerClick has set it.
        abrirModalDetalhes();

    }

    @Override
    public void postExecuteTask(Object object, int task) {
        switch (task) {

            // livros proximos
            case 538:

                // Only a LocalizacaoLivrosResponse replaces livros and redraws. Any other object
                // for this code is ignored.
                if (object instanceof LocalizacaoLivrosResponse) {
                    livros = new ArrayList<LocalizacaoLivrosResponse.Entidade>();
                    livros = ((LocalizacaoLivrosResponse) object).entidade;
                    setLivrosMapa(true);
                }

                break;

            default:
                // Task codes not handled here are passed to the base fragment.
                super.postExecuteTask(object, task);
        }
    }

    public BitmapDescriptor getInconMarker(LocalizacaoLivrosResponse.Entidade livro) {

        // Returns the single shared pin for every entry, whatever is passed.
        return pinLivro;
    }


    // Modal de detalhes do livro

    private void abrirModalDetalhes(){
        // Fills the dialog from livroSelecionadoMapa, which must be non-null here: place name,
        // summary, title and address.
        View view = activity.getLayoutInflater().inflate(R.layout.template_modal_detalhes_casa_leitura,null);

        ((TextView) view.findViewById(R.id.txt_titulo)).setText(livroSelecionadoMapa.nomeLocal);
        ((TextView) view.findViewById(R.id.txt_descricao_livro)).setText(livroSelecionadoMapa.resumo);

        ((TextView) view.findViewById(R.id.txt_livro)).setText(livroSelecionadoMapa.titulo);
        ((TextView) view.findViewById(R.id.txt_endereco)).setText(livroSelecionadoMapa.endereco);


        final CustomDialog.Builder builder = new CustomDialog.Builder(activity);

        // The dialog hides its button panel and shows only a close icon. The extra button below is
        // the only action.
        builder.setTitle("Detalhes")
                .setPainelButtonsVisible(View.GONE)
                .setIconClosedVisible(View.VISIBLE)
                .setmTitleColor(R.color.app_titulo)
                .setTitleStyle(Typeface.NORMAL)
                .setBacgroundColor(R.color.app_white)
                .setContentView(view);


        builder.setExtraButton("Traçar Rota", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int index) {


                // Opens a Google Maps directions URI whose destination is the selected entry's
                // latitude and longitude. It is handled by whichever app resolves ACTION_VIEW for
                // it.
                Intent i = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://maps.google.com/maps?daddr=" + livroSelecionadoMapa.latitude + "," + livroSelecionadoMapa.longitude));

                startActivity(i);
            }
        });


        builder.show();
    }
}
