/*
 * Base for map screens. It finds the map fragment, asks for the map asynchronously, and then
 * positions the camera from GPS, the screen's address, or a fixed centre. It can also look up the
 * address of that point in a background task, whose result arrives through postExecuteTask and is
 * stored by setPositionToAddress. The flags startGPS, waitGPS and searchAddress are read when the
 * map arrives, so subclasses set them beforehand. Map references are dropped with the view, so a
 * new view asks for the map again.
 */
package br.org.galnonix.ici.icilibrary.ui.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import br.org.galnonix.ici.icilibrary.R;
import br.org.galnonix.ici.icilibrary.controller.task.MapaLocalTask;
import br.org.galnonix.ici.icilibrary.controller.util.Constants;
import br.org.galnonix.ici.icilibrary.controller.util.GpsUtil_V2;
import br.org.galnonix.ici.icilibrary.model.endereco.EnderecoModel;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

/**
 * Base das telas com mapa. O mapa vem de mapFragment (a subclasse o acha no seu layout em
 * onViewCreated; sem isso, o fragment filho de id map).
 *
 * Ordem: setLayoutView chama setupMap sem mapa, que pede o mapa; quando ele chega, setupMap roda
 * de novo, já com map, e então, com startGPS e waitGPS, espera o GPS (onGpsReady chama
 * startMap(true)); sem esperar, chama startMap(false) na hora. Cada vez que a câmera para,
 * onStopMovingMap recebe o centro do mapa.
 */
public abstract class MapaBaseFragment extends BaseFragment
        implements OnMapReadyCallback, GoogleMap.OnMarkerClickListener, GoogleMap.OnCameraIdleListener, GpsUtil_V2.GpsReadyListener {

    /** Licença do serviço de endereços (MapaLocalTask); cada app define a sua. */
    public String codigoLicenca;
    /**
     * Null until onMapReady stores it and null again after onDestroyView; every method that uses
     * it checks for null first.
     */
    protected GoogleMap map;
    /**
     * Either supplied by the subclass or looked up by id in setupMap; cleared together with the
     * view.
     */
    protected SupportMapFragment mapFragment;
    /** Endereço da tela; setPositionToAddress o atualiza. */
    protected EnderecoModel endereco;
    /** Posição usada quando não há GPS nem endereço. */
    protected LatLng center = Constants.CENTER;
    /**
     * Zoom level that startMap passes on; moveMap uses its own zoom parameter, which hides this
     * field.
     */
    protected float zoom = 15f;
    /** Liga o GPS quando o mapa fica pronto. */
    protected boolean startGPS = true;
    /** Espera a primeira posição do GPS antes de posicionar o mapa. */
    protected boolean waitGPS = false;
    /** Busca o endereço do ponto em que startMap(true) posiciona o mapa. */
    protected boolean searchAddress = true;

    @Override
    protected void getLayoutField(View view) {
    }

    @Override
    protected void setLayoutView(View view, Bundle savedInstanceState) {
        setupMap();
    }

    @Override
    protected void setViewEvent(View view, Bundle savedInstanceState) {
    }

    @Override
    protected void loadData() {
    }

    /**
     * Sem mapa, pede o mapa ao mapFragment; com mapa, liga os ouvintes de marcador e de câmera.
     * As subclasses ajustam zoom e as flags antes de chamar super.
     */
    protected void setupMap() {
        if (map == null) {
            // Looked up by R.id.map only when the subclass supplied nothing. A child that is not a
            // SupportMapFragment is ignored, and then no map is requested.
            if (mapFragment == null) {
                Fragment filho = getChildFragmentManager().findFragmentById(R.id.map);
                if (filho instanceof SupportMapFragment) {
                    mapFragment = (SupportMapFragment) filho;
                }
            }
            if (mapFragment != null) {
                mapFragment.getMapAsync(this);
            }
            // Returns before wiring listeners; onMapReady stores the map and calls setupMap again,
            // which then reaches the lines below.
            return;
        }
        // This fragment receives marker clicks and camera-idle events itself.
        map.setOnMarkerClickListener(this);
        map.setOnCameraIdleListener(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // O mapa pode chegar depois de a tela ter saído.
        if (getView() == null || activity == null) {
            return;
        }
        map = googleMap;
        setupMap();
        // Three cases. With both flags true, GPS starts with this fragment as listener and
        // positioning waits for onGpsReady. With only startGPS, GPS starts and startMap(false)
        // runs at once. With startGPS false, GPS stays off and startMap(false) also runs.
        if (startGPS && waitGPS) {
            activity.getGpsUtil().startGPS(this);
        } else {
            if (startGPS) {
                activity.getGpsUtil().startGPS();
            }
            startMap(false);
        }
    }

    /**
     * Com true, leva o mapa à posição do GPS (ou ao endereço, ou a center) e, com searchAddress,
     * busca o endereço desse ponto. Com false não mexe na câmera: a subclasse já posicionou o mapa.
     */
    protected void startMap(boolean posicionar) {
        if (map == null || !posicionar) {
            return;
        }
        // Fallback order is the GPS position (only when startGPS is true), then the address
        // coordinate, then center. For example, with startGPS false and endereco null, the camera
        // animates to center at the zoom field.
        LatLng posicao = startGPS ? activity.getGpsUtil().getLatLng() : null;
        if (posicao == null && endereco != null) {
            posicao = endereco.getCoordenada();
        }
        if (posicao == null) {
            posicao = center;
        }
        moveMap(posicao, true, zoom);
        // The lookup result comes back later through postExecuteTask and replaces endereco.
        if (searchAddress) {
            searchAddressFromCoordinate(posicao);
        }
    }

    /**
     * Centra o mapa em posicao com o zoom dado, animando ou não.
     */
    protected void moveMap(LatLng posicao, boolean animar, float zoom) {
        if (map == null || posicao == null) {
            return;
        }
        CameraUpdate camera = CameraUpdateFactory.newLatLngZoom(posicao, zoom);
        if (animar) {
            map.animateCamera(camera);
        } else {
            map.moveCamera(camera);
        }
    }

    protected void clearMap() {
        if (map != null) {
            // map.clear removes every marker and shape added to this map.
            map.clear();
        }
    }

    /**
     * Busca em segundo plano o endereço de posicao; o resultado chega em setPositionToAddress.
     */
    protected void searchAddressFromCoordinate(LatLng posicao) {
        if (posicao != null) {
            // The task runs on the fragment's task service and reports back to this fragment; a
            // null position starts nothing.
            getTaskService().addTask(new MapaLocalTask(this, posicao, codigoLicenca));
        }
    }

    protected void setPositionToAddress(EnderecoModel endereco) {
        this.endereco = endereco;
    }

    /**
     * O botão de rota ficava na barra de busca da versão antiga desta base, que as telas atuais não
     * têm; a chamada fica sem efeito.
     */
    protected void showRotaButton() {
    }

    @Override
    public void postExecuteTask(Object result, int tarefa) {
        if (tarefa == MapaLocalTask.DO_POSITION_TO_ADDRESS) {
            // The result is dropped when it is not an EnderecoModel or when the view is gone by
            // the time it arrives. Other task codes go to the base class.
            if (result instanceof EnderecoModel && getView() != null) {
                setPositionToAddress((EnderecoModel) result);
            }
        } else {
            super.postExecuteTask(result, tarefa);
        }
    }

    @Override
    public void onCameraIdle() {
        if (map != null) {
            // target is the centre of the camera at the moment it stopped.
            onStopMovingMap(map.getCameraPosition().target);
        }
    }

    /**
     * A câmera parou com o centro em posicao.
     */
    public void onStopMovingMap(LatLng posicao) {
    }

    /**
     * O GPS deu a primeira posição (ou desistiu); o mapa vai para ela.
     */
    @Override
    public void onGpsReady() {
        // Skips a GPS callback that arrives after the map or view was torn down.
        if (map != null && getView() != null) {
            startMap(true);
        }
    }

    /**
     * false deixa o mapa fazer o de sempre: abrir a janela do marcador e centrá-lo.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }

    @Override
    public void onDestroyView() {
        // A próxima view traz outro mapa, pedido de novo em setLayoutView.
        map = null;
        mapFragment = null;
        super.onDestroyView();
    }
}
