/*
 * Shows the terms of service in a web view, with a reject button and an agree button. Agree stays
 * disabled until a page finishes loading. When the remote page fails, the bundled asset copy is
 * loaded once. If that also fails, agree is disabled and the error is left unhandled. Either
 * button closes the view and then calls the matching callback method, after which the callback is
 * cleared so it runs at most once.
 */
package com.zallarix.zmgamesdk.account.view;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallarix.zmgamesdk.R;
import com.zallarix.zmgamesdk.core.misc.UrlConfig;
import com.zallarix.zmgamesdk.core.misc.log.Logger;
import com.zallarix.zmgamesdk.widget.webview.CommonWebView;

/**
 * 服务条款显示
 *
 */
public class TermsOfServiceView extends BaseView {

    /**
     * Factory that creates the view with the given callback, which may be null.
     */
    public static TermsOfServiceView onResult(ServiceItemCallback cb) {
        return new TermsOfServiceView(cb);
    }

    private static final int layoutId = R.layout.view_terms_of_service_confirm;

    private ServiceItemCallback callback = null;
    private TextView rejectView = null;
    private TextView agreeView = null;
    private CommonWebView webView = null;
    /**
     * Becomes true once the bundled page has been tried, so the fallback happens only once.
     */
    private boolean webFallbackUsed = false;

    private TermsOfServiceView(ServiceItemCallback cb) {
        super(layoutId);
        callback = cb;
    }

    @Override
    public View createView(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {

        super.createView(inflater, parent);

        rejectView = findViewById(R.id.rejectTv);
        agreeView = findViewById(R.id.agreeTv);
        webView = findViewById(R.id.webViewLayout);

        // 绑定事件
        bindClicks();

        ImageView logo = findViewById(R.id.ivLogo);
        logo.setImageResource(R.drawable.zm_sdk_label_logo_small);

        // 同意按钮不可点
        setAgreeEnabled(false);

        // Cache-first mode is set before the first loadUrl.
        webView.useCacheFirst();
        String url = UrlConfig.getServiceItemUrl();
        webView.loadUrl(url);

        return getView();
    }

    private void bindClicks() {

        rejectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.info("serviceItemView, reject click");
                // The view is closed before the callback runs, and the callback is set to null
                // afterwards, so a second click only asks the host to close again.
                getHost().closeView(TermsOfServiceView.this);
                if (callback != null) {
                    callback.onReject();
                    callback = null;
                }
            }
        });

        agreeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.info("serviceItemView, agree click");
                getHost().closeView(TermsOfServiceView.this);
                if (callback != null) {
                    callback.onAgree();
                    callback = null;
                }
            }
        });

        webView.setLoadCallback(new CommonWebView.LoadCallback() {
            @Override
            public void onPageLoaded() {
                Logger.info("serviceItemView, web load complete");
                setAgreeEnabled(true);
            }

            @Override
            public boolean isErrorHandled() {
                Logger.info("serviceItemView, web load fail");
                if (!webFallbackUsed) {
                    webFallbackUsed = true;
                    webView.loadUrl("file:///android_asset/service_item/local_service_items.html");
                } else {
                    setAgreeEnabled(false);
                    return false;
                }

                return true;
            }
        });
    }

    private void setAgreeEnabled(boolean enabled) {
        // agreeView is null before createView, so early calls do nothing.
        if (agreeView != null) {
            agreeView.setEnabled(enabled);
        }
    }

    @Override
    public void release() {
        if (webView != null) {
            // The web view is destroyed before super.release runs.
            webView.destroyWebView();
        }
        super.release();
    }

    /**
     * At most one of these two methods is called per view, because the callback is cleared after
     * the first button click.
     */
    public interface ServiceItemCallback {

        void onReject();

        void onAgree();
    }
}
