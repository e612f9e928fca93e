/*
 * Dialog-style page that hosts the archive download view in a container built with bottom gravity.
 * The container is closed when the page is destroyed, and the page finishes when the container
 * reports that it closed.
 */
package com.zallarix.zmgamesdk.archive.page;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.Gravity;

import com.zallarix.zmgamesdk.account.view.ArchiveDownloadView;
import com.zallarix.zmgamesdk.account.view.OnContainerCloseListener;
import com.zallarix.zmgamesdk.account.view.ViewContainer;
import com.zallarix.zmgamesdk.core.page.PageArgs;

public class ArchiveBuilderPage extends PageArgs implements OnContainerCloseListener {
    private ViewContainer pageView = null;

    public static ArchiveBuilderPage create() {
        return new ArchiveBuilderPage();
    }

    @Override
    protected void onCreate(@NonNull Activity activity) {
        super.onCreate(activity);
        // The builder is used so that Gravity.BOTTOM can be set on the container before it is
        // built around the download view.
        pageView = new ViewContainer.ContainerBuilder(activity)
                .setGravity(Gravity.BOTTOM).build(ArchiveDownloadView.newInstance(), this);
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
