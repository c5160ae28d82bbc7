/*
 * Shows a card whose button opens a Google Assistant link carrying the signed-in user's document,
 * Base64-encoded, as a query parameter. getLayoutField finds the button and setViewEvent attaches
 * the click handler to it, so the handler relies on the button having been found first. The
 * remaining hooks do nothing.
 */
package br.org.galnonix.ici.appcuritiba.ui.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.cardview.widget.CardView;

import br.org.galnonix.ici.appcuritiba.AppCuritiba;
import br.org.galnonix.ici.appcuritiba.R;
import br.org.galnonix.ici.appcuritiba.ui.fragment.base.BaseFragmentMainCardApp;

import java.nio.charset.StandardCharsets;

public class CardAssistenteLuzFragment extends BaseFragmentMainCardApp {

    private static final String TAG = "CARD_ASSISTENTE_PRINCIPAL";

    @Override
    public String getTAG() {
        return TAG;
    }

    private CardView  mCardView;
    private Button btnChamarAssistente;

    public static CardAssistenteLuzFragment newInstance() {
        CardAssistenteLuzFragment fragment = new CardAssistenteLuzFragment();
        fragment.setArguments();
        return fragment;
    }

    @Override
    protected void setFragmentArguments(Bundle parametros) {
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_card_assistente, container, false);
        mCardView = view.findViewById(R.id.card_saude);

        return view;
    }

    @Override
    protected void loadData() {
    }


    @Override
    protected void getLayoutField(View view) {
        btnChamarAssistente = view.findViewById(R.id.btn_chamar_assistente);
    }

    @Override
    protected void setLayoutView(View view, Bundle savedInstanceState) {
    }

    @Override
    protected void setViewEvent(View view, Bundle savedInstanceState) {
        btnChamarAssistente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Requires a signed-in user with a non-null document, or the click throws.
                String documento = AppCuritiba.usuario.documento;
                String documentoBase64 = "";
                // Base64.DEFAULT breaks its output into lines and ends it with a newline, so an
                // 11-character document becomes 16 characters plus a trailing newline.
                documentoBase64 = Base64.encodeToString(documento.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);

                // Every kind of line break is removed so the encoded value sits on one line inside
                // the URL.
                documentoBase64 = documentoBase64.replaceAll( "(?:\\r\\n|\\n\\r|\\n|\\r)", "");

                String url =  "https://assistant.google.com/services/invoke/uid/ASSISTANT_APP_UID?intent=Integracao&param.crypto=" +
                        documentoBase64 + "&hl=pt-BR";

                // The plain view action lets the system pick whichever app or browser handles the
                // link.
                Intent viewIntent =
                        new Intent("android.intent.action.VIEW",
                                Uri.parse(url));
                startActivity(viewIntent);
            }
        });
    }

    @Override
    public void refreshCard() {

    }
}
