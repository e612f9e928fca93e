/*
 * Runs the email registration screen. Besides the email it collects a phone number with country
 * code, a text verification code and a password, and it either registers the email or registers
 * and binds it, depending on bindFlag. Listeners set up in setupViews validate input and ask
 * CheckAcctController whether the account exists, then send requests through AcctCenterNetUtil.
 * Replies arrive asynchronously in onResult, which acts on them only while isInState reports the
 * number the wait dialog was opened with. A Handler countdown of up to 120 seconds throttles
 * resending the text code, and createView resumes it from RecordStore.ResendCooldown; createView
 * must run first because it binds the widgets and creates the handlers.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.zallarix.zmgamesdk.R;
import com.zallarix.zmgamesdk.account.callback2.ErrorMessages;
import com.zallarix.zmgamesdk.account.callback2.RecordStore;
import com.zallarix.zmgamesdk.account.controller.CheckAcctController;
import com.zallarix.zmgamesdk.account.event.DetailEvent;
import com.zallarix.zmgamesdk.account.event.ErrorEvent;
import com.zallarix.zmgamesdk.account.net.AcctCenterNetUtil;
import com.zallarix.zmgamesdk.account.task.VoiceVerifyView;
import com.zallarix.zmgamesdk.core.SDKConfig;
import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.channel.ChannelMgr;
import com.zallarix.zmgamesdk.core.data.AccountInfo;
import com.zallarix.zmgamesdk.core.data.GameSession;
import com.zallarix.zmgamesdk.core.protocol.RegisterAndBindProtocol;
import com.zallarix.zmgamesdk.core.stat.StatsManager;
import com.zallarix.zmgamesdk.core.misc.ClickableLinkMovementMethod;
import com.zallarix.zmgamesdk.core.misc.EnvironmentType;
import com.zallarix.zmgamesdk.core.misc.JsonBuilder;
import com.zallarix.zmgamesdk.core.misc.TimeUtil;
import com.zallarix.zmgamesdk.core.misc.ToastUtil;
import com.zallarix.zmgamesdk.core.misc.UrlConfig;
import com.zallarix.zmgamesdk.core.misc.checksum.Md5Utils;
import com.zallarix.zmgamesdk.core.misc.log.Logger;
import com.zallarix.zmgamesdk.core.task.CodeHolder;
import com.zallarix.zmgamesdk.core.login.LoginLauncher;
import com.zallarix.zmgamesdk.rtv.RtvWindow;
import com.zallarix.zmgamesdk.widget.CommonInputLayout;
import com.zallarix.zmgamesdk.widget.dialog.ViewBoundDialog;
import com.zallarix.zmgamesdk.widget.floatmenu.FloatMenuManager;

import org.greenrobot.eventbus.EventBus;

public class MailRegisterView extends SimpleAccountView {
	
	private static final int layoutId = R.layout.view_register_mail_account;
	/**
	 * When true, the register button reads register-and-bind, and an email that is not yet
	 * registered goes to handleLogin instead of AcctCenterNetUtil.registerEmail.
	 */
	private boolean bindFlag = false;
	private String accountText = "";
	/**
	 * Optional; when non-null, the result view gets a click listener that passes the entered email
	 * to onPhoneNumber.
	 */
	private RegisterView.OnPhoneNumberListener listener = null;

	private TextView mailQuestionView;
	private CommonInputLayout accountInput = null;
	private CommonInputLayout passwordInput = null;
	private View verifyCodeContainer = null;
	private CommonInputLayout verifyCodeInput = null;
	private ImageView verifyCodeImage = null;
	private TextView regainVerifyCodeView = null;
	private View verifyCodeWaitView = null;
	private ImageView showPasswordImage = null;
	private TextView registerDocHintView = null;
	private TextView ageDocHintView = null;
	private TextView registerView = null;
	private EditText countryCodeInput = null;
	private CommonInputLayout mailInput = null;
    private CommonInputLayout mailVerifyCodeInput = null;
    private TextView getVerifyCodeView = null;
    private TextView cannotGetMessageView = null;
    
    private Handler countdownHandler = null;
	/**
	 * Seconds left before the text code can be requested again. countdownHandler writes it on each
	 * tick, and the cannot-get-message link reads it to refuse early voice requests.
	 */
	private int countdown = 0;
    private Handler showWaitHandler = null;
    private boolean verifyCodeRequired = false;
    private boolean passwordVisible = false;
    private String pendingAccount = null;
    /**
     * Id sent with each image-code request, taken from TimeUtil.now() at click time.
     */
    private int verifyCodeId = -1;
	private CheckAcctController registerApi = null;

	/**
	 * Private so that instances come from newInstance; every check call in the listeners goes
	 * through the one controller created here.
	 */
	private MailRegisterView(boolean bindFlag, String accountText, RegisterView.OnPhoneNumberListener listener) {
		super(layoutId);
		
		this.bindFlag = bindFlag;
		this.accountText = accountText;
		this.listener = listener;
		this.registerApi = new CheckAcctController();
	}

	public static MailRegisterView newInstance(boolean bindFlag, String accountText, RegisterView.OnPhoneNumberListener listener) {
		return new MailRegisterView(bindFlag, accountText, listener);
	}
	
	@Override
	public View createView(@NonNull LayoutInflater inflater, @NonNull ViewGroup container) {
		super.createView(inflater, container);
		
        mailQuestionView = (TextView) findViewById(R.id.mailQuestionTv);
		accountInput = (CommonInputLayout) findViewById(R.id.accountInputLayout);
		passwordInput = (CommonInputLayout) findViewById(R.id.passwordInputLayout);
		verifyCodeContainer = findViewById(R.id.verifyCodeLayout);
		verifyCodeInput = (CommonInputLayout) findViewById(R.id.verifyCodeInputLayout);
		verifyCodeImage = (ImageView) findViewById(R.id.verifyCodeIv);
		regainVerifyCodeView = (TextView) findViewById(R.id.regainVerifyCodeTv);
		verifyCodeWaitView = findViewById(R.id.verifyCodeWaitLayout);
		showPasswordImage = (ImageView) findViewById(R.id.showPasswordIv);
		registerDocHintView = (TextView) findViewById(R.id.registerDocHintTv);
		ageDocHintView = (TextView) findViewById(R.id.ageDocHintTv);
		registerView = (TextView) findViewById(R.id.registerTv);
		mailInput = (CommonInputLayout) findViewById(R.id.mail_inputEt);
		countryCodeInput = (EditText) findViewById(R.id.county_inputEt);
        mailVerifyCodeInput = (CommonInputLayout) findViewById(R.id.mail_verifyCodeInputLayout);
        getVerifyCodeView = (TextView) findViewById(R.id.mail_getVerifyCodeTv);
        cannotGetMessageView = (TextView) findViewById(R.id.cannotGetMessageHint);
        setupViews();
        
		setTitleRes(R.string.register_account);
		registerView.setText(bindFlag ? R.string.register_and_bind : R.string.register_right_now);
		accountInput.setText(accountText);
		passwordInput.setTextReadable(false);
        mailQuestionView.setVisibility(View.VISIBLE);
        ageDocHintView.setVisibility(ChannelMgr.isChannleSupportLogin() ? View.GONE : View.VISIBLE);
        // Default country code 86 means the number is sent without a prefix and must match the
        // mainland mobile pattern.
        countryCodeInput.setText("86");
        cannotGetMessageView.setVisibility(View.GONE);
        
		// If a code was sent within the 120-second window recorded in RecordStore, the countdown
		// resumes with the seconds left; otherwise the stored start is cleared.
		int remaining = RecordStore.ResendCooldown.remainingSeconds(120);
		if (remaining > 0) {
		    startCountdown(remaining);
		} else {
		    RecordStore.ResendCooldown.resetOffset();
		}
		return getView();
	}
	
    private void setupViews() {
        // Shows the wait overlay when a delayed message from an image-code click arrives.
        showWaitHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                verifyCodeWaitView.setVisibility(View.VISIBLE);
            }
        };
        
        // Each message carries the seconds left in what and re-posts itself with what minus one
        // after 1000 ms, so startCountdown(3) yields ticks 3, 2, 1 and then 0. The zero tick
        // re-enables the button, shows the cannot-get-message link and clears the stored cooldown.
        countdownHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                int seconds = msg.what;
                countdown = seconds;
                boolean redoEnabled = seconds <= 0;
                getVerifyCodeView.setEnabled(redoEnabled);
                if (redoEnabled) {
                    getVerifyCodeView.setText(R.string.get_verify_code);
                } else {
                    getVerifyCodeView.setText(
                            String.format(getString(R.string.try_get_verify_code_until_x_seconds),seconds));
                }
                if (redoEnabled) {
                    cannotGetMessageView.setVisibility(View.VISIBLE);
                    RecordStore.ResendCooldown.resetOffset();
                } else {
                    countdownHandler.sendEmptyMessageDelayed(seconds - 1, 1000);
                }
            }
        };
        //手机获取不到验证码
        cannotGetMessageView.setMovementMethod(ClickableLinkMovementMethod.getInstance());
        // Highlight color 0 is transparent, so tapping the link leaves no tinted background.
        cannotGetMessageView.setHighlightColor(0);
        cannotGetMessageView.setText(JsonBuilder.clickableText(getString(R.string.cannot_get_message), getColor(R.color.cyanblue), true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.debug("RegisterView, cannotGetMsg, click.");
                // Voice codes are blocked while the text-code countdown runs, and the toast shows
                // the seconds left.
                if (countdown > 0) {
                    ToastUtil.show(String.format(
                            getString(R.string.try_get_voice_verify_code_until_x_seconds), countdown));
                    return;
                }

                final String account = mailInput.getText();
                if (TextUtils.isEmpty(account)) {
                    ToastUtil.show(R.string.please_input_cellphone);
                } else  if (!(account.matches("^(13|14|15|16|17|18|19)[0-9]{9}$"))) {
                    ToastUtil.show(R.string.please_input_correct_cellphone);
                } else {
                    showWaitDialog(5);
                    registerApi.check(account, new CheckAcctController.CheckAcctCallback() {     //检查账号是否注册过，以及是否激活。
                        @Override
                        public void onResult(int code, String message, boolean active) {
                            cancelWaitDialog();
                            //账号已存在
                            if (code == 0) {
                                ToastUtil.show(R.string.you_can_login_directly_since_this_account_has_been_registered);
                            } else {
                                // Only for an unregistered number: the voice dialog requests the
                                // code when confirmed, opening wait dialog 4, which onResult
                                // handles alongside 2.
                                new ViewBoundDialog(MailRegisterView.this.getHost().getActivity(),
                                        new VoiceVerifyView(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                showWaitDialog(4);
                                                AcctCenterNetUtil.requestSmsCode(account, false);
                                            }
                                        }
                                )).showWithMode(2);
                            }
                        }
                    });
                }
            }
        }));
        //获取验证码 账号未注册，获取验证码
        getVerifyCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.debug("RegisterView, getVerifyCode, click.");
                setupKeyboardHiding();		//消除键盘
                // Country code 86 is dropped entirely. Any other code is left-padded with zeros to
                // four digits (1 becomes 0001, 44 becomes 0044) and then prefixed to the number.
                StringBuilder countryCode = new StringBuilder(countryCodeInput.getText().toString());
                if ("86".equals(countryCode.toString())) {
                    countryCode = new StringBuilder();
                } else {
                    if (TextUtils.isEmpty(countryCode.toString())) {
                        ToastUtil.show(R.string.please_input_country_code);
                        return;
                    } else {
                        while (countryCode.length() < 4) {
                            countryCode.insert(0, "0");
                        }
                    }
                }

                final String phone = countryCode + mailInput.getText();
                if (TextUtils.isEmpty(phone)) {
                    ToastUtil.show(R.string.please_input_cellphone);
                } else if (countryCode.length() == 0 && !(phone.matches("^(13|14|15|16|17|18|19)[0-9]{9}$"))) {
                    ToastUtil.show(R.string.please_input_correct_cellphone);
                } else {
                    // Wait dialog 2 marks a pending text-code request; onResult case 10002 reacts
                    // to it and, on success, starts the 120-second countdown.
                    showWaitDialog(2);
                    registerApi.check(phone, new CheckAcctController.CheckAcctCallback() {
                        @Override
                        public void onResult(int code, String message, boolean active) {
                            if (code == 0) {		//账号已存在
                                cancelWaitDialog();
                                ToastUtil.show(R.string.you_can_login_directly_since_this_account_has_been_registered);
                            } else {
                                // The wait dialog stays open here and is closed in onResult when
                                // the send result arrives.
                                AcctCenterNetUtil.requestSmsCode(phone, true);
                            }
                        }
                    });
                }
            }
        });
        //常见问题
        mailQuestionView.setMovementMethod(ClickableLinkMovementMethod.getInstance());
        mailQuestionView.setHighlightColor(0);
        mailQuestionView.setText(JsonBuilder.clickableText(getString(R.string.fail_to_receive_verify_email_after_register), getColor(R.color.sdk_label_text_color), true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.debug("%s, mailQues, click.", "mailRegister");
                // Opens the resend-email view with no preset address.
                getHost().showView(ResendEmailView.create((String) null));
            }
        }));

        //点击显示密码图片
        showPasswordImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One flag drives both the eye icon and whether the password field shows plain
                // text.
                passwordVisible = !passwordVisible;
                Logger.debug("%s, showPassword, click, %b", "mailRegister", passwordVisible);
                showPasswordImage.setImageResource(passwordVisible ? R.drawable.zm_sdk_icon_password_visible :
                        R.drawable.zm_sdk_icon_password_invisible);
                passwordInput.setTextReadable(passwordVisible);
            }
        });
        //依然无法获取验证码
        regainVerifyCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.debug("%s, tvVerifyCode, click.", "mailRegister");
                // The wait overlay appears 500 ms after the click, and the control is disabled so
                // that repeated taps do not fire more image-code requests.
                showWaitHandler.sendEmptyMessageDelayed(0, 500);
                verifyCodeId = TimeUtil.now();
                AcctCenterNetUtil.requestImgCode(verifyCodeId);
                regainVerifyCodeView.setEnabled(false);
            }
        });
        //验证码图片点击
        verifyCodeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.debug("%s, ivVerifyCode, click.", "mailRegister");
                // Same sequence as the regain link, but this disables the image itself.
                showWaitHandler.sendEmptyMessageDelayed(0, 500);
                verifyCodeId = TimeUtil.now();
                AcctCenterNetUtil.requestImgCode(verifyCodeId);
                verifyCodeImage.setEnabled(false);
            }
        });

        // The empty listener makes the overlay clickable, so taps on it are consumed instead of
        // reaching the views below.
        verifyCodeWaitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // do nothing.
            }
        });

        registerDocHintView.setMovementMethod(ClickableLinkMovementMethod.getInstance());
        registerDocHintView.setHighlightColor(0);
        registerDocHintView.setText(JsonBuilder.concat(
                getString(R.string.register_means_agree_on),
                JsonBuilder.clickableText(
                        getString(R.string.service_rule),
                        getColor(R.color.sdk_label_text_color),
                        true,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                getHost().showWebPage("服务条款", UrlConfig.serviceRuleUrl());
                            }
                        }
                ))
        );
        //注册
        registerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setupKeyboardHiding();
                Logger.debug("%s, register, click, bindFlag: " + bindFlag, "mailRegister");
                final String account = accountInput.getText();
                if (TextUtils.isEmpty(account)) {
                    ToastUtil.show(R.string.please_input_your_email);
                } else if (EnvironmentType.isNotOfficial() && account.equals("$test")) {
                    ToastUtil.show(R.string.zm_sdk_open_debug_mode);
                    SDKConfig.debugMode = true;
                    RtvWindow.getInstance().refreshStatistic();

                    FloatMenuManager.getInstance().updateRtvAndSettingItems();
                } else if (!(account.matches("[a-zA-Z0-9\\._-]+@[a-zA-Z0-9\\._-]+\\.[a-zA-Z]{2,}"))) {		//通过正则表达式验证邮箱格式是否正确
                    ToastUtil.show(R.string.please_input_correct_email);
                } else if (account.endsWith("@mail.example")) {
                    ToastUtil.show(R.string.zm_mail_user_can_login_directly);
                } else {
                    // Same country-code handling as the get-code listener, so the phone sent with
                    // registration matches the one the code was requested for.
                    StringBuilder countryCode = new StringBuilder(countryCodeInput.getText().toString());
                    if("86".equals(countryCode.toString())){
                        countryCode = new StringBuilder();
                    } else {
                        if (TextUtils.isEmpty(countryCode.toString())) {
                            ToastUtil.show(R.string.please_input_country_code);
                            return;
                        } else if (account.endsWith("@mail.example")) {
                            ToastUtil.show(R.string.foreign_phone_unregister);
                            return;
                        } else {
                            while (countryCode.length() < 4) {
                                countryCode.insert(0,"0");
                            }
                        }
                    }
                    final String phone = countryCode.toString() + mailInput.getText();
                    if (TextUtils.isEmpty(phone)) {
                        ToastUtil.show(R.string.please_input_cellphone);
                    } else if (countryCode.length() == 0 && !(phone.matches("^(13|14|15|16|17|18|19)[0-9]{9}$"))) {
                        ToastUtil.show(R.string.please_input_correct_cellphone);
                    } else {
                        // The mail verify code is always required; the separate image code is
                        // checked only when verifyCodeRequired is set.
                        String mailVerify = mailVerifyCodeInput.getText();
                        if (TextUtils.isEmpty(mailVerify)) {
                            ToastUtil.show(R.string.please_input_verify_code);
                        } else {
                            final String password = passwordInput.getText();
                            if (TextUtils.isEmpty(password)) {
                                ToastUtil.show(R.string.please_input_password);
                            } else if (!(password.matches("[0-9A-Za-z]{6,16}"))) {
                                ToastUtil.show(R.string.zm_sdk_description_password_format_error);
                            } else if (verifyCodeRequired && TextUtils.isEmpty(verifyCodeInput.getText())) {
                                ToastUtil.show(R.string.please_input_verify_code);
                            } else {
                                registerByMail(account, password, phone, mailVerify);
                            }
                        }
                    }
                }
            }
        });
    }

	/**
	 * Checks again that the email is free before registering, opening wait dialog 3 when binding
	 * and 1 otherwise. onResult handles sub-code 3 only in state 1 and sub-code 5 only in state 3.
	 */
	private void registerByMail(final String account,
			final String password, final String phone, final String verifyCode) {
		showWaitDialog(bindFlag ? 3 : 1);
		registerApi.check(account, new CheckAcctController.CheckAcctCallback() {
			@Override
			public void onResult(int code, String message, boolean active) {
				if (code == 0) {		//账号已存在
					cancelWaitDialog();
					// An existing email gets a different toast depending on whether it has been
					// activated.
					if (!active) {
						ToastUtil.show(R.string.current_mail_is_not_active);
					} else {
						ToastUtil.show(R.string.you_can_login_directly_since_this_account_has_been_registered);
					}
				} else {
					// Both branches pass the MD5 hex digest of the password, never the plain text.
					if (bindFlag) {
						handleLogin(account, Md5Utils.md5Hex(password));
					} else {
						AcctCenterNetUtil.registerEmail(account, Md5Utils.md5Hex(password), phone, verifyCode);
					}
				}
			}
		});
	}
	
	/**
	 * Branches on the SDK state machine. State 0 restarts login with the current account, if any,
	 * and state 1 does nothing more; both report code 1000002 at once. Any other state runs the
	 * blocking registerAndBind call on a new thread and reports 1000002 on success, or the error
	 * code and message left in the config store on failure.
	 */
	private void handleLogin(final String account, final String password) {
		int status = SDKCore.getInstance().getStateMachine().getState();
		if (status == 0) {
			AccountInfo current = SDKCore.getInstance().getCurrentAccount();
			if (current != null) {
				LoginLauncher.startLogin(current);
			}
			postResult(1000002, null);
		} else if (status == 1) {
			postResult(1000002, null);
		} else {
			new Thread(new Runnable() {
				@Override
				public void run() {
					if (RegisterAndBindProtocol.registerAndBind(SDKCore.getInstance(), account, password)) {
						postResult(1000002, null);
					} else {
						// The answer is the register-and-bind result; the bound session is refreshed
						// when the server pushes the account update (0x16).
						GameSession current = SDKCore.getInstance().getConfigStore();
						postResult(current.errorCode, current.errorMsg);
					}
				}
			}).start();
			
		}
	}

	/**
	 * Turns the code and optional server message into display text through ErrorMessages and
	 * publishes it as a bind-result event on the default EventBus.
	 */
	private void postResult(int code, String message) {
		String note = ErrorMessages.getMessage(code, message);
		EventBus.getDefault().post(ErrorEvent.createBindResult(code, note));
	}
	
	@Override
	protected void onResult(CodeHolder event) {
		switch (event.getCode()) {
			case 10002: {
				// FlagEvent and LabelledEvent share code 10002.
				if (!(event instanceof DetailEvent)) break;
				DetailEvent code = (DetailEvent) event;
				// State 2 is the text-code request and state 4 the voice request; in any other
				// state this reply is dropped.
				boolean smsCode = isInState(2);
				if (smsCode || isInState(4)) {
					// Only sub-code 0 is handled. A zero result code saves the send time for the
					// resume logic in createView and starts the 120-second countdown.
					if (code.getSubCode() == 0) {
						cancelWaitDialog();
						if (code.getResultCode() == 0) {
							if (smsCode) {
								ToastUtil.show(R.string.verify_code_has_been_sent_please_check);
							} else {
								ToastUtil.show(R.string.voice_verify_code_has_been_sent_please_check);
							}

							RecordStore.ResendCooldown.setOffset(TimeUtil.now());
							startCountdown(120);
						} else {
							showToast(code.getMessage());
						}
					}
				}
			}
			break;

			case 10005: {
				ErrorEvent error = (ErrorEvent) event;
				switch (error.getSubCode()) {
					// Sub-code 3 is handled only while wait dialog 1, opened for plain
					// registration, is showing.
					case 3: {
						if (isInState(1)) {
							cancelWaitDialog();
							if (error.getResultCode() != 0) {
								showToast(error.getMessage());
							} else {
								String mail = accountInput.getText();
								passwordInput.getText();
								// Plain registration is recorded in StatsManager only when not
								// binding; the sub-code 5 branch records it unconditionally.
								if (!bindFlag) {
									StatsManager.getInstance().addPacker(mail);
								}

								// Without an OnPhoneNumberListener, the result view receives null
								// for its click listener.
								View.OnClickListener listener0 = null;
								if (this.listener != null) {
									listener0 = new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											MailRegisterView.this.listener.onPhoneNumber(mail);
										}
									};
								}
								// On success this view is replaced by the result view for the
								// entered email.
								getHost().showView(BindMailResultView
										.create(mail, listener0));
							}
						}
					}
					break;

					// Sub-code 5 is handled only while wait dialog 3, opened by registerByMail in
					// bind mode, is showing.
					case 5: {
						if (isInState(3)) {
							cancelWaitDialog();
							if (error.getResultCode() != 0) {
								showToast(error.getMessage());
							} else {
								String mail = accountInput.getText();
								StatsManager.getInstance().addPacker(mail);
								View.OnClickListener listener0 = null;
								if (this.listener != null) {
									listener0 = new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											MailRegisterView.this.listener.onPhoneNumber(mail);
										}
									};
								}
								
								getHost().showView(BindMailResultView
										.create(mail, listener0));
							}
						}
					}
					break;

					default: {
						// ignored...
					}
				}
			}
			break;

			default: {
				// ignored...
			}
		}
	}

	/**
	 * Disables the button and posts the first tick with no delay; countdownHandler then counts
	 * down once a second. createView must have run so that the handler exists.
	 */
	private void startCountdown(int seconds) {
        getVerifyCodeView.setEnabled(false);
        countdown = seconds;
        countdownHandler.sendEmptyMessageDelayed(seconds, 0);
    }

}
