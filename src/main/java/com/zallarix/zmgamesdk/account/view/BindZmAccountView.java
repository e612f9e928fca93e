/*
 * Shows a sign-in-and-bind form with the account field pre-filled from the given name and locked,
 * so the user types only the password. A login click checks the password, then the password-error
 * record, then the state machine's network state. If all pass, it shows a wait dialog and hands
 * the name and password to a BindAcctController that is created on first use. The controller
 * callback does not touch the UI: postResult wraps the outcome in a bind-result ErrorEvent on the
 * default EventBus. onResult reacts to ErrorEvents with message code 10005 and sub-code 5 while
 * the view is in state 1.
 */
package com.zallarix.zmgamesdk.account.view;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zallarix.zmgamesdk.R;
import com.zallarix.zmgamesdk.account.callback2.ErrorMessages;
import com.zallarix.zmgamesdk.account.callback2.LoginCallback;
import com.zallarix.zmgamesdk.account.callback2.RecordStore;
import com.zallarix.zmgamesdk.account.controller.BindAcctController;
import com.zallarix.zmgamesdk.account.event.ErrorEvent;
import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.data.AccountInfo;
import com.zallarix.zmgamesdk.core.login.LoginLauncher;
import com.zallarix.zmgamesdk.core.misc.ClickableLinkMovementMethod;
import com.zallarix.zmgamesdk.core.misc.JsonBuilder;
import com.zallarix.zmgamesdk.core.misc.ToastUtil;
import com.zallarix.zmgamesdk.core.misc.log.Logger;
import com.zallarix.zmgamesdk.core.task.CodeHolder;
import com.zallarix.zmgamesdk.widget.CommonInputLayout;

import org.greenrobot.eventbus.EventBus;

// 使用账号密码登录并且绑定账号
public class BindZmAccountView extends SimpleAccountView {
    private static final int layoutId = R.layout.view_bind_zm_account;

    /**
     * accountName may be null; it is only shown in the locked account field and passed unchanged
     * to the bind request and the success screens.
     */
    public static BindZmAccountView newInstance(@Nullable String accountName) {
        return new BindZmAccountView(accountName);
    }

    private String accountName = null;
    private CommonInputLayout accountInput = null,
            passwordInput = null;
    private View loginBtn = null;
    private TextView forgetPasswordTv = null;
    /**
     * Created on the first bind attempt that gets past all checks, then reused for later attempts
     * from this view.
     */
    private BindAcctController bindRequest = null;

    private BindZmAccountView(@Nullable String accountName) {
        super(layoutId);
        this.accountName = accountName;
    }

    @Override
    public View createView(@NonNull LayoutInflater inflater, @NonNull ViewGroup group) {
        super.createView(inflater, group);

        accountInput = (CommonInputLayout) findViewById2(R.id.accountInputLayout);
        passwordInput = (CommonInputLayout) findViewById2(R.id.passwordInputLayout);
        loginBtn = findViewById2(R.id.loginTv);
        forgetPasswordTv = (TextView) findViewById2(R.id.forgetPasswordTv);

        // Listeners are attached only after the lookups above, because initListeners dereferences
        // forgetPasswordTv and loginBtn.
        initListeners();

        setTitleRes(R.string.login_and_bind);

        passwordInput.setTextReadable(false);
        // The account cannot be edited here, so a bind always targets the name given to
        // newInstance.
        accountInput.setTextWritable(false);
        accountInput.setText(accountName);

        return getView();
    }

    private void initListeners() {
        forgetPasswordTv.setMovementMethod(ClickableLinkMovementMethod.getInstance());
        forgetPasswordTv.setHighlightColor(Color.TRANSPARENT);
        // The whole hint is one clickable span that opens the forget-password page on top of this
        // view.
        forgetPasswordTv.setText(JsonBuilder.clickableText(
                getString2(R.string.forget_password_hint),
                getColor(R.color.sdk_label_text_color), true, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Logger.debug("BindZmAccountView, getPassword, click.");

                        getHost().showView(ForgetPasswordView.create());
                    }
                }));

        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.debug("BindZmAccountView, login, click.");

                String password = passwordInput.getText();
                if (TextUtils.isEmpty(password)) {
                    ToastUtil.show(R.string.please_input_password);
                } else if (!password.matches("[\\w\\W]{6,16}")
                        || JsonBuilder.containsIllegalChars(password)) {
                    ToastUtil.show(R.string.password_format_error_hint);
                } else  if (!RecordStore.PasswordErrorRecord.isWindowExpired(10, 300)) {
                    ToastUtil.show(R.string.too_busy_for_login_please_retry_later);
                } else {
                    int netState = SDKCore.getInstance().getStateMachine().getState();
                    // In state 0 the current account, if any, is passed to LoginLauncher again and
                    // a network-error toast is shown. State 1 shows only the toast. Every other
                    // state goes on to bind.
                    if (netState == 0) {
                        AccountInfo info = SDKCore.getInstance().getCurrentAccount();
                        if (info != null) {
                            LoginLauncher.startLogin(info);
                        }
                        ToastUtil.show(R.string.network_error);
                    } else if (netState == 1) {
                        ToastUtil.show(R.string.network_error);
                    } else {
                        // Entering state 1 here is what lets onResult act on the result, since it
                        // ignores events unless isInState(1) holds.
                        showWaitDialog(1);

                        if (bindRequest == null) {
                            bindRequest = new BindAcctController();
                        }

                        bindRequest.bind(accountName, password, new LoginCallback() {
                            @Override
                            public void onSuccess(String uid) {
                                // Success is posted as code 0 with a null description, so the
                                // message comes from the code alone.
                                postResult(0, null);
                            }

                            @Override
                            public void onError(int code, String desc) {
                                postResult(code, desc);
                            }
                        });
                    }
                }
            }
        });
    }

    private void postResult(int code, String desc) {
        Logger.info("BindZmAccountView, postResult, code: " + code + ", desc: " + desc);
        // The display text is resolved before posting, so the event carries a ready message rather
        // than the raw description.
        String message = ErrorMessages.getMessage(code, desc);

        ErrorEvent event = ErrorEvent.createBindResult(code, message);
        EventBus.getDefault().post(event);
    }

    @Override
    protected void onResult(CodeHolder message) {
        switch (message.getCode()) {
            case 10005: {
                ErrorEvent event = (ErrorEvent) message;
                // Events with this code that arrive outside state 1, or that carry another
                // sub-code, are dropped and leave the wait dialog open.
                if (!isInState(1) || event.getSubCode() != 5) {
                    break;
                }

                cancelWaitDialog();
                int code = event.getResultCode();
                Logger.info("BindZMAcctView, receive msg, code: " + code);
                // Code 0 clears the password-error record and code 1 adds an error with argument
                // 10; other failure codes leave the record as it is.
                if (code == 0) {
                    RecordStore.PasswordErrorRecord.resetErrors();
                } else if (code == 1) {
                    RecordStore.PasswordErrorRecord.increaseError(10);
                }

                if (code == 0) {
                    // The string resource is a format whose placeholder receives accountName.
                    String content = String.format(getString2(R.string.the_account_has_been_bind_successfully), accountName);
                    getHost().showView(ShowResultView.create(getString2(R.string.success_to_bind),
                            R.drawable.zm_sdk_label_success_logo, content, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Confirming the success screen goes back to the
                                    // change-account start page for the same account instead of
                                    // returning to this form.
                                    getHost().backToView(PreChangeAccountView.create(accountName));
                                }
                            }));
                } else {
                    // Alongside the event's own message, an extra pair of code 115 and a
                    // bind-specific string resource is passed to getMessage.
                    String message1 = ErrorMessages.getMessage(code, event.getMessage(),
                            new int[]{115, R.string.zm_sdk_description_account_bind_by_process});
                    showToast(message1);
                }

                break;
            }
            default:
                break;
        }
    }
}
