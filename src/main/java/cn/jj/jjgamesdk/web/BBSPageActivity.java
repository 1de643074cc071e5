/*
 * Hosts a full-screen WebView for the URL given in the "URL" intent extra and exposes this
 * activity to the page as the JavaScript object JavaScriptInterface. The page drives native work
 * through the bridge methods: picking or capturing a photo and optionally cropping it, opening
 * links in new instances of this activity, refreshing cookies once on login failure, and taking
 * over the back key. The image flow keeps state across calls. openPhotoLib or openCamera store
 * needOriginal and cutMode. The result arrives in onActivityResult, which sets imageUri and calls
 * the page's prepicsdata. getPicDataStr then builds the Base64 JSON from imageUri.
 */
package cn.jj.jjgamesdk.web;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import cn.jj.analytics.utils.FileUtils;
import cn.jj.util.Base64Codec;
import cn.jj.util.CommonUtil;
import cn.jj.util.Logger;
import cn.jj.util.PackageUtils;
import cn.jj.webpage.callback.Callback;
import cn.jj.webpage.impl.WebCookieManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.json.JSONArray;

public class BBSPageActivity extends Activity {
    /**
     * Reads the target URL from the "URL" extra and finishes at once when it is null or empty,
     * before any window feature or view is set. Otherwise it builds a RelativeLayout holding one
     * WebView that fills it, configures and loads the page, and resolves the file paths used by
     * the photo flows.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        url = getIntent().getStringExtra("URL");
        if (CommonUtil.isNullOrEmpty(url)) {
            Logger.error(TAG, "onCreate url is empty!");
            finish();
            return;
        }

        // requestWindowFeature must run before setContentView, otherwise the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        //设置布局为相对布局
        RelativeLayout baseLayout = new RelativeLayout(this);
        //创建WebView对象
        webView = new WebView(this);
        //设置webView的布局参数
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(layoutParams);
        baseLayout.addView(webView);

        //设置本Activity的显示View
        setContentView(baseLayout);

        // The client and the bridge are installed before loadUrl, so the first page load already
        // goes through them.
        initWebView();

        Logger.info(TAG, "onCreate webview loadurl:" + this.url);
        webView.loadUrl(this.url);

        //已刷新过的首次登陆cookie失效不自动刷新，如果没刷新过cookie失效，自动刷新
        hasRefreshed = false;

        initPaths();
    }

    /**
     * Every navigation is routed to WebViewConfig.loadInPage with the activity's starting URL and
     * returns true, so the WebView never follows a link by itself.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                WebViewConfig.loadInPage(webView, BBSPageActivity.this.url, url);
                return true;
            }
        });
        // Shared settings come from WebViewConfig.configure. JavaScript is then enabled and this
        // activity is registered as JavaScriptInterface, which makes every @JavascriptInterface
        // method below callable from the page.
        WebViewConfig.configure(webView, this, 8388608L);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        webView.addJavascriptInterface(this, "JavaScriptInterface");
    }

    /**
     * Below Android M, permissions are granted at install time, so the check short-circuits to
     * true and checkSelfPermission, an M API, is never reached on older systems.
     */
    private boolean hasPermission(String permission) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || checkSelfPermission(permission)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Chooses app-specific external storage when it is mounted and internal files otherwise, and
     * fixes temp.jpg there as the crop output for the life of the activity.
     */
    private void initPaths() {
        String path;
        String mountState = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(mountState)) {
            path = this.getExternalFilesDir(null).getPath();
        } else {
            path = this.getFilesDir().getPath();
        }
        tempPath = path + "/temp.jpg";
        // 7.0以上不能把file地址交给裁剪应用，经FileProvider交出
        tempUri = Build.VERSION.SDK_INT < Build.VERSION_CODES.N ? Uri.fromFile(new File(tempPath))
                : FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(tempPath));

        // Camera shots go under the public DCIM/Camera folder, created here if needed;
        // launchCamera uses it only below Android Q.
        cameraDir = Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();
        cameraDir = cameraDir + "/Camera/";
        FileUtils.createDirectory(cameraDir);
    }

    /**
     * Does nothing for an empty URL or when WebViewConfig.openIfForeign returns true. Otherwise,
     * if the target has no user cookie yet, it copies the current page's cookies to it. It then
     * starts a new BBSPageActivity in a new task with the link as its "URL" extra, which that
     * instance's onCreate reads.
     */
    private void startNewWebView(String url) {
        if (CommonUtil.isNullOrEmpty(url) || WebViewConfig.openIfForeign(this, this.url, url)) {
            return;
        }
        //本地不存在Cookie，则设置为当前页面Cookie
        if (!WebCookieManager.getInstance(this).hasUserCookie(url)) {
            String cookie = WebCookieManager.getInstance(this).getCookies(this.url);
            WebCookieManager.getInstance(this).setCookies(url, cookie);
        }

        Logger.info(TAG, "startNewWebViewToLoadURL 2 getCookies:" + WebCookieManager
                .getInstance(this).getCookies(url));
        //在当前APP启动一个新的webActivity
        PackageUtils.launchApp(this, this.getPackageName(),
                "cn.jj.jjgamesdk.web.BBSPageActivity", "URL", url,
                Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    /**
     * Returns "" on every failure: no image selected, a stream that cannot be opened, or data that
     * does not decode to a bitmap. On success it returns a one-element JSON array holding the
     * Base64 JPEG text.
     */
    private String buildPicDataJson() {
        Logger.info(TAG, "genDataFromImageUri ");
        if (null == imageUri) {
            Logger.info(TAG, "genDataFromImageUri imageUri is null!");
            return "";
        }

        InputStream is = null;
        try {
            is = getContentResolver().openInputStream(imageUri);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Log.e(TAG, "genDataFromImageUri imageUri, no file found");
            return "";
        }

        if (null == is) {
            Log.e(TAG, "genDataFromImageUri null == is");
            return "";
        }

        // The stream is closed right after decoding. A close failure is only printed, and the
        // decoded bitmap is still used.
        Bitmap bitmap = BitmapFactory.decodeStream(is);
        try {
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (null == bitmap) {
            Log.e(TAG, "genDataFromImageUri not an image");
            return "";
        }

        int quality = 100;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        boolean success = bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        if (success) {
            // Unless the page asked for the original, quality drops by 20 while the output exceeds
            // 200,000 bytes. For a 500,000-byte first result it tries 80, 60, 40, then 20, and
            // stops there even if still too large, because quality > 20 fails at 20.
            if (!this.needOriginal) {
                while (baos.toByteArray().length > 200 * 1000 && quality > 20) {
                    quality = quality - 20;
                    baos.reset();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
                }
            }

            String ret = Base64Codec.encode(baos.toByteArray());

            JSONArray jsonArray = new JSONArray();
            jsonArray.put(ret);
            return jsonArray.toString();
        }

        return "";
    }

    /**
     * Posts to the WebView's thread and invokes the page's prepicsdata function. Below KitKat this
     * goes through loadUrl, because evaluateJavascript does not exist there; from KitKat on it
     * uses evaluateJavascript. The image data itself is produced only when getPicDataStr is
     * called.
     */
    private void sendPicDataToWeb() {
        webView.post(new Runnable() {
            @Override
            @SuppressLint("NewApi")
            public void run() {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    webView.loadUrl("javascript:prepicsdata()");
                } else {
                    webView.evaluateJavascript("javascript:prepicsdata()", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String jsonRet) {
                            onJsResult(jsonRet);
                        }

                        public void onJsResult(String jsonRet) {

                        }
                    });
                }
            }
        });
    }

    /**
     * Names the shot by the current time in milliseconds and picks the output URI by version.
     * Below N it is a plain file URI. From N up to P it is a FileProvider URI with read and write
     * grants. From Q it is a new MediaStore row with that name, so captureFile is the real target
     * only below Q. captureUri is kept in a field because onActivityResult reads it back instead
     * of the returned intent.
     */
    private void launchCamera() {
        String timestamp = System.currentTimeMillis() + ".jpg";
        String filename = cameraDir + timestamp;
        captureFile = new File(filename);

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            captureUri = Uri.fromFile(captureFile);
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            captureUri = FileProvider.getUriForFile(
                    this, getPackageName() + ".fileprovider", captureFile);
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, timestamp);
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            captureUri = this.getContentResolver().insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);

        startActivityForResult(intent, REQUEST_IMAGECAPTURE);
    }

    /**
     * Opens the system image picker; the chosen URI comes back in onActivityResult as the result's
     * data.
     */
    private void openAlbum() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_IMAGESELECT);
    }

    /**
     * Builds a crop request for a square 300x300 JPEG that is written to dstUri rather than
     * returned inline, since return-data is false; onActivityResult later only checks that
     * tempPath exists.
     */
    private Intent createCropIntent(Uri srcUri, Uri dstUri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(srcUri, "image/*");
        intent.putExtra("crop", true);
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra("noFaceDetection", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, dstUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // 授权同时覆盖保存地址
            intent.setClipData(ClipData.newRawUri(MediaStore.EXTRA_OUTPUT, dstUri));
            intent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                    | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        return intent;
    }

    /**
     * Once the page has reported it is usable through and_gotopage(3, ...), back presses are
     * handed to the page's web_gotopage function; before that the activity just finishes.
     */
    @Override
    public void onBackPressed() {
        Logger.info(TAG, "onbackpressed isWebpageUsable:" + webpageUsable);
        if (this.webpageUsable) {
            this.webView.loadUrl("javascript:web_gotopage()");
        } else {
            finish();
        }
    }

    /**
     * Only the first call per activity triggers a cookie reload. hasRefreshed is set right after
     * the request starts, not in the callback, so later calls are ignored whether or not the
     * reload succeeded.
     */
    @JavascriptInterface
    public void onLoginFail() {
        Logger.info(TAG, " onLoginFail hasRefresh:" + hasRefreshed);

        if (hasRefreshed) {
            return;
        }

        WebCookieManager.getInstance(this).reloadCookies(url, new Callback() {
            @Override
            public void onResult(int code, Map dataMap) {
                if (code == 0) {
                    //请求新的Cookie成功后，通知web刷新页面，重新获取用户信息
                    webView.loadUrl("javascript:web_url_reload()");
                } else {
                    Logger.error(TAG, " onLoginFail request new cookie failed!");
                }
            }
        });

        hasRefreshed = true;
    }

    //open album
    @TargetApi(Build.VERSION_CODES.M)
    @JavascriptInterface
    public void openPhotoLib(int maxCount, boolean need_original, int need_cut) {
        // maxCount is only checked to be at least 1; one image per request is handled, through
        // imageUri. The flags are stored before the permission check, so they still apply when the
        // album opens later from onRequestPermissionsResult.
        Logger.info(TAG, "openPhotoLib count:" + maxCount + ", need_original:" + need_original
                + ", need_cut:" + need_cut);

        if (maxCount < 1) {
            Logger.error(TAG, "maxCount < 1!");
            return;
        }

        this.needOriginal = need_original;
        this.cutMode = need_cut;

        if (!hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_PERMISSION_CODE_PHOTOALBUM);
            return;
        }

        openAlbum();
    }

    @TargetApi(Build.VERSION_CODES.M)
    @JavascriptInterface
    public void openPhotoLib(int maxCount, boolean need_original, int need_cut, boolean need_time, int need_full_cut) {
        // Same flow as the three-argument overload; need_time and need_full_cut are only logged.
        Logger.info(TAG, "openPhotoLib count:" + maxCount + ", need_original:" + need_original
                + ", need_cut:" + need_cut + ", isToPhlist:" + need_time
                + ", mode:" + need_full_cut);

        if (maxCount < 1) {
            Logger.error(TAG, "maxCount < 1!");
            return;
        }

        this.needOriginal = need_original;
        this.cutMode = need_cut;

        if (!hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_PERMISSION_CODE_PHOTOALBUM);
            return;
        }

        openAlbum();
    }

    //open camera
    @TargetApi(Build.VERSION_CODES.M)
    @JavascriptInterface
    public void openCamera(int need_cut, boolean need_original) {
        // Requests exactly the permissions still missing (storage, camera or both) under
        // REQUEST_PERMISSION_CODE_CAMERA. launchCamera runs now only when both are held; otherwise
        // it runs from onRequestPermissionsResult once every requested permission is granted.
        Logger.info(TAG, "openCamera need_original:" + need_original + ", need_cut:" + need_cut);

        this.needOriginal = need_original;
        this.cutMode = need_cut;

        boolean bHasWritePermission = hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        boolean bHasCameraPermission = hasPermission(Manifest.permission.CAMERA);

        if (!bHasWritePermission && !bHasCameraPermission) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.CAMERA},
                    REQUEST_PERMISSION_CODE_CAMERA);
            return;
        } else if (!bHasWritePermission && bHasCameraPermission) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_PERMISSION_CODE_CAMERA);
            return;
        } else if (bHasWritePermission && !bHasCameraPermission) {
            requestPermissions(new String[]{Manifest.permission.CAMERA},
                    REQUEST_PERMISSION_CODE_CAMERA);
            return;
        }

        launchCamera();
    }

    @JavascriptInterface
    public void startWebNew(String url, String title, boolean isHideBack) {
        // title and isHideBack are only logged; both overloads share startNewWebView.
        Logger.info(TAG, "startweb url:" + url + ", title:" + title + ", isHideBack:" + isHideBack);
        startNewWebView(url);
    }

    @JavascriptInterface
    public void startweb(String url, String title) {
        Logger.info(TAG, "startweb url:" + url + ", title:" + title);
        startNewWebView(url);
    }

    @JavascriptInterface
    public void gotoLobby(String pkg) {

    }

    @JavascriptInterface
    public void and_gotopage(int action) {
        // Action 1 closes the activity; this overload ignores every other code.
        Logger.info(TAG, " and_gotopage code:" + action);

        if (1 == action) {
            finish();
        }
    }

    @JavascriptInterface
    public void and_gotopage(int action, String url) {
        // Action 3 marks the page usable for onBackPressed, and action 2 loads url in this
        // WebView. Bridge calls arrive off the UI thread, and the WebView must be used on the UI
        // thread, so the load goes through runOnUiThread.
        Logger.info(TAG, " and_gotopage code:" + action + ", msg:" + url);
        if (3 == action) {
            this.webpageUsable = true;
        }
        if (2 == action) {
            if (!CommonUtil.isNullOrEmpty(url)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        WebViewConfig.loadInPage(webView, BBSPageActivity.this.url, url);
                    }
                });
            }
        }
    }

    /**
     * Cancelled or failed results are ignored. When cutMode is positive, a picked or captured
     * image is sent to the cropper, and this method runs again with REQUEST_IMAGECUT. Otherwise,
     * or after a successful crop, imageUri is set and the page is notified.
     */
    @SuppressLint("NewApi")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (Activity.RESULT_OK != resultCode) {
            return;
        }

        Uri uri = null;
        switch (requestCode) {
            case REQUEST_IMAGESELECT:
                uri = data.getData();

                if (this.cutMode > 0) {
                    // temp.jpg is deleted before cropping, so the existence check in the crop
                    // branch passes only for a file the cropper just wrote.
                    FileUtils.deleteFile(this.tempPath);

                    Intent intent = createCropIntent(uri, tempUri);
                    startActivityForResult(intent, REQUEST_IMAGECUT);
                    return;
                }

                imageUri = uri;
                break;
            case REQUEST_IMAGECAPTURE:
                // The capture is read from captureUri, the EXTRA_OUTPUT target, not from data.
                uri = captureUri;

                if (this.cutMode > 0) {
                    FileUtils.deleteFile(this.tempPath);

                    Intent intent = createCropIntent(uri, tempUri);
                    startActivityForResult(intent, REQUEST_IMAGECUT);
                    return;
                }

                imageUri = uri;
                break;
            case REQUEST_IMAGECUT:
                // A missing temp.jpg means the cropper wrote nothing, and then the page is not
                // notified.
                if (CommonUtil.isNullOrEmpty(tempPath) || !FileUtils.fileExists(tempPath)) {
                    Logger.error(TAG, "cropedPhotoPath:" + tempPath + ", or not exist!");
                    return;
                }

                imageUri = tempUri;
                break;
            default:
                return;
        }

        sendPicDataToWeb();
    }

    /**
     * temp.jpg is removed only when the last request asked for cropping, which is the only path
     * that writes it.
     */
    @Override
    protected void onDestroy() {
        if (this.cutMode > 0) {
            FileUtils.deleteFile(this.tempPath);
        }

        super.onDestroy();
    }

    /**
     * Camera results need every requested permission, so all entries are checked, since one or two
     * may have been asked for. Album results check only the first entry, the single storage
     * permission requested. Empty results abort either path.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Logger.info(TAG, "requestCode:" + requestCode + ", permissions.length:"
                + permissions.length + ", grantResults.length:" + grantResults.length);

        if (REQUEST_PERMISSION_CODE_CAMERA == requestCode) {
            if (grantResults.length <= 0) {
                Logger.error(TAG, "onRequestPermissionsResult REQUEST_PERMISSION_CODE_CAMERA grantResults.length ==0!");
                return;
            }

            boolean isGetPermissions = true;
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    Logger.error(TAG, "onRequestPermissionsResult  don't get permission: " + permissions[i]);
                    isGetPermissions = false;
                }
            }
            Logger.info(TAG, "onRequestPermissionsResult REQUEST_PERMISSION_CODE_CAMERA isGetPermissions:" + isGetPermissions);

            if (!isGetPermissions) {
                return;
            }

            launchCamera();
        } else if (REQUEST_PERMISSION_CODE_PHOTOALBUM == requestCode) {
            if (grantResults.length <= 0) {
                Logger.error(TAG, "onRequestPermissionsResult REQUEST_PERMISSION_CODE_PHOTOALBUM grantResults.length ==0!");
                return;
            }
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Logger.error(TAG, "onRequestPermissionsResult  don't get store permission! ");
                return;
            }
            openAlbum();
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Returns the JSON from buildPicDataJson, or "" when there is no image. It runs on the bridge
     * thread, so decoding and compression happen off the UI thread.
     */
    @JavascriptInterface
    public String getPicDataStr() {
        Logger.info(TAG, "getPicDataStr ");
        return buildPicDataJson();
    }

    private static final String TAG = "BBSPageActivity";

    /**
     * Activity request codes. The permission codes below share values with them but are delivered
     * to onRequestPermissionsResult, a separate channel, so the two sets never collide.
     */
    private static final int REQUEST_IMAGESELECT = 1;
    private static final int REQUEST_IMAGECAPTURE = 2;
    private static final int REQUEST_IMAGECUT = 3;

    private static final int REQUEST_PERMISSION_CODE_CAMERA = 1;
    private static final int REQUEST_PERMISSION_CODE_PHOTOALBUM = 2;

    /**
     * Crop output path and its shareable URI, both set once in initPaths.
     */
    private String tempPath = "";
    private Uri tempUri = null;
    private String cameraDir = "";

    private Uri captureUri = null;
    private File captureFile = null;
    /**
     * The image that getPicDataStr encodes; it stays set from the last successful pick, capture or
     * crop.
     */
    private Uri imageUri = null;
    WebView webView = null;

    /**
     * Set by each openPhotoLib or openCamera call. needOriginal skips size reduction, and cutMode
     * above 0 routes the image through the cropper.
     */
    private boolean needOriginal = true;
    private int cutMode = 0;
    /**
     * hasRefreshed limits onLoginFail to one cookie reload per activity; webpageUsable hands
     * back-key handling to the page.
     */
    private boolean hasRefreshed = false;
    private String url = "";
    private boolean webpageUsable = false;
}
