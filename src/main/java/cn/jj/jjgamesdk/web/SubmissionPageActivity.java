/*
 * Hosts an H5 submission page in a WebView and lets its script pick or take one photo and read it
 * back as Base64. openCamera and openPhotoLib store needCut and needOriginal, request any missing
 * runtime permission, and start the camera or the gallery. onRequestPermissionsResult resumes the
 * same step once the permission is granted. onActivityResult either sends the image through the
 * crop activity into tempPath or records it in pickedUri, and then runs the page's prepicsdata().
 * getPicDataStr returns the image pickedUri points to, re-encoded as JPEG, inside a one-element
 * JSON array.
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
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import cn.jj.analytics.utils.FileUtils;
import cn.jj.util.Base64Codec;
import cn.jj.util.CommonUtil;
import cn.jj.util.Logger;
import cn.jj.webpage.callback.Callback;
import cn.jj.webpage.impl.WebCookieManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.json.JSONArray;

public class SubmissionPageActivity extends Activity {
    /**
     * Activity request codes for gallery, camera and crop. They share values with the permission
     * codes below without clashing, because activity results and permission results arrive through
     * separate callbacks.
     */
    private final static int REQUEST_SELECT_PHOTOALBUM = 1;
    private final static int REQUEST_TAKE_PHOTO = 2;
    private final static int REQUEST_CUT_PHOTO = 3;
    private final static int REQUEST_PERMISSION_CODE_CAMERA = 1;
    private final static int REQUEST_PERMISSION_CODE_PHOTOALBUM = 2;

    private String tempPath = "";// 图片剪切保存路径
    /**
     * Where the crop activity writes its output, set in initPaths. It is a file URI for tempPath
     * below Android 7.0 and a FileProvider content URI from 7.0 on.
     */
    private Uri cropUri = null;
    // 相机照片保存目录
    private String picDir = "";
    private Uri captureUri = null;// 拍照生成的图片URI
    private File captureFile = null;// 拍照生成的图片绝对路径(File)
    /**
     * Read by getPicDataStr. It is set only after a successful pick, capture or crop, so a
     * cancelled request leaves the previous image in place.
     */
    private Uri pickedUri = null;// 用户选择好后的图片定位

    WebView webView = null;// H5页面使用
    // 功能控制.
    private boolean needOriginal = true; // 上传原有质量图片
    /**
     * A value above 0 sends the picked or taken image through the crop activity before it is
     * offered to the page. When needOriginal is false, genDataFromImageUri lowers JPEG quality to
     * shrink large images.
     */
    private int needCut = 0; // 是否裁剪图片
    private boolean hasRefreshed = false;
    private String url = "";
    // H5页面是否可用
    private boolean webPageUsable = false;

    /**
     * Builds a crop request for imgNormUri with a 1:1 aspect and a 300 x 300 output, written as
     * JPEG to imgCutUri. With return-data false, the result is read from that file and not from
     * the returned Intent.
     */
    private Intent buildCropIntent(Uri imgNormUri, Uri imgCutUri) {
        Intent cropIntent = new Intent("com.android.camera.action.CROP");
        cropIntent.setDataAndType(imgNormUri, "image/*");
        cropIntent.putExtra("crop", true);
        cropIntent.putExtra("aspectX", 1);
        cropIntent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪图片宽高
        cropIntent.putExtra("outputX", 300); // 图片宽度
        cropIntent.putExtra("outputY", 300);
        cropIntent.putExtra("scale", true);// 去黑边
        cropIntent.putExtra("return-data", false);
        cropIntent.putExtra("noFaceDetection", true);// 去除人脸识别
        cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, imgCutUri);// uri保存地址
        cropIntent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        // From Android 7.0 the output is a content URI, so read and write grants are attached
        // through the clip data, which lets the crop activity open it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // 授权同时覆盖保存地址
            cropIntent.setClipData(ClipData.newRawUri(MediaStore.EXTRA_OUTPUT, imgCutUri));
            cropIntent.setFlags(
                    Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        return cropIntent;
    }

    /**
     * 初始化WebView，定义WebView在本类中的行为
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        // Every link is intercepted. Returning true stops the WebView's own load, and loadInPage
        // loads same-site URLs here and sends foreign ones to an external viewer.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                WebViewConfig.loadInPage(webView, SubmissionPageActivity.this.url, url);
                return true;
            }
        });
        // The app cache is capped at 8388608 bytes.
        WebViewConfig.configure(webView, this, 8 * 1024 * 1024);
        webView.getSettings().setJavaScriptEnabled(true);
        // Page script reaches openCamera, openPhotoLib, getPicDataStr and the other bridge methods
        // through this name. It takes effect from the next page load, which onCreate starts right
        // after.
        webView.addJavascriptInterface(this, "JavaScriptInterface");
    }

    private boolean hasPermission(String permission) {
        // Runtime permissions exist from Android 6.0. Below that, declared permissions are granted
        // at install, so true is returned.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        } else {
            return PackageManager.PERMISSION_GRANTED == checkSelfPermission(permission);
        }
    }

    private void initPaths() {
        File fileDir;
        // Crop output goes to the app's external files directory when external storage is mounted,
        // and to internal files otherwise.
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            fileDir = this.getExternalFilesDir(null);
        } else {
            fileDir = this.getFilesDir();
        }
        // 裁剪图片临时路径
        this.tempPath = fileDir.getPath() + "/temp.jpg";

        // 7.0以上不能把file地址交给裁剪应用，经FileProvider交出
        this.cropUri = Build.VERSION.SDK_INT < Build.VERSION_CODES.N ? Uri.fromFile(new File(tempPath))
                : FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(tempPath));

        // Camera photos go to DCIM/Camera in public storage, which is created here if needed.
        // launchCamera writes files there below Android 10.
        File tempPicDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        picDir = tempPicDir.getAbsolutePath() + "/Camera/";
        FileUtils.createDirectory(picDir);
    }

    /**
     * Runs on the JavaScript bridge thread through getPicDataStr. Every failure returns "" instead
     * of throwing: no picked image, an unreadable URI, data that is not an image, or a failed
     * encode. On success the bitmap is re-encoded as JPEG and returned as a JSON array holding one
     * Base64 string.
     */
    private String genDataFromImageUri() {
        Logger.info("SubmissionPageActivity", "genDataFromImageUri ");
        if (pickedUri == null) {
            Logger.info("SubmissionPageActivity", "genDataFromImageUri imageUri is null!");
            return "";
        }
        InputStream is = null;
        try {
            is = getContentResolver().openInputStream(pickedUri);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Log.e("SubmissionPageActivity", "genDataFromImageUri imageUri, no file found");
            return "";
        }

        if (null == is) {
            Log.e("SubmissionPageActivity", "genDataFromImageUri null == is");
            return "";
        }
        // The stream is closed right after decoding. A close failure is only printed, because the
        // bitmap is already in memory.
        Bitmap bitmapPhoto = BitmapFactory.decodeStream(is);
        try {
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (null == bitmapPhoto) {
            Log.e("SubmissionPageActivity", "genDataFromImageUri not an image");
            return "";
        }

        // Starts at full quality. With needOriginal true, this single encode is used whatever its
        // size.
        int quality = 100;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        boolean baoResult = bitmapPhoto.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        if (baoResult) {
            if (!needOriginal) {
                // 逐步降低质量，直到小于200000字节或质量降到20
                for (; (baos.toByteArray().length > 200000) && (quality > 20);) {
                    quality -= 20;
                    baos.reset();
                    bitmapPhoto.compress(Bitmap.CompressFormat.JPEG, quality, baos);
                }
            }

            String encodedBytesString = Base64Codec.encode(baos.toByteArray());

            JSONArray urls = new JSONArray();
            urls.put(encodedBytesString);

            return urls.toString();
        } else {
            return "";
        }
    }

    // 通知H5准备获取图片数据
    private void callJsPicData() {
        // webView.post queues the call on the UI thread. evaluateJavascript exists from Android
        // 4.4, and its result is ignored; older versions load a javascript: URL instead.
        webView.post(new Runnable() {
            @SuppressLint("NewApi")
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    webView.loadUrl("javascript:prepicsdata()");
                } else {
                    webView.evaluateJavascript("javascript:prepicsdata()", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {// 忽略返回值
                        }
                    });
                }
            }
        });
    }

    private void launchCamera() {
        // 启动拍照
        Intent attachPhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The photo's name is the current time in milliseconds plus .jpg. The camera gets a file
        // URI below Android 7.0, and a FileProvider URI with read and write grants from 7.0 to 9.
        // From Android 10 it gets a new MediaStore image row, and captureFile is then not used by
        // the intent. captureUri is kept for onActivityResult.
        String photoName = "" + System.currentTimeMillis() + ".jpg";
        String imagePath = picDir + photoName;
        captureFile = new File(imagePath);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            this.captureUri = Uri.fromFile(this.captureFile);// 这个在7.0以下版本有效.
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            String authority = this.getPackageName() + ".fileprovider";
            this.captureUri = FileProvider.getUriForFile(this, authority, this.captureFile);
            attachPhotoIntent.setFlags(
                    Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            ContentValues cv = new ContentValues();
            cv.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, photoName);
            cv.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
            this.captureUri = this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cv);
        }
        attachPhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, this.captureUri);
        startActivityForResult(attachPhotoIntent, SubmissionPageActivity.REQUEST_TAKE_PHOTO);
    }

    private void pickPhoto() {
        // 启动相册
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        startActivityForResult(intent, SubmissionPageActivity.REQUEST_SELECT_PHOTOALBUM);
    }

    @JavascriptInterface
    public void and_gotopage(int code) {
        // Code 1 closes the page; other codes are only logged.
        Logger.info("SubmissionPageActivity", " and_gotopage code:" + code);
        if (1 == code) {
            finish();
        }
    }

    @JavascriptInterface
    public void and_gotopage(int code, String jump_url) {
        // Code 3 marks the page as able to handle Back. Code 2 loads a non-empty jump_url through
        // loadInPage on the main thread, since WebView calls must not come from the bridge thread.
        Logger.info("SubmissionPageActivity", " and_gotopage code:" + code + ", msg:" + jump_url);
        if (3 == code) {
            webPageUsable = true;
        }

        if (2 == code) {
            if (!CommonUtil.isNullOrEmpty(jump_url)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        WebViewConfig.loadInPage(webView, url, jump_url);
                    }
                });
            }
        }
    }

    @JavascriptInterface
    public void gotoLobby(String param) {

    }

    @JavascriptInterface
    public String getPicDataStr() {
        // Returns the current pickedUri image as the JSON array built by genDataFromImageUri, or
        // "" if there is none.
        Logger.info("SubmissionPageActivity", "getPicDataStr ");

        return genDataFromImageUri();
    }

    @Override
    @SuppressLint("NewApi")
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results are ignored. pickedUri stays unchanged and the page is not
        // notified.
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                case REQUEST_SELECT_PHOTOALBUM:
                    // data is the gallery result Intent. Its URI is either cropped or offered to
                    // the page directly.
                    Uri picUri = data.getData();
                    if (needCut > 0) {
                        // The old crop file is deleted first, so the existence check after
                        // cropping passes only when the crop activity wrote a new file.
                        FileUtils.deleteFile(tempPath);

                        Intent cropIntent = buildCropIntent(picUri, cropUri);
                        startActivityForResult(cropIntent, REQUEST_CUT_PHOTO);
                    } else {
                        pickedUri = picUri;
                        callJsPicData();
                    }
                    break;
                case REQUEST_TAKE_PHOTO:
                    if (needCut > 0) {
                        FileUtils.deleteFile(tempPath);

                        // The camera wrote to captureUri and not into data, so the crop reads from
                        // captureUri.
                        Intent cropIntent = buildCropIntent(captureUri, cropUri);
                        startActivityForResult(cropIntent, REQUEST_CUT_PHOTO);
                    } else {
                        pickedUri = captureUri;
                        callJsPicData();
                    }
                    break;
                case REQUEST_CUT_PHOTO:
                    // A missing crop file means no output was written, and the page is then not
                    // notified.
                    if (CommonUtil.isNullOrEmpty(this.tempPath) || !FileUtils.fileExists(this.tempPath)) {
                        Logger.error(
                                "SubmissionPageActivity",
                                "cropedPhotoPath:" + this.tempPath + ", or not exist!");
                        break;
                    }
                    // pickedUri becomes the crop URI, which points at tempPath.
                    pickedUri = cropUri;
                    callJsPicData();
                    break;
                default:
                break;
            }
        }
    }

    @Override
    public void onBackPressed() {// 手机Back按键按下后调用
        Logger.info(
                "SubmissionPageActivity",
                "onBackPressed " + " isWebPageUsable: " + webPageUsable);
        // Once the page has sent code 3, Back is passed to the page's web_gotopage() instead of
        // closing the activity.
        if (this.webPageUsable) {
            this.webView.loadUrl("javascript:web_gotopage()");
        } else {
            this.finish();
        }
    }

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = this.getIntent();
        this.url = intent.getStringExtra("URL");

        // Without a URL extra the activity finishes before any WebView or path setup.
        if (CommonUtil.isNullOrEmpty(url)) {
            Logger.error("SubmissionPageActivity", "onCreate url is empty!");
            finish();
            return;
        }
        // Must come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        RelativeLayout relativeLayout = new RelativeLayout(this);

        this.webView = new WebView(this);
        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(params);

        relativeLayout.addView(webView);

        this.setContentView(relativeLayout);
        this.initWebView();
        this.webView.loadUrl(url);
        this.hasRefreshed = false;
        // Fills tempPath, cropUri and picDir, which launchCamera and the crop steps read.
        this.initPaths();
    }

    @Override
    protected void onDestroy() {
        // The crop file is removed only when the last request asked for cropping.
        if (needCut > 0) {
            FileUtils.deleteFile(this.tempPath);
        }
        super.onDestroy();
    }

    @JavascriptInterface
    public void onLoginFail() {
        Logger.error("SubmissionPageActivity", " onLoginFail hasRefresh:" + hasRefreshed);
        if (this.hasRefreshed) {
            // 已刷新过cookie，不再重试
            return;
        }

        // 刷新cookie
        WebCookieManager wcm = WebCookieManager.getInstance(this);
        // On success, the page's web_url_reload() runs so that it loads again with fresh cookies;
        // on failure, only an error is logged.
        wcm.reloadCookies(
                url,
                new Callback() {
                    @Override
                    public void onResult(int resultCode, Map outParams) {
                        if (resultCode == 0) {
                            webView.loadUrl("javascript:web_url_reload()");
                        } else {
                            Logger.error(
                                    "SubmissionPageActivity",
                                    " onLoginFail request new cookie failed!");
                        }
                    }
                });

        // 只刷新一次
        hasRefreshed = true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
            int[] grantResults) {
        // Camera flow: every requested permission must be granted. If any is denied, or
        // grantResults is empty because the request was interrupted, the camera is not opened and
        // the page gets no notice.
        if (REQUEST_PERMISSION_CODE_CAMERA == requestCode) {
            int grantCount = grantResults.length;
            if (grantCount == 0) {
                Logger.error(
                        "SubmissionPageActivity",
                        "onRequestPermissionsResult REQUEST_PERMISSION_CODE_CAMERA grantResults.length ==0!");
                return;
            }
            boolean isGetPermissions = true;
            for (int i = 0; i < grantCount; ++i) {
                if (PackageManager.PERMISSION_GRANTED != grantResults[i]) {
                    Logger.error(
                            "SubmissionPageActivity",
                            "onRequestPermissionsResult  don't get permission: " + permissions[i]);
                    isGetPermissions = false;
                }
            }
            Logger.info(
                    "SubmissionPageActivity",
                    "onRequestPermissionsResult REQUEST_PERMISSION_CODE_CAMERA isGetPermissions:"
                            + isGetPermissions);
            if (!isGetPermissions) {
                return;
            }
            launchCamera();
        } else if (REQUEST_PERMISSION_CODE_PHOTOALBUM == requestCode) {
            if (grantResults.length == 0) {
                Logger.error(
                        "SubmissionPageActivity",
                        "onRequestPermissionsResult REQUEST_PERMISSION_CODE_PHOTOALBUM grantResults.length ==0!");
                return;
            }
            // The photo flow requests only the storage permission, so only the first result is
            // checked.
            if (PackageManager.PERMISSION_GRANTED != grantResults[0]) {
                Logger.error(
                        "SubmissionPageActivity",
                        "onRequestPermissionsResult "
                            + " don't get store permission! ");
                return;
            }
            pickPhoto();
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @JavascriptInterface
    @TargetApi(23)
    public void openCamera(int needCut, boolean needOriginal) {
        // needCut comes first here but last in openPhotoLib. Both flags are stored before any
        // permission request, so the later onActivityResult and genDataFromImageUri read them
        // after an asynchronous grant.
        Logger.info(
                "SubmissionPageActivity",
                "openCamera " + "need_original:" + needOriginal + ", need_cut:" + needCut);
        // 适配6.0以上拍照的运行时权限
        this.needOriginal = needOriginal;
        this.needCut = needCut;

        // Only missing permissions are requested, all under REQUEST_PERMISSION_CODE_CAMERA, whose
        // handler opens the camera once every one is granted. Example: with storage granted and
        // camera not, CAMERA alone is requested.
        boolean canWriteFile = hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        boolean canOpenCamera = hasPermission(Manifest.permission.CAMERA);
        if (!canWriteFile && !canOpenCamera) {
            String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
            requestPermissions(permissions, REQUEST_PERMISSION_CODE_CAMERA);
        } else if (!canWriteFile && canOpenCamera) {
            String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
            requestPermissions(permissions, REQUEST_PERMISSION_CODE_CAMERA);
        } else if (canWriteFile && !canOpenCamera) {
            String[] permissions = {Manifest.permission.CAMERA};
            requestPermissions(permissions, REQUEST_PERMISSION_CODE_CAMERA);
        } else {
            launchCamera();
        }
    }

    @JavascriptInterface
    @TargetApi(23)
    public void openPhotoLib(int count, boolean needOriginal, int needCut) {
        // count is only checked to be at least 1. One image is handled whatever the count, since
        // pickPhoto and genDataFromImageUri work on a single URI.
        Logger.info("SubmissionPageActivity",
                "openPhotoLib " + "count:!"
                        + count + ", need_original:" + needOriginal + ", need_cut:" + needCut);
        // 适配6.0安卓机型上相册选取照片的权限问题
        if (count < 1) {
            Logger.error(
                    "SubmissionPageActivity",
                    "maxCount < 1!");
            return;
        }
        this.needOriginal = needOriginal;
        this.needCut = needCut;

        // Only storage is checked. When it is missing, REQUEST_PERMISSION_CODE_PHOTOALBUM resumes
        // with pickPhoto after a grant.
        boolean canWriteFile = hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (!canWriteFile) {
            String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
            requestPermissions(permissions, REQUEST_PERMISSION_CODE_PHOTOALBUM);
        } else {
            pickPhoto();
        }
    }
}
