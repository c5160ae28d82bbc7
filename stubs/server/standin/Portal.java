package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import static standin.Dados.*;

/** https://api.curitiba.pr.gov.br (AppCuritibaApiPortalClient, /api/v2): notícias, eventos, busca. */
class Portal extends ServidorStandIn.Backend {

    Portal(ServidorStandIn s) {
        super(s);
    }

    Resposta atender(Pedido p) {
        if (p.e("POST", "/api/v2/gerartoken")) {
            if (str(p.json(), "codigoLicenca") == null) return Resposta.erro(400, "Código de licença não informado.");
            return Resposta.json(obj("cliente", "AppCuritiba", "sistema", "portal", "secret", servidor.emitirToken("portal")));
        }
        Resposta negado = servidor.exigirToken("portal", p, false);
        if (negado != null) return negado;
        String busca = p.param("Pesquisa");
        if (p.e("GET", "/api/v2/menu/listar") || p.e("GET", "/api/v2/menu/pesquisar")) {
            return Resposta.json(obj("noticias", noticias(busca, 0), "eventos", eventos(busca, 0, null, null)));
        }
        if (p.e("GET", "/api/v2/noticias/*")) {
            for (JsonObject n : noticias(null, 0)) if (p.arg(0).equals(str(n, "codigoExterno"))) return Resposta.json(n);
            return Resposta.erro(404, "Notícia não encontrada.");
        }
        if (p.e("GET", "/api/v2/noticias")) {
            return Resposta.json(ApiMobile.pagina((JsonArray) el(noticias(busca, p.paramInt("Regional", 0))),
                    p.paramInt("Pagina", 0), p.paramInt("QtdRegistros", 0)));
        }
        if (p.e("GET", "/api/v2/eventos")) {
            List<JsonObject> lista = eventos(busca, p.paramInt("IdfEvento", 0), lerData(p.param("DataInicio")), lerData(p.param("DataFim")));
            return Resposta.json(ApiMobile.pagina((JsonArray) el(lista), p.paramInt("Pagina", 0), p.paramInt("QtdRegistros", 0)));
        }
        if (p.e("GET", "/api/v2/locaisdeatendimento")) {
            String bairro = p.param("bairro");
            if (bairro == null || bairro.trim().isEmpty()) return Resposta.erro(400, "Informe o bairro.");
            int n = 0;
            for (JsonElement e : lista(dados.portal, "locaisAtendimento")) {
                if (normalizar(str(e.getAsJsonObject(), "bairro")).equals(normalizar(bairro))) n++;
            }
            return Resposta.json(obj("sucesso", true, "mensagem", n + " local(is) de atendimento em " + bairro + ".",
                    "dados", el(List.of(obj("quantidade", n)))));
        }
        return null;
    }

    /** Notícias da mais nova para a mais antiga; regional > 0 fica com as dela e as da cidade toda (0). */
    private List<JsonObject> noticias(String busca, int regional) {
        List<JsonObject> r = new ArrayList<>();
        for (JsonElement e : lista(dados.portal, "noticias")) {
            JsonObject n = e.getAsJsonObject();
            if (regional > 0 && inteiro(n, "regional") != 0 && inteiro(n, "regional") != regional) continue;
            if (busca != null && !contem(str(n, "titulo") + " " + str(n, "superSintese") + " " + str(n, "texto"), busca)) continue;
            r.add(obj("codigoExterno", inteiro(n, "codigoExterno"), "titulo", str(n, "titulo"), "tituloReduzido", str(n, "tituloReduzido"),
                    "superSintese", str(n, "superSintese"), "texto", str(n, "texto"),
                    "dataHora", dataDias(inteiro(n, "dias")) + " " + str(n, "hora"), "ordem", inteiro(n, "dias"),
                    "linkCompartilhamento", "https://www.curitiba.pr.gov.br/noticias/" + str(n, "codigoExterno"),
                    "linkImagem", str(n, "imagem"), "linkImagemThumb", str(n, "imagem")));
        }
        r.sort(Comparator.comparing(n -> -inteiro(n, "ordem")));
        r.forEach(n -> n.remove("ordem"));
        return r;
    }

    /**
     * Eventos por data; filtra por id (IdfEvento > 0), texto e intervalo de datas. Os "dias" dos
     * eventos contam do dia 1 do mes corrente, para que caiam no mes em que a agenda abre (ela vai
     * do dia 1 do mes corrente a 31 de dezembro) em qualquer data.
     */
    private List<JsonObject> eventos(String busca, int id, LocalDate de, LocalDate ate) {
        List<JsonObject> r = new ArrayList<>();
        for (JsonElement e : lista(dados.portal, "eventos")) {
            JsonObject ev = e.getAsJsonObject();
            LocalDate inicio = hoje().withDayOfMonth(1).plusDays(inteiro(ev, "dias")), fim = inicio.plusDays(inteiro(ev, "duracao"));
            if (id > 0 && inteiro(ev, "codigoExterno") != id) continue;
            if (busca != null && !contem(str(ev, "nome") + " " + str(ev, "titulo") + " " + str(ev, "eventoTema") + " " + str(ev, "local"), busca)) continue;
            if ((de != null && fim.isBefore(de)) || (ate != null && inicio.isAfter(ate))) continue;
            JsonObject o = ev.deepCopy();
            o.remove("dias");
            o.remove("duracao");
            o.remove("imagem");
            o.addProperty("dataInicio", data(inicio));
            o.addProperty("dataFim", data(fim));
            o.addProperty("diaSemana", inicio.getDayOfWeek().getDisplayName(TextStyle.FULL, new Locale("pt", "BR")));
            o.addProperty("linkCompartilhamento", "https://www.curitiba.pr.gov.br/eventos/" + str(ev, "codigoExterno"));
            o.addProperty("linkImagem", str(ev, "imagem"));
            o.addProperty("linkImagemThumb", str(ev, "imagem"));
            r.add(o);
        }
        r.sort(Comparator.comparing(o -> lerData(str(o, "dataInicio"))));
        return r;
    }
}
