/*
 * Shows a dialog that offers to replace the local archive with the server copy, and puts the local
 * file's modification time beside the server time. The model must be set through create or
 * setModel before createView runs, because createView reads it at once. A three-second countdown
 * re-posts one Runnable on a MessageHandler and keeps the confirm side disabled until it ends.
 * Confirming hands an ArchiveLaunchRequest to the SDK's switchTo and then closes; the left control
 * only closes.
 */
package com.zallarix.zmgamesdk.archive.ui;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallarix.zmgamesdk.R;
import com.zallarix.zmgamesdk.ZMGameSDK;
import com.zallarix.zmgamesdk.account.view.BaseView;
import com.zallarix.zmgamesdk.account.view.ContainerCallback;
import com.zallarix.zmgamesdk.archive.backup.ArchiveDetectManager;
import com.zallarix.zmgamesdk.netarchive.download.model.ArchiveAutoCoverModel;
import com.zallarix.zmgamesdk.netarchive.download.model.ArchiveLaunchRequest;
import com.zallarix.zmgamesdk.core.page.PageArgs;
import com.zallarix.zmgamesdk.core.misc.MessageHandler;

import java.util.Date;

/**
 * 描述：归档自动覆盖Page
 */
public class ArchiveAutoCoverPage extends BaseView {
    public static final int layout = R.layout.sdk_view_base_archive_cover_auto;
    private RelativeLayout leftLayout, rightLayout;
    private Button leftButton, rightButton;
    private TextView hintText, descText, titleText;
    private TextView localTimeText, serverTimeText;
    private ArchiveAutoCoverModel model;
    private MessageHandler timer;
    private Runnable countdownTask;
    /**
     * Seconds left before confirm is enabled; countdownTask lowers it by one on each tick, and
     * nothing here resets it.
     */
    private int countdown = 3;

    public ArchiveAutoCoverPage() {
        super(layout);
    }

    public static ArchiveAutoCoverPage create(PageArgs args) {
        ArchiveAutoCoverPage page = new ArchiveAutoCoverPage();
        page.setModel(args);
        return page;
    }

    public void setModel(PageArgs args) {
        // Unchecked cast: args must be an ArchiveAutoCoverModel or this throws ClassCastException.
        // createView later reads the archive path, server time, game id and force flag from it.
        model = (ArchiveAutoCoverModel) args;
    }

    @Override
    public View createView(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        super.createView(inflater, parent);
        titleText = (TextView) findViewById(R.id.tv_title);
        leftLayout = (RelativeLayout) findViewById(R.id.rl_left);
        rightLayout = (RelativeLayout) findViewById(R.id.rl_right);
        leftButton = (Button) findViewById(R.id.btn_left);
        rightButton = (Button) findViewById(R.id.btn_right);
        hintText = (TextView) findViewById(R.id.tv_hint);
        descText = (TextView) findViewById(R.id.tv_desc);
        localTimeText = (TextView) findViewById(R.id.tv_archive_local_time);
        serverTimeText = (TextView) findViewById(R.id.tv_archive_server_time);
        titleText.setText(R.string.archive_hint_title);
        hintText.setText(R.string.archive_auto_download_hint);
        descText.setText(R.string.archive_auto_download_desc);
        descText.setVisibility(View.VISIBLE);
        localTimeText.setText(ArchiveDetectManager.getFileLastModifiedTimeStr(model.getArchivePath()));
        serverTimeText.setText(ArchiveDetectManager.formatDate(new Date(model.getServerTime())));

        timer = new MessageHandler();
        // Only the confirm side is disabled; the left layout stays clickable, so the user can
        // close during the countdown.
        setButtonsEnabled(false);

        leftLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });

        rightLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the model's archive path and force flag, and the switch is requested before
                // the page closes.
                ZMGameSDK.defaultSDK().switchTo(ArchiveLaunchRequest.create(model.getGameId(), model.getArchivePath(), model.isForce(), 0));
                close();
            }
        });

        startCountdown();
        return getView();
    }

    /**
     * Trace from 3: the label shows 3, and ticks one second apart lower the count and re-post
     * while it stays positive, showing 2 and then 1. The third tick reaches 0 and posts nothing
     * more. It writes 0, replaces it with the plain confirm text and enables the buttons.
     */
    private void startCountdown() {
        countdownTask = new Runnable() {
            @Override
            public void run() {
                countdown--;
                if (countdown > 0) {
                    timer.postDelayed(countdownTask, 1000);
                }
                // This also runs on the last tick; the block below overwrites the 0 text.
                rightButton.setText(String.format(getString(R.string.confirm_time), countdown));

                if (countdown <= 0) {
                    rightButton.setText(R.string.confirm);
                    setButtonsEnabled(true);
                }
            }
        };
        rightButton.setText(String.format(getString(R.string.confirm_time), countdown));
        timer.postDelayed(countdownTask, 1000);
    }

    /**
     * Sets both the layout, which carries the click listener, and the button inside it, so
     * clickability and appearance stay in step.
     */
    private void setButtonsEnabled(boolean enabled) {
        rightLayout.setEnabled(enabled);
        rightButton.setEnabled(enabled);
    }

    /**
     * Both click paths use this. A null host is skipped, and timer.removeCallbacks is still called
     * afterwards.
     */
    private void close() {
        ContainerCallback host = getHost();
        if (host != null)
            host.close();
        timer.removeCallbacks();
    }
}
