package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import static standin.Dados.*;

/**
 * https://api-mobile.example (AppCuritibaClient, /api/v4): token, usuário, redefinição de senha,
 * início, avisos, stories, serviços, saúde e 156. Boletim e parques ficam em MobileCidade, livros
 * e Aprendere em MobileEducacao, IPTU/ISS em MobileTributos.
 */
class ApiMobile extends ServidorStandIn.Backend {
    private final JsonArray usuarios;
    /** identificadorRecuperacao -> {cpf, status} */
    private final Map<String, JsonObject> redefinicoes = new HashMap<>();
    /** usuarioId -> ids dos comunicados já lidos */
    private final Map<Integer, Set<Integer>> lidos = new HashMap<>();
    private final ServidorStandIn.Backend[] outros;

    ApiMobile(ServidorStandIn s) {
        super(s);
        usuarios = lista(dados.usuarios, "usuarios").deepCopy();
        for (JsonElement e : lista(dados.usuarios, "redefinicoes")) {
            JsonObject r = e.getAsJsonObject().deepCopy();
            redefinicoes.put(str(r, "identificadorRecuperacao"), r);
        }
        outros = new ServidorStandIn.Backend[]{new MobileCidade(s, this), new MobileEducacao(s, this), new MobileTributos(s, this)};
    }

    Resposta atender(Pedido p) throws Exception {
        if (p.e("POST", "/api/v4/gerartoken")) {
            if (str(p.json(), "codigoLicenca") == null) return Resposta.erro(400, "Código de licença não informado.");
            return Resposta.json(obj("cliente", "AppCuritiba", "sistema", "api-mobile", "secret", servidor.emitirToken("mobile")));
        }
        Resposta negado = servidor.exigirToken("mobile", p, false);
        if (negado != null) return negado;
        Resposta r = usuario(p);
        if (r == null) r = inicio(p);
        for (int i = 0; r == null && i < outros.length; i++) r = outros[i].atender(p);
        return r;
    }

    // ---- usuários ----

    private JsonObject registroPor(String campo, String valor) {
        for (JsonElement e : usuarios) {
            JsonObject reg = e.getAsJsonObject();
            JsonObject u = reg.getAsJsonObject("usuario");
            String v = campo.equals("sessao") ? str(reg, "sessao") : str(u, campo);
            if (v != null && valor != null && (campo.equals("documento") ? digitos(v).equals(digitos(valor)) : v.equals(valor.trim()))) {
                return reg;
            }
        }
        return null;
    }

    JsonObject usuarioPorId(int id) {
        JsonObject r = registroPor("id", String.valueOf(id));
        return r == null ? null : r.getAsJsonObject("usuario");
    }

    JsonObject usuarioPorCpf(String cpf) {
        JsonObject r = digitos(cpf).isEmpty() ? null : registroPor("documento", cpf);
        return r == null ? null : r.getAsJsonObject("usuario");
    }

    static Resposta usuarioDesconhecido() {
        return Resposta.erro(404, "Usuário não encontrado.");
    }

    static Resposta cpfDesconhecido() {
        return Resposta.erro(404, "CPF não cadastrado.");
    }

    private Resposta usuario(Pedido p) {
        JsonObject b = p.json();
        if (p.e("POST", "/api/v4/validarbuild")) {
            JsonObject minimos = dados.usuarios.getAsJsonObject("versaoMinima");
            String plataforma = str(b, "plataforma");
            if (plataforma == null || !minimos.has(plataforma)) {
                return Resposta.json(400, obj("valida", false, "codigo", "400", "mensagem", "Plataforma desconhecida."));
            }
            boolean valida = inteiro(b, "build") >= minimos.get(plataforma).getAsInt();
            return Resposta.json(obj("valida", valida, "codigo", valida ? "200" : "402", "mensagem", valida ? "Versão válida."
                    : "Sua versão do aplicativo está desatualizada. Atualize para continuar."));
        }
        if (p.e("POST", "/api/v4/usuario/cadastro")) {
            JsonObject reg = registroPor("sessao", str(b, "sessaoCidadao"));
            if (reg == null) return Resposta.json(401, obj("id", 0, "mensagem", "Sessão do e-Cidadão inválida ou expirada.",
                    "codigo", "401", "sucesso", false, "descricao", "Sessão do e-Cidadão inválida ou expirada."));
            return Resposta.json(reg.getAsJsonObject("usuario"));
        }
        if (p.e("POST", "/api/v4/usuario/gerar-qrcode/*")) {
            JsonObject reg = registroPor("guidEcidado", p.arg(0));
            if (reg == null) return usuarioDesconhecido();
            JsonObject u = reg.getAsJsonObject("usuario");
            String novo = "CC" + str(u, "id") + "-" + UUID.randomUUID().toString().replace("-", "").substring(0, 12).toUpperCase();
            u.addProperty("cartaoCidadao", novo);
            return Resposta.json(obj("qrCode", novo));
        }
        if (p.e("POST", "/api/v4/usuario/atualizar-topico") || p.e("DELETE", "/api/v4/usuario/excluir-topico")) {
            JsonObject u = usuarioPorId(inteiro(b, "usuarioId"));
            String topico = str(b, "topico");
            if (u == null) return usuarioDesconhecido();
            if (topico == null || topico.isEmpty()) return Resposta.erro(400, "Tópico não informado.");
            JsonArray topicos = u.getAsJsonArray("topicos");
            boolean removeu = false;
            for (int i = topicos.size() - 1; i >= 0; i--) {
                JsonObject t = topicos.get(i).getAsJsonObject();
                int tipo = inteiro(b, "tipoTopico");
                boolean mesmoTipo = p.metodo.equals("POST") && (tipo == 2 || tipo == 3) && inteiro(t, "tipoTopico") == tipo;
                if (topico.equals(str(t, "topico")) || mesmoTipo) {
                    topicos.remove(i);
                    removeu = true;
                }
            }
            if (p.metodo.equals("DELETE")) {
                return removeu ? Resposta.json(obj("sucesso", true, "descricao", "Tópico removido."))
                        : Resposta.erro(404, "Tópico não encontrado.");
            }
            topicos.add(obj("usuarioId", inteiro(u, "id"), "topico", topico, "tipoTopico", inteiro(b, "tipoTopico")));
            return Resposta.json(u);
        }
        if (p.e("POST", "/api/v4/usuario/token-firebase")) {
            JsonObject u = usuarioPorId(inteiro(b, "usuarioId"));
            if (u == null) return usuarioDesconhecido();
            if (str(b, "token") == null) return Resposta.erro(400, "Token do Firebase não informado.");
            registroPor("id", str(u, "id")).addProperty("tokenFirebase", str(b, "token"));
            return Resposta.json(obj("sucesso", true, "descricao", "Token registrado."));
        }
        if (p.e("POST", "/api/v4/usuario/sair")) {
            JsonObject reg = registroPor("sessao", str(b, "sessaoCidadao"));
            if (reg == null) return Resposta.json(401, obj("valida", false, "codigo", "401", "mensagem", "Sessão não encontrada."));
            reg.addProperty("saiuEm", agoraIso(0));
            return Resposta.json(obj("valida", true, "codigo", "200", "mensagem", "Sessão encerrada."));
        }
        if (p.e("POST", "/api/v4/usuario/descriptografar-dados-cidadao")) {
            JsonObject d = decifrarQrCode(b);
            if (d == null) return Resposta.json(obj("sucesso", false, "descricao", "QR Code inválido ou expirado."));
            JsonObject u = usuarioPorCpf(str(d, "cpf"));
            return Resposta.json(obj("sucesso", true, "descricao", "QR Code lido.", "dados", obj("cpf", str(d, "cpf"),
                    "identificadorRecuperacao", str(d, "identificadorRecuperacao"), "nome", u == null ? null : str(u, "nome"))));
        }
        if (p.e("POST", "/api/v4/reconhecimentoFacial/retorna-comparacao-face")) {
            JsonObject reg = registroPor("documento", str(b, "cpf"));
            if (reg == null) return Resposta.json(obj("sucesso", false, "descricao", "CPF não encontrado na base de biometria."));
            String imagem = null;
            for (Map.Entry<String, JsonElement> e : b.entrySet()) {
                if (!e.getKey().equals("cpf") && e.getValue().isJsonPrimitive()) imagem = e.getValue().getAsString();
            }
            double similaridade = imagem == null || imagem.isEmpty() ? 0 : Arrays.equals(base64(imagem), base64(str(reg, "rosto"))) ? 0.95 : 0.2;
            return Resposta.json(obj("sucesso", true, "descricao", "Comparação realizada.",
                    "entidade", obj("result", obj("biometria_face", obj("similaridade", similaridade)))));
        }
        if (p.e("POST", "/api/v4/reconhecimentoFacial/confirmar-validacao-facial")) {
            JsonObject r = redefinicoes.get(str(b, "identificadorRecuperacao"));
            String status = str(b, "status");
            if (r == null) return Resposta.json(obj("sucesso", false, "descricao", "Identificador de recuperação desconhecido."));
            if (!Arrays.asList("1", "2", "3", "4").contains(status)) return Resposta.json(obj("sucesso", false, "descricao", "Status inválido."));
            r.addProperty("status", status);
            r.addProperty("confirmadoEm", agoraIso(0));
            return Resposta.json(obj("sucesso", true, "descricao", "Validação registrada.", "entidade", obj("sucesso", true)));
        }
        return null;
    }

    private static byte[] base64(String s) {
        try {
            return Base64.getMimeDecoder().decode(s == null ? "" : s.trim());
        } catch (IllegalArgumentException e) {
            return new byte[0];
        }
    }

    /** Texto do QR: {"dados": base64 de {"cpf","identificadorRecuperacao"}}. */
    String emitirQrCodeRedefinicao(String cpf) {
        JsonObject u = usuarioPorCpf(cpf);
        if (u == null) return null;
        String id = "rec-" + UUID.randomUUID().toString().substring(0, 8);
        redefinicoes.put(id, obj("identificadorRecuperacao", id, "cpf", str(u, "documento")));
        return qrTexto(id, str(u, "documento"));
    }

    static String qrTexto(String id, String cpf) {
        String interno = Resposta.GSON.toJson(obj("cpf", cpf, "identificadorRecuperacao", id));
        return Resposta.GSON.toJson(obj("dados", Base64.getEncoder().encodeToString(interno.getBytes(StandardCharsets.UTF_8))));
    }

    /** Procura, nos textos do corpo, um base64 que decifre para um QR emitido aqui. */
    private JsonObject decifrarQrCode(JsonObject corpo) {
        for (Map.Entry<String, JsonElement> e : corpo.entrySet()) {
            if (!e.getValue().isJsonPrimitive()) continue;
            JsonObject d = Pedido.comoObjeto(new String(base64(e.getValue().getAsString()), StandardCharsets.UTF_8));
            JsonObject r = redefinicoes.get(str(d, "identificadorRecuperacao"));
            if (r != null && digitos(str(r, "cpf")).equals(digitos(str(d, "cpf")))) return d;
        }
        return null;
    }

    // ---- início, avisos, stories, serviços, saúde, 156 ----

    private Resposta inicio(Pedido p) {
        if (p.e("GET", "/api/v4/inicio/minhaPrefs/2/*/*")) {
            JsonObject u = usuarioPorId(p.argInt(0));
            if (u == null || !digitos(str(u, "documento")).equals(digitos(p.arg(1)))) return usuarioDesconhecido();
            int id = inteiro(u, "id");
            JsonArray destaques = new JsonArray();
            int naoLidos = 0;
            for (JsonObject c : comunicados(id)) {
                if (!bool(c, "lido")) naoLidos++;
                if (bool(c, "destaque")) destaques.add(obj("identificador", inteiro(c, "id"), "icone", str(c, "icone"),
                        "titulo", str(c, "titulo"), "descricao", str(c, "descricao"), "linkImagem", str(c, "icone")));
            }
            String cpf = str(u, "documento");
            // O início traz o resumo dos integrados, sem o id: o detalhe vem de buscarAplicativo.
            JsonArray integrados = comImagem(lista(dados.servicos, "integrados")).getAsJsonArray();
            for (JsonElement i : integrados) i.getAsJsonObject().remove("id");
            return Resposta.json(obj("destaques", destaques, "categorias", comImagem(lista(dados.servicos, "categoriasInicio")),
                    "integrados", integrados, "notificacoes", naoLidos,
                    "entidade", dados.cidadao.getAsJsonObject("saude").has(cpf) ? saude(u) : null,
                    "solicitacoes", dados.cidadao.getAsJsonObject("central156").has(cpf) ? central156(u) : null));
        }
        if (p.e("GET", "/api/v4/notificacoes/listaravisosnotificacoes/*")) {
            if (usuarioPorId(p.argInt(0)) == null) return usuarioDesconhecido();
            JsonArray a = new JsonArray();
            for (JsonObject c : comunicados(p.argInt(0))) a.add(c);
            return Resposta.json(a);
        }
        if (p.e("GET", "/api/v4/notificacoes/buscar/*/*")) {
            if (usuarioPorId(p.argInt(1)) == null) return usuarioDesconhecido();
            for (JsonObject c : comunicados(p.argInt(1))) {
                if (inteiro(c, "id") == p.argInt(0)) {
                    lidos.computeIfAbsent(p.argInt(1), k -> new HashSet<>()).add(p.argInt(0));
                    c.addProperty("lido", true);
                    return Resposta.json(c);
                }
            }
            return Resposta.erro(404, "Comunicado não encontrado.");
        }
        if (p.e("GET", "/api/v4/stories/listar")) {
            JsonArray a = new JsonArray();
            for (JsonElement e : lista(dados.servicos, "stories")) {
                JsonObject s = e.getAsJsonObject();
                if (inteiro(s, "inicio") <= 0 && inteiro(s, "fim") >= 0) {
                    // O app abre a mídia dos stories direto (Glide, ExoPlayer): ela vem daqui mesmo.
                    a.add(obj("stO_STR_TITULO", str(s, "titulo"), "urlAvatar", servidor.local(str(s, "avatar")), "stO_STR_LINK", str(s, "link"),
                            "urlStorie", servidor.local(str(s, "url")), "tipoMultimidiaStorie", obj("nome", str(s, "mime"))));
                }
            }
            return Resposta.json(obj("sucesso", true, "descricao", a.size() + " stories", "entidade", a));
        }
        if (p.e("GET", "/api/v4/aplicativos/buscarAplicativo/*/2")) {
            JsonObject a = achar(lista(dados.servicos, "integrados"), "identificador", p.arg(0));
            return a == null ? Resposta.erro(404, "Aplicativo não encontrado.") : Resposta.json(comImagem(a));
        }
        if (p.e("GET", "/api/v4/categorias/2")) {
            JsonArray a = new JsonArray();
            for (JsonElement e : lista(dados.servicos, "categoriasServicos")) {
                JsonObject c = e.getAsJsonObject();
                if (p.param("Pesquisa") == null || contem(str(c, "nome") + " " + str(c, "titulo"), p.param("Pesquisa"))) a.add(comImagem(c));
            }
            return Resposta.json(pagina(a, p.paramInt("Pagina", 0), p.paramInt("QtdRegistros", 0)));
        }
        if (p.e("GET", "/api/v4/menu/pesquisar")) {
            String busca = p.param("Pesquisa");
            JsonArray apps = new JsonArray(), servicos = new JsonArray();
            for (JsonElement e : lista(dados.servicos, "integrados")) {
                JsonObject a = e.getAsJsonObject();
                if (contem(str(a, "nome") + " " + str(a, "titulo") + " " + str(a, "descricao"), busca)) apps.add(comImagem(a));
            }
            for (JsonElement e : lista(dados.servicos, "servicos")) {
                JsonObject s = e.getAsJsonObject();
                if (contem(str(s, "nome") + " " + str(s, "titulo") + " " + str(s, "descricao"), busca)) servicos.add(servico(s));
            }
            return Resposta.json(obj("aplicativos", apps, "servicos", servicos));
        }
        if (p.e("GET", "/api/v4/servicos/favoritos")) {
            JsonArray a = new JsonArray();
            for (String id : p.params.getOrDefault("ids", new ArrayList<>())) {
                JsonObject s = achar(lista(dados.servicos, "servicos"), "codigo", id.trim());
                if (s != null) a.add(servico(s));
            }
            return Resposta.json(a);
        }
        if (p.e("GET", "/api/v4/servicos/buscarServico/*")) {
            JsonObject s = achar(lista(dados.servicos, "servicos"), "codigo", p.arg(0));
            return s == null ? Resposta.erro(404, "Serviço não encontrado.") : Resposta.json(servico(s));
        }
        if (p.e("GET", "/api/v4/servicos/*")) {
            if (achar(lista(dados.servicos, "categoriasServicos"), "id", p.arg(0)) == null) return Resposta.erro(404, "Categoria não encontrada.");
            JsonArray a = new JsonArray();
            for (JsonElement e : lista(dados.servicos, "servicos")) {
                if (p.arg(0).equals(str(e.getAsJsonObject(), "categoriaId"))) a.add(servico(e.getAsJsonObject()));
            }
            return Resposta.json(a);
        }
        if (p.e("GET", "/api/v4/evento/listar-por-assunto")) {
            List<JsonObject> eventos = new ArrayList<>();
            for (JsonElement e : lista(dados.servicos, "eventosGuia")) {
                JsonObject ev = e.getAsJsonObject();
                if (inteiro(ev, "dias") < 0) continue;
                JsonObject o = ev.deepCopy();
                o.remove("dias");
                o.addProperty("data", dataDias(inteiro(ev, "dias")));
                o.addProperty("dataInicio", dataDias(inteiro(ev, "dias")));
                o.addProperty("dataPublicacao", dataDias(-7));
                o.addProperty("imagem", "https://media.example/guia/" + str(ev, "id") + ".png");
                o.addProperty("imagemCategoria", "https://media.example/guia/categoria-" + str(ev, "categoriaId") + ".png");
                eventos.add(o);
            }
            eventos.sort(Comparator.comparing(o -> lerData(str(o, "data"))));
            return Resposta.json(obj("sucesso", true, "descricao", eventos.size() + " eventos", "entidade", eventos));
        }
        if (p.e("GET", "/api/v4/saude/inicio/*") || p.e("GET", "/api/v4/saude/mensagens/*")) {
            JsonObject u = usuarioPorCpf(p.arg(0));
            if (u == null) return cpfDesconhecido();
            JsonObject s = saude(u);
            if (p.caminho.contains("/inicio/")) return Resposta.json(obj("sucesso", true, "entidade", s));
            return Resposta.json(obj("sucesso", true, "descricao", s.get("descricao"), "entidade", s.get("mensagens")));
        }
        if (p.e("GET", "/api/v4/central156/*")) {
            JsonObject u = usuarioPorCpf(p.arg(0));
            return u == null ? cpfDesconhecido() : Resposta.json(central156(u));
        }
        return null;
    }

    /** Os comunicados que o usuário vê, com "lido" dele, do mais novo para o mais antigo. */
    private List<JsonObject> comunicados(int usuarioId) {
        List<JsonObject> r = new ArrayList<>();
        for (JsonElement e : lista(dados.servicos, "comunicados")) {
            JsonObject c = e.getAsJsonObject();
            JsonArray para = lista(c, "usuarios");
            if (para.size() > 0 && !para.contains(new JsonPrimitive(usuarioId))) continue;
            JsonObject o = c.deepCopy();
            o.remove("usuarios");
            o.remove("dias");
            o.addProperty("dataInicio", dataDias(inteiro(c, "dias")));
            o.addProperty("lido", lidos.getOrDefault(usuarioId, new HashSet<>()).contains(inteiro(c, "id")));
            o.addProperty("linkImagem", str(c, "icone"));
            o.addProperty("linkImagemThumb", str(c, "icone"));
            r.add(o);
        }
        r.sort(Comparator.comparing((JsonObject o) -> lerData(str(o, "dataInicio"))).reversed());
        return r;
    }

    private static JsonElement comImagem(JsonElement e) {
        if (e.isJsonArray()) {
            JsonArray a = new JsonArray();
            for (JsonElement x : e.getAsJsonArray()) a.add(comImagem(x));
            return a;
        }
        JsonObject o = e.getAsJsonObject().deepCopy();
        o.addProperty("linkImagem", str(o, "icone"));
        return o;
    }

    private static JsonObject servico(JsonObject s) {
        JsonObject o = s.deepCopy();
        o.remove("categoriaId");
        o.addProperty("linkImagem", "https://media.example/servicos/" + str(s, "codigo") + ".png");
        return o;
    }

    static JsonArray pagina(JsonArray a, int pagina, int quantidade) {
        if (pagina <= 0 || quantidade <= 0) return a;
        JsonArray r = new JsonArray();
        for (int i = (pagina - 1) * quantidade; i < a.size() && i < (long) pagina * quantidade; i++) r.add(a.get(i));
        return r;
    }

    /** DadosSaudeResponse.Entidade: agendamentos futuros e mensagens do CPF. */
    private JsonObject saude(JsonObject u) {
        JsonObject s = dados.cidadao.getAsJsonObject("saude").getAsJsonObject(str(u, "documento"));
        List<JsonObject> agendamentos = new ArrayList<>();
        JsonArray mensagens = new JsonArray();
        List<JsonObject> fonte = new ArrayList<>();
        lista(s, "agendamentos").forEach(e -> fonte.add(e.getAsJsonObject()));
        fonte.sort(Comparator.comparing((JsonObject a) -> inteiro(a, "dias")).thenComparing(a -> str(a, "hora")));
        for (JsonObject a : fonte) {
            if (inteiro(a, "dias") < 0) continue;
            String dia = dataDias(inteiro(a, "dias"));
            agendamentos.add(obj("data", dia, "hora", str(a, "hora"), "dsEnderecoUnidade", str(a, "dsEnderecoUnidade"),
                    "nmEstabelecimento", str(a, "nmEstabelecimento"), "dsTipoAgendamento", str(a, "dsTipoAgendamento"),
                    "dtHoraAgendamento", dia + " " + str(a, "hora")));
        }
        for (JsonElement e : lista(s, "mensagens")) {
            JsonObject m = e.getAsJsonObject();
            String dia = dataDias(inteiro(m, "dias"));
            mensagens.add(obj("dsTitulo", str(m, "dsTitulo"), "data", dia, "dtEnvio", dia + " " + str(m, "hora"),
                    "hora", str(m, "hora"), "dsMensagem", str(m, "dsMensagem")));
        }
        String primeiroNome = str(u, "nome").split(" ")[0];
        return obj("titulo", "Saúde", "mensagem", "Olá, " + primeiroNome + "!", "agendamentos", agendamentos, "mensagens", mensagens,
                "msgAgendamentos", agendamentos.isEmpty() ? "Você não possui agendamentos." : "Você tem " + agendamentos.size() + " agendamento(s).",
                "descricao", mensagens.size() + " mensagem(ns)");
    }

    private JsonObject central156(JsonObject u) {
        List<JsonObject> lista = new ArrayList<>();
        int abertas = 0;
        for (JsonElement e : lista(dados.cidadao.getAsJsonObject("central156"), str(u, "documento"))) {
            JsonObject s = e.getAsJsonObject();
            if (inteiro(s, "tipoSituacao") == 1) abertas++;
            lista.add(obj("assunto", str(s, "protocolo") + " - " + str(s, "assunto"), "situacao", str(s, "situacao"),
                    "tipoSituacao", inteiro(s, "tipoSituacao"), "data", dataDias(inteiro(s, "dias")), "dias", inteiro(s, "dias")));
        }
        lista.sort(Comparator.comparing(s -> -inteiro(s, "dias")));
        lista.forEach(s -> s.remove("dias"));
        return obj("titulo", "Central 156", "mensagemMinhaPrefs", lista.isEmpty() ? "Você não possui solicitações."
                        : "Você tem " + abertas + " solicitação(ões) em aberto.", "totalSolicitacoes", lista.size(),
                "totalSolicitacoesAbertas", abertas, "solicitacoes", lista);
    }
}
