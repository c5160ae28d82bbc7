package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import static standin.Dados.*;

/**
 * https://api-ouvidoria.example/api/Curitiba156/ (Curitiba156Client): ônibus e cartão transporte.
 * Os POST chegam como "Rotulo={json}" (form, JSON sem codificar) e são separados no primeiro "=".
 */
class Ouvidoria156 extends ServidorStandIn.Backend {
    static final String BASE = "/api/Curitiba156/";
    /** Minutos entre um ponto e o seguinte da linha. */
    static final int MINUTOS_ENTRE_PONTOS = 4;
    final JsonArray cartoes;
    private final List<String> informacoesWeb = new ArrayList<>();

    Ouvidoria156(ServidorStandIn s) {
        super(s);
        cartoes = lista(dados.onibus, "cartoes").deepCopy();
    }

    Resposta atender(Pedido p) {
        if (!p.caminho.startsWith(BASE)) return null;
        String servico = p.caminho.substring(BASE.length());
        if (p.metodo.equals("POST") && servico.equals("Autenticar")) {
            String chave = "";
            try {
                chave = JsonParser.parseString(p.corpo).getAsString();
            } catch (Exception ignorada) {
            }
            if (chave.trim().isEmpty()) return Resposta.erro(400, "Chave de acesso do 156 não informada.");
            return Resposta.json(obj("token", servidor.emitirToken("156")));
        }
        Resposta negado = servidor.exigirToken("156", p, false);
        if (negado != null) return negado;
        String rotulo = p.metodo.equals("POST") ? p.rotulo156() : null;
        JsonObject f = p.form156();
        JsonObject linha = p.param("linha") == null ? null : achar(lista(dados.onibus, "linhas"), "id", p.param("linha").trim());
        switch (p.metodo + " " + servico) {
            case "GET LinhasOnibus": {
                JsonArray a = new JsonArray();
                for (JsonElement e : lista(dados.onibus, "linhas")) a.add(linhaJson(e.getAsJsonObject(), a.size() + 1));
                return Resposta.json(a);
            }
            case "GET HorariosLinha":
            case "GET ShapeLinha":
            case "GET PontosLinha":
            case "GET VeiculosLinha":
                if (linha == null) return Resposta.erro(404, "Linha " + p.param("linha") + " não encontrada.");
                return Resposta.json(servico.startsWith("Horarios") ? horarios(linha) : servico.startsWith("Shape") ? shape(linha)
                        : servico.startsWith("Pontos") ? pontosDaLinha(linha) : (JsonArray) el(veiculos(linha)));
            case "POST PontosProximos": {
                if (!"Endereco".equals(rotulo)) return formatoInvalido("Endereco");
                double lat = coord(str(f, "Latitude")), lng = coord(str(f, "Longitude"));
                int raio = inteiro(f, "Raio") > 0 ? inteiro(f, "Raio") : 400;
                if (Double.isNaN(lat) || Double.isNaN(lng)) return Resposta.erro(400, "Latitude e longitude inválidas.");
                List<JsonObject> perto = new ArrayList<>();
                for (JsonElement e : lista(dados.onibus, "pontos")) {
                    JsonObject pt = e.getAsJsonObject();
                    double d = distancia(lat, lng, coord(str(pt, "latitude")), coord(str(pt, "longitude")));
                    if (d <= raio) perto.add(pontoJson(pt, null, (int) Math.round(d)));
                }
                perto.sort(Comparator.comparing(o -> inteiro(o, "distancia")));
                return Resposta.json(el(perto));
            }
            case "POST VeiculoLinhaMaisProximo": {
                if (!"Veiculo".equals(rotulo)) return formatoInvalido("Veiculo");
                JsonObject l = achar(lista(dados.onibus, "linhas"), "id", str(f, "linhaId"));
                if (l == null) return Resposta.erro(404, "Linha não encontrada.");
                double lat = num(f, "latitude"), lng = num(f, "longitude");
                List<JsonObject> vs = veiculos(l);
                vs.sort(Comparator.comparing(v -> distancia(lat, lng, coord(str(v, "latitude")), coord(str(v, "longitude")))));
                return Resposta.json(el(vs.subList(0, 1)));
            }
            case "POST SaldoCartao": {
                if (!"Usuario".equals(rotulo)) return formatoInvalido("Usuario");
                JsonObject c = cartao(str(f, "numeroCartao"), str(f, "cpf"));
                if (c == null) return Resposta.erro(404, "Cartão não encontrado para o CPF informado.");
                return Resposta.json(saldo(c));
            }
            case "GET CartoesPorCpf": {
                if (!cpfValido(p.param("cpf"))) return Resposta.erro(400, "CPF inválido.");
                JsonArray a = new JsonArray();
                for (JsonObject c : cartoesDoCpf(p.param("cpf"))) {
                    a.add(obj("cpf", str(c, "cpf"), "nomeUsuario", str(c, "nomeUsuario"), "numero", str(c, "numero"),
                            "saldo", reais(num(c, "saldo")), "titulo", str(c, "titulo"), "descricao", str(c, "tipoCartao") + " - " + str(c, "estado"),
                            "tipoCartao", str(c, "tipoCartao"), "estado", str(c, "estado")));
                }
                return Resposta.json(a);
            }
            case "GET MotivosBloqueio":
                return Resposta.json(lista(dados.onibus, "motivosBloqueio"));
            case "POST SolicitarBloqueioCartao":
            case "POST CancelarBloqueioCartao": {
                if (!"Cartao".equals(rotulo)) return formatoInvalido("Cartao");
                // O app lê retorno "1" como feito; uma recusa vem com outro retorno e a mensagem.
                JsonObject c = cartao(str(f, "numeroCartao"), str(f, "cpf"));
                if (c == null) return recusa("Cartão não encontrado para o CPF informado.");
                boolean solicitar = servico.startsWith("Solicitar");
                JsonObject motivo = achar(lista(dados.onibus, "motivosBloqueio"), "id", str(f, "motivoId"));
                if (solicitar && motivo == null) return recusa("Motivo de bloqueio inválido.");
                String estado = str(c, "estado");
                if (solicitar && !estado.equals("Ativo")) return recusa("O cartão já está com " + estado.toLowerCase() + ".");
                if (!solicitar && !estado.equals("Com solicitação de bloqueio")) return recusa("Não há bloqueio solicitado para este cartão.");
                c.addProperty("estado", solicitar ? "Com solicitação de bloqueio" : "Ativo");
                c.addProperty("motivoBloqueio", solicitar ? str(motivo, "descricao") : null);
                return Resposta.json(obj("retorno", "1", "mensagem", solicitar ? "Bloqueio solicitado." : "Solicitação de bloqueio cancelada."));
            }
            case "POST GravarInformacaoWeb": {
                if (!"Solicitacao".equals(rotulo)) return formatoInvalido("Solicitacao");
                boolean ok = inteiro(f, "CodAssunto") > 0 && str(f, "Descricao") != null && !str(f, "Descricao").trim().isEmpty();
                if (ok) informacoesWeb.add(inteiro(f, "CodAssunto") + ": " + str(f, "Descricao"));
                return Resposta.json(el(ok));
            }
        }
        return null;
    }

    private static Resposta formatoInvalido(String rotulo) {
        return Resposta.erro(400, "Corpo inválido: esperado " + rotulo + "={...}.");
    }

    // ---- cartões ----

    JsonObject cartao(String numero, String cpf) {
        JsonObject c = achar(cartoes, "numero", digitos(numero));
        return c != null && digitos(str(c, "cpf")).equals(digitos(cpf)) ? c : null;
    }

    List<JsonObject> cartoesDoCpf(String cpf) {
        List<JsonObject> r = new ArrayList<>();
        for (JsonElement e : cartoes) if (digitos(str(e.getAsJsonObject(), "cpf")).equals(digitos(cpf))) r.add(e.getAsJsonObject());
        return r;
    }

    /** Saldo atual e extrato do mais novo para o mais antigo, com o saldo depois de cada lançamento. */
    private JsonObject saldo(JsonObject c) {
        List<JsonObject> lctos = new ArrayList<>();
        lista(c, "lctos").forEach(e -> lctos.add(e.getAsJsonObject()));
        lctos.sort(Comparator.comparing((JsonObject l) -> -inteiro(l, "dias")).thenComparing(l -> str(l, "hora"), Comparator.reverseOrder()));
        double saldo = num(c, "saldo");
        JsonArray extrato = new JsonArray();
        for (JsonObject l : lctos) {
            extrato.add(obj("data", dataDias(inteiro(l, "dias")) + " " + str(l, "hora"), "local", str(l, "local"),
                    "valor", reais(num(l, "valor")), "saldo", reais(saldo)));
            saldo -= num(l, "valor");
        }
        return obj("tipo", str(c, "tipoCartao") + " (" + str(c, "estado") + ")", "valor", reais(num(c, "saldo")),
                "saldo", reais(num(c, "saldo")), "lctos", extrato);
    }

    // ---- linhas, pontos, horários, veículos (também usados pelo GoogleDirections) ----

    static JsonObject linhaJson(JsonObject l, int sequencia) {
        return obj("id", str(l, "id"), "nome", str(l, "nome"), "somenteCartao", str(l, "somenteCartao"), "categoria", str(l, "categoria"),
                "tarifa", str(l, "tarifa"), "cor", str(l, "cor"), "sentido", str(l, "sentido"), "itinerario", str(l, "itinerario"),
                "sequencia", sequencia, "adaptado", bool(l, "adaptado"), "favorita", false);
    }

    JsonObject ponto(String id) {
        return achar(lista(dados.onibus, "pontos"), "id", id);
    }

    /** Linhas que param no ponto. */
    List<JsonObject> linhasDoPonto(String pontoId) {
        List<JsonObject> r = new ArrayList<>();
        for (JsonElement e : lista(dados.onibus, "linhas")) {
            if (lista(e.getAsJsonObject(), "pontos").contains(el(pontoId))) r.add(e.getAsJsonObject());
        }
        return r;
    }

    private JsonObject pontoJson(JsonObject pt, JsonObject linha, int distancia) {
        JsonArray linhas = new JsonArray();
        for (JsonObject l : linhasDoPonto(str(pt, "id"))) linhas.add(linhaJson(l, 0));
        int seq = linha == null ? 0 : indice(linha, str(pt, "id")) + 1;
        return obj("id", str(pt, "id"), "pontoId", str(pt, "id"), "linhaId", linha == null ? null : str(linha, "id"),
                "nome", str(pt, "nome"), "tipo", str(pt, "tipo"), "grupo", str(pt, "grupo"),
                "itinerario", linha == null ? null : str(linha, "itinerario"), "sequencia", seq,
                "sentido", linha == null ? null : str(linha, "sentido"), "latitude", str(pt, "latitude"),
                "longitude", str(pt, "longitude"), "distancia", distancia, "linhas", linhas);
    }

    static int indice(JsonObject linha, String pontoId) {
        JsonArray pts = lista(linha, "pontos");
        for (int i = 0; i < pts.size(); i++) if (pts.get(i).getAsString().equals(pontoId)) return i;
        return -1;
    }

    private JsonArray pontosDaLinha(JsonObject linha) {
        JsonArray a = new JsonArray();
        for (JsonElement id : lista(linha, "pontos")) a.add(pontoJson(ponto(id.getAsString()), linha, 0));
        return a;
    }

    private JsonArray shape(JsonObject linha) {
        JsonArray pts = new JsonArray();
        List<double[]> coords = trajeto(linha);
        for (int i = 0; i < coords.size(); i++) {
            pts.add(obj("id", i + 1, "latitude", String.valueOf(coords.get(i)[0]), "longitude", String.valueOf(coords.get(i)[1])));
        }
        return (JsonArray) el(List.of(obj("linhaId", str(linha, "id"), "sentido", str(linha, "sentido"),
                "shape", Arquivos.polyline(coords), "pontos", pts)));
    }

    /** Coordenadas dos pontos da linha, em ordem. */
    List<double[]> trajeto(JsonObject linha) {
        List<double[]> r = new ArrayList<>();
        for (JsonElement id : lista(linha, "pontos")) {
            JsonObject pt = ponto(id.getAsString());
            r.add(new double[]{coord(str(pt, "latitude")), coord(str(pt, "longitude"))});
        }
        return r;
    }

    /** Partidas do primeiro ponto, em minutos do dia: [início, fim, intervalo] do tipo de dia. */
    static List<Integer> partidas(JsonObject linha, String tipoDia) {
        JsonArray h = linha.getAsJsonObject("horarios").getAsJsonArray(tipoDia);
        int inicio = LocalTime.parse(h.get(0).getAsString()).toSecondOfDay() / 60, fim = LocalTime.parse(h.get(1).getAsString()).toSecondOfDay() / 60;
        List<Integer> r = new ArrayList<>();
        for (int m = inicio; m <= fim; m += h.get(2).getAsInt()) r.add(m);
        return r;
    }

    static String hhmm(int minutos) {
        return String.format("%02d:%02d", (minutos / 60) % 24, minutos % 60);
    }

    private JsonArray horarios(JsonObject linha) {
        JsonArray a = new JsonArray();
        JsonArray pts = lista(linha, "pontos");
        int id = 1;
        for (int i = 0; i < pts.size(); i++) {
            JsonObject pt = ponto(pts.get(i).getAsString());
            JsonArray tabelas = new JsonArray();
            for (String tipo : new String[]{"1", "2", "3"}) {
                JsonArray hs = new JsonArray();
                int k = 0;
                for (int m : partidas(linha, tipo)) {
                    hs.add(obj("id", id++, "horario", hhmm(m + i * MINUTOS_ENTRE_PONTOS), "adaptado", bool(linha, "adaptado") || k++ % 2 == 0));
                }
                tabelas.add(obj("tipoDia", tipo, "horarios", hs));
            }
            a.add(obj("id", i + 1, "ponto", str(pt, "nome"), "pontoId", str(pt, "id"), "linhaId", str(linha, "id"), "tabelas", tabelas));
        }
        return a;
    }

    /** Veículos distribuídos ao longo do trajeto, andando com o relógio (uma volta por viagem). */
    private List<JsonObject> veiculos(JsonObject linha) {
        List<double[]> t = trajeto(linha);
        JsonArray codigos = lista(linha, "veiculos");
        LocalDateTime agora = LocalDateTime.now();
        double viagem = (t.size() - 1) * MINUTOS_ENTRE_PONTOS;
        double minuto = agora.getHour() * 60 + agora.getMinute() + agora.getSecond() / 60.0;
        List<JsonObject> r = new ArrayList<>();
        for (int k = 0; k < codigos.size(); k++) {
            double pos = ((minuto + k * viagem / codigos.size()) % viagem) / MINUTOS_ENTRE_PONTOS;
            int seg = Math.min((int) pos, t.size() - 2);
            double fr = pos - seg;
            double lat = t.get(seg)[0] + (t.get(seg + 1)[0] - t.get(seg)[0]) * fr, lng = t.get(seg)[1] + (t.get(seg + 1)[1] - t.get(seg)[1]) * fr;
            r.add(obj("id", codigos.get(k).getAsString(), "linhaId", str(linha, "id"), "tipo", str(linha, "categoria"),
                    "sentido", str(linha, "sentido"), "latitude", String.format(Locale.ROOT, "%.6f", lat),
                    "longitude", String.format(Locale.ROOT, "%.6f", lng), "atualizado", agora.format(DateTimeFormatter.ofPattern("HH:mm:ss")),
                    "atualizadoMinutos", 0, "tabelaHorario", String.format("%02d", k + 1), "situacao", "NO HORÁRIO",
                    "adaptado", bool(linha, "adaptado") ? 1 : 0));
        }
        return r;
    }

    private static Resposta recusa(String mensagem) {
        return Resposta.json(obj("retorno", "0", "mensagem", mensagem));
    }
}
