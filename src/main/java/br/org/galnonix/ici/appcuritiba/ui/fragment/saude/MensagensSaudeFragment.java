/*
 * Shows the full list of health messages, loaded by a SaudeTask with id 527. carregar starts the
 * task only when no response is cached. postExecuteTask caches a matching response, and
 * carredarDadosSaudeTela either hands its messages to the adapter or shows the empty-state
 * template. refreshCard clears the cache to force a reload, while onResume reuses it. A button
 * opens the Saúde Já app when it is installed and its store page otherwise.
 */
package br.org.galnonix.ici.appcuritiba.ui.fragment.saude;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.org.galnonix.ici.appcuritiba.R;
import br.org.galnonix.ici.appcuritiba.controller.client.response.integrado.IntegradoResponse;
import br.org.galnonix.ici.appcuritiba.controller.client.response.saude.DadosSaudeMensagensResponse;
import br.org.galnonix.ici.appcuritiba.controller.task.saude.SaudeTask;
import br.org.galnonix.ici.appcuritiba.ui.fragment.adapter.CardSaudeAdapter;
import br.org.galnonix.ici.appcuritiba.ui.fragment.base.BaseFragmentMainCardApp;
import br.org.galnonix.ici.icilibrary.controller.util.Util;

public class MensagensSaudeFragment extends BaseFragmentMainCardApp {

    private static final String TAG = "CARD_SAUDE_PRINCIPAL";
    private RecyclerView recyclerViewListaMensagensSaude;
    private CardSaudeAdapter adapter;
    /**
     * Cached response; null means the next carregar fetches again.
     */
    private DadosSaudeMensagensResponse dadosMensagensSaude;
    private View msgNot;
    private static final String uriLojaSaudeJa = "br.org.galnonix.ici.saudeja.curitiba";
    private Button btSaudeJa;

    @Override
    public String getTAG() {
        return TAG;
    }


    public static MensagensSaudeFragment newInstance() {
        MensagensSaudeFragment fragment = new MensagensSaudeFragment();
        fragment.setArguments();
        return fragment;
    }

    @Override
    protected void getLayoutField(View view) {
        recyclerViewListaMensagensSaude = view.findViewById(R.id.recycler_lista_mensagens_saude);
        msgNot = view.findViewById(R.id.template_sem_registro);
        btSaudeJa = view.findViewById(R.id.bt_saude_ja);
    }

    @Override
    protected void setFragmentArguments(Bundle args) {

    }

    @Override
    protected void setLayoutView(View view, Bundle savedInstanceState) {

        setTitle(getString(R.string.title_saude));
        // The label reflects the install state when the layout is built; chamarAppSaudeJa checks
        // again at click time.
        boolean isInstalled = Util.appInstalledOrNot(uriLojaSaudeJa, activity);
        btSaudeJa.setText(isInstalled? "Abrir Saúde Já" : "Instalar Saúde Já");

        // Created once and kept, so a recreated view reuses the same adapter and its data.
        if(adapter == null)
            adapter = new CardSaudeAdapter();

        recyclerViewListaMensagensSaude.setHasFixedSize(true);
        recyclerViewListaMensagensSaude.setLayoutManager(new LinearLayoutManager(activity));
        recyclerViewListaMensagensSaude.setAdapter(adapter);
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void setViewEvent(View view, Bundle savedInstanceState) {

        btSaudeJa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chamarAppSaudeJa();
            }
        });
    }

    @Override
    public void refreshCard() {
        dadosMensagensSaude = null;
        carregar();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mensagens_saude, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        carregar();
    }

    private void carregar() {
        if (dadosMensagensSaude == null){
            // The id 527 must match the case in postExecuteTask, and it differs from the 526 used
            // by the health card.
            getTaskService().addTask(new SaudeTask(this, 527, null ));
        }else {
            carredarDadosSaudeTela(dadosMensagensSaude);
        }
    }

    @Override
    public void postExecuteTask(Object result, int idTask) {

        switch (idTask){
            case 527:
                // A wrong or null result shows the empty template without caching anything, so the
                // next onResume tries again.
                if(result != null && result instanceof DadosSaudeMensagensResponse){
                    dadosMensagensSaude = (DadosSaudeMensagensResponse) result;
                    carredarDadosSaudeTela(dadosMensagensSaude);
                }else {
                    mostrarMensagensSemConteudo();
                }
                break;
            default:
                break;
        }
    }

    public void carredarDadosSaudeTela( DadosSaudeMensagensResponse dadosMensagensSaude ) {
        // A response with no entity, or with an empty message list, is handled the same way as a
        // missing one.
        if (dadosMensagensSaude != null && dadosMensagensSaude.entidade != null){
            if (dadosMensagensSaude.entidade != null && dadosMensagensSaude.entidade.size() > 0){
                mostrarMensagensComConteudo();
                adapter.setData(dadosMensagensSaude.entidade);
            }else {
                mostrarMensagensSemConteudo();
            }
        }else {
            mostrarMensagensSemConteudo();
        }
    }

    /**
     * Shows the template and clears the adapter, so messages from an earlier response are dropped.
     */
    private void mostrarMensagensSemConteudo() {
        msgNot.setVisibility(View.VISIBLE);
        adapter.setData(null);
    }

    /**
     * Both views are set here, so the result does not depend on which state was shown before.
     */
    private void mostrarMensagensComConteudo() {
        msgNot.setVisibility(View.GONE);
        recyclerViewListaMensagensSaude.setVisibility(View.VISIBLE);
    }

    /**
     * Checks the install state at click time, then opens either the app or its store page, passing
     * this fragment.
     */
    private void chamarAppSaudeJa() {
        boolean isInstalled = Util.appInstalledOrNot(uriLojaSaudeJa, activity);
        if (isInstalled){
            IntegradoResponse.abrirAplicativoExterno(this, uriLojaSaudeJa);
        }else {
            Util.abrirLojaAplicativoExterno(this, uriLojaSaudeJa);
        }
    }
}
