/*
 * Shows a two-choice prompt that compares the local archive's last-modified time with the server
 * archive's time. create stores the page arguments, and createView then fills the texts and wires
 * both sides. The left side only closes the host container. The right side opens the archive
 * upload page in forced mode for the stored object key and then closes the prompt.
 */
package com.zallarix.zmgamesdk.archive.ui3;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallarix.zmgamesdk.R;
import com.zallarix.zmgamesdk.ZMGameSDK;
import com.zallarix.zmgamesdk.upload.model.ArchiveData;
import com.zallarix.zmgamesdk.upload.model.ArchiveUploadPage;
import com.zallarix.zmgamesdk.account.view.BaseView;
import com.zallarix.zmgamesdk.account.view.ContainerCallback;
import com.zallarix.zmgamesdk.archive.backup.ArchiveDetectManager;
import com.zallarix.zmgamesdk.archive.ui2.ArchiveConfig;
import com.zallarix.zmgamesdk.core.page.PageArgs;

public class ArchiveCoverView extends BaseView {
    /**
     * Layout handed to BaseView; createView looks up the title, hint, time labels and both side
     * layouts inside it.
     */
    public static final int LAYOUT_ID = R.layout.sdk_view_base_archive_cover;
    private TextView titleText, hintText;
    private ArchiveData archiveData;
    private TextView localTimeText, serverTimeText;
    private RelativeLayout leftLayout;
    private RelativeLayout rightLayout;
    private Button leftButton;
    private Button rightButton;

    public static ArchiveCoverView create(PageArgs archiveData) {
        ArchiveCoverView archiveCoverView = new ArchiveCoverView();
        archiveCoverView.setArchiveData(archiveData);
        return archiveCoverView;
    }

    public ArchiveCoverView() {
        super(LAYOUT_ID);
    }

    public void setArchiveData(PageArgs archiveData) {
        // The argument must really be an ArchiveData; any other PageArgs throws ClassCastException
        // here.
        this.archiveData = (ArchiveData) archiveData;
    }

    @Override
    public View createView(@NonNull LayoutInflater inflater, @NonNull ViewGroup container) {
        super.createView(inflater, container);
        titleText = findViewById(R.id.tv_title);
        leftLayout = findViewById(R.id.rl_left);
        rightLayout = findViewById(R.id.rl_right);
        leftButton = findViewById(R.id.btn_left);
        rightButton = findViewById(R.id.btn_right);
        hintText = findViewById(R.id.tv_hint);
        localTimeText = findViewById(R.id.tv_archive_local_time);
        serverTimeText = findViewById(R.id.tv_archive_server_time);
        titleText.setText(R.string.archive_hint_title);
        hintText.setText(R.string.archive_local_cover);
        // Local time comes from the file at the SDK archive path and server time from the stored
        // ArchiveData, so archiveData must be set before createView runs.
        localTimeText.setText(ArchiveDetectManager.getFileLastModifiedTimeStr(ArchiveConfig.getArchivePathForSdk()));
        serverTimeText.setText(ArchiveDetectManager.formatDate(archiveData.getServerTime()));
        leftLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCloseRequested();
            }
        });
        rightLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Force is passed as true, so the upload is requested even though a server copy
                // exists; the prompt closes right after switching.
                ZMGameSDK.defaultSDK().switchTo(ArchiveUploadPage.create(archiveData.getObjectKey(), true));
                onCloseRequested();
            }
        });

        return getView();

    }

    /**
     * Closes through the host container; with no host attached a click does nothing.
     */
    private void onCloseRequested() {
        ContainerCallback host = getHost();
        if (host != null) {
            host.close();
        }
    }

}
