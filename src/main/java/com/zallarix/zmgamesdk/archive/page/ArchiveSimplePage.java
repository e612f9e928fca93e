/*
 * Dialog-style page that shows the tourist bind view inside a ViewContainer. The container is
 * closed when the page is destroyed, and the page finishes when the container reports that it
 * closed.
 */
package com.zallarix.zmgamesdk.archive.page;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.zallarix.zmgamesdk.account.view.OnContainerCloseListener;
import com.zallarix.zmgamesdk.account.view.TouristBindView;
import com.zallarix.zmgamesdk.account.view.ViewContainer;
import com.zallarix.zmgamesdk.core.page.PageArgs;

public class ArchiveSimplePage  extends PageArgs implements OnContainerCloseListener {
    private ViewContainer pageView = null;

    public static ArchiveSimplePage create() {
        return new ArchiveSimplePage();
    }

    @Override
    protected void onCreate(@NonNull Activity activity) {
        super.onCreate(activity);
        pageView = ViewContainer.open(activity, TouristBindView.newInstance(), this);
        setContentView(pageView.getRootView());
    }

    @Override
    protected boolean isDialogStyle() {
        return true;
    }

    @Override
    protected void onDestroy() {
        // Relies on onCreate having set pageView.
        pageView.close();
        pageView = null;
        super.onDestroy();
    }

    @Override
    public void onContainerClosed() {
        finish();
    }
}
