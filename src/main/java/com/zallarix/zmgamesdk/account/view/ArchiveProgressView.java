/*
 * Base progress dialog. It inflates a layout holding a label, an action button and a progress bar,
 * and exposes them as protected fields. Subclasses such as ArchiveDownloadView fill these fields
 * after calling createView. The constructor is protected, so only subclasses or this package can
 * create it.
 */
package com.zallarix.zmgamesdk.account.view;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zallarix.zmgamesdk.R;

/**
 * 进度界面
 */
public class ArchiveProgressView extends BaseView {

    private final static int layoutId = R.layout.sdk_view_archive_progress;
    /**
     * These fields are null until createView has run.
     */
    protected TextView progressLabel;
    protected Button actionButton;
    protected ProgressBar progressBar;


    protected ArchiveProgressView() {
        super(layoutId);
    }

    @Override
    public View createView(@NonNull LayoutInflater inflater, @NonNull ViewGroup group) {
        super.createView(inflater, group);

        progressLabel = (TextView) findViewById(R.id.tv_progress_lable);
        actionButton = (Button) findViewById(R.id.btn_right);
        progressBar = (ProgressBar) findViewById(R.id.pb);

        return getView();
    }

    protected void dismiss() {
        ContainerCallback host = getHost();
        // Calls host.close() rather than closeView(this). The host may be null, in which case
        // nothing happens.
        if (null != host) {
            host.close();
        }
    }

    @Override
    public void release() {
        super.release();
    }
}
