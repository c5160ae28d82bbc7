/*
 * Answers GET card lookups by CPF after checking a fixed query code, listing cards taken from
 * o156.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import static standin.Dados.*;

/** https://transporteservico.urbs.curitiba.pr.gov.br/ (URBSClient, sem autenticação): cartões do CPF. */
class Urbs extends ServidorStandIn.Backend {
    private final Ouvidoria156 o156;

    Urbs(ServidorStandIn s, Ouvidoria156 o156) {
        super(s);
        this.o156 = o156;
    }

    Resposta atender(Pedido p) {
        if (!p.e("GET", "/getCartoesPorCpf.php")) return null;
        if (!"aa183".equals(p.param("c"))) return Resposta.erro(403, "Código de consulta inválido.");
        if (!cpfValido(p.param("cpf"))) return Resposta.erro(400, "CPF inválido.");
        JsonArray cartoes = new JsonArray();
        for (JsonObject c : o156.cartoesDoCpf(p.param("cpf"))) {
            cartoes.add(obj("CARTAO", str(c, "numero"), "CPF", str(c, "cpf"), "SALDO_CARTAO", reais(num(c, "saldo")),
                    "CPF_PROPRIO", "S", "NOME_USUARIO", str(c, "nomeUsuario")));
        }
        return Resposta.json(obj("result", cartoes.size() > 0 ? 1 : 0, "cartoes", cartoes));
    }
}
