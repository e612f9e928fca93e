/*
 * Shows a dialog that asks before replacing an archive, with the confirm action locked behind a
 * short countdown. createView fills the texts, disables the right-hand button and posts a
 * one-second task on its own MessageHandler that counts down and re-enables it. Confirming
 * switches the SDK to ArchiveBuilderPage and closes. Both button paths go through dismiss, which
 * closes the host and clears that handler.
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
import com.zallarix.zmgamesdk.archive.page.ArchiveBuilderPage;
import com.zallarix.zmgamesdk.core.misc.MessageHandler;

public class ArchiveCoverCountdownView extends BaseView {
    public static final int LAYOUT = R.layout.sdk_view_base_archive_cover;

    private TextView titleView;
    private RelativeLayout leftContainer;
    private Button leftButton;
    private RelativeLayout rightContainer;
    private Button rightButton;
    private TextView hintView;
    private TextView descView;
    private RelativeLayout placeholderLayout;
    private RelativeLayout localLayout;
    private TextView localTimeView;
    private RelativeLayout serverLayout;
    private TextView serverTimeView;

    /**
     * Seconds the confirm action stays disabled; countdownTask lowers it by one per tick, so the
     * value is state shared between createView and the task.
     */
    private int remainingSeconds = 3;// 倒数时间S

    private MessageHandler countdownHandler;
    private Runnable countdownTask;

    public static ArchiveCoverCountdownView create() {
        return new ArchiveCoverCountdownView();
    }

    public ArchiveCoverCountdownView() {
        super(LAYOUT);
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
        placeholderLayout = findViewById(R.id.rl_placeholder);
        localLayout = findViewById(R.id.rl_archive_local);
        serverLayout = findViewById(R.id.rl_archive_server);
        localTimeView = findViewById(R.id.tv_archive_local_time);
        serverTimeView = findViewById(R.id.tv_archive_server_time);

        titleView.setText(R.string.archive_hint_title);
        hintView.setText(R.string.archive_other);
        descView.setText(R.string.archive_other_desc);
        descView.setVisibility(View.VISIBLE);

        countdownHandler = new MessageHandler();


        // Only the right-hand container and button are disabled; the left cancel path stays
        // clickable during the countdown.
        setButtonsEnabled(false);
        placeholderLayout.setVisibility(View.VISIBLE);
        // INVISIBLE keeps the local block's space in the layout, while GONE removes the server
        // block entirely.
        localLayout.setVisibility(View.INVISIBLE);
        serverLayout.setVisibility(View.GONE);

        leftContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        rightContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ZMGameSDK.defaultSDK().switchTo(ArchiveBuilderPage.create());
                dismiss();
            }
        });

        countdownTask = new Runnable() {
            @Override
            public void run() {
                // Trace from 3: ticks at 1s, 2s and 3s show 2, 1 and then 0; at 0 no further tick
                // is posted, the label switches to the plain confirm text and the buttons are
                // enabled.
                remainingSeconds--;
                if (remainingSeconds > 0) {
                    countdownHandler.postDelayed(countdownTask, 1000);
                }
                rightButton.setText(String.format(getString(R.string.confirm_time), remainingSeconds));

                if (remainingSeconds <= 0) {
                    rightButton.setText(R.string.confirm);
                    setButtonsEnabled(true);
                }
            }
        };

        // The initial label shows the full count before the first tick fires one second later.
        rightButton.setText(String.format(getString(R.string.confirm_time), remainingSeconds));
        countdownHandler.postDelayed(countdownTask, 1000);

        return getView();
    }

    private void dismiss() {
        ContainerCallback callback = getHost();
        if (callback != null) {
            callback.close();
        }
        // Runs even when there is no host, so every dismiss path clears the countdown handler.
        countdownHandler.removeCallbacks();
    }

    /**
     * Toggles the container and the button together so neither the label area nor the button
     * accepts clicks early.
     */
    private void setButtonsEnabled(boolean enabled) {
        rightContainer.setEnabled(enabled);
        rightButton.setEnabled(enabled);
    }
}
