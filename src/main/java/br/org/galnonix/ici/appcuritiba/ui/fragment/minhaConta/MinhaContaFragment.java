/*
 * Shows the signed-in user's account screen. Each time it resumes, it queues a user-data task with
 * the current session. When that task's result comes back through postExecuteTask, it replaces the
 * global user and shows the name. Taps on the screen's buttons go through onClick to a web view
 * page, the settings page, the password-reset activity, or a sign-out task whose completion sends
 * the app to login. State is shared through the static AppCuritiba.usuario, whose sessaoCidadao is
 * captured before the load and put back afterwards.
 */
package br.org.galnonix.ici.appcuritiba.ui.fragment.minhaConta;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.org.galnonix.ici.appcuritiba.AppCuritiba;
import br.org.galnonix.ici.appcuritiba.R;
import br.org.galnonix.ici.appcuritiba.controller.task.UsuarioTask;
import br.org.galnonix.ici.appcuritiba.model.usuario.Usuario;
import br.org.galnonix.ici.appcuritiba.ui.activity.BaseNavigation;
import br.org.galnonix.ici.appcuritiba.ui.activity.MainActivity;
import br.org.galnonix.ici.appcuritiba.ui.activity.ResetActivity;
import br.org.galnonix.ici.appcuritiba.ui.fragment.base.BaseFragmentApp;
import br.org.galnonix.ici.appcuritiba.ui.fragment.webView.WebViewFragment;

public class MinhaContaFragment extends BaseFragmentApp {
    public static final String TAG                   = "MINHA_CONTA";
    private             TextView txtNomeUsuario;
    /**
     * Account-editing page that the edit button opens in the web view, passed under
     * WebViewFragment.URL_WEBVIEW.
     */
    private static      String   MINHA_CONTA         = "https://autenticacao-ecidadao.curitiba.pr.gov.br/auto?mobile=1&param=informacoes-pessoais&urlRetorno=https:curitiba-app";
    /**
     * Session value copied in atualiza and restored onto the loaded user in postExecuteTask, so it
     * must be set before the load task reports back.
     */
    private             String   sessaoUsuario;


    public MinhaContaFragment() {
    }

    public static MinhaContaFragment newInstance() {
        MinhaContaFragment fragment = new MinhaContaFragment();
        fragment.setArguments();
        return fragment;
    }

    @Override
    public String getTAG() {return TAG;}

    @Override
    protected void setFragmentArguments(Bundle arguments) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The view is inflated unattached (attachToRoot false) so the container can attach it
        // itself.
        return inflater.inflate(R.layout.fragment_minha_conta, container, false);
    }

    @Override
    protected void getLayoutField(View view) {
        txtNomeUsuario     = view.findViewById(R.id.txt_nome_usuario);
    }

    @Override
    protected void setLayoutView(View view, Bundle bundle) {
        // Styles the toolbar and status bar and shows the bottom navigation, which OnboardFragment
        // hides on its in-app path; the cast assumes the host activity is a MainActivity.
        setTextColorTitle(Color.WHITE);
        setIconeBar(R.drawable.ic_seta_voltar);
        setTitle(getString(R.string.title_minha_conta));

        ((MainActivity)activity).exibirBottomNavigationView();
        atualizarStatusBar(R.color.statusbar);
    }

    @Override
    protected void setViewEvent(View view, Bundle savedInstanceState) {
        // Every listener is this fragment, so onClick below tells the taps apart by view id.
        view.findViewById(R.id.btn_editar_minha_conta).setOnClickListener(this);
        view.findViewById(R.id.view_btn_sair).setOnClickListener(this);
        view.findViewById(R.id.view_politica_privacidade).setOnClickListener(this);
        view.findViewById(R.id.view_redefinicao_de_senha).setOnClickListener(this);
        view.findViewById(R.id.view_menu_configuracoes).setOnClickListener(this);
    }

    @Override
    protected void loadData() {
    }

    @Override
    public void onResume() {
        // Reloading on every resume refreshes the shown name after returning from the web view or
        // the reset activity.
        atualiza();
        super.onResume();
    }

    /**
     * Saves the current session first, then queues the load task with that same session; its
     * result arrives in postExecuteTask under the same business type.
     */
    private void atualiza() {
        sessaoUsuario = AppCuritiba.usuario.sessaoCidadao;
        // 599557: load the user's data
        getTaskService().addTask(new UsuarioTask(null, this, 599557, AppCuritiba.usuario.sessaoCidadao));
    }

    @Override
    public void onClick(View view) {
        // Handled ids return early; any other id falls through to the base class handler after the
        // switch.
        switch (view.getId()) {
            case R.id.btn_editar_minha_conta: {
                Bundle bundle = new Bundle();
                bundle.putString(WebViewFragment.URL_WEBVIEW, MINHA_CONTA);
                bundle.putString(WebViewFragment.TITULO_WEBVIEW, getString(R.string.title_minha_conta));
                ((MainActivity)activity).navigatePage(R.id.action_navigation_minha_conta_to_navigation_webview, bundle);
                return;
            }
            // The sign-out task gets a text as its first argument where the load task gets null;
            // the app moves to login only once this task reports back.
            case R.id.view_btn_sair: {
                // 599559: sign out
                getTaskService().addTask(new UsuarioTask("validando informações", MinhaContaFragment.this, 599559, AppCuritiba.usuario.sessaoCidadao));
                return;
            }
            case R.id.view_menu_configuracoes: {
                Bundle bundle = new Bundle();
                ((MainActivity)activity).navigatePage(R.id.action_navigation_minha_conta_to_navigation_menu_configuracoes, bundle);
                return;
            }
            case R.id.view_politica_privacidade: {
                Bundle bundle = new Bundle();
                // The privacy page reuses the same web view navigation action as account editing,
                // with a fixed address and title.
                bundle.putString(WebViewFragment.URL_WEBVIEW, "https://api-curitibamobile.curitiba.pr.gov.br/privacidade.html");
                bundle.putString(WebViewFragment.TITULO_WEBVIEW, "Privacidade");
                ((MainActivity)activity).navigatePage(R.id.action_navigation_minha_conta_to_navigation_webview, bundle);
                return;
            }
            case R.id.view_redefinicao_de_senha: {
                // Password reset leaves this navigation graph and opens a separate activity.
                Intent i = new Intent(activity, ResetActivity.class);
                activity.startActivity(i);
                return;
            }
        }
        super.onClick(view);
    }

    @Override
    public synchronized void postExecuteTask(Object result, int bussinestype) {
        // Results are told apart by the business type number given when the task was queued.
        switch (bussinestype) {
        case 599557: {
            // A result that is not a Usuario is ignored, leaving the global user and the shown
            // name as they were.
            if(result instanceof Usuario) {
                Log.i("PASSOU", "MinhaContaFragment");
                AppCuritiba.usuario              = (Usuario) result;
                // The returned object replaces the global user, so the session saved in atualiza
                // is copied back onto it; otherwise the session would be whatever the result
                // carried.
                AppCuritiba.usuario.sessaoCidadao = sessaoUsuario;
                txtNomeUsuario.setText(AppCuritiba.usuario.nome);
            }
            break;
        }case 599559: {
            // Sign-out navigates to login without looking at result, then stops any swipe-refresh
            // indicator.
            BaseNavigation.goToLogin(activity);
            stopSwipeRefresh();
            break;
        }
        }
    }
}
