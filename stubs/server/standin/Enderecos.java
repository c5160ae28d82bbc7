/*
 * Answers the address service's POST routes from the street, district, city and state lists in the
 * loaded city data. Only authentication works without a token. Street and postal-code searches
 * only find results when the request's city is Curitiba, and any route not listed here returns
 * null.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static standin.Dados.*;

/** https://api-address.example (EnderecoClient, "Authorization: bearer <secret>"): endereços de Curitiba. */
class Enderecos extends ServidorStandIn.Backend {

    Enderecos(ServidorStandIn s) {
        super(s);
    }

    private static boolean ehCuritiba(String uf, String cidade) {
        return (uf == null || normalizar(uf).equals("pr")) && normalizar(cidade).equals("curitiba");
    }

    private static String nome(JsonObject l) {
        return str(l, "tipo") + " " + str(l, "nome");
    }

    Resposta atender(Pedido p) {
        JsonObject b = p.json();
        if (p.e("POST", "/v1/autenticacao/autentica")) {
            if (str(b, "codigoLicenca") == null) return Resposta.erro(400, "Código de licença não informado.");
            return Resposta.json(obj("cliente", str(b, "codigoLicenca"), "sistema", "api-address",
                    "secret", servidor.emitirToken("endereco"), "franquiaGoogleMaps", 1000));
        }
        Resposta negado = servidor.exigirToken("endereco", p, true);
        if (negado != null) return negado;
        JsonArray logradouros = lista(dados.cidade, "logradouros");
        if (p.e("POST", "/v1/geolocalizacao/autocomplete156")) {
            String texto = str(b, "logradouro") == null ? "" : str(b, "logradouro").split(",")[0];
            JsonArray a = new JsonArray();
            if (texto.trim().isEmpty() || !ehCuritiba(str(b, "siglaEstado"), str(b, "nomeCidade"))) return Resposta.json(a);
            for (JsonElement e : logradouros) {
                JsonObject l = e.getAsJsonObject();
                if (contem(nome(l), texto)) a.add(obj("latitude", str(l, "latitude"), "longitude", str(l, "longitude"), "logradouro", nome(l),
                        "estado", "PR", "cidade", "Curitiba", "bairro", str(l, "bairro"), "cep", str(l, "cep")));
            }
            return Resposta.json(a);
        }
        if (p.e("POST", "/v1/geolocalizacao/coordernadas156")) {
            JsonArray a = new JsonArray();
            for (JsonElement e : logradouros) {
                JsonObject l = e.getAsJsonObject();
                boolean porNome = str(b, "logradouro") != null && !str(b, "logradouro").trim().isEmpty() && contem(nome(l), str(b, "logradouro"));
                boolean porCep = !digitos(str(b, "cep")).isEmpty() && digitos(str(b, "cep")).equals(digitos(str(l, "cep")));
                if ((porNome || porCep) && ehCuritiba(str(b, "uf"), str(b, "cidade") == null ? "Curitiba" : str(b, "cidade"))) {
                    a.add(obj("pais", "Brasil", "uf", "PR", "cidade", "Curitiba", "logradouro", nome(l), "numero", str(b, "numero"),
                            "bairro", str(l, "bairro"), "latitude", str(l, "latitude"), "longitude", str(l, "longitude"), "cep", str(l, "cep")));
                }
            }
            return Resposta.json(a);
        }
        if (p.e("POST", "/v1/logradouro/consulta")) {
            JsonArray a = new JsonArray();
            for (JsonElement e : logradouros) {
                JsonObject l = e.getAsJsonObject();
                if (digitos(str(l, "cep")).equals(digitos(str(b, "cep")))) {
                    JsonObject bairro = achar(lista(dados.cidade, "bairros"), "nomeBairro", str(l, "bairro"));
                    a.add(obj("identificadorCidade", 4106902, "identificador", inteiro(l, "identificador"), "logradouro", str(l, "nome"),
                            "tipoLogradouro", str(l, "tipo"), "cep", str(l, "cep"), "nomeCidade", "Curitiba", "siglaPais", "BR",
                            "nomePais", "Brasil", "siglaEstado", "PR", "nomeEstado", "Paraná", "bairro", obj("bairroInicial",
                                    obj("identificador", inteiro(bairro, "idBairro"), "nomeCompleto", str(l, "bairro")))));
                }
            }
            return a.size() == 0 ? Resposta.erro(404, "CEP não encontrado.") : Resposta.json(obj("logradouros", a));
        }
        if (p.e("POST", "/v1/logradouro/tipos")) {
            JsonArray a = new JsonArray();
            if (ehCuritiba(str(b, "siglaEstado"), str(b, "nomeCidade"))) {
                for (JsonElement t : lista(dados.cidade, "tiposLogradouro")) {
                    a.add(obj("id", a.size() + 1, "tipo", t.getAsString(), "uf", "PR", "cidade", "Curitiba"));
                }
            }
            return Resposta.json(a);
        }
        if (p.e("POST", "/v1/bairro/consulta-bairro-porcidade")) {
            JsonArray a = new JsonArray();
            if (ehCuritiba(str(b, "siglaEstado"), str(b, "nomeCidade"))) {
                for (JsonElement e : lista(dados.cidade, "bairros")) {
                    a.add(obj("identificador", inteiro(e.getAsJsonObject(), "idBairro"), "nomeCompleto", str(e.getAsJsonObject(), "nomeBairro")));
                }
            }
            return Resposta.json(obj("pais", str(b, "siglaPais"), "estado", str(b, "siglaEstado"), "cidade", str(b, "nomeCidade"), "bairros", a));
        }
        if (p.e("POST", "/v1/cidade/cidades")) {
            JsonArray a = new JsonArray();
            for (JsonElement e : lista(dados.cidade, "cidades")) {
                if (normalizar(str(e.getAsJsonObject(), "uf")).equals(normalizar(str(b, "siglaEstado")))) a.add(e);
            }
            return Resposta.json(obj("pais", str(b, "siglaPais"), "estado", str(b, "siglaEstado"), "cidades", a));
        }
        if (p.e("POST", "/v1/estado/consulta-estado")) {
            boolean brasil = str(b, "siglaPais") == null || normalizar(str(b, "siglaPais")).equals("br");
            return Resposta.json(obj("pais", "BR", "estados", brasil ? lista(dados.cidade, "estados") : new JsonArray()));
        }
        return null;
    }
}
