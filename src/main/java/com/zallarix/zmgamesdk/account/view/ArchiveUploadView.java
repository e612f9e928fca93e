/*
 * Shows archive upload progress and closes when the upload ends or is cancelled. createView
 * registers this view with the SDK's ArchiveUploadMgr and restarts the upload. Progress callbacks
 * update the inherited bar and label, and any state callback dismisses. dismiss removes the
 * listener before closing the host.
 */
package com.zallarix.zmgamesdk.account.view;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zallarix.zmgamesdk.R;
import com.zallarix.zmgamesdk.ZMGameSDK;
import com.zallarix.zmgamesdk.archive.backup.ArchiveUploadMgr;
import com.zallarix.zmgamesdk.core.misc.JsonBuilder;
import com.zallarix.zmgamesdk.core.misc.log.DebugStackLogger;

public class ArchiveUploadView extends ArchiveProgressView implements ArchiveUploadMgr.UploadListener {

    private ArchiveUploadMgr uploadManager;
    /**
     * Percentage already reached by the type 6 callback; later progress is scaled into the range
     * above it.
     */
    private int basePercent;


    public static ArchiveUploadView create() {
        return new ArchiveUploadView();
    }

    @Override
    public View createView(@NonNull LayoutInflater inflater, @NonNull ViewGroup container) {
        super.createView(inflater, container);

        progressLabel.setText(buildProgressText(0));

        uploadManager = ZMGameSDK.defaultSDK().getArchiveMgr().getUploadManager();
        uploadManager.setListener(this);
        uploadManager.restartUpload();

        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadManager.cancelUpload();
                dismiss();
            }
        });

        return getView();
    }

    @Override
    protected void dismiss() {
        uploadManager.removeListener(this);
        super.dismiss();
    }

    @Override
    public void onUploadState(int ret) {
        DebugStackLogger.info("archive archiveUpload ret =" + ret);
        // Every state value closes the view; ret is only logged.
        dismiss();


    }

    private SpannableString buildProgressText(int progress) {
        String text = String.format(getString(R.string.archive_uploading), progress);
        // The highlight bounds are fixed offsets, so they depend on the wording of
        // archive_uploading.
        return JsonBuilder.highlight(text, 7, text.length() - 4, Color.parseColor("#4bca97"));
    }

    @Override
    public void onUploadProgress(int type, long read, long total) {
        DebugStackLogger.info("archive onUploadProgress type =" + type);
        int progress;
        // Type 6 sets the base percent directly from read; other types scale read/total into the
        // rest, e.g. base 20, read 50, total 200 gives 80*50/200 + 20 = 40.
        if (type == 6) {
            DebugStackLogger.info("archive onUploadProgress currentSize =" + read);
            basePercent = (int) read;
            progress = basePercent;
        } else {
            // A zero or negative total would divide by zero below, so such updates are skipped.
            if (total <= 0) {
                DebugStackLogger.info("archive onDownloadProgress totalSize <= 0");
                return;
            }
            // The product is computed in long because read is long, so large byte counts do not
            // overflow int before the division.
            progress = (int) ((100 - basePercent) * read / total) + basePercent;
        }
        progressBar.setProgress(progress);
        progressLabel.setText(buildProgressText(progress));
    }
}
