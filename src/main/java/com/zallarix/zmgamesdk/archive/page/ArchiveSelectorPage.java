/*
 * Dialog-style page that shows the network traffic view and passes it the selector set through
 * setSelector. The container is closed when the page is destroyed, and the page finishes when the
 * container reports that it closed.
 */
package com.zallarix.zmgamesdk.archive.page;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.zallarix.zmgamesdk.account.view.NetTrafficView;
import com.zallarix.zmgamesdk.account.view.OnContainerCloseListener;
import com.zallarix.zmgamesdk.account.view.ViewContainer;
import com.zallarix.zmgamesdk.core.page.PageArgs;

public class ArchiveSelectorPage extends PageArgs implements OnContainerCloseListener {
    private NetTrafficView.NetTrafficListener selector;
    private ViewContainer pageView = null;

    public static ArchiveSelectorPage create() {
        return new ArchiveSelectorPage();
    }
    @Override
    protected void onCreate(@NonNull Activity activity) {
        super.onCreate(activity);
        NetTrafficView trafficView = NetTrafficView.create();
        // Reads the selector only here, so it must already be set; an unset selector passes null.
        trafficView.onResult(selector);
        pageView = ViewContainer.open(activity, trafficView, this);
        setContentView(pageView.getRootView());
    }

    /**
     * Must be called before onCreate; a later call changes the field but not the view already
     * shown.
     */
    public void setSelector(NetTrafficView.NetTrafficListener selector) {
        this.selector = selector;
    }

    @Override
    protected boolean isDialogStyle() {
        return true;
    }

    @Override
    protected void onDestroy() {
        pageView.close();
        pageView = null;
        super.onDestroy();
    }

    @Override
    public void onContainerClosed() {
        finish();
    }
}
