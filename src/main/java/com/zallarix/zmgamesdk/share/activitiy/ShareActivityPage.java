package com.zallarix.zmgamesdk.share.activitiy;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.zallarix.zmgamesdk.account.view.OnContainerCloseListener;
import com.zallarix.zmgamesdk.account.view.ShareDockView;
import com.zallarix.zmgamesdk.account.view.ViewContainer;
import com.zallarix.zmgamesdk.core.page.BaseActivityDelegate;

public class ShareActivityPage extends BaseActivityDelegate implements OnContainerCloseListener {
    private ViewContainer helper = null;
    private ShareDockView session = null;

    public static ShareActivityPage create() {
        return new ShareActivityPage();
    }

    @Override
    protected void onCreate(@NonNull Activity activity) {
        super.onCreate(activity);

        // The dock view must exist before the container that wraps it. This page is passed as the
        // close listener, so closing the container finishes the activity.
        session = ShareDockView.create(activity);
        helper = ViewContainer.open(activity, session, this);
        setContentView(helper.getRootView());
    }

    @Override
    protected boolean isDialogStyle() {
        return false;
    }

    @Override
    protected void onDestroy() {
        // The container is closed before the base teardown runs. This assumes onCreate already
        // opened it; otherwise helper is still null.
        helper.close();
        helper = null;
        super.onDestroy();
    }

    @Override
    public void onContainerClosed() {
        finish();
    }
}
