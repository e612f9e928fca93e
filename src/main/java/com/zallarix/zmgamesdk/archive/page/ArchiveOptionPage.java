/*
 * Dialog-style page that shows the network retry view. The listener given to create is passed to
 * the view's onResult before the container opens. The container is closed when the page is
 * destroyed, and the page finishes when the container reports that it closed.
 */
package com.zallarix.zmgamesdk.archive.page;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.zallarix.zmgamesdk.account.view.NetRetryView;
import com.zallarix.zmgamesdk.account.view.OnContainerCloseListener;
import com.zallarix.zmgamesdk.account.view.ViewContainer;
import com.zallarix.zmgamesdk.core.page.PageArgs;

public class ArchiveOptionPage extends PageArgs implements OnContainerCloseListener {
  private NetRetryView.NetRetryListener option;
  private ViewContainer pageView = null;



    /**
     * The listener is stored unchanged, null included, and reaches the view only in onCreate.
     */
    public static ArchiveOptionPage create(NetRetryView.NetRetryListener option) {
        ArchiveOptionPage page = new ArchiveOptionPage();
        page.option = option;
        return page;
    }

    @Override
    protected void onCreate(@NonNull Activity activity) {
        super.onCreate(activity);
        NetRetryView retryView = NetRetryView.create();
        // The listener is handed over before the container is opened around the view.
        retryView.onResult(option);
        pageView = ViewContainer.open(activity, retryView, this);
        setContentView(pageView.getRootView());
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
