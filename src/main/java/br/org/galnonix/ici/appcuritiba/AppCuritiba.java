/*
 * Application subclass that sets up shared static state when the process starts and provides
 * static helpers over SharedPreferences for the app's interest topics, event categories and
 * notification settings. onCreate stores the application context in Constants.activity, and every
 * preference helper below reads through that field, so the helpers can only run after onCreate.
 * Lists are stored as Gson JSON strings and read back with a TypeToken. Neighbourhood topics are
 * handed to the app's FirebaseMessaging wrapper and saved, so the next call can compare the new
 * list with the one saved before.
 */
package br.org.galnonix.ici.appcuritiba;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import br.org.galnonix.ici.appcuritiba.controller.TemaDeInteresse;
import br.org.galnonix.ici.appcuritiba.controller.client.response.boletim.BoletimBairroResponse;
import br.org.galnonix.ici.appcuritiba.controller.client.response.boletim.BoletimBairrosVinculadosResponse;
import br.org.galnonix.ici.appcuritiba.controller.firebase.FirebaseMessaging;
import br.org.galnonix.ici.appcuritiba.model.database.DataBase;
import br.org.galnonix.ici.appcuritiba.model.evento.CategoriaEvento;
import br.org.galnonix.ici.appcuritiba.model.usuario.Usuario;
import br.org.galnonix.ici.appcuritiba.ui.fragment.integrado.IntegradosFragment;
import br.org.galnonix.ici.icilibrary.controller.util.Constants;
import br.org.galnonix.ici.icilibrary.controller.util.Util;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class AppCuritiba extends MultiDexApplication {

    /**
     * Authority string for the app's FileProvider, built from the package name.
     */
    public static final String PROVIDER = "br.org.galnonix.ici.appcuritiba" + ".fileprovider";
    // Preferências gerais sem nenhuma vinculação de ambiente.
    public static final String PREFERENCES_TEMAS_INTERESSE = "PREFERENCES_TEMAS_INTERESSE" + "_5";
    /**
     * Names of SharedPreferences files. The "_5" suffix means a name change starts from an empty
     * file.
     */
    public static final String PREFERENCES_CATEGORIA_EVENTO = "PREFERENCES_CATEGORIA_EVENTO" + "_5";
    public static final String PREFERENCES_NOTIFICACAO = "PREFERENCES_NOTIFICACAO" + "_5";
    /**
     * Process-wide mutable fields with no lock; none of them are assigned in this class.
     */
    public static FirebaseAnalytics mFirebaseAnalytics;
    // Usuário Logado
    public static Usuario usuario;
    public static boolean loginPosAtualizacao = false;
    /**
     * In-memory copy of the interest-topic list. saveListDeTemasProperties and getListaTemas both
     * write it.
     */
    private static List<TemaDeInteresse.TemaEnum> listaDeTemas;
    /**
     * Both comparisons use constant literals, so the first branch always applies and this suffix
     * is the empty string. Every topic key in PREFERENCES then has no suffix, and
     * subscribeAllTopicsAllAmbientes skips the "" entry.
     */
    private static final String AMBIENTE_NOTIFICACAO = ("release".equals("release")) ? "" : ("release".equals("debug")) ?
            "_dev" : "_hom";

    @Override
    protected void attachBaseContext(Context base) {
        // MultiDex.install needs the base context that super.attachBaseContext has just attached.
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Constants.activity holds the application context rather than an Activity, so it stays
        // valid for the whole process. All static preference helpers here depend on it being set
        // first.
        Constants.loginOk = false;
        Constants.activity = this.getApplicationContext();

        DataBase.startDataBase();

        Util.setPath(null, 2, true);
        Util.setPath(null, 1, true);
        Util.setPath(null, 3, true);
        Util.setPath(Util.getFile(2, "MAIN_CARDS"), 2, true);
        Util.setPath(Util.getFile(2, "ORGANIZARTELA"), 2, true);
        Util.setPath(Util.getFile(2, IntegradosFragment.TAG), 2, true);
        Util.setPath(Util.getFile(2, "CARD_BOLETIM_SELECAO_BAIRROS"), 2, true);

        // The new handler receives the handler that was the default before, so it can pass
        // uncaught exceptions on to it.
        Thread.setDefaultUncaughtExceptionHandler(new GlobalExceptionHandler(Thread.getDefaultUncaughtExceptionHandler()));

        AppCuritiba.this.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Only FragmentActivity exposes getSupportFragmentManager; other activities get no
                // fragment traces.
                if (activity instanceof FragmentActivity) {
                    ((FragmentActivity) activity).getSupportFragmentManager()
                            .registerFragmentLifecycleCallbacks(new FragmentManager
                                    .FragmentLifecycleCallbacks() {

                                // One trace field per activity is shared by all of its fragments,
                                // so each onFragmentCreated replaces the reference kept from the
                                // fragment before.
                                private Trace trace;

                                @Override
                                public void onFragmentCreated(FragmentManager fm, Fragment f, Bundle savedInstanceState) {
                                    // The trace is named after the fragment's simple class name
                                    // and covers the time from fragment creation to its first
                                    // resume.
                                    trace = FirebasePerformance.getInstance().newTrace(f.getClass().getSimpleName());
                                    trace.start();
                                }

                                @Override
                                public void onFragmentResumed(FragmentManager fm, Fragment f) {
                                    // The null check covers a resume that arrives before any
                                    // onFragmentCreated was seen by this callback.
                                    if (trace != null) {
                                        trace.stop();
                                    }
                                }
                            }, true);
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });

    }

    public static void subscribeAllTopicsAllAmbientes() {
        ArrayList<String> ambientes = new ArrayList<String>();
        ambientes.add("");
        ambientes.add("_dev");
        ambientes.add("_hom");

        // The environment equal to AMBIENTE_NOTIFICACAO is skipped, so the loop body runs for the
        // two others. Each of those runs changes the general topic of its own environment.
        for (String ambiente : ambientes) {
            if (AMBIENTE_NOTIFICACAO.equals(ambiente)) {
                continue;
            }
            FirebaseMessaging.subscribeTopics("geral_android" + ambiente, false);
        }
    }

    /**
     * Each of these three getters returns true when the key is missing, so a notification counts
     * as enabled until it is saved as false. The preference keys are the topic names themselves.
     */
    public static boolean getBoletimTransitoHabilitado() {
        SharedPreferences prefs = Constants.activity.getSharedPreferences(
                PREFERENCES_NOTIFICACAO, Context.MODE_PRIVATE);
        return prefs.getBoolean(PREFERENCES.TOPICO_NOTIFICACAO_BOLETIM_TRANSITO, true);
    }
    public static boolean getGeralPushHabilitado() {
        SharedPreferences prefs = Constants.activity.getSharedPreferences(
                PREFERENCES_NOTIFICACAO, Context.MODE_PRIVATE);
        return prefs.getBoolean(PREFERENCES.TOPICO_NOTIFICACAO_GERAL, true);
    }
    public static boolean getDefesaCivilPushHabilitado() {
        SharedPreferences prefs = Constants.activity.getSharedPreferences(
                PREFERENCES_NOTIFICACAO, Context.MODE_PRIVATE);
        return prefs.getBoolean(PREFERENCES.TOPICO_NOTIFICACAO_DEFESA_CIVIL, true);
    }

    /**
     * Takes the topics saved from the previous response first and passes false for each of them.
     * Then it passes true for each topic in the new response. For a null or empty response, the
     * saved list is replaced by an empty one. Example: saved [A, B] and response [B, C] gives
     * calls (A,false), (B,false), (B,true), (C,true), then [B, C] is saved.
     */
    public static void escreverTopicoBairro(BoletimBairrosVinculadosResponse response) {
        List<BoletimBairroResponse> boletimSalvo = getBairrosBoletim();
        if (boletimSalvo != null && boletimSalvo.size() > 0) {
            for (BoletimBairroResponse bairroResponse : boletimSalvo) {
                FirebaseMessaging.subscribeTopics(bairroResponse.topico, false);
            }
        }
        if (response != null && response.bairrosVinculados != null && response.bairrosVinculados
                .size() > 0) {
            for (BoletimBairroResponse bairroResponse : response.bairrosVinculados) {
                FirebaseMessaging.subscribeTopics(bairroResponse.topico, true);
            }

            saveListDeBairrosBoletim(response.bairrosVinculados);
        } else {
            saveListDeBairrosBoletim(new ArrayList<>());
        }
    }

    /**
     * Updates the static cache before writing, so getListaTemas sees the new list without reading
     * the file. Saving also resets ONBOARD_VISUALIZADO to false. commit writes synchronously on
     * the calling thread.
     */
    public static void saveListDeTemasProperties(List<TemaDeInteresse.TemaEnum> listaDeTemas) {
        AppCuritiba.listaDeTemas = listaDeTemas;
        SharedPreferences prefs = Constants.activity.getSharedPreferences(
                PREFERENCES_TEMAS_INTERESSE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        String listaTemaSerializado = new Gson().toJson(listaDeTemas);
        editor.putString(PREFERENCES.LISTA_TEMA_DE_INTERESSE, listaTemaSerializado);
        editor.putBoolean(PREFERENCES.ONBOARD_VISUALIZADO, false);
        editor.commit();
    }

    public static List<TemaDeInteresse.TemaEnum> getListaTemas() {
        // The cache is reused only when its element at index 1 is DESTAQUES. Any other list, or
        // none at all, is reloaded from preferences.
        if (listaDeTemas == null || !TemaDeInteresse.TemaEnum.DESTAQUES.equals(listaDeTemas.get(1))) {
            SharedPreferences prefs = Constants.activity.getSharedPreferences(
                    PREFERENCES_TEMAS_INTERESSE, Context.MODE_PRIVATE);
            if (prefs.contains(PREFERENCES.LISTA_TEMA_DE_INTERESSE)) {
                Type type = new TypeToken<List<TemaDeInteresse.TemaEnum>>() {
                }.getType();
                String value = prefs.getString(PREFERENCES.LISTA_TEMA_DE_INTERESSE, "");
                listaDeTemas = new Gson().fromJson(value, type);
            } else {

                // On first use, the default unordered list is built and saved at once. That save
                // also sets ONBOARD_VISUALIZADO to false.
                listaDeTemas = TemaDeInteresse.getTemasDeInteresseSemOrdenacao();
                saveListDeTemasProperties(listaDeTemas);
            }
        }
        return listaDeTemas;
    }

    public static void saveListDeBairrosBoletim(List<BoletimBairroResponse> listaBairros) {
        SharedPreferences prefs = Constants.activity.getSharedPreferences(PREFERENCES_NOTIFICACAO, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PREFERENCES.BOLETIM_BAIRROS_VINCULADOS, new Gson().toJson(listaBairros));
        editor.commit();
    }

    /**
     * Returns null, not an empty list, when nothing has been saved yet; escreverTopicoBairro
     * checks for this.
     */
    public static List<BoletimBairroResponse> getBairrosBoletim() {
        SharedPreferences prefs = Constants.activity.getSharedPreferences(PREFERENCES_NOTIFICACAO, Context.MODE_PRIVATE);
        if (prefs.contains(PREFERENCES.BOLETIM_BAIRROS_VINCULADOS)) {
            Type type = new TypeToken<List<BoletimBairroResponse>>() {
            }.getType();
            String value = prefs.getString(PREFERENCES.BOLETIM_BAIRROS_VINCULADOS, "");
            return new Gson().fromJson(value, type);
        }
        return null;
    }

    /**
     * The file name is also used as the key inside the file. apply writes asynchronously, while
     * the other savers use commit.
     */
    public static void salvarCategoriasEventos(List<CategoriaEvento> listaCategorias) {
        SharedPreferences.Editor editor = Constants.activity.getSharedPreferences(PREFERENCES_CATEGORIA_EVENTO, Context.MODE_PRIVATE).edit();
        editor.putString(PREFERENCES_CATEGORIA_EVENTO, new Gson().toJson(listaCategorias));
        editor.apply();
    }

    /**
     * If no categories were saved, getString returns null and Gson.fromJson returns null for a
     * null string, so callers must handle null. The type comes from Guava's TypeToken, which Gson
     * accepts as a plain java.lang.reflect.Type.
     */
    public static List<CategoriaEvento> resgatarCategoriasEventos() {
        SharedPreferences prefs = Constants.activity.getSharedPreferences(PREFERENCES_CATEGORIA_EVENTO, Context.MODE_PRIVATE);
        Type type = new com.google.common.reflect.TypeToken<List<CategoriaEvento>>() {
        }.getType();
        return new Gson().fromJson(prefs.getString(PREFERENCES_CATEGORIA_EVENTO, null), type);
    }

    // Chaves para as opções de preferências
    public interface PREFERENCES {
        /**
         * The numeric suffixes are part of the stored key names, so changing one hides values
         * saved under the old key.
         */
        String LISTA_TEMA_DE_INTERESSE = "TEMA_DE_INTERESSE_ENUM" + "_4";
        String TOUCH_ID_LOGIN = "TOUCH_ID_LOGIN" + "_3";
        String ONBOARD_VISUALIZADO = "ONBOARD_VISUALIZADO_VERSAO_3.0.1" + "_3";
        String INFORMACAO_MINHA_ESTANTE_VISUALIZADO = "INFORMACAO_MINHA_ESTANTE_VISUALIZADO_3.0";
        String BOLETIM_BAIRROS_VINCULADOS = "boletim_bairros_vinculados";
        /**
         * These topic names double as boolean keys in the PREFERENCES_NOTIFICACAO file. With the
         * current empty suffix, TOPICO_NOTIFICACAO_GERAL is exactly "geral_android".
         */
        String TOPICO_NOTIFICACAO_GERAL = "geral_android" + AMBIENTE_NOTIFICACAO;
        String TOPICO_NOTIFICACAO_BOLETIM_TRANSITO = "Boletim_Transito" + AMBIENTE_NOTIFICACAO;
        String TOPICO_NOTIFICACAO_DEFESA_CIVIL = "defesa_civil" + AMBIENTE_NOTIFICACAO;
        /**
         * These two keys start with an underscore, so they read as suffixes to be added after
         * another value rather than as whole topic names.
         */
        String TOPICO_NOTIFICACAO_BAIRRO = "_geo_android" + AMBIENTE_NOTIFICACAO;
        String TOPICO_NOTIFICACAO_FAIXA_ETARIA = "_android" + AMBIENTE_NOTIFICACAO;
    }

}
