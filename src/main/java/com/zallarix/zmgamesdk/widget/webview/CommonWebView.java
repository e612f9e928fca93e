/*
 * Wraps a MultiWebView with a progress bar, an error layout with retry, and an optional close
 * button, all inflated from one layout. loadUrl records currentUrl and starts the load.
 * onPageStarted shows progress and arms a 10-second timer. Any progress change or page finish
 * cancels that timer. If it fires, it posts message 4 to msgHandler, whose callback shows the
 * error UI unless the LoadCallback reports that it handles errors. Once a page finishes, the
 * bridge script is injected and queued start-up messages are dispatched. The timer state is
 * guarded by this object's monitor because the timer thread also touches it.
 */
package com.zallarix.zmgamesdk.widget.webview;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.zallarix.cc.uploadloglib.scheduler.work.NetworkChecker;
import com.zallarix.zmgamesdk.R;
import com.zallarix.zmgamesdk.core.misc.BridgeScripts;
import com.zallarix.zmgamesdk.core.misc.DebugLog;
import com.zallarix.zmgamesdk.core.misc.MessageHandler;
import com.zallarix.zmgamesdk.core.misc.SchemeParser;
import com.zallarix.zmgamesdk.core.misc.ToastUtil;
import com.zallarix.zmgamesdk.widget.webview.message.StartUpMessage;
import com.zallarix.zmgamesdk.widget.webview.callback.JsCallback;
import com.zallarix.zmgamesdk.widget.webview.callback.JsHandler;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

@SuppressLint("Recycle")
public class CommonWebView extends RelativeLayout {

    private static final int layoutId = R.layout.widget_common_webview;
    /**
     * Exposed publicly as well as through getWebView; it is assigned in initViews, and every other
     * member assumes it is non-null.
     */
    public MultiWebView webView = null;
    private String homeUrl;


    private ProgressBar progressBar = null;
    private View errorLayout = null;
    private View progressLayout = null;
    private RelativeLayout closeLayout = null;
    /**
     * Set to true only by setOnWebOnClose; changeCloseBtn shows the close button and the close
     * click acts only while this is true.
     */
    private boolean closeVisible = false;
    private WebCloseListener closeListener = null;
    private LoadCallback loadCallback = null;


    /**
     * URL the error-layout retry reloads, and the value onBack checks against about:blank; it is
     * updated by loadUrl, shouldOverrideUrlLoading and onPageFinished.
     */
    private String currentUrl = null;
    private boolean loaded = false;
    /**
     * When true for a load, currentUrl reads about:blank even though the real URL loads, so onBack
     * destroys the view instead of going back in history.
     */
    private boolean showBlank = false;

    // 用于超时检测
    private Timer timeoutTimer = null;
    private MessageHandler msgHandler = null;

    /**
     * Inflates the layout into this view first, because initViews finds its children by id.
     */
    public CommonWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(layoutId, this);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CommonInputLayout);
        initViews(a);
        // The styled-attribute array is pooled, so it is recycled right after initViews.
        a.recycle();
    }

    /**
     * Called from the close button only after onBack has destroyed the web view.
     */
    public interface WebCloseListener {
        void onClose();
    }


    public void setLoadCallback(LoadCallback loadCallback) {
        this.loadCallback = loadCallback;
    }

    /**
     * Views are found before initWebView and bindListeners because both use webView, closeLayout
     * and errorLayout.
     */
    private void initViews(TypedArray a) {
        DebugLog.Logger.debug("CommonWebView init");
        webView = (MultiWebView) findViewById(R.id.webView);
        progressBar = (ProgressBar) findViewById(R.id.loadingProgress);
        errorLayout = findViewById(R.id.errorLayout);
        progressLayout = findViewById(R.id.progressLayout);
        closeLayout = (RelativeLayout) findViewById(R.id.close_rl);

        WebViewInitializer.init(getContext());

        initWebView();
        bindListeners();
        initExtras();
    }

    private void initWebView() {
        WebSettings ws = webView.getSettings();
        ws.setJavaScriptEnabled(true);
        ws.setSupportZoom(true);
        ws.setBuiltInZoomControls(true);
        ws.setDisplayZoomControls(false);
        ws.setUseWideViewPort(true);
        ws.setLoadWithOverviewMode(true);
        ws.setLoadsImagesAutomatically(true);
        ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        ws.setJavaScriptCanOpenWindowsAutomatically(false);

        ws.setDatabaseEnabled(true);
        ws.setDomStorageEnabled(true);
        ws.setAppCachePath(getContext().getCacheDir().getAbsolutePath());
        ws.setAppCacheEnabled(true);
        // From Lollipop on, HTTP content is blocked on HTTPS pages.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ws.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        // setAcceptThirdPartyCookies exists only from Lollipop; any exception is logged so that
        // setup continues.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && webView != null) {
            try {
                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.setAcceptCookie(true);
                cookieManager.setAcceptThirdPartyCookies(webView, true);
            } catch (Exception e) {
                DebugLog.Logger.error("CommonWebView initWebView e:" + (e == null ? "null" : e.getMessage()));
            }
        }

        // Connectivity is checked only once, here: offline prefers cached pages, online uses
        // normal HTTP caching.
        if (!NetworkChecker.isConnected(getContext())) {
            ws.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        } else {
            ws.setCacheMode(WebSettings.LOAD_DEFAULT);
        }

        webView.setWebViewClient(new MyWebViewClient());
        webView.setWebChromeClient(new MyWebChromeClient());
    }

    /**
     * Overrides the cache mode chosen at init, so cached copies win even when the device is
     * online.
     */
    public void useCacheFirst() {
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
    }

    private void bindListeners() {

        msgHandler = new MessageHandler();
        // Action 4 is the page-load timeout that startTimeout posts.
        msgHandler.setCallback(new MessageHandler.MessageCallback() {
            @Override
            public void handleMessage(int action, int arg, Object object) {
                switch (action) {
                    // 页面加载超时
                    case 4:
                        DebugLog.Logger.error("MSG_WHAT_LOAD_URL, url: " + currentUrl);
                        // A LoadCallback returning true from isErrorHandled suppresses the toast
                        // and the error layout; without a callback the error UI is always shown.
                        boolean showErrorHere = loadCallback != null ? !loadCallback.isErrorHandled() : true;
                        if (showErrorHere) {
                            progressBar.setVisibility(INVISIBLE);
                            progressLayout.setVisibility(View.GONE);
                            ToastUtil.show(R.string.network_error);
                            errorLayout.setVisibility(View.VISIBLE);
                            changeCloseBtn(true);
                        }
                        break;
                }
            }
        });

        // Ignored until setOnWebOnClose has supplied a listener; then it goes back in history if
        // it can, otherwise the web view is destroyed and onClose is called.
        closeLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                DebugLog.Logger.debug("CommonWebView CloseRl onClick mIsShowCloseRl:" + closeVisible);
                if (closeListener != null && closeVisible) {
                    boolean isClose = false;
                    // onBack returns true only when it navigated back; false means it already
                    // destroyed the web view.
                    isClose = !onBack(false);
                    DebugLog.Logger.debug("CommonWebView CloseRl onClick isClose:" + isClose);
                    if (isClose) {
                        closeListener.onClose();
                    }
                }
            }
        });

        // Retry: hides the error layout and reloads currentUrl; it does nothing when the URL is
        // null or empty.
        errorLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView == null || TextUtils.isEmpty(currentUrl)) {
                    DebugLog.Logger.warn("fail to reload url, webView is null?" + (webView == null) + ", url is emtpy?" + TextUtils.isEmpty(currentUrl));
                    return;
                }
                errorLayout.setVisibility(View.GONE);
                webView.loadUrl(currentUrl);
            }
        });
    }

    /**
     * Registering a listener is what enables the close button at all.
     */
    public void setOnWebOnClose(WebCloseListener listener) {
        closeListener = listener;
        closeVisible = true;
    }

    /**
     * Showing needs closeVisible as well; hiding happens unconditionally.
     */
    private void changeCloseBtn(boolean isShow) {
        DebugLog.Logger.debug("CommonWebView changeCloseBtn isShow:" + isShow + " mIsShowCloseRl:" + closeVisible);
        if (isShow) {
            if (closeVisible) {
                closeLayout.setVisibility(View.VISIBLE);
            }
        } else {
            closeLayout.setVisibility(View.GONE);
        }
    }

    public MultiWebView getWebView() {
        return webView;
    }

    private void initExtras() {
    }

    public void registerHandler(String handlerName, JsHandler jsHandler) {
        webView.registerHandler(handlerName, jsHandler);
    }

    public void callHandler(String handlerName, String data, JsCallback callBack) {
        webView.callHandler(handlerName, data, callBack);
    }

    /**
     * Records the URL first, so retry and onBack see it even if loading fails.
     */
    public void loadUrl(String url) {
        currentUrl = url;
        loadCurrentUrl();
    }

    /**
     * targetUrl is captured before showBlank may overwrite currentUrl, so the requested page still
     * loads.
     */
    private void loadCurrentUrl() {
        prepareLoad();
        String targetUrl = currentUrl;
        if (showBlank) {
            currentUrl = "about:blank";
        }
        webView.loadUrl(targetUrl);
    }

    private void prepareLoad() {
    }

    /**
     * Returns true only after navigating back. In every other case, including isDestory true, an
     * empty history or a blank currentUrl, it destroys the web view and returns false.
     */
    public boolean onBack(boolean isDestory) {

        if (!isDestory && webView.canGoBack() && !"about:blank".equals(currentUrl)) {
            WebLogger.log("返回上一级网页");
            webView.goBack();
            DebugLog.Logger.debug("onBack 2");
            return true;
        } else {
            DebugLog.Logger.debug("onBack 3");
            destroyWebView();
            WebLogger.log("退出webview，跳转到上一级activity");
        }
        return false;
    }

    /**
     * The timer is stopped first so it cannot post to msgHandler after release; the web view is
     * then stopped and destroyed, the handler released, and this object unregistered from
     * EventBus.
     */
    public void destroyWebView() {
        startTimeout(false);    // stop timeout listen

        webView.stopLoading();
        webView.destroy();
        DebugLog.Logger.debug("clear");
        msgHandler.release();

        EventBus.getDefault().unregister(this);
    }

    /**
     * Any existing timer is always cancelled first, so at most one is pending; passing false only
     * cancels.
     */
    private synchronized void startTimeout(boolean start) {
        cancelTimeout();

        if (start) {
            final Timer timer = new Timer();
            timeoutTimer = timer;
            // Progress is sampled when the timer is armed, not when it fires. Because every
            // progress change cancels the timer, it only fires if no progress arrives within 10
            // seconds of the page start.
            final int progress = webView.getProgress();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    // Posts the timeout (code 4) only while the web view and handler still exist.
                    if (webView != null && progress < 100 && msgHandler != null) {
                        msgHandler.sendMessage(0, 4, 0, null);   // 超时了
                    }
                    // Clears the timer field only if it still refers to this timer, so a newer
                    // timer armed in the meantime is left running.
                    synchronized (CommonWebView.this) {
                        if (timeoutTimer == timer) {
                            cancelTimeout();
                        }
                    }
                }
            };
            // The delay is 10000 milliseconds, i.e. 10 seconds after the page started.
            timer.schedule(task, 10000);
        }
    }

    /**
     * Called from both the UI thread and the timer thread, hence synchronized; purge drops the
     * cancelled tasks and the null marks that no timer is pending.
     */
    private synchronized void cancelTimeout() {
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer.purge();
            timeoutTimer = null;
        }
    }

    // #######################################################################################

    private class MyWebChromeClient extends WebChromeClient {
        private CustomViewCallback mCustomViewCallback;

        /**
         * At 100 the progress UI is hidden and the title is re-delivered; below 100 only the bar
         * advances. Every call disarms the load timeout.
         */
        @Override
        public void onProgressChanged(WebView view, int progress) {
            if (progress >= 100) {
                DebugLog.Logger.debug("WebBrowserView, MyWebChromeClient, progress=" + progress);
                progressBar.setVisibility(INVISIBLE);
                progressLayout.setVisibility(View.GONE);
                onReceivedTitle(view, view.getTitle());
            } else {
                progressBar.setProgress(progress);
            }
            cancelTimeout();
            super.onProgressChanged(view, progress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            DebugLog.Logger.debug("onConsoleMessage:" + consoleMessage.message());
            return super.onConsoleMessage(consoleMessage);
        }
    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.requestFocus();
            DebugLog.Logger.debug("CommonWebView shouldOverrideUrlLoading url:" + url);
            if (view instanceof MultiWebView) {
                MultiWebView webView = (MultiWebView) view;
                if (url.startsWith("yy://return/")) {
                    webView.dispatchReturn(SchemeParser.parse(url));
                    return true;
                } else if (url.startsWith("yy://")) {
                    webView.handleScheme();
                    return true;
                }
            }
            WebLogger.log("WebViewClient: shouldOverrideUrlLoading", url);
            currentUrl = url;
            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            WebLogger.log("WebViewClient: onPageFinished", url);
            startTimeout(false);
            if (webView.getProgress() >= 100) {
                progressBar.setVisibility(INVISIBLE);
                progressLayout.setVisibility(View.GONE);
                if (loadCallback != null) loadCallback.onPageLoaded();
                loaded = true;

                if (errorLayout != null && errorLayout.getVisibility() == View.VISIBLE) {
                    changeCloseBtn(true);
                } else {
                    changeCloseBtn(false);
                }
            }

            // A blank-mode load of homeUrl is recorded as about:blank so that onBack will not
            // navigate back into it.
            if (showBlank && url != null && url.equals(homeUrl)) {
                currentUrl = "about:blank";
            } else {
                currentUrl = url;
            }

            showBlank = false;
            WebLogger.log("onPageFinished", url);

            // The bridge script is injected after every finished page, since each page starts with
            // a fresh JavaScript context.
            JsInjector.inject(view, BridgeScripts.bridgeScript);

            if (view instanceof MultiWebView) {
                MultiWebView webView = (MultiWebView) view;
                if (webView.getStartUpMessageList() != null) {
                    for (StartUpMessage startUpMessage : webView.getStartUpMessageList()) {
                        webView.dispatch(startUpMessage);
                    }
                    // Queued start-up messages are sent once and then cleared, so later page loads
                    // do not resend them.
                    webView.setStartUpMessageList(null);
                }
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            WebLogger.log("WebViewClient: onPageStarted", url);

            errorLayout.setVisibility(View.GONE);
            progressLayout.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(0);
            startTimeout(true);
            loaded = false;

            changeCloseBtn(true);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            WebLogger.log("WebViewClient: onReceivedError", failingUrl);
            // Unsupported-scheme and unsupported-auth-scheme errors skip the error UI and go to
            // the default handling; loading is stopped for every error.
            final boolean showError = errorCode != WebViewClient.ERROR_UNSUPPORTED_SCHEME
                    && errorCode != WebViewClient.ERROR_UNSUPPORTED_AUTH_SCHEME;
            webView.stopLoading();
            if (showError) {
                boolean showErrorHere = loadCallback != null ? !loadCallback.isErrorHandled() : true;
                if (showErrorHere) {
                    ToastUtil.show(R.string.network_error);
                    progressBar.setVisibility(INVISIBLE);
                    progressLayout.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.VISIBLE);
                    changeCloseBtn(true);
                }
            } else {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        }

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            WebLogger.log("WebViewClient: onReceivedSslError");
            final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setMessage(R.string.ssl_error);
            builder.setPositiveButton(R.string.ssl_continue, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    handler.proceed();
                }
            });

            builder.setNegativeButton(R.string.ssl_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    handler.cancel();
                }
            });
            builder.create().show();
        }


    }

    /**
     * isErrorHandled returning true suppresses the built-in error UI on both timeouts and load
     * errors; onPageLoaded runs when a page finishes at full progress.
     */
    public interface LoadCallback {
        boolean isErrorHandled();

        void onPageLoaded();
    }

}
