/*
 * Lets a user enter a phone number or email account to bind, checks its format locally, then asks
 * CheckAcctController about it and opens the next view based on the answer. An existing account
 * goes to BindZmAccountView, or to ResendEmailView when it is an inactive email. A missing phone
 * number or email goes to the matching register view, whose callback returns through
 * onBindAccount. The register and change-account links open their views directly.
 */
package com.zallarix.zmgamesdk.account.view;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zallarix.zmgamesdk.R;
import com.zallarix.zmgamesdk.account.controller.CheckAcctController;
import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.misc.DebugLog;
import com.zallarix.zmgamesdk.core.misc.ToastUtil;
import com.zallarix.zmgamesdk.widget.CommonInputLayout;

public class PreBindView extends PreSimpleView {
    private static final int layoutId = R.layout.view_pre_bind;
    private CommonInputLayout accountInput = null;
    private TextView nextButton = null;
    private View registerLayout = null;
    private View changeAccountLayout = null;
    /**
     * Created once in the constructor and reused for every next-step check.
     */
    private CheckAcctController accountPresenter = null;


    public static PreBindView create(){
        return new PreBindView();
    }
    private PreBindView(){
        super(layoutId);
        accountPresenter = new CheckAcctController();
    }



    @Override
    public View createView(@NonNull LayoutInflater inflater, @NonNull ViewGroup container) {
        super.createView(inflater, container);

        accountInput = (CommonInputLayout) findViewById(R.id.accountInputLayout);
        nextButton = (TextView) findViewById(R.id.nextStepTv);
        registerLayout = findViewById(R.id.registerLayout);
        changeAccountLayout = findViewById(R.id.changeAccountLayout);

        bindClickListeners();

        return getView();
    }

    private void bindClickListeners(){
        registerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DebugLog.Logger.info("pBindView, register click");
                // The register link opens RegisterView with an empty phone; the number it reports
                // back is passed to onBindAccount.
                getHost().showView(RegisterView.newInstance(new RegisterView.OnPhoneNumberListener() {
                    @Override
                    public void onPhoneNumber(String phone) {
                        onBindAccount(phone);
                    }
                }).setPhone(""));
            }
        });

        changeAccountLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DebugLog.Logger.info("pBindView, changeAct click");
                getHost().showView(ChangeAccountView.newInstance());
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DebugLog.Logger.info("pBindView, next click");
                final String account = accountInput.getText();

                if (TextUtils.isEmpty(account)){
                    ToastUtil.show(R.string.please_input_cellphone_mail_or_zm_account);
                    return;
                }

                //区分手机号、邮箱 标准
                if (account.matches("^[0-9]*$")){
                    //手机号校验
                    if (! account.matches("^(13|14|15|16|17|18|19)[0-9]{9}$")){
                        //手机号
                        ToastUtil.show(R.string.please_input_correct_cellphone);
                        return;
                    }
                }else{
                    if (! account.matches("[a-zA-Z0-9\\._-]+@[a-zA-Z0-9\\._-]+\\.[a-zA-Z]{2,}")){
                        //邮箱
                        ToastUtil.show(R.string.please_input_correct_account);
                        return;
                    }
                }

                // The wait dialog is shown before the asynchronous check and dismissed first thing
                // in the callback, so every result path clears it.
                showWaitDialog(1);

                accountPresenter.check(account, new CheckAcctController.CheckAcctCallback() {
                    @Override
                    public void onResult(int resultCode, String resultText, boolean isActive) {
                        cancelWaitDialog();

                        // Result 0 means the account exists. Only an email-format account with
                        // isActive false is sent to reactivation, so a phone account goes to
                        // binding whatever isActive says.
                        if(resultCode == 0){
                            //无问题
                            //进一步判断，是否无效状态
                            if (! isActive
                                    && account.matches("[a-zA-Z0-9\\._-]+@[a-zA-Z0-9\\._-]+\\.[a-zA-Z]{2,}")){
                                //邮箱没有激活，需要先激活
                                ToastUtil.show(R.string.current_mail_is_not_active);
                                getHost().showView(ResendEmailView.create(account));
                            }else{
                                getHost().showView(BindZmAccountView.newInstance(account));
                            }
                            return;
                        }

                        // 10300 means no such account. A valid phone number opens RegisterView
                        // prefilled with it, an address ending in @zmaccount.example only shows a
                        // toast, and any other email opens MailRegisterView. Any other result code
                        // shows resultText as a toast.
                        if(resultCode == 10300){
                            //账号不存在
                            boolean isPhoneNumberInput = account.matches("^(13|14|15|16|17|18|19)[0-9]{9}$");
                            if (isPhoneNumberInput) {
                                //手机号注册
                                getHost().showView(RegisterView.newInstance(new RegisterView.OnPhoneNumberListener() {
                                    @Override
                                    public void onPhoneNumber(String phone) {
                                        onBindAccount(phone);
                                    }
                                }).setPhone(account));
                            } else if (account.endsWith("@zmaccount.example")) {
                                ToastUtil.show(R.string.your_input_zm_account_does_not_exist_please_check);
                            } else {
                                //邮箱注册
                                getHost().showView(MailRegisterView.newInstance(true, account, new RegisterView.OnPhoneNumberListener() {
                                    @Override
                                    public void onPhoneNumber(String phone) {
                                        onBindAccount(phone);
                                    }
                                }));
                            }
                        }else{
                            //其他错误提示
                            showToast(resultText);
                        }
                    }
                });
            }
        });
    }

    /**
     * Uses backToView to return the host to a PreChangeAccountView for the registered phone when a
     * login is stored, otherwise to a new PreBindView.
     */
    private void onBindAccount(String phone) {
        if (SDKCore.getInstance().getConfigStore().isLoggedIn())
            getHost().backToView(PreChangeAccountView.create(phone));
        else
            getHost().backToView(PreBindView.create());
    }
}
