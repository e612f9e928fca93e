/*
 * Shows a title and an animated hint while ArchiveDetectMgr runs, receives the outcome as a
 * listener, and then either opens ArchiveUploadPage or simply closes. Detection starts in
 * createView with the page's archive key. release stops the animation and unregisters the
 * listener, so results after that no longer reach this view.
 */
package com.zallarix.zmgamesdk.cloud.detect.view;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zallarix.zmgamesdk.R;
import com.zallarix.zmgamesdk.ZMGameSDK;
import com.zallarix.zmgamesdk.account.view.ArchiveBaseView;
import com.zallarix.zmgamesdk.archive.ui4.ArchiveDotsAnimator;
import com.zallarix.zmgamesdk.archivesync.detect.ArchiveDetectMgr;
import com.zallarix.zmgamesdk.cloud.detect.page.ArchiveDetectPage;
import com.zallarix.zmgamesdk.core.page.PageArgs;
import com.zallarix.zmgamesdk.upload.model.ArchiveUploadPage;

/**
 * 拉取云存档的view
 *
 */

public class ArchiveDetectFragment extends ArchiveBaseView implements ArchiveDetectMgr.ArchiveDetectListener {
    public static final int layoutId = R.layout.sdk_archive_net_mobile;
    private ArchiveDetectPage page;
    private ArchiveDotsAnimator progressView;

    /**
     * args must be an ArchiveDetectPage or the cast throws ClassCastException, and it must be set
     * before createView reads the archive key from it.
     */
    public static ArchiveDetectFragment create(PageArgs args) {
        ArchiveDetectFragment fragment = new ArchiveDetectFragment();
        //设置参数
        fragment.setPage((ArchiveDetectPage) args);
        return fragment;
    }

    public ArchiveDetectFragment() {
        super(layoutId);
    }

    public void setPage(ArchiveDetectPage page) {
        this.page = page;
    }

    @Override
    public View createView(@NonNull LayoutInflater inflater, @NonNull ViewGroup container) {
        super.createView(inflater, container);
        titleView.setText(R.string.archive_hint_title);
        rightContainer.setVisibility(View.GONE);
        // Starting detection also registers this view with the singleton manager, which is why
        // release must remove it again.
        ArchiveDetectMgr.getInstance().startDetect(page.getArchiveKey(), this);
        progressView = ArchiveDotsAnimator.startAnimation(hintView, getString2(R.string.archive_detecting), 3);
        leftContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back stops the manager's detection first and then closes this view.
                ArchiveDetectMgr.getInstance().stop();
                dismiss();
            }
        });
        return getView();
    }

    @Override
    public void release() {
        if (progressView != null) {
            progressView.stop();
        }
        // Without this, the singleton manager keeps a reference to this view and calls onResult on
        // it for later detections.
        ArchiveDetectMgr.getInstance().removeListener(this);
        super.release();
    }

    @Override
    public void onResult(ArchiveDetectMgr.ArchiveDetectResult result) {
        // Codes 4 (no cloud save) and 5 name the cloud slot to upload to and open the upload page.
        // Every result, whatever its code, closes this view.
        if (result.code == 4 || result.code == 5) {
            ZMGameSDK.defaultSDK().switchTo(
                    ArchiveUploadPage.create(result.objectKey, true));
        }
        dismiss();
    }
}
