package com.zallarix.zmgamesdk.widget.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.ColorRes;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;

/**
 * Lazily inflates one layout, which is then reused for the view's lifetime.
 */
public abstract class BaseView {
    public interface ViewCallback {
        void onDismissRequested();
    }

    private int layoutRes = 0;
    private View rootView = null;
    private ViewCallback callback = null;

    protected BaseView(@LayoutRes int layoutResId) {
        layoutRes = layoutResId;
    }

    /**
     * Package-private, so only classes in this package, such as ViewBoundDialog, can attach a
     * callback.
     */
    void setCallback(ViewCallback callback) {
        this.callback = callback;
    }

    protected ViewCallback getCallback() {
        return callback;
    }

    @CallSuper
    protected View createView(LayoutInflater inflater) {
        if (null == rootView) {
            // The layout is inflated with no parent and only on the first call. Inflaters passed
            // later are ignored.
            rootView = inflater.inflate(layoutRes, null);
        }
        return rootView;
    }

    protected View getRootView() {
        return rootView;
    }

    protected View findViewById(@IdRes int id) {
        // Before createView, these lookups return null, an empty string or 0 rather than failing.
        if (null == rootView) {
            return null;
        }
        return rootView.findViewById(id);
    }

    public String getString(@StringRes int resId) {
        if (null == rootView) {
            return "";
        } else {
            return rootView.getResources().getString(resId);
        }
    }

    public int getColor(@ColorRes int resId) {
        if (null == rootView) {
            return 0;
        } else {
            return ContextCompat.getColor(rootView.getContext(), resId);
        }
    }

    protected void onViewCreated() {
    }

    @CallSuper
    protected void onShow() {
    }

    @CallSuper
    protected void onHide() {
    }

}
