package br.org.galnonix.ici.appcuritiba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import br.org.galnonix.ici.appcuritiba.ui.activity.MainActivity;
import br.org.galnonix.ici.appcuritiba.ui.fragment.MainCardsFragment;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** O inicio do app: onboarding, versao, login do e-Cidadao e a tela principal (J01, J02, J03, J07). */
@RunWith(RobolectricTestRunner.class)
public class InicioTest {

    @ClassRule
    public static ServidorDeTeste servidor = new ServidorDeTeste();

    @Test
    public void loginComSessaoConhecidaChegaAoInicioComONomeDoUsuario() throws Exception {
        MainActivity main = FluxoDoApp.entrar("sessao-teste");
        FluxoDoApp.esperar(() -> main.getInicioResponse() != null);
        MainCardsFragment inicio = FluxoDoApp.fragmento(main, MainCardsFragment.class);
        assertNotNull(inicio);
        TextView nome = inicio.getView().findViewById(R.id.nome);
        assertEquals("Maria", nome.getText().toString());
        assertTrue(main.getInicioResponse() != null);
    }
}
