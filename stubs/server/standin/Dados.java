/*
 * Reads the ten JSON files from the data folder into final fields once, when the object is built,
 * and never reloads them. Static helpers read fields leniently, giving 0, false, null or an empty
 * array when a key is missing or has the wrong type, and format money, dates and distances in
 * Brazilian style against the machine's own clock.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.Normalizer;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Collection;
import java.util.Locale;

/** Os arquivos de stubs/server/data, lidos na partida, e pequenas funções comuns. */
class Dados {
    static final DateTimeFormatter DATA = DateTimeFormatter.ofPattern("dd/MM/yyyy");
    static final DateTimeFormatter HORA = DateTimeFormatter.ofPattern("HH:mm");
    static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");

    final JsonObject usuarios, servicos, cidadao, aprendere, livros, parques, tributos, cidade, onibus, portal;

    Dados(Path pasta) throws IOException {
        usuarios = ler(pasta, "usuarios.json");
        servicos = ler(pasta, "servicos.json");
        cidadao = ler(pasta, "cidadao.json");
        aprendere = ler(pasta, "aprendere.json");
        livros = ler(pasta, "livros.json");
        parques = ler(pasta, "parques.json");
        tributos = ler(pasta, "tributos.json");
        cidade = ler(pasta, "cidade.json");
        onibus = ler(pasta, "onibus.json");
        portal = ler(pasta, "portal.json");
    }

    private static JsonObject ler(Path pasta, String nome) throws IOException {
        return JsonParser.parseString(Files.readString(pasta.resolve(nome), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** -Dstandin.dados=PASTA, ou stubs/server/data a partir da pasta atual ou de uma acima. */
    static Path acharPasta() {
        String p = System.getProperty("standin.dados");
        if (p != null) return Paths.get(p);
        for (Path d = Paths.get("").toAbsolutePath(); d != null; d = d.getParent()) {
            for (String c : new String[]{"stubs/server/data", "server/data", "data"}) {
                if (Files.isRegularFile(d.resolve(c).resolve("usuarios.json"))) return d.resolve(c);
            }
        }
        throw new IllegalStateException("Pasta de dados do stand-in não encontrada (use -Dstandin.dados=...)");
    }

    // ---- JSON ----

    /** Objeto a partir de pares chave, valor; valores null ficam de fora (como no Gson). */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            if (kv[i + 1] != null) o.add((String) kv[i], el(kv[i + 1]));
        }
        return o;
    }

    static JsonElement el(Object v) {
        if (v == null) return JsonNull.INSTANCE;
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof String) return new JsonPrimitive((String) v);
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
        if (v instanceof Collection) {
            JsonArray a = new JsonArray();
            for (Object x : (Collection<?>) v) a.add(el(x));
            return a;
        }
        throw new IllegalArgumentException("tipo sem JSON: " + v.getClass());
    }

    static String str(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static int inteiro(JsonObject o, String k) {
        try {
            return o.get(k).getAsInt();
        } catch (Exception e) {
            return 0;
        }
    }

    static double num(JsonObject o, String k) {
        try {
            return o.get(k).getAsDouble();
        } catch (Exception e) {
            return 0;
        }
    }

    static boolean bool(JsonObject o, String k) {
        try {
            return o.get(k).getAsBoolean();
        } catch (Exception e) {
            return false;
        }
    }

    static JsonArray lista(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    /** Primeiro objeto do array cujo campo (como texto) é igual ao valor. */
    static JsonObject achar(JsonArray a, String campo, String valor) {
        if (valor == null) return null;
        for (JsonElement e : a) {
            String v = str(e.getAsJsonObject(), campo);
            if (valor.equals(v)) return e.getAsJsonObject();
        }
        return null;
    }

    // ---- textos ----

    /** Minúsculas e sem acentos, para buscas. */
    static String normalizar(String s) {
        if (s == null) return "";
        return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT).trim();
    }

    /** Todas as palavras da busca aparecem no texto (sem acento, sem caixa). */
    static boolean contem(String texto, String busca) {
        String t = normalizar(texto);
        for (String palavra : normalizar(busca).split("[\\s,]+")) {
            if (!palavra.isEmpty() && !t.contains(palavra)) return false;
        }
        return true;
    }

    static String digitos(String s) {
        return s == null ? "" : s.replaceAll("\\D", "");
    }

    static boolean cpfValido(String cpf) {
        String d = digitos(cpf);
        if (d.length() != 11 || d.chars().distinct().count() == 1) return false;
        for (int n = 9; n <= 10; n++) {
            int soma = 0;
            for (int i = 0; i < n; i++) soma += (d.charAt(i) - '0') * (n + 1 - i);
            int dv = (soma * 10) % 11 % 10;
            if (dv != d.charAt(n) - '0') return false;
        }
        return true;
    }

    /** "1.234,56" */
    static String reais(double v) {
        return String.format(new Locale("pt", "BR"), "%,.2f", v);
    }

    static double arredondar(double v) {
        return Math.round(v * 100) / 100.0;
    }

    // ---- datas (os dados guardam dias relativos a hoje) ----

    static LocalDate hoje() {
        return LocalDate.now();
    }

    static String data(LocalDate d) {
        return d.format(DATA);
    }

    static String dataDias(int dias) {
        return data(hoje().plusDays(dias));
    }

    static LocalDate lerData(String s) {
        if (s == null) return null;
        try {
            if (s.matches("\\d{4}-\\d{2}-\\d{2}.*")) return LocalDate.parse(s.substring(0, 10));
            return LocalDate.parse(s.trim().substring(0, 10), DATA);
        } catch (Exception e) {
            return null;
        }
    }

    static String agoraIso(long minutosAFrente) {
        return LocalDateTime.now().plusMinutes(minutosAFrente).format(ISO);
    }

    /** "1" dia útil, "2" sábado, "3" domingo (tipoDia do URBS). */
    static String tipoDia(LocalDate d) {
        return d.getDayOfWeek() == DayOfWeek.SUNDAY ? "3" : d.getDayOfWeek() == DayOfWeek.SATURDAY ? "2" : "1";
    }

    // ---- geografia ----

    /** Distância em metros entre dois pontos (haversine). */
    static double distancia(double lat1, double lng1, double lat2, double lng2) {
        double r = 6371000, dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * r * Math.asin(Math.sqrt(a));
    }

    static double coord(String s) {
        try {
            return Double.parseDouble(s.trim().replace(",", "."));
        } catch (Exception e) {
            return Double.NaN;
        }
    }

    /** "850 m" ou "2,3 km" */
    static String textoDistancia(double metros) {
        return metros < 1000 ? Math.round(metros) + " m" : String.format(new Locale("pt", "BR"), "%.1f km", metros / 1000);
    }
}
