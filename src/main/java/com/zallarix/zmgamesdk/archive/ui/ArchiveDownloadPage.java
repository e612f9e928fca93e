/*
 * Shows download progress for a network archive and drives the download through the
 * ArchiveDownloadManager singleton. createView resets the label to 0 and starts the download for
 * the request's game, archive name, force flag and total size. It then registers this page as the
 * listener. onProgress updates the bar and label, onFinished logs the result and dismisses, and
 * the action button releases the manager before dismissing.
 */
package com.zallarix.zmgamesdk.archive.ui;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zallarix.zmgamesdk.R;
import com.zallarix.zmgamesdk.cloud.download.ArchiveDownloadManager;
import com.zallarix.zmgamesdk.cloud.download.ArchiveDownloader;
import com.zallarix.zmgamesdk.netarchive.download.model.ArchiveLaunchRequest;
import com.zallarix.zmgamesdk.account.view.ArchiveProgressView;
import com.zallarix.zmgamesdk.core.misc.JsonBuilder;
import com.zallarix.zmgamesdk.core.misc.log.DebugStackLogger;

/**
 * 网络归档下载界面
 */
public class ArchiveDownloadPage extends ArchiveProgressView implements ArchiveDownloader.ArchiveDownloadListener {

    private ArchiveLaunchRequest model;

    /**
     * No constructor takes the request, so create is how the page gets its model before createView
     * reads it.
     */
    public static ArchiveDownloadPage create(ArchiveLaunchRequest model) {
        ArchiveDownloadPage page = new ArchiveDownloadPage();
        page.model = model;
        return page;
    }

    @Override
    public View createView(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        super.createView(inflater, parent);
        progressLabel.setText(buildProgressText(0));

        ArchiveDownloadManager.getInstance().start(this.model.getGameId(), this.model.getArchiveName(), this.model.isForce(), this.model.getTotalSize());
        ArchiveDownloadManager.getInstance().addListener(this);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The manager is released before the page is dismissed when the user presses the
                // action button.
                ArchiveDownloadManager.getInstance().release();
                ArchiveDownloadPage.this.dismiss();
            }
        });
        return getView();
    }

    @Override
    protected void dismiss() {
        super.dismiss();
    }

    private SpannableString buildProgressText(int progress) {
        String content = String.format(getString(R.string.archive_downloading), progress);
        // Highlights from character 6 up to four characters before the end of the formatted text,
        // so the localized string must keep that shape around the number.
        return JsonBuilder.highlight(content, 6, content.length() - 4, Color.parseColor("#4bca97"));
    }

    @Override
    public void onFinished(ArchiveDownloader.ArchiveDownloadResult ret) {
        DebugStackLogger.info("archive archiveDownload ret =" + ret);
        dismiss();
    }

    @Override
    public void onProgress(int status, long downloadPercent, long total) {
        // Skips updates whose total is zero or negative, which avoids dividing by zero.
        if (total > 0) {
            // Multiplies in long before dividing, so progress is a whole percent: 512 of 2048
            // gives 51200 / 2048 = 25.
            int progress = (int) (100 * downloadPercent / total);
            progressBar.setProgress(progress);
            progressLabel.setText(buildProgressText(progress));
        }
    }
}
