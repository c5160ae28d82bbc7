/*
 * Shows the details of one scheduled class session. The AprendereDetalhesAgendaRequest given to
 * newInstance is sent as task 530 each time the fragment resumes. The
 * AprendereDetalhesAgendaResponse handed back to postExecuteTask then fills the text views.
 * Request and response both survive recreation as JSON strings in the fragment arguments. Tapping
 * the address opens an external map route from the current GPS coordinate, and tapping the
 * more-information area opens the course page in a browser.
 */
package br.org.galnonix.ici.appcuritiba.ui.fragment;

import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.org.galnonix.ici.appcuritiba.R;
import br.org.galnonix.ici.appcuritiba.controller.client.request.aprendere.AprendereDetalhesAgendaRequest;
import br.org.galnonix.ici.appcuritiba.controller.client.response.aprendere.AprendereDetalhesAgendaResponse;
import br.org.galnonix.ici.appcuritiba.controller.task.GestorTask;
import br.org.galnonix.ici.appcuritiba.ui.fragment.base.BaseFragmentApp;
import br.org.galnonix.ici.icilibrary.controller.util.Util;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;

public class AgendaDetalhesFragment extends BaseFragmentApp {

    public static final String TAG = "AGENDA_DETALHE";
    /**
     * Key for the last details response in the saved arguments, written and read as JSON.
     */
    private static String AGENDA_DETALHES = "agendaDetalhes";
    /**
     * Key used to store the details request in the fragment's saved arguments.
     */
    private static String AGENDA_REQUEST = "agendaRequest";
    private TextView txtNomeCurso;
    private TextView txtTurmaCurso;
    private TextView txtDataCurso;
    private TextView txtLocalCurso;
    private TextView txtEnderecoAula;
    private TextView txtEspaco;
    private TextView txtDuracao;
    private TextView txtTipo;
    private TextView txtPublico;
    private TextView txtObjetivo;
    private RelativeLayout layoutVerMaisInfo;
    private AprendereDetalhesAgendaRequest detalhesRequest;
    /**
     * Null until task 530 answers or the value is restored from arguments; each use first checks
     * it and its entidade.
     */
    private AprendereDetalhesAgendaResponse detalhesAgenda;


    public AgendaDetalhesFragment() {
    }

    public static AgendaDetalhesFragment newInstance(AprendereDetalhesAgendaRequest detalhesRequest) {
        final AgendaDetalhesFragment fragment = new AgendaDetalhesFragment();

        fragment.detalhesRequest = detalhesRequest;
        fragment.setArguments();
        return fragment;
    }

    /**
     * Null strings become empty text, so a partial response still fills the fields. turma and
     * cargaHoraria get fixed labels: turma 3 gives "Turma Nº 3" and cargaHoraria 40 gives "40
     * horas". objetivo is parsed as HTML.
     */
    private void preencherCamposDaTela() {
        if (detalhesAgenda != null && detalhesAgenda.entidade != null) {
            final AprendereDetalhesAgendaResponse.Entidade entidade = detalhesAgenda.entidade;

            txtNomeCurso.setText(entidade.descricaoCurso != null ? entidade.descricaoCurso : "");

            txtTurmaCurso.setText("Turma Nº " + entidade.turma);

            txtDataCurso.setText(entidade.dataAula != null ? entidade.dataAula : "");

            txtLocalCurso.setText(entidade.local != null ? entidade.local : "");

            txtEspaco.setText(entidade.espaco != null ? entidade.espaco : "");

            txtDuracao.setText(entidade.cargaHoraria + " horas");

            txtPublico.setText(entidade.publicoAlvo != null ? entidade.publicoAlvo : "");

            txtObjetivo.setText(entidade.objetivo != null ? Html.fromHtml(entidade.objetivo) : "");

            txtTipo.setText(entidade.modalidade != null ? entidade.modalidade : "");

            // Underlined to show the address is clickable
            txtEnderecoAula.setPaintFlags(txtEnderecoAula.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            txtEnderecoAula.setText(entidade.endereco);


        }
    }

    public void carregar() {
        // Sends the stored request as task 530, and the reply arrives in postExecuteTask under
        // that id.
        getTaskService().addTask(new GestorTask(this, 530, detalhesRequest, 0, 0));
    }

    /**
     * Opens the course page, whose address ends in the response's turmaId, through an ACTION_VIEW
     * intent. Without loaded details it shows a toast instead.
     */
    private void chamarMaisInformacoesCurso() {
        if (detalhesAgenda != null && detalhesAgenda.entidade != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW);

            intent.setData(Uri.parse("https://www.aprendere.curitiba.pr.gov.br/Cursos/" + detalhesAgenda.entidade.turmaId));
            activity.startActivity(intent);
        } else {
            activity.showLongToast("Não foi possível abrir o curso.");
        }
    }

    /**
     * Needs both a GPS coordinate and a non-blank address. An address of only spaces trims to
     * length 0 and, like a missing coordinate, leads to the toast.
     */
    private void chamarRotaNoGoogleMaps(final String endereco) {
        LatLng coordUsuario = null;

        if (activity.getGpsUtil().getCoordenada() != null)
            coordUsuario = activity.getGpsUtil().getCoordenada().getCoordenada();

        if (coordUsuario != null && (endereco != null && (endereco.trim().length() > 0)))
            Util.callExternalMap(this, coordUsuario, endereco);
        else
            showLongToast("Não foi possível abrir o mapa.");

    }

    @Override
    public Bundle getFragmentArgs(Bundle savedInstanceState) {
        // The base result replaces the parameter, and both objects are rebuilt from the JSON
        // strings that setFragmentArguments writes.
        savedInstanceState = super.getFragmentArgs(savedInstanceState);
        detalhesAgenda = new Gson().fromJson(savedInstanceState.getString(AGENDA_DETALHES), AprendereDetalhesAgendaResponse.class);
        detalhesRequest = new Gson().fromJson(savedInstanceState.getString(AGENDA_REQUEST), AprendereDetalhesAgendaRequest.class);
        return savedInstanceState;
    }

    @Override
    protected void getLayoutField(View view) {
        txtNomeCurso = (TextView) view.findViewById(R.id.txt_nome_curso);
        txtTurmaCurso = (TextView) view.findViewById(R.id.txt_turma_curso);
        txtDataCurso = (TextView) view.findViewById(R.id.txt_data_curso);
        txtLocalCurso = (TextView) view.findViewById(R.id.txt_local_curso);
        txtEnderecoAula = (TextView) view.findViewById(R.id.txt_endereco_aula);
        txtEspaco = (TextView) view.findViewById(R.id.txt_espaco_aula);
        txtDuracao = (TextView) view.findViewById(R.id.txt_duracao_aula);
        txtTipo = (TextView) view.findViewById(R.id.txt_tipo_aula);
        txtPublico = (TextView) view.findViewById(R.id.txt_publico_alvo_aula);
        txtObjetivo = (TextView) view.findViewById(R.id.txt_objetivo_aula);
        layoutVerMaisInfo = (RelativeLayout) view.findViewById(R.id.layout_ver_mais_info);
    }

    @Override
    public String getTAG() {
        return TAG;
    }

    /**
     * Left empty because the fetch runs from onResume through carregar.
     */
    @Override
    protected void loadData() {
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View parent = inflater.inflate(R.layout.fragment_agenda_detalhes, container, false);
        return parent;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onResume() {
        super.onResume();
        // GPS starts here so a coordinate may be ready by the time the address is tapped; the
        // details are fetched again on every resume.
        activity.getGpsUtil().startGPS();
        carregar();
    }

    @Override
    public void postExecuteTask(Object result, final int taskId) {
        switch (taskId) {
            case 530:
                // Other results are ignored, so any details already shown stay on screen.
                if (result != null && result instanceof AprendereDetalhesAgendaResponse) {
                    detalhesAgenda = (AprendereDetalhesAgendaResponse) result;

                    preencherCamposDaTela();
                }
                break;
        }
    }

    @Override
    protected void setFragmentArguments(final Bundle outState) {
        // Both values are stored as JSON. A null value becomes Gson's null JSON and comes back as
        // null.
        outState.putString(AGENDA_DETALHES, new Gson().toJson(detalhesAgenda));
        outState.putString(AGENDA_REQUEST, new Gson().toJson(detalhesRequest));
    }

    @Override
    protected void setLayoutView(final View view, final Bundle savedInstanceState) {
        setTitle("Cursos");
    }

    @Override
    protected void setViewEvent(final View view, final Bundle savedInstanceState) {
        // The address tap does nothing until details are loaded, while the more-info tap leaves
        // that check to chamarMaisInformacoesCurso.
        txtEnderecoAula.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (detalhesAgenda != null && detalhesAgenda.entidade != null) {
                    chamarRotaNoGoogleMaps(detalhesAgenda.entidade.endereco);
                }
            }
        });
        layoutVerMaisInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chamarMaisInformacoesCurso();
            }
        });
    }

}
