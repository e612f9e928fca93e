/*
 * Builds a web page screen inside a host-supplied RelativeLayout and keeps it running until the
 * screen is closed. createView inflates the layout, sets up the WebView, registers the JavaScript
 * bridges and loads the trimmed URL after setting a cookie for it. It also attaches a chat-style
 * input bar whose text and selected photos are posted back into the page as JSON through the
 * page's replyc2web function. File inputs in the page open a menu offering a picker or the camera,
 * and the WebView's pending callback waits in uploadCallback or uploadCallbacks until the host
 * forwards the result to onActivityResult. Photos collected between steps sit in ChatManager's
 * shared photo repository, which is cleared after each send. The host must configure the view
 * before createView and must then forward its result, back, pause and resume events.
 */
package com.renletra.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.Html;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallarix.zmgamesdk.R;
import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.misc.log.DebugStackLogger;
import com.zallarix.zmgamesdk.core.misc.log.StackLogger;
import com.zallarix.zmgamesdk.core.misc.permission.PermissionRequester;
import com.zallarix.zmgamesdk.log.LogManager;
import com.renletra.activity.PhotoAlbumForResultActivity;
import com.renletra.activity.PhotoLauncher;
import com.renletra.emoticon.EmoticonManager;
import com.renletra.manager.ChatManager;
import com.renletra.misc.BackListener;
import com.renletra.misc.DisplayUtil;
import com.renletra.misc.ImageUtil;
import com.renletra.misc.Logger;
import com.renletra.misc.SdkWebViewClient;
import com.renletra.misc.UriUtil;
import com.renletra.model.PhotoInfo;
import com.renletra.selection.PhotoRepository;
import com.renletra.widget.CCResizeLayout;
import com.renletra.widget.FileChooserMenu;
import com.renletra.widget.JSKit;
import com.renletra.widget.PhotoPicker;
import com.renletra.widget.PhotoTipDialog;
import com.renletra.widget.ResizeCallback;
import com.renletra.widget.bar.ChatFootBar;
import com.renletra.widget.bar.PageHeadBar;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ForumView {

    private static final String TAG = ForumView.class.getSimpleName();
    private Activity activity;
    private View mainView;
    private RelativeLayout container;
    private RelativeLayout loadingBar;
    private ImageView loadingBack;
    private ImageView loadingClose;
    /**
     * Read by both page-progress callbacks to decide whether to hide the loading bar. No code in
     * this class assigns it, so it stays 0 and the bar is hidden once a page finishes.
     */
    private int loadMode = 0;
    private String savedText = null;
    /**
     * The starting address, already trimmed by setUrl. It is used for the first load, for the
     * cookie, and by the refresh link, which goes back to this address rather than to the last
     * page shown.
     */
    private String url = null;
    private WebView webView;
    private ProgressBar progressBar;
    private RelativeLayout refreshLayout;
    private TextView refreshText;
    private ProgressBar loadingProgress;
    private FileChooserMenu fileChooserMenu;

    private ForumViewConfig config;
    /**
     * Last address seen, updated when a navigation is intercepted and when a page finishes
     * loading.
     */
    private String currentUrl;
    private PageHeadBar headBar;

    private EmoticonManager manager;
    private CCResizeLayout resizeLayout;
    private ChatFootBar inputTool = null;
    private RoundLayout roundLayout;
    private BackListener backListener;

    /**
     * Where the camera is told to write its photo. It is set by activateCamera or by the input
     * bar's picker listener, and it is read and then set to null when a camera result arrives for
     * a page file input.
     */
    private String cameraPath = "";
    private TranslateAnimation showAnimation = null;
    private TranslateAnimation hideAnimation = null;
    private boolean pendingFlag = false;
    /**
     * Read only once, in createView, to show or hide the head bar, so it has to be set before that
     * call to have any effect.
     */
    private boolean showNavBar = false;
    /**
     * At most one of the two callbacks is meant to be pending. onActivityResult checks the array
     * form first and sends every request code to the newer handler while it is set.
     */
    private ValueCallback<Uri> uploadCallback = null;
    private ValueCallback<Uri[]> uploadCallbacks = null;
    private MyWebViewClient webViewClient;

    /**
     * The listener is called at the end of closeView, after the view has been removed and
     * ChatManager has been notified.
     */
    public void setBackListener(BackListener backListener) {
        this.backListener = backListener;
    }

    public void setShowNavBar(boolean showNavBar) {
        this.showNavBar = showNavBar;
    }

    public ForumView(String url) {
        setUrl(url);
    }

    public void setConfig(ForumViewConfig config) {
        this.config = config;
    }

    /**
     * Returns null and changes nothing when activity or container is null. Otherwise it stores
     * both, marks ChatManager active, builds the view tree and starts the first load. The returned
     * view has already been added to the container. The order matters: bridges and the cookie must
     * be in place before loadUrl, and inputTool must exist before hideInputTool.
     */
    @SuppressLint("InflateParams")
    public View createView(Activity activity, RelativeLayout container, int w, int h) {

        if (activity == null || container == null) return null;

        this.activity = activity;
        this.container = container;
        ChatManager.getInstance().active = true;

        DisplayUtil.setupWindow(activity);
        // 表情初始化
        manager = EmoticonManager.create(activity);
        /* 加载布局 */
        mainView = View.inflate(activity, R.layout.sdk_activity_web_withinput,
                null);
        roundLayout = (RoundLayout) mainView.findViewById(R.id.rl_webbrowser);

        /* 顶部导航栏 */
        headBar = (PageHeadBar) mainView.findViewById(R.id.page_head_bar);
        loadingBar = (RelativeLayout) mainView.findViewById(R.id.loading_bar);
        loadingBack = (ImageView) mainView.findViewById(R.id.loading_back);
        loadingClose = (ImageView) mainView.findViewById(R.id.loading_close);
        // Only showNavBar as it stands at this moment decides the head bar's visibility. The error
        // callback can still force the bar visible later.
        headBar.setVisibility(showNavBar ? View.VISIBLE : View.GONE);

        progressBar = (ProgressBar) mainView
                .findViewById(R.id.loading_progressbar);

        /* 刷新处理 */
        refreshLayout = (RelativeLayout) mainView.findViewById(R.id.rl_refresh);
        // Stays hidden until onReceivedError shows it. onPageStarted hides it again on the next
        // load.
        refreshLayout.setVisibility(View.GONE);
        refreshText = (TextView) mainView.findViewById(R.id.tv_refresh);
        // The string resource is wrapped in <u> tags and parsed by Html.fromHtml, so the refresh
        // label appears underlined.
        refreshText.setText(Html.fromHtml("<u>"
                + this.activity.getString(R.string.click_to_refresh) + "</u>"));

        webView = (WebView) mainView.findViewById(R.id.webbroswer);
        webViewClient = new MyWebViewClient(webView);
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(new MyWebChromeClient());

        WebSettings ws = webView.getSettings();
        ws.setSavePassword(false);
        ws.setSaveFormData(false);
        ws.setJavaScriptEnabled(true);
        ws.setSupportZoom(true);
        ws.setBuiltInZoomControls(true);// 设置显示缩放按钮
        ws.setUseWideViewPort(true);
        ws.setLoadWithOverviewMode(true);// 缩放至屏幕大小
        ws.setLoadsImagesAutomatically(true);// 支持自动加载图片
        // The settings below allow zoom, wide viewport, DOM storage, databases, an app cache in
        // the activity's cache directory and file access. Mixed content is allowed only in
        // compatibility mode on API 21 and later.
        ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        ws.setJavaScriptCanOpenWindowsAutomatically(true);
        ws.setDatabaseEnabled(true);
        ws.setDomStorageEnabled(true);
        String cacheDirPath = this.activity.getCacheDir().getAbsolutePath();
        ws.setAppCachePath(cacheDirPath);
        ws.setAppCacheEnabled(true);
        // 1024 * 1024 * 100 = 104,857,600 bytes, a cap of 100 MiB for the app cache.
        ws.setAppCacheMaxSize(1024 * 1024 * 100);
        ws.setAllowFileAccess(true);
        ws.setCacheMode(WebSettings.LOAD_DEFAULT);
        String userAgent = ws.getUserAgentString();
        // Appends a fixed token to the device's default user agent instead of replacing it, so the
        // browser part of the string is kept.
        ws.setUserAgentString(userAgent + " DyMessenger/1.3");
        // Android 5.0 SDK 21
        if (Build.VERSION.SDK_INT >= 21) {
            //设置混合模式，兼容模式加载
            ws.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        /* 注册H5调用本地的类方法接口 */
        this.registerJsInterfaces();

        loadingProgress = (ProgressBar) mainView.findViewById(R.id.loading_progress);
        loadingProgress.setProgress(0);
        loadingProgress.setVisibility(View.GONE);

        /* 设置后退按钮和关闭按钮的显示 */

        if (config != null) {
            // INVISIBLE hides the icon but keeps its space in the layout, so the other controls do
            // not shift.
            loadingBack.setVisibility(config.isShowBack() ? View.VISIBLE : View.INVISIBLE);
            loadingClose.setVisibility(config.isShowClose() ? View.VISIBLE : View.INVISIBLE);
            // A value of -1 means no custom background, and the head bar keeps its default.
            if (config.getHeadBg() != -1) {
                headBar.setMainHeadBg(config.getHeadBg());
            }
        }
        currentUrl = url;
        Logger.debug(TAG,
                "WithInputToolWebActivity loadUrl:" + currentUrl);

        // The cookie is set before loadUrl so that the very first request for this URL already
        // carries it.
        syncCookies();
        webView.loadUrl(currentUrl);

        resizeLayout = (CCResizeLayout) mainView.findViewById(R.id.webbroswer_view);
        // The send callback sends the typed text to sendReplyToWeb. The path listener stores the
        // camera path chosen inside the input bar, so a later result with request code 1 can find
        // the photo.
        inputTool = new ChatFootBar(
                this.activity,
                mainView,
                resizeLayout,
                new ChatFootBar.SendCallback() {
                    @Override
                    public void onSend(String input) {
                        sendReplyToWeb(input);
                    }
                },
                new PhotoPicker.PhotoPathListener() {
                    @Override
                    public void onPathSelected(String savedPath) {
                        setCameraPath(savedPath);
                    }
                }
        );
        // 重新定义布局尺寸变化回调

        resizeLayout
                .setCCResizeLayoutCallBack(new ResizeCallback() {
                    @Override
                    public void onResize(boolean keyboardShown,
                                         int height) {
                        // Only acts while a panel is open. The re-apply is posted so it runs after
                        // the keyboard-driven layout pass has finished, instead of during it.
                        if (inputTool.isPanelOpen()) {
                            resizeLayout.post(new Runnable() {
                                @Override
                                public void run() {
                                    inputTool.reapplyMode();
                                }
                            });
                        }
                    }
                });
        refreshText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.loadUrl(url);
            }
        });
        // The input bar starts hidden. It appears only when the page calls the replyweb2c or
        // replywithparamweb2c bridge.
        hideInputTool();
        container.addView(mainView);
        initAnimations();
        bindClickListeners();
        return mainView;
    }

    /**
     * Turns cookies on and sets "isPC=false" for the starting URL. It then asks CookieSyncManager,
     * which is created first, to flush the cookie store so the WebView sees the value.
     */
    private void syncCookies() {

        CookieSyncManager.createInstance(this.activity);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);

        String cookie = "isPC=false";
        cookieManager.setCookie(url, cookie);

        CookieSyncManager.getInstance().sync();
    }

    /**
     * A null title falls back to the WebView's own title. The head bar is left unchanged for an
     * empty title, for about:blank (the page loaded after an error) and for anything that looks
     * like an address. The regex needs characters, a dot, characters, a slash and characters, so
     * "site.org/page" is rejected while "Forum home" is shown.
     */
    private void updateTitle(String title) {
        if (title == null) {
            title = webView.getTitle();
        }
        if (title == null || title.length() == 0 || title.equals("about:blank") || title.matches("[\\s\\S]+\\.[\\s\\S]+\\/[\\s\\S]+")) {
            return;
        }
        headBar.setTitle(title);
    }

    private void bindClickListeners() {
        // The right button at index 0 releases ChatManager's shared foot bar first and then
        // closes, even if the page has history to go back to.
        headBar.setRightBtnOnClickListener(0, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ChatManager.getInstance().getFootBar().release();
                closeView();
            }
        });

        // The left button and loadingBack act the same way: they step back in the page history
        // when they can and close the screen only when there is nowhere to go back to.
        headBar.setLeftBtnOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!goBackInWebView()) {
                    closeView();
                }
            }
        });

        loadingBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!goBackInWebView()) {
                    closeView();
                }
            }
        });

        loadingClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                closeView();
            }
        });

    }

    /**
     * Never stores null. A null address becomes "" and surrounding whitespace is cut off, so "
     * forum  " is stored as "forum".
     */
    public void setUrl(String url) {
        this.url = url;
        if (this.url == null) {
            this.url = "";
        }
        this.url = this.url.trim();
    }

    /**
     * Returns false when the view is already closed, because mainView is set to null on the first
     * call, so repeated calls do nothing. ChatManager is reset only when a close listener is
     * registered, and backListener runs last in either case.
     */
    private boolean closeView() {
        DebugStackLogger.info(
                "faq onBackActivity mMainView != null =" + (mainView != null));
        if (mainView != null) {
            StackLogger.info("onBackActivity 1");
            container.removeView(mainView);
            mainView = null;
            StackLogger.info("onBackActivity 2");
            if (ChatManager.getCloseListener() != null) {
                StackLogger.info("onBackActivity 3");
                ChatManager.getCloseListener().onClose();
                StackLogger.info("onBackActivity 4");
                ChatManager.getInstance().reset();
            }
            StackLogger.info("onBackActivity 5");
            if (backListener != null) {
                backListener.onBack();
            }

            return true;
        }
        return false;
    }

    /**
     * Returns false when there is no WebView or no history, which leaves closing to the caller. A
     * successful step back also hides the input bar, because the previous page has not asked for
     * it.
     */
    private boolean goBackInWebView() {
        if (webView != null) {
            boolean canGoBack = webView.canGoBack();
            Logger.debug(TAG,
                    "onWebViewBack: canGoBack=" + canGoBack);
            if (canGoBack) {
                webView.goBack();
                hideInputTool();
                return true;
            }
        }
        return false;
    }

    /**
     * Sends the result to the pending upload callback or to the input bar, depending on the
     * request code. Codes 2 and 65537 are picker results, 1 and 65538 camera results, 3 reopens
     * the photo panel, and 4 holds album picks that are posted to the page. A return of true means
     * the result was consumed, while code 4 still falls through and returns false after posting.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.info(TAG, "onActResult" + ", requestCode="
                + requestCode + ", resultCode=" + resultCode + ", data="
                + (data == null ? "null" : data.getData() + ", SDK=" + Build.VERSION.SDK_INT)
                + ", handleMsg=" + uploadCallback + ", cameraPath=" + cameraPath);
        if (uploadCallbacks != null) {
            return handleLollipopResult(requestCode, resultCode, data);
        } else if (requestCode == 2 || requestCode == 65537) {
            // With no single-URI callback pending, this picker result is left for the host to
            // handle.
            if (this.uploadCallback == null) {
                return false;
            }

            // The result stays null when the user cancels. Passing null still answers the page's
            // file input, so it can be used again.
            Uri result = null;
            if (data != null && resultCode == Activity.RESULT_OK) {
                result = data.getData();
                Logger.info(TAG, "StartsWith:" + (result != null && result.toString().startsWith("content://")));
                if (result != null && result.toString().startsWith("content://")) {
                    if (Build.VERSION.SDK_INT >= 19) {
                        result = UriUtil.toFileUri(activity, result);
                    } else {
                        result = UriUtil.toFileUri(activity, result);
                    }

                    Logger.info(TAG, result.toString());

                }
            }
            // The WebView accepts only one answer per chooser, so the callback is cleared right
            // after it is used.
            uploadCallback.onReceiveValue(result);
            uploadCallback = null;
            return true;
        } else if (requestCode == 1 || requestCode == 65538) {
            // With no page callback pending, the camera was started from the input bar. An
            // existing photo is added to the shared repository as type 0, with the same path used
            // for original, display and thumbnail, and the photo panel is opened. If the file is
            // missing nothing is added, but the result is still consumed.
            if (this.uploadCallback == null) {
                if (new File(this.cameraPath).exists()) {
                    PhotoInfo p = new PhotoInfo();
                    p.setOriginalPath(this.cameraPath);
                    p.setPath(this.cameraPath);
                    p.setName("");
                    p.setThumbPath(this.cameraPath);
                    p.setType(0);
                    ChatManager.getInstance().getPhotoRepository().add(p);
                    Logger.debug(TAG,
                            "SIZE=" + ChatManager.getInstance().getPhotoRepository().getSelectedCount());
                    inputTool.showPhotoPanel();
                }
                return true;
            }

            Uri result = null;
            if (resultCode == Activity.RESULT_OK) {
                String path = this.cameraPath;
                if (new File(path).exists()) {
                    result = Uri.parse("file://" + path);
                    Logger.info(TAG, result.toString());
                }
            }
            Logger.debug(TAG,
                    "onActResultWebView " + this.cameraPath);
            // cameraPath is cleared before the callback runs, so a later result cannot reuse a
            // stale file.
            this.cameraPath = null;
            uploadCallback.onReceiveValue(result);
            uploadCallback = null;
            return true;
        } else if (requestCode == 3) {

            Logger.debug(TAG,
                    "onActResultWebView: showPhotoPrepare");
            if (inputTool != null) {
                inputTool.showPhotoPanel();
            }
            return true;
        } else if (requestCode == 4) {
            JSONObject imgData = new JSONObject();
            PhotoRepository photoR = ChatManager.getInstance().getPhotoRepository();
            Logger.debug(TAG,
                    "onActResultWebView: size=" + photoR.getSelectedCount());
            try {
                JSONArray jsonArray = new JSONArray();
                for (int j = 0; j < photoR.getSelectedCount(); j++) {
                    PhotoInfo info = photoR.getSelectedList().get(j);
                    String src = ImageUtil.encode(info.getPath());
                    if (src == null) {
                        PhotoTipDialog dialog = new PhotoTipDialog(
                                activity);
                        dialog.show(this.activity
                                .getString(R.string.picture_too_large));
                    } else {
                        jsonArray.put(src);
                    }
                }
                imgData.put("images", jsonArray);
            } catch (Exception e) {
                e.printStackTrace();
            }
            String script = "javascript:replyc2web('" + imgData.toString()
                    + "')";
            Logger.log("sendMsgToWeb url : " + script);
            this.webView.loadUrl(script);
            photoR.clear();
        }
        return false;
    }

    /**
     * The multi-URI version used once the page registered through onShowFileChooser. For request
     * codes it does not know it returns false, and uploadCallbacks stays pending.
     */
    @TargetApi(value = 21)
    private boolean handleLollipopResult(int requestCode, int resultCode,
                                         Intent intent) {
        Uri[] result = null;
        if (requestCode == 2 || requestCode == 65537) {
            if (resultCode == Activity.RESULT_OK && intent != null) {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                // Clip data holds the items of a multiple selection. When a single data string is
                // also present it replaces that array: two clip items with no data string give 2
                // URIs, while any data string gives exactly 1.
                if (clipData != null) {
                    result = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        result[i] = item.getUri();
                    }
                }
                if (dataString != null) {
                    result = new Uri[]{Uri.parse(dataString)};
                }
                for (int i = 0; result != null && i < result.length; i++) {
                    Uri uri = result[i];
                    if (uri != null && uri.toString().startsWith("content://")) {
                        result[i] = UriUtil.toFileUri(activity, uri);
                        Logger.info(TAG, result[i].toString());
                    }
                }
            }
            uploadCallbacks.onReceiveValue(result);
            uploadCallbacks = null;
            return true;
        } else if (requestCode == 1 || requestCode == 65538) {
            // Same rule as the single-URI camera path: a one-element array when the result is OK
            // and the file exists, and null otherwise.
            if (resultCode == Activity.RESULT_OK) {
                String path = this.cameraPath;
                if (new File(path).exists()) {
                    result = new Uri[]{Uri.parse("file://" + path)};
                }
            }
            Logger.debug(TAG,
                    "onActResultWebView " + this.cameraPath);
            uploadCallbacks.onReceiveValue(result);
            Logger.debug(TAG,
                    "onActResultWebView onReceiveValue");
            this.cameraPath = null;
            uploadCallbacks = null;
            return true;
        }
        return false;
    }

    // 选择图片
    private void launchFilePicker(String type) {
        String acceptType = "*/*";
        if (type != null && !type.equals("")) {
            acceptType = type;
        }

        Intent photoIntent = new Intent();
        photoIntent.setAction(Intent.ACTION_PICK);
        photoIntent.setType(acceptType);
        if (photoIntent.resolveActivity(this.activity.getPackageManager())!= null) {
            this.activity.startActivityForResult(photoIntent, 2);
        } else {
            PhotoTipDialog dialog = new PhotoTipDialog(this.activity);
            dialog.show(this.activity
                    .getString(R.string.intent_sys_app_failed));
        }
    }

    /** Answers the page's pending file chooser with no file, so its input can be used again. */
    private void cancelFileChoice() {
        if (uploadCallback != null) {
            uploadCallback.onReceiveValue(null);
            uploadCallback = null;
        }
        if (uploadCallbacks != null) {
            uploadCallbacks.onReceiveValue(null);
            uploadCallbacks = null;
        }
    }

    /**
     * The permission check runs before anything else. If it returns false, the pending chooser is
     * answered with null so the page's input is not left waiting. The photo goes to a cache folder
     * under the external storage root, which is created if it is missing. The file is named "p",
     * then the current milliseconds, then ".jpg".
     */
    private void activateCamera() {
        String state = Environment.getExternalStorageState();
        if (!PermissionRequester.requestCameraPermission(this.activity)) {
            cancelFileChoice();
            return;
        }
        // The storage state was read before the permission check, but it is only acted on here. An
        // unmounted card leads to the sdcard_not_found dialog.
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            try {
                String tSaveRoot = Environment.getExternalStorageDirectory()
                        .getPath()
                        + File.separator
                        + "cache"
                        + File.separator;
                File tRoot = new File(tSaveRoot);
                if (!tRoot.exists()) {
                    tRoot.mkdirs();
                }
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                String tmpName = "p" + System.currentTimeMillis()
                        + ".jpg";
                File tmpFile = new File(tRoot, tmpName);

                // The path is stored before the camera starts, because onActivityResult finds the
                // photo only through cameraPath.
                setCameraPath(tmpFile.getAbsolutePath());
                Uri imgUri;
                Logger.debug(TAG,
                        "activateCamera " + tmpFile.getAbsolutePath());
                // From API 24 onward the URI is built by FileProvider with the authority package
                // name + ".provider", which has to match a provider declared by the app. Older
                // versions pass a plain file URI.
                if (Build.VERSION.SDK_INT > 23) {
                    DebugStackLogger.info("faq mContext.getPackageName() =" + this.activity.getPackageName());
                    imgUri = FileProvider.getUriForFile(activity, this.activity.getPackageName() + ".provider", tmpFile);
                } else {
                    imgUri = Uri.fromFile(tmpFile);
                }

                intent.putExtra(MediaStore.Images.Media.ORIENTATION, 0);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imgUri);
                // Request code 1 sends the result to the camera branches of onActivityResult.
                this.activity.startActivityForResult(intent, 1);
            } catch (Exception e) {
                DebugStackLogger.info("ForumView activateCamera e.getMessage()=" + e.getMessage());
                PhotoTipDialog dialog = new PhotoTipDialog(this.activity);
                dialog.show(this.activity
                        .getString(R.string.save_path_not_found));
            }
        } else {
            PhotoTipDialog dialog = new PhotoTipDialog(this.activity);
            dialog.show(this.activity
                    .getString(R.string.sdcard_not_found));
        }
    }


    /**
     * The menu is created once and reused. An existing menu is dismissed before it is shown again,
     * so only one instance is ever visible. Choice 1 opens the picker with the menu's MIME type,
     * choice 2 opens the camera, and any other value answers the page with null.
     */
    private void showFileChooserMenu(String acceptType) {
        Logger.debug(TAG,
                "WithInputToolWebActivity(activateFileChooserMenu): TYPE = "
                        + acceptType);
        if (fileChooserMenu == null) {
            fileChooserMenu = new FileChooserMenu(this.activity, new FileChooserMenu.OnChooseListener() {

                @Override
                public void onChoose(int mode) {
                    Logger.info(TAG, "choose file mode1 = " + mode);
                    switch (mode) {
                        case 1:
                            launchFilePicker(fileChooserMenu.getMimeType());
                            break;
                        case 2:
                            activateCamera();
                            break;
                        default:
                            cancelFileChoice();
                            break;
                    }
                }
            }, R.layout.sdk_webview_file_choose_menu);
        } else {
            fileChooserMenu.dismiss();
        }
        fileChooserMenu.show(acceptType, resizeLayout);
    }

    // JS 交互
    private void registerJsInterfaces() {
        JSKit dismissToolBridge = new JSKit(this.activity, new JSKit.JSCallback() {
            @Override
            public void handle(String param) {
                Logger.info("dissmisstoolweb2c->dissinputInputTool");
                hideInputTool();
            }
        });

        JSKit replyBridge = new JSKit(this.activity, new JSKit.JSCallback() {
            @Override
            public void handle(String param) {
                Logger.info("replyweb2c->showInputTool");
                boolean disableImg = false;
                try {
                    JSONObject jsonObject = new JSONObject(param);
                    // A missing key or invalid JSON throws, so disableImg stays false and the
                    // input bar still opens.
                    disableImg = jsonObject.getBoolean("disableImg");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                showInputTool(disableImg, false, false);
            }
        });

        JSKit replyWithParamBridge = new JSKit(this.activity, new JSKit.JSCallback() {
            @Override
            public void handle(String param) {
                Logger.info("replywithparamweb2c->showInputToolWithParam");
                boolean disableImg = false;
                boolean disableAt = false;
                boolean isShowKeyboard = false;
                try {
                    JSONObject jsonObject = new JSONObject(param);
                    // Keys are read in order, and the first failure stops the reading. For
                    // instance, if disableAt is missing, isShowKeyboard stays false even when the
                    // page sent it as true.
                    disableImg = jsonObject.getBoolean("disableImg");
                    disableAt = jsonObject.getBoolean("disableAt");
                    isShowKeyboard = jsonObject
                            .getBoolean("isShowKeyboard");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                showInputTool(disableImg, disableAt, isShowKeyboard);
            }
        });

        JSKit newSwitchBridge = new JSKit(this.activity, new JSKit.JSCallback() {
            @Override
            public void handle(String param) {
                Logger.info("newswitchweb2c->swithNewWebView");
                try {
                    JSONObject jsonObject = new JSONObject(param);
                    String url = jsonObject.getString("url");
                    // The navbar flag is stored before the URL is checked, so it is kept even when
                    // the URL is rejected. Only http and https addresses are loaded, and the photo
                    // repository is cleared after a new page starts loading.
                    showNavBar = jsonObject.getBoolean("showNavbar");
                    if (!isWebUrl(url)) {
                        Logger.info("newswitchweb2c ignored url: " + url);
                        return;
                    }
                    webView.loadUrl(url);
                    ChatManager.getInstance().getPhotoRepository().clear();
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        JSKit hideSoftInputBridge = new JSKit(this.activity, new JSKit.JSCallback() {
            @Override
            public void handle(String s) {
                Logger.info("hidesoftinputweb2c->hideSoftInput");
                inputTool.hideKeyboard();
            }
        });

        JSKit hideFunctionViewBridge = new JSKit(this.activity, new JSKit.JSCallback() {
            @Override
            public void handle(String param) {
                Logger.info("hidefunctionviewweb2c->hideTools");
                inputTool.resetPanel();
            }
        });

        JSKit hideInputAndToolsBridge = new JSKit(this.activity, new JSKit.JSCallback() {
            @Override
            public void handle(String param) {
                Logger.info("hideinputandtoolsweb2c->hideInputAndTools");
                inputTool.hideKeyboard();
                inputTool.resetPanel();
            }
        });

        JSKit hideInputAndSoftBridge = new JSKit(this.activity, new JSKit.JSCallback() {
            @Override
            public void handle(String param) {
                Logger.info("hideinputandsoftsweb2c->hideInputAndSoft");
                inputTool.hideKeyboard();
                hideInputTool();
            }
        });

        JSKit switchPhotoPreviewBridge = new JSKit(this.activity, new JSKit.JSCallback() {
            @Override
            public void handle(String param) {
                Logger.info("switchphotopreviewweb2c->switchPhotoPreview");
                try {
                    JSONObject jsonObject = new JSONObject(param);
                    // "images" is read as a string that itself holds a JSON array, and "index" is
                    // a numeric string that is parsed into the starting position of the preview.
                    JSONArray jsonArray = new JSONArray(jsonObject.getString("images"));
                    String index = jsonObject.getString("index");
                    ArrayList<String> imaArrayList = new ArrayList<String>();
                    for (int j = 0; j < jsonArray.length(); j++) {
                        imaArrayList.add(jsonArray.getString(j));
                    }
                    PhotoLauncher.launch(activity,
                            Integer.parseInt(index), imaArrayList, false);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // Steps back one page when there is history. Unlike closeallweb2c, it never removes the
        // screen.
        JSKit closeCurrentBridge = new JSKit(this.activity, new JSKit.JSCallback() {
            @Override
            public void handle(String param) {
                Logger.info("closecurrentweb2c->closeCurrentWebView");
                goBackInWebView();
                hideInputTool();
            }
        });

        JSKit closeAllBridge = new JSKit(this.activity, new JSKit.JSCallback() {
            @Override
            public void handle(String param) {
                Logger.info("closeallweb2c->closeAllWebView");
                closeView();
            }
        });

        // Opens the album screen with the page's maximum count and request code 4. The host then
        // forwards the result to onActivityResult, which encodes the picks and posts them to the
        // page. The isEditMode value is only logged.
        JSKit photoSelectBridge = new JSKit(this.activity, new JSKit.JSCallback() {
            @Override
            public void handle(String param) {
                try {
                    JSONObject jsonObject = new JSONObject(param);
                    int maxSelect = jsonObject.getInt("maxSelectNum");
                    Logger.debug(
                            "photoselectweb2c->photoSelect " + maxSelect
                                    + "," + jsonObject.getInt("isEditMode"));
                    Intent intent = new Intent(activity,
                            PhotoAlbumForResultActivity.class);
                    intent.putExtra("max_num", maxSelect);
                    intent.putExtra("from", false);
                    intent.putExtra("code", 4);
                    activity
                            .startActivityForResult(
                                    intent,
                                    4);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // Uploads the last log file only when the config store has a non-null, non-empty account.
        JSKit submitQuestionSucceedBridge = new JSKit(this.activity, new JSKit.JSCallback() {
            @Override
            public void handle(String param) {
                Logger.debug(
                        "submitquestionsucceedweb2c->submitQuestionSucceed ");
                if (SDKCore.getInstance().getConfigStore().account != null && !"".equals(SDKCore.getInstance().getConfigStore().account)) {
                    LogManager.getInstance().uploadLastFile(activity, SDKCore.getInstance().getConfigStore().account);
                }
            }
        });

        // These names are the globals the page calls, so renaming one breaks the matching call in
        // the page's scripts.
        webView.addJavascriptInterface(closeCurrentBridge,
                "closecurrentweb2c");
        webView.addJavascriptInterface(newSwitchBridge,
                "newswitchweb2c");
        webView.addJavascriptInterface(switchPhotoPreviewBridge,
                "switchphotopreviewweb2c");
        webView.addJavascriptInterface(replyBridge, "replyweb2c");
        webView.addJavascriptInterface(replyWithParamBridge,
                "replywithparamweb2c");
        webView.addJavascriptInterface(dismissToolBridge,
                "dissmisstoolweb2c");
        webView.addJavascriptInterface(closeAllBridge, "closeallweb2c");
        webView.addJavascriptInterface(hideSoftInputBridge,
                "hidesoftinputweb2c");
        webView.addJavascriptInterface(hideFunctionViewBridge,
                "hidefunctionviewweb2c");
        webView.addJavascriptInterface(hideInputAndToolsBridge,
                "hideinputandtoolsweb2c");
        webView.addJavascriptInterface(hideInputAndSoftBridge,
                "hideinputandsoftsweb2c");
        webView.addJavascriptInterface(photoSelectBridge,
                "photoselectweb2c");
        webView.addJavascriptInterface(submitQuestionSucceedBridge,
                "submitquestionsucceedweb2c");
    }

    private static boolean isWebUrl(String url) {
        if (url == null) {
            return false;
        }
        String scheme = Uri.parse(url.trim()).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    /**
     * The show animation moves the bar from one of its own heights below into place, and the hide
     * animation moves it from place to one height below. Each takes 500 ms.
     */
    private void initAnimations() {
        showAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                0.0F, Animation.RELATIVE_TO_SELF, 0.0F,
                Animation.RELATIVE_TO_SELF, 1.0F, Animation.RELATIVE_TO_SELF,
                0.0F);
        showAnimation.setDuration(500);
        hideAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                0.0F, Animation.RELATIVE_TO_SELF, 0.0F,
                Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF,
                1.0F);
        hideAnimation.setDuration(500);
    }

    // paths & file names
    public void setCameraPath(String cameraPath) {
        Logger.debug(TAG,
                "setTmpTakePhotoName: " + cameraPath);
        this.cameraPath = cameraPath;
    }

    /**
     * Returns true when the back press was used up by page history or by closing. It returns false
     * only when the view is already closed, which leaves the event to the host.
     */
    public boolean onBackPressed() {
        if (!goBackInWebView()) {
            Logger.debug(TAG,
                    "onBackKeyDown on back act");
            return closeView();
        }
        return true;
    }

    /**
     * Requires createView to have run first, because inputTool is created there.
     */
    public void showInputTool(boolean disableImg, boolean disableAt, boolean isShowKeyboard) {
        inputTool.showWithAnimation(showAnimation, disableImg, disableAt, isShowKeyboard);
    }

    public void hideInputTool() {
        inputTool.hideWithAnimation(hideAnimation);
    }


    /**
     * Looks up the public onPause method on the WebView's runtime class and calls it through
     * reflection. Any failure is printed and otherwise ignored. onResume below works the same way.
     */
    public void onPause() {
        if (webView != null) {

            try {
                Logger.info("ForumView, onPause");
                Method method = webView.getClass().getMethod("onPause");
                method.invoke(webView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    public void onResume() {

        if (webView != null) {
            try {
                Logger.info("WebBrowserView, onResume");
                Method method = webView.getClass().getMethod("onResume");
                method.invoke(webView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // 将回复消息发送到web页面
    public void sendReplyToWeb(String input) {
        JSONObject replyData = new JSONObject();
        PhotoRepository photoR = ChatManager.getInstance().getPhotoRepository();
        try {
            JSONArray jsonArray = new JSONArray();
            for (int j = 0; j < photoR.getSelectedCount(); j++) {
                PhotoInfo info = photoR.getSelectedList().get(j);
                String src = ImageUtil.encode(info.getPath());
                if (src == null) {
                    PhotoTipDialog dialog = new PhotoTipDialog(this.activity);
                    dialog.show(this.activity
                            .getString(R.string.picture_too_large));
                    continue;
                }
                jsonArray.put(src);
            }
            replyData.put("images", jsonArray);

            replyData.put("content", input);

        } catch (Exception e) {
            e.printStackTrace();
        }
        // 以转义后的字符串字面量传入，避免内容中的引号破坏脚本
        String script = "javascript:replyc2web(" + JSONObject.quote(replyData.toString()) + ")";
        Logger.log("sendMsgToWeb url : " + script);
        this.webView.loadUrl(script);

        // 清空本次的记录
        photoR.clear();

        inputTool.resetPanel();
    }

    /**
     * Only valid after createView, because roundLayout is looked up from the inflated layout.
     */
    public void setCornerRadius(float radius) {
        roundLayout.setRadius(radius);
    }

    /**
     * Keeps currentUrl current and drives the progress bars, the loading bar and the refresh
     * layout for each navigation.
     */
    class MyWebViewClient extends SdkWebViewClient {

        public MyWebViewClient(WebView view) {
            super(view);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view,
                                                String url) {
            currentUrl = url;
            view.requestFocus();
            Logger.info(activity,
                    "webViewOpt, pageOverride, url="
                            + url);
            // Only the address and focus are updated here. Whether the URL is overridden is left
            // entirely to SdkWebViewClient.
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // onPageFinished can fire before progress reaches 100, so the bars are hidden only
            // when the load has fully completed.
            if (webView.getProgress() >= 100) {
                progressBar.setVisibility(View.INVISIBLE);
                loadingProgress.setVisibility(View.GONE);
            }

            if (loadMode == 0) {
                Logger.info(activity,
                        "webViewOpt, pageFinished loading bar GONE");
                loadingBar.setVisibility(View.GONE);
            }
            currentUrl = url;
            final String pageTitle = webView.getTitle();
            updateTitle(pageTitle);

            Logger.info(activity, "webViewOpt, pageFinished, " + "progress="
                    + webView.getProgress() + ", url=" + url
                    + ", pattern=" + loadMode);
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url,
                                  Bitmap favicon) {
            // Hiding the refresh layout here clears a previous error state as soon as the user
            // taps refresh. The progress bar restarts from 0.
            refreshLayout.setVisibility(View.GONE);

            progressBar.setVisibility(View.VISIBLE);
            loadingProgress.setProgress(0);
            loadingProgress.setVisibility(View.VISIBLE);
            loadingBar.setVisibility(View.VISIBLE);
            Logger.info(activity, "webViewOpt, pageStart, url="
                    + url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            // Errors for unsupported URL or auth schemes go to the base class. Any other error
            // shows a network dialog, loads about:blank to clear the error page, and shows the
            // refresh link and head bar. The about:blank title is then ignored by updateTitle.
            boolean showError = errorCode != WebViewClient.ERROR_UNSUPPORTED_SCHEME && errorCode != WebViewClient.ERROR_UNSUPPORTED_AUTH_SCHEME;
            if (showError) {
                PhotoTipDialog dialog = new PhotoTipDialog(activity);
                dialog.show(activity.getString(R.string.network_error));
                progressBar.setVisibility(View.INVISIBLE);
                loadingProgress.setVisibility(View.GONE);
                webView.loadUrl("about:blank");// clear WebView
                refreshLayout.setVisibility(View.VISIBLE);
                headBar.setVisibility(View.VISIBLE);
            } else {
                super.onReceivedError(view, errorCode, description,
                        failingUrl);
            }
            Logger.info(activity,
                    "webViewOpt, pageError, errorCode=" + errorCode
                            + ", desc=" + description + ", url=" + failingUrl);
        }

        /**
         * A dialog lets the user decide: the positive button calls proceed and the negative button
         * calls cancel on the handler.
         */
        @Override
        public void onReceivedSslError(WebView view,
                                       final SslErrorHandler handler,
                                       final SslError error) {
            Logger.log(activity, "SslError " + error.toString());
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(R.string.ssl_error);
            builder.setPositiveButton(R.string.ssl_continue,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            handler.proceed();
                        }
                    });
            builder.setNegativeButton(R.string.ssl_cancel,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            handler.cancel();
                        }
                    });
            builder.create().show();
        }

    }

    /**
     * Mirrors page progress and title into the screen and receives file-input requests from the
     * page, storing the WebView's callback until onActivityResult answers it.
     */
    class MyWebChromeClient extends WebChromeClient {


        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            activity.setProgress(newProgress);
            // The same 100-percent rule as onPageFinished. Below 100, only the thin progress bar
            // is updated.
            if (newProgress >= 100) {
                progressBar.setVisibility(View.INVISIBLE);
                loadingProgress.setVisibility(View.GONE);
                if (loadMode == 0) {
                    loadingBar.setVisibility(View.GONE);
                }
            } else {
                loadingProgress.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // Titles received early pass through the same filter, so an address-like title never
            // replaces a readable one.
            updateTitle(title);
            Logger.debug(TAG,
                    "MyWebChromeClient onReceivedTitle: " + title);
        }

        @Override
        public void onReceivedTouchIconUrl(WebView view, String url,
                                           boolean precomposed) {
            Logger.info(TAG, "MyWebChromeClient webViewOpt"
                    + ", receiveTouchIconUrl" + ", url=" + url + ", precomposed="
                    + precomposed);
            super.onReceivedTouchIconUrl(view, url, precomposed);
        }

        /**
         * 图片选择回调
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            Logger.info(TAG,
                    "MyWebChromeClient WebBroswerView, Android version 3.0-");
            openFileChooser(uploadMsg, "");
        }

        /**
         * 图片选择回调 3.0以上
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg,
                                    String acceptType) {
            Logger.info(TAG,
                    "MyWebChromeClient WebBroswerView, Android version 3.0+" + acceptType);
            uploadCallback = uploadMsg;
            showFileChooserMenu("image/*");
        }

        /**
         * 图片选择回调 4.1以上
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg,
                                    String acceptType, String capture) {
            Logger.info(TAG,
                    "MyWebChromeClient WebBroswerView, Android version 4.1+");
            openFileChooser(uploadMsg, acceptType);
        }

        /**
         * 支持html中的input type为file的那种上传文件方式，5.0以上
         */
        @SuppressLint("NewApi")
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> callback, FileChooserParams fileChooserParams) {
            // Returning true means this class takes over the callback. It is answered later,
            // exactly once, either by a result branch in onActivityResult or by cancelFileChoice.
            Logger.info(TAG,
                    "MyWebChromeClient WebBroswerView, Android version 5.0+");
            uploadCallbacks = callback;
            showFileChooserMenu("image/*");
            return true;

        }
    }

}
