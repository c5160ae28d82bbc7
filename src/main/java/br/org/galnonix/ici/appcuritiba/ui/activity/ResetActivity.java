/*
 * Runs a password reset that starts from a scanned QR code. A button opens the QR reader, and the
 * decoded JSON is sent to a background task. That task's reply decides whether the reset is
 * approved at once or needs a face capture first. The int field tela records which camera screen
 * is open, so the shared result launcher and setResult know how to read what comes back. The field
 * status is set before each call to retornoECidadao and read again in postExecuteTask when that
 * report task finishes, to choose the closing dialog; msgModal carries error text across the same
 * round trip.
 */
package br.org.galnonix.ici.appcuritiba.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;

import br.org.galnonix.ici.appcuritiba.AppCuritiba;
import br.org.galnonix.ici.appcuritiba.R;
import br.org.galnonix.ici.appcuritiba.controller.task.GestorTask;
import br.org.galnonix.ici.appcuritiba.model.resetQrCode.DadosCriptografadosQrCode;
import br.org.galnonix.ici.appcuritiba.model.resetQrCode.DadosFacial;
import br.org.galnonix.ici.appcuritiba.model.resetQrCode.DadosQrCode;
import br.org.galnonix.ici.appcuritiba.model.resetQrCode.DadosResetQrCodeECidadao;
import br.org.galnonix.ici.appcuritiba.model.resetQrCode.DadosValidacaoFacial;
import br.org.galnonix.ici.appcuritiba.model.resetQrCode.ValidacaoECidadao;
import br.org.galnonix.ici.appcuritiba.ui.activity.base.BaseAppActivity;
import br.org.galnonix.ici.appcuritiba.ui.fragment.custom.dialog.CustomDialog;
import br.org.galnonix.ici.icilibrary.controller.task.base.AbstractTask;
import br.org.galnonix.ici.icilibrary.controller.task.base.GeneralTaskService;
import br.org.galnonix.ici.icilibrary.controller.task.base.TaskHandler;

import com.google.gson.Gson;

public class ResetActivity extends BaseAppActivity implements TaskHandler {


    /**
     * Values for tela. Its initial 0 means no camera screen has been chosen yet, and
     * checkPermissionAndShowActivity treats 0 like a QR scan.
     */
    private final int TELA_QR_CODE = 1;
    private final int TELA_FACE = 2;

    /**
     * String codes sent in the report built by retornoECidadao. CANCELADO is also what gets sent
     * when a reader or the facial task fails.
     */
    private final String APROVADO = "1";
    private final String REPROVADO = "2";
    private final String CANCELADO = "3";
    private final String INDISPONIVEL = "4";

    /**
     * Local outcome codes kept in status to pick the closing dialog. They do not line up with the
     * string codes above: ST_ERRO is 4 while the string "4" is INDISPONIVEL, and ST_ERRO is
     * reported as CANCELADO.
     */
    private final int ST_APROVADO = 1;
    private final int ST_REPROVADO = 2;
    private final int ST_CANCELADO = 3;
    private final int ST_ERRO = 4;
    private final int ST_INDISPONIVEL = 5;

    private Button scan;
    private View topBar;

    private GeneralTaskService baseTaskService;
    private DadosQrCode dadosQrCode;
    /**
     * Text shown for ST_ERRO; it must be set before retornoECidadao, because postExecuteTask shows
     * it unchanged for that status.
     */
    private String msgModal;

    private int status;

    private int tela = 0;

    /**
     * Lets the anonymous listeners pass the activity itself, rather than the listener, where a
     * context or activity is needed.
     */
    private ResetActivity activity = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset);
        // The outcome stays cancelled until a reader or task result changes it.
        status = ST_CANCELADO;
        setTitle("reset de senha");
        setTopBar();
        initViews();
    }

    /**
     * Turns a reader's string output into the next background task, chosen by tela. For a QR scan,
     * a JSON parse failure shows an invalid-code dialog and queues nothing.
     */
    private void setResult(String resultado) {

        switch (tela) {
            case TELA_QR_CODE:
                DadosCriptografadosQrCode dados;
                try {
                    dados = new Gson().fromJson(resultado, DadosCriptografadosQrCode.class);
                    getTaskService().addTask(new GestorTask(this, GestorTask.DADOS_QRCODE, dados, "Aguarde..."));
                } catch (Exception e) {
                    modalError("QR Code inválido.", false);
                }
                break;
            case TELA_FACE:
                // Relies on dadosQrCode from the earlier QR task; tela only becomes TELA_FACE
                // after that result is stored in postExecuteTask.
                DadosValidacaoFacial validacaoFacial = new DadosValidacaoFacial(dadosQrCode.cpf, resultado);
                getTaskService().addTask(new GestorTask(this, GestorTask.DADOS_VALIDACAO_FACIAL, validacaoFacial, "Aguarde..."));
                break;
        }
    }

    private void initViews() {

        scan = findViewById(R.id.button_scan);

        scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before the permission check so that both the launch and the later result
                // callback treat this as a QR scan.
                tela = TELA_QR_CODE;
                checkPermissionAndShowActivity(getApplicationContext());
            }
        });

    }

    private void setTopBar() {
        topBar = findViewById(R.id.toolbar_webview);
        if (topBar != null) {
            ((TextView) topBar.findViewById(R.id.menu_title)).setText("Redefinir Senha");
            topBar.findViewById(R.id.menu_voltar).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    /**
     * Opens the reader for the current tela when camera permission is held. Otherwise it requests
     * permission, and the permission callback calls back here once it is granted, so tela must
     * already be set.
     */
    private void checkPermissionAndShowActivity(Context context) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED) {
            switch (tela) {
                // default falls into the QR case, so any tela other than TELA_FACE opens the QR
                // reader.
                default:
                case TELA_QR_CODE:
                    Intent intent = new Intent(activity, QrCodeDetectorActivity.class);
                    someActivityResultLauncher.launch(intent);
                    break;
                case TELA_FACE:
                    intent = new Intent(activity, FaceDetectorActivity.class);
                    someActivityResultLauncher.launch(intent);
                    break;
            }

        } else {
            if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                Toast.makeText(context, "Permissão para a Camera requerida.", Toast.LENGTH_LONG).show();
            }
            // The request is made whether or not the rationale toast was shown.
            requestPermissionLauncher.launch(Manifest.permission.CAMERA);
        }
    }

    /**
     * Registered in a field initializer, so registration happens while the activity is being
     * constructed, before it starts, as registerForActivityResult requires.
     */
    private ActivityResultLauncher<String> requestPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
                if (isGranted) {
                    checkPermissionAndShowActivity(getApplicationContext());
                } else {
                    Toast.makeText(getApplicationContext(), "Permissão para a Camera requerida.", Toast.LENGTH_LONG).show();
                }
            });

    /**
     * Shared by both readers; the reply is read according to tela. Any result other than RESULT_OK
     * is ignored, so backing out of a reader leaves this screen unchanged.
     */
    ActivityResultLauncher<Intent> someActivityResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        Intent data = result.getData();
                        final String resultado = data.getStringExtra("dados");
                        // sucesso and cancelado default to false when the extras are absent. They
                        // are autoboxed from primitives, so the null checks below always pass.
                        final Boolean sucesso = data.getBooleanExtra("sucesso", false);
                        final Boolean cancelado = data.getBooleanExtra("cancelado", false);
                        if (tela == TELA_QR_CODE) {
                            if (sucesso != null && sucesso) {
                                setResult(resultado);
                            } else {
                                modalError("Erro com o leitor de QR Code.", false);
                            }

                        } else if (tela == TELA_FACE) {
                            if (sucesso != null && sucesso) {
                                // A cancelled face capture still comes back with sucesso true. It
                                // is reported as CANCELADO with no similarity check.
                                if (cancelado) {
                                    status = ST_CANCELADO;
                                    retornoECidadao(CANCELADO);
                                } else {
                                    setResult(resultado);
                                }
                            } else {
                                // The failure is reported to the server as CANCELADO, but status
                                // ST_ERRO makes the final dialog show msgModal.
                                status = ST_ERRO;
                                msgModal = "Erro com o leitor Facial.";
                                retornoECidadao(CANCELADO);
                            }
                        }

                    }
                }
            });

    /**
     * When indisponivel is true, the dialog's button closes the activity. When it is false, the
     * user stays on this screen and can scan again. The flag only picks the button's behaviour,
     * not the message.
     */
    private void modalError(String mensagem, boolean indisponivel) {
        if (indisponivel) {
            new CustomDialog.Builder(activity).setTitle("Redefinição de senha").setCancelable(false).setMessage(mensagem).setPositiveButton("Concluir", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            }).show();
        } else {
            new CustomDialog.Builder(activity).setTitle("Redefinição de senha").setCancelable(false).setMessage(mensagem).setPositiveButton("OK", null).show();
        }
    }

    /**
     * Sends the outcome code for the recovery identifier held in dadosQrCode. It must therefore
     * run only after a QR task result has been stored.
     */
    private synchronized void retornoECidadao(String status) {
        DadosResetQrCodeECidadao dados = new DadosResetQrCodeECidadao(dadosQrCode.identificadorRecuperacao, status);
        getTaskService().addTask(new GestorTask(this, GestorTask.DADOS_RESET_QRCODE_ECIDADAO, dados, "Aguarde..."));
    }

    @Override
    public void publishProgress(Object resultado, AbstractTask taskExecutada) {

    }

    /**
     * Created lazily on first use; every later task is queued on this one service.
     */
    public GeneralTaskService getTaskService() {
        if (baseTaskService == null) {
            baseTaskService = new GeneralTaskService(activity);
        }
        return baseTaskService;
    }

    /**
     * Receives task results in sequence: QR data, then optionally facial validation, then the
     * outcome report, whose reply shows the dialog chosen by status.
     */
    @Override
    public void postExecuteTask(Object resultado, int idTarefa) {
        switch (idTarefa) {
            case GestorTask.DADOS_QRCODE:
                if (resultado instanceof DadosQrCode) {
                    dadosQrCode = (DadosQrCode) resultado;
                    // When the signed-in user's documento equals the cpf from the QR code, the
                    // reset is approved without a face check; otherwise the face reader is opened.
                    if (AppCuritiba.usuario.documento != null && AppCuritiba.usuario.documento.equals(dadosQrCode.cpf)) {
                        status = ST_APROVADO;
                        retornoECidadao(APROVADO);
                    } else {
                        tela = TELA_FACE;
                        checkPermissionAndShowActivity(getApplicationContext());
                    }
                } else {
                    modalError("Erro ao analisar QR Code.", false);
                }
                break;
            case GestorTask.DADOS_VALIDACAO_FACIAL:
                if (resultado instanceof DadosFacial) {
                    DadosFacial dadosFacial = (DadosFacial) resultado;
                    // For example, a similarity of 0.95 approves, exactly 0 reports unavailable,
                    // and 0.5 rejects. Any value above 0 but below 0.90 is rejected.
                    if (dadosFacial.result.biometria_face.similaridade >= 0.90) {
                        status = ST_APROVADO;
                        retornoECidadao(APROVADO);
                    } else if (dadosFacial.result.biometria_face.similaridade == 0) {
                        // similarity of zero means the facial check could not be performed
                        status = ST_INDISPONIVEL;
                        retornoECidadao(INDISPONIVEL);
                    } else {
                        status = ST_REPROVADO;
                        retornoECidadao(REPROVADO);
                    }
                } else {
                    // Any result that is not DadosFacial is reported as cancelled with an error
                    // message.
                    status = ST_ERRO;
                    msgModal = "Não pode ser realizado o reconhecimento facial.";
                    retornoECidadao(CANCELADO);
                }
                break;
            case GestorTask.DADOS_RESET_QRCODE_ECIDADAO:
                if (resultado instanceof ValidacaoECidadao) {
                    ValidacaoECidadao validacaoECidadao = (ValidacaoECidadao) resultado;
                    // Only a successful report shows the status-specific message. The approved and
                    // unavailable outcomes close the activity when confirmed.
                    if (validacaoECidadao.sucesso) {
                        switch (status) {
                            case ST_APROVADO:
                                msgModal = "Continuar procedimento no navegador.";
                                modalError(msgModal, true);
                                break;
                            case ST_REPROVADO:
                                msgModal = "Face não foi reconhecida.";
                                modalError(msgModal, false);
                                break;
                            case ST_CANCELADO:
                                msgModal = "Operação cancelada.";
                                modalError(msgModal, false);
                                break;
                            case ST_ERRO:
                                modalError(msgModal, false);
                                break;
                            case ST_INDISPONIVEL:
                                msgModal = "Reconhecimento facial indisponivel, verificar navegador.";
                                modalError(msgModal, true);
                                break;
                        }

                    } else {
                        // A failed report shows the same generic message whatever the stored
                        // status.
                        modalError("Não foi possivel realizar a redefinição de senha.", false);
                    }
                } else {
                    modalError("Não foi possivel realizar a redefinição de senha.", false);
                }

                break;
        }
    }
}
