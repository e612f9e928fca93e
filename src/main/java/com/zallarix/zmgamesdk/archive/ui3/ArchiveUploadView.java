/*
 * Shows upload progress for one archive while the shared ArchiveUploadFacade performs the
 * transfer. createView starts the upload with the page's object key, folder and force flag,
 * registers this view for progress and result events, and makes the action button abort the upload
 * and dismiss. Each progress callback updates the bar and label, and any result event dismisses
 * the view.
 */
package com.zallarix.zmgamesdk.archive.ui3;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zallarix.zmgamesdk.R;
import com.zallarix.zmgamesdk.upload.model.ArchiveUploadPage;
import com.zallarix.zmgamesdk.account.view.ArchiveProgressView;
import com.zallarix.zmgamesdk.core.misc.JsonBuilder;
import com.zallarix.zmgamesdk.core.misc.log.DebugStackLogger;
import com.zallarix.zmgamesdk.upload.ArchiveUploadFacade;
import com.zallarix.zmgamesdk.upload.ArchiveUploader;

public class ArchiveUploadView extends ArchiveProgressView implements ArchiveUploader.UploadCallback {
    private ArchiveUploadPage archiveData;

    public static ArchiveUploadView create(ArchiveUploadPage archiveData) {
        ArchiveUploadView archiveDownloadView = new ArchiveUploadView();
        archiveDownloadView.archiveData = archiveData;
        return archiveDownloadView;
    }

    @Override
    public View createView(@NonNull LayoutInflater inflater, @NonNull ViewGroup container) {
        super.createView(inflater, container);
        // The label shows 0 until the first progress callback arrives.
        progressLabel.setText(buildProgressText(0));
        ArchiveUploadFacade.getInstance().startUpload(archiveData.getObjectKey(), archiveData.getFolderPath(), archiveData.isForce());
        ArchiveUploadFacade.getInstance().addCallback(this);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArchiveUploadFacade.getInstance().abortUpload();
                dismiss();
            }
        });
        return getView();
    }

    @Override
    protected void dismiss() {
        super.dismiss();
    }

    @Override
    public void onEvent(ArchiveUploader.UploadEvent event) {
        DebugStackLogger.info("archive archiveUpload ret =" + event.type);
        dismiss();
    }


    //进度显示的时候做了截取，数字加了颜色显示  拆分成三段
    private SpannableString buildProgressText(int percent) {
        String progress = String.format(getString2(R.string.archive_uploading), percent);
        // The highlight runs from index 7 to the length minus 4; a 20-character string gives 7 to
        // 16, so the resource text must keep the same prefix and suffix lengths for the number to
        // be the coloured part.
        int end = progress.length() - 4;
        return JsonBuilder.highlight(progress, 7, end, Color.parseColor("#4bca97"));
    }

    @Override
    public void onProgress(int msg, long cur, long total) {
        // A zero or negative total is skipped, which avoids dividing by zero.
        if (total <= 0) {
            return;
        }
        // Computed in long before narrowing to int, so cur * 100 cannot overflow for large sizes;
        // cur 512 of total 2048 gives 25.
        int progress = (int) (cur * 100 / total);
        progressBar.setProgress(progress);
        progressLabel.setText(buildProgressText(progress));
    }
}
