package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static standin.Dados.*;

/** api-mobile: boletim de trânsito (bairros vinculados) e parques (check-in, estender, check-out). */
class MobileCidade extends ServidorStandIn.Backend {
    private final ApiMobile mobile;
    /** usuarioId -> ids dos bairros vinculados ao boletim */
    private final Map<Integer, List<Integer>> vinculos = new HashMap<>();
    /** parqueVisitaId -> visita {usuarioId, parqueId, pessoas, inicio, fim} */
    private final Map<Integer, Visita> visitas = new HashMap<>();
    private int proximaVisita = 1001;

    static class Visita {
        int id, usuarioId, pessoas;
        JsonObject parque;
        LocalDateTime inicio, fim;

        boolean ativa() {
            return fim.isAfter(LocalDateTime.now());
        }
    }

    MobileCidade(ServidorStandIn s, ApiMobile mobile) {
        super(s);
        this.mobile = mobile;
        for (Map.Entry<String, JsonElement> e : dados.cidade.getAsJsonObject("vinculosBoletim").entrySet()) {
            List<Integer> ids = new ArrayList<>();
            e.getValue().getAsJsonArray().forEach(x -> ids.add(x.getAsInt()));
            vinculos.put(Integer.parseInt(e.getKey()), ids);
        }
    }

    Resposta atender(Pedido p) {
        Resposta r = boletim(p);
        return r != null ? r : parques(p);
    }

    // ---- boletim ----

    private JsonObject bairro(JsonObject b, int usuarioId) {
        return obj("idBairro", inteiro(b, "idBairro"), "nomeBairro", str(b, "nomeBairro"),
                "topico", "boletim_" + normalizar(str(b, "nomeBairro")).replaceAll("[^a-z0-9]", ""),
                "vinculado", vinculos.getOrDefault(usuarioId, new ArrayList<>()).contains(inteiro(b, "idBairro")));
    }

    private JsonArray bairrosVinculados(int usuarioId) {
        JsonArray a = new JsonArray();
        for (int id : vinculos.getOrDefault(usuarioId, new ArrayList<>())) {
            a.add(bairro(achar(lista(dados.cidade, "bairros"), "idBairro", String.valueOf(id)), usuarioId));
        }
        return a;
    }

    private Resposta boletim(Pedido p) {
        if (p.e("GET", "/api/v4/boletim/bairros-vinculados/*/_android")) {
            if (mobile.usuarioPorId(p.argInt(0)) == null) return ApiMobile.usuarioDesconhecido();
            return Resposta.json(obj("bairrosVinculados", bairrosVinculados(p.argInt(0))));
        }
        if (p.e("GET", "/api/v4/boletim/lista-boletim/*")) {
            JsonObject u = mobile.usuarioPorId(p.argInt(0));
            if (u == null) return ApiMobile.usuarioDesconhecido();
            List<Integer> meus = vinculos.getOrDefault(p.argInt(0), new ArrayList<>());
            List<JsonObject> eventos = new ArrayList<>();
            for (JsonElement e : lista(dados.cidade, "boletim")) {
                JsonObject ev = e.getAsJsonObject();
                if (!meus.isEmpty() && !meus.contains(inteiro(ev, "idBairro"))) continue;
                String nomeBairro = str(achar(lista(dados.cidade, "bairros"), "idBairro", str(ev, "idBairro")), "nomeBairro");
                eventos.add(obj("idBairro", inteiro(ev, "idBairro"), "bairro", nomeBairro, "id", inteiro(ev, "id"),
                        "titulo", str(ev, "titulo"), "informe", str(ev, "informe"), "tipoAlertaTransito", inteiro(ev, "tipoAlertaTransito"),
                        "horaEvento", dataDias(inteiro(ev, "dias")) + " " + str(ev, "hora"),
                        "alertaDaLocalizaçao", normalizar(nomeBairro).equals(normalizar(str(u, "bairro"))), "ordem", inteiro(ev, "dias")));
            }
            eventos.sort(Comparator.comparing(e -> -inteiro(e, "ordem")));
            eventos.forEach(e -> e.remove("ordem"));
            // Aqui vinculado e o filtro da tela do boletim, que comeca vazio: vai sem ele.
            JsonArray vinculados = bairrosVinculados(p.argInt(0));
            vinculados.forEach(b -> b.getAsJsonObject().remove("vinculado"));
            return Resposta.json(obj("boletim", eventos, "logradouro", str(u, "logradouro"), "bairroVinculado", !meus.isEmpty(),
                    "bairrosVinculados", vinculados));
        }
        if (p.e("GET", "/api/v4/boletim/regional-bairro-vinculo/*/_android")) {
            JsonObject u = mobile.usuarioPorId(p.argInt(0));
            if (u == null) return ApiMobile.usuarioDesconhecido();
            int id = p.argInt(0);
            JsonArray todos = new JsonArray(), regionais = new JsonArray();
            JsonObject doEndereco = null;
            for (JsonElement e : lista(dados.cidade, "bairros")) {
                JsonObject b = bairro(e.getAsJsonObject(), id);
                todos.add(b);
                if (normalizar(str(b, "nomeBairro")).equals(normalizar(str(u, "bairro")))) doEndereco = b;
            }
            for (JsonElement e : lista(dados.cidade, "regionais")) {
                JsonObject reg = e.getAsJsonObject();
                JsonArray dela = new JsonArray();
                for (JsonElement b : lista(dados.cidade, "bairros")) {
                    if (inteiro(b.getAsJsonObject(), "regionalId") == inteiro(reg, "regionalId")) dela.add(bairro(b.getAsJsonObject(), id));
                }
                regionais.add(obj("regionalId", inteiro(reg, "regionalId"), "nome", str(reg, "nome"), "bairros", dela));
            }
            return Resposta.json(obj("bairros", todos, "regionais", obj("result", regionais),
                    "bairrosVinculados", bairrosVinculados(id), "bairroEnderecoCadastro", doEndereco));
        }
        if (p.e("POST", "/api/v4/boletim/vinculo-usuario-bairro")) {
            JsonObject b = p.json();
            if (mobile.usuarioPorId(inteiro(b, "usuarioId")) == null) return ApiMobile.usuarioDesconhecido();
            List<Integer> novos = new ArrayList<>();
            for (JsonElement e : lista(b, "bairros")) {
                if (achar(lista(dados.cidade, "bairros"), "idBairro", e.getAsString()) == null) {
                    return Resposta.erro(404, "Bairro " + e.getAsString() + " não encontrado.");
                }
                if (!novos.contains(e.getAsInt())) novos.add(e.getAsInt());
            }
            vinculos.put(inteiro(b, "usuarioId"), novos);
            return Resposta.json(obj("codigo", "200", "mensagem", novos.size() + " bairro(s) vinculado(s) ao boletim."));
        }
        if (p.e("POST", "/api/v4/boletim/bairro-logradouro")) {
            String busca = str(p.json(), "logradouro");
            JsonArray a = new JsonArray();
            for (JsonElement e : lista(dados.cidade, "logradouros")) {
                JsonObject l = e.getAsJsonObject();
                String nome = str(l, "tipo") + " " + str(l, "nome");
                if (busca == null || busca.trim().isEmpty() || !contem(nome, busca)) continue;
                JsonObject b = achar(lista(dados.cidade, "bairros"), "nomeBairro", str(l, "bairro"));
                a.add(obj("logradouro", nome, "bairroId", inteiro(b, "idBairro"), "bairro", str(l, "bairro")));
            }
            return Resposta.json(a);
        }
        return null;
    }

    // ---- parques ----

    private Visita visitaAtiva(int usuarioId) {
        for (Visita v : visitas.values()) if (v.usuarioId == usuarioId && v.ativa()) return v;
        return null;
    }

    /** Nível de 0 a 5: ocupação base do parque mais as pessoas com check-in ativo. */
    private int ocupacao(JsonObject parque) {
        int pessoas = inteiro(parque, "ocupacaoBase");
        for (Visita v : visitas.values()) if (v.ativa() && v.parque == parque) pessoas += v.pessoas;
        return (int) Math.min(5, Math.ceil(pessoas * 5.0 / inteiro(parque, "capacidade")));
    }

    private JsonObject checkin(Visita v) {
        long restante = Duration.between(LocalDateTime.now(), v.fim).toSeconds();
        return obj("sucesso", true, "nomeParque", str(v.parque, "nomeParque"), "horaCheckin", v.inicio.format(HORA),
                "parqueVisitaId", v.id, "tempoRestante", (int) Math.max(0, (restante + 59) / 60), "volumeOcupacao", ocupacao(v.parque));
    }

    private JsonObject parque(JsonObject pq, String distancia, int visitaId) {
        return obj("parqueId", inteiro(pq, "parqueId"), "nomeParque", str(pq, "nomeParque"), "distancia", distancia,
                "volumeOcupacao", ocupacao(pq), "parqueVisitaId", visitaId);
    }

    private Resposta parques(Pedido p) {
        JsonArray todos = lista(dados.parques, "parques");
        if (p.e("GET", "/api/v4/parque/inicio/*")) {
            if (mobile.usuarioPorId(p.argInt(0)) == null) return ApiMobile.usuarioDesconhecido();
            double lat = coord(p.param("latitude")), lng = coord(p.param("longitude"));
            if (Double.isNaN(lat) || Double.isNaN(lng)) return Resposta.erro(400, "Latitude e longitude inválidas.");
            Visita ativa = visitaAtiva(p.argInt(0));
            List<JsonObject> perto = new ArrayList<>();
            for (JsonElement e : todos) {
                JsonObject pq = e.getAsJsonObject();
                double d = distancia(lat, lng, num(pq, "latitude"), num(pq, "longitude"));
                JsonObject o = parque(pq, textoDistancia(d), ativa != null && ativa.parque == pq ? ativa.id : 0);
                o.addProperty("metros", d);
                perto.add(o);
            }
            perto.sort(Comparator.comparing(o -> num(o, "metros")));
            perto.forEach(o -> o.remove("metros"));
            return Resposta.json(obj("parques", perto, "tela", ativa != null ? 2 : 1, "dadosCheckInAtivo", ativa != null ? checkin(ativa) : null));
        }
        if (p.e("GET", "/api/v4/parque/pesquisa")) {
            String busca = p.param("pesquisa");
            if (busca == null || busca.trim().isEmpty()) return Resposta.erro(400, "Informe o nome do parque.");
            JsonArray a = new JsonArray();
            for (JsonElement e : todos) {
                if (contem(str(e.getAsJsonObject(), "nomeParque"), busca) && a.size() < p.paramInt("quantidade", 5)) {
                    a.add(parque(e.getAsJsonObject(), null, 0));
                }
            }
            return Resposta.json(a);
        }
        if (p.e("POST", "/api/v4/parque/checkin")) {
            JsonObject b = p.json();
            JsonObject pq = achar(todos, "parqueId", str(b, "parqueId"));
            int usuarioId = inteiro(b, "usuarioId");
            if (mobile.usuarioPorId(usuarioId) == null) return ApiMobile.usuarioDesconhecido();
            if (pq == null) return Resposta.erro(404, "Parque não encontrado.");
            if (inteiro(b, "tempoPermanencia") <= 0) return Resposta.erro(400, "Informe o tempo de permanência.");
            Visita ativa = visitaAtiva(usuarioId);
            if (ativa != null) return Resposta.erro(409, "Você já tem um check-in ativo no " + str(ativa.parque, "nomeParque") + ".");
            Visita v = new Visita();
            v.id = proximaVisita++;
            v.usuarioId = usuarioId;
            v.parque = pq;
            v.pessoas = 1 + Math.max(0, inteiro(b, "qtdeAcompanhantes"));
            v.inicio = LocalDateTime.now();
            v.fim = v.inicio.plusMinutes(inteiro(b, "tempoPermanencia"));
            visitas.put(v.id, v);
            return Resposta.json(checkin(v));
        }
        if (p.e("PUT", "/api/v4/parque/estenderPermanencia")) {
            JsonObject b = p.json();
            Visita v = visitas.get(inteiro(b, "parqueVisitaId"));
            if (v == null || !v.ativa() || v.usuarioId != inteiro(b, "usuarioId")) return Resposta.erro(404, "Check-in ativo não encontrado.");
            if (inteiro(b, "tempoPermanencia") <= 0) return Resposta.erro(400, "Informe o tempo a acrescentar.");
            v.fim = v.fim.plusMinutes(inteiro(b, "tempoPermanencia"));
            return Resposta.json(checkin(v));
        }
        if (p.e("PUT", "/api/v4/parque/checkout")) {
            Visita v = visitas.get(inteiro(p.json(), "parqueVisitaId"));
            if (v == null || !v.ativa()) return Resposta.erro(404, "Check-in ativo não encontrado.");
            v.fim = LocalDateTime.now();
            return Resposta.json(obj("sucesso", true, "descricao", "Check-out realizado no " + str(v.parque, "nomeParque") + "."));
        }
        return null;
    }
}
