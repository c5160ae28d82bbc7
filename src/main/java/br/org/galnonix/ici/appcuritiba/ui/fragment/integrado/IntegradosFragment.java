/*
 * Shows one integrated app, described by an IntegradoResponse passed as JSON under the argument
 * key "integrado". In loadData, a positive id shows the record at once. Otherwise an
 * AplicativoTask with request code 510 fetches it by identificador, and postExecuteTask stores the
 * result and calls carregarTela. carregarTela picks the button label, loads the icon
 * asynchronously and fills in the texts. The button opens the app through
 * IntegradoResponse.abrirIntegrado, and menu_share builds plain-text store or web links to share.
 */
package br.org.galnonix.ici.appcuritiba.ui.fragment.integrado;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import br.org.galnonix.ici.appcuritiba.R;
import br.org.galnonix.ici.appcuritiba.controller.client.response.integrado.IntegradoResponse;
import br.org.galnonix.ici.appcuritiba.controller.task.aplicativos.AplicativoTask;
import br.org.galnonix.ici.appcuritiba.ui.activity.MainActivity;
import br.org.galnonix.ici.appcuritiba.ui.fragment.base.BaseFragmentApp;
import br.org.galnonix.ici.icilibrary.controller.task.base.AbstractTask;
import br.org.galnonix.ici.icilibrary.controller.task.base.TaskHandler;
import br.org.galnonix.ici.icilibrary.controller.util.Util;

import com.google.gson.Gson;

public class IntegradosFragment extends BaseFragmentApp implements View.OnClickListener {
    //region ATRIBUTOS
    public static String TAG = "INTEGRADOS_TAG";

    /**
     * Parsed from the "integrado" argument in onCreateView and getFragmentArgs, replaced by a 510
     * task result, and written back as JSON in setFragmentArguments.
     */
    private IntegradoResponse integrado;
    private ImageView mIcon;
    private TextView mTitulo;
    private TextView mTexto;
    private Button mButton;
    //endregion ATRIBUTOS

    @Override
    protected void setLayoutView(View view, Bundle savedInstanceState) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Requires non-null arguments; the record is parsed before inflation so it exists before
        // any view code reads it.
        integrado = new Gson().fromJson(getArguments().getString("integrado"), IntegradoResponse.class);

        View rootView = inflater.inflate(R.layout.fragment_integrados, container, false);
        return rootView;
    }

    @Override
    public String getTAG() {
        return TAG;
    }

    /*******************************
     * FUNCOES PARA PASSAR DADOS   *
     *******************************/

    @Override
    protected void setFragmentArguments(Bundle args) {
        // Uses the same key that onCreateView and getFragmentArgs read, so the record survives the
        // round trip.
        args.putString("integrado", new Gson().toJson(integrado));
    }

    @Override
    public Bundle getFragmentArgs(Bundle savedInstanceState) {
        Bundle args = super.getFragmentArgs(savedInstanceState);

        if (args != null) {
            Gson gson = new Gson();
            integrado = gson.fromJson(args.getString("integrado"), IntegradoResponse.class);
        }

        return args;
    }


    /*******************************
     * FUNCOES VIEW                *
     *******************************/


    @Override
    protected void getLayoutField(View view) {
        ((MainActivity) activity).exibirBottomNavigationView();
        atualizarStatusBar(R.color.app_white);
        setTopBar(BaseFragmentApp.TopBarEnum.TITLE_SHARED);
        setTitle(R.string.title_integrados);

        mIcon = view.findViewById(R.id.imgIntegrado);
        mTitulo = view.findViewById(R.id.titulo_integado);
        mTexto = view.findViewById(R.id.detalhes_integrado);
        mButton = view.findViewById(R.id.bt_integrado);
    }

    @Override
    protected void setViewEvent(View view, Bundle savedInstanceState) {
        // The app button and the action-bar share view both go to this class's onClick, which
        // tells them apart by id.
        mButton.setOnClickListener(this);
        View btnRefresh = actionBar.findViewById(R.id.menu_share);
        btnRefresh.setOnClickListener(this);
        super.setViewEvent(view, savedInstanceState);
    }


    @Override
    protected void loadData() {
        // A positive id is taken as already loaded; otherwise the record is fetched by
        // identificador, and postExecuteTask matches the result by request code 510.
        if (integrado.getId() > 0)
            carregarTela();
        else
            getTaskService().addTask(new AplicativoTask(this, 510, integrado.getIdentificador()));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_integrado:
                IntegradoResponse.abrirIntegrado(this, activity, integrado);

                break;
            case R.id.menu_share:

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, integrado.getNome());

                String text = "";
                // For apps that are not responsive, the text lists an Android line (the store
                // package id appended to the Play Store details address) and an iOS line
                // (linkLojaIos as given); a null link prints "Não disponível" instead.
                if (!integrado.isFlagResponsivo()) {
                    text = "\nAndroid: " + ((integrado.getLinkLojaAndroid() == null)
                            ? "Não disponível\n\n"
                            : "https://play.google.com/store/apps/details?id=" + integrado.getLinkLojaAndroid() + "\n\n");
                    text += (integrado.getLinkLojaIos() == null)
                            ? "iOS: Não disponível\n\n"
                            : "iOS:" + integrado.getLinkLojaIos() + "\n\n";
                } else {
                    // Responsive apps share only linkWeb followed by a blank line.
                    text = integrado.getLinkWeb() + "\n\n";
                }
                shareIntent.putExtra(Intent.EXTRA_TEXT, text);
                startActivity(Intent.createChooser(shareIntent, "Compartilhar"));
                break;
        }
        super.onClick(v);
    }

    @Override
    public synchronized void postExecuteTask(Object result, int requestCode) {
        // Only a 510 result of type IntegradoResponse replaces the record; any other result leaves
        // the screen as it is, and every result is still passed to the base class.
        if (requestCode == 510) {
            if (result instanceof IntegradoResponse) {
                integrado = (IntegradoResponse) result;
                carregarTela();
            }
        }
        super.postExecuteTask(result, requestCode);
    }

    private void carregarTela() {
        // Shows "instalar" only when Util.appInstalledOrNot returns false for linkLojaAndroid and
        // the app is not responsive; responsive apps always show "abrir".
        if (!Util.appInstalledOrNot(integrado.getLinkLojaAndroid(), activity) && !integrado.isFlagResponsivo()) {
            mButton.setText(getString(R.string.instalar));
        } else
            mButton.setText(getString(R.string.abrir));

        // The icon arrives asynchronously; any non-Bitmap result, including null, falls back to
        // icn_integrado_padrao.
        Util.getBitmapFromCacheTask(activity, integrado, false, 100, new TaskHandler() {
            @Override
            public void postExecuteTask(Object result, int requestCode) {
                if (result instanceof Bitmap) {
                    mIcon.setImageBitmap((Bitmap) result);
                } else {
                    mIcon.setImageResource(R.drawable.icn_integrado_padrao);
                }
            }

            @Override
            public void publishProgress(Object progress, AbstractTask task) {

            }
        });

        // The title and description are set at once, so they can appear before the icon finishes
        // loading.
        mTitulo.setText(integrado.getNome());
        mTexto.setText(integrado.getDescricao());
    }

}
