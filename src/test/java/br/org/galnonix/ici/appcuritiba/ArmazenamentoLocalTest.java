/*
 * Robolectric tests of local storage. The database creates its tables and stores bus lines, which
 * can be found by id, by a name filter, and by favourite flag after reopening. The saved tab order
 * is checked to round-trip through shared preferences, with a default written on first read. The
 * bulletin neighbourhood list is checked to be null before any save and empty after a response
 * with none.
 */
package br.org.galnonix.ici.appcuritiba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import br.org.galnonix.ici.appcuritiba.controller.TemaDeInteresse.TemaEnum;
import br.org.galnonix.ici.appcuritiba.controller.client.response.boletim.BoletimBairrosVinculadosResponse;
import br.org.galnonix.ici.appcuritiba.model.database.DataBase;
import br.org.galnonix.ici.appcuritiba.model.onibus.LinhaOnibus;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** O armazenamento local em que as linhas de onibus, os enderecos e as preferencias se apoiam. */
@RunWith(RobolectricTestRunner.class)
public class ArmazenamentoLocalTest {

    /**
     * Builds a line with fixed values in the fields the tests do not check, so every inserted row
     * has all its columns filled.
     */
    private static LinhaOnibus linha(String id, String nome, String categoria) {
        LinhaOnibus linha = new LinhaOnibus();
        linha.id = id;
        linha.nome = nome;
        linha.categoria = categoria;
        linha.somenteCartao = "N";
        linha.cor = "azul";
        linha.tarifa = "6,00";
        return linha;
    }

    @Test
    public void bancoCriaTabelasELinhasSaoAchadasPorCodigoNomeSemAcentoEFavorita() throws Exception {
        DataBase.startDataBase();
        List<String> tabelas = new ArrayList<>();
        // Table names are read from sqlite_master, so the check covers what the schema actually
        // created.
        try (Cursor c = DataBase.getReadDatabase().rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'", null)) {
            while (c.moveToNext()) tabelas.add(c.getString(0));
        }
        assertTrue(tabelas.toString(), tabelas.containsAll(Arrays.asList("ESTADO", "CIDADE", "TIPOLOGRADOURO", "ENDERECO", "BAIRRO", "LINHA_ONIBUS")));

        LinhaOnibus ligeirao = linha("500", "Ligeirão Boqueirão", "LIGEIRÃO");
        LinhaOnibus interbairros = linha("010", "Interbairros I", "INTERBAIRROS");
        LinhaOnibus.insertList(Arrays.asList(ligeirao, interbairros));

        assertEquals("500", LinhaOnibus.getLinhaById("500").id);
        // The filter is lower case and has no accents while the stored name has an accent, so a
        // single match shows the search ignores both.
        List<LinhaOnibus> porNome = LinhaOnibus.getListLinhaByFiltro("ligeirao boqueirao", false);
        assertEquals(1, porNome.size());
        assertEquals("500", porNome.get(0).id);

        LinhaOnibus.setFavorita(interbairros, true);
        // Closing and reopening the database shows the favourite flag was written to storage and
        // not only to the object.
        DataBase.getWriteDatabase().close();
        DataBase.startDataBase();
        // A null filter with true returns only favourites: one of the two inserted lines.
        List<LinhaOnibus> favoritas = LinhaOnibus.getListLinhaByFiltro(null, true);
        assertEquals(1, favoritas.size());
        assertEquals("010", favoritas.get(0).id);
    }

    @Test
    public void listaDeTemasSalvaVoltaNaOrdemESemNenhumaSalvaOPadraoESalvo() throws Exception {
        // listaDeTemas is a static cache; setting it to null through reflection forces
        // getListaTemas to read preferences again.
        Field cache = AppCuritiba.class.getDeclaredField("listaDeTemas");
        cache.setAccessible(true);
        cache.set(null, null);
        List<TemaEnum> padrao = AppCuritiba.getListaTemas();
        // With nothing saved, the default is every TemaEnum value in declaration order, and
        // reading it also writes it to preferences.
        assertEquals(Arrays.asList(TemaEnum.values()), padrao);
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences(AppCuritiba.PREFERENCES_TEMAS_INTERESSE, Context.MODE_PRIVATE)
                .contains(AppCuritiba.PREFERENCES.LISTA_TEMA_DE_INTERESSE));

        List<TemaEnum> nova = Arrays.asList(TemaEnum.INTEGRADOS, TemaEnum.MINHAPREFS, TemaEnum.SERVICOS, TemaEnum.DESTAQUES, TemaEnum.CATEGORIAS);
        AppCuritiba.saveListDeTemasProperties(nova);
        // The saved order comes back unchanged, not sorted.
        assertEquals(nova, AppCuritiba.getListaTemas());
    }

    @Test
    public void bairrosDoBoletimSaoNulosAntesDeSalvarEVaziosAposRespostaSemBairros() {
        assertNull(AppCuritiba.getBairrosBoletim());
        // A response with no neighbourhoods still writes an empty list, so null (never saved) and
        // empty stay distinct.
        AppCuritiba.escreverTopicoBairro(new BoletimBairrosVinculadosResponse());
        assertEquals(0, AppCuritiba.getBairrosBoletim().size());
    }
}
