/*
 * Shows the local archive file's last-modified time next to the server archive's date and asks for
 * confirmation. The confirm side is locked behind a three-second countdown. The left side closes
 * the host. The right side, once enabled, switches the SDK to the archive builder page and then
 * closes. setArchive (or newInstance) must run before createView, which reads the archive date.
 * The countdown runnable posts itself again on countdownTimer once a second, and dismiss clears
 * it.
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
import com.zallarix.zmgamesdk.archive.page.ArchiveBuilderPage;
import com.zallarix.zmgamesdk.archive.page.ArchiveDetailPage;
import com.zallarix.zmgamesdk.archive.ui2.ArchiveConfig;
import com.zallarix.zmgamesdk.core.page.PageArgs;
import com.zallarix.zmgamesdk.core.misc.MessageHandler;

public class ArchiveCoverAutoView extends BaseView {
    public final static int layoutId = R.layout.sdk_view_base_archive_cover_auto;

    /**
     * Set by casting the PageArgs in setArchive. Args of any other type throw ClassCastException
     * there.
     */
    private ArchiveDetailPage archive;

    private TextView titleText;
    private RelativeLayout leftLayout;
    private Button leftButton;
    private RelativeLayout rightLayout;
    private Button rightButton;
    private TextView hintText;
    private TextView descText;
    private TextView localTimeText;
    private TextView serverTimeText;

    private MessageHandler countdownTimer;
    private Runnable countdownTask;
    /**
     * Seconds left before confirming is allowed. It counts down from 3 and is never reset.
     */
    private int countdown = 3;


    public ArchiveCoverAutoView() {
        super(layoutId);
    }

    public static ArchiveCoverAutoView newInstance(PageArgs args) {
        ArchiveCoverAutoView view = new ArchiveCoverAutoView();
        view.setArchive(args);
        return view;
    }

    public void setArchive(PageArgs args) {
        this.archive = (ArchiveDetailPage) args;
    }

    @Override
    public View createView(@NonNull LayoutInflater inflater, @NonNull ViewGroup group) {
        super.createView(inflater, group);

        this.titleText = (TextView) this.findViewById(R.id.tv_title);
        this.leftLayout = (RelativeLayout) this.findViewById(R.id.rl_left);
        this.rightLayout = (RelativeLayout) this.findViewById(R.id.rl_right);
        this.leftButton = (Button) this.findViewById(R.id.btn_left);
        this.rightButton = (Button) this.findViewById(R.id.btn_right);
        this.hintText = (TextView) this.findViewById(R.id.tv_hint);
        this.descText = (TextView) this.findViewById(R.id.tv_desc);
        this.localTimeText = (TextView) this.findViewById(R.id.tv_archive_local_time);
        this.serverTimeText = (TextView) this.findViewById(R.id.tv_archive_server_time);

        titleText.setText(R.string.archive_hint_title);
        hintText.setText(R.string.archive_auto_download_hint);
        descText.setText(R.string.archive_auto_download_desc);
        descText.setVisibility(View.VISIBLE);
        // The local time comes from the file at the SDK archive path. The server time comes from
        // the archive args.
        localTimeText.setText(ArchiveDetectManager.getFileLastModifiedTimeStr(ArchiveConfig.getArchivePathForSdk()));
        serverTimeText.setText(ArchiveDetectManager.formatDate(this.archive.getDate()));
        this.countdownTimer = new MessageHandler();
        // Both confirm controls stay disabled until the countdown reaches zero. Disabled views do
        // not fire their click listeners, so the right side does nothing until then.
        setButtonsEnabled(false);

        leftLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        rightLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ZMGameSDK.defaultSDK().switchTo(ArchiveBuilderPage.create());
                dismiss();
            }
        });
        startCountdown();

        return this.getView();
    }

    private void startCountdown() {
        countdownTask = new Runnable() {
            @Override
            public void run() {
                // Trace from 3: the tick at 1 s gives 2 and posts again, the tick at 2 s gives 1
                // and posts again, and the tick at 3 s gives 0. At 0 nothing is posted, the plain
                // confirm text replaces the count and the buttons are enabled.
                --countdown;
                if(countdown > 0) {
                    countdownTimer.postDelayed(countdownTask, 1000l);
                }
                // This count label is written on the last tick too, then overwritten just below
                // once the count reaches 0.
                rightButton.setText(
                        String.format(getString(R.string.confirm_time)
                                , countdown));
                if (countdown <= 0) {
                    rightButton.setText(R.string.confirm);
                    setButtonsEnabled(true);
                }
            }
        };

        // Shows the starting count (3) right away, before the first tick one second later.
        rightButton.setText(
                String.format(getString(R.string.confirm_time)
                        , countdown));
        countdownTimer.postDelayed(countdownTask, 1000l);
    }

    private void setButtonsEnabled(boolean enabled) {
        rightLayout.setEnabled(enabled);
        rightButton.setEnabled(enabled);
    }

    private void dismiss() {
        ContainerCallback host = this.getHost();
        // The host can be null. The timer is cleared in either case, so no later tick touches the
        // buttons after the dismissal.
        if(null != host){
            host.close();
        }
        countdownTimer.removeCallbacks();
    }
}
