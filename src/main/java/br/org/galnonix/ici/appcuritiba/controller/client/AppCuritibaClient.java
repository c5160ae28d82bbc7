/*
 * HTTP client for the mobile API. It supplies BaseClient with the base URL, the exception type to
 * raise and the request headers, and holds the relative endpoint paths that callers pass in. When
 * built with authentication, it obtains a key from AppCuritibaClientAuth once, in the constructor,
 * and sends it as the Authorization header on requests made through this instance.
 * AppCuritibaClientAuth itself builds an instance without authentication to request that key, so
 * the token call does not depend on an existing key.
 */
package br.org.galnonix.ici.appcuritiba.controller.client;

import br.org.galnonix.ici.icilibrary.controller.client.BaseClient;
import br.org.galnonix.ici.icilibrary.controller.util.Util;

import java.net.URLConnection;

public class AppCuritibaClient<T> extends BaseClient {

    /**
     * Endpoint paths relative to getBaseUrl. The names in braces, such as {id}, {cpf} or
     * {usuarioId}, are placeholders for values that must be substituted before use. Some paths
     * also carry their query string.
     */
    public static final String APLICATIVOS_BUSCAR_APLICATIVO = "/api/v4/aplicativos/buscarAplicativo/{id}/2";
    /**
     * AppCuritibaClientAuth.auth posts to this token endpoint through an unauthenticated client.
     */
    public static final String APPCURITIBA_AUTENTICAR = "/api/v4/gerartoken";
    public static final String APRENDERE_INICIO = "/api/v4/aprendere/inicio?cpf={cpf}";
    public static final String APRENDERE_CURSOS = "/api/v4/aprendere/cursos?numeroCursos={numeroCursos}&token={token}";
    public static final String APRENDERE_AGENDA = "/api/v4/aprendere/agenda?participanteId={participanteId}&token={token}";
    public static final String APRENDERE_AGENDA_DETALHES = "/api/v4/aprendere/agenda-detalhes?participanteId={participanteId}&gradeId={gradeId}&ead={ead}&token={token}";
    public static final String APRENDERE_PRESENCA = "/api/v4/aprendere/presenca";
    public static final String BOLETIM_BAIRROS_VINCULADOS = "/api/v4/boletim/bairros-vinculados/{usuarioId}/_android";
    public static final String BOLETIM_LISTAR_BOLETIM = "/api/v4/boletim/lista-boletim/{usuarioId}";
    public static final String BOLETIM_VINCULAR_USUARIO_BAIRRO = "/api/v4/boletim/vinculo-usuario-bairro";
    public static final String BOLETIM_REGIONAL_VINCULO = "/api/v4/boletim/regional-bairro-vinculo/{usuarioId}/_android";
    public static final String BOLETIM_BAIRRO_LOGRADOURO = "/api/v4/boletim/bairro-logradouro";
    public static final String CENTRAL_156 = "/api/v4/central156/{cpf}";
    public static final String CONFIRMA_VALIDACAO_FACIAL = "/api/v4/reconhecimentoFacial/confirmar-validacao-facial";
    public static final String GET_QRCODE = "/api/v4/usuario/gerar-qrcode/{guidEcidadao}";
    public static final String INICIO = "/api/v4/inicio/minhaPrefs/2/{usuarioApp}/{cpf}";
    public static final String ISS_FIXO_RECALCULAR = "/api/v4/issfixo/recalcular/{usuarioId}/{inscricaoMunicipal}/{dataPagamento}";
    public static final String ISS_FIXO_INICIO = "/api/v4/issfixo/inicio/{usuarioId}";
    public static final String ISS_FIXO_DAM = "/api/v4/issfixo/dam";
    public static final String ISS_FIXO_ADICIONAR = "/api/v4/issfixo";
    public static final String ISS_FIXO_REMOVER = "/api/v4/issfixo/{id}/{usuarioId}";
    public static final String LIVRO_ATUALIZAR_DATA_VISUALIZACAO = "/api/v4/livro/atualizar-data-visualizacao/{usuarioId}/{livroId}";
    public static final String LIVRO_BAIXAR = "/api/v4/livro/baixar/{usuarioId}/{livroId}";
    public static final String LIVRO_DETALHAR = "/api/v4/livro/detalhar/{usuarioId}/{livroId}";
    public static final String LIVRO_LIVROS_DISPONIVEIS = "/api/v4/livro/listar-disponiveis/{usuarioId}";
    public static final String LIVRO_LISTAR_LOCAIS = "/api/v4/livro/listar-locais/{usuarioId}";
    public static final String LIVRO_MINHA_ESTANTE = "/api/v4/livro/minha-estante/{usuarioId}";
    public static final String LIVRO_REMOVER_ESTANTE = "/api/v4/livro/remover-estante/{usuarioId}/{livroId}";
    public static final String LIVRO_RESGATAR = "/api/v4/livro/resgatar/{usuarioId}/{qrCode}";
    public static final String MULTIMIDIA_STORIES = "/api/v4/stories/listar";
    public static final String NOTIFICACOES_BUSCAR = "/api/v4/notificacoes/buscar/{id}/{usuarioId}";
    public static final String NOTIFICACOES_AVISOS_NOTIFICACAO = "/api/v4/notificacoes/listaravisosnotificacoes/{usuarioId}";
    public static final String PARQUE_CHECK_IN = "/api/v4/parque/checkin";
    public static final String PARQUE_CHECK_OUT = "/api/v4/parque/checkout";
    public static final String PARQUE_ESTENDER_PERMANENCIA = "/api/v4/parque/estenderPermanencia";
    public static final String PARQUE_INICIO = "/api/v4/parque/inicio/{usuarioId}?latitude={latitude}&longitude={longitude}";
    public static final String PARQUE_PESQUISA = "/api/v4/parque/pesquisa?pesquisa={parque}&quantidade={quantidade}";
    public static final String QR_CODE = "/api/v4/usuario/descriptografar-dados-cidadao";
    public static final String RETORNA_COMPARACAO_FACE = "/api/v4/reconhecimentoFacial/retorna-comparacao-face";
    public static final String SAUDE_INICIO = "/api/v4/saude/inicio/{cpf}";
    public static final String SAUDE_MENSAGENS = "/api/v4/saude/mensagens/{cpf}";
    public static final String TRIBUTOS_USUARIO = "/api/v4/tributos/{cpf}";
    public static final String TRIBUTOS_DAM = "/api/v4/dam";
    public static final String TRIBUTOS_ADICIONAR_IMOVEL = "/api/v4/tributos";
    public static final String TRIBUTOS_REMOVER_IMOVEL = "/api/v4/tributos/{id}";
    public static final String VALIDA_BUILD = "/api/v4/validarbuild";
    public static final String USUARIO_ATUALIZAR_TOPICO = "/api/v4/usuario/atualizar-topico";
    public static final String USUARIO_CADASTRO = "/api/v4/usuario/cadastro";
    public static final String USUARIO_EXCLUIR_TOPICO = "/api/v4/usuario/excluir-topico";
    public static final String USUARIO_SAIR = "/api/v4/usuario/sair";
    public static final String USUARIO_TOKEN_FIREBASE = "/api/v4/usuario/token-firebase";
    private static final String VERSAO_API = "v4";

    /**
     * Authorization value for this instance. It stays null when the constructor ran without
     * authentication. It is fixed at construction, so a long-lived instance keeps sending the key
     * it got then, even after the cached key is refreshed.
     */
    private String key = null;

    /**
     * With doAutenticacao true, a missing or empty key from AppCuritibaClientAuth makes
     * construction fail with an exception, so no authenticated client exists without a key. With
     * false, nothing is fetched.
     */
    public AppCuritibaClient(boolean doAutenticacao) throws Exception {
        if (doAutenticacao) {
            key = AppCuritibaClientAuth.getAuthenticationKey();
            if (!Util.temValor(key)) {
                throw new Exception("");
            }
        }
    }

    @Override
    protected String getBaseUrl() {
        // Host prepended to the endpoint paths above.
        return "https://api-mobile.example";
    }

    @Override
    protected AppCuritibaBaseClientException getBaseException(String msg) {
        return new AppCuritibaBaseClientException(msg);
    }

    @Override
    protected void setHeaders(URLConnection con) throws Exception {
        // The key is sent as is, with no scheme prefix, and only when it has a value.
        if (Util.temValor(key))
            con.setRequestProperty("Authorization", key);

        // Failures while setting the base headers are printed and swallowed, so the request still
        // goes out with whatever headers were already set.
        try {
            super.setHeaders(con);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
