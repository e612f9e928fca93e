/*
 * Gives a page an EventBus subscription for its lifetime and a single reusable loading dialog.
 * onCreate registers, and onDestroy dismisses the dialog and then unregisters, so events arrive
 * only between the two. Each CodeHolder is delivered on the main thread to onEvent, where a
 * subclass can use isState to check against the value it set when it started waiting.
 */
package com.zallarix.zmgamesdk.core.page;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.zallarix.zmgamesdk.core.task.CodeHolder;
import com.zallarix.zmgamesdk.widget.dialog.WaitDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * A page that waits for the SDK's events, showing a loading dialog while it waits.
 */
public abstract class BasePage extends PageArgs {
    private int state = -1;
    private WaitDialog loading = null;

    @Override
    protected void onCreate(@NonNull Activity activity) {
        super.onCreate(activity);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        dismissLoading();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Enters a waiting state and shows the loading dialog.
     */
    protected void setState(int state) {
        this.state = state;
        // One dialog is reused across waits. dismissLoading drops it, so the next setState builds
        // a new one on the host activity, which needs attach to have run first.
        if (loading == null) {
            loading = new WaitDialog(getHost().getActivity());
        }
        loading.showWithMode(0);
    }

    protected boolean isState(int state) {
        return this.state == state;
    }

    protected void dismissLoading() {
        if (loading != null) {
            loading.dismiss();
            loading = null;
        }
    }

    protected String getString(int resId) {
        return getHost().getActivity().getString(resId);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void receiveMessage(CodeHolder event) {
        onEvent(event);
    }

    protected void onEvent(CodeHolder event) {
    }
}
