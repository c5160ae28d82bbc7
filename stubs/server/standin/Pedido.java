package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.StringReader;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Um pedido HTTP já separado em host (1º segmento), caminho, parâmetros e corpo. */
class Pedido {
    final String metodo;
    final String host;
    /** Caminho depois do host, sem a query, por ex. "/api/v4/tributos/52998224725". */
    final String caminho;
    final String corpo;
    final Map<String, List<String>> params = new LinkedHashMap<>();
    /** Os segmentos que casaram com "*" no último e(...) verdadeiro. */
    final List<String> args = new ArrayList<>();
    private final HttpExchange troca;

    Pedido(HttpExchange troca) throws IOException {
        this.troca = troca;
        metodo = troca.getRequestMethod().toUpperCase();
        String bruto = troca.getRequestURI().getRawPath();
        String[] partes = bruto.replaceFirst("^/+", "").split("/", 2);
        host = partes[0];
        caminho = "/" + (partes.length > 1 ? decodificar(partes[1].replace("+", "%2B")) : "");
        String q = troca.getRequestURI().getRawQuery();
        if (q != null) {
            for (String par : q.split("&")) {
                if (par.isEmpty()) continue;
                int i = par.indexOf('=');
                String k = decodificar(i < 0 ? par : par.substring(0, i));
                String v = i < 0 ? "" : decodificar(par.substring(i + 1));
                params.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
            }
        }
        corpo = new String(troca.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static String decodificar(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    /** Método igual e caminho casando com o padrão ("*" = um segmento qualquer, guardado em args). */
    boolean e(String metodo, String padrao) {
        if (!this.metodo.equals(metodo)) return false;
        String[] a = padrao.split("/"), b = caminho.split("/", -1);
        if (a.length != b.length) return false;
        List<String> achados = new ArrayList<>();
        for (int i = 0; i < a.length; i++) {
            if (a[i].equals("*")) achados.add(b[i]);
            else if (!a[i].equalsIgnoreCase(b[i])) return false;
        }
        args.clear();
        args.addAll(achados);
        return true;
    }

    String arg(int i) {
        return args.get(i);
    }

    int argInt(int i) {
        try {
            return Integer.parseInt(args.get(i).trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    String param(String nome) {
        for (Map.Entry<String, List<String>> e : params.entrySet()) {
            if (e.getKey().equalsIgnoreCase(nome)) return e.getValue().get(0);
        }
        return null;
    }

    int paramInt(String nome, int padrao) {
        try {
            return Integer.parseInt(param(nome).trim());
        } catch (Exception e) {
            return padrao;
        }
    }

    String autorizacao() {
        return troca.getRequestHeaders().getFirst("Authorization");
    }

    /** O corpo como objeto JSON (objeto vazio se não for um). */
    JsonObject json() {
        return comoObjeto(corpo);
    }

    /**
     * Corpo do 156: "Rotulo={json}", separado no primeiro "=" (o JSON vai sem codificar). Lê só o
     * primeiro valor JSON, porque pares "&k=v" podem vir depois dele.
     */
    JsonObject form156() {
        int i = corpo.indexOf('=');
        try {
            JsonReader r = new JsonReader(new StringReader(i < 0 ? corpo : corpo.substring(i + 1)));
            r.setLenient(true);
            JsonElement e = JsonParser.parseReader(r);
            if (e.isJsonObject()) return e.getAsJsonObject();
        } catch (Exception ignorada) {
        }
        return new JsonObject();
    }

    /** O rótulo antes do "=" no corpo do 156 (Usuario, Endereco, Cartao, Veiculo, Solicitacao). */
    String rotulo156() {
        int i = corpo.indexOf('=');
        return i < 0 ? "" : corpo.substring(0, i);
    }

    static JsonObject comoObjeto(String texto) {
        try {
            JsonElement e = JsonParser.parseString(texto);
            if (e.isJsonObject()) return e.getAsJsonObject();
        } catch (Exception ignorada) {
        }
        return new JsonObject();
    }
}
