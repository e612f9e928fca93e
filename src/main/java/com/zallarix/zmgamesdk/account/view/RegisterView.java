/*
 * Registers an account by mobile number with an SMS or voice verification code and a password. In
 * bind mode it then binds the new number to the current account. Button handlers validate input,
 * open a numbered wait state with showWaitDialog and start a network request. Results come back
 * through onResult, which uses isInState to match each result to the request that opened it. A
 * Handler drives a 120-second resend countdown whose start time is kept in RecordStore, so a
 * recreated view can resume it. Success leads to a ShowResultView, which can carry a login-now
 * action.
 */
package com.zallarix.zmgamesdk.account.view;

import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallarix.zmgamesdk.R;
import com.zallarix.zmgamesdk.account.callback2.ErrorMessages;
import com.zallarix.zmgamesdk.account.callback2.LoginCallback;
import com.zallarix.zmgamesdk.account.callback2.RecordStore;
import com.zallarix.zmgamesdk.account.controller.BindAcctController;
import com.zallarix.zmgamesdk.account.controller.CheckAcctController;
import com.zallarix.zmgamesdk.account.task.VoiceVerifyView;
import com.zallarix.zmgamesdk.account.event.DetailEvent;
import com.zallarix.zmgamesdk.account.event.ErrorEvent;
import com.zallarix.zmgamesdk.account.net.AcctCenterNetUtil;
import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.channel.ChannelMgr;
import com.zallarix.zmgamesdk.core.stat.StatsManager;
import com.zallarix.zmgamesdk.core.task.CodeHolder;
import com.zallarix.zmgamesdk.core.login.LoginLauncher;
import com.zallarix.zmgamesdk.core.misc.ClickableLinkMovementMethod;
import com.zallarix.zmgamesdk.core.misc.JsonBuilder;
import com.zallarix.zmgamesdk.core.misc.TimeUtil;
import com.zallarix.zmgamesdk.core.misc.ToastUtil;
import com.zallarix.zmgamesdk.core.misc.UrlConfig;
import com.zallarix.zmgamesdk.core.misc.checksum.Md5Utils;
import com.zallarix.zmgamesdk.core.misc.DebugLog;
import com.zallarix.zmgamesdk.core.data.AccountInfo;
import com.zallarix.zmgamesdk.widget.CommonInputLayout;
import com.zallarix.zmgamesdk.widget.dialog.ViewBoundDialog;

import org.greenrobot.eventbus.EventBus;

/**
 * 手机注册账号
 */
public class RegisterView extends SimpleAccountView{

    private static final int layoutId = R.layout.view_register_account;

    /**
     * Set only by setPhone. It switches the register button text, and after a successful
     * registration it binds instead of showing the result page and skips the stats call.
     */
    private boolean isBindMode = false;
    private boolean showLoginButton = false;    // 该注册是否需要点击后显示"立刻登录"按钮

    /**
     * Starts empty, and setPhone maps null to "". createView copies it into the account field.
     */
    private String prefilledAccount = "";
    /**
     * May be null. It is passed on to MailRegisterView, and result pages get an open-page action
     * only when it is set.
     */
    private OnPhoneNumberListener listener = null;
    private CommonInputLayout accountInputLayout = null;
    private TextView getVerifyCodeTv = null;
    private CommonInputLayout verifyCodeInputLayout = null;
    private TextView cannotGetMessageHint = null;
    private CommonInputLayout passwordInputLayout = null;
    private ImageView showPasswordIv = null;
    private TextView registerDocHintTv = null;
    private TextView registerTv = null;
    private TextView mailRegisterTv  = null;

    /**
     * Created in initListeners. Each message's what field holds the seconds left in the resend
     * countdown.
     */
    private Handler handler = null;
    /**
     * Mirrors the last countdown message. The voice-code link refuses requests while it is above
     * zero.
     */
    private int countdownSeconds = 0;
    private boolean passwordVisible = false;
    private TextView ageDocHintTv;
    private boolean hasRegistered = false;

    private BindAcctController accountBinder = null;
    /**
     * Created once in the constructor and shared by the SMS and voice paths to ask whether a
     * number is already registered.
     */
    private CheckAcctController accountRequester = null;

    public interface OnPhoneNumberListener{
        void onPhoneNumber(String phoneNumber);
    }

    /**
     * The only way to build the view. Chain setPhone and setShowLoginButton before createView,
     * because createView reads the fields they set.
     */
    public static RegisterView newInstance(OnPhoneNumberListener listener){
        RegisterView registerView = new RegisterView();
        registerView.listener = listener;
        return registerView;
    }

    private RegisterView(){
        super(layoutId);
        accountRequester = new CheckAcctController();
    }

    public RegisterView setShowLoginButton(){
        showLoginButton = true;
        return this;
    }

    /**
     * Enters bind mode whatever the value, so a null phone still binds but shows an empty field.
     */
    public RegisterView setPhone(String phone){
        isBindMode = true;
        prefilledAccount = phone;
        prefilledAccount = (prefilledAccount==null) ? "" : prefilledAccount;
        return this;
    }

    @Override
    public View createView(@NonNull LayoutInflater inflater, @NonNull ViewGroup container){
        super.createView(inflater, container);
        accountInputLayout = (CommonInputLayout) findViewById(R.id.accountInputLayout);
        getVerifyCodeTv = (TextView) findViewById(R.id.getVerifyCodeTv);
        verifyCodeInputLayout = (CommonInputLayout) findViewById(R.id.verifyCodeInputLayout);
        cannotGetMessageHint = (TextView) findViewById(R.id.cannotGetMessageHint);
        passwordInputLayout = (CommonInputLayout) findViewById(R.id.passwordInputLayout);
        showPasswordIv = (ImageView) findViewById(R.id.showPasswordIv);
        registerDocHintTv = (TextView) findViewById(R.id.registerDocHintTv);
        registerTv = (TextView) findViewById(R.id.registerTv);
        ageDocHintTv = (TextView) findViewById(R.id.ageDocHintTv);

        mailRegisterTv = (TextView) findViewById(R.id.mailRegisterTv);

        // Must run before the countdown is resumed below, because startCountdown posts to the
        // handler created here.
        initListeners();

        setTitleRes(R.string.register_account);

        accountInputLayout.setText(prefilledAccount);
        // The voice-code hint stays hidden until a countdown finishes.
        cannotGetMessageHint.setVisibility(View.GONE);
        // The password starts masked, matching passwordVisible being false.
        passwordInputLayout.setTextReadable(false);
        registerTv.setText(isBindMode ? R.string.register_and_bind : R.string.register_right_now);
        ageDocHintTv.setVisibility(ChannelMgr.isChannleSupportLogin()?View.GONE:View.VISIBLE);

        // Asks the stored cooldown how many of 120 seconds remain. A positive count such as 45
        // resumes the countdown at 45. Otherwise the stored offset is cleared so the next send
        // starts fresh.
        int remaining = RecordStore.ResendCooldown.remainingSeconds(120);
        if(remaining>0){
            startCountdown(remaining);
        }else{
            RecordStore.ResendCooldown.resetOffset();
        }

        return getView();
    }

    private void initListeners(){

        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // The handler reposts itself with one second less after 1000 ms until it reaches
                // 0. For example, startCountdown(3) yields messages 3, 2, 1, 0 about a second
                // apart.
                int seconds = msg.what;
                countdownSeconds = seconds;

                // Zero or below ends the countdown: the button is re-enabled with its default
                // text, the voice-code hint appears and the stored offset is cleared.
                boolean enabled = seconds<=0;

                getVerifyCodeTv.setEnabled(enabled);

                if(enabled){
                    getVerifyCodeTv.setText(R.string.get_verify_code);
                }else{
                    String text = String.format(getString(R.string.try_get_verify_code_until_x_seconds), seconds);
                    getVerifyCodeTv.setText(text);
                }

                if(enabled){
                    cannotGetMessageHint.setVisibility(View.VISIBLE);
                    RecordStore.ResendCooldown.resetOffset();
                }else{
                    /*each second*/
                    handler.sendEmptyMessageDelayed(seconds-1, 1000);
                }
            }
        };

        cannotGetMessageHint.setMovementMethod(ClickableLinkMovementMethod.getInstance());
        cannotGetMessageHint.setHighlightColor(Color.TRANSPARENT);
        // The voice-code link refuses while a countdown runs. It then validates the phone and
        // checks whether it is registered, and only an unregistered number gets the voice
        // confirmation dialog.
        CharSequence cannotGetTip = JsonBuilder.clickableText(getString(R.string.cannot_get_message), getColor(R.color.cyanblue), true, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DebugLog.debug("RegisterView, cannotGetMsg, click.");
                if(countdownSeconds > 0){
                    String text = String.format(getString(R.string.try_get_voice_verify_code_until_x_seconds), countdownSeconds);
                    ToastUtil.show(text);
                }else{
                    final String phone = accountInputLayout.getText();
                    if(TextUtils.isEmpty(phone)){
                        ToastUtil.show(R.string.please_input_cellphone);
                    }else if(!phone.matches("^(13|14|15|16|17|18|19)[0-9]{9}$")){
                        ToastUtil.show(R.string.please_input_correct_cellphone);
                    }else{
                        // Wait state 5 covers only the existence check. It is cancelled on every
                        // result before any dialog opens.
                        showWaitDialog(5);
                        accountRequester.check(phone, new CheckAcctController.CheckAcctCallback() {
                            @Override
                            public void onResult(int code, String message, boolean exist) {
                                cancelWaitDialog();
                                // Code 0 from the check means the number already exists, so the
                                // user is told to log in instead of getting a code.
                                if(code==0){
                                    ToastUtil.show(R.string.you_can_login_directly_since_this_account_has_been_registered);
                                }else{
                                    VoiceVerifyView confirmView = new VoiceVerifyView(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // The voice request uses wait state 4 and false as its
                                            // second argument. onResult treats state 4 as a voice
                                            // code having been sent.
                                            showWaitDialog(4);
                                            AcctCenterNetUtil.requestSmsCode(phone, false);
                                        }
                                    });
                                    ViewBoundDialog verifyDialog = new ViewBoundDialog(getHost().getActivity(), confirmView);
                                    verifyDialog.showWithMode(2);
                                }
                            }
                        });
                    }
                }
            }
        });
        cannotGetMessageHint.setText(cannotGetTip);

        registerDocHintTv.setMovementMethod(ClickableLinkMovementMethod.getInstance());
        registerDocHintTv.setHighlightColor(Color.TRANSPARENT);
        registerDocHintTv.setText(JsonBuilder.concat(getString(R.string.register_means_agree_on),
                JsonBuilder.clickableText(getString(R.string.service_rule), getColor(R.color.sdk_label_text_color), true, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DebugLog.debug("RegisterView, registerDoc, click.");
                getHost().showWebPage("服务条款", UrlConfig.getServiceTermsUrl());
            }
        })));

        mailRegisterTv.setMovementMethod(ClickableLinkMovementMethod.getInstance());
        mailRegisterTv.setHighlightColor(Color.TRANSPARENT);
        CharSequence docHint = JsonBuilder.clickableText(getString(R.string.mail_register_hint), getColor(R.color.sdk_label_text_color), true, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DebugLog.debug("RegisterView, mailRegister, click.");
                // Switches to email registration, passing the bind mode, an empty string and the
                // same listener.
                getHost().showView(MailRegisterView.newInstance(isBindMode, "", listener));
            }
        });
        mailRegisterTv.setText(docHint);

        getVerifyCodeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DebugLog.debug("RegisterView, getVerifyCode, click.");
                setupKeyboardHiding();
                final String phone = accountInputLayout.getText();
                if(TextUtils.isEmpty(phone)){
                    ToastUtil.show(R.string.please_input_cellphone);
                }else if(!phone.matches("^(13|14|15|16|17|18|19)[0-9]{9}$")){
                    ToastUtil.show(R.string.please_input_correct_cellphone);
                }else{

                    // Wait state 1 stays open through both the existence check and the SMS
                    // request. It is cancelled here only when the number is already registered;
                    // otherwise onResult cancels it when the send result arrives.
                    showWaitDialog(1);
                    accountRequester.check(phone, new CheckAcctController.CheckAcctCallback() {
                        @Override
                        public void onResult(int code, String message, boolean exist) {
                            if(code==0){
                                cancelWaitDialog();
                                ToastUtil.show(R.string.you_can_login_directly_since_this_account_has_been_registered);
                            }else{
                                AcctCenterNetUtil.requestSmsCode(phone, true);
                            }
                        }
                    });
                }
            }
        });

        showPasswordIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles the flag, the eye icon and the field's readability together so they stay
                // in step.
                passwordVisible = !passwordVisible;
                DebugLog.debug("RegisterView, showPassword, click, "+passwordVisible);
                showPasswordIv.setImageResource(passwordVisible ? R.drawable.zm_sdk_icon_password_visible : R.drawable.zm_sdk_icon_password_invisible);
                passwordInputLayout.setTextReadable(passwordVisible);
            }
        });

        // Checks phone, then code, then password, and shows only the first problem found.
        registerTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DebugLog.debug("RegisterView, register, click.");
                final String phone = accountInputLayout.getText();
                if(TextUtils.isEmpty(phone)){
                    ToastUtil.show(R.string.please_input_cellphone);
                }else if(!phone.matches("^(13|14|15|16|17|18|19)[0-9]{9}$")){
                    ToastUtil.show(R.string.please_input_correct_cellphone);
                }else{
                    String verifyCode = verifyCodeInputLayout.getText();
                    if(TextUtils.isEmpty(verifyCode)){
                        ToastUtil.show(R.string.please_input_verify_code);
                    }else{
                        String password = passwordInputLayout.getText();
                        if(TextUtils.isEmpty(password)){
                            ToastUtil.show(R.string.please_input_password);
                        }else if(!password.matches("[0-9A-Za-z]{6,16}")){
                            ToastUtil.show(R.string.zm_sdk_description_password_format_error);
                        }else{
                            // Registration sends the hex MD5 of the password. The typed text stays
                            // in the field and is read again later for binding and auto-login.
                            String md5Password = Md5Utils.md5Hex(password);
                            showWaitDialog(2);
                            AcctCenterNetUtil.registerPhone(phone, md5Password, verifyCode);
                        }
                    }
                }
            }
        });
    }

    /**
     * Disables the button at once and posts the first message with no delay, so the full count
     * shows immediately. The handler does the rest.
     */
    private void startCountdown(int seconds){
        getVerifyCodeTv.setEnabled(false);
        countdownSeconds = seconds;
        handler.sendEmptyMessageDelayed(seconds, 0);
    }

    /**
     * The controller is created lazily and reused. The outcome is posted on the default EventBus
     * rather than handled here.
     */
    private void bindAccount(final String phone, final String password){
        if(accountBinder==null){
            accountBinder = new BindAcctController();
        }

        LoginCallback callback = new LoginCallback() {
            @Override
            public void onSuccess(String account) {
                EventBus.getDefault().post(ErrorEvent.createBindResult(0, null));
            }

            @Override
            public void onError(int code, String message) {
                // Every failure is posted as 1000005 with its mapped message, whatever code and
                // message were received.
                String errorMsg = ErrorMessages.getMessage(1000005, null);
                EventBus.getDefault().post(ErrorEvent.createBindResult(1000005, errorMsg));
            }
        };

        accountBinder.bind(phone, password, callback);
    }

    @Override
    protected void onResult(CodeHolder result) {
        // Only result codes 10002 and 10005 are handled; anything else is ignored.
        switch (result.getCode()){
            case 10002:
                // FlagEvent and LabelledEvent share code 10002.
                if (!(result instanceof DetailEvent)) break;
                DetailEvent detailEvent = (DetailEvent) result;

                // Only a subcode-0 result counts as a send result, and only while waiting in state
                // 1 (SMS) or state 4 (voice). Which of the two applies is captured before
                // cancelWaitDialog is called.
                if((isInState(1) || isInState(4)) && detailEvent.getSubCode() == 0){
                    final boolean isSending = isInState(1);
                    cancelWaitDialog();

                    if(detailEvent.getResultCode() != 0){
                        showToast(detailEvent.getMessage());
                    }else{
                        if(isSending){
                            ToastUtil.show(R.string.verify_code_has_been_sent_please_check);
                        }else{
                            ToastUtil.show(R.string.voice_verify_code_has_been_sent_please_check);
                        }

                        // On success the send time is stored before the 120-second countdown
                        // starts. This is what lets createView resume the countdown later.
                        RecordStore.ResendCooldown.setOffset(TimeUtil.now());

                        startCountdown(120);
                    }
                }

                break;
            case 10005:
                // Any 10005 result is cast to ErrorEvent. Subcode 2 is a registration result and
                // subcode 5 is a bind result.
                ErrorEvent errorEvent = (ErrorEvent)result;

                switch(errorEvent.getSubCode()){
                    case 2:

                        // Registration results apply only while waiting in state 2, which the
                        // register button sets.
                        if(isInState(2)){
                            cancelWaitDialog();

                            if(errorEvent.getResultCode() != 0){
                                showToast(ErrorMessages.getMessage(errorEvent.getResultCode(), null));
                            }else{
                                hasRegistered = true;
                                final String phone = accountInputLayout.getText();
                                // Stats are recorded only for plain registration, not in bind
                                // mode.
                                if(!isBindMode) StatsManager.getInstance().addPacker(phone);
                                final String password = passwordInputLayout.getText();

                                if(isBindMode){
                                    // In bind mode the SDK state machine decides. States 0 and 1
                                    // show a network error, and state 0 also restarts login with
                                    // the current account if there is one. Any other state binds
                                    // the new number using the plain password.
                                    int state = SDKCore.getInstance().getStateMachine().getState();
                                    if (state == 0) {
                                        AccountInfo alreadyOpenPage = SDKCore.getInstance().getCurrentAccount();
                                        if (alreadyOpenPage != null) {
                                            LoginLauncher.startLogin(alreadyOpenPage);
                                        }
                                        ToastUtil.show(R.string.network_error);
                                    }else if(state == 1){
                                        ToastUtil.show(R.string.network_error);
                                    }else{
                                        showWaitDialog(3);
                                        bindAccount(phone, password);
                                    }
                                }else{
                                    String hint = getString(R.string.has_been_register_successfully_this_number_can_be_used_to_login_in_game);
                                    hint = String.format(hint, phone);

                                    // Null unless a listener was supplied. When set, the result
                                    // page can hand the phone number back through it.
                                    View.OnClickListener openPageButton = null;
                                    if(listener!=null){
                                        openPageButton = new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                listener.onPhoneNumber(phone);
                                            }
                                        };
                                    }

                                    // With showLoginButton, the result page adds a login-now
                                    // action. It goes back to a LoginView set to log in
                                    // automatically with the new phone and password.
                                    if(showLoginButton){
                                        View.OnClickListener closeButton = new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                getHost().backToView(LoginView.createWithAutoLogin(phone, password));
                                            }
                                        };
                                        getHost().showView(ShowResultView.createWithAction(
                                                getString(R.string.register_account),
                                                hint,
                                                openPageButton,
                                                getString(R.string.login_right_now),
                                                closeButton));
                                    }else{
                                        getHost().showView(ShowResultView.create(
                                                getString(R.string.register_account),
                                                R.drawable.zm_sdk_label_success_logo,
                                                hint,
                                                openPageButton));
                                    }
                                }
                            }
                        }

                        break;

                    case 5:
                        // Bind results apply only while waiting in state 3, which is set just
                        // before bindAccount.
                        if(isInState(3)){
                            cancelWaitDialog();

                            if(errorEvent.getResultCode() != 0){
                                showToast(errorEvent.getMessage());
                            }else{
                                final String phone = accountInputLayout.getText();
                                String text = String.format(getString(R.string.has_been_bind_successfully_this_number_can_be_used_to_login_in_game), phone);

                                View.OnClickListener openPageButton = null;

                                if(listener!=null){
                                    openPageButton = new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            listener.onPhoneNumber(phone);
                                        }
                                    };
                                }

                                getHost().showView(ShowResultView.create(
                                        getString(R.string.register_account),
                                        R.drawable.zm_sdk_label_success_logo,
                                        text,
                                        openPageButton));
                            }

                        }
                        break;
                }

                break;
        }
    }

    @Override
    public void release(){
        // Removing pending messages stops the countdown from updating views after release. The
        // handler is null if createView never ran.
        if(handler != null){
            handler.removeCallbacksAndMessages(null);
        }
        super.release();
    }
}
