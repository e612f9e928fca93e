package com.zallarix.zmgamesdk.core.page;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zallarix.zmgamesdk.core.activity.ActivityMgr;

/**
 * A page of the SDK. ZMGameSDK.switchTo shows it over the game's activity: the page builds its view
 * in onCreate and hands it to setContentView; finish(), or the back key, closes it.
 */
public abstract class PageArgs {
    private ActivityMgr host = null;
    private FrameLayout rootView = null;

    /**
     * Called by ActivityMgr: builds the page's root, which the manager puts over the game.
     */
    public View attach(@NonNull ActivityMgr host) {
        this.host = host;
        rootView = new FrameLayout(host.getActivity());
        // A dialog dims the game under it; a full page hides it. Either way no touch reaches it.
        rootView.setBackgroundColor(isDialogStyle() ? 0x80000000 : Color.BLACK);
        rootView.setClickable(true);
        return rootView;
    }

    public View getRootView() {
        return rootView;
    }

    public ActivityMgr getHost() {
        return host;
    }

    protected void onCreate(@NonNull Activity activity) {
    }

    protected void setContentView(View view) {
        rootView.removeAllViews();
        rootView.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * A dialog over the game rather than a page of its own.
     */
    protected boolean isDialogStyle() {
        return false;
    }

    protected void onStart() {
    }

    protected void onResume() {
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Returns true when the page used the back key itself; otherwise the key closes the page.
     */
    public boolean onBackPressed() {
        return false;
    }

    protected void onDestroy() {
    }

    public void finish() {
        if (host != null) {
            host.finish(this);
        }
    }

    /**
     * Entry points for ActivityMgr, which lives in another package.
     */
    public final void dispatchCreate(Activity activity) {
        onCreate(activity);
    }

    public final void dispatchStart() {
        onStart();
    }

    public final void dispatchResume() {
        onResume();
    }

    public final void dispatchActivityResult(int requestCode, int resultCode, Intent data) {
        onActivityResult(requestCode, resultCode, data);
    }

    public final void dispatchDestroy() {
        onDestroy();
    }
}
