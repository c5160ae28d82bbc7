/*
 * Shows the signed-in user's identity data, read from the shared AppCuritiba.usuario object, and
 * draws its cartaoCidadao value as a QR code. onCreateView inflates the layout, getLayoutField
 * sets up the screen and looks up the views, and setViewEvent wires the listeners and fills the
 * views, so it depends on getLayoutField having run first. The button queues a UsuarioTask whose
 * own handler swaps in the returned code. The static generateQRCode turns any string into a
 * navy-on-white bitmap.
 */
package br.org.galnonix.ici.appcuritiba.ui.fragment.identidadeDigital;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import br.org.galnonix.ici.appcuritiba.AppCuritiba;
import br.org.galnonix.ici.appcuritiba.R;
import br.org.galnonix.ici.appcuritiba.controller.client.response.QrCodeResponse;
import br.org.galnonix.ici.appcuritiba.controller.task.UsuarioTask;
import br.org.galnonix.ici.appcuritiba.ui.activity.MainActivity;
import br.org.galnonix.ici.appcuritiba.ui.fragment.base.BaseFragmentApp;
import br.org.galnonix.ici.icilibrary.controller.task.base.AbstractTask;
import br.org.galnonix.ici.icilibrary.controller.task.base.TaskHandler;

import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.EnumMap;
import java.util.Map;

public class IdentidadeDigitalFragment extends BaseFragmentApp implements View.OnClickListener {
    public static String TAG = "IDENTIDADE_DIGITAL_TAG";

    private TextView pcd;

    private TextView guidUsuario;

    private TextView nome;

    private CardView cardView;

    private ImageView imgQrCode;
    private Button btnGerarQRCode;

    private TextView cpf;
    private TextView dtNascimento;
    boolean isCardExpanded = false;


    @Override
    protected void setLayoutView(View view, Bundle savedInstanceState) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is not attached to the container here (attachToRoot false); returning it lets
        // the fragment machinery add it.
        View rootView = inflater.inflate(R.layout.fragment_identidade_digital, container, false);
        return rootView;
    }

    @Override
    public String getTAG() {
        return TAG;
    }


    @Override
    protected void setFragmentArguments(Bundle args) {

    }

    @Override
    public Bundle getFragmentArgs(Bundle savedInstanceState) {
        // The arguments from the base class are returned unchanged, and no field is read from
        // them.
        Bundle args = super.getFragmentArgs(savedInstanceState);
        if (args != null) {
            Gson gson = new Gson();

        }
        return args;
    }

    /**
     * The host activity must be a MainActivity, because the cast throws ClassCastException
     * otherwise; the views found here are used later by setViewEvent.
     */
    @Override
    protected void getLayoutField(View view) {
        ((MainActivity) activity).exibirBottomNavigationView();
        atualizarStatusBar(R.color.app_white);

        setTitle(R.string.title_identidade_digital);
        this.guidUsuario = view.findViewById(R.id.guid_usuario);
        this.nome = (view.findViewById(R.id.nome_usuario));
        this.pcd = (view.findViewById(R.id.pcd));
        this.dtNascimento = (view.findViewById(R.id.dt_nascimento));
        this.cpf = (view.findViewById(R.id.cpf));
        this.imgQrCode = view.findViewById(R.id.qrcode);
        this.btnGerarQRCode = view.findViewById(R.id.btn_gerar_qrcode);

        this.cardView = view.findViewById(R.id.cardView);

    }

    @Override
    protected void setViewEvent(View view, Bundle savedInstanceState) {
        // actionBar must contain a view with id menu_share; its clicks go to this fragment's
        // onClick, which passes them to the base class.
        View btnRefresh = actionBar.findViewById(R.id.menu_share);
        btnRefresh.setOnClickListener(this);
        super.setViewEvent(view, savedInstanceState);


        this.guidUsuario.setText(AppCuritiba.usuario.cartaoCidadao);
        this.nome.setText(AppCuritiba.usuario.nome);
        // A true portadorDeficiencia shows "SIM"; false shows "Não".
        final String isPdc = AppCuritiba.usuario.portadorDeficiencia ?  "SIM" : "Não";
        this.pcd.setText(isPdc);
        this.cpf.setText(AppCuritiba.usuario.documento);
        this.dtNascimento.setText(AppCuritiba.usuario.dataNascimento);
        // The image is rebuilt from cartaoCidadao each time the views are filled, so a code stored
        // by a refresh also appears when the screen opens again.
        this.imgQrCode.setImageBitmap(generateQRCode(AppCuritiba.usuario.cartaoCidadao));

        btnGerarQRCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A new code is requested with request code 599560 and the user's guidEcidado; on
                // success the user's cartaoCidadao, the image and the identifier text are replaced
                // by the returned qrCode, so they stay in step when the screen opens again.
                getTaskService().addTask(new UsuarioTask("Buscando novo QrCode", new TaskHandler() {
                    @Override
                    public void postExecuteTask(Object result, int requestCode) {

                        // Any other result, including null, leaves the stored code and the views
                        // unchanged and only shows a toast.
                        if (result instanceof QrCodeResponse) {
                            AppCuritiba.usuario.cartaoCidadao = ((QrCodeResponse) result).qrCode;
                            imgQrCode.setImageBitmap(generateQRCode(((QrCodeResponse) result).qrCode));
                            guidUsuario.setText(((QrCodeResponse) result).qrCode);
                        } else {
                            showLongToast("Não foi possível gerar um novo QrCode");
                        }
                    }

                    @Override
                    public void publishProgress(Object progress, AbstractTask task) {

                    }
                }, 599560,
                        AppCuritiba.usuario.guidEcidado));
            }
        });

    }


    /**
     * Converts dp to pixels with the display density and rounds to the nearest pixel; for example,
     * 3 dp at density 1.5 gives 4.5, which rounds to 5.
     */
    private int getDpToPx(int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                activity.getResources().getDisplayMetrics()));
    }

    @Override
    protected void loadData() {

    }

    /**
     * Returns null when ZXing throws WriterException, so callers pass null to setImageBitmap in
     * that case.
     */
    public static Bitmap generateQRCode(String text) {
        Bitmap bitmap = null;
        int QRcodeWidth = 550;
        Map<EncodeHintType, Object> hintMap = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
        // Sets a quiet zone of 2 modules around the symbol.
        hintMap.put(EncodeHintType.MARGIN, 2);

        try {
            BitMatrix bitMatrix = new MultiFormatWriter()
                    .encode(text, BarcodeFormat.QR_CODE, QRcodeWidth, QRcodeWidth, hintMap);

            // The size is read from the matrix rather than assumed to be 550, because the writer
            // decides the final dimensions.
            int mQRCHeight = bitMatrix.getHeight();
            int mQRCWidth = bitMatrix.getWidth();

            // The pixels are stored row by row; with a width of 550, the module at x=3, y=2 goes
            // to index 2*550+3 = 1103.
            int[] pixels = new int[mQRCHeight * mQRCWidth];

            for (int y = 0; y < mQRCHeight; y++) {
                int offset = y * mQRCWidth;

                for (int x = 0; x < mQRCWidth; x++) {
                    // Dark modules are drawn in rgb(36, 53, 114) and light modules in white.
                    pixels[offset + x] = bitMatrix.get(x, y) ?
                            Color.rgb(36, 53, 114) : Color.WHITE;
                }
            }

            bitmap = Bitmap.createBitmap(mQRCWidth, mQRCHeight, Bitmap.Config.ARGB_8888);

            // The stride equals the width because each row in the array directly follows the one
            // before it.
            bitmap.setPixels(pixels, 0, mQRCWidth, 0, 0, mQRCWidth, mQRCHeight);
            return bitmap;
        } catch (WriterException e) {
        }
        return bitmap;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
        // Every click is passed to the base class after the switch.
        super.onClick(v);
    }


    @Override
    public synchronized void postExecuteTask(Object result, int requestCode) {
        // The QR refresh does not arrive here; it is handled by the TaskHandler given to
        // UsuarioTask.
        super.postExecuteTask(result, requestCode);

    }


}
