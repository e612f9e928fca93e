/*
 * Shows a notice page before real-name verification; tapping agree opens RealNameConfirmView and
 * passes on the region flag and completion callback unchanged.
 */
package com.zallarix.zmgamesdk.account.view;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zallarix.zmgamesdk.R;
import com.zallarix.zmgamesdk.core.misc.log.Logger;

public class PreRealNameConfirmView extends BaseView
{
    private static final int layoutId = R.layout.view_pre_real_name_confirm;

    public static PreRealNameConfirmView create(boolean isMainlander, RealNameConfirmView.RealNameConfirmCallback callback) {
        return new PreRealNameConfirmView(isMainlander, callback);
    }

    private RealNameConfirmView.RealNameConfirmCallback callback = null;
    /**
     * Holds the isMainlander flag, not a consent state; it becomes RealNameConfirmView's domestic
     * flag.
     */
    private final boolean agreed;

    private TextView agreeTv = null;

    private PreRealNameConfirmView(boolean isMainlander, RealNameConfirmView.RealNameConfirmCallback callback) {
        super(layoutId);
        this.callback = callback;
        this.agreed = isMainlander;
    }

    @Override
    public View createView(@NonNull LayoutInflater inflater, @NonNull ViewGroup container) {
        super.createView(inflater, container);

        agreeTv = findViewById(R.id.agreeTv);

        bindListeners();

        return getView();
    }

    private void bindListeners() {
        agreeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.info("PreRealNameConfirmView, agree click");
                
                // The form takes over the callback, so onFinished fires from RealNameConfirmView
                // and not from this page.
                getHost().showView(RealNameConfirmView.create(agreed, callback));
            }
        });
    }
}
