/*
 * Runs one of several location lookups for a task handler: turning a coordinate into an address,
 * turning address text into a coordinate, listing address autocomplete candidates, and fetching
 * walking or bus routes between two points. Each constructor stores only the inputs its lookup
 * needs and fixes a task code. execute() later switches on that code to call the matching private
 * method. Every lookup reports its outcome by assigning the inherited result field (a model, a
 * list or an error message string), and execute() discards the return values. Address lookups use
 * a licensed server client when the license code has a value and the Android Geocoder otherwise,
 * while routes call the Google Directions web service through requestJSON.
 */
package br.org.galnonix.ici.icilibrary.controller.task;

import android.location.Address;
import android.location.Geocoder;

import br.org.galnonix.ici.icilibrary.controller.client.BaseClient;
import br.org.galnonix.ici.icilibrary.controller.client.BaseClientException;
import br.org.galnonix.ici.icilibrary.controller.client.EnderecoClient;
import br.org.galnonix.ici.icilibrary.controller.client.google.Rotas;
import br.org.galnonix.ici.icilibrary.controller.client.request.google.GoogleAutoCompleteRequest;
import br.org.galnonix.ici.icilibrary.controller.client.request.google.GoogleCoordenadaRequest;
import br.org.galnonix.ici.icilibrary.controller.client.response.google.GoogleAutoCompleteResponse;
import br.org.galnonix.ici.icilibrary.controller.task.base.AbstractTask;
import br.org.galnonix.ici.icilibrary.controller.task.base.TaskHandler;
import br.org.galnonix.ici.icilibrary.controller.util.ByteWrapper;
import br.org.galnonix.ici.icilibrary.controller.util.Constants;
import br.org.galnonix.ici.icilibrary.controller.util.Util;
import br.org.galnonix.ici.icilibrary.model.endereco.EnderecoModel;

import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.google.gson.Gson;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class MapaLocalTask extends AbstractTask {

    /**
     * Task codes that execute() switches on; a code not listed there makes execute() do nothing
     * and leaves result as it was.
     */
    public static final int DO_POSITION_TO_ADDRESS = 20;
    public static final int DO_ADDRESS_TO_POSITION = 22;
    public static final int DO_ADDRESS_SEARCH_API = 10;
    public static final int DO_ADDRESS_SEARCH_API_LIST = 12;
    public static final int DO_ADDRESS_COORDENADAS = 11;

    public static final int DO_GET_WALKING_ROUTE = 28;
    public static final int DO_GET_BUS_ROUTES = 29;

    /**
     * Both mode fragments start with "&" so they can follow the destination coordinates directly
     * in the query string.
     */
    private static final String BUS_MODE = "&mode=transit&transit_mode=bus&alternatives=true";
    private static final String WALKING_MODE = "&mode=walking&transit_routing_preference=less_walking";
    /**
     * The base URL ends with "&" so the "origin=" parameter appended by the route methods joins
     * the existing query.
     */
    private static final String URL_BASE_ROUTES = "https://maps.googleapis.com/maps/api/directions/json?sensor=false&language=pt-BR&";

    /**
     * Holds the point to reverse geocode for DO_POSITION_TO_ADDRESS, and the route start for the
     * two route tasks.
     */
    private LatLng origem;
    private String codigoLicenca;
    private String address;
    private EnderecoModel endereco;

    private String google_directions_key;
    private LatLng destino;

    /**
     * Used for both the connect timeout and the read timeout in requestJSON, 10,000 ms each.
     */
    private static final int TIME_OUT = 1000 * 10;//10 seconds

    /**
     * Creates a task with no handler, task code -1 and no progress message, so execute() matches
     * no case.
     */
    public MapaLocalTask() {
        super(null, -1, null);
    }

    public MapaLocalTask(TaskHandler handler, LatLng origem, String codigoLicenca) {
        super(handler, MapaLocalTask.DO_POSITION_TO_ADDRESS, "Buscando endereço...");
        this.origem = origem;
        this.codigoLicenca = codigoLicenca;
    }

    public MapaLocalTask(TaskHandler handler, String address, String codigoLicenca) {
        super(handler, MapaLocalTask.DO_ADDRESS_TO_POSITION, "Buscando endereço...");
        this.address = address;
        this.codigoLicenca = codigoLicenca;
    }

    /**
     * With useAutoComplete true the code becomes DO_ADDRESS_SEARCH_API, so execute() produces a
     * candidate list instead of a single geocoded address.
     */
    public MapaLocalTask(TaskHandler handler, String address, boolean useAutoComplete, String codigoLicenca) {
        super(handler, MapaLocalTask.DO_ADDRESS_TO_POSITION, "Buscando endereço...");
        if(useAutoComplete) {
            task = MapaLocalTask.DO_ADDRESS_SEARCH_API;
        }
        this.address = address;
        this.codigoLicenca = codigoLicenca;
    }

    /**
     * The task argument replaces DO_ADDRESS_TO_POSITION only when useAutoComplete is true; with
     * false it is ignored and the address is geocoded directly.
     */
    public MapaLocalTask(TaskHandler handler, int task, String address, boolean useAutoComplete, String codigoLicenca, String mensagemProgresso) {
        super(handler, MapaLocalTask.DO_ADDRESS_TO_POSITION, mensagemProgresso);
        if(useAutoComplete) {
            this.task = task;
        }
        this.address = address;
        this.codigoLicenca = codigoLicenca;
    }

    /**
     * Unlike the other constructors, this one takes the task code as given, so the same
     * constructor serves both the walking and the bus route task.
     */
    public MapaLocalTask(TaskHandler handler, int task, LatLng origem, LatLng destino, String codigoLicenca, String google_directions_key) {
        super(handler, task, "Buscando endereço...");
        this.origem = origem;
        this.destino = destino;
        this.codigoLicenca = codigoLicenca;
        this.google_directions_key = google_directions_key;
    }

    public MapaLocalTask(TaskHandler handler, EnderecoModel endereco, String codigoLicenca) {
        super(handler, DO_ADDRESS_COORDENADAS, "Buscando endereço...");
        this.endereco = endereco;
        this.codigoLicenca = codigoLicenca;
    }

    @Override
    public void execute() {
        switch (task) {
            case MapaLocalTask.DO_POSITION_TO_ADDRESS:
                doPositionToAddress(origem, codigoLicenca);
                break;
            case MapaLocalTask.DO_ADDRESS_TO_POSITION:
                doAddressToPosition(address, codigoLicenca);
                break;
            case MapaLocalTask.DO_ADDRESS_COORDENADAS:
                googleCoordenada(endereco, codigoLicenca);
                break;
            case MapaLocalTask.DO_ADDRESS_SEARCH_API:
                // The search is scoped by the state and city held in Constants, not by values
                // passed to the constructor.
                googleAutoComplete(Constants.UF, Constants.CIDADE, address, codigoLicenca);
                break;
            case MapaLocalTask.DO_ADDRESS_SEARCH_API_LIST:
                googleAutoCompleteSemNumero(Constants.UF, Constants.CIDADE, address, codigoLicenca);
                break;
            case MapaLocalTask.DO_GET_WALKING_ROUTE:
                getWalkingRoute(this.origem, this.destino, this.google_directions_key);
                break;
            case MapaLocalTask.DO_GET_BUS_ROUTES:
                getBusRoutes(this.origem, this.destino, this.google_directions_key);
                break;
        }
    }

    /**
     * Builds a Directions URL such as "origin=-25.43,-49.27&destination=-25.44,-49.28" followed by
     * the walking fragment and the key, then decodes each element of the "routes" array into a
     * Rotas with Gson. On success result is the list, which is empty when the array is. A response
     * without "routes", or any exception, sets result to the same failure message. This includes a
     * null response from requestJSON, which makes response.has throw.
     */
    private List<Rotas> getWalkingRoute(LatLng origem, LatLng destino, String chave) {
        List<Rotas> rotas = null;
        try {
            StringBuffer url = new StringBuffer(URL_BASE_ROUTES);
            url.append("origin=").append(origem.latitude).append(",").append(origem.longitude)
                    .append("&destination=").append(destino.latitude).append(",").append(destino.longitude)
                    .append(WALKING_MODE).append("&key=" + chave);

            JSONObject response = requestJSON(url.toString());
            if (response.has("routes")) {
                Gson gson = new Gson();
                rotas = new ArrayList<>();
                JSONArray jsonRotas = response.getJSONArray("routes");

                for (int i = 0; i < jsonRotas.length(); i++) {
                    // getString yields the element's JSON text, which Gson then maps onto Rotas.
                    String strRota = jsonRotas.getString(i);
                    rotas.add(gson.fromJson(strRota, Rotas.class));
                }
                result = rotas;
            } else {
                result = "Não foi possível buscar o trajeto.";
            }
        } catch (Exception e) {
            result = "Não foi possível buscar o trajeto.";
        }

        return rotas;
    }

    /**
     * Follows the same flow as getWalkingRoute but uses the bus transit fragment, which also asks
     * for alternative routes.
     */
    private List<Rotas> getBusRoutes(LatLng origem, LatLng destino, String chave) {
        List<Rotas> rotas = null;
        try {
            StringBuffer url = new StringBuffer(URL_BASE_ROUTES);
            url.append("origin=").append(origem.latitude).append(",").append(origem.longitude)
                    .append("&destination=").append(destino.latitude).append(",").append(destino.longitude)
                    .append(BUS_MODE).append("&key=" + chave);

            JSONObject response = requestJSON(url.toString());
            if (response.has("routes")) {
                Gson gson = new Gson();
                rotas = new ArrayList<>();
                JSONArray jsonRotas = response.getJSONArray("routes");

                for (int i = 0; i < jsonRotas.length(); i++) {
                    String strRota = jsonRotas.getString(i);
                    rotas.add(gson.fromJson(strRota, Rotas.class));
                }
                result = rotas;
            } else {
                result = "Não foi possível buscar o trajeto.";
            }
        } catch (Exception e) {
            result = "Não foi possível buscar o trajeto.";
        }

        return rotas;
    }

    /**
     * Performs a GET and parses the body as one JSON object. Being synchronized, concurrent calls
     * on the same task instance run one at a time. Any failure ends with the stack traces printed
     * and null returned.
     */
    private synchronized JSONObject requestJSON(String urlLink) throws Exception {
        HttpURLConnection conn = null;
        InputStream in = null;

        try {
            ByteWrapper bw = new ByteWrapper();
            byte[] buffer = new byte[16384];

            // The link is passed through BaseClient.getUrlServidor before the connection is
            // opened.
            URL u = new URL(BaseClient.getUrlServidor(urlLink));
            // The connection is wrapped with Firebase Performance instrumentation so the request
            // is measured, and it is still used as an ordinary HttpURLConnection.
            conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(u.openConnection());
            conn.setUseCaches(false);
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(TIME_OUT);
            conn.setReadTimeout(TIME_OUT);
            conn.setDoInput(true);

            in = conn.getInputStream();

            if (in != null) {
                int bytes_read = 0;
                // Reads in 16,384-byte chunks until read returns -1. For example, a 40,000-byte
                // body arrives in reads of 16,384, 16,384 and 7,232 bytes.
                while ((bytes_read = in.read(buffer)) != -1) {
                    if (bytes_read > 0) {
                        bw.append(buffer, bytes_read);
                    }
                }
            }

            // A body that is not a JSON object makes this throw, which leads into the catch block.
            JSONObject resultado = new JSONObject(bw.toString());

            return resultado;
        } catch (Exception e) {
            e.printStackTrace();

            // After a failure such as getInputStream throwing on an error status, the error stream
            // is drained. The exception built from it is caught just below, so this branch also
            // ends in a null return.
            try {
                in = conn.getErrorStream();

                if (in != null) {
                    int bytes_read = 0;
                    ByteWrapper bw = new ByteWrapper();
                    byte[] buffer = new byte[16384];

                    while ((bytes_read = in.read(buffer)) != -1) {
                        if (bytes_read > 0) {
                            bw.append(buffer, bytes_read);
                        }
                    }

                    throw new Exception(bw.toString());
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        } finally {
            // Runs on success and failure alike; in can be the error stream at this point, so
            // whichever stream was read last is the one closed.
            if (in != null) {
                in.close();
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        return null;
    }

    /**
     * With a license code, asks the server for candidates and pairs each one with the house number
     * that EnderecoModel.getNumero extracts from the typed text. Without one, asks the Geocoder
     * for up to 20 matches. A null or empty reply falls through to the end of the method.
     */
    private List<EnderecoModel> googleAutoComplete(String uf, String cidade, String endereco, String codigoLicenca) {
        try {
            if (Util.temValor(codigoLicenca)) {
                ArrayList<EnderecoModel> list = null;
                GoogleAutoCompleteRequest request = new GoogleAutoCompleteRequest(uf, cidade, endereco);                
                EnderecoClient cliente = new EnderecoClient(codigoLicenca);

                List<GoogleAutoCompleteResponse> temp = cliente.doPostList("/v1/geolocalizacao/autocomplete156", request, GoogleAutoCompleteResponse.class);
                if (temp != null && temp.size() > 0) {
                    list = new ArrayList<>();
                    String numero = EnderecoModel.getNumero(endereco);
                    for (GoogleAutoCompleteResponse item : temp) {
                        list.add(new EnderecoModel(item, numero));
                    }
                    result = list;

                    return list;
                }
            } else {
                // Joins the typed text, city and state with commas, so "Rua A 10", "C" and "UF"
                // become "Rua A 10, C, UF".
                String stringBusca = endereco + ", " + cidade + ", " + uf;
                List<Address> addressList = new Geocoder(Constants.activity, Locale.getDefault()).getFromLocationName(stringBusca, 20);

                if (addressList != null && addressList.size() > 0) {
                    List<EnderecoModel> list = new ArrayList<>();
                    String numero = EnderecoModel.getNumero(endereco);
                    for (Address item : addressList) {
                        EnderecoModel enderecoModel = new EnderecoModel(item);
                        enderecoModel.Numero = numero;
                        list.add(enderecoModel);
                    }

                    result = list;
                    return list;
                }
            }
        } catch (BaseClientException e) {
            e.printStackTrace();
            result = e.getMessage();
            return null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Every path that does not return a list ends here, except a BaseClientException, whose
        // message is kept in result.
        result = null;

        return null;
    }

    /**
     * Works like googleAutoComplete, except that server candidates are built without the typed
     * house number; the Geocoder branch still copies it.
     */
    private List<EnderecoModel> googleAutoCompleteSemNumero(String uf, String cidade, String endereco, String codigoLicenca) {
        try {
            if (Util.temValor(codigoLicenca)) {
                ArrayList<EnderecoModel> list = null;
                GoogleAutoCompleteRequest request = new GoogleAutoCompleteRequest(uf, cidade, endereco);
                EnderecoClient cliente = new EnderecoClient(codigoLicenca);

                List<GoogleAutoCompleteResponse> temp = cliente.doPostList("/v1/geolocalizacao/autocomplete156", request, GoogleAutoCompleteResponse.class);
                if (temp != null && temp.size() > 0) {
                    list = new ArrayList<>();
                    for (GoogleAutoCompleteResponse item : temp) {
                        list.add(new EnderecoModel(item));
                    }
                    result = list;

                    return list;
                }
            } else {
                String stringBusca = endereco + ", " + cidade + ", " + uf;
                List<Address> addressList = new Geocoder(Constants.activity, Locale.getDefault()).getFromLocationName(stringBusca, 20);

                if (addressList != null && addressList.size() > 0) {
                    List<EnderecoModel> list = new ArrayList<>();
                    String numero = EnderecoModel.getNumero(endereco);
                    for (Address item : addressList) {
                        EnderecoModel enderecoModel = new EnderecoModel(item);
                        enderecoModel.Numero = numero;
                        list.add(enderecoModel);
                    }

                    result = list;
                    return list;
                }
            }
        } catch (BaseClientException e) {
            e.printStackTrace();
            result = e.getMessage();
            return null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached by every path that returns no list, except a BaseClientException, whose message
        // is kept in result.
        result = null;

        return null;
    }

    /**
     * Chooses a branch in order. If the model already has a coordinate, it reverse geocodes the
     * single nearest address. Otherwise it asks the server when a license code has a value, and
     * failing that it forward geocodes the model's search string. When a branch finds nothing or
     * throws, result and the return value hold the model that was passed in.
     */
    private EnderecoModel googleCoordenada(EnderecoModel endereco, String codigoLicenca) {
        try {
            LatLng coordenada = endereco.getCoordenada();
            if (coordenada != null) {
                List<Address> addressList = new Geocoder(Constants.activity).getFromLocation(coordenada.latitude, coordenada.longitude, 1);

                if (addressList != null && addressList.size() > 0) {
                    endereco.setEnderecoByAddress(addressList.get(0));
                    // The coordinate is set again after the address fields are copied, so the
                    // model ends up with the point that was looked up.
                    endereco.setCoordenada(coordenada);
                }
            } else if (Util.temValor(codigoLicenca)){
                GoogleCoordenadaRequest request = new GoogleCoordenadaRequest(endereco);
                EnderecoClient cliente = new EnderecoClient(codigoLicenca);

                // The server reply is mapped as a GoogleCoordenadaRequest list and only its first
                // element is used; an empty list leaves the input model as the result.
                List<GoogleCoordenadaRequest> temp = cliente.doPostList("/v1/geolocalizacao/coordernadas156", request, GoogleCoordenadaRequest.class);
                if (temp != null && temp.size() > 0) {
                    EnderecoModel enderecoModel = new EnderecoModel(temp.get(0));
                    if (endereco.getCoordenada() != null) {
                        enderecoModel.Latitude = endereco.Latitude;
                        enderecoModel.Longitude = endereco.Longitude;
                    }
                    result = enderecoModel;

                    return enderecoModel;
                }

            } else {
                List<Address> addressList = new Geocoder(Constants.activity, Locale.getDefault()).getFromLocationName(endereco.toStringBusca(), 1);
                if (addressList != null && addressList.size() > 0) {
                    // Only the first match replaces the model; with no match the input model is
                    // kept.
                    endereco = new EnderecoModel(addressList.get(0));
                }
            }
        } catch (BaseClientException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        result = endereco;

        return endereco;
    }

    /**
     * Wraps the text in a model and lets googleCoordenada choose its branch by whether that model
     * has a coordinate. The method is public, so it can also be called directly, and it sets
     * result either way.
     */
    public EnderecoModel doAddressToPosition(String address, String codigoLicenca) {
        EnderecoModel endereco = null;
        try {
            endereco = new EnderecoModel(address);
            endereco = googleCoordenada(endereco, codigoLicenca);

            result = endereco;
        } catch (Exception e) {
            try {
                e.printStackTrace();
            } catch (Exception ignored) {
            }
        }

        return endereco;
    }

    /**
     * Same steps as doAddressToPosition, starting from a position instead of address text.
     */
    protected EnderecoModel doPositionToAddress(LatLng posicao, String codigoLicenca) {
        EnderecoModel endereco = null;
        try {
            endereco = new EnderecoModel(posicao);
            endereco = googleCoordenada(endereco, codigoLicenca);

            result = endereco;
        } catch (Exception e) {
            try {
                e.printStackTrace();
            } catch (Exception ignored) {
            }
        }

        return endereco;
    }
}
