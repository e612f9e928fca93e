package com.zallarix.zmgamesdk.widget.dialog;

import android.app.Activity;
import android.support.annotation.NonNull;

public class ViewBoundDialog extends BaseDialog implements BaseView.ViewCallback {
    private boolean viewCreated = false;
    private BaseView view = null;

    public ViewBoundDialog(@NonNull Activity ctx, @NonNull BaseView v) {
        super(ctx, true, false);
        view = v;
        view.setCallback(this);
    }

    @Override
    public void showWithMode(int mode) {
        // The content must be set on the builder before the first show, because that show creates
        // the dialog from it.
        if (!viewCreated) {
            setContentView(view.createView(activity.getLayoutInflater()));
            viewCreated = true;
        }

        // onShow fires only on a hidden-to-shown change. onViewCreated below runs on every call,
        // even if the dialog was already showing.
        if (!isShowing()) {
            view.onShow();
        }
        super.showWithMode(mode);
        view.onViewCreated();
    }

    @Override
    protected void onDismissed() {
        super.onDismissed();
        view.onHide();
    }

    @Override
    public void onDismissRequested() {
        dismiss();
    }
}
