/*
 * Change-account form that validates an account identifier and password, then logs in through one
 * of two controllers. The logged-in flag is captured once at construction. When it is false, a
 * valid click logs in at once through ChangeAcctLoggedOutController. When it is true, the click
 * first opens a check dialog (bind-check for visitors, unbind-check otherwise), whose confirm runs
 * the error-window and per-account checks before ChangeAcctLoggedInController logs in. Both
 * controller callbacks update the password-error record the same way.
 */
package com.zallarix.zmgamesdk.account.view;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zallarix.zmgamesdk.R;
import com.zallarix.zmgamesdk.ZMGameSDK;
import com.zallarix.zmgamesdk.core.page.PageFactory;
import com.zallarix.zmgamesdk.account.activity.BindAccountActivity;
import com.zallarix.zmgamesdk.account.callback2.RecordStore;
import com.zallarix.zmgamesdk.account.controller.ChangeAcctLoggedInController;
import com.zallarix.zmgamesdk.account.controller.ChangeAcctLoggedOutController;
import com.zallarix.zmgamesdk.archivesync.detect.AutoDetectManager;
import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.misc.JsonBuilder;
import com.zallarix.zmgamesdk.core.misc.SDKTestConfig;
import com.zallarix.zmgamesdk.core.misc.ToastUtil;
import com.zallarix.zmgamesdk.core.misc.log.Logger;
import com.zallarix.zmgamesdk.core.misc.ClickableLinkMovementMethod;
import com.zallarix.zmgamesdk.widget.CommonInputLayout;

import java.util.regex.Pattern;

// 切换账号
public class ChangeAccountView extends SimpleAccountView{
    private static final int layoutId = R.layout.view_change_account;

    public static ChangeAccountView newInstance() {
        return new ChangeAccountView();
    }

    /**
     * Read only in createView: accountName and passwordText prefill the inputs and autoLogin
     * triggers a click.
     */
    private String accountName = null, passwordText = null;
    private boolean autoLogin = false;
    private CommonInputLayout accountInput = null, passwordInput = null;
    private TextView confirmBtn = null, forgetPasswordTv = null;
    /**
     * Requires both the config store and SDKCore to report a login. It is read once here, so a
     * later change does not alter this view's login path.
     */
    private boolean loggedIn = false;

    private ChangeAccountView() {
        super(layoutId);
        loggedIn = SDKCore.getInstance().getConfigStore().isLoggedIn()
                && SDKCore.getInstance().isLoggedIn();
    }

    @Override
    public View createView(@NonNull LayoutInflater inflater, @NonNull ViewGroup group) {
        super.createView(inflater, group);

        accountInput = (CommonInputLayout) findViewById2(R.id.accountInputLayout);
        passwordInput = (CommonInputLayout) findViewById2(R.id.passwordInputLayout);
        confirmBtn = (TextView) findViewById2(R.id.confirmTv);
        forgetPasswordTv = (TextView) findViewById2(R.id.forgetPasswordTv);

        setupListeners();

        setTitleRes(R.string.change_account);

        passwordInput.setTextReadable(false);
        accountInput.setText(accountName);
        passwordInput.setText(passwordText);

        if (autoLogin) {
            // Posting the click runs it later on the UI thread, after createView has returned the
            // view.
            confirmBtn.post(new Runnable() {
                @Override
                public void run() {
                    confirmBtn.performClick();
                }
            });
        }

        return getView();
    }

    private void setupListeners() {
        forgetPasswordTv.setMovementMethod(ClickableLinkMovementMethod.getInstance());
        forgetPasswordTv.setHighlightColor(Color.TRANSPARENT);
        forgetPasswordTv.setText(JsonBuilder.clickableText(
                getString2(R.string.forget_password_hint),
                getColor(R.color.sdk_label_text_color), true, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Logger.debug("ChangeAcctView, forgetPassword, click.");

                        getHost().showView(ForgetPasswordView.create());
                    }
                }));

        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.debug("ChangeAcctView, confirm, click.");

                final String account = accountInput.getText();
                if (TextUtils.isEmpty(account)) {
                    ToastUtil.show(R.string.please_input_cellphone_mail_or_zm_account);
                } else {
                    // An all-digit input is treated as a cellphone number and must be 11 digits
                    // starting with 13 to 19; "13000000000" passes, "12000000000" fails.
                    if (account.matches("^[0-9]*$")) {
                        // 手机
                        if (!account.matches("^(13|14|15|16|17|18|19)[0-9]{9}$")) {
                            ToastUtil.show(R.string.please_input_correct_cellphone);
                            return;
                        }
                    } else if (account.endsWith("@account.example")) {
                        // 帐号
                        String pureAccount = account.substring(0, account.length() - "@account.example".length());
                        if (pureAccount.matches("^[0-9]*$")) {
                            if (!pureAccount.matches("[0-9]{11}")) {
                                ToastUtil.show(R.string.please_input_correct_account);
                                return;
                            }
                        } else if (!pureAccount.matches("[0-9A-Za-z]{5,16}")
                                || !Pattern.compile("[A-Za-z]").matcher(pureAccount).find()) {
                            ToastUtil.show(R.string.please_input_correct_account);
                            return;
                        }
                    } else if (!account.matches("[a-zA-Z0-9\\._-]+@[a-zA-Z0-9\\._-]+\\.[a-zA-Z]{2,}")) {
                        // 邮箱
                        ToastUtil.show(R.string.please_input_correct_account);
                        return;
                    }

                    final String password = passwordInput.getText();
                    if (TextUtils.isEmpty(password)) {
                        ToastUtil.show(R.string.please_input_password);
                    } else if (!password.matches("[\\w\\W]{6,16}")
                            || JsonBuilder.containsIllegalChars(password)) {
                        ToastUtil.show(R.string.password_format_error_hint);
                    } else {
                        // This path skips both the error-window check and the per-account limit
                        // and logs in directly.
                        if (!loggedIn) {   // 若上次自动登录未登录
                            showWaitDialog(1);
                            login(account, password);
                        } else {
                            // Built here but run only when the check dialog's confirm is clicked,
                            // so both checks see the record state at that moment.
                            View.OnClickListener loginListener = new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (!RecordStore.PasswordErrorRecord.isWindowExpired(10, 300)) {
                                        ToastUtil.show(R.string.too_busy_for_login_please_retry_later);
                                    } else if (!RecordStore.AccountCountRecord.isAccountAllowed(account, 3)) {
                                        ToastUtil.show(String.format(getString2(R.string.change_account_x_times_at_most_everyday), 3));
                                    } else {
                                        showWaitDialog(1);
                                        login(account, password);
                                    }
                                }
                            };

                            // Visitors get the dialog whose extra link opens the archive page,
                            // through AutoDetectManager in archive test mode or the archive
                            // manager otherwise. Others get the dialog whose link opens
                            // BindAccountActivity and closes this host. Both pass null for cancel,
                            // so cancelling only closes the dialog.
                            if (SDKCore.getInstance().getConfigStore().isVisitor()) {
                                // 上次为访客帐号
                                ZMGameSDK.defaultSDK().switchTo(PageFactory.create(ChangeAccountBindCheckView.newInstance(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (SDKTestConfig.testArchive) {
                                            AutoDetectManager.getInstance().showArchiveView();
                                        } else {
                                            ZMGameSDK.defaultSDK().getArchiveMgr().switchToArchivePage();
                                        }
                                    }
                                }, null, loginListener)));
                            } else {
                                ZMGameSDK.defaultSDK().switchTo(PageFactory.create(ChangeAccountUnbindCheckView.newInstance(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        ZMGameSDK.defaultSDK().switchTo(BindAccountActivity.newInstance(null));
                                        getHost().close();
                                    }
                                }, null, loginListener)));
                            }
                        }
                    }
                }
            }
        });
    }

    private void login(String account, String password) {
        Logger.info("ChangeAccountView, login, isLoggedIn: " + loggedIn);
        // Uses the flag captured at construction, so a logged-in session goes through
        // loginByAccount and any other through loginByCellphone whatever the identifier type.
        if (loggedIn) {
            loginByAccount(account, password);
        } else {
            loginByCellphone(account, password);
        }
    }

    private void loginByAccount(String account, String password) {
        new ChangeAcctLoggedInController().login(account, password, new ChangeAcctLoggedInController.LoggedInCallback() {
            @Override
            public void onFailure(int errorCode, String errorMessage) {
                // On failure the wait dialog is closed only if the view is still in state 1; on
                // success it is closed unconditionally.
                if (isInState(1)) {
                    cancelWaitDialog();
                }

                // A failure with code 0 resets the error record and shows no toast; code 1 adds an
                // error with argument 10; any other code only shows the toast.
                if (errorCode == 0) {
                    RecordStore.PasswordErrorRecord.resetErrors();
                } else if (errorCode == 1) {
                    RecordStore.PasswordErrorRecord.increaseError(10);
                }

                if (errorCode != 0) {
                    showToast(errorMessage);
                }
            }

            @Override
            public void onSuccess() {
                cancelWaitDialog();

                // Closing the host ends the whole change-account page after a successful login.
                getHost().close();
            }
        });
    }

    private void loginByCellphone(String account, String password) {
        new ChangeAcctLoggedOutController().login(account, password, new ChangeAcctLoggedOutController.LoggedOutCallback() {
            @Override
            public void onFailure(int errorCode, String errorMessage) {
                if (isInState(1)) {
                    cancelWaitDialog();
                }

                // Same handling as loginByAccount, so both paths feed the password-error record
                // that the window check reads.
                if (errorCode == 0) {
                    RecordStore.PasswordErrorRecord.resetErrors();
                } else if (errorCode == 1) {
                    RecordStore.PasswordErrorRecord.increaseError(10);
                }

                if (errorCode != 0) {
                    showToast(errorMessage);
                }
            }

            @Override
            public void onSuccess() {
                cancelWaitDialog();

                getHost().close();
            }
        });
    }
}
