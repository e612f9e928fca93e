/*
 * Confirmation dialog shown before switching accounts; its hint always ends with a bind-account
 * link, followed by cancel and confirm buttons. Confirm is disabled while a Handler counts down
 * from five, re-posting itself once a second with the remaining seconds as the message code. The
 * link, cancel and confirm each close this view through the host, then call the caller's listener
 * if it is non-null. The Handler is created in setupListeners, so startCountdown must come after
 * it, and release clears pending messages.
 */
package com.zallarix.zmgamesdk.account.view;

import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zallarix.zmgamesdk.R;
import com.zallarix.zmgamesdk.core.misc.ClickableLinkMovementMethod;
import com.zallarix.zmgamesdk.core.misc.JsonBuilder;
import com.zallarix.zmgamesdk.core.misc.log.Logger;

/**
 *
 * Description:
 *      切换帐号之前检查是否绑定
 *
 */
public class ChangeAccountUnbindCheckView extends BaseView {
    private static final int layoutId = R.layout.widget_change_account_unbind_check;

    /**
     * The first argument is stored as bindListener and runs after the bind link is clicked; any of
     * the three may be null.
     */
    public static ChangeAccountUnbindCheckView newInstance(View.OnClickListener extraListener,
                                                           View.OnClickListener cancelListener,
                                                           View.OnClickListener confirmListener) {
        return new ChangeAccountUnbindCheckView(extraListener, cancelListener, confirmListener);
    }

    private View.OnClickListener cancelListener = null, confirmListener = null, bindListener = null;
    private TextView bindHintTv = null, cancelTv = null, confirmTv = null;
    /**
     * Tied by the no-argument Handler constructor to the looper of the thread running createView.
     */
    private Handler countdownHandler = null;

    private ChangeAccountUnbindCheckView(View.OnClickListener bindListener, View.OnClickListener cancelListener,
                                         View.OnClickListener confirmListener) {
        super(layoutId);

        this.bindListener = bindListener;
        this.cancelListener = cancelListener;
        this.confirmListener = confirmListener;
    }

    @Override
    public View createView(@NonNull LayoutInflater inflater, @NonNull ViewGroup group) {
        super.createView(inflater, group);

        bindHintTv = (TextView) findViewById2(R.id.bindAccountHintTv);
        cancelTv = (TextView) findViewById2(R.id.cancelTv);
        confirmTv = (TextView) findViewById2(R.id.confirmTv);

        setupListeners();

        startCountdown();

        return getView();
    }

    private void setupListeners() {
        // 倒计时结束前确认按钮不可用，每秒递减一次
        countdownHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                int value = msg.what;
                // A code of 0 or below enables confirm with its plain label. A positive code such
                // as 3 shows "(3)" and schedules code 2 one second later.
                boolean available = value <= 0;
                confirmTv.setEnabled(available);

                if (!available) {
                    confirmTv.setText(getString2(R.string.confirm_to_change) + "(" + value + ")");

                    countdownHandler.sendEmptyMessageDelayed(value - 1, 1000L);
                } else {
                    confirmTv.setText(getString2(R.string.confirm_to_change));
                }
            }
        };

        bindHintTv.setMovementMethod(ClickableLinkMovementMethod.getInstance());
        bindHintTv.setHighlightColor(Color.TRANSPARENT);
        // Unlike the bind-check dialog, this link is added even when bindListener is null;
        // clicking it then only closes this view.
        bindHintTv.setText(JsonBuilder.concat(getString2(R.string.please_bind_account_in_case_of_lost_cause_the_easy_lost_of_unbind_visitor_account),
                "\u3000\u3000", JsonBuilder.clickableText(getString2(R.string.bind_account), getColor(R.color.cyanblue), true,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Logger.info("CAcctUBCView, bind click");
                                // Closing first keeps this dialog from staying over whatever page
                                // the bind listener opens.
                                getHost().closeView(ChangeAccountUnbindCheckView.this);
                                if (bindListener != null) {
                                    bindListener.onClick(v);
                                }
                            }
                        })));

        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.info("CAcctUBCView, cancel click");
                getHost().closeView(ChangeAccountUnbindCheckView.this);
                if (cancelListener != null) {
                    cancelListener.onClick(v);
                }
            }
        });

        confirmTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.info("CAcctUBCView, confirm click");
                getHost().closeView(ChangeAccountUnbindCheckView.this);
                if (confirmListener != null) {
                    confirmListener.onClick(v);
                }
            }
        });
    }

    private void startCountdown() {
        confirmTv.setEnabled(false);
        // Starts at 5 with no delay, so confirm becomes usable about five seconds after the view
        // is created.
        countdownHandler.sendEmptyMessageDelayed(5, 0L);
    }

    @Override
    public void release() {
        if (countdownHandler != null) {
            // Removes all queued countdown messages so none runs against views that are being
            // released.
            countdownHandler.removeCallbacksAndMessages(null);
        }
        super.release();
    }
}
