/*
 * Shows a dialog asking whether to use the network archive in place of the local one, with the
 * model given to the constructor. createView shows the placeholder block in place of the archive
 * time rows. It then starts a three-second countdown that re-posts one Runnable on a
 * MessageHandler and keeps the confirm side disabled until it reaches zero. Confirming asks the
 * SDK to switch to an ArchiveLaunchRequest for the model's game and archive name with force set.
 * Both controls end in dismiss.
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
import com.zallarix.zmgamesdk.netarchive.download.model.ArchiveCoverModel;
import com.zallarix.zmgamesdk.netarchive.download.model.ArchiveLaunchRequest;
import com.zallarix.zmgamesdk.account.view.BaseView;
import com.zallarix.zmgamesdk.account.view.ContainerCallback;
import com.zallarix.zmgamesdk.core.misc.MessageHandler;

public class ArchiveCoverPage extends BaseView {
    public static final int layout = R.layout.sdk_view_base_archive_cover;
    private RelativeLayout leftLayout, rightLayout;
    private Button leftButton, rightButton;
    private TextView hintText, descText, titleText;
    private RelativeLayout placeholderLayout, localArchiveLayout, serverArchiveLayout;
    private TextView localTimeText, serverTimeText;

    private ArchiveCoverModel model;
    private MessageHandler timer;
    private Runnable countdownTask;
    /**
     * Seconds left before confirm unlocks; countdownTask counts it down from 3.
     */
    private int countdown = 3;

    public ArchiveCoverPage(ArchiveCoverModel model) {
        super(layout);
        this.model = model;
    }

    public static ArchiveCoverPage create(ArchiveCoverModel model) {
        return new ArchiveCoverPage(model);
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
        placeholderLayout = (RelativeLayout) findViewById(R.id.rl_placeholder);
        localArchiveLayout = (RelativeLayout) findViewById(R.id.rl_archive_local);
        serverArchiveLayout = (RelativeLayout) findViewById(R.id.rl_archive_server);
        localTimeText = (TextView) findViewById(R.id.tv_archive_local_time);
        serverTimeText = (TextView) findViewById(R.id.tv_archive_server_time);
        titleText.setText(R.string.archive_hint_title);
        hintText.setText(R.string.archive_other);
        descText.setText(R.string.archive_other_desc);
        descText.setVisibility(View.VISIBLE);

        timer = new MessageHandler();
        // Disables confirm only; the left layout stays clickable, so the dialog can be left at any
        // time.
        setButtonsEnabled(false);

        placeholderLayout.setVisibility(View.VISIBLE);
        // INVISIBLE keeps the local row's space in the layout and GONE removes the server row's
        // space, so only the placeholder shows.
        localArchiveLayout.setVisibility(View.INVISIBLE);
        serverArchiveLayout.setVisibility(View.GONE);

        leftLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // 使用网络记档
        rightLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Force is always true on this path, while the auto page takes it from its model.
                // The archive is named by the model's archive name, not a path.
                ZMGameSDK.defaultSDK().switchTo(ArchiveLaunchRequest.create(model.getGameId(), model.getArchiveName(), true, 0));
                dismiss();
            }
        });

        // Each run lowers the count first. From 3 the label goes 3, 2, 1 at one-second steps. The
        // run that reaches 0 posts no further tick, replaces the count with the plain confirm text
        // and enables the buttons.
        countdownTask = new Runnable() {
            @Override
            public void run() {
                countdown--;
                if (countdown > 0) {
                    timer.postDelayed(countdownTask, 1000);
                }
                // This also runs at 0; the next block overwrites that text.
                rightButton.setText(String.format(getString(R.string.confirm_time), countdown));

                if (countdown <= 0) {
                    rightButton.setText(R.string.confirm);
                    setButtonsEnabled(true);
                }
            }
        };
        rightButton.setText(String.format(getString(R.string.confirm_time), countdown));
        timer.postDelayed(countdownTask, 1000);
        return getView();
    }

    /**
     * If the host is null, only timer.removeCallbacks runs.
     */
    private void dismiss() {
        ContainerCallback host = getHost();
        if (host != null)
            host.close();
        timer.removeCallbacks();
    }

    /**
     * Toggles both the layout holding the click listener and its button, so state and appearance
     * match.
     */
    private void setButtonsEnabled(boolean enabled) {
        rightLayout.setEnabled(enabled);
        rightButton.setEnabled(enabled);
    }
}
