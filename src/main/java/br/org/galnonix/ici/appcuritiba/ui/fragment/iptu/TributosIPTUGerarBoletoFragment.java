/*
 * Shows the current year's IPTU and taxa-de-lixo installments of one property as checkable rows,
 * totals the chosen amounts and requests a payment slip for them. The tributo arrives as JSON in
 * the arguments, and onCreateView drops any part that is not for the current year.
 * carregarItensGerarBoleto orders the parcels into tempA and inflates one row per entry into
 * linearDetalhesTributos in the same order, so index i refers to one parcel in both. Checkbox
 * listeners keep same-numbered rows in step and call verificarSeTemAlgumChecado, which keeps à
 * vista and installments apart and refreshes the total. The payment button asks for a delivery
 * option, and gerarBoleto then builds a DamRequest from the checked rows and the due-date field
 * and queues task 524, whose result postExecuteTask passes to gerarArquivoDoBoletoEAbrir.
 */
package br.org.galnonix.ici.appcuritiba.ui.fragment.iptu;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import br.org.galnonix.ici.appcuritiba.R;
import br.org.galnonix.ici.appcuritiba.controller.client.request.DamRequest;
import br.org.galnonix.ici.appcuritiba.controller.client.response.GerarBoletoResponse;
import br.org.galnonix.ici.appcuritiba.controller.client.response.tributo.ParcelaResponse;
import br.org.galnonix.ici.appcuritiba.controller.client.response.tributo.TributoIPTUResponse;
import br.org.galnonix.ici.appcuritiba.controller.task.tributosIPTU.TributosIPTUTask;
import br.org.galnonix.ici.appcuritiba.model.OpcoesPagamentoEnum;
import br.org.galnonix.ici.appcuritiba.ui.activity.MainActivity;
import br.org.galnonix.ici.appcuritiba.ui.fragment.base.BaseFragmentApp;
import br.org.galnonix.ici.appcuritiba.ui.fragment.custom.dialog.CustomDialog;
import br.org.galnonix.ici.appcuritiba.ui.fragment.custom.dialog.CustomSheetDialog;
import br.org.galnonix.ici.icilibrary.controller.util.Util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TributosIPTUGerarBoletoFragment extends BaseFragmentApp  {

    public static final String TAG = "GERARBOLETO";
    private View viewInflater;
    /**
     * These keys name the selected IPTU parcel numbers and the due-date text, both in the saved
     * instance state and in the fragment arguments.
     */
    private static final String PARCELASSELECIONADAS   = "selecionadas";
    private static final String DATASELECIONADA   = "dataSelecionada";
    private Button mBtnEfetuarPagamento;
    private TextView mDataVencimento;
    private ImageView mIconAlteraData;
    private TextView mEndereco;
    private LinearLayout linearDetalhesTributos;
    private LinearLayout layoutResumoValores;
    private TextView mValorSomado;
    private TextView mNumero;
    private TributoIPTUResponse tributo;
    /**
     * This holds the parcels in display order. Index i must match child i of
     * linearDetalhesTributos in every lookup below. It is rebuilt on each load that has parcels.
     */
    private ArrayList<ParcelaResponse> tempA = new ArrayList<>();
    private View msgNot;
    private Boolean estaChecada;
    private View layout;
    /**
     * Holds one sheet entry per OpcoesPagamentoEnum constant, placed at that constant's getPosicao
     * index.
     */
    private CustomSheetDialog.SheetItem[] itemsOpcoesPagamentos;
    /**
     * Holds the option picked in the payment sheet. It must be set before gerarBoleto runs,
     * because getDamRequest reads it for the Pix flag and gerarArquivoDoBoletoEAbrir later
     * switches on it.
     */
    private OpcoesPagamentoEnum tipoVisualizacaoPdf;
    private ParcelaResponse parcelaSelecionada;
    @Override
    public String getTAG() {
        return TAG;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater,container,savedInstanceState);
        // The tributo is read from the "tributo" argument as JSON before the view is inflated, so
        // getLayoutField and setLayoutView can rely on it.
        this.tributo = (new Gson()).fromJson(getArguments().getString("tributo"), TributoIPTUResponse.class);
        if(this.tributo != null ){
            // Only the current year's data is kept. An iptu or taxaLixo whose ano is, for example,
            // last year is set to null. If both end up null, carregarItensGerarBoleto finds no
            // parcels and shows the "not yet available" message instead of the list.
            if(tributo.iptu != null && tributo.iptu.ano != Calendar.getInstance().get(Calendar.YEAR)){
              tributo.iptu = null;
            }
            if(tributo.taxaLixo != null && tributo.taxaLixo.ano != Calendar.getInstance().get(Calendar.YEAR)){
                tributo.taxaLixo = null;
            }
        }
        this.viewInflater = inflater.inflate(R.layout.fragment_tributos_iptu_gerar_boleto, container, false);
        return viewInflater ;
    }

    @Override
    protected void getLayoutField(View view) {
        this.linearDetalhesTributos = view.findViewById(R.id.linear_detalhes_tributos);
        this.layoutResumoValores = view.findViewById(R.id.layout_resumo_valores);
        this.mValorSomado = view.findViewById(R.id.txt_valor_somado);
        this.mDataVencimento = view.findViewById(R.id.edt_selecionar_data_vencimento);
        this.mEndereco = view.findViewById(R.id.endereco);
        this.mNumero = view.findViewById(R.id.numero);
        this.mIconAlteraData = view.findViewById(R.id.icon_alterar_data);
        this.mBtnEfetuarPagamento = view.findViewById(R.id.btn_efetuar_pagamento);
        this.msgNot = view.findViewById(R.id.template_sem_registro);
        this.layout =  view.findViewById(R.id.view_layout);

        ((MainActivity)activity).esconderBottomNavigationView();
        atualizarStatusBar(R.color.app_white);
        // The title is the IPTU title string, a space and the current four-digit year.
        setTitle(getString(R.string.title_iptu) + " " + Calendar.getInstance().get(Calendar.YEAR));
    }

    @Override
    protected void setLayoutView(View view, Bundle savedInstanceState) {
        List<Integer> selecionadas = null;
        String dataSelecionada  = null;
        // After a recreation, the saved IPTU parcel numbers and the chosen due date are read back.
        // Without saved state, the due date starts as today's date in dd/MM/yyyy form.
        if(savedInstanceState != null){
            selecionadas = (new Gson()).fromJson(savedInstanceState.getString(PARCELASSELECIONADAS),getTipoDaListaDeInteiros());
            dataSelecionada = savedInstanceState.getString(DATASELECIONADA);

        }

        mEndereco.setText(tributo.endereco);
        mNumero.setText(tributo.indicacaoFiscal);
        // Every later step expects the due-date text in dd/MM/yyyy: getVencimento splits it on "/"
        // and abrirDataDialogo parses its three parts.
        dataSelecionada =  !Util.temValor(dataSelecionada) ? new SimpleDateFormat("dd/MM/yyyy").format(new Date()) : dataSelecionada ;
        mDataVencimento.setText(dataSelecionada);

        // Each option's getPosicao must be unique and smaller than values().length. The sheet
        // click handler maps the chosen index back through values()[which], so a position must
        // also equal the constant's ordinal for the right option to be picked.
        itemsOpcoesPagamentos = new CustomSheetDialog.SheetItem[OpcoesPagamentoEnum.values().length];
        for(OpcoesPagamentoEnum ope : OpcoesPagamentoEnum.values() ){
            itemsOpcoesPagamentos[ope.getPosicao()] =  new CustomSheetDialog.SheetItem(ope.getDescricao(), CustomSheetDialog.SheetItem.BLUE);
        }

        carregarItensGerarBoleto(selecionadas);
    }

    @Override
    protected void setViewEvent(View view, Bundle savedInstanceState) {
        this.mBtnEfetuarPagamento.setOnClickListener(this);
        this.mIconAlteraData.setOnClickListener(this);
    }

    private Type getTipoDaListaDeInteiros() {
        return new TypeToken<ArrayList<Integer>>(){}.getType();
    }

    @Override
    protected void setFragmentArguments(Bundle args){
        // The tributo is stored as JSON under the same "tributo" key that onCreateView and
        // getFragmentArgs read back. The due-date text is stored next to it.
        args.putString("tributo", new Gson().toJson(this.tributo));
        args.putString(PARCELASSELECIONADAS, new Gson().toJson(getTipoDaListaDeInteiros()));
        args.putString(DATASELECIONADA, this.mDataVencimento.getText().toString());
    }

    @Override
    public Bundle getFragmentArgs(Bundle savedInstanceState) {
        Bundle args = super.getFragmentArgs(savedInstanceState);
        if(args != null){
            // Replaces the current tributo with the copy held in the arguments, whenever there are
            // arguments.
            this.tributo = (new Gson()).fromJson(args.getString("tributo"), TributoIPTUResponse.class);
        }
        return args;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the checked IPTU parcel numbers are saved. Taxa-de-lixo rows are left out, because
        // getParcelarSelecionadas skips rows whose taxaLixo is set.
        outState.putString(PARCELASSELECIONADAS, new Gson().toJson(getParcelarSelecionadas()));
        outState.putString(DATASELECIONADA, mDataVencimento.getText() != null ? mDataVencimento.getText().toString() : null);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void postExecuteTask(Object resultado, int  taskId) {
        // 524 is the task id that gerarBoleto gives to TributosIPTUTask, so only that request's
        // result is handled here.
        if(taskId == 524){
            try{
                GerarBoletoResponse gerarBoletoResponse = (GerarBoletoResponse) resultado;
                // A slip counts as ready only when the file is present and the server sent no
                // message. Otherwise the server's message is shown, or a generic one. A null
                // result fails while its mensagem is read, and ends in the catch's DAM error
                // toast.
                if(gerarBoletoResponse != null && gerarBoletoResponse.arquivoBoleto != null && gerarBoletoResponse.mensagem == null)
                {
                   gerarArquivoDoBoletoEAbrir(gerarBoletoResponse);
                }else{
                    showLongToast(gerarBoletoResponse.mensagem != null ?
                            gerarBoletoResponse.mensagem :
                            "Um erro ocorreu.");
                }
            }catch (Exception ex){
                showLongToast("Ocorreu um erro ao gerar a DAM.");

            }
        }
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_efetuar_pagamento:
                // Shows the payment options. Only after the user picks one is the slip requested,
                // so the option is always known when the result comes back.
                new CustomSheetDialog.Builder(activity)
                            .setTitle("Selecione dentre as opções")
                            .setData(itemsOpcoesPagamentos, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The option is stored before gerarBoleto is called, because
                                    // getDamRequest reads it to set the Pix flag.
                                    tipoVisualizacaoPdf = OpcoesPagamentoEnum.values()[which];
                                    TributosIPTUGerarBoletoFragment.this.gerarBoleto();
                                }
                            }).show();

                break;
            case R.id.icon_alterar_data:
                abrirModalDataVenciemento(null);
                break;
        }
        // The base class's click handling runs after this fragment's own cases, for every clicked
        // view.
        super.onClick(v);
    }

    /**
     * Opens the due-date modal. When called from the date picker's dismiss listener,
     * dataSelecionada holds the picked date. From the icon it is null, and the current field text
     * is shown instead. mDataVencimento changes only when "Confirmar" is pressed, so closing the
     * modal keeps the previous due date.
     */
    private void abrirModalDataVenciemento(String dataSelecionada){
        final View viewInflatedModal = activity.getLayoutInflater().inflate(R.layout.template_modal_alterar_data_iptu, null);
        final TextView dt = viewInflatedModal.findViewById(R.id.txt_data_alterar);
        if(Util.temValor(dataSelecionada)){
            dt.setText(dataSelecionada);
        }else{
            dataSelecionada = mDataVencimento.getText().toString();
        }
        dt.setText(dataSelecionada);
        final  CustomDialog.Builder modalTrocaData = new CustomDialog.Builder(activity)
                .setTitle("Data de vencimento")
                .setPainelButtonsVisible(View.GONE)
                .setIconClosedVisible(View.VISIBLE)
                .setmTitleColor(R.color.app_titulo)
                .setTitleStyle(Typeface.NORMAL)
                .setBacgroundColor(R.color.app_white)
                .setContentView(viewInflatedModal)
                .setExtraButton("Confirmar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mDataVencimento.setText(dt.getText().toString());
                        dialog.dismiss();
                    }
                });

        final String finalDataSelecionada = dataSelecionada;
        // Touching the date text closes this modal and opens the date picker. When the picker is
        // dismissed, it reopens this modal with its value, giving a modal → picker → modal loop.
        dt.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                abrirDataDialogo(finalDataSelecionada);
                modalTrocaData.dismiss();
                return false;
            }
        });

        modalTrocaData.show();

    }

    private void gerarArquivoDoBoletoEAbrir(GerarBoletoResponse dado){

        try{

            // The action depends on the option picked in the sheet. Any exception here, including
            // a failed activity start, becomes a generic toast.
            switch (this.tipoVisualizacaoPdf){
                case Copiar:
                   // Copiar puts the response's digitable line on the clipboard and confirms it in
                   // a dialog. No file is opened.
                   dado.setLinhaDigitavelCopy(activity);
                   new CustomDialog.Builder(activity)
                           .setTitle("Sucesso")
                           .setMessage("Código de Barras copiado para área de transferência!")
                           .setPositiveButton("OK",null).show();

                    break;
                case AbrirCom:
                     Intent target = new Intent(Intent.ACTION_VIEW);
                     // AbrirCom asks another app to display the PDF.
                     // FLAG_GRANT_READ_URI_PERMISSION lets that app read the URI that the response
                     // returns.
                     target.setDataAndType(dado.getUri(activity),"application/pdf");
                     target.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                     startActivity(target);

                    break;
                case Compartilhar:
                    // Compartilhar sends the same PDF URI through a chooser, with the same read
                    // grant.
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("application/pdf");
                    Uri uri = dado.getUri(activity);
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(Intent.createChooser(intent, "Compartilhar"));

                    break;
                case Pix:
                     // Pix shows the response's QR code bitmap in a modal. Its extra button copies
                     // the code through setLinhaDigitavelCopy, the same call the Copiar option
                     // uses.
                     final View viewInflatedModalPix = activity.getLayoutInflater().inflate(R.layout.template_modal_iptu_pix, null);
                     ImageView imgQrCode = viewInflatedModalPix.findViewById(R.id.img_qrcode);
                     imgQrCode.setImageBitmap(dado.getBitmapQrdCode());


                     new CustomDialog.Builder(activity)
                    .setTitle("Pagamento via Pix")
                    .setPainelButtonsVisible(View.GONE)
                    .setIconClosedVisible(View.VISIBLE)
                    .setmTitleColor(R.color.app_titulo)
                    .setTitleStyle(Typeface.NORMAL)
                    .setBacgroundColor(R.color.app_white)
                    .setContentView(viewInflatedModalPix)
                     .setBtnExtraBackgroundColor(R.drawable.template_button_primary)
                     .setBtnExtraTextColor(R.color.white)
                    .setExtraButton("Copiar Código Pix", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dado.setLinhaDigitavelCopy(activity);
                            new CustomDialog.Builder(activity)
                                    .setTitle("Sucesso")
                                    .setMessage("Código Pix copiado para área de transferência!")
                                    .setPositiveButton("OK",null).show();

                            dialog.dismiss();

                        }
                    }).show();

                    break;
            }
        }catch (Exception ex){
            showLongToast("Um erro ocorreu.");
        }

    }


    /**
     * Builds the file name from the IPTU title string, followed directly by the current four-digit
     * year and ".pdf", with no space between them.
     */
    private String getNomeDoArquivoPdf(){
        return getString(R.string.title_iptu) + Calendar.getInstance().get(Calendar.YEAR) + ".pdf";
    }


    private void carregarItensGerarBoleto(List<Integer> selecionadasGeracaoDarm) {
            LayoutInflater layoutInflater = getLayoutInflater();
            // Old rows are removed first so that the child views and tempA can be rebuilt in step.
            linearDetalhesTributos.removeAllViews();
            List<ParcelaResponse> parcelas = new ArrayList<>();
            List<ParcelaResponse> aux = new ArrayList<>();
            //Quantidade Parcelas Iptu -1 (A vista.)
            int quantParcelas =0 ;
            // Starts as the full IPTU parcel count, à vista included. Later, each à vista row
            // decrements it, so numbered rows show n of the installment count only.
            quantParcelas = ( this.tributo != null && this.tributo.iptu != null ) ?  this.tributo.iptu.parcelas.size() : 0;
            if(this.tributo != null && this.tributo.iptu != null) {
                // parcelas refers to the IPTU list itself, so the taxa-de-lixo rows added below
                // and the clear() calls change tributo.iptu.parcelas. aux is a copy taken before
                // that, and holds the IPTU parcels only.
                parcelas = this.tributo.iptu.parcelas;
                aux.addAll(this.tributo.iptu.parcelas);
            }

            //Quantidade Parcelas Taxa lixo -1 (A vista.)
            int quantParcelasTaxaLixo = 0;
            quantParcelasTaxaLixo = (this.tributo != null && this.tributo.taxaLixo != null )  ?  this.tributo.taxaLixo.parcelas.size() : 0 ;
            if(this.tributo != null &&this.tributo.taxaLixo != null) {
                for (ParcelaResponse p : this.tributo.taxaLixo.parcelas) {
                    // Marks each parcel as taxa de lixo. The rest of this class tells IPTU rows
                    // apart by taxaLixo being null: labels, the "n/total" counter and
                    // getParcelarSelecionadasTaxaLixo all depend on this flag.
                    p.taxaLixo = true;
                    parcelas.add(p);
                }
            }

            if (parcelas != null && parcelas.size() > 0) {

                    // When IPTU parcels exist, intercalarParcelas fills tempA, alternating IPTU
                    // and taxa-de-lixo parcels. When there are only taxa-de-lixo parcels, they are
                    // copied into tempA in list order.
                    if(aux.size() > 0){
                        intercalarParcelas(aux);
                        parcelas.clear();
                    }else{

                        tempA.clear();
                        for(ParcelaResponse p : parcelas ){
                            tempA.add(p);
                        }
                        parcelas.clear();
                    }

                    for (final ParcelaResponse parcela : tempA) {
                        final View view = layoutInflater.inflate(R.layout.template_item_gerar_boleto, linearDetalhesTributos, false);
                        final CheckBox checkParcela = view.findViewById(R.id.check_parcela_boleto);
                        final TextView txtParcela = view.findViewById(R.id.txt_parcela);

                        // Null entries get no row. Every index-based lookup assumes that each
                        // tempA entry has a child at the same position.
                        if (parcela != null) {

                            if(parcela.taxaLixo == null) {
                                                            ((TextView) view.findViewById(R.id.txt_data_parcela)).setText
                                                                    ("IPTU - Venc. " + parcela.vencimento);
                            }else {
                                ((TextView) view.findViewById(R.id.txt_data_parcela)).setText
                                        ("TAXA DE LIXO - Venc." + parcela.vencimento);
                            }
                            String valorFormatado = formatarValorParaDinheiro(parcela.valor);
                            ((TextView) view.findViewById(R.id.txt_valor_parcela)).setText(valorFormatado);

                            final int num = parcela.numero;
                            // An à vista row (numero 0) shows "À VISTA" and reduces its own tax's
                            // total. For example, 11 IPTU parcels numbered 0 to 10 give
                            // quantParcelas 11, then 10 after row 0, so IPTU row 3 reads "3/10".
                            // This works only if the à vista row comes before the numbered rows in
                            // tempA.
                            if(num == 0 && parcela.taxaLixo == null){
                                txtParcela.setText("À VISTA");
                                quantParcelas --;
                            }else if(num == 0 && parcela.taxaLixo){
                                txtParcela.setText("À VISTA");
                                quantParcelasTaxaLixo --;
                            }else{
                                if(parcela.taxaLixo == null){
                                    txtParcela.setText(parcela.numero + "/"  + quantParcelas);
                                }else{
                                    txtParcela.setText(parcela.numero + "/"  + quantParcelasTaxaLixo);
                                }
                            }

                            // Called with -1 at build time. This styles the row by its status and
                            // activates the checkbox in the unpaid branches, which is what the
                            // isActivated check below tests.
                            atualizarLinhaItem(parcela, view, -1);

                            if (checkParcela.isActivated()) {

                                // Tapping anywhere on the row marks the checkbox as pressed before
                                // clicking it, so the check listener's isPressed guard accepts the
                                // change.
                                view.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        parcelaSelecionada = parcela;
                                        checkParcela.setPressed(true);
                                        checkParcela.performClick();
                                    }
                                });


                                checkParcela.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                    @Override
                                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                                        // Only user-driven changes pass this guard. The setChecked
                                        // calls made below and in verificarSeTemAlgumChecado do
                                        // not press the box, so they do not re-enter this logic.
                                        if (checkParcela.isPressed()) {
                                            boolean temChecado = false;
                                            // Copies the new state to every row with the same
                                            // numero. For example, checking IPTU parcel 3 also
                                            // checks taxa-de-lixo parcel 3. Child i is matched to
                                            // tempA.get(i).
                                            for (int i = 0; i < linearDetalhesTributos.getChildCount(); i++) {
                                                final View rdView = (CardView) linearDetalhesTributos.getChildAt(i);
                                                if ((rdView instanceof  CardView)) {
                                                    final CheckBox checkBox = rdView.findViewById(R.id.check_parcela_boleto);
                                                    ParcelaResponse rowAtual = tempA.get(i);
                                                    if ((num == rowAtual.numero)) {
                                                        checkBox.setChecked(checkParcela.isChecked() ? true : false);
                                                    }
                                                }
                                            }
                                            // The first argument is true only when an à vista row
                                            // was just checked. That case clears the installment
                                            // checks. Every other change recomputes the total from
                                            // the checked rows.
                                            verificarSeTemAlgumChecado(num == 0 && isChecked ? true : temChecado,num);
                                        }
                                    }
                                });
                            }


                            linearDetalhesTributos.addView(view);
                        }
                    }
            } else {
                this.layout.setVisibility(View.GONE);
                ((TextView)msgNot.findViewById(R.id.msg_not)).setText
                                 ("OS DADOS PARA PAGAMENTO DO IPTU DESTE ANO \n AINDA NÃO ESTÃO DISPONÍVEIS");
                   msgNot.setVisibility(View.VISIBLE);
            }

    }

    /**
     * Builds tempA as IPTU parcels in aux order. After each IPTU parcel, the first taxa-de-lixo
     * parcel numbered 0 to 12 is taken out of tributo.taxaLixo.parcelas and appended. IPTU 0, 1, 2
     * with lixo 0, 1, 2 give IPTU0, lixo0, IPTU1, lixo1, IPTU2, lixo2.
     */
    private void intercalarParcelas(List<ParcelaResponse> aux){

            tempA.clear();
            for(ParcelaResponse p : aux){
                if(p.numero == 0){
                    tempA.add(p);
                }else if(p.numero == 1){
                    tempA.add(p);
                }else if(p.numero == 2){
                    tempA.add(p);
                }else if(p.numero == 3){
                    tempA.add(p);
                }else if(p.numero == 4){
                    tempA.add(p);
                }else if(p.numero == 5){
                    tempA.add(p);
                }else if(p.numero == 6){
                    tempA.add(p);
                }else if(p.numero == 7){
                    tempA.add(p);
                }else if(p.numero == 8){
                    tempA.add(p);
                }else if(p.numero == 9){
                    tempA.add(p);
                }else if(p.numero == 10){
                    tempA.add(p);
                }else if(p.numero == 11){
                    tempA.add(p);
                }else if(p.numero == 12){
                    tempA.add(p);
                }
                // This step runs for every IPTU parcel, whatever its numero, because it sits
                // outside the numero chain above.
                if(tributo.taxaLixo != null && tributo.taxaLixo.parcelas != null && tributo.taxaLixo.parcelas.size() > 0) {

                    for (ParcelaResponse pa : tributo.taxaLixo.parcelas) {
                        if (tributo.taxaLixo.parcelas.size() > 0) {
                            System.out.println("TEMP A" + tempA.size());
                            System.out.println("TEMP A TAXA LIXO" + tributo.taxaLixo.parcelas.size());
                            if (pa.numero == 0) {
                                // The loop breaks right after remove(). Removing and then
                                // continuing a for-each over the same list would throw a
                                // ConcurrentModificationException. The removal also uses up the
                                // parcel in the tributo itself.
                                tributo.taxaLixo.parcelas.remove(pa);
                                tempA.add(pa);
                                break;
                            }
                            if (pa.numero == 1) {
                                tempA.add(pa);
                                tributo.taxaLixo.parcelas.remove(pa);
                                break;
                            }
                            if (pa.numero == 2) {
                                tempA.add(pa);
                                tributo.taxaLixo.parcelas.remove(pa);
                                break;
                            }
                            if (pa.numero == 3) {
                                tempA.add(pa);
                                tributo.taxaLixo.parcelas.remove(pa);
                                break;
                            }
                            if (pa.numero == 4) {
                                tempA.add(pa);
                                tributo.taxaLixo.parcelas.remove(pa);
                                break;
                            }
                            if (pa.numero == 5) {
                                tempA.add(pa);
                                tributo.taxaLixo.parcelas.remove(pa);
                                break;
                            }
                            if (pa.numero == 6) {
                                tempA.add(pa);
                                tributo.taxaLixo.parcelas.remove(pa);
                                break;
                            }
                            if (pa.numero == 7) {
                                tempA.add(pa);
                                tributo.taxaLixo.parcelas.remove(pa);
                                break;
                            }
                            if (pa.numero == 8) {
                                tempA.add(pa);
                                tributo.taxaLixo.parcelas.remove(pa);
                                break;
                            }
                            if (pa.numero == 9) {
                                tempA.add(pa);
                                tributo.taxaLixo.parcelas.remove(pa);
                                break;
                            }
                            if (pa.numero == 10) {
                                tempA.add(pa);
                                tributo.taxaLixo.parcelas.remove(pa);
                                break;
                            }
                            if (pa.numero == 11) {
                                tempA.add(pa);
                                tributo.taxaLixo.parcelas.remove(pa);
                                break;
                            }
                            if (pa.numero == 12) {
                                tempA.add(pa);
                                tributo.taxaLixo.parcelas.remove(pa);
                                break;
                            }
                        }
                    }
                }
            }
    }
    private String formatarValorParaDinheiro(double valor){
        // The pattern groups digits in threes and always shows two decimals, using the default
        // locale's separators. For example, 1234.5 becomes "R$ 1.234,50" in a Portuguese locale.
        DecimalFormat df = new DecimalFormat("###,###,##0.00");
        return "R$ " + df.format(valor);

    }

    private void abrirDataDialogo(String dataSelecionada) {

        Calendar c = Calendar.getInstance();
        int year, month, day;
        // A one-element array lets the anonymous listener update the chosen date. The dismiss
        // listener then passes it back to the modal.
        final String[] dataSelecionadaF = {dataSelecionada};

        if (Util.temValor(dataSelecionada)) {
            String[] dataAnterior = dataSelecionada.split("/");
            // Parses dd/MM/yyyy. The month is reduced by one because Calendar and DatePicker count
            // months from 0, so "05/03/…" gives day 5 and month 2.
            day = Integer.parseInt(dataAnterior[0]);
            month = Integer.parseInt(dataAnterior[1]) - 1;
            year = Integer.parseInt(dataAnterior[2]);
        } else {
            year = c.get(Calendar.YEAR);
            month = c.get(Calendar.MONTH);
            day = c.get(Calendar.DAY_OF_MONTH);
        }

        DatePickerDialog datePickerDialog = new DatePickerDialog(activity,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int ano, int mes, int diaDoMes) {

                        // Rebuilds dd/MM/yyyy from the picker. The day is zero-padded by
                        // String.format and the month by mesDoAno, which adds one back.
                        dataSelecionadaF[0] = String.format("%02d", diaDoMes) + "/" +
                                mesDoAno(mes) + "/" +
                                ano;

                    }
                }, year, month, day);
        try {
                //Data minima de agora
                datePickerDialog.getDatePicker().setMinDate(c.getTime().getTime());
                //Data máxima: último dia útil do mês selecionado
                datePickerDialog.getDatePicker().setMaxDate(ultimoDiaUtilDoMes(month,year).getTime());
                datePickerDialog.show();

                // Dismissal also happens on cancel. The array then still holds the date the picker
                // opened with, so the modal reopens unchanged.
                datePickerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        abrirModalDataVenciemento(dataSelecionadaF[0]);
                    }
                });

            }catch (Exception ex){
                showLongToast("Um erro ocorreu.");
         }

    }
    /**
     * Parses a date built from the day count given by getActualMaximum and the given month and
     * year, then moves a weekend day back to Friday. DAY_OF_WEEK 7 (Saturday) goes back one day, 1
     * (Sunday) goes back two, and other days are returned as they are.
     */
    private Date ultimoDiaUtilDoMes(int mes, int ano) throws Exception{
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        Calendar calendar = Calendar.getInstance();
        Date date =  sdf.parse(calendar.getActualMaximum(Calendar.DAY_OF_MONTH) + "/" + mesDoAno(mes) + "/" + ano);
        calendar.setTime(date);
        int day = calendar.get(Calendar.DAY_OF_WEEK);
        if(day ==  7){
            calendar.add(Calendar.DATE, -1);
            return calendar.getTime();
        }else if(day == 1){
            calendar.add(Calendar.DATE, -2);
            return calendar.getTime();
        }else{
            return date;
        }

    }

    /**
     * Turns a zero-based month into a two-digit 1-based string: 0 becomes "01", 9 becomes "10" and
     * 11 becomes "12".
     */
    private String mesDoAno(int mes) {
        if ((mes + 1) < 10) {
            return "0" + (mes + 1);
        } else {
            return Integer.toString(mes + 1);
        }
    }


    @SuppressLint({"SetTextI18n", "ResourceAsColor"})
    private void atualizarLinhaItem(ParcelaResponse parcela, View itemAtualizar, int numeroChecado) {

        TextView mTxfStatus                         = itemAtualizar.findViewById(R.id.txt_gerar_boleto_status);
        TextView mTxfStatusEmAtraso                 = itemAtualizar.findViewById(R.id.txt_gerar_boleto_status_em_atraso);
        ImageView mImgStatusPago                    = itemAtualizar.findViewById(R.id.img_status_pago);
        View mTemplateStatus                        = itemAtualizar.findViewById(R.id.template_bg_status);
        TextView mTxtStatusParcela                  = itemAtualizar.findViewById(R.id.txt_parcela);
        CheckBox mChkCheck                          = itemAtualizar.findViewById(R.id.check_parcela_boleto);
        View mViewTemplateStatus                    =  itemAtualizar.findViewById(R.id.view_template);
        // The template view's activated state follows the checkbox on every refresh, so unchecking
        // a row also clears it.
        mViewTemplateStatus.setActivated(mChkCheck.isChecked() ? true : false);
        Log.i("checked num ", String.valueOf(parcela.numero) );
        Log.i("checked ", String.valueOf(mChkCheck.isChecked()) );

        // Paid rows get the paid background and icon, and their checkbox is not activated here.
        // Overdue and open rows activate their checkbox, which gives them listeners and lets the
        // selection and sum code count them.
        if (parcela.pago) {
            mTemplateStatus.setBackgroundResource(R.drawable.template_bg_parcela_paga);
            mTxtStatusParcela.setTextColor(Color.WHITE);
            mTxfStatus.setVisibility(View.VISIBLE);
            mImgStatusPago.setVisibility(View.VISIBLE);
        } else if(parcela.vencida){
            mTxtStatusParcela.setTextColor(ContextCompat.getColor(activity, R.color.app_red));
            mTxfStatusEmAtraso.setTextColor(ContextCompat.getColor(activity, R.color.app_red));
            mTemplateStatus.setBackgroundResource(R.drawable.template_bg_parcela_vencida);
            mChkCheck.setVisibility(View.VISIBLE);
            mChkCheck.setActivated(true);
            mTxfStatus.setVisibility(View.GONE);
            mTxfStatusEmAtraso.setVisibility(View.VISIBLE);
        }else{
            mTxtStatusParcela.setTextColor(ContextCompat.getColor(activity,R.color.app_titulo));
            mTemplateStatus.setBackgroundResource(R.drawable.template_bg_time_lista);
            mChkCheck.setActivated(true);
            mChkCheck.setVisibility(View.VISIBLE);
            mTxfStatus.setVisibility(View.GONE);
        }

        // A checked row's selected style replaces the status colours set above. numeroChecado is
        // -1 at build time, which never matches a parcel number there.
        if(mChkCheck.isChecked() ){
            mTxtStatusParcela.setTextColor(ContextCompat.getColor(activity, R.color.pmc_app_claro1));
            mTxfStatusEmAtraso.setTextColor(ContextCompat.getColor(activity,R.color.app_titulo));
            mTemplateStatus.setBackgroundResource(R.drawable.template_bg_parcela_selecionada);
            if(numeroChecado == parcela.numero)
            {
                mViewTemplateStatus.setActivated(true);
            }

        }
        mTxtStatusParcela.setTypeface(mTxtStatusParcela.getTypeface(), Typeface.BOLD);

    }

    /**
     * Recomputes the total and the row styles. With temChecado true (à vista just checked), it
     * unchecks every unpaid, activated installment and adds up the valor of each à vista row.
     * Otherwise it adds up every checked, unpaid installment and unchecks any à vista row still
     * checked.
     */
    private void verificarSeTemAlgumChecado(boolean temChecado,int numeroChecado) {
        double valorSomado = 0;
        List<ParcelaResponse> parcelas = tempA;
        boolean isSelecionado = false;
        if(temChecado) {

            for (int i = 0; i < parcelas.size(); i++) {
                ParcelaResponse linhaAtual = parcelas.get(i);
                // The setChecked(false) calls here leave the checkbox unpressed, so the row
                // listeners ignore them.
                if(linhaAtual != null && linhaAtual.numero != 0 && !linhaAtual.pago) {
                    View view = linearDetalhesTributos.getChildAt(i);
                    CheckBox checkParcela = view.findViewById(R.id.check_parcela_boleto);
                    if (checkParcela != null && checkParcela.isActivated()) {
                        checkParcela.setChecked(false);
                    }
                }else{
                    if(linhaAtual != null && linhaAtual.numero == 0){
                        // The sum includes every à vista row. With an IPTU à vista of 900 and a
                        // taxa-de-lixo à vista of 100, the total shows R$ 1.000,00.
                        valorSomado += linhaAtual.valor;
                    }
                }

                 atualizarLinhaItem(linhaAtual, linearDetalhesTributos.getChildAt(i),numeroChecado);

            }
        }else {
            temChecado = false;
            for (int i = 0; i < parcelas.size(); i++) {
                View view = linearDetalhesTributos.getChildAt(i);
                CheckBox checkParcela = view.findViewById(R.id.check_parcela_boleto);
                ParcelaResponse linhaAtual = parcelas.get(i);
                // Any checked, unpaid, activated row sets temChecado, even an à vista row that is
                // unchecked just below. For example, IPTU 2 and 3 at 100 each with lixo 2 and 3 at
                // 10 each give a total of 220.
                if ((checkParcela != null && checkParcela.isChecked()) && !linhaAtual.pago && checkParcela.isActivated()) {

                    if(linhaAtual.numero == 0){
                        checkParcela.setChecked(false);
                    }else{
                        valorSomado += linhaAtual.valor;
                    }
                    temChecado  = true;
                }

                atualizarLinhaItem(linhaAtual, linearDetalhesTributos.getChildAt(i), numeroChecado);
            }
        }


        // The summary slides in or out only when its visibility actually changes, so repeated
        // clicks do not replay the animation.
        if(temChecado && layoutResumoValores.getVisibility() == View.GONE){
            Animation slideUp = AnimationUtils.loadAnimation(activity, R.anim.dialog_sheet_in);
            layoutResumoValores.startAnimation(slideUp);
            layoutResumoValores.setVisibility(View.VISIBLE);
        }else if(!temChecado && layoutResumoValores.getVisibility() == View.VISIBLE){

            Animation slideDown = AnimationUtils.loadAnimation(activity, R.anim.dialog_sheet_out);
            layoutResumoValores.startAnimation(slideDown);
            layoutResumoValores.setVisibility(View.GONE);
        }

        // With nothing selected, the total shows "-" instead of R$ 0,00.
        mValorSomado.setText(temChecado ? formatarValorParaDinheiro(valorSomado) : "-" );

    }


    private void gerarBoleto(){
        // The result comes back through postExecuteTask with the same id, 524.
        getTaskService().addTask(new TributosIPTUTask(TributosIPTUGerarBoletoFragment.this,524,getDamRequest()));
    }

    private DamRequest getDamRequest(){
        DamRequest damRequest = new DamRequest();
        damRequest.setTipo(1);
        damRequest.setLote(this.tributo.lote);
        damRequest.setSublote(this.tributo.sublote);
        // Year, CPF and agreement come from the IPTU when it is present, and from the taxa de lixo
        // only when there is no IPTU. The IPTU installment plan is set only in the IPTU case.
        if(this.tributo.iptu != null) {
            damRequest.setAno(this.tributo.iptu.ano);
            damRequest.setCpf(this.tributo.iptu.cpfProprietario);
            damRequest.setParcelamento(this.tributo.iptu.parcelamento);
            damRequest.setAcordo(this.tributo.iptu.numAcordo);
        }else if(this.tributo.taxaLixo != null){
            damRequest.setAno(this.tributo.taxaLixo.ano);
            damRequest.setCpf(this.tributo.taxaLixo.cpfProprietario);
            damRequest.setAcordo(this.tributo.taxaLixo.numAcordo);
        }

        // Without a taxa de lixo, its installment plan is 0 and its parcel list is empty, so the
        // request always carries both fields.
        if(this.tributo.taxaLixo != null){
            damRequest.setParcelamentoTaxaLixo(this.tributo.taxaLixo.parcelamento);
            damRequest.setParcelasTaxaLixo(getParcelarSelecionadasTaxaLixo());
        }else{
            damRequest.setParcelamentoTaxaLixo(0);
            damRequest.setParcelasTaxaLixo(new ArrayList<>());
        }
        // The parcel lists come from the checkboxes at request time, split into IPTU and
        // taxa-de-lixo numbers by each row's taxaLixo flag.
        damRequest.setParcelas(getParcelarSelecionadas());
        damRequest.setVencimento(getVencimento());
        damRequest.setNomeArquivo(getNomeDoArquivoPdf());
        damRequest.setPix(this.tipoVisualizacaoPdf == OpcoesPagamentoEnum.Pix);
        return damRequest;
    }
    /**
     * Converts the field's dd/MM/yyyy text into yyyy-MM-dd by rearranging the split parts: day
     * "07" and month "04" end as "…-04-07". Text without three "/"-separated parts throws an
     * ArrayIndexOutOfBoundsException.
     */
    private String getVencimento(){
        String dataVencimento  = this.mDataVencimento.getText().toString();
        String[] dataSplitada = dataVencimento.split("/");
        String dia = dataSplitada[0];
        String mes = dataSplitada[1];
        String ano = dataSplitada[2];
        return ano + "-" + mes + "-" + dia;

    }

    /**
     * Reads child i together with tempA.get(i), so the row views must still match tempA. Only
     * checked, activated IPTU rows count, and their numero values are returned in display order.
     */
    private List<Integer> getParcelarSelecionadas(){
        List<Integer> numParcelas = new ArrayList<>();
        List<ParcelaResponse> parcelas = tempA;
        for (int i = 0; i < parcelas.size(); i++) {
            CheckBox checkParcela = linearDetalhesTributos.getChildAt(i).findViewById(R.id.check_parcela_boleto);
            ParcelaResponse parcelaResponse = parcelas.get(i);
            if ((checkParcela != null && checkParcela.isChecked()) && checkParcela.isActivated() && parcelaResponse.taxaLixo == null) {
                numParcelas.add(parcelaResponse.numero);
            }
        }
        return numParcelas;
    }
    /**
     * Same walk as getParcelarSelecionadas, but it collects only rows flagged as taxa de lixo.
     */
    private List<Integer> getParcelarSelecionadasTaxaLixo(){
        List<Integer> numParcelas = new ArrayList<>();
        List<ParcelaResponse> parcelas = tempA;
        for (int i = 0; i < parcelas.size(); i++) {
            CheckBox checkParcela = linearDetalhesTributos.getChildAt(i).findViewById(R.id.check_parcela_boleto);
            ParcelaResponse parcelaResponse = parcelas.get(i);
            if ((checkParcela != null && checkParcela.isChecked()) && checkParcela.isActivated() && parcelaResponse.taxaLixo != null ) {
                numParcelas.add(parcelaResponse.numero);
            }
        }
        return numParcelas;
    }
    /**
     * Nothing is loaded here. The data comes from the fragment arguments, read in onCreateView.
     */
    @Override
    protected void loadData() { }
}
