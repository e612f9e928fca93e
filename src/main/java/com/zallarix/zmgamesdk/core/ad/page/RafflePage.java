package com.zallarix.zmgamesdk.core.ad.page;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.View;

import com.zallarix.zmgamesdk.R;
import com.zallarix.zmgamesdk.core.misc.UrlConfig;
import com.zallarix.zmgamesdk.core.page.BasePage;
import com.zallarix.zmgamesdk.core.task.CodeHolder;
import com.zallarix.zmgamesdk.pay.notify.PayNotifyBaseEvent;
import com.zallarix.zmgamesdk.pay.notify.PayNotifyMsgEvent;
import com.zallarix.zmgamesdk.widget.webview.CommonWebView;
import com.zallarix.zmgamesdk.widget.webview.bridge.CloseWebviewBridge;
import com.zallarix.zmgamesdk.widget.webview.bridge.LoginTokenBridge;
import com.zallarix.zmgamesdk.widget.webview.bridge.RaffleTokenBridge;

/**
 * The raffle web page: raffleType 1 is the draw after 5 minutes of play, 2 the one after 2 hours.
 * The page gets the player's login token through the bridge and hands the draw's token back,
 * which AdApi sends on so that the prize reaches the game.
 */
public class RafflePage extends BasePage implements CloseWebviewBridge.CloseWebviewListener,
        CommonWebView.WebCloseListener {
    private final int raffleType;
    private CommonWebView webView = null;

    public static RafflePage create(int raffleType) {
        return new RafflePage(raffleType);
    }

    private RafflePage(int raffleType) {
        this.raffleType = raffleType;
    }

    @Override
    protected void onCreate(@NonNull Activity activity) {
        super.onCreate(activity);
        View root = activity.getLayoutInflater().inflate(R.layout.sdk_raffle_page, null);
        webView = (CommonWebView) root.findViewById(R.id.raffleWebView);
        webView.setOnWebOnClose(this);
        LoginTokenBridge.register(webView);
        RaffleTokenBridge.register(webView, null);
        CloseWebviewBridge.register(webView, this);
        setContentView(root);
        webView.loadUrl(UrlConfig.getRaffleUrl() + "?type=" + raffleType);
    }

    @Override
    protected void onEvent(CodeHolder event) {
        // The login token the page asked for (LoginTokenBridge) comes back as a pay notice of
        // type 1.
        if (event.getCode() == 10009 && ((PayNotifyBaseEvent) event).getSubCode() == 1) {
            PayNotifyMsgEvent msg = (PayNotifyMsgEvent) event;
            LoginTokenBridge.onLoginTokenResult(msg.getCount(), msg.getKind(), msg.getAmount(), msg.getLabel());
        }
    }

    @Override
    public boolean onBackPressed() {
        return webView != null && webView.onBack(false);
    }

    @Override
    public void onClose(String data) {
        finish();
    }

    @Override
    public void onClose() {
        finish();
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.destroyWebView();
            webView = null;
        }
        super.onDestroy();
    }
}
