/*
 * Turns base64 data from the response into files and images. setArquivoBoleto decodes a base64
 * string, writes the bytes through Util to a file and stores that file in arquivoBoleto; getUri
 * then shares the file through a FileProvider. getBitmapQrdCode decodes arquivo into a Bitmap and
 * also saves it as a PNG, and setLinhaDigitavelCopy puts linhaDigitavel on the clipboard. getUri
 * relies on arquivoBoleto, which only setArquivoBoleto assigns.
 */
package br.org.galnonix.ici.appcuritiba.controller.client.response;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;

import androidx.core.content.FileProvider;

import br.org.galnonix.ici.icilibrary.controller.util.Util;

import java.io.File;
import java.io.FileOutputStream;

public class GerarBoletoResponse extends br.org.galnonix.ici.icilibrary.controller.client.response.Response {
    
    public String arquivo;
    /**
     * transient leaves this local File out of Java serialization.
     */
    public transient File arquivoBoleto;
    public String linhaDigitavel;

    
    public void setArquivoBoleto(String name, String boleto64) throws Exception{

        String usuarioNaoPagaNadaDepoisEntraAqui = boleto64;
        // Decodes with NO_WRAP; malformed base64 makes Base64.decode throw
        // IllegalArgumentException, and that exception leaves this method.
        byte[] pdfAsBytes = Base64.decode(usuarioNaoPagaNadaDepoisEntraAqui, Base64.NO_WRAP);

        // The bytes are written to the file's Uri before the field is set, so if the write throws,
        // arquivoBoleto keeps its previous value.
        File Receipt = Util.getFile(2, name);
        Uri uriBOleto =  Uri.fromFile(Receipt);
        Util.writeByteArrayToUri(uriBOleto, pdfAsBytes);
        arquivoBoleto = Receipt;
    }

    public Uri getUri(Activity activity){
        // The authority must match a FileProvider declared for the app, and the file must lie in a
        // path that provider shares; otherwise getUriForFile throws IllegalArgumentException.
        return FileProvider.getUriForFile(activity, "br.org.galnonix.ici.appcuritiba.fileprovider", arquivoBoleto);
    }

    public Bitmap getBitmapQrdCode(){
        Bitmap decodeByte = null;

        // Any decoding failure, including a null arquivo, is caught by the outer catch and the
        // method returns null.
        try {
            byte[] decodeStringqrcode = Base64.decode(arquivo, Base64.DEFAULT);
            decodeByte = BitmapFactory.decodeByteArray(decodeStringqrcode, 0, decodeStringqrcode.length);
            // Every call writes to the same file name and overwrites the previous image; a write
            // failure is only logged, and the decoded bitmap is still returned.
            File Receipt = Util.getFile(2, "img_qrcode_iptu" + ".png");
            try {
                FileOutputStream out = new FileOutputStream(Receipt);
                decodeByte.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
                out.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }catch (Exception x){
                    return null;
                }
        return decodeByte;
    }

        public void setLinhaDigitavelCopy(Activity aContext){
        ClipboardManager clipboard = (ClipboardManager) aContext.getSystemService(Context.CLIPBOARD_SERVICE);
        // linhaDigitavel serves as both the clip label and the copied text.
        ClipData clip = ClipData.newPlainText(linhaDigitavel, linhaDigitavel);
        clipboard.setPrimaryClip(clip);
    }
}
