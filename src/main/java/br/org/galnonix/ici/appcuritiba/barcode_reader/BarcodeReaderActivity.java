package br.org.galnonix.ici.appcuritiba.barcode_reader;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import br.org.galnonix.ici.appcuritiba.R;
import br.org.galnonix.ici.icilibrary.model.endereco.EnderecoModel;
import br.org.galnonix.ici.icilibrary.ui.activity.BaseActivity;

import com.google.android.gms.vision.barcode.Barcode;

import java.util.List;

/**
 * Hosts BarcodeReaderFragment, passing on the launch extras and closing itself once a barcode is
 * read.
 */
public class BarcodeReaderActivity extends BaseActivity implements BarcodeReaderFragment.BarcodeReaderListener  {

    //
    // Barcode intent values
    //

    // Constants used to pass extra data in the intent
    public static String KEY_CAPTURED_BARCODE = "key_captured_barcode";
    public static String KEY_CAPTURED_RAW_BARCODE = "key_captured_raw_barcode";

    /**
     * Static, so the listener given to getLaunchIntent survives the trip through the Intent. It is
     * let go when the reader closes, so no later launch gets it.
     */
    private static BarcodeReaderFragment.BarcodeFragmentListener fragListner;

    //
    // Launch parameter keys
    //

    // Auto-focus switch: if true, auto-focus is enabled
    private static final String KEY_AUTO_FOCUS = "key_auto_focus";
    // Use flash switch: if true, flash is enabled
    private static final String KEY_USE_FLASH = "key_use_flash";

    private EnderecoModel enderecoModel;
    private String token;
    private int gradeId = 0;
    private int participanteId = 0;

    public static int TELA_APRENDERE = 1;
    public static int TELA_RESGATAR_LIVRO = 2;
    /**
     * Static, so the mode read last applies to all instances. TELA_APRENDERE is 1 and
     * TELA_RESGATAR_LIVRO is 2.
     */
    private static int MODO_TELA = 0;

    // Initialize members with default values
    private boolean autoFocus = false;
    private boolean useFlash = false;

    // Fragments
    private BarcodeReaderFragment mBarcodeReaderFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_barcode_reader);

        Intent intent = getIntent();
        if (intent != null) {

            // When the extra is absent, the mode falls back to 2, book rescue.
            MODO_TELA = intent.getIntExtra("modoTela", 2);
            enderecoModel = new EnderecoModel();

            autoFocus = intent.getBooleanExtra(KEY_AUTO_FOCUS, false);
            useFlash = intent.getBooleanExtra(KEY_USE_FLASH, false);
            // gradeId and participanteId fall back to 1 when missing, so the field initial values
            // of 0 never reach the fragment.
            gradeId = intent.getIntExtra("gradeId", 1);
            participanteId = intent.getIntExtra("participanteId", 1);
            token = intent.getStringExtra("token");
            enderecoModel.Latitude = intent.getStringExtra("latitude");
            enderecoModel.Longitude = intent.getStringExtra("longitude");

        }
        // If the intent is null, the fragment is still built, but with a null enderecoModel and
        // token.
        mBarcodeReaderFragment =  attachBarcodeReaderFragment();
    }

    private BarcodeReaderFragment attachBarcodeReaderFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        BarcodeReaderFragment fragment = BarcodeReaderFragment.newInstance(autoFocus, useFlash, gradeId, participanteId,
                                                                    token, enderecoModel,MODO_TELA,fragListner);
        fragment.setListener(this);
        fragment.SetListenerFragment(fragListner);
        transaction.replace(R.id.fm_container, fragment);
        // commitAllowingStateLoss lets the attach succeed even after the state was saved. The
        // transaction can then be lost on restore.
        transaction.commitAllowingStateLoss();
        return fragment;
    }

    /**
     * Helper to retrieve the launch Intent for the barcode capture
     * activity.
     *
     * @param context   context used to retrieve the intent.
     * @param autoFocus if true, auto focus of the camera is enabled.
     * @param useFlash  if true, flash is enabled.
     * @return the launch intent.
     */
    public static Intent getLaunchIntent(Context context,
                                         boolean autoFocus, boolean useFlash) {

        Intent intent = new Intent(context, BarcodeReaderActivity.class);
        intent.putExtra(KEY_AUTO_FOCUS, autoFocus);
        intent.putExtra(KEY_USE_FLASH, useFlash);
        return intent;
    }

    public static Intent getLaunchIntent(Context context,
                                         boolean autoFocus, boolean useFlash, BarcodeReaderFragment.BarcodeFragmentListener fragListner) {

        Intent intent = new Intent(context, BarcodeReaderActivity.class);
        intent.putExtra(KEY_AUTO_FOCUS, autoFocus);
        intent.putExtra(KEY_USE_FLASH, useFlash);
        // Stores the listener in a static field, where onCreate picks it up later.
        BarcodeReaderActivity.fragListner = fragListner;
        return intent;
    }
    //
    // BarcodeReader methods
    //

    @Override
    public void onScanned(Barcode barcode) {
        if (mBarcodeReaderFragment != null) {
            // Pausing first keeps further detections from arriving while the activity is closing.
            mBarcodeReaderFragment.pauseScanning();
        }
        if (barcode != null) {
            finish();
        }
    }

    @Override
    public void onScannedMultiple(List<Barcode> barcodes) {
    }

    @Override
    public void onBitmapScanned(SparseArray<Barcode> sparseArray) {
    }

    @Override
    public void onScanError(String errorMessage) {

    }

    @Override
    public void onCameraPermissionDenied() {

    }

    //
    // Helper methods
    //
    /** Shows a toast message. */
    private void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A recreated reader still needs the listener; a closed one lets its screen go.
        if (isFinishing()) {
            fragListner = null;
        }
    }

    @Override
    public void onBackPressed(){
        // Back is passed to the fragment-aware handler rather than the default, so the activity is
        // not simply finished.
        onBackPressedFragment();
    }

}
