/*
 * Shows one service in detail. The selected service arrives as JSON with a favorite flag;
 * setLayoutView shows the header image and title from it and queues a ServicoTask by its code.
 * postExecuteTask swaps in the full response, keeping the argument's image link and title, and
 * carregarServico then fills the text, phone, hours, department and related-link rows. onClick
 * toggles the local favorite record for the current user's documento, shares the service as plain
 * text, or dials its phone.
 */
package br.org.galnonix.ici.appcuritiba.ui.fragment.servico;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.org.galnonix.ici.appcuritiba.AppCuritiba;
import br.org.galnonix.ici.appcuritiba.R;
import br.org.galnonix.ici.appcuritiba.controller.client.response.LinksRelacionadosResponse;
import br.org.galnonix.ici.appcuritiba.controller.client.response.ServicoResponse;
import br.org.galnonix.ici.appcuritiba.controller.task.servico.ServicoTask;
import br.org.galnonix.ici.appcuritiba.model.Servico;
import br.org.galnonix.ici.appcuritiba.ui.activity.MainActivity;
import br.org.galnonix.ici.appcuritiba.ui.fragment.base.BaseFragmentApp;
import br.org.galnonix.ici.appcuritiba.ui.fragment.custom.textview.HtmlTextView;
import br.org.galnonix.ici.icilibrary.controller.util.Util;

import com.google.gson.Gson;

public class ServicoDetalheFragment extends BaseFragmentApp {

    // TAG
    public final static String TAG = "DETALHES_SERVICO";

    // valores de mensagem de tarefa
    private final static int TASK_LOAD_SERVICO = 511;

    //Data
    private LinearLayout linearLinksRelacionado;
    /**
     * Starts as the copy parsed from the arguments and is replaced by the full response once
     * TASK_LOAD_SERVICO returns.
     */
    private ServicoResponse servico;
    private HtmlTextView detalhesNoticia;

    private TextView titulo_servico;
    private TextView servico_telefone;
    private TextView servico_horario;
    private TextView servico_secretaria;

    private ImageView favorito;
    /**
     * True when opened from the favorites list; it decides how the header is shown.
     */
    public boolean flagFavorito;

    /**
     * Reads the same keys that onCreateView reads, and setFragmentArguments writes them back, so
     * the service round-trips as JSON.
     */
    @Override
    public Bundle getFragmentArgs(Bundle args) {
        Bundle bundle = super.getFragmentArgs(args);
        if (bundle != null) {
            Gson gson = new Gson();
            servico = gson.fromJson(bundle.getString("servico"), ServicoResponse.class);
            flagFavorito = bundle.getBoolean("favorito",false);
        }
        return bundle;
    }

    @Override
    public String getTAG() {
        return TAG;
    }

    @Override
    protected void setFragmentArguments(Bundle args) {
        Gson gson = new Gson();
        args.putString("servico", gson.toJson(servico));
        args.putBoolean("favorito",flagFavorito);
    }

    @Override
    public View onCreateView (LayoutInflater inflater , ViewGroup container , Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        //Serviço recebido nos argumentos
        servico = new Gson().fromJson(getArguments().getString("servico"), ServicoResponse.class);

        //Tag de Favorito
        flagFavorito = getArguments().getBoolean("favorito",false);

        //Layout principal do detalhe do serviço
        View layout = inflater.inflate(R.layout.fragment_servico_detalhes , container , false);

        // The arguments must hold a service JSON; with no such key Gson yields null, and
        // setLayoutView then returns before loading anything.
        return layout;
    }

    @Override
    protected void getLayoutField(View view) {
        //Layout Links Relacionados
        linearLinksRelacionado = (LinearLayout) view.findViewById(R.id.linksRelacionados);

        //Descrição do Serviço
        detalhesNoticia = (HtmlTextView) view.findViewById(R.id.detalhes_servico);

        //Titulo do Serviço
        titulo_servico = (TextView) view.findViewById(R.id.titulo_servico);

        //Telefone do Serviço
        servico_telefone = (TextView) view.findViewById(R.id.servico_telefone);

        //Horário do Serviço
        servico_horario = (TextView) view.findViewById(R.id.servico_horario);

        //Secretaria do Serviço
        servico_secretaria = (TextView) view.findViewById(R.id.servico_secretaria);

        favorito = (ImageView) view.findViewById(R.id.favorito);
        ((MainActivity)activity).exibirBottomNavigationView();
        setTopBar(TopBarEnum.TITLE_SHARED_FAVORITES);

        //Cor da StatusBar
        atualizarStatusBar(R.color.app_white);
    }

    @Override
    protected void setLayoutView(View view, Bundle savedInstanceState) {
        // A missing service or a code of zero or less stops here, so no title, image or load task
        // is set.
        if (servico == null || servico.getCodigo() <= 0) {
            return;
        }
        // todo o prework necessario acontece aqui, como criar listas, setar adapters, etc
        if(flagFavorito && !Util.temValor(servico.getLinkImagem())) {
            view.findViewById(R.id.imgServico).setVisibility(View.GONE);
            setTitle("Favorito");
        } else {
            setTitle(servico.getTitulo());
            Util.getBitmapFromCacheTask(activity, servico, false, 200, (ImageView) view.findViewById(R.id.imgServico));
        }
        // The full details come only from this task; loadData stays empty.
        getTaskService().addTask(new ServicoTask(this, TASK_LOAD_SERVICO, servico.getCodigo()));
    }

    //Preenche todos os campos do Template
    private void carregarServico() {
        //Busca os Favoritos
        final String documento = AppCuritiba.usuario.documento;
        // Called only after the task result is stored; an error while reading the favorite record
        // is printed and the icon is left as it was.
        try {
            if (Servico.isFavorito(this.servico.getCodigo(), documento))
                favorito.setImageResource(R.drawable.icn_favoritos_ativo);
            else
                favorito.setImageResource(R.drawable.icn_favoritos_inativo);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // trim() requires getNome to be non-null in the loaded response.
        titulo_servico.setText(this.servico.getNome().trim());

        // LinkMovementMethod makes links inside the description text clickable.
        detalhesNoticia.setMovementMethod(LinkMovementMethod.getInstance());
        detalhesNoticia.setText(this.servico.getDescricao());

        //Informações do Serviço
        if (this.servico.getTelefone() != null && !this.servico.getTelefone().isEmpty()){
            // Html.fromHtml renders the bold label; the phone value is appended into the markup as
            // it is.
            servico_telefone.setText(Html.fromHtml("<b>Telefone: </b>" + this.servico.getTelefone()));
        } else {
            // A missing or empty phone hides the row, so its click handler has nothing visible to
            // tap.
            servico_telefone.setVisibility(View.GONE);
        }

        if (this.servico.getHorario() != null && !this.servico.getHorario().isEmpty()) {
            servico_horario.setText(Html.fromHtml("<b>Horário de atendimento: </b>" + this.servico.getHorario()));
        } else {
            servico_horario.setVisibility(View.GONE);
        }

        servico_secretaria.setText(this.servico.getResponsavel());

        // Cria os layouts dos links relacionados
        LayoutInflater inflater = getLayoutInflater();
        // Removes rows from an earlier load so a second result does not duplicate the links.
        linearLinksRelacionado.removeAllViews();

        for (final LinksRelacionadosResponse link : this.servico.getLinksRelacionados()) {
            // Each link gets a row from template_bottom_bar with its subject as the title; only
            // the R.id.link view inside it is clickable.
            View layoutLinksRelacionado = inflater.inflate(R.layout.template_bottom_bar,linearLinksRelacionado,false);
            layoutLinksRelacionado.setTag(servico.getLinksRelacionados());

            TextView title = (TextView) layoutLinksRelacionado.findViewById(R.id.titulo);
            title.setText(link.assunto);
            layoutLinksRelacionado.findViewById(R.id.link).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Opens the link URL in whichever app handles ACTION_VIEW; any failure,
                        // such as having no handler, is ignored.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link.link));
                        startActivity(intent);
                    } catch (Exception ex){
                    }
                }
            });
            linearLinksRelacionado.addView(layoutLinksRelacionado);
        }

    }

    @Override
    protected void setViewEvent(View view, Bundle savedInstanceState) {
        // Only the phone row is registered here; ids not matched in onClick fall through to the
        // base class.
        view.findViewById(R.id.servico_telefone).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Toggles by checking the record first: if present it is deleted and the icon goes
            // inactive, otherwise it is inserted and the icon goes active; the icon changes only
            // when the database call succeeds.
            case R.id.menu_favoritos:
                //Favoritos
                final String documento = AppCuritiba.usuario.documento;
                try {
                    if (Servico.isFavorito(this.servico.getCodigo(), documento)) {
                        Servico.delete(this.servico.getCodigo(), documento);
                        favorito.setImageResource(R.drawable.icn_favoritos_inativo);
                    } else {
                        Servico.insert(this.servico.getCodigo(), documento);
                        favorito.setImageResource(R.drawable.icn_favoritos_ativo);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            case R.id.menu_share:
                //Share
                String linkShare = null;
                // Uses the share link when there is one; otherwise it joins name, description and
                // phone, and Html.fromHtml(...).toString() below turns that markup into plain text
                // for EXTRA_TEXT.
                if (servico.getLinkCompartilhamento() != null) {
                    linkShare = servico.getLinkCompartilhamento();
                } else {
                    linkShare = this.servico.getNome() + "\n\n" + this.servico.getDescricao();
                    linkShare += "\n\n Telefone: " + this.servico.getTelefone();
                }
                if (linkShare != null) {
                    String shareBody = Html.fromHtml(linkShare).toString();
                    Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                    startActivity(Intent.createChooser(sharingIntent, "Compartilhar"));
                }else
                    showLongToast("Não foi possível compartilhar");
                break;
            case R.id.servico_telefone:
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + servico.getTelefone()));
                // resolveActivity checks that some app can handle the dial intent before starting
                // it; if none can, a toast is shown.
                if (intent.resolveActivity(getContext().getPackageManager()) != null) {
                    startActivity(intent);
                } else {
                    Toast.makeText(getContext(), "Não foi possível carregar", Toast.LENGTH_LONG).show();
                }
                break;
            default:
                super.onClick(view);
        }
    }

    @Override
    public void postExecuteTask(Object resultObject, int requestCode){
        switch (requestCode) {
            case TASK_LOAD_SERVICO:
                if (resultObject != null && resultObject instanceof ServicoResponse) {
                    // The image link and title are read before the reassignment because the loaded
                    // response replaces the object; ServicoFragment fills them from the category
                    // before opening this screen.
                    String linkImagem = servico.getLinkImagem();
                    String titulo = servico.getTitulo();
                    servico = (ServicoResponse) resultObject;
                    servico.setLinkImagem(linkImagem);
                    servico.setTitulo(titulo);
                    carregarServico();
                } else
                    showLongToast("Não foi possível carregar as informações.");
                break;
        }
    }

    /**
     * Empty because setLayoutView already queues the load.
     */
    @Override
    protected void loadData() {
    }
}
