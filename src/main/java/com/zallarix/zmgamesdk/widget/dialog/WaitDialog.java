package com.zallarix.zmgamesdk.widget.dialog;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zallarix.zmgamesdk.R;
import com.zallarix.zmgamesdk.core.misc.log.Logger;

import java.util.Timer;
import java.util.TimerTask;

public class WaitDialog extends BaseDialog {
    private static final int LAYOUT_WAIT = R.layout.layout_wait;
    private TextView hintView = null;
    private long startTime = 0;
    private Timer timer = null;
    private int repeatCount = 0;
    private Handler timeoutHandler = null;

    public interface TimeoutCallback {
        boolean shouldDismiss();
    }

    public WaitDialog(Activity ctx) {
        super(ctx, true, true);
        View view = ctx.getLayoutInflater().inflate(LAYOUT_WAIT, null);
        hintView = (TextView) view.findViewById(R.id.tv_hint);
        setContentView(view);
    }

    /*如果重复次数<0代表需要一直发送超时消息,否则只在当前次数小于重复次数时继续发送*/
    private boolean shouldRepeat(int curCount) {
        return repeatCount < 0 || curCount < repeatCount;
    }

    protected void onHintChanged(String hint) {
    }

    @Override
    public void setMessage(int resId) {
        hintView.setVisibility(View.VISIBLE);
        hintView.setText(resId);
    }

    @Override
    public void setMessage(CharSequence message) {
        hintView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
        hintView.setText(message);
    }

    private void scheduleTimeout(final int ms, final int curCount, final TimeoutCallback callback) {
        // Only one timeout is ever pending. With ms at 0 or below, the dialog waits until
        // something dismisses it.
        cancelTimer();
        if (ms > 0) {
            // Timer runs on its own thread. This handler moves the check and the dismiss onto the
            // main thread.
            timeoutHandler = new Handler(activity.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == 0) {
                        boolean shouldDismiss = true;
                        // On timeout, a finishing activity or a null callback always dismisses the
                        // dialog.
                        if (!activity.isFinishing() && null != callback) {
                            shouldDismiss = callback.shouldDismiss();
                        }

                        Logger.info("waitDialog, timeout, dismiss=" + shouldDismiss + ", curCount=" + curCount + ", repeating=" + repeatCount);
                        if (shouldDismiss) {
                            dismiss(); //关闭掉这个弹出层
                        } else if (shouldRepeat(curCount)) {
                            scheduleTimeout(ms, curCount + 1, callback); //继续看看
                        }
                    }
                }
            };
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // cancelTimer clears the handler, so a task that fires after cancellation
                    // sends nothing.
                    if (null != timeoutHandler) {
                        timeoutHandler.sendEmptyMessage(0);
                    }
                }
            }, ms);
        }
    }

    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
            timeoutHandler = null;
        }
    }

    public void show(String hint, int ms, TimeoutCallback callback) {
        if (!TextUtils.isEmpty(hint)) {
            setMessage(hint);
        }
        onHintChanged(hint);
        // Mode 0 means the user cannot dismiss the wait dialog with Back or an outside touch.
        showWithMode(0);
        scheduleTimeout(ms, 0, callback);

        startTime = System.currentTimeMillis();
        Logger.info("waitDialog, display DIALOG_timing");
    }

    @Override
    protected void onDismissed() {
        // Any dismissal stops the timeout chain. startTime from show() gives the elapsed time
        // logged here.
        cancelTimer();
        long endTime = System.currentTimeMillis();
        Logger.info("waitDialog, dismiss dialog, time cost=" + (endTime - startTime) + "ms.");
    }

}
