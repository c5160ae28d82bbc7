/*
 * Offers the two ways to add a property: tapping a card or its image opens the add screen with the
 * matching tipo, and each info icon shows an instruction dialog for that identifier. It loads no
 * data and keeps no state besides its root view, so all behaviour runs through onClick.
 */
package br.org.galnonix.ici.appcuritiba.ui.fragment.iptu;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.org.galnonix.ici.appcuritiba.R;
import br.org.galnonix.ici.appcuritiba.ui.activity.MainActivity;
import br.org.galnonix.ici.appcuritiba.ui.fragment.base.BaseFragmentApp;
import br.org.galnonix.ici.appcuritiba.ui.fragment.custom.dialog.CustomDialog;

import java.util.Calendar;

/*
TELA DE OPÇÕES - ADICIONAR IMÓVEL

Tela para exibir as opções para adicionar um novo imóvel para exibir as Parcelas do IPTU.

Regras:

O usuário pode adicionar um imóvel a partir de Indicação Fiscal ou por Inscrição Imobiliária.
*/
public class TributosIPTUOpcoesFragment extends BaseFragmentApp implements View.OnClickListener{

    private static final String TAG = "TRIBUTOS_OPCOES";

    @Override
    public String getTAG() {
        return TAG;
    }
    private View mRootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_tributos_iptu_opcoes, container, false);
        return mRootView;
    }

    @Override
    protected void getLayoutField(View view) {
        //RETONAR BOTOES PRINCIPAIS DA NAVEGACAO
        ((MainActivity)activity).exibirBottomNavigationView();
        atualizarStatusBar(R.color.app_white);
        // The title uses the same IPTU text plus current year as the list and add screens.
        setTitle(getString(R.string.title_iptu)+" "+ Calendar.getInstance().get(Calendar.YEAR));

    }

    @Override
    protected void setLayoutView(View view, Bundle savedInstanceState) {

    }

    @Override
    protected void setViewEvent(View view, Bundle savedInstanceState) {
        // All six views share this fragment as listener, so onClick tells them apart by view id.
        view.findViewById(R.id.img_infor_inscricao).setOnClickListener(this);
        view.findViewById(R.id.img_infor_indicacao).setOnClickListener(this);
        // The cards and their images open the add screen with the matching "tipo" (see onClick).
        view.findViewById(R.id.card_inscricao_imobiliaria).setOnClickListener(this);
        view.findViewById(R.id.img_inscricao).setOnClickListener(this);
        view.findViewById(R.id.card_indicacao_fiscal).setOnClickListener(this);
        view.findViewById(R.id.img_indicacao).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        View dialogInstrucao;
        // A fresh Bundle is created for every click, but only the card cases fill it.
        Bundle args = new Bundle();
        switch (v.getId()){
            // The card and its image are fall-through cases, so tapping either gives the same
            // navigation with tipo INDICACAO_FISCAL (1).
            case R.id.card_indicacao_fiscal:
            case R.id.img_indicacao:
                args.putInt("tipo", TributosIPTUAdicionarFragment.INDICACAO_FISCAL);
                ((MainActivity)activity).navigatePage(R.id.action_navigation_opcoes_adicionar_imovel_to_navigation_adicionar_imovel, args);
                break;
            // Uses the same route as above with tipo INSCRICAO_IMOBILIARIA (2), which the add
            // screen uses to pick its hint, mask and minimum length.
            case R.id.card_inscricao_imobiliaria:
            case R.id.img_inscricao:
                args.putInt("tipo", TributosIPTUAdicionarFragment.INSCRICAO_IMOBILIARIA);
                ((MainActivity)activity).navigatePage(R.id.action_navigation_opcoes_adicionar_imovel_to_navigation_adicionar_imovel, args);
                break;
            // Both info dialogs fill the same instruction template and differ only in image, text
            // and title; they hide the button panel and show a close icon, so they trigger no
            // action.
            case R.id.img_infor_indicacao:
                //Mensagem de instrucao
                dialogInstrucao = activity.getLayoutInflater().inflate(R.layout.template_modal_instrucao,null);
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

            // This is the inscrição imobiliária instruction dialog, with its own image and text
            // resources.
            case R.id.img_infor_inscricao:
                dialogInstrucao = activity.getLayoutInflater().inflate(R.layout.template_modal_instrucao,null);
                ((View)dialogInstrucao.findViewById(R.id.imageView)).setBackgroundResource(R.drawable.img_instrucao_insc_imobiliaria);
                ((TextView)dialogInstrucao.findViewById(R.id.textView)).setText(R.string.texto_inscricao_municipal);
                new CustomDialog.Builder(activity)
                        .setTitle("Inscrição Imobiliária")
                        .setPainelButtonsVisible(View.GONE)
                        .setIconClosedVisible(View.VISIBLE)
                        .setmTitleColor(R.color.app_titulo)
                        .setTitleStyle(Typeface.NORMAL)
                        .setBacgroundColor(R.color.app_white)
                        .setContentView(dialogInstrucao)
                        .show();
                break;
        }
        // Always forwarded, so every click still reaches the base class.
        super.onClick(v);
    }

    /**
     * Nothing is stored in the arguments and loadData does nothing, since this screen only routes
     * clicks.
     */
    @Override
    protected void setFragmentArguments(Bundle arg) {

    }

    @Override
    protected void loadData() {

    }
}
