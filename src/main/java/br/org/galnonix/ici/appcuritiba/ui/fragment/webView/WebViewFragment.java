/*
 * Hosts a WebView that keeps every navigation inside the view, copies a stored cookie before each
 * page load, hides the loading modal when a page completes or fails, and leaves the fragment once
 * the history reaches a "/curitiba-app" URL. When a page asks for a file, the chrome client stores
 * the page's callback in file_path, prepares camera photo and video intents backed by new files,
 * and starts a chooser. onActivityResult turns the chooser's answer into URIs, hands them to
 * file_path and clears it. Camera permission is requested while the layout is set up, and the
 * chooser opens only if that check passed.
 */
package br.org.galnonix.ici.appcuritiba.ui.fragment.webView;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import br.org.galnonix.ici.appcuritiba.R;
import br.org.galnonix.ici.appcuritiba.ui.fragment.base.BaseFragmentPermissionWebViewApp;
import br.org.galnonix.ici.icilibrary.controller.util.Constants;
import br.org.galnonix.ici.icilibrary.controller.util.Util;
import br.org.galnonix.ici.icilibrary.ui.fragment.BaseFragmentPermission;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class WebViewFragment extends BaseFragmentPermissionWebViewApp
        implements BaseFragmentPermission.PermissionCheckListener {

    /**
     * Request code under which the chooser is started with startActivityForResult.
     */
    protected final static int file_req_code = 1;

    protected static String file_type = "*/*";
    /**
     * Holds "file:" plus the absolute path of the photo target for the current chooser, or null;
     * onActivityResult falls back to it when the result carries no data.
     */
    protected String cam_file_data = null; // for storing camera file information
    /**
     * Same as cam_file_data but for the video target; reset to null at the start of every chooser.
     */
    protected String cam_video_data = null; // for storing video capture file information
    protected ValueCallback<Uri> file_data;

    /**
     * Must receive one value, URIs or null, after each chooser; it is nulled after every reply so
     * a later result cannot answer it twice.
     */
    protected ValueCallback<Uri[]> file_path; // received file(s) temp. location

    @Override
    public void onCreate(Bundle baseBundle){
        super.onCreate(baseBundle);

        // The modal stays up until onPageFinished or onReceivedError removes it, both guarded by
        // showLoading.
        activity.showProgessModal("Carregando...");
        this.enableTopBar = true;
        this.useNavigation = true;
        showLoading = true;
        Window window = getActivity().getWindow();
        window.addFlags(android.view.WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Util.getColor(R.color.app_white));
    }

    @Override
    protected void loadData() {
    }


    @Override
    protected void setLayoutView(View inflate, Bundle saveBundleInstance) {
        super.setLayoutView(inflate, saveBundleInstance);
        // Adds CAMERA to the check and starts it before the clients are attached;
        // onShowFileChooser later reads the outcome through isPermissionPassed().
        verificaPermissoes(this);

        webView.setWebViewClient(getConfiguracoesWebView());
        webView.setWebChromeClient(getConfiguracoesWebChromeClient());
        // DOM storage is enabled so pages that rely on localStorage or sessionStorage keep
        // working.
        webView.getSettings().setDomStorageEnabled(true);

    }

    @Override
    public void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
    }

    @Override
    protected WebViewClient getConfiguracoesWebView() {
        return new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Constants.cookie is copied into CookieManager for a fixed host on every page
                // start, so a value that changed since the last load is used for the next
                // requests.
                if(Constants.cookie != null) {
                    android.webkit.CookieManager cookieManager = CookieManager.getInstance();
                    cookieManager.setCookie("auth-staging.example", Constants.cookie);
                }
                Log.i("webV onPageStarted:", url);
            }

            //if you will not use this method url links are open in new browser not in webView
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // String-based overload, called on older API levels; behaves like the
                // request-based one below.
                view.loadUrl(url);
                Log.i("webV shouldOverUrlLoa:", url);
                return true;

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Request-based overload, called from API 24 on; the URL is loaded into the same
                // view and true stops the system from handling it.
                view.loadUrl(request.getUrl().toString());
                Log.i("webV shouldOverUrlLoa2:", request.getUrl().toString());
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // onPageFinished can fire for intermediate loads such as redirects; waiting for
                // progress 100 keeps the modal up until the load is complete.
                if(showLoading && view.getProgress()==100) {
                    activity.removeModal();
                }
                Log.i("webV onPageFinished:", url);
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // The modal is removed before abrirPaginaErro runs so it does not stay over the
                // error page.
                if (showLoading)
                    activity.removeModal();
                abrirPaginaErro();
            }

            @Override
            public void doUpdateVisitedHistory(WebView webView, String url, boolean isReload) {
                Log.i("WEBVIEW", "doUpdateVisitedHistory: "+url);
                if (url.contains("/curitiba-app")){
                    activity.onBackPressedFragment();
                }
                Log.i("webV doUpdateVisitedH:", url);
                super.doUpdateVisitedHistory(webView, url, isReload);
            }
        };
    }

    protected WebChromeClient getConfiguracoesWebChromeClient(){
        return new WebChromeClient(){
            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePath, WebChromeClient.FileChooserParams fileChooserParam) {
                // Without the permission, false tells WebView that no chooser was shown, and
                // file_path is left unchanged.
                if(isPermissionPassed()){
                    file_path = filePath;

                    boolean captureImageOptionAvailable = false;
                    boolean captureVideoOptionAvailable = false;

                    for (final String acceptType: fileChooserParam.getAcceptTypes()) {
                        for (final String rawType: acceptType.split(", ?+")) {
                            switch(rawType) {
                                case "image/*":
                                    captureImageOptionAvailable = true;
                                    break;
                                case "video/*":
                                    captureVideoOptionAvailable = true;
                                    break;
                                case "*/*":
                                    captureImageOptionAvailable = true;
                                    captureVideoOptionAvailable = true;
                                    break;
                            }
                        }
                    }

                    //Para funcionar quando não existir accept_types no site
                    if(fileChooserParam.getAcceptTypes().length == 0) {
                        captureImageOptionAvailable = true;
                        captureVideoOptionAvailable = true;
                    }


                    Intent imageIntent = null;
                    if (captureImageOptionAvailable) {
                        imageIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                        // A target file is prepared only when some camera app can handle the
                        // capture intent.
                        if (imageIntent.resolveActivity(activity.getPackageManager()) != null) {
                            // Create the File where the photo should go
                            File photoFile = null;
                            try {
                                photoFile = create_image();
                                imageIntent.putExtra("PhotoPath", cam_file_data);
                            } catch (IOException ex) {
                                // Error occurred while creating the File
                                Log.e("WEBVIEW", "Image file creation failed", ex);
                            }
                            // Continue only if the File was successfully created
                            if (photoFile != null) {
                                // The "file:" prefix lets Uri.parse rebuild the URI later;
                                // "output" is the key of MediaStore.EXTRA_OUTPUT, where the camera
                                // writes the full-size photo.
                                cam_file_data = "file:" + photoFile.getAbsolutePath();
                                imageIntent.putExtra("output", Uri.fromFile(photoFile));
                            } else {
                                // If the file could not be created, the photo option is dropped
                                // and no path is kept.
                                cam_file_data = null;
                                imageIntent = null;
                            }
                        }
                    }

                    Intent videoIntent = null;
                    // Cleared before each chooser so a video path from an earlier request is never
                    // used.
                    cam_video_data = null;
                    if (captureVideoOptionAvailable) {
                        videoIntent = new Intent(android.provider.MediaStore.ACTION_VIDEO_CAPTURE);
                        if (videoIntent.resolveActivity(activity.getPackageManager()) != null) {
                            // Create the File where the video should go
                            File videoFile = null;
                            try {
                                videoFile = create_video();
                            } catch (IOException ex) {
                                // Error occurred while creating the File
                                Log.e("WEBVIEW", "Video file creation failed", ex);
                            }
                            // Continue only if the File was successfully created
                            if (videoFile == null) {
                                cam_video_data = null;
                                videoIntent = null;
                            } else {
                                cam_video_data = "file:" + videoFile.getAbsolutePath();
                                videoIntent.putExtra("output", Uri.fromFile(videoFile));
                            }
                        }
                    }


                    // CATEGORY_OPENABLE limits the picker to items that can be opened as a stream.
                    Intent fileIntent = new Intent(Intent.ACTION_GET_CONTENT);
                    fileIntent.addCategory(Intent.CATEGORY_OPENABLE);
                    fileIntent.setType(file_type);

                    // Camera intents are offered next to the picker; an empty array leaves only
                    // the picker.
                    Intent[] chooserExtraIntent;
                    if (imageIntent != null && videoIntent != null) {
                        chooserExtraIntent = new Intent[] { imageIntent, videoIntent };
                    } else if (imageIntent != null) {
                        chooserExtraIntent = new Intent[] { imageIntent };
                    } else if (videoIntent != null) {
                        chooserExtraIntent = new Intent[] { videoIntent };
                    } else {
                        chooserExtraIntent = new Intent[0];
                    }

                    Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
                    chooserIntent.putExtra(Intent.EXTRA_INTENT, fileIntent);
                    chooserIntent.putExtra(Intent.EXTRA_TITLE, "File chooser");
                    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, chooserExtraIntent);
                    startActivityForResult(chooserIntent, file_req_code);
                    return true;
                }else {
                    return false;
                }

            }

        };
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // A cancel answers the callback with null so WebView can open a chooser again later.
        if(resultCode == Activity.RESULT_CANCELED) {
            if (file_path != null) {
                file_path.onReceiveValue(null);
                file_path = null;
            }
            return;
        }
        Uri[] results = null;
        if (resultCode == Activity.RESULT_OK) {
            // No pending callback means nothing to deliver.
            if (file_path == null) {
                    return;
                }
            ClipData clipData = null;
            String filePath = null;

            // When intent is null these calls throw a NullPointerException; it is swallowed, both
            // values stay null and the camera branch below is taken.
            try {
                clipData = intent.getClipData();
                filePath = intent.getDataString();
            } catch (Exception e) {
                // Do nothing
            }

            // Neither a multi-selection nor a data URI came back, but a camera target was
            // prepared, so the result is taken from that file.
            if (clipData == null && filePath == null && (cam_file_data != null || cam_video_data != null)) {
                String camPath = cam_file_data;
                // createTempFile makes the video file empty, so a non-zero length shows a video
                // was recorded; after a photo, the video file has length 0 and the photo path is
                // used.
                if (camPath == null || (cam_video_data != null && new File(Uri.parse(cam_video_data).getPath()).length() > 0)) {
                    camPath = cam_video_data;
                }
                results = new Uri[]{Uri.parse(camPath)};
            } else if (clipData != null) {
                // Multiselect files
                results = new Uri[clipData.getItemCount()];

                for (int i = 0; i < clipData.getItemCount(); i++) {
                    ClipData.Item item = clipData.getItemAt(i);
                    results[i] = item.getUri();
                }
            } else {

                // If reading the "data" bitmap or saving it through insertImage throws, filePath
                // keeps the data string read above, so a picked file passes through unchanged.
                try {
                    Bitmap bitmap = (Bitmap) intent.getExtras().get("data");
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
                    String path = MediaStore.Images.Media.insertImage(activity.getContentResolver(), bitmap, null, null);

                    filePath = path;
                } catch (Exception e) {
                    // Do nothing
                }

                results = new Uri[]{Uri.parse(filePath)};
            }
        } else {
            // Any result code other than OK or CANCELED delivers null.
            results = null;
        }
        
        // The callback is answered and dropped so the next chooser starts clean.
        file_path.onReceiveValue(results);
        file_path = null;

    }

    /**
     * Creates an empty file in the app's external Pictures folder named img_ plus a timestamp,
     * random digits and ".jpg"; createTempFile keeps names unique and throws IOException on
     * failure.
     */
    private File create_image() throws IOException {
        @SuppressLint("SimpleDateFormat") String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "img_" + timeStamp + "_";
        File storageDir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        return File.createTempFile(imageFileName, ".jpg", storageDir);
    }
    /**
     * Same as create_image with prefix "file_" and ".3gp"; onActivityResult relies on the new file
     * being empty to tell whether a video was recorded.
     */
    private File create_video() throws IOException {
        @SuppressLint("SimpleDateFormat") String timeStamp = new SimpleDateFormat("yyyy_mm_ss").format(new Date());
        String imageFileName = "file_" + timeStamp + "_";
        File storageDir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        return File.createTempFile(imageFileName, ".3gp", storageDir);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected synchronized void verificaPermissoes(BaseFragmentPermission.PermissionCheckListener listener) {
        // CAMERA is added before delegating so the base check includes it.
        addPermissionCheck(android.Manifest.permission.CAMERA);
        super.verificaPermissoes(listener);
    }

    @Override
    public void onResultPermissionCheck(boolean isPassedAllPermissionsChecks) {

    }
}
