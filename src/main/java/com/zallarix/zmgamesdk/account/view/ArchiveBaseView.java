/*
 * Base for two-button archive dialogs: it inflates the layout a subclass passes in through
 * BaseView and binds the shared title, hint and left/right button views. Subclasses then only set
 * text and listeners on these protected fields.
 */
package com.zallarix.zmgamesdk.account.view;

import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallarix.zmgamesdk.R;

public class ArchiveBaseView extends BaseView {
    protected TextView titleView;
    protected TextView hintView;
    protected RelativeLayout leftContainer;
    protected Button leftButton;
    protected RelativeLayout rightContainer;
    protected Button rightButton;

    public ArchiveBaseView(@LayoutRes int layoutId) {
        super(layoutId);
    }


    @Override
    public View createView(@NonNull LayoutInflater inflater, @NonNull ViewGroup container) {
        // Runs first so the layout is inflated before findViewById resolves the ids below;
        // subclasses likewise call this before touching the fields.
        super.createView(inflater, container);

        titleView = findViewById(R.id.tv_title);
        hintView = findViewById(R.id.tv_hint);
        leftContainer = findViewById(R.id.rl_left);
        rightContainer = findViewById(R.id.rl_right);
        leftButton = findViewById(R.id.btn_left);
        rightButton = findViewById(R.id.btn_right);

        return getView();
    }

    /**
     * Closes the hosting container; ArchiveUploadView overrides this to unregister its listener
     * before delegating here.
     */
    protected void dismiss() {
        ContainerCallback callback = getHost();
        callback.close();
    }

    @Override
    public void release() {
        super.release();
    }
}
