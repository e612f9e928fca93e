/*
 * Shows a confirmation dialog that compares the local archive file's last-modified time with the
 * date carried by an ArchiveDateInfoPage, plus a description line. Confirming switches the SDK to
 * ArchiveBuilderPage and closes the host; cancelling only closes. ArchiveSettingView creates
 * ArchiveDateInfoPage when operation results 5 or 8 carry a Date. The arguments must be given
 * through create or setArchive before createView, which reads the date.
 */
package com.zallarix.zmgamesdk.account.view;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallarix.zmgamesdk.R;
import com.zallarix.zmgamesdk.ZMGameSDK;
import com.zallarix.zmgamesdk.archive.backup.ArchiveDetectManager;
import com.zallarix.zmgamesdk.archive.backup.ArchiveManager;
import com.zallarix.zmgamesdk.archive.page.ArchiveBuilderPage;
import com.zallarix.zmgamesdk.archive.page.ArchiveDateInfoPage;
import com.zallarix.zmgamesdk.core.page.PageArgs;

public class ServerCoverView extends BaseView {
    public static final int LAYOUT = R.layout.sdk_view_base_archive_cover;

    private TextView titleView;
    private RelativeLayout leftContainer;
    private Button leftButton;
    private RelativeLayout rightContainer;
    private Button rightButton;
    private TextView hintView;
    private TextView descView;
    private TextView localTimeView;
    private TextView serverTimeView;

    /**
     * Must be set before createView, which calls getDate on it.
     */
    private ArchiveDateInfoPage archive;

    public static ServerCoverView create(PageArgs args) {
        ServerCoverView serverCoverView = new ServerCoverView();
        serverCoverView.setArchive(args);
        return serverCoverView;
    }

    public ServerCoverView() {
        super(LAYOUT);
    }

    public void setArchive(PageArgs args) {
        // The cast throws ClassCastException for any PageArgs that is not an ArchiveDateInfoPage.
        this.archive = (ArchiveDateInfoPage) args;
    }

    @Override
    public View createView(@NonNull LayoutInflater inflater, @NonNull ViewGroup container) {
        super.createView(inflater, container);

        titleView = findViewById(R.id.tv_title);
        leftContainer = findViewById(R.id.rl_left);
        rightContainer = findViewById(R.id.rl_right);
        leftButton = findViewById(R.id.btn_left);
        rightButton = findViewById(R.id.btn_right);
        hintView = findViewById(R.id.tv_hint);
        descView = findViewById(R.id.tv_desc);
        localTimeView = findViewById(R.id.tv_archive_local_time);
        serverTimeView = findViewById(R.id.tv_archive_server_time);

        titleView.setText(R.string.archive_hint_title);
        hintView.setText(R.string.archive_server_cover);
        descView.setText(R.string.archive_server_cover_desc);
        // The description line is forced visible here, whereas LocalCoverView leaves it at its
        // layout default.
        descView.setVisibility(View.VISIBLE);
        localTimeView.setText(ArchiveDetectManager.getFileLastModifiedTimeStr(ArchiveManager.getArchivePath()));
        serverTimeView.setText(ArchiveDetectManager.formatDate(archive.getDate()));


        rightContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm opens ArchiveBuilderPage, the same page the countdown dialog and
                // operation result code 4 open.
                ZMGameSDK.defaultSDK().switchTo(ArchiveBuilderPage.create());
                dismiss();
            }
        });
        leftContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });


        return getView();
    }

    private void dismiss() {
        // Tolerates a missing host, in which case nothing is closed.
        ContainerCallback callback = getHost();
        if (callback != null) {
            callback.close();
        }
    }

}
