package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;

import java.nio.charset.StandardCharsets;

/** Status, tipo e bytes de uma resposta. */
class Resposta {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    final int status;
    final String tipo;
    final byte[] corpo;

    Resposta(int status, String tipo, byte[] corpo) {
        this.status = status;
        this.tipo = tipo;
        this.corpo = corpo;
    }

    static Resposta json(JsonElement e) {
        return json(200, e);
    }

    static Resposta json(int status, JsonElement e) {
        return new Resposta(status, "application/json; charset=utf-8", GSON.toJson(e).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Erro no formato que os clientes leem: GET/PUT/DELETE viram BaseClientException (mensagem,
     * codigo); um POST lê o mesmo corpo na classe de resposta (mensagem, sucesso, descricao).
     */
    static Resposta erro(int status, String mensagem) {
        return json(status, Dados.obj("mensagem", mensagem, "codigo", String.valueOf(status),
                "sucesso", false, "descricao", mensagem));
    }

    static Resposta texto(String s) {
        return new Resposta(200, "text/plain; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
    }

    static Resposta bytes(String tipo, byte[] b) {
        return new Resposta(200, tipo, b);
    }
}
