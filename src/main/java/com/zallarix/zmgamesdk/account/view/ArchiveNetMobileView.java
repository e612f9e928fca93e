/*
 * Runs an archive detection and routes on its outcome. createView sets the title, hides the right
 * button, animates dots on the hint text, registers this view as the detect manager's listener and
 * starts detection. onUploadResult maps each listed result code to a toast, a page switch or both,
 * and closes the view after each of them. Unlisted codes leave the view open. The left button
 * cancels detection and closes. release stops the dot animation and cancels detection.
 */
package com.zallarix.zmgamesdk.account.view;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zallarix.zmgamesdk.R;
import com.zallarix.zmgamesdk.ZMGameSDK;
import com.zallarix.zmgamesdk.archive.backup.ArchiveDetectManager;
import com.zallarix.zmgamesdk.archive.backup.ArchiveManager;
import com.zallarix.zmgamesdk.archive.page.ArchiveDateSelectPage;
import com.zallarix.zmgamesdk.archive.page.ArchiveDelayedViewPage;
import com.zallarix.zmgamesdk.archive.page.ArchiveSafePage;
import com.zallarix.zmgamesdk.archive.ui4.ArchiveDotsAnimator;
import com.zallarix.zmgamesdk.archive.ui4.ArchiveMessage;
import com.zallarix.zmgamesdk.core.page.PageArgs;

import java.util.Date;

/**
 * 检测存档状态，根据检测结果跳转到不同的页面
 */
public class ArchiveNetMobileView extends ArchiveBaseView implements ArchiveDetectManager.ArchiveUploadListener {

    public final static int layoutId = R.layout.sdk_archive_net_mobile;
    private ArchiveDetectManager detectManager;
    private ArchiveDelayedViewPage archiveData;
    private ArchiveDotsAnimator progressView;

    public static ArchiveNetMobileView newInstance(PageArgs data) {
        ArchiveNetMobileView archiveView = new ArchiveNetMobileView();
        archiveView.setArchiveData((ArchiveDelayedViewPage) data);
        return archiveView;
    }

    public ArchiveNetMobileView() {
        super(layoutId);
    }

    public void setArchiveData(ArchiveDelayedViewPage data) {
        archiveData = data;
    }

    @Override
    public View createView(@NonNull LayoutInflater inflater, @NonNull ViewGroup group) {
        super.createView(inflater, group);
        this.titleView.setText(R.string.archive_hint_title);
        this.rightContainer.setVisibility(View.GONE);

        // Keeps the returned animator so release can stop it.
        progressView = ArchiveDotsAnimator.startAnimation(this.hintView, getString(R.string.archive_detecting), 3);

        this.detectManager = ZMGameSDK.defaultSDK().getArchiveMgr().getDetectManager();
        this.detectManager.setUploadListener(this);
        this.detectManager.startDetect(2);

        this.leftContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                detectManager.cancelDetect();
                dismiss();
            }
        });
        return getView();
    }

    @Override
    public void release() {
        // Both checks cover a release that comes before createView has set these fields.
        if (null != progressView) {
            progressView.stop();
        }
        if (null != this.detectManager) {
            this.detectManager.cancelDetect();
        }
        super.release();
    }

    @Override
    public void onUploadResult(ArchiveMessage archiveMsg) {
        int ret = archiveMsg.getCode();
        final Object payload = archiveMsg.getPayload();
        switch (ret) {
            // Codes 1, 2, 6, 12 and 13 all end the same way: the archive-exception toast, then the
            // view closes.
            case 1:
            case 13:
                ArchiveManager.showToast(R.string.archive_exception);
                dismiss();
                break;
            case 2:
                ArchiveManager.showToast(R.string.archive_exception);
                dismiss();
                break;
            case 3:
                ArchiveManager.showToast(R.string.archive_local_no_exsit);
                dismiss();
                break;
            case 5:
            case 8:
                // For codes 5 and 8 the date-select page opens only when the payload is a Date.
                // Otherwise the view just closes with no message.
                if(null != payload && payload instanceof Date) {
                    ZMGameSDK.defaultSDK().switchTo(ArchiveDateSelectPage.create((Date) payload));
                }
                dismiss();
                break;
            case 6:
            case 12:
                ArchiveManager.showToast(R.string.archive_exception);
                dismiss();
                break;
            // Code 7 switches to the archive safe page, with no toast.
            case 7:
                ZMGameSDK.defaultSDK().switchTo(ArchiveSafePage.create());
                dismiss();
                break;
            case 9:
                ArchiveManager.showToast(R.string.archive_net_down);
                dismiss();
                break;
            // Codes 3 and 15 both show the local-archive-missing toast.
            case 15:
                ArchiveManager.showToast(R.string.archive_local_no_exsit);
                dismiss();
                break;
            // Any other code, for example 4, changes nothing: the dots keep running and the view
            // stays open.
            default:
                break;
        }
    }
}
