/*
 * Dialog-style page that carries a Date and shows the automatic archive cover view, passing itself
 * to that view so the view can reach the date through getDate. The container is closed when the
 * page is destroyed, and the page finishes when the container reports that it closed.
 */
package com.zallarix.zmgamesdk.archive.page;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.zallarix.zmgamesdk.account.view.ArchiveCoverAutoView;
import com.zallarix.zmgamesdk.account.view.OnContainerCloseListener;
import com.zallarix.zmgamesdk.account.view.ViewContainer;
import com.zallarix.zmgamesdk.core.page.PageArgs;

import java.util.Date;

public class ArchiveDetailPage extends PageArgs implements OnContainerCloseListener {
    private ViewContainer pageView = null;
    private Date date;

    /**
     * The date is stored before the page is created, since onCreate hands the page to the view; a
     * null date is stored as is.
     */
    public static ArchiveDetailPage create(Date date) {
        ArchiveDetailPage page = new ArchiveDetailPage();
        page.setDate(date);
        return page;
    }

    @Override
    protected void onCreate(@NonNull Activity activity) {
        super.onCreate(activity);
        pageView = ViewContainer.open(activity, ArchiveCoverAutoView.newInstance(this), this);
        setContentView(pageView.getRootView());
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public Date getDate() {
        return date;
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
