/*
 * Shows a map of a course location with every gesture turned off and lets the user confirm
 * attendance at the next class from their current GPS position. The token, participant id and next
 * class are read from the fragment arguments in onCreate; the class arrives as Gson JSON. All
 * three are written to the saved state and read back in getFragmentArgs. The location button
 * re-centres the map on the GPS fix from the activity's GpsUtil. The confirm button sends that fix
 * in a request queued as task 531, and postExecuteTask shows the server's description in a dialog
 * or falls back to a toast.
 */
package br.org.galnonix.ici.appcuritiba.ui.fragment.aprendere;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.org.galnonix.ici.appcuritiba.R;
import br.org.galnonix.ici.appcuritiba.controller.client.request.aprendere.AprendereConfirmarPresencaRequest;
import br.org.galnonix.ici.appcuritiba.controller.client.response.aprendere.AgendaAprendereResponse;
import br.org.galnonix.ici.appcuritiba.controller.client.response.aprendere.AprendereDetalhesAgendaResponse;
import br.org.galnonix.ici.appcuritiba.controller.task.aprendere.AprendereTask;
import br.org.galnonix.ici.appcuritiba.ui.activity.MainActivity;
import br.org.galnonix.ici.appcuritiba.ui.fragment.base.MapaBaseFragmentApp;
import br.org.galnonix.ici.appcuritiba.ui.fragment.custom.dialog.CustomDialog;
import br.org.galnonix.ici.icilibrary.controller.util.Constants;
import br.org.galnonix.ici.icilibrary.controller.util.Util;
import br.org.galnonix.ici.icilibrary.model.endereco.EnderecoModel;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;

/**
 * Showing Google Map
 */
public class LocalizacaoCursoFragment extends
        MapaBaseFragmentApp
        implements GoogleMap.OnMapClickListener {

    /**
     * Returned by getTAG.
     */
    public static final String TAG = "LOCALIZACAO_PRESENCA";

    /**
     * These keys are shared by the fragment arguments and the saved instance state. AULA holds the
     * class serialized as JSON.
     */
    private static final String TOKEN = "token";
    private static final String PARTICIPANTE_ID = "participanteId";
    private static final String AULA = "aula";

    /**
     * Holds the saved "mapView" bundle. setLayoutView resets it every time, so a value from an
     * earlier view never survives into a new one.
     */
    private Bundle mapBundle = null;

    private TextView txtEndereco;

    private String token;
    private int participanteId;
    /**
     * Only its gradeId is used, when the attendance request is built in onClick.
     */
    private AgendaAprendereResponse proximaAula;

    @Override
    protected void setFragmentArguments(Bundle savedInstanceState) {

    }

    @Override
    public String getTAG() {
        return TAG;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments the fields keep their defaults: token null, participanteId 0 and
        // proximaAula null.
        if(getArguments() != null) {
            this.token = getArguments().getString(TOKEN);
            this.participanteId = getArguments().getInt(PARTICIPANTE_ID);

            Gson gson = new Gson();
            this.proximaAula = gson.fromJson(getArguments().getString(AULA), AgendaAprendereResponse.class);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Obtendo o mapa
        mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflating the layout for this fragment
        return inflater.inflate(R.layout.fragment_localizacao_curso, container, false);
    }

    @Override
    public void getLayoutField(View inflatedView) {
        super.getLayoutField(inflatedView);

        txtEndereco = (TextView) inflatedView.findViewById(R.id.endereco);
    }

    /**
     * Sets the title, hides the bottom navigation and paints the status bar white. It then
     * captures the map bundle before handing over to the base class setup.
     */
    @Override
    protected void setLayoutView(View view, Bundle savedInstanceState) {

        setTitle(getString(R.string.title_geolocalizacao));

        ((MainActivity) activity).esconderBottomNavigationView();
        atualizarStatusBar(R.color.app_white);

        mapBundle = null;
        if (savedInstanceState != null) {
            mapBundle = savedInstanceState.getBundle("mapView");
        }

        super.setLayoutView(view, savedInstanceState);
    }

    @Override
    protected void loadData() {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        Gson gson = new Gson();
        // Uses the same keys and the same JSON form as the arguments, so the restore path reads
        // both sources in one way.
        outState.putString(AULA, gson.toJson(this.proximaAula));
        outState.putString(TOKEN, this.token);
        outState.putInt(PARTICIPANTE_ID, this.participanteId);
    }

    @Override
    public Bundle getFragmentArgs(Bundle savedInstanceState) {
        Bundle bundle = super.getFragmentArgs(savedInstanceState);

        // The token and participant id come back from the saved bundle. proximaAula is parsed
        // again from the fragment arguments under the AULA key.
        if(savedInstanceState != null) {
            this.token = savedInstanceState.getString(TOKEN);
            this.participanteId = savedInstanceState.getInt(PARTICIPANTE_ID);

            Gson gson = new Gson();
            this.proximaAula = gson.fromJson(getArguments().getString(AULA), AgendaAprendereResponse.class);
        }

        return bundle;
    }

    @Override
    public void setViewEvent(View view, Bundle savedInstanceState) {
        super.setViewEvent(view, savedInstanceState);

        // This fragment is the listener for all three views, and onClick dispatches on the view
        // id.
        view.findViewById(R.id.local).setOnClickListener(this);
        view.findViewById(R.id.btn_confirmar).setOnClickListener(this);

        // Map Click
        view.findViewById(R.id.map).setOnClickListener(this);
    }

    /**
     * Registered in setupMap, but map taps do nothing here.
     */
    @Override
    public void onMapClick(LatLng point) {

    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops the activity's GPS helper whenever the fragment stops. The click handlers read
        // their coordinates from this same helper.
        activity.getGpsUtil().stopGPS();
    }

    @Override
    protected synchronized void setupMap() {
        super.setupMap();

        // The listener and the gesture lock are applied only when the base setup produced a map.
        // With gestures off, the camera moves only through setLocal and moveMap.
        if (map != null) {
            map.setOnMapClickListener(this);

            // Desabilitando todos os gestos
            map.getUiSettings().setAllGesturesEnabled(false);
        }
    }

    @Override
    protected synchronized void startMap(boolean isFirstTime) {
        // A known address is drawn with reverse lookup and animation enabled. Without one, the
        // default centre is shown with neither.
        if (endereco != null) {
            setLocal(endereco, true, true);
        } else {
            setLocal(null, false, false);
        }

        // The base class always receives false, whatever isFirstTime was.
        super.startMap(false);
    }

    /**
     * Clears the map, fills the address label and moves the camera; eraToPost is passed on as the
     * animate flag. It expects the map to be ready, because map.clear() runs first.
     */
    private void setLocal(EnderecoModel end, boolean searchAddress, boolean eraToPost) {
        // Limpando o mapa
        map.clear();

        // A null address is replaced by a model built at Constants.CENTER, which is also stored in
        // the inherited center field.
        if (end == null) {
            // Sem endereço: usa o centro padrão
            center = Constants.CENTER;
            end = new EnderecoModel(center);
        }

        LatLng coord = end.getCoordenada();
        final String endStr = end.toStringShort();
        // A non-empty short address is shown directly. If it is empty and searchAddress is true,
        // the coordinate is reverse-looked-up. Otherwise the label keeps its old text.
        if (Util.temValor(endStr)) {
            txtEndereco.setText(endStr);
        } else if (searchAddress) {
            searchAddressFromCoordinate(coord);
        }

        moveMap(coord, eraToPost, 14);
    }

    /**
     * The zoom argument is ignored, so the camera always ends at zoom 14.
     */
    @Override
    protected synchronized void moveMap(LatLng location, boolean animate, float zoom) {
        // Movendo o mapa para a localização selecionada
        super.moveMap(location, animate, 14);
    }

    @Override
    public void onStopMovingMap(LatLng destLoc) {

    }

    /**
     * After the base handling, the label shows the short address. It is cleared to "" when the
     * address is null or its short form is empty.
     */
    @Override
    protected void setPositionToAddress(EnderecoModel endereco) {
        super.setPositionToAddress(endereco);

        if (endereco != null) {
            final String endStr = endereco.toStringShort();
            if (Util.temValor(endStr)) {
                txtEndereco.setText(endStr);
                return;
            }
        }

        txtEndereco.setText("");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_confirmar:
                // Both the model and its coordinate must be non-null; otherwise no request is
                // queued and a toast is shown instead.
                EnderecoModel endereco = this.activity.getGpsUtil().getCoordenada();
                if (endereco != null && endereco.getCoordenada() != null) {
                    AprendereConfirmarPresencaRequest confirmarPresencaRequest = new AprendereConfirmarPresencaRequest();

                    // The request combines the TIPOGEO presence type, the class's gradeId, the
                    // live GPS latitude and longitude, and the participant id and token from the
                    // arguments.
                    confirmarPresencaRequest.tipoPresenca = AprendereConfirmarPresencaRequest.TIPOGEO;
                    confirmarPresencaRequest.gradeId = this.proximaAula.gradeId;
                    confirmarPresencaRequest.latitude = endereco.Latitude;
                    confirmarPresencaRequest.longitude = endereco.Longitude;
                    confirmarPresencaRequest.participanteId = this.participanteId;
                    confirmarPresencaRequest.token = token;

                    // Task id 531 is the value that postExecuteTask matches to handle this reply.
                    getTaskService().addTask(new AprendereTask(this, 531, confirmarPresencaRequest));
                } else {
                    showLongToast("Não foi possível registrar a presença");
                }
                break;
            case R.id.local:

                // Re-centres on the user's position, with reverse lookup and animation, through
                // the same setLocal path used by startMap.
                EnderecoModel enderecoModel = this.activity.getGpsUtil().getCoordenada();
                if (enderecoModel != null && enderecoModel.getCoordenada() != null) {
                    setLocal(enderecoModel, true, true);
                } else {
                    showLongToast("Não foi possível determinar sua localização.");
                }
                break;
            // Any other clicked view is passed to the base class.
            default:
                super.onClick(v);
        }
    }

    @Override
    public void postExecuteTask(Object result, int taskID) {
        switch (taskID) {
            case 531:
                // Only an AprendereDetalhesAgendaResponse counts as an answer, and its descricao
                // is shown in an "Aviso" dialog with an OK button. Any other result, null
                // included, gives the same toast as a missing GPS fix.
                if (result instanceof AprendereDetalhesAgendaResponse) {
                    AprendereDetalhesAgendaResponse detalhesAgendaResponse = (AprendereDetalhesAgendaResponse) result;

                    new CustomDialog.Builder(activity)
                            .setTitle("Aviso")
                            .setMessage(detalhesAgendaResponse.descricao)
                            .setPositiveButton("OK", null)
                            .show();
                } else {
                    showLongToast("Não foi possível registrar a presença");
                }
                break;
            default:
                super.postExecuteTask(result, taskID);
                break;
        }
    }
}
