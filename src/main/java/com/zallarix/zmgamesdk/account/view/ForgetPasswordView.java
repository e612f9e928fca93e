/*
 * Hosts the forgot-password web page inside the account container and bridges it to native code
 * through named JS handlers. createView finds the CommonWebView, registers every handler, then
 * loads the URL from UrlConfig in cache-first mode. The handlers give the page the stored account,
 * let the page say whether back should leave the web view, pass input positions to the host for
 * keyboard margin adjustment, report a mapped network state code and open external pages. onShow
 * and onHide switch the host's keyboard listening on and off, and release destroys the web view
 * before the base cleanup.
 */
package com.zallarix.zmgamesdk.account.view;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zallarix.zmgamesdk.R;
import com.zallarix.zmgamesdk.core.misc.JsonBuilder;
import com.zallarix.zmgamesdk.core.misc.LifecycleInitializer;
import com.zallarix.zmgamesdk.core.misc.UrlConfig;
import com.zallarix.zmgamesdk.core.misc.log.Logger;
import com.zallarix.zmgamesdk.core.misc.log.ToggleLogger;
import com.zallarix.zmgamesdk.core.net.NetStateMonitor;
import com.zallarix.zmgamesdk.widget.webview.CommonWebView;
import com.zallarix.zmgamesdk.widget.webview.callback.JsCallback;
import com.zallarix.zmgamesdk.widget.webview.callback.JsHandler;

import org.json.JSONObject;

public class ForgetPasswordView extends SimpleAccountView {

    private static final int layoutId = R.layout.view_forget_password;

    public static ForgetPasswordView create() {
        return new ForgetPasswordView();
    }

    /**
     * Builds a view pre-filled with an account so the page can read it back through the account
     * handlers; a null account becomes an empty string.
     */
    public static ForgetPasswordView createWithAccount(String account) {
        ForgetPasswordView instance = create();
        instance.setAccount(account);
        return instance;
    }

    private String account = "";

    /**
     * Cleared only when the page sends shouldCloseWebView true; while it stays true, onBack first
     * offers the back step to the web view.
     */
    private boolean webViewOpen = true;

    private CommonWebView webView = null;

    private ForgetPasswordView() {
        super(layoutId);
    }

    @Override
    public View createView(@NonNull LayoutInflater inflater, @NonNull ViewGroup container) {
        super.createView(inflater, container);

        webView = (CommonWebView) findViewById(R.id.webViewLayout);

        // Handlers are registered before loadUrl so they already exist when the page starts
        // calling them.
        bindJsHandlers();
        setTitleRes(R.string.forget_password);

        webView.useCacheFirst();
        String forgetPwdUrl = UrlConfig.getForgetPasswordUrl();
        webView.loadUrl(forgetPwdUrl);

        return getView();
    }

    private void setAccount(String account) {
        // Keeps the field non-null so the JSON reply always carries a string.
        this.account = account == null ? "" : account;
    }

    private void bindJsHandlers() {
        webView.registerHandler("zmg_w2cGetAccount", new JsHandler() {
            @Override
            public void handle(String params, JsCallback callback) {
                callback.respond(JsonBuilder.build("account", account).toString());
            }
        });
        // A second handler name with the same reply as the one above, so a page calling either
        // name gets the account.
        webView.registerHandler("zmg_w2cGetAccout", new JsHandler() {
            @Override
            public void handle(String params, JsCallback callback) {
                callback.respond(JsonBuilder.build("account", account).toString());
            }
        });
        webView.registerHandler("zmg_w2cShouldCloseWebView", new JsHandler() {
            @Override
            public void handle(String params, JsCallback callback) {
                Logger.info("ForgetPasswordView, js, closeWindow, " + params);
                ToggleLogger.info("zmg_w2cShouldCloseWebView: %s", params);
                try {
                    JSONObject msgObject = new JSONObject(params);
                    // A message without the key leaves the flag as it is; true turns the flag off,
                    // false turns it back on, and params that are not JSON are ignored.
                    if (msgObject.has("shouldCloseWebView")) {
                        webViewOpen = !msgObject.optBoolean("shouldCloseWebView", false);
                    }
                }
                catch (Exception ignored) {
                }
            }
        });
        webView.registerHandler("zmg_w2cScrollWhenKeyboardShow", new JsHandler() {
            @Override
            public void handle(String params, JsCallback callback) {
                ToggleLogger.info("zmg_w2cScrollWhenKeyboardShow: %s", params);
                Logger.info("ForgetPasswordView, js, keyboardChange, " + params);
                int changeHeight = 0;
                try {
                    JSONObject jsObject = new JSONObject(params);
                    changeHeight = jsObject.getInt("relativeHeight");
                }
                catch (Exception e) {
                    // Params that are not JSON or lack an integer relativeHeight leave the
                    // container margin unchanged.
                    return;
                }
                // relativeHeight comes from the page in dp; it is converted to pixels and added to
                // the web view's on-screen top, e.g. a top of 200 px plus 500 px sends 700 to the
                // host as the input's screen position.
                int pxHeight = LifecycleInitializer.dp2px(changeHeight, webView.getContext());

                int[] webViewPos = new int[2];
                webView.getLocationOnScreen(webViewPos);
                ToggleLogger.info(JsonBuilder.build("screenHeight", LifecycleInitializer.getScreenHeight(),
                        "locationH", webViewPos[1],
                        "inputBoxH", pxHeight,
                        "inputBoxLoc", webViewPos[1] + pxHeight).toString());

                // fire margin callback and save
                getHost().setKeyboardMargin(pxHeight + webViewPos[1]);
            }
        });

        webView.registerHandler("zmg_w2cGetClientNetState", new JsHandler() {
            @Override
            public void handle(String params, JsCallback callback) {
                int stateCode = 0;
                // map the client net type to the state code expected by the page
                if (webView != null) {
                    // Mapping from the NetStateMonitor type: 0 and 2 give 1, 1 and 6 give 4, 3
                    // gives 2, 4 gives 3, anything else gives 0; a null web view also answers 0.
                    switch (NetStateMonitor.getNetType(webView.getContext())) {
                        case 0:
                        case 2:
                            stateCode = 1;
                            break;
                        case 1:
                        case 6:
                            stateCode = 4;
                            break;
                        case 3:
                            stateCode = 2;
                            break;
                        case 4:
                            stateCode = 3;
                            break;
                        default:
                            stateCode = 0;
                            break;
                    }
                }
                // respond
                ToggleLogger.info("zmg_w2cGetClientNetState: %d", stateCode);
                Logger.info("ForgetPasswordView, js, getNet, " + stateCode);
                callback.respond(JsonBuilder.build("state", stateCode).toString());
            }
        });
        webView.registerHandler("zmg_w2cShowWebPage", new JsHandler() {
            @Override
            public void handle(String params, JsCallback callback) {
                ToggleLogger.info("zmg_w2cShowWebPage: %s", params);

                try {
                    JSONObject jsObject = new JSONObject(params);
                    // getString throws when url is missing, which lands in the empty catch so
                    // nothing opens; the title passed to the host is empty.
                    String url = jsObject.getString("url");
                    getHost().showWebPage("", url);
                }
                catch (Exception ignored) {
                }
            }
        });
    }

    @Override
    public void onShow() {
        super.onShow();
        getHost().setKeyboardListening(true);
    }

    @Override
    public void onHide() {
        super.onHide();
        getHost().setKeyboardListening(false);
    }

    @Override
    protected void onBack() {
        // Base back handling runs when the page has asked to close or when the web view does not
        // take the back step itself; otherwise the step stays inside the page.
        if (!webViewOpen || !webView.onBack(false)) {
            super.onBack();
        }
    }

    @Override
    public void release() {
        if (webView != null) {
            // The null check covers a view released before createView ran; the web view is
            // destroyed before the base release.
            webView.destroyWebView();
        }
        super.release();
    }

}
