/*
 * Collects a taxpayer document and an 8-character municipal registration, validates them and
 * queues a TributosISSTask with id 602 to add the registration. The "tipo" argument decides the
 * flow: 1 (AUTONOMO) expects a CPF and 2 (SOCIEDADE_PROFISSIONAIS) expects a CNPJ, which sets the
 * field's hint, its input mask and the validation branch. The button and the keyboard's Go action
 * both call the same submit method. The task result comes back through postExecuteTask, which
 * shows either a confirmation that returns to the ISS list or an error alert.
 */
package br.org.galnonix.ici.appcuritiba.ui.fragment.iss;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import br.org.galnonix.ici.appcuritiba.AppCuritiba;
import br.org.galnonix.ici.appcuritiba.R;
import br.org.galnonix.ici.appcuritiba.controller.client.request.tributo.TributoISSRequest;
import br.org.galnonix.ici.appcuritiba.controller.client.response.tributo.TributoISSResponse;
import br.org.galnonix.ici.appcuritiba.controller.task.tributosISS.TributosISSTask;
import br.org.galnonix.ici.appcuritiba.ui.activity.MainActivity;
import br.org.galnonix.ici.appcuritiba.ui.fragment.base.BaseFragmentApp;
import br.org.galnonix.ici.appcuritiba.ui.fragment.custom.Mask;
import br.org.galnonix.ici.appcuritiba.ui.fragment.custom.dialog.CustomDialog;
import br.org.galnonix.ici.icilibrary.controller.util.CpfUtil;
import br.org.galnonix.ici.icilibrary.controller.util.Util;

import java.util.Calendar;

public class TributosISSAdicionarFragment extends BaseFragmentApp implements TextView.OnEditorActionListener, View.OnClickListener {

    private static final String ADICIONAR_ISS_TAG = "Adicionariss";
    /**
     * These are the values expected in the "tipo" argument; any other value leaves the document
     * field without a hint or mask and makes validation fail.
     */
    public static int AUTONOMO = 1;
    public static int SOCIEDADE_PROFISSIONAIS = 2;

    private EditText mDocumento, mInscricaoMunicipal;
    private Button mBtnAdicionar;
    private int tipo;

    @Override
    public String getTAG() {
        return ADICIONAR_ISS_TAG;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // tipo must be read here, before the layout hooks use it; getArguments() returns null when
        // no arguments were set, and getInt would then throw a NullPointerException.
        tipo = getArguments().getInt("tipo");
        return inflater.inflate(R.layout.fragment_tributos_iss_adicionar, container, false);
    }

    @Override
    protected void setFragmentArguments(Bundle bundle) {
        bundle.putInt("tipo",tipo);
    }

    @Override
    public Bundle getFragmentArgs(Bundle bundle) {
        // tipo is refreshed only when the base class returns a bundle, and it is read from
        // getArguments() rather than from that returned bundle.
        bundle = super.getFragmentArgs(bundle);
        if(bundle!= null){
            tipo = getArguments().getInt("tipo");
        }
        return bundle;
    }

    @Override
    protected void getLayoutField(View rootView) {
        ((MainActivity) activity).exibirBottomNavigationView();
        atualizarStatusBar(R.color.app_white);
        // The current year on the device is appended after a space, so the title changes with the
        // calendar year.
        setTitle(getString(R.string.title_iss) + " " + Calendar.getInstance().get(Calendar.YEAR));

        mDocumento = rootView.findViewById(R.id.txt_documento);
        mInscricaoMunicipal = rootView.findViewById(R.id.txt_inscricao_municipal);

        mBtnAdicionar = rootView.findViewById(R.id.bt_adicioanr);
    }

    @Override
    protected void setLayoutView(View rootView, Bundle savedInstanceState) {
        // The mask listener formats what the user types; adicionarInscricaoMunicipal passes the
        // text through Mask.unmask before validating it.
        if (tipo == SOCIEDADE_PROFISSIONAIS) {
            mDocumento.setHint("CNPJ");
            mDocumento.addTextChangedListener(Mask.insert(Mask.CNPJ_MASK, mDocumento));
        }
        else if(tipo == AUTONOMO){
            mDocumento.setHint("CPF");
            mDocumento.addTextChangedListener(Mask.insert(Mask.CPF_MASK, mDocumento));

        }

        esconderTecladoClickFora(rootView,mDocumento);
        esconderTecladoClickFora(rootView,mInscricaoMunicipal);
        setFocus(mDocumento);

    }

    @Override
    protected void setViewEvent(View rootView, Bundle savedInstanceState) {
        super.setViewEvent(rootView,savedInstanceState);

        // Both fields share this fragment as their editor-action listener, so Go from either field
        // submits the form.
        mInscricaoMunicipal.setOnEditorActionListener(this);
        mDocumento.setOnEditorActionListener(this);
        mBtnAdicionar.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.bt_adicioanr){
            adicionarInscricaoMunicipal();
        }
        // super.onClick runs for every click, including after a submission has been queued.
        super.onClick(v);
    }

    @Override
    protected void loadData() {
    }

    @Override
    public void postExecuteTask(Object result, int idTask){
        // Only results of task 602 are handled, and only when they are a TributoISSResponse, so a
        // null result or any other id is ignored with no message.
        if(idTask == 602 && result instanceof TributoISSResponse){
            TributoISSResponse tributoISSResponse = (TributoISSResponse) result;

            if(tributoISSResponse.sucesso == true){
                // The dialog cannot be cancelled, so its OK button is the only way out and always
                // navigates back to the ISS list.
                new CustomDialog.Builder(activity)
                        .setMessage( "Adicionado." )
                        .setTitle( "Aviso" )
                        .setCancelable(false)
                        .setPositiveButton("OK",new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ((MainActivity) activity).navigatePage(R.id.action_navigation_iss_adicionar_empresas_to_navigation_iss, null);
                            }
                        })
                        .show();
            } else {
                // The server's message is shown when it has a value; otherwise a generic failure
                // text is shown.
                if (Util.temValor(tributoISSResponse.mensagem)) {
                    showModalAlerta(tributoISSResponse.mensagem, null);
                } else {
                    showModalAlerta("Não foi possível realizar o cadastro.", null);
                }
            }
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only IME_ACTION_GO is consumed; returning false for other actions leaves them to the
        // system's default handling.
        switch (actionId) {
            case EditorInfo.IME_ACTION_GO:
                adicionarInscricaoMunicipal();
                return true;
        }

        return false;
    }

    private void adicionarInscricaoMunicipal() {
        String inscricao = mInscricaoMunicipal.getText().toString();
        String documento = Mask.unmask(mDocumento.getText().toString());
        if (validacoesAdicionarInscricaoMunicipal( inscricao, documento )) {

            // Id 602 is the value postExecuteTask checks when this task's result arrives.
            TributoISSRequest tributoISSRequest = new TributoISSRequest(inscricao, tipo, documento);
            getTaskService().addTask(new TributosISSTask(this, 602, tributoISSRequest));

        }
    }

    /**
     * The document is checked before the registration; the first failure shows an alert that
     * focuses the field at fault when OK is pressed, and returns false.
     */
    public boolean validacoesAdicionarInscricaoMunicipal(String inscricao, String documento) {

        if( tipo == AUTONOMO)
        {
            if (!Util.temValor(documento)) {
                showModalAlerta( "O campo CPF é obrigatório.", mDocumento );
                return false;
            } else if (!CpfUtil.validarCpf(documento)) {
                showModalAlerta( "CPF inválido. Verifique os dados informados e tente novamente.", mDocumento );
                return false;
            } else if (AppCuritiba.usuario.documento.trim().equals( documento.trim() ) ) {
                showModalAlerta( "CPF não permitido. Utilize esta funcionalidade exclusivamente para incluir inscrições municipais de terceiros.", mDocumento );
                return false;
            }
        }
        else if(tipo == SOCIEDADE_PROFISSIONAIS )
        {
            if (!Util.temValor(documento)) {
                showModalAlerta("O campo CNPJ é obrigatório.", mDocumento );
                return false;
            } else if (!CpfUtil.validarCnpj( documento)) {
                showModalAlerta( "CNPJ inválido. Verifique os dados informados e tente novamente.", mDocumento );
                return false;
            }
        }else{
            showModalAlerta("CPF ou CNPJ inválido. Verifique os dados informados e tente novamente.", mDocumento );
            return false;
        }

        if( !Util.temValor(inscricao) ){
            showModalAlerta("O campo Inscrição Municipal é obrigatório.", mInscricaoMunicipal);
            return false;
        } else if(inscricao.length() != 8) {
            showModalAlerta("Inscrição Municipal inválida. Informe os 8 últimos dígitos, incluindo o dígito verificador, sem pontos ou traços. (Ex.: 09999999)", mInscricaoMunicipal );
            return false;
        }

        return true;
    }

    // Confere o dígito verificador (módulo 11) da inscrição municipal
    private boolean inscricaoValida(String inscricao) {
        int digitoVerificador = Integer.parseInt( String.valueOf(inscricao.charAt(inscricao.length() - 1)));
        String semDigito = inscricao.substring(0, inscricao.length() - 1);
        int digitoCalculado = 0;
        for (int peso = 1; peso <= semDigito.length(); peso++) {
            int digito = Integer.parseInt( String.valueOf(semDigito.charAt(peso - 1)) );
            digitoCalculado += digito * (peso < 2? peso + 1 : 12 - peso);
        }
        digitoCalculado %= 11;
        digitoCalculado = digitoCalculado == 10 ? 0 : digitoCalculado;
        return digitoVerificador == digitoCalculado;
    }

    /**
     * The alert cannot be cancelled; pressing OK moves focus to viewFocus when one is given, while
     * null just closes the dialog.
     */
    private void showModalAlerta(String message, final EditText viewFocus) {
        new CustomDialog.Builder(activity)
                .setTitle("Aviso")
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("OK",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (viewFocus != null)
                            setFocus(viewFocus);
                    }
                })
                .show();
    }

}
