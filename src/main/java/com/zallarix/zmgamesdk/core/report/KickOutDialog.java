/*
 * Dialog view built from a fixed layout, with a confirm button and a punishment hint. Clicking
 * confirm first asks the callback to dismiss and then calls the listener given to the constructor,
 * if there is one.
 */
package com.zallarix.zmgamesdk.core.report;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zallarix.zmgamesdk.R;
import com.zallarix.zmgamesdk.widget.dialog.BaseView;

public class KickOutDialog extends BaseView
{
    private static final int layoutId = R.layout.widget_kick_out_relogin_check;
    private TextView confirmView;
    private View.OnClickListener confirmListener = null;

    public KickOutDialog(View.OnClickListener confirmListener)
    {
        super(layoutId);
        this.confirmListener = confirmListener;
    }

    @Override
    protected View createView(LayoutInflater inflater)
    {
        // Runs before the lookups below. Its return value is not used; getRootView is returned
        // instead.
        super.createView(inflater);
        // init views
        confirmView = (TextView) findViewById(R.id.confirmTv);
        confirmView.setText(getString(R.string.confirm));
        confirmView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Dismissal is requested before the listener runs. A null listener only dismisses.
                getCallback().onDismissRequested();
                if (confirmListener != null)
                {
                    confirmListener.onClick(v);
                }
            }
        });

        TextView punishTips = (TextView) findViewById(R.id.uploadSaveHintTv);
        punishTips.setText(getString(R.string.zm_sdk_punish_tips));

        return getRootView();
    }
}
