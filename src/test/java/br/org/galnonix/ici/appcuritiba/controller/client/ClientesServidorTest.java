/*
 * Calls the app's HTTP clients and tasks directly, without any screen, against the class-wide
 * ServidorStandIn from ServidorDeTeste. Each test checks parsed responses and the messages carried
 * by BaseClientException. Two helpers control the API key cache: chaveGuardada reads the stored
 * key JSON from shared preferences. guardarChave writes an ApiKey there and clears the static
 * apiKey field of AppCuritibaClientAuth by reflection, so the next request must load the key from
 * preferences instead of memory.
 */
package br.org.galnonix.ici.appcuritiba.controller.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import br.org.galnonix.ici.appcuritiba.ServidorDeTeste;
import br.org.galnonix.ici.appcuritiba.controller.client.request.onibus.CartaoTransporteRequest;
import br.org.galnonix.ici.appcuritiba.controller.client.response.noticia.NoticiasResponse;
import br.org.galnonix.ici.appcuritiba.controller.client.response.onibus.CartoesCpfResponse;
import br.org.galnonix.ici.appcuritiba.controller.client.response.onibus.CartoesURBSResponse;
import br.org.galnonix.ici.appcuritiba.controller.client.response.saude.DadosSaudeResponse;
import br.org.galnonix.ici.appcuritiba.controller.task.onibus.CartaoTransporteTask;
import br.org.galnonix.ici.icilibrary.controller.task.MapaLocalTask;
import br.org.galnonix.ici.icilibrary.model.endereco.EnderecoModel;
import br.org.galnonix.ici.icilibrary.controller.client.ApiKey;
import br.org.galnonix.ici.icilibrary.controller.client.BaseClientException;

import com.google.gson.Gson;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Os clientes do app contra o servidor stand-in: token, listas pelo documento e erros. */
@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("unchecked")
public class ClientesServidorTest {

    @ClassRule
    public static ServidorDeTeste servidor = new ServidorDeTeste();

    /**
     * CPF used by the tests that expect data; the server returns two transport cards and health
     * appointments for it.
     */
    private static final String CPF = "52998224725";

    /**
     * Returns the stored ApiKey JSON, or null when no key was saved.
     */
    private static String chaveGuardada() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("PREFERENCE_MOBILE_API", Context.MODE_PRIVATE)
                .getString("PREFERENCE_MOBILE_API_KEY_release", null);
    }

    /**
     * commit writes synchronously, so the client sees the new entry. Clearing the static field
     * (set with null as the target) stops a key cached in memory from hiding it; the preferences
     * are written before the field is cleared.
     */
    private static void guardarChave(String chave, long expira) throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("PREFERENCE_MOBILE_API", Context.MODE_PRIVATE).edit()
                .putString("PREFERENCE_MOBILE_API_KEY_release", new Gson().toJson(new ApiKey(chave, expira))).commit();
        Field f = AppCuritibaClientAuth.class.getDeclaredField("apiKey");
        f.setAccessible(true);
        f.set(null, null);
    }

    @Test
    public void apiMobileReusaOTokenListaPeloCpfEDevolveOErroDoServidor() throws Exception {
        // Expiry 0 is long past, so the first request must obtain a token and store it.
        guardarChave("", 0);
        DadosSaudeResponse saude = new AppCuritibaClient(true).doGet("/api/v4/saude/inicio/" + CPF, null, DadosSaudeResponse.class);
        String chave = chaveGuardada();
        assertNotNull(chave);
        assertTrue(saude.sucesso);
        assertFalse(saude.entidade.agendamentos.isEmpty());

        new AppCuritibaClient(true).doGet("/api/v4/saude/inicio/" + CPF, null, DadosSaudeResponse.class);
        // The second call reused the stored token, leaving the saved JSON unchanged.
        assertEquals(chave, chaveGuardada());
        try {
            new AppCuritibaClient(true).doGet("/api/v4/saude/inicio/00000000000", null, DadosSaudeResponse.class);
            fail();
        } catch (BaseClientException e) {
            // The server's error text becomes the exception message.
            assertEquals("CPF não cadastrado.", e.getMessage());
        }
    }

    @Test
    public void chaveGuardadaPertoDeExpirarERenovadaEDistanteEMantida() throws Exception {
        // 29 minutes ahead (1,740,000 ms) is close enough to expiry to force a new key; 2 hours
        // ahead (7,200,000 ms) keeps the saved one.
        guardarChave("chave-antiga", System.currentTimeMillis() + 29 * 60 * 1000);
        assertNotEquals("chave-antiga", AppCuritibaClientAuth.getAuthenticationKey());

        guardarChave("chave-valida", System.currentTimeMillis() + 2 * 60 * 60 * 1000);
        assertEquals("chave-valida", AppCuritibaClientAuth.getAuthenticationKey());
    }

    @Test
    public void portalDetalhaANoticiaPedidaERecusaNoticiaDesconhecida() throws Exception {
        NoticiasResponse noticia = new AppCuritibaApiPortalClient(true).doGet("/api/v2/noticias/9001", null, NoticiasResponse.class);
        // The detail answer echoes the requested id in codigoExterno.
        assertEquals(9001, noticia.codigoExterno);
        try {
            new AppCuritibaApiPortalClient(true).doGet("/api/v2/noticias/123456", null, NoticiasResponse.class);
            fail();
        } catch (BaseClientException e) {
            assertEquals("Notícia não encontrada.", e.getMessage());
        }
    }

    @Test
    public void curitiba156ListaOsCartoesDoCpfEOsDeUmCpfSemCartoesVemVazios() throws Exception {
        // doGet156 returns an untyped result that is cast to the list, hence the class-wide
        // unchecked suppression.
        List<CartoesCpfResponse> cartoes = (List<CartoesCpfResponse>) new Curitiba156Client()
                .doGet156("CartoesPorCpf", "", new CartaoTransporteRequest(CPF), CartoesCpfResponse.class, true);
        assertEquals(2, cartoes.size());
        assertEquals("1234567890", cartoes.get(0).numero);
        List<CartoesCpfResponse> nenhum = (List<CartoesCpfResponse>) new Curitiba156Client()
                .doGet156("CartoesPorCpf", "", new CartaoTransporteRequest("11144477735"), CartoesCpfResponse.class, true);
        // A CPF without cards yields an empty list, not an error.
        assertTrue(nenhum.isEmpty());
    }

    @Test
    public void urbsEEnderecoRespondemPeloQueOAppEnvia() throws Exception {
        CartaoTransporteTask cartoes = new CartaoTransporteTask(null, CartaoTransporteTask.BUSCAR_CARTAO_URBS, "", CPF);
        cartoes.execute();
        // The task reads from the server and leaves its response in result; the context passed
        // here is null.
        assertEquals(2, ((CartoesURBSResponse) cartoes.result).cartoes.size());
        try {
            // A malformed cpf parameter makes the server answer with an error that surfaces as the
            // exception message.
            new URBSClient().doGet("getCartoesPorCpf.php?cpf=123&c=aa183", CartoesURBSResponse.class);
            fail();
        } catch (BaseClientException e) {
            assertEquals("CPF inválido.", e.getMessage());
        }

        MapaLocalTask busca = new MapaLocalTask(null, "Rua XV de Novembro", true, "YOUR_LICENSE_CODE");
        busca.execute();
        List<EnderecoModel> enderecos = (List<EnderecoModel>) busca.result;
        assertFalse(enderecos.isEmpty());
        for (EnderecoModel e : enderecos) {
            // Uppercasing Logradouro makes the comparison case-insensitive; the failure message is
            // the offending street name.
            assertTrue(e.Logradouro, e.Logradouro.toUpperCase().contains("XV DE NOVEMBRO"));
        }
    }
}
