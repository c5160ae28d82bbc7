/*
 * Models the details of one scheduled class, fills a course-details modal from them, or opens more
 * information in a web view. popularViewModel inflates the modal layout and fills each text field
 * through the two popularTextView overloads. Those overloads hide any field whose value fails
 * Util.temValor, and the filled view is returned for the caller to show. abrirMaisInformacao puts
 * a URL and a title in a Bundle and hands them to the hosting MainActivity for navigation.
 */
package br.org.galnonix.ici.appcuritiba.controller.client.response.aprendere;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import br.org.galnonix.ici.appcuritiba.R;
import br.org.galnonix.ici.appcuritiba.ui.activity.MainActivity;
import br.org.galnonix.ici.appcuritiba.ui.fragment.webView.WebViewFragment;
import br.org.galnonix.ici.icilibrary.controller.client.response.Response;
import br.org.galnonix.ici.icilibrary.controller.util.Util;

public class AprendereDetalhesAgendaResponse extends Response{
    public String descricao;
    public boolean sucesso;
    public Entidade entidade;
    /**
     * Inner, non-static class holding the class details, so each instance needs an enclosing
     * AprendereDetalhesAgendaResponse.
     */
    public class Entidade {

        public String local;
        public String espaco;
        public String endereco;
        public int turmaId;
        public int turma;

        public int gradeId;
        public String dataAula;
        public String horario;
        public String horarioFinal;
        public String modalidade;
        public String descricaoCurso;
        public int frequencia;
        public int cargaHoraria;
        public String publicoAlvo;
        public String objetivo;
        public String materia;
        public String dataHora;

    }

    /**
     * Inflates with a null parent, so the returned view has no parent and the caller must attach
     * it, for example as a dialog's content. entidade must be non-null, since its fields are read
     * directly.
     */
    public static View popularViewModel(Activity activity, Entidade entidade){
        View customView = activity.getLayoutInflater().inflate(R.layout.template_modal_detalhes_curso, null);

        TextView detalhesCurso_titulo = (TextView) customView.findViewById(R.id.txt_titulo);
        TextView detalhesCurso_turma = (TextView) customView.findViewById(R.id.txt_turma);
        TextView detalhesCurso_publicoAlvo = (TextView) customView.findViewById(R.id.txt_publico_alvo);
        TextView detalhesCurso_dataHora = (TextView) customView.findViewById(R.id.txt_data_hora);
        TextView detalhesCurso_local = (TextView) customView.findViewById(R.id.txt_local);
        TextView detalhesCurso_endereco = (TextView) customView.findViewById(R.id.txt_endereco);
        TextView detalhesCurso_horaduracao = (TextView) customView.findViewById(R.id.txt_hora_duracao);
        TextView detalhesCurso_tipoCurso = (TextView) customView.findViewById(R.id.txt_tipo_curso);
        TextView detalhesCurso_objetivo = (TextView) customView.findViewById(R.id.txt_objetivo);

        popularTextView(detalhesCurso_titulo, entidade.descricaoCurso);
        // The label keeps this text from ever being empty, so the turma row is always shown; for
        // example, turma 0 gives "Turma Nº 0".
        popularTextView(detalhesCurso_turma, "Turma Nº " + entidade.turma);
        // Wrapping the value in HTML keeps the label non-empty and routes it through the Spanned
        // overload, so the bold value survives and the row stays visible.
        popularTextView(detalhesCurso_publicoAlvo, Html.fromHtml("Público Alvo: <b>" + entidade.publicoAlvo + "</b>"));
        popularTextView(detalhesCurso_dataHora, entidade.dataAula);
        popularTextView(detalhesCurso_local, entidade.local);
        popularTextView(detalhesCurso_endereco, entidade.endereco);
        // Same pattern as the turma row: a cargaHoraria of 0 still shows as "0 horas" rather than
        // hiding the row.
        popularTextView(detalhesCurso_horaduracao, entidade.cargaHoraria + " horas");
        popularTextView(detalhesCurso_tipoCurso, entidade.modalidade);
        // A null objetivo is passed to Html.fromHtml as an empty string, so the field is hidden
        // by the empty check.
        popularTextView(detalhesCurso_objetivo, Html.fromHtml(entidade.objetivo == null ? "" : entidade.objetivo));

        return customView;
    }

    /**
     * activity must be a MainActivity, because any other Activity makes the cast below fail with
     * ClassCastException.
     */
    public static void abrirMaisInformacao(Activity activity, int idAgenda, int idActionBarIcon, String descCurso){
        // The agenda id is appended to the base path; for example, idAgenda 42 gives a URL ending
        // in /agenda/42.
        String urlAprendere = "http://www.aprendere.curitiba.pr.gov.br/agenda/" + idAgenda;

        // The keys are WebViewFragment's constants, pairing the built URL with descCurso as the
        // title.
        Bundle bundleVoltar = new Bundle();
        bundleVoltar.putString(WebViewFragment.URL_WEBVIEW, urlAprendere);
        bundleVoltar.putString(WebViewFragment.TITULO_WEBVIEW, descCurso);

        ((MainActivity)activity).navigatePage(idActionBarIcon, bundleVoltar);
    }


    /**
     * Only ever hides the view and never sets VISIBLE, so a value shows only if the view is
     * already visible.
     */
    private static void popularTextView(TextView txt, String dados) {
        if (Util.temValor(dados)) {
            txt.setText(dados);
        }else{
            txt.setVisibility(View.GONE);
        }
    }

    private static void popularTextView(TextView txt, Spanned dados) {
        if (Util.temValor(dados)) {
            // Sets VISIBLE explicitly, undoing any earlier GONE, and BufferType.SPANNABLE keeps
            // the HTML styling spans in the text.
            txt.setVisibility(View.VISIBLE);
            txt.setText(dados,TextView.BufferType.SPANNABLE);
        }else{
            txt.setVisibility(View.GONE);
        }
    }

}
