/*
 * Runs one of four device-side jobs chosen by task code: a timed splash wait, decoding a base64
 * image into a bitmap and a PNG file, loading a remote image through a local file cache, and
 * copying a photo into a destination Uri while rotating or compressing it. Each constructor fixes
 * its task code and fills only the fields its job reads. intParam is reused as seconds, image
 * index or target size depending on the job. execute() dispatches on the code, and every job
 * reports through the inherited result field.
 */
package br.org.galnonix.ici.icilibrary.controller.task;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;
import android.webkit.URLUtil;

import br.org.galnonix.ici.icilibrary.controller.client.BaseClientApp;
import br.org.galnonix.ici.icilibrary.controller.client.Multimedia;
import br.org.galnonix.ici.icilibrary.controller.task.base.AbstractTask;
import br.org.galnonix.ici.icilibrary.controller.task.base.TaskHandler;
import br.org.galnonix.ici.icilibrary.controller.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

public class SystemTask extends AbstractTask {

    private int intParam;
    private String strParam;
    private Multimedia media;
    /**
     * The rotate argument of the photo constructor is stored in resize and later passed to
     * addPhoto as orientate.
     */
    private boolean thumbnail;
    private boolean resize;
    private boolean compress;
    private Uri origem;
    private Uri destino;

    public static final int GET_IMG = 45643;
    public static final int GET_MEDIA = 45642;
    public static final int ADD_PHOTO = 47327;
    public static final int SPLASH_SCREEN = 10;

    public SystemTask(TaskHandler caller, int seconds) {
        super(caller, SystemTask.SPLASH_SCREEN, null);

        this.intParam = seconds;
    }

    public SystemTask(String base64, int index, TaskHandler handler) {
        super(handler, SystemTask.GET_IMG, null);
        this.strParam = base64;
        this.intParam = index;
    }

    public SystemTask(Multimedia media, boolean isThumb, int size, TaskHandler handler) {
        super(handler, SystemTask.GET_MEDIA, null);
        this.media = media;
        this.thumbnail = isThumb;
        this.intParam = size;
    }

    public SystemTask(Uri original, Uri temp, boolean rotate, boolean forcecompress, TaskHandler handler) {
        super(handler, SystemTask.ADD_PHOTO, "Validando informações...");
        this.origem = original;
        this.destino = temp;
        this.resize = rotate;
        this.compress = forcecompress;
    }

    @Override
    public void execute() {
        switch (task) {
            case SystemTask.GET_IMG:
                getImg(strParam, intParam);
                break;
            case SystemTask.GET_MEDIA:
                getMedia(media, thumbnail, intParam);
                break;
            case SystemTask.SPLASH_SCREEN:
                waitSplash(intParam);
                break;
            case SystemTask.ADD_PHOTO:
                addPhoto(origem, destino, resize, compress);
                break;
        }
    }

    /**
     * When a source is given, its bytes are first copied to destination, so the later steps work
     * only on destination; with a null source, destination is processed in place. Rotation or
     * forced compression goes through compressRotateBitmap with 640. Otherwise the bytes are
     * rotated only if required and written back. A null destination or any exception returns null
     * and leaves result unchanged.
     */
    private Uri addPhoto(Uri source, Uri destination, boolean orientate, boolean forcecompress) {
        if (destination != null) {
            try {
                if (source != null) {
                    byte[] bytes = Util.readByteArrayFromUri(source);
                    Util.writeByteArrayToUri(destination, bytes);
                }
                if (orientate || forcecompress) {
                    Util.compressRotateBitmap(destination, orientate, 640);
                } else {
                    byte[] bytes = Util.readByteArrayFromUri(destination);
                    bytes = Util.rotateImageIfRequired(bytes, destination);
                    Util.writeByteArrayToUri(destination, bytes);
                }

                result = destination;
                return destination;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Must be synchronized because Object.wait needs this object's monitor, and without it wait
     * throws IllegalMonitorStateException. For example, 3 seconds waits 3,000 ms. Zero or negative
     * seconds skip the wait, yet result still becomes true.
     */
    private synchronized void waitSplash(int seconds) {
        if (seconds > 0) {
            try {
                wait(1000 * seconds);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        result = true;
    }

    /**
     * Picks the thumbnail or full link and derives a cache file name from it. If that file exists,
     * the bitmap is decoded from it; otherwise the image is downloaded, stored and decoded. A
     * positive size is the target, otherwise 100 for thumbnails and 300 for full images. An
     * exception sets result to its message. A missing link, missing file name, invalid URL or
     * empty download returns null without setting result.
     */
    private Bitmap getMedia(Multimedia media, boolean isThumb, int size) {
        try {
            String linkImagem = null;
            if (isThumb) {
                linkImagem = media.linkImagemThumb;
            } else {
                linkImagem = media.linkImagem;
            }

            String filename = null;
            if (Util.temValor(linkImagem)) {
                filename =  URLUtil.guessFileName(linkImagem, null, null);
            }
            if (Util.temValor(filename)) {
                File cacheFile = Util.getFile(1, filename);
                if (cacheFile.exists()) {
                    Uri uri = Uri.fromFile(cacheFile);
                    Bitmap bitmap = null;
                    if (size > 0) {
                        bitmap = Util.getBitmapFromUri(uri, size);
                    } else if (isThumb) {
                        bitmap = Util.getBitmapFromUri(uri, 100);
                    } else {
                        bitmap = Util.getBitmapFromUri(uri, 300);
                    }

                    result = bitmap;
                    return bitmap;
                } else {
                    if (Util.temValor(linkImagem) && URLUtil.isValidUrl(linkImagem)) {
                        // Appending the current time in milliseconds as a query parameter makes
                        // each download URL different.
                        String parametro = "?start=" + Calendar.getInstance().getTimeInMillis();
                        BaseClientApp client = new BaseClientApp();

                        byte[] byteArray = client.getBytesFromUrl(linkImagem + parametro);
                        if (byteArray != null && byteArray.length > 0) {
                            Uri uri = Uri.fromFile(cacheFile);
                            // Writing the bytes to the cache file lets the next call for the same
                            // link take the cached branch.
                            Util.writeByteArrayToUri(uri, byteArray);
                            Bitmap bitmap = null;
                            if (size > 0) {
                                bitmap = Util.resizeBitmapFromByteArray(byteArray, size, size);
                            } else if (isThumb) {
                                bitmap = Util.resizeBitmapFromByteArray(byteArray, 100, 100);
                            } else {
                                bitmap = Util.resizeBitmapFromByteArray(byteArray, 300, 300);
                            }

                            result = bitmap;
                            return bitmap;
                        }
                    }
                }
            }
        } catch (Exception e) {
            result = e.getMessage();
        }

        return null;
    }

    /**
     * Decodes the text between the first and second comma as base64, as in a data URI
     * "header,payload", and saves the bitmap as img_<index>.png, so index 2 gives img_2.png. Input
     * without a comma throws, and result becomes the exception message.
     */
    private Bitmap getImg(String base64, int index) {
        try {
            String fileName = "img_" + index +".png";
            String splitDataImage[] = base64.split(",");
            byte[] imgBytesData = Base64.decode(splitDataImage[1], Base64.DEFAULT);

            // create a file to write bitmap data
            Bitmap bitmap = BitmapFactory.decodeByteArray(imgBytesData, 0, imgBytesData.length);
            File file = Util.getFile(1, fileName);
            try {
                FileOutputStream fos = new FileOutputStream(file);
                // For PNG the quality value is ignored because the format is lossless. A failure
                // while writing the file is only printed, and the bitmap still becomes result.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
                fos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            result = bitmap;

            return bitmap;
        } catch (Exception e) {
            result = e.getMessage();
        }

        return null;
    }
}
