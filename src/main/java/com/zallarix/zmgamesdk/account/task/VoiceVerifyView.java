/*
 * Shows a prompt offering voice verification. Its hint is built by concatenating a "click" string,
 * a coloured clickable span from JsonBuilder and a description string. Cancel only dismisses.
 * Confirm forwards the click to the caller's listener and then dismisses.
 */
package com.zallarix.zmgamesdk.account.task;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zallarix.zmgamesdk.R;
import com.zallarix.zmgamesdk.core.misc.JsonBuilder;
import com.zallarix.zmgamesdk.widget.dialog.BaseView;

public class VoiceVerifyView extends BaseView {
    private final static int layoutId = R.layout.widget_voice_verify;

    /**
     * May be null. Confirm then only dismisses, the same as cancel.
     */
    private View.OnClickListener listener = null;

    public VoiceVerifyView(View.OnClickListener listener) {
        super(layoutId);
        this.listener = listener;
    }

    @Override
    protected View createView(LayoutInflater inflater) {
        super.createView(inflater);

        ((TextView) findViewById(R.id.voiceVerifyHintTv)).setText(
                JsonBuilder.concat(
                getString(R.string.click),
                JsonBuilder.clickableText(
                        getString(R.string.confirm_hint),
                        getColor(R.color.sdk_label_text_color),
                        false,
                        null
                ),
                getString(R.string.voice_verify_text_description)
        ));

        ((TextView) findViewById(R.id.cancelTv)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // NOTE: Omit to notify listener.
                getCallback().onDismissRequested();
            }
        });

        ((TextView) findViewById(R.id.confirmTv)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener runs before dismissal, which is the reverse of KickOutReloginView
                // and CheckBindAccountView.
                if (null != listener) {
                    listener.onClick(view);
                }
                getCallback().onDismissRequested();
            }
        });

        return getRootView();
    }
}
