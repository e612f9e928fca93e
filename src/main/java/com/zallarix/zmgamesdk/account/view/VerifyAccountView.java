/*
 * Checks the password for a known account name. The password must be non-empty, 6 to 16 characters
 * and free of illegal characters. It is then gated by the password-error record's time window and
 * sent as MD5 hex with the account to LoginLauncher, while a wait dialog in state 1 is shown.
 * onResult acts only on code 10001 in state 1 with sub-code 0. It closes the dialog, resets or
 * increments the error record, and then either posts StatusEvent 1 to the host or shows the event
 * message. Links lead to password recovery, registration and account switching.
 */
package com.zallarix.zmgamesdk.account.view;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zallarix.zmgamesdk.R;
import com.zallarix.zmgamesdk.account.callback2.RecordStore;
import com.zallarix.zmgamesdk.account.event.StatusEvent;
import com.zallarix.zmgamesdk.account.event.TypedEvent;
import com.zallarix.zmgamesdk.core.channel.ChannelMgr;
import com.zallarix.zmgamesdk.core.login.LoginLauncher;
import com.zallarix.zmgamesdk.core.misc.JsonBuilder;
import com.zallarix.zmgamesdk.core.misc.ToastUtil;
import com.zallarix.zmgamesdk.core.misc.checksum.Md5Utils;
import com.zallarix.zmgamesdk.core.misc.log.Logger;
import com.zallarix.zmgamesdk.core.task.CodeHolder;
import com.zallarix.zmgamesdk.widget.CommonInputLayout;

public class VerifyAccountView extends SimpleAccountView {
    private static final int layoutId = R.layout.view_verify_account;

    /**
     * Shown in accountText and sent as the login name. It is also handed to the new instance
     * created after registration.
     */
    private String accountName = "";

    private TextView accountText = null;
    private CommonInputLayout passwordInput = null;
    private View nextStepButton = null;
    private View passwordLayout = null;
    private View registerLayout = null;
    private View changeAccountLayout = null;
    private View bottomLayout = null;

    public static VerifyAccountView newInstance(String acctName) {
        return new VerifyAccountView(acctName);
    }

    private VerifyAccountView(String acctName) {
        super(layoutId);
        this.accountName = acctName;
    }

    @Override
    public View createView(@NonNull LayoutInflater inflater, @NonNull ViewGroup group) {
        super.createView(inflater, group);

        // 绑定
        accountText = (TextView) this.findViewById(R.id.accountTv);
        passwordInput = (CommonInputLayout) this.findViewById(R.id.passwordInputLayout);
        nextStepButton = this.findViewById(R.id.nextStepTv);
        passwordLayout = this.findViewById(R.id.getPassLayout);
        registerLayout = this.findViewById(R.id.registerLayout);
        changeAccountLayout = this.findViewById(R.id.changeAccountLayout);
        bottomLayout = this.findViewById(R.id.bottomLayout);

        this.bindClickListeners();

        // 初始化
        this.setTitleRes(R.string.verify_account);
        passwordInput.setTextReadable(false);
        accountText.setText(accountName);
        boolean isChnlSupportLogin = ChannelMgr.isChannleSupportLogin();
        // When the channel supports login, the bottom links are made INVISIBLE rather than GONE,
        // so their space stays in the layout.
        bottomLayout.setVisibility(isChnlSupportLogin ? View.INVISIBLE : View.VISIBLE);

        return this.getView();
    }

    private void bindClickListeners() {
        // 找回密码
        passwordLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.debug("VerifyAcctView, getPwd, click.");
                getHost().showView(ForgetPasswordView.create());
            }
        });

        // 注册
        registerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.debug("VerifyAcctView, register, click.");
                getHost().showView(RegisterView.newInstance(new RegisterView.OnPhoneNumberListener() {
                    @Override
                    public void onPhoneNumber(String phoneNumber) {
                        // Once registration reports a phone number, the host goes back to a new
                        // VerifyAccountView for the same account name.
                        getHost().backToView(VerifyAccountView.newInstance(accountName));
                    }
                }));
            }
        });

        // 切换账号
        changeAccountLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.debug("VerifyAcctView, changeAcct, click.");
                getHost().showView(ChangeAccountView.newInstance());
            }
        });

        // 点击下一步，进行登录
        nextStepButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.debug("VerifyAcctView, nextStep, click.");
                String strPsw = passwordInput.getText();
                if (TextUtils.isEmpty(strPsw)) {    // 密码为空的情况，先行提醒
                    ToastUtil.show(R.string.please_input_password);
                } else if (!strPsw.matches("[\\w\\W]{6,16}")  // 长度不符或未通过校验的都不符合密码格式
                        || JsonBuilder.containsIllegalChars(strPsw)) {
                    ToastUtil.show(R.string.password_format_error_hint);
                } else { // 利用账号信息及密码进行登录
                    // While the window has not expired, the busy toast is shown and no login
                    // request is sent.
                    if(!RecordStore.PasswordErrorRecord.isWindowExpired(10, 300)){  // 判断是否过了时间窗口
                        ToastUtil.show(R.string.too_busy_for_login_please_retry_later);
                    }else {
                        // Entering state 1 here is what lets onResult's isInState(1) check accept
                        // the login result.
                        showWaitDialog(1);
                        // Only the MD5 hex of the password is sent. The plain text is not stored
                        // in any field.
                        LoginLauncher.startTypedLogin(accountName, Md5Utils.md5Hex(strPsw));
                    }
                }
            }
        });
    }

    @Override
    protected void onResult(CodeHolder result) {
        switch (result.getCode()) {
            case 10001: {
                final TypedEvent event = (TypedEvent) result;
                // Results that arrive in any other state are ignored entirely.
                if (this.isInState(1)) {
                    // Other sub-codes leave the wait dialog open and the error record unchanged.
                    if (event.getSubCode() == 0) {
                        cancelWaitDialog();
                        int resultCode = event.getResultCode();
                        // 登录成功，更新密码错误记录信息
                        if (resultCode == 0) {
                            RecordStore.PasswordErrorRecord.resetErrors();
                        }
                        // 登录失败，增加密码错误记录
                        else if (resultCode == 1) {
                            // Only result code 1 adds an error. Together with the window check,
                            // this lets repeated wrong passwords block further attempts.
                            RecordStore.PasswordErrorRecord.increaseError(10);
                        }
                        if (resultCode == 0) {
                            this.getHost().postEvent(StatusEvent.create(1));
                        } else {
                            this.showToast(event.getMessage());
                        }
                    }
                }
                break;
            }
            default:
                break;
        }
    }

}
