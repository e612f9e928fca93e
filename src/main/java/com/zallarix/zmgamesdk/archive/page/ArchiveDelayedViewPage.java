/*
 * Dialog-style page that shows the mobile-network archive view only after a one-second delay. The
 * page first displays an empty FrameLayout, and a runnable posted on its own MessageHandler later
 * moves the container's root view into it. The container is closed when the page is destroyed, and
 * the page finishes when the container reports that it closed.
 */
package com.zallarix.zmgamesdk.archive.page;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.zallarix.zmgamesdk.account.view.ArchiveNetMobileView;
import com.zallarix.zmgamesdk.account.view.OnContainerCloseListener;
import com.zallarix.zmgamesdk.account.view.ViewContainer;
import com.zallarix.zmgamesdk.core.page.PageArgs;
import com.zallarix.zmgamesdk.core.misc.MessageHandler;

public class ArchiveDelayedViewPage extends PageArgs implements OnContainerCloseListener {
    private ViewContainer pageView = null;
    private ViewGroup container = null;
    private MessageHandler handler;

    public static ArchiveDelayedViewPage create() {
        return new ArchiveDelayedViewPage();
    }

    @Override
    protected void onCreate(@NonNull Activity activity) {
        super.onCreate(activity);
        handler =new MessageHandler();
        // The container is opened at once around the view, which receives the page; only the
        // placement of its root view waits for the delay.
        pageView = ViewContainer.open(activity, ArchiveNetMobileView.newInstance(this), this);
        container = new FrameLayout(activity);
        setContentView(container);

        // attach the view to the empty container after a short delay
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A view can have only one parent, and Android throws when adding a view that is
                // still attached elsewhere, so the root view is detached from any current parent
                // first.
                ViewParent archiveNetMobile = pageView.getRootView().getParent();
                if (archiveNetMobile instanceof ViewGroup) {
                        ((ViewGroup) archiveNetMobile).removeView(pageView.getRootView());
                }
                // The view fills the FrameLayout in both directions.
                container.addView(pageView.getRootView(),new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT));

            }
        },1*1000);
    }

    @Override
    protected boolean isDialogStyle() {
        return true;
    }

    @Override
    protected void onDestroy() {
        // Called before pageView is nulled, because the delayed runnable dereferences pageView.
        handler.removeCallbacks();
        pageView.close();
        pageView = null;
        super.onDestroy();
    }

    @Override
    public void onContainerClosed() {
        finish();
    }
}
