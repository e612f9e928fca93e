/*
 * Hosts a single BaseView in a pair of FrameLayouts: a transparent root and a full-size content
 * layer that holds the current page. show builds the layers, stores the close listener, makes the
 * container the page's host and shows the page. Nothing here adds the layers to the activity, so
 * callers have to attach getRootView themselves. showView and dismissCurrentView keep at most one
 * page attached, and close tears everything down and notifies the listener once.
 */
package com.zallarix.zmgamesdk.account.view;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zallarix.zmgamesdk.R;
import com.zallarix.zmgamesdk.core.task.CodeHolder;

/**
 * pop window base view
 */

public class PopupContainer implements ContainerCallback {
    private Activity activity = null;
    private FrameLayout rootLayout = null;
    private FrameLayout contentLayout = null;
    private OnContainerCloseListener callback = null;
    /**
     * The page now shown; null before the first showView and after dismissCurrentView.
     */
    private BaseView currentView = null;

    /**
     * Factory method
     */
    public static PopupContainer show(@NonNull Activity activity, BaseView content,
                                      OnContainerCloseListener callback) {
        // Order matters: the layers must exist before showView, which adds the page to
        // contentLayout.
        PopupContainer dialog = new PopupContainer(activity);
        dialog.createLayers();
        dialog.setCloseListener(callback);

        // attach host
        content.setHost(dialog);

        // show view
        dialog.showView(content);

        return dialog;
    }

    private PopupContainer(Activity activity) {
        this.activity = activity;
    }

    private void createLayers() {
        //(0) root layout
        this.rootLayout = new FrameLayout(this.activity);
        this.rootLayout.setBackgroundColor(ContextCompat.getColor(this.activity, R.color.transparent));

        //(1) content layout, actual container of the view
        this.contentLayout = new FrameLayout(this.activity);
        this.rootLayout.addView(this.contentLayout, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public View getRootView() {
        return this.rootLayout;
    }

    private void setCloseListener(OnContainerCloseListener callback) {
        this.callback = callback;
    }

    @Override
    public void showWebPage(String root, String page) {

    }

    @Override
    public void showView(@NonNull BaseView page) {
        // Only one page is held at a time: the previous page is hidden, detached and released
        // before the new one is stored. This method must not run after close, because close sets
        // contentLayout to null.
        dismissCurrentView();

        this.currentView = page;

        // create layout
        if (!page.hasView()) {
            // A page that has already built its view reuses it instead of building it again.
            page.createView(this.activity.getLayoutInflater(), contentLayout);
        }

        // add to layer
        FrameLayout.LayoutParams lpPage = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Pages size themselves and sit centred horizontally at the top of the content layer.
        lpPage.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        this.contentLayout.addView(page.getView(), lpPage);

        page.registerEventBus();

        page.onShow();
    }

    @Override
    public Activity getActivity() {
        return null;
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void close() {
        // Releases the page first, while contentLayout still exists, so its view can be removed
        // from it.
        dismissCurrentView();

        // clear all references
        if (contentLayout != null) {
            contentLayout.removeAllViews();
            contentLayout = null;
        }
        if (rootLayout != null) {
            rootLayout.removeAllViews();
            rootLayout = null;
        }
        if (callback != null) {
            callback.onContainerClosed();
            // Clearing the listener means a second close still clears the layouts but does not
            // notify again.
            callback = null;
        }
    }

    @Override
    public void backToView(BaseView page) {

    }

    @Override
    public void closeView(BaseView page) {
        // The page argument is ignored; closing any page closes the whole container.
        close();
    }

    @Override
    public boolean isCloseEnabled(BaseView page) {
        return false;
    }

    @Override
    public void setKeyboardMargin(int marginBottom) {

    }

    @Override
    public boolean isNotFirst(BaseView page) {
        return false;
    }

    @Override
    public void postEvent(CodeHolder event) {

    }

    @Override
    public void setKeyboardListening(boolean isListening) {

    }

    /**
     * Reverse of the showView order: onHide, then unregister from the event bus, then detach the view, then release.
     */
    public void dismissCurrentView() {
        if (currentView != null) {
            currentView.onHide();
            currentView.unregisterEventBus();
            if (contentLayout != null) {
                contentLayout.removeView(currentView.getView());
            }
            currentView.release();
            // Clearing the reference makes a repeated call do nothing.
            currentView = null;
        }
    }

}
