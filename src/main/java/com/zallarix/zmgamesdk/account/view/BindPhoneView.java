/*
 * Form for binding a phone number: the user enters a number, requests an SMS or voice verification
 * code, then submits the code to bind. Each request sets a wait state (1 for SMS, 4 for voice, 3
 * for the bind), and onResult matches server events against it, skipping events that belong to no
 * pending request. A successful code send stores its time in RecordStore.ResendCooldown and starts
 * a once-per-second Handler countdown from 120. That countdown keeps the get-code button disabled
 * and holds back the voice-code link. On a successful bind, the host shows a result view whose
 * click reports the phone number to the PhoneBoundListener passed to create.
 */
package com.zallarix.zmgamesdk.account.view;

import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zallarix.zmgamesdk.R;
import com.zallarix.zmgamesdk.account.callback2.RecordStore;
import com.zallarix.zmgamesdk.account.controller.BindAcctController;
import com.zallarix.zmgamesdk.account.controller.CheckAcctController;
import com.zallarix.zmgamesdk.account.event.DetailEvent;
import com.zallarix.zmgamesdk.account.event.ErrorEvent;
import com.zallarix.zmgamesdk.account.net.BindPhoneProtocol;
import com.zallarix.zmgamesdk.account.task.VoiceVerifyView;
import com.zallarix.zmgamesdk.core.misc.ClickableLinkMovementMethod;
import com.zallarix.zmgamesdk.core.misc.JsonBuilder;
import com.zallarix.zmgamesdk.core.misc.TimeUtil;
import com.zallarix.zmgamesdk.core.misc.ToastUtil;
import com.zallarix.zmgamesdk.core.misc.log.Logger;
import com.zallarix.zmgamesdk.core.task.CodeHolder;
import com.zallarix.zmgamesdk.widget.CommonInputLayout;
import com.zallarix.zmgamesdk.widget.dialog.ViewBoundDialog;

public class BindPhoneView extends SimpleAccountView {

    private static final int layoutRes = R.layout.view_bind_phone;
    /**
     * Starts as 86 and is never reassigned in this class, so every request uses that code.
     */
    private String areaCode = "86";    //默认中国区
    /**
     * Stays empty here; createView only copies it into the phone field.
     */
    private String phone = "";

    private PhoneBoundListener listener = null;

    private EditText phoneEt = null;
    private EditText areaCodeEt;
    private TextView getCodeTv = null;
    private CommonInputLayout codeInput = null;
    private TextView cannotGetTv = null;
    private TextView confirmTv = null;

    private Handler countdownHandler = null;
    /**
     * Seconds left in the current countdown, 0 when idle; the voice-code link reads it to refuse
     * requests while a send is cooling down.
     */
    private int countdown = 0;

    private BindAcctController verifyHelper = null;
    private CheckAcctController accountBinder = null;

//公开静态方法!

    public static BindPhoneView create(PhoneBoundListener listener) {
        BindPhoneView result = new BindPhoneView();
        result.listener = listener;
        return result;
    }

//私有构造函数!!

    private BindPhoneView() {
        super(layoutRes);
        accountBinder = new CheckAcctController();
    }

//基类方法!

    @Override
    public View createView(@NonNull LayoutInflater inflater, @NonNull ViewGroup root) {
        super.createView(inflater, root);

        phoneEt = (EditText) findViewById2(R.id.input_phone);
        areaCodeEt = (EditText) findViewById2(R.id.input_phone_area);
        getCodeTv = (TextView) findViewById2(R.id.getVerifyCodeTv);
        codeInput = (CommonInputLayout) findViewById2(R.id.verifyCodeInputLayout);
        cannotGetTv = (TextView) findViewById2(R.id.cannotGetMessageHint);
        confirmTv = (TextView) findViewById2(R.id.confirmTv);
        setupListeners();

        setTitleRes(R.string.bind_phone);
        phoneEt.setText(phone);
        cannotGetTv.setVisibility(View.GONE);

        // Resumes a countdown left over from an earlier screen, because the send time lives in
        // RecordStore rather than in this view.
        int leftSeconds = RecordStore.ResendCooldown.remainingSeconds(120);
        if (leftSeconds > 0)
            startCountdown(leftSeconds);
        else
            RecordStore.ResendCooldown.resetOffset();

        return getView();
    }

//私有方法!

    private void setupListeners() {
        // Each message's what field carries the seconds left. The handler shows that value and
        // reposts what-1 one second later: 120, 119 and so on down to 0, which re-enables the
        // button and reveals the voice-code link.
        countdownHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                int leftSeconds = msg.what;
                countdown = leftSeconds;
                boolean alright = leftSeconds <= 0;
                getCodeTv.setEnabled(alright);
                if (alright)
                    getCodeTv.setText(R.string.get_verify_code);
                else
                    getCodeTv.setText(String.format(getString2(R.string.try_get_verify_code_until_x_seconds), leftSeconds));

                if (alright) {
                    cannotGetTv.setVisibility(View.VISIBLE);
                    // Clears the stored send time, so a view created after this starts without a
                    // countdown.
                    RecordStore.ResendCooldown.resetOffset();
                }
                else
                    countdownHandler.sendEmptyMessageDelayed(leftSeconds - 1, 1000);

            }
        };

        cannotGetTv.setMovementMethod(ClickableLinkMovementMethod.getInstance());
        cannotGetTv.setHighlightColor(0x00);
        cannotGetTv.setText(JsonBuilder.clickableText(getString2(R.string.cannot_get_message), getColor(R.color.cyanblue), true, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logger.debug("BindPhoneView, cannotGetMsg, click.");

                // Voice codes share the SMS cooldown, so the toast states how many seconds remain.
                if (countdown > 0) {
                    ToastUtil.show(String.format(getString2(R.string.try_get_voice_verify_code_until_x_seconds), countdown));
                } else {
                    final String phone = phoneEt.getText().toString();
                    // Same checks as the other buttons: the number must be non-empty and have 11
                    // digits starting 13 to 19, so 13812345678 passes and 12812345678 fails.
                    if (TextUtils.isEmpty(phone)) {
                        ToastUtil.show(R.string.please_input_cellphone);
                    } else if (!phone.matches("^(13|14|15|16|17|18|19)[0-9]{9}$")) {
                        ToastUtil.show(R.string.please_input_correct_cellphone);
                    } else {
                        // Opens a confirmation dialog; only its confirm click sends the voice-code
                        // request, type 3, under wait state 4.
                        new ViewBoundDialog(getHost().getActivity(), new VoiceVerifyView(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showWaitDialog(4);
                                String areaCode = BindPhoneView.this.areaCode != null ? BindPhoneView.this.areaCode : BindPhoneView.this.areaCodeEt.getText().toString();
                                String region = BindPhoneProtocol.countryCodeToRegion(areaCode);
                                if (region == null)
                                    ToastUtil.show(R.string.please_input_correct_cellphone_area);
                                BindPhoneProtocol.sendVerifyCode(areaCode, region, phone, 3);
                            }
                        })).showWithMode(2);
                    }
                }

            }
        }));

        getCodeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logger.debug("BindPhoneView, getVerifyCode, click.");
                setupKeyboardHiding();    //基类

                String phone = phoneEt.getText().toString();
                String areaCode = BindPhoneView.this.areaCode != null ? BindPhoneView.this.areaCode : BindPhoneView.this.areaCodeEt.getText().toString();
                if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(areaCode))
                    ToastUtil.show(R.string.please_input_cellphone);
                else if (!phone.matches("^(13|14|15|16|17|18|19)[0-9]{9}$"))
                    ToastUtil.show(R.string.please_input_correct_cellphone);
                else {
                    // State 1 marks the pending request as an SMS send, which onResult uses to
                    // pick the success toast.
                    showWaitDialog(1);
                    String region = BindPhoneProtocol.countryCodeToRegion(areaCode);

                    if (region == null)
                        ToastUtil.show(R.string.please_input_correct_cellphone_area);
                    BindPhoneProtocol.sendVerifyCode(areaCode, region, phone, 1);
                }

            }
        });

        confirmTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logger.debug("BindPhoneView, confirm, click.");

                String phone = BindPhoneView.this.phoneEt.getText().toString();
                String areaCode = BindPhoneView.this.areaCode != null ? BindPhoneView.this.areaCode : BindPhoneView.this.areaCodeEt.getText().toString();
                if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(areaCode))
                    ToastUtil.show(R.string.please_input_cellphone);
                else if (!phone.matches("^(13|14|15|16|17|18|19)[0-9]{9}$"))
                    ToastUtil.show(R.string.please_input_correct_cellphone);
                else {
                    String verifyCodeSt = BindPhoneView.this.codeInput.getText();
                    if (TextUtils.isEmpty(verifyCodeSt))
                        ToastUtil.show(R.string.please_input_verify_code);
                    else {
                        int verifyCode;
                        try {
                            // The code must parse as an int: "0123" is sent as 123, and text with
                            // non-digits shows an error toast with no request.
                            verifyCode = Integer.parseInt(verifyCodeSt);
                        } catch (Exception e) {
                            ToastUtil.show(R.string.verify_code_error);
                            return;
                        }

                        // State 3 ties the coming 10005 event with sub-code 5 to this submit.
                        showWaitDialog(3);
                        String region = BindPhoneProtocol.countryCodeToRegion(areaCode);

                        if (region == null)
                            ToastUtil.show(R.string.please_input_correct_cellphone_area);
                        BindPhoneProtocol.sendBindWithCode(areaCode, region, phone, verifyCode);
                    }
                }

            }
        });
    }

    private void startCountdown(int secondsLeft) {
        // The button is disabled at once, and the first tick is posted with no delay, so the label
        // shows the count immediately.
        getCodeTv.setEnabled(false);
        countdown = secondsLeft;
        countdownHandler.sendEmptyMessageDelayed(secondsLeft, 0);
    }

//基类方法!!

    @Override
    protected void onResult(CodeHolder event) {
        switch (event.getCode()) {
            case 10002:
                // FlagEvent and LabelledEvent share code 10002.
                if (!(event instanceof DetailEvent)) break;
                DetailEvent subEvent = (DetailEvent) event;
                // Only SMS (state 1) or voice (state 4) sends with sub-code 0 get past here.
                if ((!isInState(1) && !isInState(4)) || subEvent.getSubCode() != 0)
                    break;
                // Read before cancelWaitDialog resets the state to -1, which would make both state
                // checks false.
                boolean isSMS = isInState(1);
                cancelWaitDialog();
                if (subEvent.getResultCode() != 0)
                    showToast(subEvent.getMessage());
                else {
                    if (isSMS)
                        ToastUtil.show(R.string.verify_code_has_been_sent_please_check);
                    else
                        ToastUtil.show(R.string.voice_verify_code_has_been_sent_please_check);
                    // Storing the send time lets a re-created view resume the same countdown.
                    RecordStore.ResendCooldown.setOffset(TimeUtil.now());
                    startCountdown(120);    //前端120秒重试一次
                }
                break;
            case 10005:
                ErrorEvent subEvent2 = (ErrorEvent) event;
                // Only sub-code 5 is handled, and only while a bind submit is pending.
                switch (subEvent2.getSubCode()) {
                    case 5:
                        if (isInState(3)) {
                            cancelWaitDialog();
                            if (subEvent2.getResultCode() != 0)
                                showToast(subEvent2.getMessage());
                            else {
                                final String phone = phoneEt.getText().toString();
                                String hint = String.format(getString2(R.string.bind_phone_success), phone);
                                // Without a PhoneBoundListener the result view gets no click
                                // listener.
                                View.OnClickListener listener2 = this.listener == null ? null : new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        BindPhoneView.this.listener.onPhoneBound(phone);
                                    }
                                };
                                // The success hint shows the number read from the field when the
                                // result arrives.
                                getHost().showView(ShowResultView.create(getString2(R.string.bind_success), R.drawable.zm_sdk_label_success_logo, hint, listener2));
                            }
                        }
                        break;
                }
        }
    }

    @Override
    public void release() {
        // Stops the countdown so no tick touches released widgets; the stored send time remains
        // for a later view.
        if (countdownHandler != null)
            countdownHandler.removeCallbacksAndMessages(null);
        super.release();
    }

    /**
     * Receives the bound number when the user clicks in the success result view.
     */
    public interface PhoneBoundListener {
        void onPhoneBound(String phone);
    }
}
