/*
 * STAND-IN para os servidores da Prefeitura de Curitiba e para o Google Directions. NÃO é nenhum
 * servidor real: é um servidor HTTP local (com.sun.net.httpserver do JDK + Gson) que responde às
 * chamadas do app quando a propriedade ici.servidor aponta para ele. O app troca
 * https://HOST/caminho por http://127.0.0.1:PORTA/HOST/caminho, então aqui a primeira parte do
 * caminho diz qual backend responde (api-mobile, portal, 156, URBS, endereços, api-app, Google) e
 * o resto vai para a classe daquele backend.
 *
 * Os dados vêm de stubs/server/data (JSON lidos na partida). O que o app acrescenta ou remove
 * (imóveis, inscrições, estante, check-in, bairros, tópicos, presença...) fica só na memória
 * enquanto o servidor roda. As chamadas de token emitem tokens aleatórios e as demais recusam um
 * Authorization que não foi emitido aqui.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ServidorStandIn {

    private final HttpServer http;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    final Dados dados;
    /**
     * Tokens emitidos, por serviço ("mobile", "portal", "156", "endereco", "aprendere"). Estático:
     * vale para toda a JVM, como um servidor que lembra os tokens ao reiniciar (o app guarda o
     * token em memória estática e em SharedPreferences).
     */
    private static final Map<String, Set<String>> tokens = new ConcurrentHashMap<>();
    private final Map<String, Backend> backends = new HashMap<>();

    private ServidorStandIn(int porta) throws IOException {
        dados = new Dados(Dados.acharPasta());
        ApiMobile mobile = new ApiMobile(this);
        backends.put("api-mobile.example", mobile);
        backends.put("api.curitiba.pr.gov.br", new Portal(this));
        Ouvidoria156 o156 = new Ouvidoria156(this);
        backends.put("api-ouvidoria.example", o156);
        backends.put("transporteservico.urbs.curitiba.pr.gov.br", new Urbs(this, o156));
        backends.put("api-address.example", new Enderecos(this));
        backends.put("api-app.example", new ApiApp(this));
        backends.put("maps.googleapis.com", new GoogleDirections(this, o156));
        backends.put("media.example", new Midia(this));
        backends.put("autenticacao-ecidadao.curitiba.pr.gov.br", new ECidadao(this, mobile));
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), porta), 0);
        http.createContext("/", this::atender);
        http.setExecutor(executor);
        http.start();
    }

    /** Sobe o servidor numa porta livre de 127.0.0.1. */
    public static ServidorStandIn iniciar() {
        return iniciar(0);
    }

    public static ServidorStandIn iniciar(int porta) {
        try {
            return new ServidorStandIn(porta);
        } catch (IOException e) {
            throw new IllegalStateException("Não foi possível iniciar o servidor stand-in", e);
        }
    }

    /** Ex.: "http://127.0.0.1:40123", o valor para ici.servidor. */
    public String getUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** Uma url https://host/caminho dos dados servida por este servidor: URL/host/caminho. */
    String local(String url) {
        return url == null ? null : getUrl() + "/" + url.substring(url.indexOf("://") + 3);
    }

    public void parar() {
        http.stop(0);
        executor.shutdownNow();
    }

    /**
     * Texto do QR Code de redefinição de senha que o e-Cidadão mostraria para o CPF (o app lê e
     * manda a /usuario/descriptografar-dados-cidadao). Null se o CPF não é de um usuário.
     */
    public String emitirQrCodeRedefinicao(String cpf) {
        return ((ApiMobile) backends.get("api-mobile.example")).emitirQrCodeRedefinicao(cpf);
    }

    /** Como uma versão nova publicada: /validarbuild passa a recusar builds abaixo deste. */
    public void exigirVersaoMinima(String plataforma, int build) {
        dados.usuarios.getAsJsonObject("versaoMinima").addProperty(plataforma, build);
    }

    String emitirToken(String servico) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.computeIfAbsent(servico, k -> ConcurrentHashMap.newKeySet()).add(token);
        return token;
    }

    boolean tokenValido(String servico, String token) {
        Set<String> emitidos = tokens.get(servico);
        return token != null && emitidos != null && emitidos.contains(token.trim());
    }

    /** Null se o Authorization foi emitido para o serviço; senão a resposta 401. */
    Resposta exigirToken(String servico, Pedido p, boolean bearer) {
        String auth = p.autorizacao();
        if (bearer) {
            auth = auth != null && auth.toLowerCase().startsWith("bearer ") ? auth.substring(7) : null;
        }
        if (tokenValido(servico, auth)) {
            return null;
        }
        return Resposta.erro(401, "Token de acesso inválido ou expirado.");
    }

    private void atender(HttpExchange troca) throws IOException {
        Resposta r;
        try {
            Pedido p = new Pedido(troca);
            Backend b = backends.get(p.host);
            if (b == null) {
                r = Resposta.erro(404, "Host desconhecido neste stand-in: " + p.host);
            } else {
                synchronized (this) {
                    r = b.atender(p);
                }
                if (r == null) {
                    r = Resposta.erro(404, "Recurso não encontrado: " + p.metodo + " " + p.caminho);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            r = Resposta.erro(500, "Erro no stand-in: " + e);
        }
        troca.getResponseHeaders().set("Content-Type", r.tipo);
        troca.sendResponseHeaders(r.status, r.corpo.length == 0 ? -1 : r.corpo.length);
        try (OutputStream os = troca.getResponseBody()) {
            os.write(r.corpo);
        }
    }

    /** Uma classe por backend: devolve null quando o caminho não é dele (vira 404). */
    abstract static class Backend {
        final ServidorStandIn servidor;
        final Dados dados;

        Backend(ServidorStandIn servidor) {
            this.servidor = servidor;
            this.dados = servidor.dados;
        }

        abstract Resposta atender(Pedido p) throws Exception;
    }

    /** Imagens e vídeos dos dados (https://media.example/...): arquivos gerados aqui mesmo. */
    static class Midia extends Backend {
        Midia(ServidorStandIn s) {
            super(s);
        }

        Resposta atender(Pedido p) {
            if (!p.metodo.equals("GET")) return null;
            if (p.caminho.endsWith(".png")) return Resposta.bytes("image/png", Arquivos.png(p.caminho));
            if (p.caminho.endsWith(".mp4")) return Resposta.bytes("video/mp4", Arquivos.mp4());
            return null;
        }
    }

    /** Só a página que mostraria o QR Code de redefinição de senha (texto do QR). */
    static class ECidadao extends Backend {
        private final ApiMobile mobile;

        ECidadao(ServidorStandIn s, ApiMobile mobile) {
            super(s);
            this.mobile = mobile;
        }

        Resposta atender(Pedido p) {
            if (!p.e("GET", "/redefinir-senha/qrcode")) return null;
            String qr = mobile.emitirQrCodeRedefinicao(p.param("cpf"));
            return qr == null ? Resposta.erro(404, "CPF não cadastrado no e-Cidadão.") : Resposta.texto(qr);
        }
    }

    public static void main(String[] args) throws Exception {
        ServidorStandIn s = iniciar(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(s.getUrl());
        System.out.flush();
        Thread.currentThread().join();
    }
}
