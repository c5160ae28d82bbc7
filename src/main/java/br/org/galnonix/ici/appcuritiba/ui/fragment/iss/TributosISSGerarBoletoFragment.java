/*
 * Shows the installments of one ISS tax record and lets the user tick installments or the single
 * up-front payment, pick a due date, and request a payment slip in one of four forms. The record
 * arrives as JSON under the "tributo" argument and is parsed into tributo.
 * carregarItensGerarBoleto builds one row per installment, and each user tap runs
 * verificarSeTemAlgumChecado, which keeps the selections consistent and updates the summed total.
 * Choosing an option in the payment sheet stores its index in tipoVisualizacaoPdf and queues a
 * task with command 605. postExecuteTask then hands the response to gerarArquivoDoBoletoEAbrir,
 * which uses the same index to show a Pix QR code, copy the code, open the PDF or share it. Rows
 * are paired with installments by position, so the child order of linearDetalhesTributos has to
 * follow tributo.parcelas.
 */
package br.org.galnonix.ici.appcuritiba.ui.fragment.iss;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import br.org.galnonix.ici.appcuritiba.R;
import br.org.galnonix.ici.appcuritiba.controller.client.request.DamRequest;
import br.org.galnonix.ici.appcuritiba.controller.client.response.GerarBoletoResponse;
import br.org.galnonix.ici.appcuritiba.controller.client.response.tributo.ImpostoResponse;
import br.org.galnonix.ici.appcuritiba.controller.client.response.tributo.ParcelaResponse;
import br.org.galnonix.ici.appcuritiba.controller.task.tributosISS.TributosISSTask;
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

public class TributosISSGerarBoletoFragment extends BaseFragmentApp {

    public static final String TAG = "GERARBOLETO_ISS";
    /**
     * Bundle keys for the saved selection, stored as a JSON list of installment numbers, and for
     * the due-date text.
     */
    private static final String PARCELASSELECIONADAS = "selecionadas";
    private static final String DATASELECIONADA = "dataSelecionada";

    //region Fields

    private View viewInflater;
    private LinearLayout linearDetalhesTributos, layoutResumoValores;
    private TextView mValorSomado, mNumero, mSubTitulo;
    private EditText edtSelecionarVencimento;
    private Button mBtnEfetuarPagamento;
    private ImpostoResponse tributo;
    private View msgNot, layout;
    /**
     * Index of the option picked in the payment sheet: 0 Pix, 1 copy barcode, 2 open the PDF, 3
     * share. It is read again when the response arrives, and 0 also marks the request as Pix.
     */
    private int tipoVisualizacaoPdf;

    //endregion

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Parses the tax record from its JSON argument; later steps read tributo.parcelas, the
        // name and the registration number from it.
        tributo = new Gson().fromJson(getArguments().getString("tributo"), ImpostoResponse.class);
        return (viewInflater = inflater.inflate(R.layout.fragment_tributos_iss_gerar_boleto, container, false));
    }

    @Override
    public String getTAG() {
        return TAG;
    }


    @Override
    protected void getLayoutField(View rootView) {

        linearDetalhesTributos = rootView.findViewById(R.id.linear_detalhes_tributos);
        layoutResumoValores = rootView.findViewById(R.id.layout_resumo_valores);
        mValorSomado = rootView.findViewById(R.id.txt_valor_somado);
        edtSelecionarVencimento = rootView.findViewById(R.id.edt_selecionar_data_vencimento);
        mSubTitulo = rootView.findViewById(R.id.subtitulo);
        mNumero = rootView.findViewById(R.id.numero);
        mBtnEfetuarPagamento = rootView.findViewById(R.id.btn_efetuar_pagamento);
        msgNot = rootView.findViewById(R.id.template_sem_registro);
        layout = rootView.findViewById(R.id.view_layout);

        ((MainActivity) activity).esconderBottomNavigationView();
        atualizarStatusBar(R.color.app_white);

        // The title is the ISS string, a space, then the current year.
        setTitle(getString(R.string.title_iss) + " " + Calendar.getInstance().get(Calendar.YEAR));
    }

    @Override
    protected void setViewEvent(View rootView, Bundle savedInstanceState) {

        edtSelecionarVencimento.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                abrirDataDialogo();
            }
        });

        // The order of these items is the index delivered as which below, and the switch in
        // gerarArquivoDoBoletoEAbrir matches on that same index.
        final CustomSheetDialog.SheetItem[] items = {
                new CustomSheetDialog.SheetItem("Pagamento via Pix", CustomSheetDialog.SheetItem.BLUE),
                new CustomSheetDialog.SheetItem("Copiar Código de Barras", CustomSheetDialog.SheetItem.BLUE),
                new CustomSheetDialog.SheetItem("Abrir com…", CustomSheetDialog.SheetItem.BLUE),
                new CustomSheetDialog.SheetItem("Compartilhar", CustomSheetDialog.SheetItem.BLUE),
        };

        mBtnEfetuarPagamento.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new CustomSheetDialog.Builder(activity)
                        .setTitle("Selecione dentre as opções")
                        .setData(items, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Stored before the request is queued, so the response handler
                                // knows which form to produce.
                                tipoVisualizacaoPdf = which;
                                gerarBoleto();
                            }
                        })
                        .show();
            }
        });
    }

    @Override
    protected void setLayoutView(View v, Bundle bundle) {
        // Stays null unless the fragment is being recreated from a saved state.
        List<Integer> selecionadas = null;

        if (bundle != null) {
            // Reads back the installment numbers written by onSaveInstanceState.
            selecionadas = new Gson().fromJson(bundle.getString(PARCELASSELECIONADAS), getTipoDaListaDeInteiros());
            tributo = new Gson().fromJson(getArguments().getString("tributo"), ImpostoResponse.class);
        }

        mNumero.setText(tributo.getInscricaoMunicipalFormatada());
        mSubTitulo.setText(tributo.nome);

        final Calendar c = Calendar.getInstance();
        // The due date starts as today and is moved to Monday when today falls on a weekend.
        setDataPagamentoproximoDiaUltil(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));

        carregarItensGerarBoleto(selecionadas);
    }

    /**
     * Gson needs this TypeToken to deserialize into ArrayList<Integer>; a raw List would hold its
     * numbers as doubles.
     */
    private Type getTipoDaListaDeInteiros() {
        return new TypeToken<ArrayList<Integer>>() {
        }.getType();
    }

    @Override
    protected void setFragmentArguments(Bundle bundle) {
        bundle.putString("tributo", new Gson().toJson(tributo));
        bundle.putString(PARCELASSELECIONADAS, new Gson().toJson(getTipoDaListaDeInteiros()));
        bundle.putString(DATASELECIONADA, edtSelecionarVencimento.getText().toString());
    }

    @Override
    public Bundle getFragmentArgs(Bundle defaultArgs) {
        Bundle bundle = super.getFragmentArgs(defaultArgs);
        if (bundle != null) {
            // Refreshes tributo from the bundle returned by the base class; when that bundle is
            // null, the current record is kept.
            tributo = new Gson().fromJson(bundle.getString("tributo"), ImpostoResponse.class);
        }

        return bundle;
    }




    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The selection is stored as the installment numbers of the rows that are checked and
        // activated.
        outState.putString(PARCELASSELECIONADAS, new Gson().toJson(getParcelarSelecionadas()));
        outState.putString(DATASELECIONADA, edtSelecionarVencimento.getText() != null ? edtSelecionarVencimento.getText().toString() : null);
    }

    @Override
    protected void loadData() {

    }

    @Override
    public void postExecuteTask(Object data, int commandId) {
         // 605 is the command id given to the task in gerarBoleto; any other id is ignored.
         if(commandId == 605){
            try {
                GerarBoletoResponse dado = (GerarBoletoResponse) data;

                // A slip is handled only when a file is present and no message came back. A
                // message, even one sent with a file, is shown as a toast instead.
                if(dado != null && dado.arquivoBoleto != null && dado.mensagem == null){
                    gerarArquivoDoBoletoEAbrir(dado);
                }
                else {
                    // With a null response, the mensagem access throws and the catch below shows
                    // its own message.
                    showLongToast(dado.mensagem != null ? dado.mensagem : "Um erro ocorreu.");
                }
            } catch (Exception e) {
                showLongToast("Ocorreu um erro ao gerar a DAM.");
            }
         }
    }

    private void gerarArquivoDoBoletoEAbrir(final GerarBoletoResponse dado) {

        try {
            switch (tipoVisualizacaoPdf){
                case 0 :
                    // Option 0 shows the QR code bitmap from the response in a dialog with no
                    // standard buttons. Its extra button copies the code.
                    View view = activity.getLayoutInflater().inflate(R.layout.template_modal_iptu_pix, null);
                    ImageView qrCode = view.findViewById(R.id.img_qrcode);
                    qrCode.setImageBitmap(dado.getBitmapQrdCode());
                    new CustomDialog.Builder(activity)
                            .setTitle("Pagamento via Pix")
                            .setPainelButtonsVisible(View.GONE)
                            .setIconClosedVisible(View.VISIBLE)
                            .setmTitleColor(R.color.app_titulo)
                            .setTitleStyle(Typeface.NORMAL)
                            .setBacgroundColor(R.color.app_white)
                            .setContentView(view)
                            .setBtnExtraBackgroundColor(R.drawable.template_button_primary)
                            .setBtnExtraTextColor(R.color.white)
                            .setExtraButton("Copiar Código Pix", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Copies the code through the same response method that option
                                    // 1 uses for the barcode.
                                    dado.setLinhaDigitavelCopy(activity);
                                    new CustomDialog.Builder(activity)
                                            .setTitle("Sucesso")
                                            .setMessage("Código Pix copiado para área de transferência!")
                                            .setPositiveButton("OK", null)
                                            .show();
                                    dialog.dismiss();
                                }
                            })
                            .show();
                    break;

                case 1 :
                    dado.setLinhaDigitavelCopy(activity);
                    new CustomDialog.Builder(activity)
                            .setTitle("Sucesso")
                            .setMessage("Código de Barras copiado para área de transferência!")
                            .setPositiveButton("OK", null)
                            .show();
                    break;
                case 2 :
                    // Opens the PDF at the URI the response provides; the read-permission flag
                    // lets the viewing app open that URI.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(dado.getUri(activity), "application/pdf");
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(intent);
                    break;

                case 3:
                    // Sends the same PDF URI through a chooser, again granting read permission to
                    // the receiving app.
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("application/pdf");
                    share.putExtra(Intent.EXTRA_STREAM, dado.getUri(activity));
                    share.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(Intent.createChooser(share, "Compartilhar"));
                    break;
                default:
                    break;
            }

        } catch (Exception e) {
            showLongToast("Um erro ocorreu.");
        }


    }

    /**
     * The file name is the ISS title string followed by the current year and .pdf, with no space
     * in between.
     */
    private String getNomeDoArquivoPdf() {
        return getString(R.string.title_iss) + Calendar.getInstance().get(Calendar.YEAR) + ".pdf";
    }

    private void carregarItensGerarBoleto(List<Integer> selecionadasTemp) {
        LayoutInflater inflater = getLayoutInflater();
        linearDetalhesTributos.removeAllViews();
        // Starts at the list size and drops by one when the up-front row is met. For numbers 0, 1,
        // 2 and 3 in that order, the rows read À VISTA, 1/3, 2/3 and 3/3.
        int quantidadeDeParcelas;

        List<ParcelaResponse> parcelas = new ArrayList<>();
        if(tributo != null){
            parcelas = tributo.parcelas;
        }

        // A null or empty list hides the main layout and shows the not-available message instead.
        if (parcelas != null && parcelas.size() > 0) {
            quantidadeDeParcelas = parcelas.size();

            for (final ParcelaResponse parcela : parcelas) {
                View item = inflater.inflate(R.layout.template_item_gerar_boleto, linearDetalhesTributos, false);
                final CheckBox checkParcela = item.findViewById(R.id.check_parcela_boleto);
                TextView txtParcela = item.findViewById(R.id.txt_parcela);

                // A null entry adds no row.
                if (parcela != null) {
                    TextView txtDataParcela = item.findViewById(R.id.txt_data_parcela);
                    txtDataParcela.setText(parcela.vencimento);

                    String valorParcelaQueSeraApagado = formatarValorParaDinheiro(parcela.valor);
                    TextView txtValorParcela = item.findViewById(R.id.txt_valor_parcela);
                    txtValorParcela.setText(valorParcelaQueSeraApagado);

                    final int numero = parcela.numero;
                    //se for a parcela que representa o à vista, é diminuído do total de parcelas, por que a parcela à vista não deve ser contabilizada para o total
                    if(numero == 0){
                        txtParcela.setText("À VISTA");
                        quantidadeDeParcelas--;
                    }
                    else {
                        txtParcela.setText(parcela.numero + "/" + quantidadeDeParcelas);
                    }

                    // This must run before the isActivated check. It activates the checkbox only
                    // for unpaid rows, so paid rows get no listeners and cannot be selected.
                    atualizarLinhaItem(parcela, item);

                    if (checkParcela.isActivated()) {
                        item.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Marking the box as pressed before the click lets the listener
                                // below treat a tap on the row like a direct tap on the box.
                                checkParcela.setPressed(true);
                                checkParcela.performClick();
                            }
                        });

                        checkParcela.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                                // isPressed filters out the setChecked calls made by
                                // verificarSeTemAlgumChecado, so only user taps recompute the
                                // selection. The flag passed is true only when the up-front row
                                // has just been checked.
                                if (checkParcela.isPressed()) {
                                    verificarSeTemAlgumChecado((numero == 0 && isChecked));
                                }

                            }
                        });
                    }

                    linearDetalhesTributos.addView(item);
                }
            }
        } else {
            // The row container is hidden and the empty-state template is filled and shown in its
            // place.
            layout.setVisibility(View.GONE);
            ((TextView) msgNot.findViewById(R.id.msg_not)).setText("OS DADOS PARA PAGAMENTO DO ISS DESTE ANO \n AINDA NÃO ESTÃO DISPONÍVEIS.");
            msgNot.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Formats with two decimals and digit grouping, using the default locale's symbols: 1234.5
     * becomes R$ 1.234,50 under Brazilian Portuguese.
     */
    private String formatarValorParaDinheiro(double valor){
        DecimalFormat formato = new DecimalFormat("###,###,##0.00");
        return "R$ " + formato.format(valor);
    }

    private void abrirDataDialogo() {
        int dia, mes, ano;

        //Pegar a data atual do sistema
        Calendar c = Calendar.getInstance();

        //Verifica se já escolheu uma data
        String dataTemp = edtSelecionarVencimento.getText().toString();
        // Reopens the picker on the date already in the field, which holds dd/MM/yyyy text.
        if (Util.temValor(dataTemp)) {
            String[] dataSplit = dataTemp.split("/");
            dia = Integer.parseInt(dataSplit[0]);
            // DatePickerDialog months are zero-based, so the text 03 becomes 2.
            mes = Integer.parseInt(dataSplit[1]) - 1;
            ano = Integer.parseInt(dataSplit[2]);
        } else {
            ano = c.get(Calendar.YEAR);
            mes = c.get(Calendar.MONTH);
            dia = c.get(Calendar.DAY_OF_MONTH);
        }

        //Abrir Mini Calendário
        DatePickerDialog datePickerDialog = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // A weekend day picked here is moved forward to Monday before it is written to the
                // field.
                setDataPagamentoproximoDiaUltil(year, monthOfYear, dayOfMonth);
            }
        }, ano, mes, dia);

        try {
            // The earliest selectable moment is now, and the latest is the last weekday computed
            // for the shown month and year. A parse failure in that computation lands in the catch
            // below.
            datePickerDialog.getDatePicker().setMinDate(c.getTime().getTime());
            datePickerDialog.getDatePicker().setMaxDate(ultimoDiaUtilDoMes(mes, ano).getTime());

            datePickerDialog.show();
        } catch (Exception e) {
            showLongToast("Um erro ocorreu.");
        }
    }


    /**
     * Builds the last day of the month as text from the day count returned by a fresh Calendar
     * instance, plus the given month and year, then parses it. Steps back one day from a Saturday
     * or two from a Sunday, so the result falls on a Friday. A parse failure is thrown to the
     * caller.
     */
    private Date ultimoDiaUtilDoMes(int mes, int ano) throws Exception {
        SimpleDateFormat formatoData = new SimpleDateFormat("dd/MM/yyyy");
        Calendar cal = Calendar.getInstance();
        Date date;

        String lastDay = cal.getActualMaximum(Calendar.DATE) + "/" + mesDoAno(mes) + "/" + ano;
        date = formatoData.parse(lastDay);

        cal.setTime(date);
        int diaDaSemana = cal.get(Calendar.DAY_OF_WEEK);

        //Checar se o ultimo dia é um sábado
        if (diaDaSemana == 7) {
            cal.add(Calendar.DATE, -1);
            date = cal.getTime();
        }
        //Checar se é domingo
        else if (diaDaSemana == 1) {
            cal.add(Calendar.DATE, -2);
            date = cal.getTime();
        }

        return date;
    }

    /**
     * Turns a zero-based month into the two-digit month used in dd/MM/yyyy text: 2 gives 03 and 10
     * gives 11.
     */
    private String mesDoAno(int mes){
        mes++;
        if (mes < 10)
            return "0" + mes;
        else
            return Integer.toString(mes);
    }

    /**
     * Restyles one row from the installment's state and its checkbox. Paid rows show the paid
     * badge and never get an activated checkbox; overdue and open rows get an activated, visible
     * checkbox. A checked box then overrides the colours and background. Runs when the row is
     * built and after every selection change.
     */
    private void atualizarLinhaItem(ParcelaResponse parcela, View item) {
        TextView txtStatus = item.findViewById(R.id.txt_gerar_boleto_status);
        TextView txtStatusEmAtraso = item.findViewById(R.id.txt_gerar_boleto_status_em_atraso);
        ImageView imgStatusPago = item.findViewById(R.id.img_status_pago);
        View background = item.findViewById(R.id.template_bg_status);

        TextView txtParcela = item.findViewById(R.id.txt_parcela);

        CheckBox checkParcela = item.findViewById(R.id.check_parcela_boleto);

        View layout = item.findViewById(R.id.view_template);
        // The row container's activated state mirrors the checkbox, so its drawable state follows
        // the selection.
        layout.setActivated(checkParcela.isChecked());

        if (parcela.pago) {
            background.setBackgroundResource(R.drawable.template_bg_parcela_paga);
            txtParcela.setTextColor(Color.WHITE);
            txtStatus.setVisibility(View.VISIBLE);
            imgStatusPago.setVisibility(View.VISIBLE);
        } else if (parcela.vencida) {
            txtParcela.setTextColor(ContextCompat.getColor(activity, R.color.app_red));
            txtStatusEmAtraso.setTextColor(ContextCompat.getColor(activity, R.color.app_red));

            background.setBackgroundResource(R.drawable.template_bg_parcela_vencida);
            checkParcela.setVisibility(View.VISIBLE);
            checkParcela.setActivated(true);
            txtStatus.setVisibility(View.GONE);
            txtStatusEmAtraso.setVisibility(View.VISIBLE);
        } else {
            txtParcela.setTextColor(ContextCompat.getColor(activity, R.color.app_titulo));
            background.setBackgroundResource(R.drawable.template_bg_time_lista);
            checkParcela.setActivated(true);
            checkParcela.setVisibility(View.VISIBLE);
            txtStatus.setVisibility(View.GONE);
        }

        if (checkParcela.isChecked()) {
            txtParcela.setTextColor(ContextCompat.getColor(activity, R.color.pmc_app_claro1));
            txtStatusEmAtraso.setTextColor(ContextCompat.getColor(activity,R.color.app_titulo));
            background.setBackgroundResource(R.drawable.template_bg_parcela_selecionada);
        }

        txtParcela.setTypeface(txtParcela.getTypeface(), Typeface.BOLD);
    }

    /**
     * With desmarcarTodos true (the up-front row was just checked), every other unpaid, activated
     * box is unchecked and the total is the first installment's value. Otherwise the checked
     * unpaid rows are summed and a checked up-front row is unchecked, so picking any numbered
     * installment clears the up-front choice.
     */
    private void verificarSeTemAlgumChecado(boolean desmarcarTodos) {
        boolean possuiAlgumItemMarcado = false;
        double valorTotal = 0;

        List<ParcelaResponse> parcelas = tributo.parcelas;
        if (desmarcarTodos) {
            for (int i = 0; i < parcelas.size(); i++) {
                ParcelaResponse parcela = parcelas.get(i);
                //Não desmarcar a parcela à vista...
                if (parcela != null && parcela.numero != 0 && !parcela.pago) {
                    // Child i is taken as the row of installment i.
                    View item = linearDetalhesTributos.getChildAt(i);
                    CheckBox checkBox = item.findViewById(R.id.check_parcela_boleto);
                    if (checkBox != null && checkBox.isActivated()) {
                        checkBox.setChecked(false);
                    }
                }
                // Restyles every row, not only the ones unchecked, so colours match the new state.
                atualizarLinhaItem(parcela, linearDetalhesTributos.getChildAt(i));
            }

            possuiAlgumItemMarcado = true;
            // The up-front amount is taken from the first entry of the list.
            valorTotal = parcelas.get(0).valor;
        } else {


            //Iterar entre os itens de parcela exibidos
            for (int i = 0; i < parcelas.size(); i++) {
                View item = linearDetalhesTributos.getChildAt(i);
                CheckBox checkBox = item.findViewById(R.id.check_parcela_boleto);
                ParcelaResponse parcela = parcelas.get(i);
                if (checkBox != null && checkBox.isChecked() && !parcela.pago && checkBox.isActivated()) {

                    // With the up-front row and installment 2 both checked, the up-front row is
                    // cleared and the total is installment 2's value alone.
                    if (parcela.numero == 0) {
                        checkBox.setChecked(false);
                    } else {
                        valorTotal += parcela.valor;
                    }

                    possuiAlgumItemMarcado = true;
                }

                atualizarLinhaItem(parcela, linearDetalhesTributos.getChildAt(i));
            }
        }

        //Visão do resumo de valores
        if (possuiAlgumItemMarcado && layoutResumoValores.getVisibility() == View.GONE) {
            Animation anim = AnimationUtils.loadAnimation(activity, R.anim.dialog_sheet_in);
            layoutResumoValores.startAnimation(anim);
            layoutResumoValores.setVisibility(View.VISIBLE);
        } else if (!possuiAlgumItemMarcado && layoutResumoValores.getVisibility() == View.VISIBLE) {
            Animation anim = AnimationUtils.loadAnimation(activity, R.anim.dialog_sheet_out);
            layoutResumoValores.startAnimation(anim);
            layoutResumoValores.setVisibility(View.GONE);
        }

        //Valor total
        mValorSomado.setText(possuiAlgumItemMarcado ? formatarValorParaDinheiro(valorTotal) : "-");
    }

    private void gerarBoleto() {
        // Queues the slip request under command 605; the result comes back through
        // postExecuteTask.
        TributosISSTask tributosISSTask = new TributosISSTask(this, 605, getDamRequest());
        getTaskService().addTask(tributosISSTask);
    }

    private void copiarCodigoDeBarras(){
        TributosISSTask tributosISSTask = new TributosISSTask(this, 606, getDamRequest());
        getTaskService().addTask(tributosISSTask);
    }

    private DamRequest getDamRequest() {
        DamRequest request = new DamRequest();

        String vencimentoTemp = getVencimento();

        // The payment date and the due date both take the chosen date, and Pix is requested only
        // for option 0.
        request.setDataPagamento(vencimentoTemp);
        request.setVencimento(vencimentoTemp);
        request.setInscricaoMunicipal(tributo.inscricaoMunicipal);
        request.setNomeArquivo(getNomeDoArquivoPdf());
        request.setParcelas(getParcelarSelecionadas());
        if(tipoVisualizacaoPdf == 0)
            request.setPix(true);

        return request;
    }

    /**
     * Reorders the field's dd/MM/yyyy text into yyyy-MM-dd and keeps the zero padding, so day 05
     * and month 03 come out as year-03-05. The field must hold three slash-separated parts, as
     * written by setDataPagamentoproximoDiaUltil.
     */
    private String getVencimento() {
        String[] data = edtSelecionarVencimento.getText().toString().split("/");

        String dia = data[0];
        String mes = data[1];
        String ano = data[2];
        return ano + "-" + mes + "-" + dia;
    }

    /**
     * Collects the numbers of installments whose rows are checked and activated, pairing row i
     * with installment i. A null list gives an empty result.
     */
    private List<Integer> getParcelarSelecionadas() {
        List<Integer> parcelasSelecionadas = new ArrayList<>();

        List<ParcelaResponse> parcelas = tributo.parcelas;
        for (int i = 0; parcelas != null && i < parcelas.size(); i++) {

            View item = linearDetalhesTributos.getChildAt(i);
            CheckBox checkBox = item.findViewById(R.id.check_parcela_boleto);
            ParcelaResponse parcela = parcelas.get(i);

            if (checkBox != null && checkBox.isChecked() && checkBox.isActivated()) {
                parcelasSelecionadas.add(parcela.numero);
            }

        }

        return parcelasSelecionadas;
    }

    /**
     * Writes the given day to the field as dd/MM/yyyy, moving a Saturday (DAY_OF_WEEK 7) forward
     * two days and a Sunday (1) forward one, so it lands on a Monday. The month is zero-based.
     * Calendar is lenient, so a Saturday on the 31st of a 31-day month rolls over to the 2nd of
     * the next month.
     */
    public void setDataPagamentoproximoDiaUltil(int ano, int mes, int dia) {
        /*Checar se a data está em um dia de sábado ou domingo*/

        Calendar calendario = Calendar.getInstance();
        calendario.set(ano, mes, dia);
        int dayofWeek = calendario.get(Calendar.DAY_OF_WEEK);

        //Checar se é sábado
        if (dayofWeek == 7) {
            calendario.set(ano, mes, dia + 2);
        }
        //Checar se é domingo
        else if (dayofWeek == 1) {
            calendario.set(ano, mes, dia + 1);
        }

        SimpleDateFormat formato = new SimpleDateFormat("dd/MM/yyyy");
        Date data = calendario.getTime();
        edtSelecionarVencimento.setText(formato.format(data));
    }
}
