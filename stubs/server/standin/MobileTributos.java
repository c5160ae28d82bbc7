package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static standin.Dados.*;

/** api-mobile: IPTU (imóveis do CPF), ISS Fixo (inscrições do usuário) e as guias (DAM). */
class MobileTributos extends ServidorStandIn.Backend {
    private final ApiMobile mobile;
    private final JsonArray vinculosIptu;
    private int proximoVinculo = 500;
    /** usuarioId -> ids das inscrições de ISS */
    private final Map<Integer, List<Integer>> vinculosIss = new HashMap<>();

    MobileTributos(ServidorStandIn s, ApiMobile mobile) {
        super(s);
        this.mobile = mobile;
        vinculosIptu = lista(dados.tributos, "vinculosIptu").deepCopy();
        for (Map.Entry<String, JsonElement> e : dados.tributos.getAsJsonObject("vinculosIss").entrySet()) {
            List<Integer> ids = new ArrayList<>();
            e.getValue().getAsJsonArray().forEach(x -> ids.add(x.getAsInt()));
            vinculosIss.put(Integer.parseInt(e.getKey()), ids);
        }
    }

    // ---- parcelas: cota única (0) e parcelas 1..n com vencimento no dia 10 ----

    /** Parcelas do ano: n parcelas de valor/n; a 0 (à vista, 5% de desconto) só se nada foi pago. */
    private static JsonArray parcelas(double valor, int n, int mesInicial, int passo, JsonArray pagas, LocalDate dataPagamento) {
        int ano = hoje().getYear();
        JsonArray a = new JsonArray();
        boolean proximo = false;
        for (int i = pagas.size() == 0 ? 0 : 1; i <= n; i++) {
            LocalDate venc = LocalDate.of(ano, mesInicial + passo * Math.max(0, i - 1), 10);
            double v = i == 0 ? valor * 0.95 : arredondar(valor / n) + (i == n ? arredondar(valor - arredondar(valor / n) * n) : 0);
            boolean pago = pagas.contains(el(i));
            boolean vencida = !pago && venc.isBefore(hoje());
            JsonObject o = obj("numero", i, "dataVencimento", data(venc), "vencimento", data(venc),
                    "valor", arredondar(pago ? v : comEncargos(v, venc, dataPagamento)), "pago", pago, "vencida", vencida,
                    "pagamentoIntegral", i == 0, "proximoVencimento", !pago && !vencida && !proximo && i > 0);
            proximo |= bool(o, "proximoVencimento");
            a.add(o);
        }
        return a;
    }

    /** Multa de 2% e juros de 1% ao mês (pro rata) quando pago depois do vencimento. */
    static double comEncargos(double valor, LocalDate vencimento, LocalDate pagamento) {
        if (pagamento == null || !pagamento.isAfter(vencimento)) return valor;
        long dias = ChronoUnit.DAYS.between(vencimento, pagamento);
        return valor * (1.02 + 0.01 * dias / 30.0);
    }

    private static JsonObject imposto(int id, String nome, String tributo, String cpf, String cpfProp, double valor, int n,
                                      int mesInicial, int passo, JsonArray pagas, LocalDate dataPagamento) {
        JsonArray ps = parcelas(valor, n, mesInicial, passo, pagas, dataPagamento);
        boolean atraso = false, quitado = true;
        for (JsonElement p : ps) {
            atraso |= bool(p.getAsJsonObject(), "vencida");
            quitado &= bool(p.getAsJsonObject(), "pago") || inteiro(p.getAsJsonObject(), "numero") == 0;
        }
        int ano = hoje().getYear();
        return obj("id", id, "cpf", cpf, "nome", nome, "titulo", nome + " " + ano, "tributo", tributo, "ano", ano,
                "status", quitado ? "Quitado" : atraso ? "Em atraso" : "Em aberto", "valor", valor, "emAtraso", atraso,
                "parcelas", ps, "permiteExclusao", true, "parcelamento", n, "cpfProprietario", cpfProp,
                "dataPagamento", dataPagamento == null ? null : data(dataPagamento));
    }

    // ---- IPTU ----

    private JsonObject imovel(int id) {
        return achar(lista(dados.tributos, "imoveis"), "imovelId", String.valueOf(id));
    }

    private JsonObject tributoIptu(JsonObject vinculo) {
        JsonObject im = imovel(inteiro(vinculo, "imovelId"));
        String cpf = str(vinculo, "cpf"), dono = str(im, "cpfProprietario");
        boolean removivel = !digitos(cpf).equals(digitos(dono));
        int id = inteiro(im, "imovelId");
        JsonObject iptu = imposto(id * 10 + 1, "IPTU", "IPTU", cpf, dono, num(im, "valorIptu"), 10, 2, 1, lista(im, "parcelasPagas"), null);
        JsonObject lixo = imposto(id * 10 + 2, "Taxa de Coleta de Lixo", "TCL", cpf, dono, num(im, "valorLixo"), 10, 2, 1, lista(im, "parcelasLixoPagas"), null);
        iptu.addProperty("permiteExclusao", removivel);
        lixo.addProperty("permiteExclusao", removivel);
        return obj("codigo", "200", "id", inteiro(vinculo, "id"), "cpf", cpf, "inscricaoImobiliaria", str(im, "inscricaoImobiliaria"),
                "endereco", str(im, "endereco"), "lote", inteiro(im, "lote"), "sublote", inteiro(im, "sublote"),
                "indicacaoFiscal", str(im, "indicacaoFiscal"), "parcelamentoAmigavel", new JsonArray(),
                "iptu", iptu, "taxaLixo", lixo, "permiteExclusao", removivel);
    }

    Resposta atender(Pedido p) {
        if (p.e("GET", "/api/v4/tributos/*")) {
            JsonObject u = mobile.usuarioPorCpf(p.arg(0));
            if (u == null) return ApiMobile.cpfDesconhecido();
            JsonArray a = new JsonArray();
            for (JsonElement v : vinculosIptu) {
                if (digitos(str(v.getAsJsonObject(), "cpf")).equals(digitos(str(u, "documento")))) a.add(tributoIptu(v.getAsJsonObject()));
            }
            return Resposta.json(a);
        }
        if (p.e("DELETE", "/api/v4/tributos/*")) {
            for (int i = 0; i < vinculosIptu.size(); i++) {
                JsonObject v = vinculosIptu.get(i).getAsJsonObject();
                if (inteiro(v, "id") != p.argInt(0)) continue;
                if (!bool(tributoIptu(v), "permiteExclusao")) return Resposta.erro(403, "O imóvel do próprio CPF não pode ser removido.");
                vinculosIptu.remove(i);
                return Resposta.json(obj("codigo", "200", "mensagem", "Imóvel removido."));
            }
            return Resposta.erro(404, "Imóvel não encontrado.");
        }
        if (p.e("POST", "/api/v4/tributos")) {
            JsonObject b = p.json();
            JsonObject u = mobile.usuarioPorCpf(str(b, "cpfConsultor"));
            if (u == null) return ApiMobile.cpfDesconhecido();
            if (!cpfValido(str(b, "cpfProprietario"))) return Resposta.erro(400, "CPF do proprietário inválido.");
            int tipo = inteiro(b, "tipo");
            if (tipo != 1 && tipo != 2) return Resposta.erro(400, "Tipo de consulta inválido.");
            JsonObject im = null;
            for (JsonElement e : lista(dados.tributos, "imoveis")) {
                String campo = str(e.getAsJsonObject(), tipo == 1 ? "indicacaoFiscal" : "inscricaoImobiliaria");
                if (digitos(campo).equals(digitos(str(b, "numero")))) im = e.getAsJsonObject();
            }
            if (im == null) return Resposta.erro(404, (tipo == 1 ? "Indicação fiscal" : "Inscrição imobiliária") + " não encontrada.");
            if (!digitos(str(im, "cpfProprietario")).equals(digitos(str(b, "cpfProprietario")))) {
                return Resposta.erro(403, "O CPF informado não é o do proprietário do imóvel.");
            }
            for (JsonElement v : vinculosIptu) {
                JsonObject o = v.getAsJsonObject();
                if (inteiro(o, "imovelId") == inteiro(im, "imovelId") && digitos(str(o, "cpf")).equals(digitos(str(u, "documento")))) {
                    return Resposta.erro(409, "Este imóvel já está na sua lista.");
                }
            }
            vinculosIptu.add(obj("id", proximoVinculo++, "cpf", str(u, "documento"), "imovelId", inteiro(im, "imovelId")));
            return Resposta.json(obj("codigo", "200", "mensagem", "Imóvel adicionado."));
        }
        if (p.e("POST", "/api/v4/dam")) {
            JsonObject b = p.json();
            JsonObject im = null;
            for (JsonElement e : lista(dados.tributos, "imoveis")) {
                JsonObject o = e.getAsJsonObject();
                if (inteiro(o, "lote") == inteiro(b, "lote") && inteiro(o, "sublote") == inteiro(b, "sublote")) im = o;
            }
            if (im == null) return Resposta.erro(404, "Imóvel não encontrado para o lote e sublote.");
            if (str(b, "cpf") != null && !digitos(str(b, "cpf")).equals(digitos(str(im, "cpfProprietario")))) {
                return Resposta.erro(403, "CPF do proprietário não confere.");
            }
            if (inteiro(b, "ano") != hoje().getYear()) return Resposta.erro(404, "Não há débitos de IPTU para " + inteiro(b, "ano") + ".");
            JsonObject t = tributoIptu(obj("id", 0, "cpf", str(im, "cpfProprietario"), "imovelId", inteiro(im, "imovelId")));
            return dam(b, "IPTU " + hoje().getYear() + " - Indicação fiscal " + str(im, "indicacaoFiscal"), str(im, "endereco"),
                    str(im, "indicacaoFiscal"), t.getAsJsonObject("iptu"), lista(b, "parcelas"), t.getAsJsonObject("taxaLixo"), lista(b, "parcelasLixo"));
        }
        return iss(p);
    }

    // ---- ISS Fixo ----

    private JsonObject inscricao(String idOuInscricao, boolean porInscricao) {
        for (JsonElement e : lista(dados.tributos, "inscricoesIss")) {
            JsonObject o = e.getAsJsonObject();
            // O app manda os 8 últimos dígitos da inscrição (com o DV) ao adicionar; a guia manda ela toda.
            if (porInscricao ? digitos(str(o, "inscricaoMunicipal")).endsWith(digitos(idOuInscricao)) && digitos(idOuInscricao).length() >= 8
                    : str(o, "id").equals(idOuInscricao)) return o;
        }
        return null;
    }

    private JsonObject impostoIss(JsonObject i, LocalDate dataPagamento) {
        JsonObject o = imposto(inteiro(i, "id"), "ISS Fixo", "ISS", str(i, "documento"), str(i, "documento"), num(i, "valorAnual"),
                4, 3, 3, lista(i, "parcelasPagas"), dataPagamento);
        o.addProperty("inscricaoMunicipal", str(i, "inscricaoMunicipal"));
        o.addProperty("observacao", str(i, "nome"));
        o.addProperty("nome", str(i, "nome")); // o app mostra o nome sob a inscrição
        return o;
    }

    private JsonObject respostaIss(JsonObject u, String mensagem) {
        JsonArray a = new JsonArray();
        for (int id : vinculosIss.getOrDefault(inteiro(u, "id"), new ArrayList<>())) a.add(impostoIss(inscricao(String.valueOf(id), false), null));
        return obj("codigo", "200", "idUsuario", inteiro(u, "id"), "sucesso", true, "titulo", "ISS Fixo", "cpf", str(u, "documento"),
                "inscricoesMunicipais", a, "mensagem", mensagem);
    }

    private Resposta iss(Pedido p) {
        if (p.e("GET", "/api/v4/issfixo/inicio/*")) {
            JsonObject u = mobile.usuarioPorId(p.argInt(0));
            return u == null ? ApiMobile.usuarioDesconhecido() : Resposta.json(respostaIss(u, null));
        }
        if (p.e("POST", "/api/v4/issfixo")) {
            JsonObject b = p.json();
            JsonObject u = mobile.usuarioPorId(inteiro(b, "usuarioId"));
            if (u == null) return ApiMobile.usuarioDesconhecido();
            JsonObject i = inscricao(str(b, "inscricaoMunicipal"), true);
            if (i == null) return Resposta.erro(404, "Inscrição municipal não encontrada.");
            if (!digitos(str(i, "documento")).equals(digitos(str(b, "numero")))) {
                return Resposta.erro(403, "O " + (inteiro(i, "tipoDocumento") == 2 ? "CNPJ" : "CPF") + " não corresponde à inscrição.");
            }
            List<Integer> minhas = vinculosIss.computeIfAbsent(inteiro(u, "id"), k -> new ArrayList<>());
            if (minhas.contains(inteiro(i, "id"))) return Resposta.erro(409, "Esta inscrição já está na sua lista.");
            minhas.add(inteiro(i, "id"));
            return Resposta.json(respostaIss(u, "Inscrição adicionada."));
        }
        if (p.e("DELETE", "/api/v4/issfixo/*/*")) {
            JsonObject u = mobile.usuarioPorId(p.argInt(1));
            if (u == null) return ApiMobile.usuarioDesconhecido();
            if (!vinculosIss.getOrDefault(p.argInt(1), new ArrayList<>()).remove(Integer.valueOf(p.argInt(0)))) {
                return Resposta.erro(404, "Inscrição não encontrada na sua lista.");
            }
            return Resposta.json(respostaIss(u, "Inscrição removida."));
        }
        if (p.e("GET", "/api/v4/issfixo/recalcular/*/*/*")) {
            JsonObject u = mobile.usuarioPorId(p.argInt(0));
            if (u == null) return ApiMobile.usuarioDesconhecido();
            JsonObject i = inscricao(p.arg(1), true);
            LocalDate data = lerData(p.arg(2));
            if (i == null || !vinculosIss.getOrDefault(p.argInt(0), new ArrayList<>()).contains(inteiro(i, "id"))) {
                return Resposta.erro(404, "Inscrição não encontrada na sua lista.");
            }
            if (data == null) return Resposta.erro(400, "Data de pagamento inválida.");
            JsonObject r = respostaIss(u, "Valores recalculados para " + data(data) + ".");
            r.add("inscricoesMunicipais", el(Arrays.asList(impostoIss(i, data))));
            return Resposta.json(r);
        }
        if (p.e("POST", "/api/v4/issfixo/dam")) {
            JsonObject b = p.json();
            JsonObject i = inscricao(str(b, "inscricaoMunicipal"), true);
            if (mobile.usuarioPorId(inteiro(b, "usuarioId")) == null) return ApiMobile.usuarioDesconhecido();
            if (i == null || !vinculosIss.getOrDefault(inteiro(b, "usuarioId"), new ArrayList<>()).contains(inteiro(i, "id"))) {
                return Resposta.erro(404, "Inscrição não encontrada na sua lista.");
            }
            return dam(b, "ISS Fixo " + hoje().getYear() + " - Inscrição " + str(i, "inscricaoMunicipal"), str(i, "nome"),
                    str(i, "inscricaoMunicipal"), impostoIss(i, null), lista(b, "parcelas"), null, new JsonArray());
        }
        return null;
    }

    // ---- DAM ----

    /** Soma as parcelas pedidas (com encargos até o vencimento pedido) e gera PDF ou Pix. */
    private Resposta dam(JsonObject pedido, String titulo, String descricao, String identificacao,
                         JsonObject imposto, JsonArray numeros, JsonObject lixo, JsonArray numerosLixo) {
        LocalDate venc = lerData(str(pedido, "vencimento") != null ? str(pedido, "vencimento") : str(pedido, "dataPagamento"));
        if (venc == null || venc.isBefore(hoje())) return Resposta.erro(400, "Data de vencimento inválida.");
        if (numeros.size() + numerosLixo.size() == 0) return Resposta.erro(400, "Selecione ao menos uma parcela.");
        double total = 0;
        List<String> linhas = new ArrayList<>(Arrays.asList("Prefeitura Municipal de Curitiba", "Documento de Arrecadacao Municipal (DAM)",
                "", titulo, descricao, ""));
        for (int k = 0; k < 2; k++) {
            JsonObject imp = k == 0 ? imposto : lixo;
            for (JsonElement n : k == 0 ? numeros : numerosLixo) {
                JsonObject parcela = null;
                for (JsonElement x : lista(imp, "parcelas")) if (inteiro(x.getAsJsonObject(), "numero") == n.getAsInt()) parcela = x.getAsJsonObject();
                if (parcela == null) return Resposta.erro(404, "Parcela " + n.getAsInt() + " não existe.");
                if (bool(parcela, "pago")) return Resposta.erro(409, "Parcela " + n.getAsInt() + " já está paga.");
                double v = arredondar(comEncargos(num(parcela, "valor"), lerData(str(parcela, "dataVencimento")), venc));
                total += v;
                linhas.add(str(imp, "nome") + " - parcela " + (n.getAsInt() == 0 ? "unica" : n.getAsInt()) + " (venc. "
                        + str(parcela, "dataVencimento") + "): R$ " + reais(v));
            }
        }
        total = arredondar(total);
        String aaaammdd = venc.toString().replace("-", "");
        if (bool(pedido, "pix")) {
            String codigo = Arquivos.pix(total, "DAM" + digitos(identificacao) + aaaammdd);
            return Resposta.json(obj("arquivo", Base64.getEncoder().encodeToString(Arquivos.pngDoCodigo(codigo)), "linhaDigitavel", codigo));
        }
        String linha = Arquivos.linhaDigitavel(total, aaaammdd, identificacao + numeros + numerosLixo);
        linhas.addAll(Arrays.asList("", "Vencimento: " + data(venc), "Valor total: R$ " + reais(total), "", linha));
        return Resposta.json(obj("arquivo", Base64.getEncoder().encodeToString(Arquivos.pdf(linhas)), "linhaDigitavel", linha));
    }
}
