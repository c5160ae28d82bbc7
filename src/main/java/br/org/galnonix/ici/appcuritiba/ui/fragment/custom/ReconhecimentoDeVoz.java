/*
 * Builds the Intent for the platform speech recognizer, asking for free-form Brazilian Portuguese
 * with a search prompt; the caller starts it and reads the text from the result.
 */
package br.org.galnonix.ici.appcuritiba.ui.fragment.custom;

import android.content.Intent;
import android.speech.RecognizerIntent;

/**
 * Pedido de reconhecimento de fala em português; o texto volta em RecognizerIntent.EXTRA_RESULTS.
 */
public class ReconhecimentoDeVoz {

    private static final String IDIOMA = "pt-BR";

    private ReconhecimentoDeVoz() {
    }

    public static Intent pesquisarPorVoz() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, IDIOMA);
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Fale o que deseja pesquisar");
        // Only the best match is requested, so the result list holds at most one string.
        intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);
        return intent;
    }
}
