/*
 * Shows a web page inside a dialog. The constructor normalizes the URL, creates a ForumView inside
 * a new RelativeLayout in the inflated layout, and sets that layout as the dialog's view. pause,
 * resume and handleActivityResult forward host events to the ForumView. The view's back action
 * detaches the container and dismisses the dialog, and dismissal is then passed to the
 * DismissListener.
 */
package com.zallarix.zmgamesdk.widget.webview.dialog;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RelativeLayout;

import com.zallarix.zmgamesdk.R;
import com.zallarix.zmgamesdk.core.misc.log.Logger;
import com.zallarix.zmgamesdk.widget.dialog.BaseDialog;
import com.renletra.misc.BackListener;
import com.renletra.view.ForumView;
import com.renletra.view.ForumViewConfig;

public class WebViewDialog extends BaseDialog {

    private ForumView forumView;
    private String url = "";
    private static final int LAYOUT_ID = R.layout.webview_layout;
    private ViewGroup rootView;
    private DismissListener listener;
    private RelativeLayout container;

    /**
     * The constructor is private, so instances come only from show, which also attaches the
     * listener and displays the dialog.
     */
    private WebViewDialog(Activity activity, String url) {
        super(activity);
        initView(url);
        // This must run after initView, because initView is what assigns rootView.
        builder.setView(rootView);
    }

    public static WebViewDialog show(@NonNull Activity activity, @NonNull String url, DismissListener listener) {

        // A null activity is checked at runtime despite the annotation, and yields null instead of
        // a dialog. Callers must handle that null.
        if (activity == null) {
            return null;
        }

        WebViewDialog webViewDialog = new WebViewDialog(activity, url);
        webViewDialog.setListener(listener);
        webViewDialog.show();
        return webViewDialog;
    }

    public void setListener(DismissListener listener) {
        this.listener = listener;
    }

    private void initView(String inputUrl) {
        //兼容url无http的问题
        if (inputUrl == null || inputUrl.startsWith("http") || inputUrl.startsWith("HTTP")) {
            url = inputUrl;
        } else {
            url = "http://" + inputUrl;
        }

        rootView = (ViewGroup) activity.getLayoutInflater().inflate(LAYOUT_ID, null, false);
        forumView = new ForumView(url);
        forumView.setShowNavBar(true);
        ForumViewConfig config = new ForumViewConfig().setShowBackButton(false).setShowCloseButton(false)
                .setTitleBackground(R.drawable.sdk_activity_web_view_title_bg);
        forumView.setConfig(config);
        container = new RelativeLayout(activity);
        ViewParent parent = container.getParent();
        if (parent != null) {
            ((ViewGroup)parent).removeView(container);
        }
        rootView.addView(container);
        forumView.createView(activity, container, 0, 0);
        forumView.setBackListener(new BackListener() {
            @Override
            public void onBack() {
                // The container is detached before dismiss, so the ForumView's views leave the
                // hierarchy together with the back action.
                rootView.removeView(container);
                dismiss();
            }
        });
    }

    /**
     * This and resume are driven by WebViewDialogManager's lifecycle callbacks.
     */
    public void pause() {
        if (forumView != null) {
            forumView.onPause();
        }
    }

    public void resume() {
        if (forumView != null) {
            forumView.onResume();
        }
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.debug("ZMGameSDK WebViewDialog onActivityResult");
        if (forumView != null) {
            forumView.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDismissed() {
        // The base class's dismissal handling runs first, then the listener is told.
        // WebViewDialogManager relies on this call to clear its reference.
        super.onDismissed();
        if (listener != null) {
            listener.onDismiss();
        }
    }

    public interface DismissListener {
        void onDismiss();
    }
}
