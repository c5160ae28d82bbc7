/*
 * Shows a map screen that confirms attendance at a course using the phone's location. newInstance
 * keeps gradeId, participanteId and token both in fields and in arguments, and onCreateView reads
 * them back from the arguments. onResume builds the MapView and asks for the map. setupMap then
 * turns off touch gestures, and startMap places the stored address or Constants.CENTER. The
 * confirm button reads the current GPS coordinate, sends it with the ids and token in a
 * GestorTask, and postExecuteTask shows a dialog that goes back on OK, or a toast on failure. Each
 * time the map stops moving, a LinhaOnibusTask is queued for that point.
 */
package br.org.galnonix.ici.appcuritiba.ui.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import br.org.galnonix.ici.appcuritiba.R;
import br.org.galnonix.ici.appcuritiba.controller.client.request.aprendere.AprendereConfirmarPresencaRequest;
import br.org.galnonix.ici.appcuritiba.controller.client.response.aprendere.AprendereDetalhesAgendaResponse;
import br.org.galnonix.ici.appcuritiba.controller.task.GestorTask;
import br.org.galnonix.ici.appcuritiba.controller.task.onibus.LinhaOnibusTask;
import br.org.galnonix.ici.appcuritiba.ui.fragment.base.MapaBaseFragmentApp;
import br.org.galnonix.ici.icilibrary.controller.util.Constants;
import br.org.galnonix.ici.icilibrary.controller.util.Util;
import br.org.galnonix.ici.icilibrary.model.endereco.EnderecoModel;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;

public class LocalizacaoCursoFragment extends MapaBaseFragmentApp implements GoogleMap.OnMapClickListener {

    public static final String TAG = "LOCALIZACAO_PRESENCA";

    /**
     * Argument keys written by newInstance and read by onCreateView.
     */
    private static final String ARG_GRADE_ID = "localizacao_grade_id";
    private static final String ARG_PARTICIPANTE_ID = "localizacao_participante_id";
    private static final String ARG_TOKEN = "localizacao_token";

    /**
     * Sent unchanged in the attendance request.
     */
    private int gradeId;
    private int participanteId;
    private String token;

    private TextView txtEndereco;


    /**
     * Saved map state taken in setLayoutView from the "mapView" entry and passed to
     * mapView.onCreate in onResume.
     */
    private Bundle mapBundle = null;

    /**
     * A null coordinate queues nothing. This class has no case for topic 2200, so postExecuteTask
     * passes the result to super.
     */
    private void getPontosProximos(LatLng coor) {

        if(coor != null){
            getTaskService().addTask(new LinhaOnibusTask(this, 2200, coor));
        }
    }

    /**
     * setArguments() is called first. A new Bundle is created only if it left none, and the three
     * values are added to it so onCreateView can restore them when the fields start empty.
     */
    public static LocalizacaoCursoFragment newInstance(int gradeId, int participanteId, String token) {
        LocalizacaoCursoFragment localizacao = new LocalizacaoCursoFragment();
        localizacao.gradeId = gradeId;
        localizacao.participanteId = participanteId;
        localizacao.token = token;

        localizacao.setArguments();
        Bundle args = localizacao.getArguments();
        if (args == null) {
            args = new Bundle();
            localizacao.setArguments(args);
        }
        args.putInt(ARG_GRADE_ID, gradeId);
        args.putInt(ARG_PARTICIPANTE_ID, participanteId);
        args.putString(ARG_TOKEN, token);
        return localizacao;
    }

    /**
     * Clears the map first. A null address becomes a model built from Constants.CENTER. A
     * non-empty short address is shown directly. Otherwise, required makes it look up the address
     * from the coordinate, and when required is false the text is left as it was.
     */
    private void setLocal(EnderecoModel endereco, boolean required, boolean moveCenter) {
        map.clear();

        if(endereco == null){
            center = Constants.CENTER;
            endereco = new EnderecoModel(center);
        }

        LatLng coor = endereco.getCoordenada();
        String enderecoSt = endereco.toStringShort();
        if (Util.temValor(enderecoSt)) {
            txtEndereco.setText(enderecoSt);
        } else if(required){
            searchAddressFromCoordinate(coor);
        }

        moveMap(coor, moveCenter, 14);
    }

    @Override
    public Bundle getFragmentArgs(Bundle bundleToResume) {

        return super.getFragmentArgs(bundleToResume);
    }

    @Override
    public void getLayoutField(View rootView) {
        super.getLayoutField(rootView);
        txtEndereco = rootView.findViewById(R.id.endereco);

    }

    @Override
    public String getTAG() {
        return TAG;
    }

    @Override
    protected void loadData() {

    }

    /**
     * The zoom argument is ignored. A call such as moveMap(c, true, 18) still moves at zoom 14.
     */
    @Override
    protected synchronized void moveMap(LatLng coor, boolean asCenter, float zoom) {

        super.moveMap(coor, asCenter, 14);

    }


    /**
     * The location button centers on the current GPS reading and looks up its address. The confirm
     * button sends the request and returns before the toast. When there is no coordinate, the
     * toast shows the failure text. Any other id goes to super and returns, so no toast with empty
     * text is shown.
     */
    @Override
    public void onClick(View view) {

        String textMensagem = "";

        switch (view.getId()) {
            case R.id.local:

                final EnderecoModel enderecoModel = activity.getGpsUtil().getCoordenada();
                if (enderecoModel != null && enderecoModel.getCoordenada() != null){
                    setLocal(enderecoModel, true, true);
                } else{
                    textMensagem = "Não foi possível determinar sua localização.";
                }


                break;
            case R.id.btn_confirmar:
                final EnderecoModel enderecoAtual = activity.getGpsUtil().getCoordenada();
                if (enderecoAtual != null && enderecoAtual.getCoordenada() != null) {
                    AprendereConfirmarPresencaRequest confirmacaoPresenca = new AprendereConfirmarPresencaRequest();
                    // Sets tipoPresenca to TIPOGEO and sends the raw Latitude and Longitude
                    // strings of the current reading.
                    confirmacaoPresenca.tipoPresenca = confirmacaoPresenca.TIPOGEO;
                    confirmacaoPresenca.gradeId = this.gradeId;
                    confirmacaoPresenca.latitude = enderecoAtual.Latitude;
                    confirmacaoPresenca.longitude = enderecoAtual.Longitude;
                    confirmacaoPresenca.participanteId = this.participanteId;
                    confirmacaoPresenca.token = this.token;

                    // Topic 531 is the case postExecuteTask handles.
                    getTaskService().addTask(new GestorTask(this, 531, confirmacaoPresenca, 0, 0, 0));
                    return;
                } else {
                    textMensagem = "Não foi possível registrar a presença";
                }
                break;
            default:
                super.onClick(view);
                return;
        }
        showLongToast(textMensagem);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments are read only when ARG_GRADE_ID is present. Otherwise the fields keep what
        // newInstance set.
        showMap = false;
        Bundle args = getArguments();
        if (args != null && args.containsKey(ARG_GRADE_ID)) {
            gradeId = args.getInt(ARG_GRADE_ID);
            participanteId = args.getInt(ARG_PARTICIPANTE_ID);
            token = args.getString(ARG_TOKEN);
        }
        return inflater.inflate(R.layout.fragment_localizacao_curso, container, false);
    }

    @Override
    public void onMapClick(LatLng latLng) {

    }

    @Override
    public void onResume() {
        // The MapView is looked up and given its saved state before super.onResume. map is set to
        // null before getMapAsync, so code that checks map for null finds none until the new map
        // arrives.
        mapView = getView().<MapView>findViewById(R.id.map);
        mapView.onCreate(mapBundle);
        super.onResume();
        map = null;
        mapView.getMapAsync(this);

        if (searchEndereco != null) {
            searchEndereco.setSearchBar(this, this);
        }

        if (searchRotaBar != null) {
            searchRotaBar.setSearchBar(this, this);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        super.onStop();
        activity.getGpsUtil().stopGPS();
    }

    /**
     * Called each time the map stops moving. It queues a lookup of nearby points for that
     * coordinate.
     */
    @Override
    public void onStopMovingMap(LatLng latLng) {
        getPontosProximos(latLng);

    }

    @Override
    public void postExecuteTask(Object o, int topicId) {
        AlertDialog.Builder alert;
        String msg = "Não foi possível registrar a presença";
        switch (topicId) {

            case 531:
                // A successful response opens a dialog whose OK closes it and goes back. The
                // return skips the toast. An unsuccessful response shows its descricao, and any
                // other result shows the default text.
                if (o != null && o instanceof AprendereDetalhesAgendaResponse) {

                    AprendereDetalhesAgendaResponse resp = (AprendereDetalhesAgendaResponse)o;

                    if(resp.sucesso){
                        alert = new AlertDialog.Builder(activity);
                        alert.setCancelable(true);
                        alert.setTitle("Aviso");
                        alert.setMessage(resp.descricao);
                        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                onBackPressed();
                            }
                        });
                        fragmentDialog = alert.create();
                        fragmentDialog.show();
                        return;
                    }

                    msg = resp.descricao;
                }
                    showLongToast(msg);
                break;
            default:
                // Other topics, including the nearby-points result, are left to the base class.
                super.postExecuteTask(o, topicId);
        }

    }

    @Override
    protected void setFragmentArguments(Bundle bundle) {

    }

    @Override
    protected void setLayoutView(View rootView, Bundle savedInstanceState) {
        final String title = getString(R.string.title_geolocalizacao);
        setTitle(title);
        // The map state must be read before super.setLayoutView, and showMap is set to false for
        // the same call.
        mapBundle = savedInstanceState != null ? savedInstanceState.getBundle("mapView") : null;

        showMap = false;

        super.setLayoutView(rootView, savedInstanceState);
    }

    /**
     * Text is cleared when there is no address or its short form is empty, so an old address does
     * not stay on screen.
     */
    @Override
    protected void setPositionToAddress(EnderecoModel endereco) {
        super.setPositionToAddress(endereco);

        String textEndereco = "";
        if (endereco != null) {
            textEndereco = endereco.toStringShort();
            if (Util.temValor(textEndereco)) {
                txtEndereco.setText(textEndereco);
                return;
            }
        }
        txtEndereco.setText("");
    }

    @Override
    public void setViewEvent(View rootView, Bundle savedInstanceState) {
        super.setViewEvent(rootView, savedInstanceState);

        rootView.findViewById(R.id.local).setOnClickListener(this);
        rootView.findViewById(R.id.btn_confirmar).setOnClickListener(this);
        // The map view also uses this listener. Its id falls to the default case, which passes it
        // to super.onClick.
        rootView.findViewById(R.id.map).setOnClickListener(this);

    }

    /**
     * GPS is always started, but super.setupMap is told to wait for it only when no address is
     * stored. Once the map exists, all touch gestures are turned off, so the camera moves only
     * through code such as setLocal.
     */
    @Override
    protected synchronized void setupMap() {
        startGPS = true;
        waitGPS = (endereco == null);

        super.setupMap();

        if(map != null) {
            map.setOnMapClickListener(this);
            map.getUiSettings().setAllGesturesEnabled(false);
        }

    }

    /**
     * The waitGPS argument is ignored. The stored address, or the city center when there is none,
     * is drawn first without an address lookup, and super.startMap always receives false.
     */
    @Override
    protected synchronized void startMap(boolean waitGPS) {

        if (endereco != null) {
            setLocal(endereco, true, true);
        } else {
            setLocal(null, false, false);
        }

        super.startMap(false);
    }

}
