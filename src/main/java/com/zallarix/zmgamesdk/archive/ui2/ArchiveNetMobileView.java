/*
 * Shows a retry prompt for archive network problems and reports the user's choice through
 * ArchiveNetListener. The left button reports onRetry and dismisses at once. The right container
 * first asks the network monitor. Only when the network is available does it report onConnected
 * and dismiss; otherwise it shows a toast and stays open. onResult must be called before the user
 * taps for either callback to be delivered.
 */
package com.zallarix.zmgamesdk.archive.ui2;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zallarix.zmgamesdk.R;
import com.zallarix.zmgamesdk.account.view.ArchiveBaseView;
import com.zallarix.zmgamesdk.core.SDKCore;

public class ArchiveNetMobileView extends ArchiveBaseView {
    public static final int layoutRes = R.layout.sdk_archive_net_mobile;
    private ArchiveNetListener listener;

    /**
     * Both callbacks fire before the view is dismissed.
     */
    public interface ArchiveNetListener {
        void onConnected();

        void onRetry();
    }

    public static ArchiveNetMobileView newInstance() {
        return new ArchiveNetMobileView();
    }

    public ArchiveNetMobileView() {
        super(layoutRes);
    }

    @Override
    public View createView(@NonNull LayoutInflater layoutInflater, @NonNull ViewGroup viewGroup) {
        super.createView(layoutInflater, viewGroup);
        this.titleView.setText(R.string.archive_hint_title);
        this.hintView.setText(R.string.archive_exception_retry_hint);
        this.rightButton.setText(R.string.retry);
        this.leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ArchiveNetMobileView.this.listener != null) {
                    ArchiveNetMobileView.this.listener.onRetry();
                }
                ArchiveNetMobileView.this.dismiss();
            }
        });
        this.rightContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a network the view stays open, so the user can tap again once connected.
                if (SDKCore.getInstance().getNetStateMonitor().isNetAvailable()) {
                    if (ArchiveNetMobileView.this.listener != null) {
                        ArchiveNetMobileView.this.listener.onConnected();
                    }
                    ArchiveNetMobileView.this.dismiss();
                    return;
                }
                SDKCore.getInstance().showToast(R.string.player_sdk_fail_to_connect_net);
            }
        });
        return getView();
    }

    /**
     * Replaces any earlier listener, and passing null turns both callbacks off.
     */
    public void onResult(ArchiveNetListener archiveNetListener) {
        this.listener = archiveNetListener;
    }
}
