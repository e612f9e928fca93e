/*
 * Account-and-password login screen shown inside a host that swaps account views. The factories
 * preset the account, password and auto-login flag, and createView copies them into the inputs
 * once the views are found. A login click checks the input and the error-rate window, then enters
 * state 1 with a wait dialog and starts a typed login with the MD5 hex of the password. onResult
 * handles the matching event only in state 1 and shows a toast, a retry dialog or a
 * terms-of-service check. The forgot-password and register links replace the host's current view.
 */
package com.zallarix.zmgamesdk.account.view;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zallarix.zmgamesdk.R;
import com.zallarix.zmgamesdk.ZMGameSDK;
import com.zallarix.zmgamesdk.account.activity.ConnFailActivity;
import com.zallarix.zmgamesdk.account.callback2.ErrorMessages;
import com.zallarix.zmgamesdk.account.callback2.RecordStore;
import com.zallarix.zmgamesdk.account.controller.ServiceItemController;
import com.zallarix.zmgamesdk.account.event.StatusEvent;
import com.zallarix.zmgamesdk.account.event.TypedEvent;
import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.login.LoginLauncher;
import com.zallarix.zmgamesdk.core.misc.ArrayUtils;
import com.zallarix.zmgamesdk.core.misc.JsonBuilder;
import com.zallarix.zmgamesdk.core.misc.ToastUtil;
import com.zallarix.zmgamesdk.core.misc.checksum.Md5Utils;
import com.zallarix.zmgamesdk.core.misc.log.Logger;
import com.zallarix.zmgamesdk.core.task.CodeHolder;
import com.zallarix.zmgamesdk.faq.FaqManager;
import com.zallarix.zmgamesdk.widget.CommonInputLayout;

public class LoginView extends SimpleAccountView {

    /**
     * Layout passed to the superclass constructor, so every instance inflates the same screen.
     */
    private static final int layoutId = R.layout.view_login_account;

    /**
     * The defaults are empty, but the factories may overwrite both strings with null.
     */
    private String account = "";
    private String password = "";
    private boolean autoLogin = false;
    private CommonInputLayout accountInput = null;
    private CommonInputLayout passwordInput = null;
    private View loginButton = null;
    private View forgetPasswordLayout = null;
    private View registerLayout = null;

    public static LoginView create() {
        return new LoginView();
    }

    /**
     * The password is set to null here, so only the account is prefilled and auto-login stays off.
     */
    public static LoginView createWithAccount(@Nullable String account) {
        final LoginView loginView = LoginView.create();
        loginView.setAccountAndPassword(account, null);
        return loginView;

    }

    /**
     * Auto-login still goes through the click handler, so the stored values must pass the same
     * checks; if they fail, a toast is shown instead of a login.
     */
    public static LoginView createWithAutoLogin(String account, String password) {
        final LoginView loginView = LoginView.create();
        loginView.setAccountAndPassword(account, password);
        loginView.setAutoLogin(true);
        return loginView;
    }

    /**
     * Private, so instances exist only through the factories above.
     */
    private LoginView() {
        super(layoutId);
    }

    private void setAccountAndPassword(@Nullable String account, @Nullable String password) {
        this.account = account;
        this.password = password;
    }

    private void setAutoLogin(boolean autoLogin) {
        this.autoLogin = autoLogin;
    }

    @Override
    public View createView(@NonNull LayoutInflater inflater, @NonNull ViewGroup container) {
        // The lookups below run after the superclass call, so they search the layout handed to the
        // constructor.
        super.createView(inflater, container);

        accountInput = (CommonInputLayout) findViewById(R.id.accountInputLayout);
        passwordInput = (CommonInputLayout) findViewById(R.id.passwordInputLayout);
        loginButton = findViewById(R.id.loginTv);
        forgetPasswordLayout = findViewById(R.id.getPassLayout);
        registerLayout = findViewById(R.id.registerLayout);

        // Listeners need the fields just assigned and must be set before the auto-login click
        // below fires.
        initListeners();

        setTitleRes(R.string.login_account);

        accountInput.setText(account);
        passwordInput.setText(password);
        passwordInput.setTextReadable(false);

        if (autoLogin) {
            // post queues the click on the view's message queue, so it runs after createView
            // returns and the listeners are in place.
            loginButton.post(new Runnable() {
                @Override
                public void run() {
                    loginButton.performClick();
                }
            });
        }

        if (!autoLogin) {
        }

        return getView();
    }

    /**
     * Each link replaces the host's view; the login button runs local checks before any network
     * call.
     */
    private void initListeners() {
        forgetPasswordLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.info("loginView, getPwd click");
                getHost().showView(ForgetPasswordView.create());
            }
        });

        registerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.info("loginView, register click");
                getHost().showView(RegisterView.newInstance(new RegisterView.OnPhoneNumberListener() {
                    @Override
                    public void onPhoneNumber(String phoneNumber) {
                        // After registration the host goes back with a new LoginView whose account
                        // is the registered phone number.
                        getHost().backToView(LoginView.createWithAccount(phoneNumber));
                    }
                }).setShowLoginButton());
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.info("loginView, login click");

                // The order is: account, then password, then the rate window; each failure shows a
                // toast and returns before anything is sent.
                accountInput.hideKeyboard();
                passwordInput.hideKeyboard();

                String account = accountInput.getText();
                if (TextUtils.isEmpty(account)) {
                    ToastUtil.show(R.string.please_input_cellphone_mail_or_zm_account);
                    return;
                } else if (account.matches("^[0-9]*$")) {
                    // 手机号码
                    if (!account.matches("^(13|14|15|16|17|18|19)[0-9]{9}$")) {
                        ToastUtil.show(R.string.please_input_correct_cellphone);
                        return;
                    }
                } else {
                    //邮箱或者通行证
                    if (!account.matches("[a-zA-Z0-9\\._-]+@[a-zA-Z0-9\\._-]+\\.[a-zA-Z]{2,}")) {
                        ToastUtil.show(R.string.please_input_correct_account);
                        return;
                    }
                }

                String password = passwordInput.getText();
                // [\w\W] matches every character, so the length check allows 6 to 16 of any kind,
                // e.g. 5 chars fail and 16 pass; JsonBuilder can still reject certain characters.
                if (TextUtils.isEmpty(password)) {
                    ToastUtil.show(R.string.please_input_password);
                    return;
                } else if (!password.matches("[\\w\\W]{6,16}")
                        || JsonBuilder.containsIllegalChars(password)) {
                    ToastUtil.show(R.string.password_format_error_hint);
                    return;
                }

                // This shares RecordStore.PasswordErrorRecord with onResult, which raises the
                // error count on code 1 and resets it on code 0; the window is checked with 10 and
                // 5 * 60 = 300.
                if (!RecordStore.PasswordErrorRecord.isWindowExpired(10, 5 * 60)) {
                    ToastUtil.show(R.string.too_busy_for_login_please_retry_later);
                    return;
                }

                // State 1 marks a pending login; onResult ignores results unless the view is still
                // in this state.
                showWaitDialog(1);
                LoginLauncher.startTypedLogin(account, Md5Utils.md5Hex(password));
            }
        });
    }

    /**
     * An empty message becomes the generic timeout text plus the result code. Retry clicks the
     * login button again only if it exists, so the retry repeats every local check.
     */
    private void showErrorDialog(int code, String message) {
        if (TextUtils.isEmpty(message)) {
            message = getString(R.string.connect_server_timeout_please_retry);
            message += String.format(getString(R.string.result_code_at), code);
        }
        ZMGameSDK.defaultSDK()
                .switchTo(
                        ConnFailActivity.newInstance(message, new ConnectServerFailView.ConnectServerFailListener() {
                            @Override
                            public void onRetry() {
                                if (loginButton != null) {
                                    loginButton.performClick();
                                }
                            }

                            @Override
                            public void onHelp() {
                                FaqManager.openFaqDefUrl();
                            }

                            @Override
                            public void onClose() {
                            }
                        }));
    }

    @Override
    protected void onResult(CodeHolder event) {
        // Only code 10001 (typed login results) is handled; other events fall through.
        switch (event.getCode()) {
            case 10001:
                TypedEvent typedEvent = (TypedEvent) event;
                // Results that arrive outside state 1 or with a nonzero sub-code are dropped, and
                // the wait dialog stays as it is.
                if (isInState(1)) {
                    if (typedEvent.getSubCode() == 0) {
                        cancelWaitDialog();
                        int code = typedEvent.getResultCode();
                        Logger.info("loginView, receive msg: code: " + code);

                        // Only codes 0 and 1 change the error record; other failures leave the
                        // rate window unchanged.
                        if (code == 0) {
                            RecordStore.PasswordErrorRecord.resetErrors();
                        } else if (code == 1) {
                            RecordStore.PasswordErrorRecord.increaseError(10);
                        }

                        if (code != 0) {
                            // listed codes are shown as a toast, the rest as a retry dialog
                            String message = ErrorMessages.getMessage(code, typedEvent.getMessage(),
                                    new int[]{ 1, R.string.zm_sdk_description_account_or_password_error_please_re_input });
                            // The message comes from ErrorMessages with the server text and a pair
                            // that maps code 1 to a local resource; for example, code 1 becomes a
                            // toast and code 500 opens the retry dialog.
                            if (ArrayUtils.contains(code,
                                    1, 13, 23, 52, 62, 99, 111, 115, 193, 1000, 195)) {
                                showToast(message);
                            } else {
                                showErrorDialog(code, message);
                            }
                        } else {
                            // On success the terms check runs for the account in the config store;
                            // onAgree posts StatusEvent 1 only while a host exists, and onReject
                            // does nothing, so the screen stays as it is.
                            String lastAccount = SDKCore.getInstance().getConfigStore().account;
                            ServiceItemController controller = new ServiceItemController(true, true);
                            controller.checkService(lastAccount,new TermsOfServiceView.ServiceItemCallback() {
                                @Override
                                public void onReject() {

                                }

                                @Override
                                public void onAgree() {
                                    if(getHost() != null){
                                        getHost().postEvent(StatusEvent.create(1));
                                    }
                                }
                            });
                        }
                    }
                }
                break;
            default:
                break;
        }
    }
}
