/*
 * Shows the achievement list as a web page inside an SDK window. createView registers the
 * login-token bridge on the CommonWebView, sets cache-first mode and loads the achievement URL
 * from UrlConfig. onResult passes results with code 10009 and sub-code 1 on to LoginTokenBridge as
 * a PayNotifyMsgEvent, so the page's script gets that login data. The close button goes through
 * dismiss(), which closes this view and shows the float menu's buy menu again. release() destroys
 * the web view before the base release runs.
 */
package com.zallarix.zmgamesdk.account.view;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zallarix.zmgamesdk.R;
import com.zallarix.zmgamesdk.core.misc.UrlConfig;
import com.zallarix.zmgamesdk.core.misc.log.Logger;
import com.zallarix.zmgamesdk.core.task.CodeHolder;
import com.zallarix.zmgamesdk.pay.notify.PayNotifyBaseEvent;
import com.zallarix.zmgamesdk.pay.notify.PayNotifyMsgEvent;
import com.zallarix.zmgamesdk.widget.floatmenu.FloatMenuManager;
import com.zallarix.zmgamesdk.widget.webview.CommonWebView;
import com.zallarix.zmgamesdk.widget.webview.bridge.LoginTokenBridge;

/**
 * 成就列表界面
 */
public class AchievementView extends BaseView {
    private static final int layoutId = R.layout.view_achievement;

    private View closeButton = null;
    private TextView titleText = null;
    private CommonWebView webView = null;

    public static AchievementView newInstance() {
        return new AchievementView();
    }

    private AchievementView() {
        super(layoutId);
    }

    @Override
    public View createView(@NonNull LayoutInflater inflater, @NonNull ViewGroup group) {
        super.createView(inflater, group);

        // 绑定
        closeButton = this.findViewById(R.id.closeBtn);
        titleText = (TextView) this.findViewById(R.id.titleTv);
        webView = (CommonWebView) this.findViewById(R.id.webViewLayout);

        // Registered before loadUrl below, so the bridge is in place when the page starts loading.
        this.loadWebContent();

        titleText.setText(R.string.game_achievement);
        webView.useCacheFirst();

        String url = UrlConfig.getAchievementUrl();
        webView.loadUrl(url);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.info("achView, close click");
                dismiss();
            }
        });

        return this.getView();
    }

    private void loadWebContent() {
        LoginTokenBridge.register(webView);
    }

    @Override
    public void release() {
        // Guarded because release can run on an instance whose createView never bound the web
        // view.
        if (null != webView) {
            webView.destroyWebView();
        }
        super.release();
        closeButton = null;
        titleText = null;
    }

    @Override
    public void onResult(CodeHolder result) {
        switch (result.getCode()) {
            case 10009: {
                // Both casts assume the sender's types: code 10009 must come as a
                // PayNotifyBaseEvent and sub-code 1 as a PayNotifyMsgEvent. Any other type throws
                // ClassCastException.
                final PayNotifyBaseEvent e = (PayNotifyBaseEvent) result;
                switch (e.getSubCode()) {
                    case 1: {
                        Logger.info("achView, receive auth login msg");
                        // 用于给js交流的登录信息
                        final PayNotifyMsgEvent msg = (PayNotifyMsgEvent) e;
                        // The four event fields go to the bridge in this fixed order: count, kind,
                        // amount, label.
                        LoginTokenBridge.onLoginTokenResult(msg.getCount(),
                                msg.getKind(),
                                msg.getAmount(),
                                msg.getLabel());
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


    protected void dismiss() {
        ContainerCallback host = this.getHost();
        host.closeView(this);

        // Runs after the view is closed, so the buy menu comes back once the list is gone.
        FloatMenuManager.getInstance().showBuyMenu();
    }
}
