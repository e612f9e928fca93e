/*
 * Keeps the open SDK pages in a list ordered oldest to newest, with the last one on top. switchTo
 * stacks a page's view over the activity's content and runs its create, start and resume steps.
 * finish takes the view down and destroys the page. Both calls move themselves to the UI thread
 * first. Each change in the list pushes the new page count to ActivityTracker's listeners. Once
 * setLifecycle registers this object, the activity's resume, restart, back-key and result
 * callbacks are passed to the pages; until then pages still open and close but get none of these.
 */
package com.zallarix.zmgamesdk.core.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.zallarix.zmgamesdk.core.ActivityLifecycle;
import com.zallarix.zmgamesdk.core.misc.DebugLog;
import com.zallarix.zmgamesdk.core.page.PageArgs;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Shows the SDK's pages over the game's activity, newest on top. It follows the activity's
 * lifecycle: the back key closes the top page, and results and resumes reach the open pages.
 */
public class ActivityMgr extends ActivityTracker implements ActivityLifecycle.LifecycleListener {
    private final Activity activity;
    /**
     * The last element is the top page, the one the back key acts on; switchTo appends and finish
     * can remove from any position.
     */
    private final LinkedList<PageArgs> pages = new LinkedList<>();

    public ActivityMgr(Activity activity) {
        this.activity = activity;
    }

    public void setLifecycle(ActivityLifecycle lifecycle) {
        lifecycle.register(this);
    }

    public Activity getActivity() {
        return activity;
    }

    public void logEvent(String event) {
        DebugLog.debug("ActivityMgr, " + event + ", pages: " + pages.size());
    }

    public void switchTo(final PageArgs page) {
        // Off the main thread the same call is posted to the UI thread and this returns at once,
        // so the page is not yet open when the caller goes on.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    switchTo(page);
                }
            });
            return;
        }
        View root = page.attach(this);
        // addContentView adds the view after the existing content, which is why the newest page
        // draws over the older ones.
        activity.addContentView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        pages.add(page);
        setActiveCount(pages.size());
        page.dispatchCreate(activity);
        // A page may finish while it is created.
        if (pages.contains(page)) {
            page.dispatchStart();
            page.dispatchResume();
        }
    }

    /**
     * Removes the page's view and ends it; a page that is not open is left alone.
     */
    public void finish(final PageArgs page) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    finish(page);
                }
            });
            return;
        }
        // A page that is not in the list (already finished, or never opened) gets no second
        // destroy and no count change.
        if (!pages.remove(page)) {
            return;
        }
        View root = page.getRootView();
        if (root != null && root.getParent() instanceof ViewGroup) {
            ((ViewGroup) root.getParent()).removeView(root);
        }
        page.dispatchDestroy();
        setActiveCount(pages.size());
    }

    @Override
    public void onResume2() {
        // Loops over a copy because a page may finish itself from its callback, which would change
        // the list while it is being walked.
        for (PageArgs page : new ArrayList<>(pages)) {
            page.dispatchResume();
        }
        // The registered Actions run after every page has resumed, each time the activity resumes.
        runActions();
    }

    @Override
    public void onReStart2() {
        for (PageArgs page : new ArrayList<>(pages)) {
            page.dispatchStart();
        }
    }

    @Override
    public void onPause2() {
    }

    @Override
    public boolean onKeyDown2(int keyCode, KeyEvent event) {
        // Returning false leaves the back key to the activity when it is another key or no SDK
        // page is open.
        if (keyCode != KeyEvent.KEYCODE_BACK || pages.isEmpty()) {
            return false;
        }
        PageArgs top = pages.getLast();
        // onBackPressed returning true means the page handled back itself, for example by going
        // back inside a web view; otherwise the top page is closed.
        if (!top.onBackPressed()) {
            top.finish();
        }
        return true;
    }

    @Override
    public void onActivityResult2(int requestCode, int resultCode, Intent data) {
        for (PageArgs page : new ArrayList<>(pages)) {
            page.dispatchActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean dispatchTouchEvent2(MotionEvent event) {
        return false;
    }

    @Override
    public void onRequestPermissionsResult2(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    }
}
