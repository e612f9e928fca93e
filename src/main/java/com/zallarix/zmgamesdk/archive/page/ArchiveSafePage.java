/*
 * Dialog-style page that hosts the archive upload view in a container built with bottom gravity.
 * The container is closed when the page is destroyed, and the page finishes when the container
 * reports that it closed.
 */
package com.zallarix.zmgamesdk.archive.page;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.Gravity;

import com.zallarix.zmgamesdk.account.view.ArchiveUploadView;
import com.zallarix.zmgamesdk.account.view.OnContainerCloseListener;
import com.zallarix.zmgamesdk.account.view.ViewContainer;
import com.zallarix.zmgamesdk.core.page.PageArgs;
import com.zallarix.zmgamesdk.core.misc.log.DebugStackLogger;

public class ArchiveSafePage extends PageArgs implements OnContainerCloseListener {
    private ViewContainer pageView = null;

    public static ArchiveSafePage create() {
        return new ArchiveSafePage();
    }

    @Override
    protected void onCreate(@NonNull Activity activity) {
        super.onCreate(activity);
        // The builder is used so that Gravity.BOTTOM can be set on the container before it is
        // built around the upload view.
        pageView = new ViewContainer.ContainerBuilder(activity)
                .setGravity(Gravity.BOTTOM).build(ArchiveUploadView.create(), this);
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
        // Any exception from finish is caught and its message logged instead of being thrown back
        // to the container that called this.
        try{
            finish();
        }catch(Exception e){
            DebugStackLogger.info("archive e.getMessage() =" + e.getMessage());
        }

    }
}
