/*
 * Screen shown after a verification mail has been sent. It names the target address, offers a link
 * that opens the mailbox web page, and offers a resend link throttled by a 120-second cooldown.
 * The cooldown's start time is stored in RecordStore.RetryCooldown, so the wait carries over when
 * the view is created again. createView builds the texts and the Handler before checking the
 * remaining cooldown, because scheduleResendEnable posts to that Handler. A resend enters wait
 * state 1, and onResult only handles the code 10005 event with sub-code 4 while in that state.
 * release removes pending Handler messages so no timer fires after the view is gone.
 */
package com.zallarix.zmgamesdk.account.view;

import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zallarix.zmgamesdk.R;
import com.zallarix.zmgamesdk.account.callback2.RecordStore;
import com.zallarix.zmgamesdk.account.event.ErrorEvent;
import com.zallarix.zmgamesdk.account.net.AcctCenterNetUtil;
import com.zallarix.zmgamesdk.core.misc.ClickableLinkMovementMethod;
import com.zallarix.zmgamesdk.core.misc.JsonBuilder;
import com.zallarix.zmgamesdk.core.misc.TimeUtil;
import com.zallarix.zmgamesdk.core.misc.ToastUtil;
import com.zallarix.zmgamesdk.core.misc.log.Logger;
import com.zallarix.zmgamesdk.core.task.CodeHolder;

public class BindMailResultView extends SimpleAccountView {

    private static final int layoutRes = R.layout.view_show_bind_mail_result;

    private String email = "";
    private View.OnClickListener onBackListener = null;

    private TextView accountHintTv = null;
    private TextView goToMailTv = null;
    private TextView otherPlaceTv = null;

    /**
     * True unless a cooldown is running. scheduleResendEnable clears it, and the handler's delayed
     * message sets it again.
     */
    private boolean resendEnabled = true;
    private Handler handler = null;

//公开静态方法!

    public static BindMailResultView create(@NonNull String email, View.OnClickListener listener) {
        return new BindMailResultView(email, listener);
    }

//私有构造方法!

    private BindMailResultView(@NonNull String email, View.OnClickListener listener) {
        super(layoutRes);
        this.email = email;
        this.onBackListener = listener;
    }

//基类方法!

    @Override
    public View createView(@NonNull LayoutInflater inflater, @NonNull ViewGroup root) {
        super.createView(inflater, root);

        accountHintTv = (TextView) findViewById2(R.id.accountHintTv);
        goToMailTv = (TextView) findViewById2(R.id.goToMailHintTv);
        otherPlaceTv = (TextView) findViewById2(R.id.otherPlaceHintTv);
        setupTexts();

        setTitleRes(R.string.remind);

        // Asks the store how many seconds of the 120-second window are left; a positive value
        // blocks resending for that long.
        int leftSeconds = RecordStore.RetryCooldown.remainingSeconds(120);
        if (leftSeconds > 0)
            scheduleResendEnable(leftSeconds);    //时间没有到
        else
            RecordStore.RetryCooldown.resetOffset();    //当时间到达

        return getView();
    }

//私有方法!

    private void setupTexts() {
        //冷却结束后允许重新发送
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                BindMailResultView.this.resendEnabled = true;
                RecordStore.RetryCooldown.resetOffset();
            }
        };

        accountHintTv.setText(JsonBuilder.concat(getString2(R.string.verify_email_has_been_sent_to),
                JsonBuilder.clickableText(email, getColor(R.color.sdk_label_text_color), false, null)));

        goToMailTv.setMovementMethod(ClickableLinkMovementMethod.getInstance());
        // A highlight color of 0 is fully transparent, which hides the tap highlight on the
        // clickable span.
        goToMailTv.setHighlightColor(0x00);
        goToMailTv.setText(JsonBuilder.concat(getString2(R.string.verify_in_mailbox_to_finish_registering),
                JsonBuilder.clickableText(getString2(R.string.go_to_mailbox_right_now), getColor(R.color.sdk_label_text_color), true, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (TextUtils.isEmpty(email))
                            return;
                        //取邮箱@后面的域名
                        int pos = email.lastIndexOf("@");
                        String site = pos < 0 ? email : email.substring(pos+1);
                        String url = "http://mail." + site;
                        Logger.debug("BindMailAccountResultView, goToMail, click, url: %s", url);
                        getHost().showWebPage("邮箱界面", url);
                    }
                })));

        otherPlaceTv.setMovementMethod(ClickableLinkMovementMethod.getInstance());
        otherPlaceTv.setHighlightColor(0x00);
        // Html.fromHtml lets the string resource carry markup ahead of the clickable resend text.
        otherPlaceTv.setText(JsonBuilder.concat(Html.fromHtml(getString2(R.string.verify_email_may_in_other_place_hint_1)),
                JsonBuilder.clickableText(getString2(R.string.resend_email_for_verify), getColor(R.color.sdk_label_text_color), true, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Logger.debug("BindMailAccountResultView, resendMail, click, enabledFlag: " + BindMailResultView.this.resendEnabled);
                        // During a cooldown a tap only reminds the user to check the mailbox and
                        // sends nothing.
                        if (!BindMailResultView.this.resendEnabled) {
                            ToastUtil.show(R.string.verify_email_has_been_sent_please_check_in_mailbox);
                            return;
                        }
                        showWaitDialog(1);
                        AcctCenterNetUtil.resendActiveMail(email);
                    }
                })));
    }

    private void scheduleResendEnable(int leftSeconds) {
        //不让用户马上就可以点击
        resendEnabled = false;
        // The delay is in milliseconds: 70 seconds left gives 70000 ms. The handler ignores the
        // message's what value of 0.
        handler.sendEmptyMessageDelayed(0, leftSeconds * 1000);
    }

//基类方法!!

    @Override
    protected void onResult(CodeHolder event) {
        switch (event.getCode()) {
            case 10005:
                ErrorEvent subEvent = (ErrorEvent) event;
                // Only the result of this screen's own resend request is handled; other 10005
                // events pass untouched.
                if (isInState(1) && subEvent.getSubCode() == 4) {
                    cancelWaitDialog();
                    // A non-zero result code shows the server message; zero starts a new 120 s cooldown
                    // and stores its start.
                    if (subEvent.getResultCode() != 0)
                        showToast(subEvent.getMessage());
                    else {
                        RecordStore.RetryCooldown.setOffset(TimeUtil.now());
                        scheduleResendEnable(120);    //前端120秒重试一次
                        ToastUtil.show(R.string.success_to_resend_verify_email);
                    }
                }
                break;
        }
    }

    @Override
    protected void onBack() {
        Logger.info("bindMailRetView, onBack");
        // A supplied back listener replaces the default back behavior and receives the root view.
        if (onBackListener != null)
            onBackListener.onClick(getView());
        else
            super.onBack();
    }

    @Override
    public void release() {
        // Drops the pending cooldown message so it cannot run after release. The stored start time
        // stays, so a new view resumes the remaining wait.
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
        super.release();
    }
}
