package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static standin.Dados.*;

/**
 * https://api-app.example (BaseClientApp): validação do login único. Não há chamada de token: o
 * Authorization é o próprio código de licença, que precisa vir preenchido.
 */
class ApiApp extends ServidorStandIn.Backend {

    ApiApp(ServidorStandIn s) {
        super(s);
    }

    Resposta atender(Pedido p) {
        if (!p.e("POST", "/api/v4/usuario/validarLoginUnico")) return null;
        if (p.autorizacao() == null || p.autorizacao().trim().isEmpty()) return Resposta.erro(401, "Código de licença não informado.");
        JsonObject b = p.json();
        if (str(b, "idAplicativo") == null) return Resposta.erro(400, "Aplicativo não informado.");
        for (JsonElement e : lista(dados.usuarios, "usuarios")) {
            JsonObject u = e.getAsJsonObject().getAsJsonObject("usuario");
            if (str(u, "guid").equals(str(b, "guid"))) {
                return Resposta.json(obj("dataNascimento", str(u, "dataNascimento"), "documento", str(u, "documento")));
            }
        }
        return Resposta.erro(404, "Usuário não encontrado para o guid informado.");
    }
}
