/*
 * Hosts the payment page in a web view and relays events between the page and the native pay
 * flows. create stores the product, order type and activity. createView then sizes the container,
 * sets up the message handler and JS handlers, and only after that loads the pay URL and registers
 * for account callbacks. Native results arrive through onResult (SDK events) or onActivityResult2,
 * and messageHandler passes each to the matching RechargeJsInterface call on the web view. Closing
 * from the page, from the close button or by logout calls goBack; the first two also tell the pay
 * manager whether payment happened, and release undoes the handler and account registration.
 */
package com.zallarix.zmgamesdk.account.view;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.zallarix.zmgamesdk.R;
import com.zallarix.zmgamesdk.ZMGameSDK;
import com.zallarix.zmgamesdk.account.AccountDispatcher;
import com.zallarix.zmgamesdk.core.ActivityLifecycle;
import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.cache.ProductRegistry;
import com.zallarix.zmgamesdk.core.task.CodeHolder;
import com.zallarix.zmgamesdk.core.misc.DebugLog;
import com.zallarix.zmgamesdk.core.misc.JsonBuilder;
import com.zallarix.zmgamesdk.core.misc.LifecycleInitializer;
import com.zallarix.zmgamesdk.core.misc.MessageHandler;
import com.zallarix.zmgamesdk.pay.notify.PayNotifyBaseEvent;
import com.zallarix.zmgamesdk.pay.notify.PayNotifyMsgEvent;
import com.zallarix.zmgamesdk.pay.event.PayBaseMsgEvent;
import com.zallarix.zmgamesdk.pay.event.PayFlagMsgEvent;
import com.zallarix.zmgamesdk.pay.event.PayTokenMsgEvent;
import com.zallarix.zmgamesdk.pay.event.PayUrlMsgEvent;
import com.zallarix.zmgamesdk.pay.PayManager;
import com.zallarix.zmgamesdk.share.util.ContextHelper;
import com.zallarix.zmgamesdk.widget.webview.CommonWebView;
import com.zallarix.zmgamesdk.widget.webview.bridge.BuyBridge;
import com.zallarix.zmgamesdk.widget.webview.bridge.ChannelCodeBridge;
import com.zallarix.zmgamesdk.widget.webview.bridge.ChannelPayBridge;
import com.zallarix.zmgamesdk.widget.webview.bridge.ChannelPayStateBridge;
import com.zallarix.zmgamesdk.widget.webview.bridge.CloseWebviewBridge;
import com.zallarix.zmgamesdk.widget.webview.bridge.FaqBridge;
import com.zallarix.zmgamesdk.widget.webview.bridge.LoginTokenBridge;
import com.zallarix.zmgamesdk.widget.webview.bridge.PayStateBridge;
import com.zallarix.zmgamesdk.widget.webview.bridge.ShouldLoginBridge;
import com.zallarix.zmgamesdk.widget.webview.bridge.RechargeJsInterface;
import com.zallarix.zmgamesdk.widget.webview.callback.JsCallback;
import com.zallarix.zmgamesdk.widget.webview.callback.JsHandler;

/**
 * 支付主页面
 */
public class PayProductView extends PayBaseView implements AccountDispatcher.GameEventListener,
        ActivityLifecycle.LifecycleListener, CommonWebView.WebCloseListener, CloseWebviewBridge.CloseWebviewListener {
    /**
     * Layout handed to the base view; it must contain the views with ids webViewLayout and rl that
     * createView looks up.
     */
    private static final int layoutId = R.layout.view_pay_product;

    /**
     * Created in the constructor and set to null in release, so sendMessage drops any message that
     * arrives after release.
     */
    private MessageHandler messageHandler = null;
    private Activity activity;
    private CommonWebView webView = null;
    private int productId;
    private String productName;
    private int orderType;
    /**
     * Outer layout found in createView; setContainerSize reads its layout params, so it may only
     * run after createView.
     */
    private View container;

    private PayProductView() {
        super(layoutId);
        messageHandler = new MessageHandler();
    }

    /**
     * The setters run here, before the host calls createView, because createView builds the pay
     * URL and JS handlers from productId, productName, orderType and activity.
     */
    public static PayProductView create(int productId, String productName, int orderType, Activity activity) {
        PayProductView payProductView = new PayProductView();
        payProductView.setProductId(productId);
        payProductView.setProductName(productName);
        payProductView.setOrderType(orderType);
        payProductView.setActivity(activity);
        return payProductView;
    }

    @Override
    public View createView(@NonNull LayoutInflater inflater, @NonNull ViewGroup container) {
        super.createView(inflater, container);
        webView = (CommonWebView) findViewById(R.id.webViewLayout);
        webView.setOnWebOnClose(this);
        this.container = findViewById(R.id.rl);
        //容器界面长宽比 = 356 ： 562
        int width = (int) (LifecycleInitializer.getScreenHeight() * 0.9);
        // With a screen height of 1000 px, width is 900. setContainerSize takes height first, so
        // 900 becomes the height and 900 * 562 / 356 = 1420.8, truncated to 1420, becomes the
        // width.
        setContainerSize(width, (int) (width * 562.0 / 356.0));
        // The message handler and JS handlers are set up before loadUrl, so they already exist
        // when the page first calls into native code.
        initMessageHandler();
        registerJsHandlers();
        String url = PayManager.getPayUrl(productId, productName);
        webView.loadUrl(url);

        // Paired with unregisterAcctCallback in release; while registered, a logout closes this
        // view through onLogout.
        ZMGameSDK.defaultSDK().registerAcctCallback(this);
        return getView();
    }

    /**
     * Dispatches SDK events by code and sub-code, ignoring unknown ones. Each cast assumes the
     * event class that goes with its sub-code, so an event of another class would throw
     * ClassCastException.
     */
    @Override
    public void onResult(CodeHolder event) {
        switch (event.getCode()) {
            case 10004:
                switch (((PayBaseMsgEvent) event).getSubCode()) {
                    case 1: {
                        PayUrlMsgEvent respEvent = (PayUrlMsgEvent) event;
                        // The result is forwarded only when the URL field equals this literal. It
                        // goes as message what = 2 with the event's sub-type as arg2, which
                        // initMessageHandler turns into sendWeChatPayCompleted.
                        if ("_wxapi_baseresp_errcode".equals(respEvent.getUrl())) {
                            sendMessage(0, 2, respEvent.getSubType(), null);
                        }
                        break;
                    }
                    case 2: {
                        // The bind and under-age steps' answer: true goes on to choosing the pay
                        // app.
                        PayFlagMsgEvent flagEvent = (PayFlagMsgEvent) event;
                        ShouldLoginBridge.notifyShouldLogin(webView, flagEvent.isFlag());
                        break;
                    }
                    case 4: {
                        // Sub-code 4 carries a token that is handed to the page as the channel
                        // payment result.
                        PayTokenMsgEvent channelPayEvent = (PayTokenMsgEvent) event;
                        ChannelPayBridge.notifyPayCompleted(webView, channelPayEvent.getToken());
                        break;
                    }
                    default:
                        break;
                }
                break;
            case 10009: {
                // Code 10009 with sub-code 1 forwards the event's count, kind, amount and label to
                // LoginTokenBridge; other sub-codes are ignored.
                PayNotifyBaseEvent loginEvent = (PayNotifyBaseEvent) event;
                switch (loginEvent.getSubCode()) {
                    case 1: {
                        PayNotifyMsgEvent tokenEvent = (PayNotifyMsgEvent) loginEvent;
                        LoginTokenBridge.onLoginTokenResult(tokenEvent.getCount(), tokenEvent.getKind(),
                                tokenEvent.getAmount(), tokenEvent.getLabel());
                        break;
                    }
                    default:
                        break;
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Maps message what values to page callbacks. 1 sends obj as a String to the Alipay result, 2
     * sends arg2 as the WeChat result code, and 3 sends obj as a String to the UnionPay result;
     * any other value is only logged.
     */
    private void initMessageHandler() {
        messageHandler.setCallback(new MessageHandler.MessageCallback() {
            @Override
            public void handleMessage(int what, int arg2, Object obj) {
                DebugLog.Logger.debug("Handler receive 移动支付 msg: what = %d, arg2 = %d, obj = %s", what, arg2, JsonBuilder.toJson(obj));
                switch (what) {
                    case 1: {
                        String resultStatus = (String) obj;
                        RechargeJsInterface.sendAlipayCompleted(webView, resultStatus);
                        break;
                    }
                    case 2: {
                        RechargeJsInterface.sendWeChatPayCompleted(webView, arg2);
                        break;
                    }
                    case 3: {
                        String uppayResStr = (String) obj;
                        RechargeJsInterface.sendUnionPayCompleted(webView, uppayResStr);
                        break;
                    }
                }
            }
        });
    }

    /**
     * Each bridge binds its JS handlers on webView. BuyBridge and PayStateBridge receive the
     * product values set through create, so those must be set before createView.
     */
    private void registerJsHandlers() {
        LoginTokenBridge.register(webView);
        BuyBridge.register(webView, productId, productName, orderType);
        RechargeJsInterface.registerJsHandlers(webView, this, activity);
        PayStateBridge.register(webView, productId, productName);
        CloseWebviewBridge.register(webView, this);
        FaqBridge.register(webView, null);

        //获取帐号信息
        webView.registerHandler("zmg_w2cGetAccout", new JsHandler() {
            @Override
            public void handle(String data, JsCallback function) {
                String userName = SDKCore.getInstance().getConfigStore().account;
                function.respond(JsonBuilder.build("account", userName).toString());
            }
        });
        ChannelPayStateBridge.register(webView);
        ChannelPayBridge.register(webView);
        ChannelCodeBridge.register(webView);

        // Replies with the product list JSON that ProductRegistry builds for productName.
        webView.registerHandler("zmg_w2cGetProductInfo", new JsHandler() {
            @Override
            public void handle(String data, JsCallback function) {
                function.respond(ProductRegistry.getInstance().buildProductListJson(productName));
            }
        });
    }

    /**
     * Argument order differs from the handler callback: what selects the page call in
     * initMessageHandler and arg2 is its integer value, while arg1 does not reach handleMessage.
     * After release the null check turns this into a no-op.
     */
    public void sendMessage(int arg1, int what, int arg2, Object obj) {
        if (messageHandler != null) {
            messageHandler.sendMessage(arg1, what, arg2, obj);
        }
    }

    /**
     * Called by the page to close the pay view; data holds the payment state as a decimal string.
     */
    @Override
    public void onClose(String data) {
        //h5会传这个js方法onClose，h5的作用就是要关闭这个支付页
        boolean isPay = false;
        int type = 0;
        // Empty, null or non-numeric data leaves type at 0. For example, "1" reports paid, while
        // "", "paid" or "2" report unpaid.
        if (!TextUtils.isEmpty(data)) {
            try {
                type = Integer.parseInt(data);
            } catch (Exception e) {
                DebugLog.Logger.error("JsInterfaceWebClose parse int Exception data:" + data);
            }
        }
        //1-已付款 未付款为其他
        isPay = (type == 1);
        DebugLog.Logger.debug("PayProductView onWebClose isPay:" + isPay);
        // The view is taken down before the pay manager is told, and the order type set in create
        // is passed along.
        goBack();
        SDKCore.getInstance().getPayManager().afterPayViewClose(orderType, isPay);
    }

    @Override
    public void release() {
        super.release();
        activity = null;
        ZMGameSDK.defaultSDK().unregisterAcctCallback(this);
        if (messageHandler != null) {
            messageHandler.release();
            messageHandler = null;
        }
    }

    @Override
    public void onClose() {
        DebugLog.Logger.debug("PayProductView onClickClose");
        goBack();
        SDKCore.getInstance().getPayManager().afterPayViewClose(orderType, false);
    }

    @Override
    public boolean onKeyDown2(int keyCode, KeyEvent event) {
        return false;
    }


    @Override
    public void onActivityResult2(int requestCode, int resultCode, Intent data) {
        String uppayRes = ContextHelper.parseResult(requestCode, resultCode, data);
        DebugLog.Logger.debug("PayProductView onActivityResult uppayRes:" + uppayRes);
        if (!TextUtils.isEmpty(uppayRes)) {
            sendMessage(0, 3, 0, uppayRes);
        }
    }

    @Override
    public void onRequestPermissionsResult2(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    }

    @Override
    public boolean dispatchTouchEvent2(MotionEvent event) {
        return false;
    }

    @Override
    public void onResume2() {
    }

    @Override
    public void onReStart2() {
        RechargeJsInterface.sendWakeCSMBuy(webView);
    }

    @Override
    public void onPause2() {
    }

    @Override
    public void onLogin(AccountDispatcher.DoneListener doneCallback) {

    }

    @Override
    public void onLogout(AccountDispatcher.DoneListener doneCallback) {
        goBack();
    }

    @Override
    public void onClose(AccountDispatcher.DoneListener doneCallback) {

    }

    /**
     * The first parameter is applied as the height and the second as the width. container must
     * already have been set by createView, or this throws NullPointerException.
     */
    public void setContainerSize(int height, int width) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) container.getLayoutParams();
        params.height = height;
        params.width = width;
        container.setLayoutParams(params);
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setOrderType(int orderType) {
        this.orderType = orderType;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }
}
