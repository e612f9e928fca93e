/*
 * Full-screen page that opens ArchiveSettingView inside a ViewContainer and finishes when that
 * container closes. It carries an archive path, which the setting view reads through getPath when
 * it starts upload detection.
 */
package com.zallarix.zmgamesdk.archive.ui2;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.zallarix.zmgamesdk.account.view.OnContainerCloseListener;
import com.zallarix.zmgamesdk.account.view.ViewContainer;
import com.zallarix.zmgamesdk.core.page.BaseActivityDelegate;

public class ArchiveRecordPage extends BaseActivityDelegate implements OnContainerCloseListener {
    private String path;
    private ViewContainer presenter = null;

    /**
     * Uses the SDK archive path, which may be null or empty if SDKConfig.archivePath is unset.
     */
    public static ArchiveRecordPage fromDefaultPath() {
        return newInstance(ArchiveConfig.getArchivePathForSdk());
    }

    public static ArchiveRecordPage newInstance(String str) {
        ArchiveRecordPage archiveRecordPage = new ArchiveRecordPage();
        archiveRecordPage.path = str;
        return archiveRecordPage;
    }

    public String getPath() {
        return this.path;
    }

    @Override
    protected void onCreate(@NonNull Activity activity) {
        super.onCreate(activity);
        this.presenter = ViewContainer.open(activity, ArchiveSettingView.newInstance(this), this);
        setContentView(this.presenter.getRootView());
    }

    @Override
    protected boolean isDialogStyle() {
        return false;
    }

    @Override
    protected void onDestroy() {
        // Relies on onCreate having set presenter. Closing it before nulling the field releases
        // the setting view.
        this.presenter.close();
        this.presenter = null;
        super.onDestroy();
    }

    @Override
    public void onContainerClosed() {
        finish();
    }
}
