/*
 * Shows a transport card's balance and statement, and lets the user block the card or cancel a
 * block. The card arrives as JSON under the "cartao" key and is written back under that key; the
 * views are filled from it, and loadData queues a request whose 1015 result replaces the balance
 * and fills the statement list. The block button asks for a reason list (1017 if the card is
 * active, 1020 otherwise), and that result opens a modal with a reason spinner. Confirming queues
 * 1018 or 1019, and a success result closes the modal. The cartaoAtivo flag, set from the card
 * state in setLayoutView, picks the path at each of these steps.
 */
package br.org.galnonix.ici.appcuritiba.ui.fragment.onibus;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.org.galnonix.ici.appcuritiba.R;
import br.org.galnonix.ici.appcuritiba.controller.client.response.onibus.CartoesCpfResponse;
import br.org.galnonix.ici.appcuritiba.controller.client.response.onibus.CartoesResponse;
import br.org.galnonix.ici.appcuritiba.controller.client.response.onibus.MotivoBloqueioResponse;
import br.org.galnonix.ici.appcuritiba.controller.client.response.onibus.SaldoCartaoTransporteResponse;
import br.org.galnonix.ici.appcuritiba.controller.task.onibus.CartaoTransporteTask;
import br.org.galnonix.ici.appcuritiba.controller.task.onibus.LinhaOnibusTask;
import br.org.galnonix.ici.appcuritiba.ui.activity.MainActivity;
import br.org.galnonix.ici.appcuritiba.ui.fragment.adapter.onibus.SaldoCartaoExtratoAdapter;
import br.org.galnonix.ici.appcuritiba.ui.fragment.base.BaseFragmentApp;
import br.org.galnonix.ici.appcuritiba.ui.fragment.custom.dialog.CustomDialog;
import br.org.galnonix.ici.icilibrary.controller.util.DataUtil;

import com.google.gson.Gson;

import java.util.Calendar;
import java.util.List;

public class SaldoCartaoFragment extends BaseFragmentApp {

    public static final String TAG = "SALDO_CARTAO";

    private RecyclerView recycler;
    private SaldoCartaoExtratoAdapter adapter;
    private SaldoCartaoTransporteResponse saldo;
    private CartoesCpfResponse cartao;
    private TextView mSaldo, mDataAtualizacao;
    private View msgNot;
    private boolean cartaoAtivo = true;
    private Button mBtnBloquearcartao, mBtnConfirmarBloqueio;
    private Dialog mModalBloqueio;
    private Spinner mSpMotivo;
    private TextView mDescricaoBloqueio;
    private List<MotivoBloqueioResponse> motivosBloqueio;

    @Override
    public void setFragmentArguments(Bundle args) {
        // Writes the card as JSON under the same "cartao" key that onCreateView and
        // getFragmentArgs read back.
        args.putString("cartao", new Gson().toJson(this.cartao));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("cartao", new Gson().toJson(this.cartao));
    }

    @Override
    public String getTAG() {
        return TAG;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Rebuilds the card from the JSON argument; every later step reads cartao, so the
        // arguments must carry it.
        this.cartao = new Gson().fromJson(getArguments().getString("cartao"), CartoesCpfResponse.class);
        return inflater.inflate(R.layout.fragment_saldo_cartao_transporte, container, false);
    }

    @Override
    public Bundle getFragmentArgs(Bundle args) {
        args = super.getFragmentArgs(args);
        if (args != null) {
            // Replaces the card with the one in the args returned by the base class, when there
            // are any.
            this.cartao = new Gson().fromJson(args.getString("cartao"), CartoesCpfResponse.class);
        }

        return args;
    }

    @Override
    public void getLayoutField(View view) {
        recycler = (RecyclerView) view.findViewById(R.id.extrato);
        mSaldo = (TextView) view.findViewById(R.id.saldo);
        mDataAtualizacao = (TextView) view.findViewById(R.id.atualizacao);
        mBtnBloquearcartao = (Button) view.findViewById(R.id.btn_bloquear_cartao);
        msgNot = view.findViewById(R.id.template_sem_registro);
    }

    @Override
    public void setLayoutView(View view, Bundle savedInstanceState) {
        setTextColorTitle(Color.WHITE);
        setIconeBar(R.drawable.ic_seta_voltar);
        setTitle(getString(R.string.title_onibus_cartao));

        ((MainActivity) this.activity).esconderBottomNavigationView();
        atualizarStatusBar(R.color.statusbar);

        ((TextView) view.findViewById(R.id.nome)).setText(cartao.nomeUsuario);
        ((TextView) view.findViewById(R.id.nrCartao)).setText(cartao.numero);
        // Shows the card's own balance until a 1015 result arrives and setSaldo replaces it;
        // "%.2f" uses the default locale, so 12.5 shows as "R$ 12,50" under a pt-BR locale and "R$
        // 12.50" under English.
        mSaldo.setText("R$ "+String.format("%.2f", cartao.getSaldo()));

        // Assigns and tests in one step: cartaoAtivo is true only for the state "ATIVO", in any
        // letter case. The flag later decides which reason list is fetched and which request the
        // confirm button sends.
        if (cartaoAtivo = cartao.estado.equalsIgnoreCase("ATIVO"))
            mBtnBloquearcartao.setText("Bloquear cartão");
        else
            mBtnBloquearcartao.setText("Cancelar Bloqueio");

        // Keeps an existing adapter when the view is rebuilt, so a statement that is already
        // loaded stays attached to the new list.
        if (adapter == null)
            adapter = new SaldoCartaoExtratoAdapter();

        recycler.setHasFixedSize(true);
        recycler.setLayoutManager(new LinearLayoutManager(this.activity));
        recycler.setAdapter(adapter);
    }

    @Override
    public void setViewEvent(View view, Bundle savedInstanceState) {
        mBtnBloquearcartao.setOnClickListener(this);
    }

    @Override
    protected void loadData() {
        // Queues the balance request only while no result has been stored, so rebuilding the view
        // does not fetch it again.
        if (this.saldo == null)
            getTaskService().addTask(new LinhaOnibusTask(this, 1015, cartao.cpf, cartao.numero));
    }

    private void setSaldo() {
        if (this.saldo != null) {
            mSaldo.setText("R$ " + String.format("%.2f", this.saldo.getSaldo()));
            // The update time shown is the device's clock when the result arrives, not a value
            // from the response.
            mDataAtualizacao.setText(DataUtil.formatarDataWsParaPadraoTransporte(Calendar.getInstance()));
            // A null or empty statement list shows the no-records template and clears the adapter;
            // otherwise the template is hidden and the entries are listed.
            if (this.saldo.lctos != null && this.saldo.lctos.size() > 0) {
                msgNot.setVisibility(View.GONE);
                adapter.setExtrato(this.saldo.lctos);
            } else {
                ((TextView) msgNot.findViewById(R.id.msg_not)).setText("SEM MOVIMENTAÇÃO DE EXTRATO");
                msgNot.setVisibility(View.VISIBLE);
                adapter.setExtrato(null);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Reached from the modal's confirm button, whose listener modal sets.
            case R.id.btn_confirmar:
                MotivoBloqueioResponse motivo = (MotivoBloqueioResponse) mSpMotivo.getSelectedItem();
                // Stores the typed text in the selected reason object itself, overwriting that
                // entry's descriptive label.
                motivo.descricao = mDescricaoBloqueio.getText().toString();

                // The placeholder that modal adds has id -1, so leaving it selected shows the
                // first message. A real reason with empty text shows the second. Only after both
                // checks pass is 1018 (active card) or 1019 (blocked card) sent.
                if (motivo.id <= 0) {
                    showLongToast(getString(R.string.msg_motivo_bloqueio_cartao));
                } else if (motivo.descricao.isEmpty()) {
                    showLongToast(getString(R.string.msg_motivo_bloqueio_cartao_vazio));
                } else if (cartaoAtivo) {
                    getTaskService().addTask(new CartaoTransporteTask(this, 1018, "", cartao.numero, cartao.cpf, motivo.descricao, motivo.id));
                } else {
                    getTaskService().addTask(new CartaoTransporteTask(this, 1019, "", cartao.numero, cartao.cpf, motivo.descricao, motivo.id));
                }
                break;

            case R.id.btn_bloquear_cartao:
                // The modal does not open here; it opens in postExecuteTask once the 1017 or 1020
                // reason list comes back.
                if (cartaoAtivo)
                    listaMotivosBloqueio();
                else
                    listaMotivosCancelamento();
                break;

            default:
                // Any other view goes to the base class handler.
                super.onClick(v);
        }
    }

    @Override
    public void postExecuteTask(Object result, int requestType) {
        switch (requestType) {
            case 1015:
                // A String result is shown as it is; any other result, including null, shows the
                // generic balance error.
                if (result instanceof SaldoCartaoTransporteResponse) {
                    this.saldo = (SaldoCartaoTransporteResponse) result;
                    setSaldo();
                } else if (result instanceof String)
                    showLongToast(result.toString());
                else
                    showLongToast(getString(R.string.msg_err_consultar_saldo_cartao));
                break;
            case 1018:
                if (result != null && result instanceof CartoesResponse) {
                    // Only retorno "1" counts as success and closes the modal; on any other value
                    // the modal stays open for another try.
                    if(((CartoesResponse)result).retorno.equals("1")){
                        showLongToast(getString(R.string.msg_suc_bloqueio));
                        mModalBloqueio.dismiss();
                    }else{
                        showLongToast(getString(R.string.msg_err_cancelamento_bloqueio));
                    }
                } else {
                    showLongToast(getString(R.string.msg_err_cancelamento_bloqueio));
                }
                break;
            case 1019:
                if (result instanceof CartoesResponse) {
                    if (((CartoesResponse) result).retorno.equals("1")) {
                        showLongToast(getString(R.string.msg_suc_cancelamento));
                        mModalBloqueio.dismiss();
                    } else{
                        showLongToast(getString(R.string.msg_err_cancelamento_bloqueio));
                    }
                }else{
                    showLongToast(getString(R.string.msg_err_cancelamento_bloqueio));
                }
                break;
            case 1017:
                // A result that is not a List, such as null, leaves the modal closed and shows no
                // message.
                if (result instanceof List) {
                    this.motivosBloqueio = ((List<MotivoBloqueioResponse>) result);
                    modal("Solicitar Bloqueio", R.string.texto_bloqueio_cartao, "Confirmar Bloqueio");
                }
                break;
            case 1020:
                if (result instanceof List) {
                    this.motivosBloqueio = (List<MotivoBloqueioResponse>) result;
                    modal("Cancelamento", R.string.texto_cancelamento_bloqueio, "Confirmar Cancelamento");
                }
                break;
        }
    }

    private void listaMotivosBloqueio() {
        getTaskService().addTask(new CartaoTransporteTask(this, 1017, ""));
    }

    private void listaMotivosCancelamento() {
        getTaskService().addTask(new CartaoTransporteTask(this, 1020, ""));
    }

    private void modal(String title, int mensagem, String strButton) {
        View dialoglayout = activity.getLayoutInflater().inflate(R.layout.template_modal_bloqueio_cartao, null);

        ((TextView) dialoglayout.findViewById(R.id.textView)).setText(mensagem);
        MotivoBloqueioResponse spinerVazio = new MotivoBloqueioResponse();
        spinerVazio.id = -1;
        spinerVazio.descricao = "Selecione um motivo...";
        // Puts a placeholder with id -1 at index 0 of the newly received list; onClick rejects it,
        // so the user must pick a real reason.
        motivosBloqueio.add(0, spinerVazio);

        ArrayAdapter<MotivoBloqueioResponse> adapter = new ArrayAdapter(getActivity(), R.layout.template_spinner_item, motivosBloqueio);

        // These fields are set again for each new modal, so onClick always reads the spinner and
        // text field of the latest dialog.
        mBtnConfirmarBloqueio = (Button) dialoglayout.findViewById(R.id.btn_confirmar);
        mSpMotivo = (Spinner) dialoglayout.findViewById(R.id.spinner_motivo);
        mDescricaoBloqueio = (TextView) dialoglayout.findViewById(R.id.dsDescricao);

        mBtnConfirmarBloqueio.setText(strButton);

        mSpMotivo.setAdapter(adapter);
        mSpMotivo.setSelection(-1);

        mModalBloqueio = new CustomDialog.Builder(this.activity)
                .setTitle(title)
                .setPainelButtonsVisible(View.GONE)
                .setIconClosedVisible(View.VISIBLE)
                .setmTitleColor(R.color.app_titulo)
                .setTitleStyle(Typeface.NORMAL)
                .setBacgroundColor(R.color.app_white)
                .setContentView(dialoglayout)
                .show();

        // The confirm button sends its clicks back to this fragment's onClick, which handles them
        // under btn_confirmar.
        mBtnConfirmarBloqueio.setOnClickListener(this);
    }
}
