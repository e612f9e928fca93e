/*
 * Hosts ArchiveNetMobileView as a dialog-style page. newInstance stores the caller's listener,
 * onCreate hands it to the view and opens the view in a ViewContainer, and closing the container
 * finishes the page.
 */
package com.zallarix.zmgamesdk.archive.ui2;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.zallarix.zmgamesdk.account.view.OnContainerCloseListener;
import com.zallarix.zmgamesdk.account.view.ViewContainer;
import com.zallarix.zmgamesdk.core.page.PageArgs;

public class ArchiveNetMobilePage extends PageArgs implements OnContainerCloseListener {
    private ArchiveNetMobileView.ArchiveNetListener listener;
    private ViewContainer presenter = null;

    /**
     * The listener may be null, because the view checks for null before each callback.
     */
    public static ArchiveNetMobilePage newInstance(ArchiveNetMobileView.ArchiveNetListener archiveNetListener) {
        ArchiveNetMobilePage archiveNetMobilePage = new ArchiveNetMobilePage();
        archiveNetMobilePage.listener = archiveNetListener;
        return archiveNetMobilePage;
    }

    @Override
    protected void onCreate(@NonNull Activity activity) {
        super.onCreate(activity);
        ArchiveNetMobileView newInstance = ArchiveNetMobileView.newInstance();
        newInstance.onResult(this.listener);
        this.presenter = ViewContainer.open(activity, newInstance, this);
        setContentView(this.presenter.getRootView());
    }

    @Override
    protected boolean isDialogStyle() {
        return true;
    }

    @Override
    protected void onDestroy() {
        // presenter is set only in onCreate, so this step relies on onCreate having run. The
        // container is closed before the field is dropped.
        this.presenter.close();
        this.presenter = null;
        super.onDestroy();
    }

    @Override
    public void onContainerClosed() {
        // When the container reports that it closed, the page ends too.
        finish();
    }
}
