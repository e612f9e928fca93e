/*
 * Runs the archive download screen on top of ArchiveProgressView. createView sets the label to 0
 * percent, takes the download manager from the SDK's archive manager, registers this view as its
 * listener and starts the download. Progress callbacks update the bar and the highlighted label.
 * The result callback closes the view, and so does the action button after it stops the download.
 * dismiss unregisters the listener before the base close.
 */
package com.zallarix.zmgamesdk.account.view;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.zallarix.zmgamesdk.R;
import com.zallarix.zmgamesdk.ZMGameSDK;
import com.zallarix.zmgamesdk.archive.backup.ArchiveDownloadMgr;
import com.zallarix.zmgamesdk.core.misc.JsonBuilder;
import com.zallarix.zmgamesdk.core.misc.log.DebugStackLogger;

public class ArchiveDownloadView extends ArchiveProgressView implements ArchiveDownloadMgr.DownloadListener {

    private ArchiveDownloadMgr downloader;

    public static ArchiveDownloadView newInstance() {
        return new ArchiveDownloadView();
    }

    @Override
    public View createView(@NonNull LayoutInflater inflater, @NonNull ViewGroup group) {
        super.createView(inflater, group);
        this.progressLabel.setText(formatProgress(0));
        this.downloader = ZMGameSDK.defaultSDK().getArchiveMgr().getDownloadManager();
        this.downloader.setListener(this);
        this.downloader.startDownload();
        this.actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloader.stopDownload();
                dismiss();
            }
        });
        return getView();
    }

    @Override
    protected void dismiss() {
        this.downloader.removeListener(this);
        super.dismiss();
    }

    @Override
    public void onDownloadResult(final int result) {
        DebugStackLogger.info("archive archiveDownload ret =" + result);
        this.dismiss();
    }

    private SpannableString formatProgress(int progress){
        String progressStr = String.format(getString(R.string.archive_downloading), progress);
        // Highlights the text from index 6 up to four characters before its end, in a fixed
        // colour. The right part is marked only if the formatted string resource keeps that
        // layout.
        return JsonBuilder.highlight(progressStr, 6, progressStr.length() - 4, Color.parseColor("#4bca97"));
    }

    @Override
    public void onDownloadProgress(GetObjectRequest request, long currentSize, long totalSize) {
        // A total of zero or less is skipped, which also avoids dividing by zero. The bar and
        // label then keep their last value.
        if(totalSize > 0) {
            // Multiplying before dividing in long keeps the precision. For example, 512 of 2048
            // gives 51200 / 2048 = 25.
            int progressPerc = (int) (currentSize * 100 / totalSize);
            this.progressBar.setProgress(progressPerc);
            this.progressLabel.setText(formatProgress(progressPerc));
        }
    }
}
