/*
 * Answers Directions requests without following streets: every step is a straight line between
 * known points. In transit mode each bus line yields at most one option, built from the line's
 * stop path and the next departure from the 156 timetables, and the options are ordered by total
 * duration.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import static standin.Dados.*;

/**
 * maps.googleapis.com/maps/api/directions/json (MapaLocalTask): rotas a pé ou de ônibus entre a
 * origem e o destino pedidos, em trechos retos. De ônibus, usa as linhas e horários do 156.
 */
class GoogleDirections extends ServidorStandIn.Backend {
    private static final double A_PE = 1.3;        // m/s
    private static final double MAX_A_PE = 1200;   // metros até o ponto
    private final Ouvidoria156 o156;

    GoogleDirections(ServidorStandIn s, Ouvidoria156 o156) {
        super(s);
        this.o156 = o156;
    }

    Resposta atender(Pedido p) {
        if (!p.e("GET", "/maps/api/directions/json")) return null;
        if (p.param("key") == null || p.param("key").trim().isEmpty()) {
            return Resposta.json(obj("status", "REQUEST_DENIED", "error_message", "You must use an API key.", "routes", new JsonArray()));
        }
        // Only "lat,lng" text is accepted, and anything else gets INVALID_REQUEST; the Directions
        // API also geocodes address text given as origin or destination.
        double[] o = ponto(p.param("origin")), d = ponto(p.param("destination"));
        if (o == null || d == null) return Resposta.json(obj("status", "INVALID_REQUEST", "routes", new JsonArray()));
        JsonArray rotas = new JsonArray();
        // Any mode other than transit, including a missing mode, gets one straight walking route
        // here, while the Directions API uses driving when no mode is given.
        if ("transit".equals(p.param("mode"))) {
            List<JsonObject> opcoes = new ArrayList<>();
            for (JsonElement e : lista(dados.onibus, "linhas")) {
                JsonObject r = rotaDeOnibus(e.getAsJsonObject(), o, d);
                if (r != null) opcoes.add(r);
            }
            opcoes.sort(Comparator.comparing(r -> inteiro(r.getAsJsonArray("legs").get(0).getAsJsonObject().getAsJsonObject("duration"), "value")));
            int max = "true".equals(p.param("alternatives")) ? 3 : 1;
            for (int i = 0; i < opcoes.size() && i < max; i++) rotas.add(opcoes.get(i));
        } else {
            JsonObject passo = aPe(o, d, "Caminhe até " + endereco(d));
            rotas.add(rota("", Arrays.asList(passo), Arrays.asList(o, d), null, null));
        }
        // geocoded_waypoints is always empty here, unlike the Directions API, which gives one
        // entry for the origin and one for the destination.
        return Resposta.json(obj("status", rotas.size() > 0 ? "OK" : "ZERO_RESULTS", "geocoded_waypoints", new JsonArray(), "routes", rotas));
    }

    private static double[] ponto(String s) {
        if (s == null || !s.contains(",")) return null;
        double lat = coord(s.split(",")[0]), lng = coord(s.split(",")[1]);
        return Double.isNaN(lat) || Double.isNaN(lng) ? null : new double[]{lat, lng};
    }

    private static JsonObject latLng(double[] p) {
        return obj("lat", p[0], "lng", p[1]);
    }

    private static JsonObject valor(String texto, long valor) {
        return obj("text", texto, "value", valor);
    }

    private static String tempo(long segundos) {
        long min = Math.max(1, Math.round(segundos / 60.0));
        return min < 60 ? min + " min" : (min / 60) + " h " + (min % 60) + " min";
    }

    private static JsonObject horario(LocalDateTime t) {
        // time_zone is fixed here, while value is taken in the machine's default zone, so the two
        // agree only when the host runs in that zone.
        return obj("text", t.format(HORA), "value", t.atZone(ZoneId.systemDefault()).toEpochSecond(), "time_zone", "America/Sao_Paulo");
    }

    /** Logradouro dos dados a menos de 400 m, ou as coordenadas. */
    private String endereco(double[] p) {
        JsonObject melhor = null;
        double menor = 400;
        for (JsonElement e : lista(dados.cidade, "logradouros")) {
            JsonObject l = e.getAsJsonObject();
            double dist = distancia(p[0], p[1], coord(str(l, "latitude")), coord(str(l, "longitude")));
            if (dist < menor) {
                menor = dist;
                melhor = l;
            }
        }
        return melhor == null ? String.format(Locale.ROOT, "%.5f, %.5f", p[0], p[1])
                : str(melhor, "tipo") + " " + str(melhor, "nome") + " - " + str(melhor, "bairro") + ", Curitiba - PR";
    }

    private static JsonObject passo(List<double[]> pontos, double metros, long segundos, String instrucao, String modo) {
        return obj("distance", valor(textoDistancia(metros), Math.round(metros)), "duration", valor(tempo(segundos), segundos),
                "start_location", latLng(pontos.get(0)), "end_location", latLng(pontos.get(pontos.size() - 1)),
                "html_instructions", instrucao, "polyline", obj("points", Arquivos.polyline(pontos)), "travel_mode", modo);
    }

    private static JsonObject aPe(double[] de, double[] ate, String instrucao) {
        double m = distancia(de[0], de[1], ate[0], ate[1]);
        return passo(Arrays.asList(de, ate), m, Math.round(m / A_PE), instrucao, "WALKING");
    }

    /** Uma rota de uma perna com os passos dados; todos = os pontos do caminho inteiro. */
    private JsonObject rota(String resumo, List<JsonObject> passos, List<double[]> todos, LocalDateTime saida, LocalDateTime chegada) {
        double[] o = todos.get(0), d = todos.get(todos.size() - 1);
        double metros = 0;
        long segundos = 0;
        for (JsonObject ps : passos) {
            metros += inteiro(ps.getAsJsonObject("distance"), "value");
            segundos += inteiro(ps.getAsJsonObject("duration"), "value");
        }
        if (saida != null) segundos = Duration.between(LocalDateTime.now(), chegada).getSeconds();
        double n = -90, s = 90, l = -180, w = 180;
        for (double[] pt : todos) {
            n = Math.max(n, pt[0]);
            s = Math.min(s, pt[0]);
            l = Math.max(l, pt[1]);
            w = Math.min(w, pt[1]);
        }
        JsonObject perna = obj("distance", valor(textoDistancia(metros), Math.round(metros)), "duration", valor(tempo(segundos), segundos),
                "start_location", latLng(o), "end_location", latLng(d), "start_address", endereco(o), "end_address", endereco(d),
                "departure_time", saida == null ? null : horario(saida), "arrival_time", chegada == null ? null : horario(chegada),
                "steps", passos);
        return obj("summary", resumo, "legs", el(Arrays.asList(perna)), "overview_polyline", obj("points", Arquivos.polyline(todos)),
                "bounds", obj("northeast", obj("lat", n, "lng", l), "southwest", obj("lat", s, "lng", w)),
                "copyrights", "Stand-in local: dados simulados", "warnings", new JsonArray(), "waypoint_order", new JsonArray());
    }

    /** A pé até o ponto da linha mais perto da origem, ônibus até o mais perto do destino, a pé até o destino. */
    private JsonObject rotaDeOnibus(JsonObject linha, double[] o, double[] d) {
        List<double[]> t = o156.trajeto(linha);
        int a = maisPerto(t, o), b = maisPerto(t, d);
        if (a >= b || distancia(o[0], o[1], t.get(a)[0], t.get(a)[1]) > MAX_A_PE || distancia(d[0], d[1], t.get(b)[0], t.get(b)[1]) > MAX_A_PE) {
            return null;
        }
        JsonArray ids = lista(linha, "pontos");
        JsonObject pa = o156.ponto(ids.get(a).getAsString()), pb = o156.ponto(ids.get(b).getAsString());
        JsonObject ida = aPe(o, t.get(a), "Caminhe até " + str(pa, "nome"));
        LocalDateTime agora = LocalDateTime.now();
        LocalDateTime noPonto = agora.plusSeconds(inteiro(ida.getAsJsonObject("duration"), "value"));
        // O próximo ônibus que passa no ponto: hoje, ou o primeiro de amanhã (a rota não some à noite).
        LocalDateTime sai = null;
        for (int dia = 0; dia < 2 && sai == null; dia++) {
            LocalDate data = noPonto.toLocalDate().plusDays(dia);
            for (int m : Ouvidoria156.partidas(linha, tipoDia(data))) {
                LocalDateTime passa = data.atStartOfDay().plusMinutes(m + a * Ouvidoria156.MINUTOS_ENTRE_PONTOS);
                if (!passa.isBefore(noPonto)) {
                    sai = passa;
                    break;
                }
            }
        }
        int paradas = b - a;
        LocalDateTime desce = sai.plusMinutes((long) paradas * Ouvidoria156.MINUTOS_ENTRE_PONTOS);
        List<double[]> percurso = t.subList(a, b + 1);
        double metros = 0;
        for (int i = a; i < b; i++) metros += distancia(t.get(i)[0], t.get(i)[1], t.get(i + 1)[0], t.get(i + 1)[1]);
        JsonObject onibus = passo(percurso, metros, Duration.between(sai, desce).getSeconds(),
                "Ônibus " + str(linha, "id") + " sentido " + str(linha, "sentido"), "TRANSIT");
        onibus.add("transit_details", obj("departure_stop", parada(pa, t.get(a)), "arrival_stop", parada(pb, t.get(b)),
                "departure_time", horario(sai), "arrival_time", horario(desce), "headsign", str(linha, "sentido"), "num_stops", paradas,
                "line", obj("name", str(linha, "nome"), "short_name", str(linha, "id"), "color", str(linha, "corHex"),
                        "vehicle", obj("name", "Ônibus", "type", "BUS"))));
        JsonObject volta = aPe(t.get(b), d, "Caminhe até " + endereco(d));
        LocalDateTime chega = desce.plusSeconds(inteiro(volta.getAsJsonObject("duration"), "value"));
        List<double[]> todos = new ArrayList<>(percurso);
        todos.add(0, o);
        todos.add(d);
        return rota("Linha " + str(linha, "id"), Arrays.asList(ida, onibus, volta), todos, agora, chega);
    }

    /** Nome e local da parada; location leva lat/lng (Google) e latitude/longitude (LatLng do app). */
    private static JsonObject parada(JsonObject ponto, double[] p) {
        return obj("name", str(ponto, "nome"), "location", obj("lat", p[0], "lng", p[1], "latitude", p[0], "longitude", p[1]));
    }

    private static int maisPerto(List<double[]> t, double[] p) {
        int melhor = 0;
        for (int i = 1; i < t.size(); i++) {
            if (distancia(p[0], p[1], t.get(i)[0], t.get(i)[1]) < distancia(p[0], p[1], t.get(melhor)[0], t.get(melhor)[1])) melhor = i;
        }
        return melhor;
    }
}
