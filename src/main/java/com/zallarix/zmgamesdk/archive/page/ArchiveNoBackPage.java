/*
 * Page that shows the archive setting view in a ViewContainer. Unlike the other archive pages it
 * extends BaseActivityDelegate rather than PageArgs, and it returns false from isDialogStyle. The
 * container is closed when the page is destroyed, and the page finishes when the container reports
 * that it closed.
 */
package com.zallarix.zmgamesdk.archive.page;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.zallarix.zmgamesdk.account.view.ArchiveSettingView;
import com.zallarix.zmgamesdk.account.view.OnContainerCloseListener;
import com.zallarix.zmgamesdk.account.view.ViewContainer;
import com.zallarix.zmgamesdk.core.page.BaseActivityDelegate;

public class ArchiveNoBackPage extends BaseActivityDelegate implements OnContainerCloseListener {
    private ViewContainer pageView = null;

    public static ArchiveNoBackPage create() {
        return new ArchiveNoBackPage();
    }

    @Override
    protected void onCreate(@NonNull Activity activity) {
        super.onCreate(activity);
        pageView = ViewContainer.open(activity, ArchiveSettingView.create(), this);
        setContentView(pageView.getRootView());
    }

    @Override
    protected boolean isDialogStyle() {
        // False here, so this page does not request dialog style.
        return false;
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
