/*
 * Fills a detail screen from one BoletimEventosResponse: the bar title comes from bairro and the
 * icon from getIcon(false), and three text views take informe, titulo and horaEvento.
 */
package br.org.galnonix.ici.appcuritiba.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.org.galnonix.ici.appcuritiba.R;
import br.org.galnonix.ici.appcuritiba.controller.client.response.boletim.BoletimEventosResponse;
import br.org.galnonix.ici.appcuritiba.ui.fragment.base.BaseFragmentApp;

import com.google.gson.Gson;

/**
 * Shows one bulletin event. The event set by newInstance is also kept in the arguments, as JSON,
 * so a recreated screen reads it back.
 */
public class DetalhesBoletimFragment extends BaseFragmentApp {


    public static final String TAG = "CARD_DETALHES_BOLETIM";

    private TextView titulo;
    private TextView data_horas;

    private TextView descricao;
    private BoletimEventosResponse evento;

    /**
     * evento is set before setArguments so that setFragmentArguments can write it under "evento".
     */
    public static DetalhesBoletimFragment newInstance(BoletimEventosResponse boletim) {
        DetalhesBoletimFragment detalhes = new DetalhesBoletimFragment();
        detalhes.evento = boletim;
        detalhes.setArguments();
        return detalhes;
    }

    @Override
    protected void getLayoutField(View rootView) {

    }

    @Override
    public String getTAG() {
        return TAG;
    }

    @Override
    protected void loadData() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_detalhes_boletim, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The text is filled on each resume, after setLayoutView has bound the views.
        carregarDetalhes();

    }

    /**
     * Needs a non-null evento and the three views that setLayoutView binds, so it must run after
     * both.
     */
    private void carregarDetalhes(){
        setTitle(evento.bairro);
        setIconeBar(evento.getIcon(false));
        descricao.setText(evento.informe);
        titulo.setText(evento.titulo);
        data_horas.setText(evento.horaEvento);
    }

    @Override
    protected void setFragmentArguments(Bundle bundle) {
        // The key "evento" is the one getFragmentArgs reads back.
        bundle.putString("evento", new Gson().toJson(evento));
    }

    /**
     * Whenever arguments exist, evento is replaced by a new object parsed from the JSON, so only
     * what Gson writes survives.
     */
    @Override
    public Bundle getFragmentArgs(Bundle savedInstanceState) {
        Bundle args = super.getFragmentArgs(savedInstanceState);
        if (args != null) {
            evento = new Gson().fromJson(args.getString("evento"), BoletimEventosResponse.class);
        }
        return args;
    }

    @Override
    protected void setLayoutView(View rootView, Bundle savedInstanceState) {
        // The text views are bound here, since getLayoutField does nothing in this class.
        descricao = rootView.findViewById(R.id.txt_detalhe_boletim);
        data_horas = rootView.findViewById(R.id.txt_data_hora_boletim);
        titulo = rootView.findViewById(R.id.txt_titulo_boletim);
    }

    @Override
    protected void setViewEvent(View rootView, Bundle savedInstanceState) {

    }
}
