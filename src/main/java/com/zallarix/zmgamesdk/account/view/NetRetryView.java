/*
 * Shows a network-error dialog whose two outcomes are reported to a NetRetryListener set through
 * onResult. The left button reports onRetry and closes. The right container checks connectivity
 * first and reports onContinue and closes only when the network is available.
 */
package com.zallarix.zmgamesdk.account.view;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zallarix.zmgamesdk.R;
import com.zallarix.zmgamesdk.core.SDKCore;

public class NetRetryView extends ArchiveBaseView {

    public static final int LAYOUT = R.layout.sdk_archive_net_mobile;

    private NetRetryListener listener;

    public static NetRetryView create() {
        return new NetRetryView();
    }

    public NetRetryView() {
        super(LAYOUT);
    }

    @Override
    public View createView(@NonNull LayoutInflater inflater, @NonNull ViewGroup container) {
        super.createView(inflater, container);

        titleView.setText(R.string.net_hint);
        hintView.setText(R.string.network_error);

        rightButton.setText(R.string.retry);

        // The left action is bound on the button itself, not on its container as in the other
        // dialogs.
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, either action just closes.
                if (listener != null) {
                    listener.onRetry();
                }

                dismiss();
            }
        });
        rightContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When offline, the dialog stays open after the toast so the player can try again.
                if (!SDKCore.getInstance().getNetStateMonitor().isNetAvailable()) {
                    SDKCore.getInstance().showToast(R.string.player_sdk_fail_to_connect_net);
                } else {
                    if (listener != null) {
                        listener.onContinue();
                    }
                    dismiss();
                }

            }
        });

        return getView();
    }

    public void onResult(NetRetryListener listener) {
        this.listener = listener;
    }


    public interface NetRetryListener {
        void onRetry();

        void onContinue();
    }
}
