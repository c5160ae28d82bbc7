package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import static standin.Dados.*;

/** api-mobile: Curitiba Lê (livros, estante, casas de leitura) e Aprendere (perfis, agenda, presença). */
class MobileEducacao extends ServidorStandIn.Backend {
    private final ApiMobile mobile;
    /** usuarioId -> (livroId -> {visualizadoEm}) */
    private final Map<Integer, Map<Integer, JsonObject>> estantes = new HashMap<>();
    /** token do Aprendere -> CPF */
    private final Map<String, String> tokensAprendere = new HashMap<>();
    /** "participanteId/gradeId" com presença registrada */
    private final Set<String> presencas = new HashSet<>();

    MobileEducacao(ServidorStandIn s, ApiMobile mobile) {
        super(s);
        this.mobile = mobile;
        for (Map.Entry<String, JsonElement> e : dados.livros.getAsJsonObject("estante").entrySet()) {
            for (JsonElement id : e.getValue().getAsJsonArray()) {
                estante(Integer.parseInt(e.getKey())).put(id.getAsInt(), new JsonObject());
            }
        }
    }

    Resposta atender(Pedido p) {
        Resposta r = livros(p);
        return r != null ? r : aprendere(p);
    }

    // ---- Curitiba Lê ----

    private Map<Integer, JsonObject> estante(int usuarioId) {
        return estantes.computeIfAbsent(usuarioId, k -> new LinkedHashMap<>());
    }

    private JsonObject livro(int id) {
        return achar(lista(dados.livros, "livros"), "id", String.valueOf(id));
    }

    private JsonObject livroUsuario(JsonObject l, int usuarioId) {
        return obj("id", inteiro(l, "id"), "tipo", inteiro(l, "tipo"), "titulo", str(l, "titulo"), "resumo", str(l, "resumo"),
                "classificacao", str(l, "classificacao"), "genero", inteiro(l, "genero"), "descGenero", str(l, "descGenero"),
                "linkCapa", "https://media.example/livros/capa-" + str(l, "id") + ".png", "qrCodeId", str(l, "qrCode"),
                "vinculado", estante(usuarioId).containsKey(inteiro(l, "id")), "selecionado", false);
    }

    private Resposta livros(Pedido p) {
        if (!p.e(p.metodo, "/api/v4/livro/*/*") && !p.e(p.metodo, "/api/v4/livro/*/*/*")) return null;
        String acao = p.arg(0);
        int usuarioId = p.argInt(1);
        if (mobile.usuarioPorId(usuarioId) == null) return ApiMobile.usuarioDesconhecido();
        Map<Integer, JsonObject> minha = estante(usuarioId);
        JsonObject l = p.args.size() > 2 ? livro(p.argInt(2)) : null;
        switch (p.metodo + " " + acao + " " + p.args.size()) {
            case "GET listar-disponiveis 2": {
                JsonArray publicos = new JsonArray(), curitiba = new JsonArray();
                for (JsonElement e : lista(dados.livros, "livros")) {
                    JsonObject o = e.getAsJsonObject();
                    (inteiro(o, "tipo") == 1 ? publicos : curitiba).add(livroUsuario(o, usuarioId));
                }
                return Resposta.json(obj("sucesso", "true", "descricao", (publicos.size() + curitiba.size()) + " livros",
                        "entidade", obj("livrosPublicos", publicos, "livrosEstanteCuritiba", curitiba)));
            }
            case "GET minha-estante 2": {
                JsonArray a = new JsonArray();
                for (int id : minha.keySet()) a.add(livroUsuario(livro(id), usuarioId));
                return Resposta.json(obj("sucesso", "true", "descricao", a.size() + " livro(s) na estante", "entidade", a));
            }
            case "GET listar-locais 2": {
                JsonArray a = new JsonArray();
                for (JsonElement e : lista(dados.livros, "locais")) {
                    JsonObject local = e.getAsJsonObject().deepCopy(), dele = livro(inteiro(local, "livroId"));
                    local.addProperty("titulo", str(dele, "titulo"));
                    local.addProperty("resumo", str(dele, "resumo"));
                    local.addProperty("vinculado", minha.containsKey(inteiro(dele, "id")));
                    a.add(local);
                }
                return Resposta.json(obj("sucesso", true, "descricao", a.size() + " casas de leitura", "entidade", a));
            }
            case "POST resgatar 3": {
                String qr = p.arg(2);
                JsonObject local = achar(lista(dados.livros, "locais"), "qrCodeId", qr);
                JsonObject livro = local != null ? livro(inteiro(local, "livroId")) : achar(lista(dados.livros, "livros"), "qrCode", qr);
                if (livro == null) return Resposta.json(404, obj("sucesso", false, "descricao", "QR Code não reconhecido.", "codigo", "404"));
                if (minha.containsKey(inteiro(livro, "id"))) {
                    return Resposta.json(409, obj("sucesso", false, "descricao", "Este livro já está na sua estante.", "codigo", "409"));
                }
                minha.put(inteiro(livro, "id"), new JsonObject());
                return Resposta.json(obj("sucesso", true, "descricao", "Livro resgatado para a sua estante.",
                        "entidade", str(livro, "titulo"), "codigo", "200"));
            }
        }
        if (p.args.size() < 3) return null;
        if (l == null) return Resposta.erro(404, "Livro não encontrado.");
        int livroId = inteiro(l, "id");
        switch (p.metodo + " " + acao) {
            case "GET detalhar": {
                JsonObject local = achar(lista(dados.livros, "locais"), "livroId", str(l, "id"));
                boolean vinculado = minha.containsKey(livroId);
                return Resposta.json(obj("sucesso", true, "descricao", str(l, "titulo"), "entidade", obj("id", livroId,
                        "tipo", inteiro(l, "tipo"), "classificacaoEtaria", inteiro(l, "classificacaoEtaria"),
                        "classificacaoEtariaDesc", str(l, "classificacao"), "tipoGenero", inteiro(l, "genero"), "genero", str(l, "descGenero"),
                        "titulo", str(l, "titulo"), "resumo", str(l, "resumo"), "autor", str(l, "autor"),
                        "endereco", local == null ? null : str(local, "nomeLocal") + " - " + str(local, "endereco"),
                        "anoPublicacao", inteiro(l, "anoPublicacao"), "qrCode", str(l, "qrCode"),
                        "dataLimiteContrato", str(l, "dataLimiteContrato"),
                        "linkCapa", "https://media.example/livros/capa-" + livroId + ".png", "vinculado", vinculado, "botaoRemover", vinculado)));
            }
            case "GET baixar": {
                minha.putIfAbsent(livroId, new JsonObject());
                byte[] pdf = Arquivos.pdf(Arrays.asList(str(l, "titulo"), str(l, "autor") + " (" + str(l, "anoPublicacao") + ")", "",
                        str(l, "resumo"), "", "Curitiba Le - baixado em " + dataDias(0)));
                return Resposta.json(obj("sucesso", true, "descricao", str(l, "titulo"), "entidade", Base64.getEncoder().encodeToString(pdf)));
            }
            case "DELETE remover-estante":
                if (minha.remove(livroId) == null) return Resposta.erro(404, "O livro não está na sua estante.");
                return Resposta.json(obj("sucesso", true, "descricao", "Livro removido da estante.", "entidade", String.valueOf(livroId)));
            case "PUT atualizar-data-visualizacao":
                if (!minha.containsKey(livroId)) return Resposta.erro(404, "O livro não está na sua estante.");
                minha.get(livroId).addProperty("visualizadoEm", agoraIso(0));
                return Resposta.json(obj("sucesso", true, "entidade", agoraIso(0)));
        }
        return null;
    }

    // ---- Aprendere ----

    private JsonArray perfisDoCpf(String cpf) {
        for (JsonElement e : lista(dados.aprendere, "participantes")) {
            if (digitos(str(e.getAsJsonObject(), "cpf")).equals(digitos(cpf))) return lista(e.getAsJsonObject(), "perfis");
        }
        return new JsonArray();
    }

    private static boolean temId(JsonArray ids, int id) {
        for (JsonElement e : ids) if (e.getAsInt() == id) return true;
        return false;
    }

    /** As aulas do participante: pares {turma, aula}. */
    private List<JsonObject[]> aulas(int participanteId) {
        List<JsonObject[]> r = new ArrayList<>();
        for (JsonElement t : lista(dados.aprendere, "turmas")) {
            JsonObject turma = t.getAsJsonObject();
            if (!temId(lista(turma, "participantes"), participanteId)) continue;
            for (JsonElement a : lista(turma, "aulas")) r.add(new JsonObject[]{turma, a.getAsJsonObject()});
        }
        r.sort(Comparator.comparing((JsonObject[] x) -> inteiro(x[1], "dias")).thenComparing(x -> str(x[1], "horario")));
        return r;
    }

    private JsonObject agenda(JsonObject[] ta, int participanteId) {
        JsonObject turma = ta[0], aula = ta[1];
        int dias = inteiro(aula, "dias");
        boolean pode = dias == 0 && !presencas.contains(participanteId + "/" + str(aula, "gradeId"));
        String desc = dias == 0 ? "Hoje" : dias == 1 ? "Amanhã"
                : hoje().plusDays(dias).format(DateTimeFormatter.ofPattern("EEEE, dd/MM", new Locale("pt", "BR")));
        return obj("dataAula", dataDias(dias), "dataAulaDesc", desc, "descricaoCurso", str(turma, "descricaoCurso"),
                "ead", bool(turma, "ead"), "gradeId", inteiro(aula, "gradeId"), "horario", str(aula, "horario"),
                "horarioFinal", str(aula, "horarioFinal"), "local", str(turma, "local"), "permitePresenca", pode,
                "permitePresencaGeo", pode && !bool(turma, "ead"), "permitePresencaQrcode", pode && !bool(turma, "ead"),
                "qrcode", "AULA-" + str(aula, "gradeId"), "turma", inteiro(turma, "turma"));
    }

    private JsonObject detalhes(JsonObject[] ta, int participanteId) {
        JsonObject turma = ta[0], aula = ta[1];
        int frequencia = inteiro(turma, "frequencia");
        for (JsonElement a : lista(turma, "aulas")) {
            if (presencas.contains(participanteId + "/" + str(a.getAsJsonObject(), "gradeId"))) frequencia++;
        }
        String dataAula = dataDias(inteiro(aula, "dias"));
        return obj("local", str(turma, "local"), "espaco", str(turma, "espaco"), "endereco", str(turma, "endereco"),
                "turmaId", inteiro(turma, "turma"), "turma", inteiro(turma, "turma"), "gradeId", inteiro(aula, "gradeId"),
                "dataAula", dataAula, "horario", str(aula, "horario"), "horarioFinal", str(aula, "horarioFinal"),
                "modalidade", str(turma, "modalidade"), "descricaoCurso", str(turma, "descricaoCurso"), "frequencia", frequencia,
                "cargaHoraria", inteiro(turma, "cargaHoraria"), "publicoAlvo", str(turma, "publicoAlvo"),
                "objetivo", str(turma, "objetivo"), "materia", str(turma, "materia"), "dataHora", dataAula + " " + str(aula, "horario"));
    }

    /** O par {turma, aula} da grade, se o token é de um CPF com esse participante. */
    private JsonObject[] aulaDoToken(String token, int participanteId, int gradeId) {
        String cpf = tokensAprendere.get(token);
        boolean dele = false;
        for (JsonElement pf : perfisDoCpf(cpf)) dele |= inteiro(pf.getAsJsonObject(), "id") == participanteId;
        if (cpf == null || !dele) return null;
        for (JsonObject[] ta : aulas(participanteId)) if (inteiro(ta[1], "gradeId") == gradeId || gradeId < 0) return ta;
        return null;
    }

    private Resposta aprendere(Pedido p) {
        if (p.e("GET", "/api/v4/aprendere/inicio")) {
            JsonObject u = mobile.usuarioPorCpf(p.param("cpf"));
            if (u == null) return ApiMobile.cpfDesconhecido();
            String token = servidor.emitirToken("aprendere");
            tokensAprendere.put(token, str(u, "documento"));
            JsonArray perfis = new JsonArray();
            for (JsonElement e : perfisDoCpf(str(u, "documento"))) {
                JsonObject pf = e.getAsJsonObject();
                JsonArray agenda = new JsonArray();
                for (JsonObject[] ta : aulas(inteiro(pf, "id"))) if (inteiro(ta[1], "dias") >= 0) agenda.add(agenda(ta, inteiro(pf, "id")));
                perfis.add(obj("id", inteiro(pf, "id"), "tipoPerfil", str(pf, "tipoPerfil"), "tipo", inteiro(pf, "tipo"), "agenda", agenda));
            }
            return Resposta.json(obj("sucesso", true, "descricao", perfis.size() == 0 ? "Nenhum perfil no Aprendere." : "",
                    "entidade", obj("token", token, "validade", agoraIso(120), "perfis", perfis)));
        }
        if (p.e("GET", "/api/v4/aprendere/cursos")) {
            if (!tokensAprendere.containsKey(p.param("token"))) return Resposta.erro(401, "Token do Aprendere inválido.");
            JsonArray a = new JsonArray();
            for (JsonElement e : lista(dados.aprendere, "cursos")) {
                if (a.size() >= p.paramInt("numeroCursos", 15)) break;
                JsonObject c = e.getAsJsonObject().deepCopy();
                c.addProperty("inscricaoFim", dataDias(inteiro(c, "inscricaoDias")));
                c.remove("inscricaoDias");
                a.add(c);
            }
            return Resposta.json(obj("sucesso", true, "descricao", a.size() + " cursos", "entidade", a));
        }
        if (p.e("GET", "/api/v4/aprendere/agenda")) {
            int participante = p.paramInt("participanteId", 0);
            if (!tokensAprendere.containsKey(p.param("token"))) return Resposta.erro(401, "Token do Aprendere inválido.");
            if (aulaDoToken(p.param("token"), participante, -1) == null) return Resposta.erro(404, "Participante não encontrado.");
            JsonArray a = new JsonArray();
            for (JsonObject[] ta : aulas(participante)) a.add(agenda(ta, participante));
            return Resposta.json(obj("sucesso", "true", "descricao", a.size() + " aulas", "entidade", a));
        }
        if (p.e("GET", "/api/v4/aprendere/agenda-detalhes")) {
            int participante = p.paramInt("participanteId", 0);
            if (!tokensAprendere.containsKey(p.param("token"))) return Resposta.erro(401, "Token do Aprendere inválido.");
            JsonObject[] ta = aulaDoToken(p.param("token"), participante, p.paramInt("gradeId", 0));
            if (ta == null) return Resposta.erro(404, "Aula não encontrada para o participante.");
            return Resposta.json(obj("sucesso", true, "descricao", str(ta[0], "descricaoCurso"), "entidade", detalhes(ta, participante)));
        }
        if (p.e("POST", "/api/v4/aprendere/presenca")) {
            JsonObject b = p.json();
            int participante = inteiro(b, "participanteId");
            if (!tokensAprendere.containsKey(str(b, "token"))) return Resposta.erro(401, "Token do Aprendere inválido.");
            JsonObject[] ta = aulaDoToken(str(b, "token"), participante, inteiro(b, "gradeId"));
            if (ta == null) return Resposta.erro(404, "Aula não encontrada para o participante.");
            String chave = participante + "/" + inteiro(b, "gradeId");
            if (presencas.contains(chave)) return Resposta.erro(409, "Presença já registrada nesta aula.");
            if (inteiro(ta[1], "dias") != 0) return Resposta.erro(400, "A presença só pode ser registrada no dia da aula.");
            if (inteiro(b, "tipoPresenca") == 1) {
                double d = distancia(coord(str(b, "latitude")), coord(str(b, "longitude")), num(ta[0], "latitude"), num(ta[0], "longitude"));
                if (!(d <= 300)) return Resposta.erro(400, "Você está a " + (Double.isNaN(d) ? "?" : textoDistancia(d)) + " do local da aula (máximo 300 m).");
            } else if (inteiro(b, "tipoPresenca") == 2) {
                if (!("AULA-" + inteiro(b, "gradeId")).equals(str(b, "codQrCode"))) return Resposta.erro(400, "QR Code não é desta aula.");
            } else {
                return Resposta.erro(400, "Tipo de presença inválido.");
            }
            presencas.add(chave);
            return Resposta.json(obj("sucesso", true, "descricao", "Presença registrada.", "entidade", detalhes(ta, participante)));
        }
        return null;
    }
}
