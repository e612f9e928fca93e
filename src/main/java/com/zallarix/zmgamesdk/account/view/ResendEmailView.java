/*
 * Shows a form where the user enters an email address and asks for the verification mail to be
 * sent again, with a 120-second cooldown between sends. createView fills the input and builds the
 * countdown Handler through bindListeners. If a stored cooldown is still running, it resumes the
 * countdown. A click validates the address, checks the account with CheckAcctController, and then
 * either shows a toast or calls AcctCenterNetUtil.resendActiveMail. onResult picks up the send
 * result, closes the wait dialog, and on success stores the current time with
 * RecordStore.RetryCooldown and restarts the countdown. Each Handler message carries the seconds
 * left in msg.what.
 */
package com.zallarix.zmgamesdk.account.view;

import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zallarix.zmgamesdk.R;
import com.zallarix.zmgamesdk.account.callback2.RecordStore;
import com.zallarix.zmgamesdk.account.controller.CheckAcctController;
import com.zallarix.zmgamesdk.account.event.ErrorEvent;
import com.zallarix.zmgamesdk.account.net.AcctCenterNetUtil;
import com.zallarix.zmgamesdk.core.misc.TimeUtil;
import com.zallarix.zmgamesdk.core.misc.ToastUtil;
import com.zallarix.zmgamesdk.core.misc.log.Logger;
import com.zallarix.zmgamesdk.core.task.CodeHolder;
import com.zallarix.zmgamesdk.widget.CommonInputLayout;

/**
 * 重新发送验证邮件
 *
 */
public class ResendEmailView extends SimpleAccountView {

    private static final int layoutId = R.layout.view_resend_email;
    /**
     * Defaults to an empty string so that emailInput.setText never receives null; the constructor
     * keeps this default when it is given null.
     */
    private String email = "";

    private CommonInputLayout emailInput = null;
    private TextView sendButton = null;
    /**
     * Created in bindListeners, so startCountdown works only once createView has run.
     */
    private Handler handler = null;
    private CheckAcctController presenter = null;

    public static ResendEmailView create(@Nullable String email) {
        return new ResendEmailView(email);
    }

    private ResendEmailView(String email) {

        super(layoutId);
        this.email = (email == null) ? this.email : email;
        presenter = new CheckAcctController();
    }

    @Override
    public View createView(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {

        super.createView(inflater, parent);

        emailInput = findViewById(R.id.accountInputLayout);
        sendButton = findViewById(R.id.sendTv);
        TextView resendText = findViewById(R.id.resendHintTv);

        // Must run before startCountdown below, because it creates the handler that the countdown
        // posts to.
        bindListeners();

        setTitleRes(R.string.resend_verify_email);

        emailInput.setText(email);
        resendText.setText(Html.fromHtml(getString(R.string.resend_verify_email_hint)));

        // Seconds left of a 120-second cooldown, measured from the offset that onResult stores
        // after a successful send; reopening the view 30 seconds after a send gives 90.
        int remain = RecordStore.RetryCooldown.remainingSeconds(120);

        // Zero or less means the cooldown has ended, so the stored offset is cleared; otherwise
        // the countdown resumes from the remaining seconds.
        if (remain <= 0) {
            RecordStore.RetryCooldown.resetOffset();
        } else {
            startCountdown(remain);
        }

        return getView();
    }

    private void bindListeners() {

        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {

                // msg.what is the number of seconds left; at 0 or below the button is enabled
                // again and shows the plain send label.
                boolean cur = msg.what <= 0;

                sendButton.setEnabled(cur);

                if (cur) {
                    sendButton.setText(R.string.send);
                } else {
                    sendButton.setText(String.format(getString(R.string.retry_after_x_seconds), msg.what));
                }

                // 循环处理
                if (!cur) {
                    // Each message posts the next one a second later with one less, for example 3,
                    // 2, 1, 0; the 0 message stops the chain and clears the stored offset.
                    handler.sendEmptyMessageDelayed(msg.what - 1, 1000);
                }
                // 结束查询
                else {
                    RecordStore.RetryCooldown.resetOffset();
                }
            }
        };

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.debug("ResendEmailView, send, click.");

                // Checks run in order (empty, format, excluded domain), and each one stops with a
                // toast before any network call.
                final String acct = emailInput.getText();
                if (TextUtils.isEmpty(acct)) {
                    ToastUtil.show(R.string.please_input_your_email);
                    return;
                }

                // 检查账号合法性
                if (!acct.matches("[a-zA-Z0-9\\._-]+@[a-zA-Z0-9\\._-]+\\.[a-zA-Z]{2,}")) {
                    ToastUtil.show(R.string.please_input_correct_account);
                    return;
                }

                // 添加去除zm邮箱验证的逻辑
                if (acct.endsWith("@mail.example")) {
                    ToastUtil.show(R.string.zm_mail_no_need_to_verify_you_can_login_in_game);
                    return;
                }

                // State 1 is the value onResult checks with isInState(1) before it accepts a send
                // result.
                showWaitDialog(1);

                // 检查账号是否存在
                presenter.check(acct, new CheckAcctController.CheckAcctCallback() {
                    @Override
                    public void onResult(int subCode, String msg, boolean exist) {
                        // 没有注册,
                        if (subCode == 10300) {
                            cancelWaitDialog();
                            ToastUtil.show(R.string.current_mail_does_not_register_please_register_first);
                        }
                        // 查询出错,
                        else if (subCode != 0) {
                            AcctCenterNetUtil.resendActiveMail(acct);
                        }
                        // 已验证
                        else if (exist) {
                            cancelWaitDialog();
                            ToastUtil.show(R.string.zm_sdk_description_mail_has_been_verify);
                        }
                        // 请求发送
                        else {
                            AcctCenterNetUtil.resendActiveMail(acct);
                        }
                    }
                });
            }
        });
    }

    private void startCountdown(int remain) {
        // Disabled at once so the button can't be clicked before the first message arrives.
        sendButton.setEnabled(false);
        // 立即发送第一条消息, 然后每隔1秒发送一次
        handler.sendEmptyMessageDelayed(remain, 0);
    }

    /**
     * Handles only event code 10005 with sub code 4 while in state 1. A non-zero result code shows
     * the server message; zero stores now as the cooldown start and counts down from 120, the same
     * length createView checks.
     */
    @Override
    protected void onResult(CodeHolder event) {

        switch (event.getCode()) {

            // 账号操作事件
            case 10005: {
                ErrorEvent err = (ErrorEvent) event;

                // 重新发送验证邮件
                if (isInState(1) && err.getSubCode() == 4) {

                    cancelWaitDialog();

                    // 发送失败
                    if (err.getResultCode() != 0) {
                        showToast(err.getMessage());
                    }
                    // 发送成功
                    else {
                        RecordStore.RetryCooldown.setOffset(TimeUtil.now());
                        startCountdown(120);
                        ToastUtil.show(R.string.mail_has_been_sent_please_check);
                    }
                }
            }
            break;
        }
    }

    @Override
    public void release() {
        if (handler != null) {
            // Drops the pending countdown message so the chain stops and no longer touches the
            // released views.
            handler.removeCallbacksAndMessages(null);
        }
        super.release();
    }
}
