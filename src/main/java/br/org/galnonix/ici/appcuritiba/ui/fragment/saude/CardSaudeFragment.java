/*
 * Shows the health card: the user's first appointment and a list of messages, loaded by a
 * SaudeTask with id 526. carregar starts that task only when dadosSaude is empty. postExecuteTask
 * caches the response, and carredarDadosSaudeTela switches the appointment block, the message
 * block and the empty-state template on or off. refreshCard clears the cache to force a new load,
 * while onResume reuses it. GPS runs between onResume and onPause so that tapping the appointment
 * place can open a route from the current position, and a button opens the Saúde Já app or its
 * store page.
 */
package br.org.galnonix.ici.appcuritiba.ui.fragment.saude;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.org.galnonix.ici.appcuritiba.R;
import br.org.galnonix.ici.appcuritiba.controller.client.response.integrado.IntegradoResponse;
import br.org.galnonix.ici.appcuritiba.controller.client.response.saude.DadosSaudeResponse;
import br.org.galnonix.ici.appcuritiba.controller.task.saude.SaudeTask;
import br.org.galnonix.ici.appcuritiba.ui.activity.MainActivity;
import br.org.galnonix.ici.appcuritiba.ui.fragment.adapter.CardSaudeAdapter;
import br.org.galnonix.ici.appcuritiba.ui.fragment.base.BaseFragmentMainCardApp;
import br.org.galnonix.ici.icilibrary.controller.util.Util;
import br.org.galnonix.ici.icilibrary.ui.fragment.BaseFragment;

import com.google.android.gms.maps.model.LatLng;

public class CardSaudeFragment extends BaseFragmentMainCardApp {

    private static final String TAG = "CARD_SAUDE_PRINCIPAL";
    /**
     * Package name used both to check whether the app is installed and to open the app or its
     * store page.
     */
    private static final String uriLojaSaudeJa = "br.org.galnonix.ici.saudeja.curitiba";
    private RecyclerView recyclerViewMensagens;
    private CardSaudeAdapter adapter;
    private TextView txtLocalAgendamento;
    private TextView txtDataAgendamento;
    private TextView txtEspecialidadeAgendamento;
    /**
     * Last successful response; null means carregar must fetch again.
     */
    private DadosSaudeResponse dadosSaude;
    private View msgNot;
    private View mViewMensagens;
    private View mViewAgendamentos;
    private Button btnVerTodos;
    private Button btSaudeJa;
    /**
     * Address of the first appointment, used as the route destination by chamarRotaNoGoogleMaps.
     */
    private String destino;
    /**
     * The fragment passed to the helpers that open the external app, the store page or the map.
     */
    private final BaseFragment fragmento = this;

    @Override
    public String getTAG() {
        return TAG;
    }

    @Override
    protected void getLayoutField(View view) {
        txtLocalAgendamento = view.findViewById(R.id.txt_local_agendamento);
        txtDataAgendamento = view.findViewById(R.id.txt_data_agendamento);
        txtEspecialidadeAgendamento = view.findViewById(R.id.txt_especialidade_agendamento);
        recyclerViewMensagens = view.findViewById(R.id.recycler_mensagens);
        btSaudeJa = view.findViewById(R.id.bt_saude_ja);
        btnVerTodos = view.findViewById(R.id.btn_ver_todos);
        msgNot = view.findViewById(R.id.template_sem_registro);
        mViewMensagens = view.findViewById(R.id.view_mensagens);
        mViewAgendamentos = view.findViewById(R.id.view_agendamentos);

        ((MainActivity)activity).exibirBottomNavigationView();
        super.atualizarStatusBar(R.color.app_white);
        setTitle(getString(R.string.title_saude));
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void setFragmentArguments(Bundle args) {

    }

    @Override
    protected void setLayoutView(View view, Bundle savedInstanceState) {
        // The label is chosen once per layout, but chamarAppSaudeJa checks again at click time, so
        // installing or removing the app afterwards still leads to the right action.
        boolean isInstalled = Util.appInstalledOrNot(uriLojaSaudeJa, activity);
        btSaudeJa.setText(isInstalled? "Abrir Saúde Já" : "Instalar Saúde Já");


        // The adapter is created only once, so after the view is recreated the same adapter, with
        // whatever data it holds, is set on the new RecyclerView.
        if(adapter == null)
            adapter = new CardSaudeAdapter();

        recyclerViewMensagens.setHasFixedSize(true);
        recyclerViewMensagens.setLayoutManager(new LinearLayoutManager(activity));
        recyclerViewMensagens.setAdapter(adapter);
    }

    @Override
    protected void setViewEvent(View view, Bundle savedInstanceState) {
        btnVerTodos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) activity).navigatePage(R.id.action_navigation_saude_to_navigation_mensagens_saude, null);
            }
        });

        btSaudeJa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chamarAppSaudeJa();
            }
        });

        txtLocalAgendamento.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chamarRotaNoGoogleMaps();
            }
        });

    }

    private void chamarAppSaudeJa() {
        boolean isInstalled = Util.appInstalledOrNot(uriLojaSaudeJa, activity);
        if (isInstalled){
            IntegradoResponse.abrirAplicativoExterno(fragmento, uriLojaSaudeJa);
        }else {
            Util.abrirLojaAplicativoExterno(fragmento, uriLojaSaudeJa);
        }
    }

    @Override
    public void refreshCard() {
        dadosSaude = null;
        carregar();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_card_saude, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // GPS is started here and stopped in onPause, so a position is only gathered while the
        // card is in the foreground.
        activity.getGpsUtil().startGPS();
        carregar();
    }

    @Override
    public void onPause() {
        super.onPause();
        activity.getGpsUtil().stopGPS();
    }
    private void carregar() {
        if (dadosSaude == null){
            // The id 526 must match the case in postExecuteTask, which is how the result is routed
            // back to this card.
            getTaskService().addTask(new SaudeTask(this, 526, null ));
        }else {
            carredarDadosSaudeTela(dadosSaude);
        }
    }

    @Override
    public void postExecuteTask(Object result, int idTask) {

        switch (idTask){
            case 526:
                // Any other result, including null, shows the empty screen and leaves dadosSaude
                // null, so the next carregar fetches again; the swipe refresh is stopped in both
                // cases.
                if(result instanceof  DadosSaudeResponse){
                    dadosSaude = (DadosSaudeResponse) result;
                    carredarDadosSaudeTela(dadosSaude);
                }else {
                    mostrarTelaSemConteudo();
                }
                stopSwipeRefresh();
                break;
            default:
                break;
        }


    }

    public void carredarDadosSaudeTela( DadosSaudeResponse dadosSaude ) {

        // A failed response, or one with no entity, shows the same empty screen as a missing one.
        if (dadosSaude.sucesso && dadosSaude.entidade != null) {
            boolean semAgendamento = false;
            boolean semMensagem = false;
            // Only the first appointment is shown, and only if it is not null.
            if (dadosSaude.entidade.agendamentos != null && dadosSaude.entidade.agendamentos.size() > 0 && dadosSaude.entidade.agendamentos.get(0) != null){
                mostrarAgendamentoComConteudo();

                DadosSaudeResponse.Agendamento agendamento = dadosSaude.entidade.agendamentos.get(0);

                txtLocalAgendamento.setText(agendamento.nmEstabelecimento);
                txtDataAgendamento.setText(agendamento.dtHoraAgendamento);
                txtEspecialidadeAgendamento.setText(agendamento.dsTipoAgendamento);
                destino = agendamento.dsEnderecoUnidade;

            }else {
                mostrarAgendamentoSemConteudo();
                semAgendamento = true;
            }

            if (dadosSaude.entidade.mensagens != null && dadosSaude.entidade.mensagens.size() > 0){
                mostrarMensagensComConteudo();

                adapter.setData(dadosSaude.entidade.mensagens);
            }else {
                mostrarMensagensSemConteudo();
                semMensagem = true;
            }

            // The empty template appears only when both blocks are empty. For example, no
            // appointments but two messages hides the appointment block, shows the messages and
            // hides the template.
            boolean semConteudo = semAgendamento && semMensagem;

            if(semConteudo ){
                mostrarTelaSemConteudo();
            }else {
                msgNot.setVisibility(View.GONE);
            }
        }else {
            mostrarTelaSemConteudo();
        }
    }

    private void mostrarTelaSemConteudo() {
        msgNot.setVisibility(View.VISIBLE);
        mViewMensagens.setVisibility(View.GONE);
        mViewAgendamentos.setVisibility(View.GONE);
    }

    private void mostrarMensagensSemConteudo()   {
        mViewMensagens.setVisibility(View.GONE);
        // Clearing the adapter drops messages left from an earlier response.
        adapter.setData(null);
    }
    private void mostrarMensagensComConteudo()   {
        mViewMensagens.setVisibility(View.VISIBLE);
    }
    private void mostrarAgendamentoComConteudo() {
        mViewAgendamentos.setVisibility(View.VISIBLE);
    }

    private void mostrarAgendamentoSemConteudo() {
        mViewAgendamentos.setVisibility(View.GONE);
    }

    private void chamarRotaNoGoogleMaps() {
        LatLng coordenadaAtual = null;
        if (activity.getGpsUtil().getCoordenada() != null){
            coordenadaAtual = activity.getGpsUtil().getCoordenada().getCoordenada();
        }
        // A route needs both a GPS fix and a destination that is not blank; a destination made
        // only of spaces trims to length 0 and shows the toast instead.
        if (coordenadaAtual != null && (destino != null && destino.trim().length() > 0)){
            Util.callExternalMap(fragmento, coordenadaAtual,  destino);
        }else {
            showLongToast("Não foi possível abrir o mapa.");
        }
    }
}
