/*
 * Warns before an archive transfer over a mobile network and reports the choice to a
 * NetTrafficListener. The right container reports onRetry, the left reports onCancel, and both
 * close the dialog. The hint text is chosen once in createView from the listener's file size, so
 * onResult must be called before the view is created.
 */
package com.zallarix.zmgamesdk.account.view;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zallarix.zmgamesdk.R;
import com.zallarix.zmgamesdk.archive.ui2.ArchiveConfig;
import com.zallarix.zmgamesdk.core.misc.log.Logger;

public class NetTrafficView extends ArchiveBaseView {

    public static final int LAYOUT = R.layout.sdk_archive_net_mobile;

    private NetTrafficListener listener;

    public static NetTrafficView create() {
        return new NetTrafficView();
    }

    public NetTrafficView() {
        super(LAYOUT);
    }

    @Override
    public View createView(@NonNull LayoutInflater inflater, @NonNull ViewGroup container) {
        super.createView(inflater, container);

        titleView.setText(R.string.net_hint);

        // Three cases: no listener shows the generic mobile hint, a size of zero or less shows the
        // size-exception hint, and a positive size is formatted by ArchiveConfig.formatSize into
        // archive_traffic_hint.
        if (listener!=null){
            Logger.info("fileSize: "+listener.getFileSize());
            if (listener.getFileSize()<=0){
                hintView.setText(R.string.archive_traffic_hint_file_size_exception);
            }else {
                String hint = String.format(getString(R.string.archive_traffic_hint), ArchiveConfig.formatSize(listener.getFileSize()));
                hintView.setText(hint);
            }
        }else {
            hintView.setText(R.string.archive_net_mobile_hint);
        }
        // The right button carries the continue label yet reports onRetry.
        rightButton.setText(R.string.ssl_continue);
        rightContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRetry();
                }
                dismiss();
            }
        });
        leftContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCancel();
                }
                dismiss();
            }
        });

        return getView();
    }

    public void onResult(NetTrafficListener listener) {
        this.listener = listener;
    }


    public interface NetTrafficListener {
        void onRetry();

        void onCancel();

        long getFileSize();
    }
}
