/*
 * Shows the timetable of one bus line: a header with line color, icon and favorite toggle, a
 * spinner of distinct stops, three day-type tabs and a list of times. loadData requests the line's
 * stop tables with LinhaOnibusTask (id 1926) unless pontosOnibus was restored. The result flows
 * through filtraInformacoes to fill the spinner, filtrarDias to enable the tabs the selected stop
 * has and pick the first one, and habilitaPrimeiroDia, which clicks that tab so onClick sets
 * tipoDia and filtraHorarios shows its times. Changing stop repeats the tab and filter steps.
 * Transient state goes to a file through Util rather than into the bundle.
 */
package br.org.galnonix.ici.appcuritiba.ui.fragment.onibus;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.org.galnonix.ici.appcuritiba.R;
import br.org.galnonix.ici.appcuritiba.controller.task.onibus.LinhaOnibusTask;
import br.org.galnonix.ici.appcuritiba.model.onibus.HorarioOnibus;
import br.org.galnonix.ici.appcuritiba.model.onibus.LinhaOnibus;
import br.org.galnonix.ici.appcuritiba.model.onibus.PontoOnibusHorario;
import br.org.galnonix.ici.appcuritiba.model.onibus.TipoDia;
import br.org.galnonix.ici.appcuritiba.ui.fragment.adapter.onibus.HorariosLinhaAdapter;
import br.org.galnonix.ici.appcuritiba.ui.fragment.adapter.onibus.PontosLinhaAdapter;
import br.org.galnonix.ici.appcuritiba.ui.fragment.base.BaseFragmentApp;
import br.org.galnonix.ici.icilibrary.controller.util.Util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HorarioOnibusDetalheFragment extends BaseFragmentApp implements View.OnClickListener, PontosLinhaAdapter.PontoClickListener {
    
    private static final String TAG = "HORARIO_DETALHE";

    /**
     * File under "main/" written by onSaveInstanceState and read back by getFragmentArgs.
     */
    private static final String STATE_FILE = "horariooonibus.state";

    private View mTabDiaUtil;
    private View mTabSabado;
    private View mTabDomigoFeriado;

    private View mTopLayout;
    private View mNomeLinhaLayout;
    private TextView txtLinha;

    private RecyclerView recyclerHorarios;

    private HorariosLinhaAdapter adapterHorarios;

    private int origem;
    protected LinhaOnibus linhaOnibus;

    /**
     * Day-type code: "1", "2" and "3" correspond to tab_dia_util, tab_sabado and
     * tab_domigo_feriado; set only by onClick on those tabs or by restored state.
     */
    private String tipoDia;

    /**
     * Raw task result: one entry per stop-and-tables record, where the same ponto can appear more
     * than once; starting empty makes loadData request it.
     */
    private List<PontoOnibusHorario> pontosOnibus = new ArrayList<>();
    /**
     * One entry per distinct ponto, in first-seen order; the spinner's data source.
     */
    private List<PontoOnibusHorario> difPontosOnibus;
    private ImageView imgFavorito;
    private FrameLayout favoritarLinha;

    private Spinner mSpPostos;
    private ImageView imgOnibus;
    private List<HorarioOnibus> horariosFiltrados = new ArrayList<>();

    public HorarioOnibusDetalheFragment(){}

    public static HorarioOnibusDetalheFragment newInstance(LinhaOnibus linhaOnibus, int origem) {
        HorarioOnibusDetalheFragment fragment = new HorarioOnibusDetalheFragment();
        // Fields are copied into the arguments by setFragmentArguments so they survive recreation.
        fragment.linhaOnibus = linhaOnibus;
        fragment.origem = origem;

        fragment.setArguments();

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_horario_onibus_detalhe, container, false);
    }

    @Override
    public void setFragmentArguments(Bundle args) {
        args.putInt("origem", origem);
        // Stored as JSON and parsed back in getFragmentArgs.
        args.putString("linhaOnibus", new Gson().toJson(linhaOnibus));
    }

    @Override
    public Bundle getFragmentArgs(Bundle savedInstanceState) {
        Bundle args = super.getFragmentArgs(savedInstanceState);
        Gson gson = new Gson();

        if(args != null) {
            origem = args.getInt("origem");
            linhaOnibus = gson.fromJson(args.getString("linhaOnibus"), LinhaOnibus.class);
        }

        if(savedInstanceState != null) {
            // Saved state is read from the file only when the system passes a savedInstanceState,
            // so a fresh instance ignores leftovers from an earlier screen.
            HashMap<String, String> outState = (HashMap)Util.readArgumentsFromFile("main/", STATE_FILE, HashMap.class, false);

            if(outState != null){
                tipoDia = outState.get("tipoDia");
                pontosOnibus = gson.fromJson(outState.get("pontosOnibus"), new TypeToken<List<PontoOnibusHorario>>() {}.getType());
            }
        }

        return args;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Gson gson = new Gson();

        // Only two keys are stored; 5 is just the initial capacity.
        HashMap<String, String> outStateMap = new HashMap<>(5);
        outStateMap.put("tipoDia", tipoDia);
        outStateMap.put("pontosOnibus", gson.toJson(pontosOnibus));

        Util.saveArgumentsToFile("main/", STATE_FILE, outStateMap);
    }

    @Override
    public String getTAG() {
        return TAG;
    }

    @Override
    protected void getLayoutField(View view) {
        imgOnibus = view.findViewById(R.id.icone_linha);
        imgFavorito = view.findViewById(R.id.favorita);
        favoritarLinha = view.findViewById(R.id.favoritar_linha);
        txtLinha = view.findViewById(R.id.linha);

        recyclerHorarios = view.findViewById(R.id.recyclerHorarios);

        mTabDiaUtil = view.findViewById(R.id.tab_dia_util);
        mTabSabado = view.findViewById(R.id.tab_sabado);
        mTabDomigoFeriado = view.findViewById(R.id.tab_domigo_feriado);

        mTopLayout = view.findViewById(R.id.view_top_layout);
        mNomeLinhaLayout = view.findViewById(R.id.card_nome_linha_onibus);
        mSpPostos = view.findViewById(R.id.spinner_pontos);
    }

    @Override
    protected void setLayoutView(final View view, Bundle args) {
        // The color is taken from the incoming object before it is replaced by the lookup, while
        // icon, favorite flag and name come from the looked-up line.
        int corLinha = linhaOnibus.getCorLinha();

        linhaOnibus = LinhaOnibus.getLinhaById(linhaOnibus.id);

        mTopLayout.setBackgroundColor(corLinha);
        ((CardView)mNomeLinhaLayout).setCardBackgroundColor(corLinha);

        imgOnibus.setImageResource(linhaOnibus.getIconeLinha());
        imgFavorito.setImageResource(linhaOnibus.favorita ? R.drawable.icn_favoritos_ativo : R.drawable.icn_favoritos_inativo);

        txtLinha.setText(linhaOnibus.id + " - " + linhaOnibus.nome);

        // Reused across view recreation so its current list is kept.
        if(adapterHorarios == null) {
            adapterHorarios = new HorariosLinhaAdapter(activity, this);
        }

        recyclerHorarios.setHasFixedSize(true);
        recyclerHorarios.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));

        recyclerHorarios.setAdapter(adapterHorarios);
    }

    @Override
    protected void setViewEvent(View view, Bundle args) {
        mTabDiaUtil.setOnClickListener(this);
        mTabSabado.setOnClickListener(this);
        mTabDomigoFeriado.setOnClickListener(this);
        favoritarLinha.setOnClickListener(this);
        mSpPostos.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Changing the stop refreshes the day tabs and refilters, as onPontoClickListener
                // does.
                String primeiroTipo = filtrarDias(pontosOnibus);
                habilitaPrimeiroDia(primeiroTipo);
                filtraHorarios(pontosOnibus);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    @Override
    protected void loadData() {
        // Restored data is rebuilt locally without a task; unlike the task path it also calls
        // filtraHorarios directly.
        if (pontosOnibus == null || pontosOnibus.size() == 0) {
            getTaskService().addTask(new LinhaOnibusTask(this, 1926, linhaOnibus));
        }else{
            filtraInformacoes(pontosOnibus);
            String primeiroTipo = filtrarDias(pontosOnibus);
            habilitaPrimeiroDia(primeiroTipo);
            filtraHorarios(pontosOnibus);
        }
    }


    @Override
    public synchronized void postExecuteTask(Object result, int tipoConexao) {
        switch (tipoConexao) {
            case 1926:
                if (result instanceof List) {
                    pontosOnibus = (List<PontoOnibusHorario>)result;
                    filtraInformacoes(pontosOnibus);
                    String primeiroTipo = filtrarDias(pontosOnibus);
                    habilitaPrimeiroDia(primeiroTipo);
                } else{
                    // On failure the spinner and tabs are left as they were.
                    showLongToast("Não foi possível listar os pontos da linha.");
                }
                break;
        }
    }

    private void inativarTabDias() {
        mTabDiaUtil.setActivated(false);
        mTabSabado.setActivated(false);
        mTabDomigoFeriado.setActivated(false);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.favoritar_linha:
                // The new favorite state is applied through LinhaOnibus.setFavorita, then the icon
                // is redrawn from linhaOnibus.favorita.
                LinhaOnibus.setFavorita(linhaOnibus, !linhaOnibus.favorita);
                imgFavorito.setImageResource(linhaOnibus.favorita ? R.drawable.icn_favoritos_ativo : R.drawable.icn_favoritos_inativo);
                break;
            case R.id.tab_dia_util:
            case R.id.tab_sabado:
            case R.id.tab_domigo_feriado:

                // Clears all three so exactly one tab ends up activated.
                inativarTabDias();

                if(v.getId() == R.id.tab_dia_util){
                    mTabDiaUtil.setActivated(true);
                    tipoDia = "1";
                }else if(v.getId() == R.id.tab_sabado){
                    mTabSabado.setActivated(true);
                    tipoDia = "2";
                }else if(v.getId() == R.id.tab_domigo_feriado){
                    mTabDomigoFeriado.setActivated(true);
                    tipoDia = "3";
                }

                // Refilters with the tipoDia just set, then scrolls to the first row.
                filtraHorarios(pontosOnibus);

                scrollTopRecycler();

                break;
            default:
                super.onClick(v);
        }
    }


    private void filtraInformacoes(List<PontoOnibusHorario> pontosOnibus) {
        difPontosOnibus = new ArrayList<>();
        // An empty list leaves difPontosOnibus empty and the spinner's previous adapter in place.
        if (pontosOnibus.size() > 0) {
            difPontosOnibus.add(pontosOnibus.get(0));
            // Linear search per entry keeps the first occurrence of each ponto; e.g. stops A, B,
            // A, C give A, B, C. Index 0 is already added, so its own check finds it and skips it.
            for (int i = 0; i < pontosOnibus.size(); i++) {
                PontoOnibusHorario current = pontosOnibus.get(i);
                boolean possuiPonto = false;
                for (int j = 0; j < difPontosOnibus.size(); j++) {
                    if (difPontosOnibus.get(j).ponto.equals(current.ponto)) {
                        possuiPonto = true;
                        break;
                    }
                }
                if (!possuiPonto) {
                    difPontosOnibus.add(current);
                }
            }

            // The spinner displays each entry's toString, the same string getPontoSelecionado
            // returns.
            ArrayAdapter<PontoOnibusHorario> monitoradoraAdapter =
                    new ArrayAdapter<PontoOnibusHorario>(activity, R.layout.template_spinner_item, difPontosOnibus);

            mSpPostos.setAdapter(monitoradoraAdapter);
        }

    }


    /**
     * Keeps the times of the table whose tipoDia equals this.tipoDia in an entry whose ponto
     * equals the selected stop; e.g. stop X with tipoDia "2" yields X's Saturday table, the last
     * match wins, and no match leaves an empty list.
     */
    private void filtraHorarios(List<PontoOnibusHorario> pontosOnibus) {
        horariosFiltrados = new ArrayList<>();
        for (int i = 0; i < pontosOnibus.size(); i++) {
            List<TipoDia> tipoDias = pontosOnibus.get(i).tabelas;
            for (int j = 0; j < tipoDias.size(); j++) {
                if (tipoDias.get(j).tipoDia.equals(this.tipoDia)) {
                    if (pontosOnibus.get(i).ponto.equals(getPontoSelecionado())) {
                        horariosFiltrados = tipoDias.get(j).horarios;
                    }
                }
            }
        }
        adapterHorarios.setHorarios(horariosFiltrados);
    }

    public String getPontoSelecionado() {
        // The filters compare ponto against this string, so matches depend on
        // PontoOnibusHorario.toString.
        return ((PontoOnibusHorario) mSpPostos.getSelectedItem()).toString();
    }

    private String filtrarDias(List<PontoOnibusHorario> pontosOnibus) {
        // Disables every tab first; "4" matches no case in habilitaDesabilitaDia and has no
        // effect.
        for (int i = 1; i <= 4; i++) {
            habilitaDesabilitaDia(String.valueOf(i), false);
        }

        for (int i = 0; i < pontosOnibus.size(); i++) {
            List<TipoDia> tipoDias = pontosOnibus.get(i).tabelas;
            if (tipoDias.size() > 0){
                // Only the first entry for the selected stop with a non-empty table counts; e.g.
                // tables "2" then "3" enable Saturday and Sunday tabs and return "2". No match
                // returns "" and all tabs stay disabled.
                if (pontosOnibus.get(i).ponto.equals(getPontoSelecionado())) {
                    String primeiroTipo = "";
                    for (TipoDia tipoDia : tipoDias) {
                        habilitaDesabilitaDia(tipoDia.tipoDia, true);
                        // Keeps the first non-blank type, so a blank leading code does not become
                        // the default.
                        if (primeiroTipo.trim().equals("")) {
                            primeiroTipo = tipoDia.tipoDia;
                        }
                    }
                    return primeiroTipo;
                }
            }

        }
        return "";
    }

    private void habilitaDesabilitaDia(String tipoDia, boolean habilitado) {
        switch (tipoDia) {
            case "1":
                mTabDiaUtil.setEnabled(habilitado);
                break;
            case "2":
                mTabSabado.setEnabled(habilitado);
                break;
            case "3":
                mTabDomigoFeriado.setEnabled(habilitado);
                break;
        }
    }

    private void habilitaPrimeiroDia(String primeiroTipo) {
        // callOnClick runs onClick, which activates the tab, sets tipoDia, filters and scrolls; ""
        // matches no case, so tipoDia and the list stay unchanged.
        switch (primeiroTipo) {
            case "1":
                mTabDiaUtil.callOnClick();
                break;
            case "2":
                mTabSabado.callOnClick();
                break;
            case "3":
                mTabDomigoFeriado.callOnClick();
                break;
        }
    }

    @Override
    public void onPontoClickListener(View view, TextView ponto) {
        scrollTopRecycler();

        String primeiroTipo = filtrarDias(pontosOnibus);
        habilitaPrimeiroDia(primeiroTipo);
        filtraHorarios(pontosOnibus);
    }

    private void scrollTopRecycler(){
        // Brings the changed list back to its first row.
        recyclerHorarios.smoothScrollToPosition(0);
    }
}
