/*
 * Shows a dialog for registering attendance at one class session (agenda), offering a geolocation
 * card and a QR code card according to the agenda's flags. newInstance puts the agenda,
 * participant id and token in fields, and onViewCreated reads them to fill the texts, render the
 * session's QR code and wire the click handlers. The geolocation card dismisses the dialog and
 * navigates through MainActivity with the agenda as JSON. The QR card first starts GPS and, once a
 * coordinate is available, launches the barcode reader with the session, participant, token and
 * position as extras. Both paths set the shared static CardAprendereFragment.isGeo flag before
 * leaving.
 */
package br.org.galnonix.ici.appcuritiba.ui.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentManager;

import br.org.galnonix.ici.appcuritiba.R;
import br.org.galnonix.ici.appcuritiba.barcode_reader.BarcodeReaderActivity;
import br.org.galnonix.ici.appcuritiba.controller.client.response.aprendere.DadosAprendereInicialResponse;
import br.org.galnonix.ici.appcuritiba.ui.activity.MainActivity;
import br.org.galnonix.ici.appcuritiba.ui.fragment.aprendere.CardAprendereFragment;
import br.org.galnonix.ici.appcuritiba.ui.fragment.custom.BaseDialogFragment;
import br.org.galnonix.ici.icilibrary.controller.util.GpsUtil_V2;
import br.org.galnonix.ici.icilibrary.controller.util.Util;
import br.org.galnonix.ici.icilibrary.model.endereco.EnderecoModel;

import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.journeyapps.barcodescanner.BarcodeEncoder;

public class RegistrarPresencaFragment extends BaseDialogFragment implements View.OnClickListener {

    private static final String DIALOG_TAG = "RegistrarPresencaDialog";
    private TextView txtDescricaoCurso;
    private TextView txtNumeroTurma;
    private DadosAprendereInicialResponse.Agenda agenda;
    private CardView cardGeolocalizacao;
    private CardView cardQrCode;
    private ImageView imgQrcode;
    private String token;
    private int participanteId;
    private Button btnCancelar;

    /**
     * Values are kept in fields, not in the fragment arguments, so only an instance built here has
     * them; agenda must be non-null because onViewCreated reads its flags before any null check.
     */
    public static RegistrarPresencaFragment newInstance(DadosAprendereInicialResponse.Agenda agenda,
                                                        int participanteId, String token)
    {
        RegistrarPresencaFragment fragment = new RegistrarPresencaFragment();
        fragment.agenda = agenda;
        fragment.token = token;
        fragment.participanteId = participanteId;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The two-argument inflate attaches the layout to container whenever container is
        // non-null.
        return inflater.inflate(R.layout.fragment_registrar_presenca, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        txtDescricaoCurso = (TextView) view.findViewById(R.id.txt_descricao_curso);
        txtNumeroTurma = (TextView) view.findViewById(R.id.txt_numero_turma);

        cardGeolocalizacao = (CardView) view.findViewById(R.id.card_geolocalizacao);
        cardQrCode = (CardView) view.findViewById(R.id.card_qr_code);

        btnCancelar = (Button) view.findViewById(R.id.btn_cancelar);
        imgQrcode = (ImageView) view.findViewById(R.id.img_qrcode);

        // The QR image is generated only when the session allows QR attendance; otherwise the card
        // holding it is hidden further down.
        if(agenda.permitePresencaQrcode) {
            MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
            try {

                if(agenda != null && agenda.qrcode != null) {

                    // Encodes the session's qrcode string as a 200x200 module matrix, which
                    // BarcodeEncoder turns into the Bitmap shown in img_qrcode.
                    BitMatrix bitMatrix = multiFormatWriter.encode(agenda.qrcode, BarcodeFormat.QR_CODE, 200, 200);
                    BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
                    Bitmap bitmap = barcodeEncoder.createBitmap(bitMatrix);
                    ImageView imageViewQrCode = (ImageView) view.findViewById(R.id.img_qrcode);
                    imageViewQrCode.setImageBitmap(bitmap);
                    Util.salvarImagem(bitmap, activity);
                }
            } catch (WriterException e) {
                e.printStackTrace();
            }
        }
        txtDescricaoCurso.setText(agenda.descricaoCurso);
        // Prefixes the class number, so turma 12 is shown as "Turma Nº 12".
        txtNumeroTurma.setText("Turma Nº " + agenda.turma);

        btnCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // Each attendance card is shown only when its own flag is true; with both flags false
        // neither card appears and only the texts and the cancel button remain.
        cardQrCode.setVisibility(agenda.permitePresencaQrcode ? View.VISIBLE : View.GONE);
        cardGeolocalizacao.setVisibility(agenda.permitePresencaGeo ? View.VISIBLE : View.GONE);

        cardGeolocalizacao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();

                // isGeo is a static flag shared with CardAprendereFragment: true on this path and
                // false on the QR path, so it records which attendance mode was chosen last.
                CardAprendereFragment.isGeo = true;

                Bundle bundle = new Bundle();
                // The agenda travels as a JSON string under "aula", with the token and participant
                // id, as the bundle for the navigation action.
                bundle.putString("aula", new Gson().toJson(agenda));
                bundle.putString("token", token);
                bundle.putInt("participanteId", participanteId);
                ((MainActivity) activity).navigatePage(R.id.action_navigation_aprendere_to_navigation_localizacao_curso, bundle);
            }
        });

        cardQrCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The reader is not opened at once; GPS is started and the rest runs in
                // onGpsReady, because the scan is sent with the current latitude and longitude.
                activity.getGpsUtil().startGPS(new GpsUtil_V2.GpsReadyListener()
                {
                    @Override
                    public void onGpsReady()
                    {
                        // A null coordinate after GPS reports ready means no position was read, so
                        // a toast is shown and the reader is not launched.
                        if (activity.getGpsUtil().getCoordenada() != null) {
                            EnderecoModel endereco = activity.getGpsUtil().getCoordenada();

                            CardAprendereFragment.isGeo = false;

                            // Extras carry the screen mode, the session's gradeId, the
                            // participant, the token and the coordinate, with the token and
                            // participantId keys matching those used on the geolocation path.
                            Intent intent = BarcodeReaderActivity.getLaunchIntent(activity, true, false);
                            intent.putExtra("modoTela", BarcodeReaderActivity.TELA_APRENDERE);
                            intent.putExtra("gradeId", agenda.gradeId);
                            intent.putExtra("participanteId", participanteId);
                            intent.putExtra("token", token);
                            intent.putExtra("latitude", endereco.Latitude);
                            intent.putExtra("longitude", endereco.Longitude);
                            startActivity(intent);
                        } else {
                            showLongToast("Não foi possível obter a localização.");
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * Shows the dialog only when no fragment with DIALOG_TAG is already in the manager, so
     * repeated calls do not stack copies.
     */
    public void openDialog(FragmentManager fragmentManager){
        if (fragmentManager.findFragmentByTag(DIALOG_TAG) == null)
            show(fragmentManager, DIALOG_TAG);
    }
}
