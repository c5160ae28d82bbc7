/*
 * Lets the user link a property to their IPTU list by entering one property identifier and a CPF
 * or CNPJ. The identifier is an indicação fiscal or an inscrição imobiliária, chosen by the "tipo"
 * argument. The "tipo" read in onCreateView sets the hint and input mask in setLayoutView, the
 * minimum length checked before submitting, and the type sent in the request. Submitting, from the
 * button or the keyboard's Go action on the document field, runs the validations in a fixed order
 * and, if all pass, queues a TributosIPTUTask with task code 522. The result comes back through
 * postExecuteTask under that same code, which shows the outcome and, on success, navigates to the
 * property list.
 */
package br.org.galnonix.ici.appcuritiba.ui.fragment.iptu;

import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import br.org.galnonix.ici.appcuritiba.AppCuritiba;
import br.org.galnonix.ici.appcuritiba.R;
import br.org.galnonix.ici.appcuritiba.controller.client.request.tributo.TributoIPTURequest;
import br.org.galnonix.ici.appcuritiba.controller.client.response.ImovelResponse;
import br.org.galnonix.ici.appcuritiba.controller.task.tributosIPTU.TributosIPTUTask;
import br.org.galnonix.ici.appcuritiba.ui.activity.MainActivity;
import br.org.galnonix.ici.appcuritiba.ui.fragment.base.BaseFragmentApp;
import br.org.galnonix.ici.appcuritiba.ui.fragment.custom.Mask;
import br.org.galnonix.ici.appcuritiba.ui.fragment.custom.dialog.CustomDialog;
import br.org.galnonix.ici.icilibrary.controller.util.CpfUtil;
import br.org.galnonix.ici.icilibrary.controller.util.Util;

import java.util.Calendar;

/*
TELA DE ADICIONAR IMÓVEL

Tela para adicionar um imóvel para exibir suas parcelas de IPTU.

Regras:

O usuário pode adicionar um imóvel a partir de uma dessas duas opções: Indicação Fiscal ou por Inscrição Imobiliária.
*/
public class TributosIPTUAdicionarFragment extends BaseFragmentApp implements TextView.OnEditorActionListener, View.OnClickListener {

    private static final String ADICIONAR_IMOVEL_TAG = "AdicionarImovelDialogo";
    /**
     * These are the values the list and options screens pass as "tipo" in the navigation
     * arguments, and the value is forwarded unchanged in the request; every tipo comparison in
     * this class uses these two constants.
     */
    public static int INDICACAO_FISCAL = 1;
    public static int INSCRICAO_IMOBILIARIA = 2;
    @Override
    public String getTAG() {
        return ADICIONAR_IMOVEL_TAG;
    }
    private View mRootView;
    private EditText mEditInsricaoIndicacao;
    private EditText mEditCpf;
    private Button mBtnAdicionar;
    private ImageView mBtnImgInfInscricao;
    /**
     * Holds 1 or 2, as in the constants above, and is read from the arguments in onCreateView; a
     * missing key yields 0, which matches neither constant, so no hint or mask is applied.
     */
    private int tipo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_tributos_iptu_adicionar, container, false);
        tipo = getArguments().getInt("tipo");
        return mRootView;
    }

    @Override
    protected void setFragmentArguments(Bundle arg) {
        // Writes tipo back under the same "tipo" key that onCreateView and getFragmentArgs read.
        arg.putInt("tipo", tipo);
    }

    @Override
    public Bundle getFragmentArgs(Bundle arg){
        // Calls super first; when it returns a Bundle, tipo is refreshed from the fragment's own
        // arguments, not from the returned Bundle.
        arg = super.getFragmentArgs(arg);
        if(arg != null) {
            tipo = getArguments().getInt("tipo");
        }
        return arg;
    }

    @Override
    protected void getLayoutField(View view) {
        //RETONAR BOTOES PRINCIPAIS DA NAVEGACAO
        ((MainActivity)activity).exibirBottomNavigationView();
        atualizarStatusBar(R.color.app_white);
        // The year is taken from the device calendar each time the view is set up.
        setTitle(getString(R.string.title_iptu)+" "+Calendar.getInstance().get(Calendar.YEAR));
        mEditInsricaoIndicacao = view.findViewById(R.id.txt_indicacao_inscricao);
        mEditCpf = view.findViewById(R.id.txt_cpf);
        mBtnAdicionar = view.findViewById(R.id.bt_adicioanr);
        mBtnImgInfInscricao = view.findViewById(R.id.img_inf_inscricao);

    }

    @Override
    protected void setLayoutView(View view, Bundle savedInstanceState) {

        // One watcher gets both the CPF and CNPJ masks, so the same field accepts either document;
        // validarCpfCnpj later tells them apart by the length of the masked text.
        mEditCpf.addTextChangedListener(Mask.insert(new String[]{Mask.CPF_MASK,Mask.CNPJ_MASK},mEditCpf));

        // Relies on the views found in getLayoutField, so that method must have run first; with
        // any other tipo the field keeps its layout hint and gets no mask.
        if (tipo == INSCRICAO_IMOBILIARIA) {
            mEditInsricaoIndicacao.setHint("Inscrição Imobiliária");
            mEditInsricaoIndicacao.addTextChangedListener(
                    Mask.insert(Mask.INSCRICAO_IMOBILIARIA_MASK,mEditInsricaoIndicacao));
        } else if (tipo == INDICACAO_FISCAL) {
            mEditInsricaoIndicacao.setHint("Indicação Fiscal");
            mEditInsricaoIndicacao.addTextChangedListener(
                    Mask.insert(Mask.INSCRICAO_INDICACAO_FISCAO_MASK,mEditInsricaoIndicacao));
        }

        // Both fields are registered so that a tap outside either one hides the keyboard, and
        // focus then starts on the identifier field.
        esconderTecladoClickFora(view,mEditCpf);
        esconderTecladoClickFora(view,mEditInsricaoIndicacao);
        setFocus(mEditInsricaoIndicacao);
    }

    @Override
    protected void setViewEvent(View view, Bundle savedInstanceState) {
        // Only the document field gets the editor listener, so the keyboard can submit only from
        // there.
        super.setViewEvent(view, savedInstanceState);
        mEditCpf.setOnEditorActionListener(this);
        mBtnAdicionar.setOnClickListener(this);
        mBtnImgInfInscricao.setOnClickListener(this);
    }

    @Override
    protected void loadData() {

    }

    @Override
    public void onClick(View v) {
        // The info icon shows the indicação fiscal instructions whatever the tipo; the dialog
        // hides its button panel and is closed through its close icon.
        switch (v.getId()){
            case R.id.bt_adicioanr: adicionarImovel(); break;
            case R.id.img_inf_inscricao:
                //Mensagem de instrucao
                View dialogInstrucao = activity.getLayoutInflater().inflate(R.layout.template_modal_instrucao,null);
                ((View)dialogInstrucao.findViewById(R.id.imageView)).setBackgroundResource(R.drawable.img_instrucao_ind_fiscal);
                ((TextView)dialogInstrucao.findViewById(R.id.textView)).setText(R.string.texto_indicacao_fiscao);
                new CustomDialog.Builder(activity)
                        .setTitle("Indicação Fiscal")
                        .setPainelButtonsVisible(View.GONE)
                        .setIconClosedVisible(View.VISIBLE)
                        .setmTitleColor(R.color.app_titulo)
                        .setTitleStyle(Typeface.NORMAL)
                        .setBacgroundColor(R.color.app_white)
                        .setContentView(dialogInstrucao)
                        .show();
                break;
        }
        // Runs after the switch for every click, including the two cases handled here.
        super.onClick(v);
    }

    @Override
    public void postExecuteTask(Object dados, int tarefa) {
        switch (tarefa){
            // 522 is the code adicionarImovel gives its task; other codes are ignored.
            case 522:
                // Data of any other type, null included, produces no dialog.
                if(dados instanceof ImovelResponse){
                    ImovelResponse imovelResponse = (ImovelResponse)dados;
                    // A code that contains "200" anywhere counts as success; the dialog is not
                    // cancelable, so the user can only press OK, which navigates to the property
                    // list.
                    if(imovelResponse.codigo != null && imovelResponse.codigo.contains("200")){
                        new CustomDialog.Builder(activity)
                                .setMessage("Adicionado.")
                                .setTitle("Aviso")
                                .setCancelable(false)
                                .setPositiveButton("OK",new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        ((MainActivity)activity).navigatePage(R.id.action_navigation_adicionar_imovel_to_navigation_iptu, null);
                                    }
                                })
                                .show();
                    } else if(Util.temValor(imovelResponse.mensagem)){
                        // When the code lacks "200", the server's message is shown if it has a
                        // value; otherwise a generic failure text is shown.
                        new CustomDialog.Builder(activity)
                                .setCancelable(false)
                                .setTitle("Aviso")
                                .setMessage(imovelResponse.mensagem)
                                .setPositiveButton("OK", null)
                                .show();
                    } else {
                        new CustomDialog.Builder(activity)
                                .setTitle("Aviso")
                                .setMessage("Não foi possível realizar o cadastro.")
                                .setPositiveButton("OK", null)
                                .show();
                    }
                }
                break;
        }
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        // Only IME_ACTION_GO submits and returns true to consume the action; any other action
        // returns false so the keyboard handles it as usual.
        switch (actionId) {
            case EditorInfo.IME_ACTION_GO:
                adicionarImovel();
                return true;
        }
        return false;
    }

    private void adicionarImovel(){
        // The document is read as typed, mask included, while the identifier is unmasked before
        // validation, so its length counts only what unmask keeps.
        String documentoTxt = mEditCpf.getText().toString();
        String indicaoInscricaoTxt = mEditInsricaoIndicacao.getText().toString();
        // The owner's CPF comes from the logged-in user in AppCuritiba.usuario; with no user it
        // stays null and is passed to validation as null.
        String cpf = null;
        if(AppCuritiba.usuario != null){
            cpf = AppCuritiba.usuario.documento;
        }
        String indicacaoInscricao = Util.unmask(indicaoInscricaoTxt);

        if(validacoesAdicionarImovel(cpf,indicacaoInscricao,documentoTxt)){

            // The request carries the logged-in CPF, the document stripped with unmaskCNPJ, the
            // tipo and the identifier; task code 522 must match the case in postExecuteTask.
            TributoIPTURequest imoveis = new TributoIPTURequest(
                    Util.unmask(cpf),
                    Util.unmaskCNPJ(documentoTxt),
                    tipo,
                    Util.unmask(indicacaoInscricao));
            getTaskService().addTask(new TributosIPTUTask(this,522,imoveis));
        }
    }

    /**
     * Shows at most one dialog and returns false on the first failed rule, and each dialog's OK
     * puts focus back on the identifier field. An empty value fails for both types. The minimum
     * length is 12 for an indicação fiscal and 14 for an inscrição imobiliária: an 11-character
     * indicação fiscal fails as invalid, while a 12-character one passes. These are lower bounds
     * only, so longer values pass.
     */
    private boolean validaInscricaoIndicacao(String indicacaoInscricao){

        if(!Util.temValor(indicacaoInscricao)){
            if (tipo == INDICACAO_FISCAL) {
                new CustomDialog.Builder(activity)
                        .setTitle("Aviso")
                        .setMessage("Preencha o campo indicação fiscal.")
                        .setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                setFocus(mEditInsricaoIndicacao);
                            }
                        })
                        .show();
            }

            if (tipo == INSCRICAO_IMOBILIARIA) {
                new CustomDialog.Builder(activity)
                        .setTitle("Aviso")
                        .setMessage("Preencha o campo inscrição imobiliária.")
                        .setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                setFocus(mEditInsricaoIndicacao);
                            }
                        })
                        .show();
            }
            return false;
        }else{

            if (tipo == INDICACAO_FISCAL && indicacaoInscricao.length()<12) {
                new CustomDialog.Builder(activity)
                        .setTitle("Aviso")
                        .setMessage("Indicação Fiscal inválida.")
                        .setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                setFocus(mEditInsricaoIndicacao);
                            }
                        })
                        .show();
                return false;
            }

            if (tipo == INSCRICAO_IMOBILIARIA && indicacaoInscricao.length()<14) {
                new CustomDialog.Builder(activity)
                        .setTitle("Aviso")
                        .setMessage("Inscrição Imobiliária inválida.")
                        .setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                setFocus(mEditInsricaoIndicacao);
                            }
                        })
                        .show();
                return false;
            }
        }

        return true;
    }

    /**
     * Tells CPF from CNPJ by the length of the text as typed: 14 characters goes to validarCpf and
     * 15 goes to validarCnpj. Any failure, an empty field included, shows a non-cancelable dialog
     * whose OK focuses the document field, and the method returns false.
     */
    private boolean validarCpfCnpj(String cpfCnpj){
        if(Util.temValor(cpfCnpj)){
            if(cpfCnpj.length()<=14 && !CpfUtil.validarCpf(cpfCnpj)){
                new CustomDialog.Builder(activity)
                        .setMessage("CPF inválido, verifique os dados e tente novamente.")
                        .setTitle("Aviso")
                        .setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                setFocus(mEditCpf);
                            }
                        })
                        .show();
                return false;
            } else if(cpfCnpj.length()>14 && !CpfUtil.validarCnpj(cpfCnpj)){
                new CustomDialog.Builder(activity)
                        .setMessage("CNPJ inválido, verifique os dados e tente novamente.")
                        .setTitle("Aviso")
                        .setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                setFocus(mEditCpf);
                            }
                        })
                        .show();
                return false;
            } else {
                return true;
            }
        } else {
            new CustomDialog.Builder(activity)
                    .setMessage("Preencha o campo CPF/CNPJ.")
                    .setTitle("Aviso")
                    .setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            setFocus(mEditCpf);
                        }
                    })
                    .show();
            return false;
        }
    }

    /**
     * Checks the logged-in CPF (toast only), then the identifier, then the document, and stops at
     * the first failure so only one message appears; it returns true only when all three pass.
     */
    private boolean validacoesAdicionarImovel(String cpf, String indicacaoInscricao, String cpfCnpj){

        if(!CpfUtil.validarCpf(cpf)){
            showLongToast("CPF do Usuário Logado inválido.");
            return false;
        }

        //Validacao da indicacao ou inscricao imobiliaria
        if(!validaInscricaoIndicacao(indicacaoInscricao)){
            return false;
        }

        if(!validarCpfCnpj(cpfCnpj)){
            return false;
        }
        return true;
    }
}
