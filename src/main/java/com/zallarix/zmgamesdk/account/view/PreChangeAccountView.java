/*
 * Builds the account page for one account name: it shows the name masked and offers links to
 * switch account, change password, register and bind a phone. It also fills in the avatar, ID and
 * nickname once account data loads. createView inflates through PreSimpleView, wires the links,
 * then creates an AccountInfoHolder that registers itself as a load listener on the shared
 * UserInfo; release() must run so the holder unregisters under the same key. Each flow that comes
 * back here (register, bind phone, already-bound result) returns to a new instance built from
 * accountName rather than to this one.
 */
package com.zallarix.zmgamesdk.account.view;

import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallarix.zmgamesdk.R;
import com.zallarix.zmgamesdk.ZMGameSDK;
import com.zallarix.zmgamesdk.core.model.Account;
import com.zallarix.zmgamesdk.core.model.UserInfo;
import com.zallarix.zmgamesdk.core.misc.ImageLoader;
import com.zallarix.zmgamesdk.core.misc.JsonBuilder;
import com.zallarix.zmgamesdk.core.misc.ToastUtil;
import com.zallarix.zmgamesdk.core.misc.log.Logger;
import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.page.PageFactory;
import com.zallarix.zmgamesdk.i.state.UdpCompressor;
import com.zallarix.zmgamesdk.account.net.BindPhoneProtocol;
import com.zallarix.zmgamesdk.widget.CommonInputLayout;

public class PreChangeAccountView extends PreSimpleView
{
    private static final int layoutId = R.layout.view_pre_change_account;

    private String accountName = null;

    private CommonInputLayout inputLayout = null;
    private AccountInfoHolder infoHolder = null;
    private TextView changeAccountTv = null;

    private View modifyPasswordLayout = null; //修改密码
    private View registerLayout = null; //注册
    private TextView bindPhoneTv = null; //绑定手机号
    
    public static PreChangeAccountView create(String name) {
        return new PreChangeAccountView(name);
    }

    private PreChangeAccountView(String name) {
        super(layoutId);
        accountName = name;
        // A null name becomes an empty string, so the matches() calls in createView and onLoaded
        // never see null; an empty name matches neither pattern and is shown unmasked.
        accountName = accountName == null ? "" : accountName;
    }

    @Override
    public View createView(@NonNull LayoutInflater inflater, @NonNull ViewGroup container) {
    	super.createView(inflater, container);

    	inputLayout = findViewById(R.id.accountInputLayout);
    	infoHolder = new AccountInfoHolder(getView());
        changeAccountTv = findViewById(R.id.changeAccountTv);
        modifyPasswordLayout = findViewById(R.id.modifyPasswordLayout);
        registerLayout = findViewById(R.id.registerLayout);
        bindPhoneTv = findViewById(R.id.zm_sdk_bind_phone_tv);
        bindPhoneTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        // The bind-phone link is shown only when the name matches the email pattern (local part,
        // "@", domain, then a 2 or 3 letter ending) and doesn't end with "@mailbox.example"; phone
        // numbers and any other names hide it.
        boolean alreadyBind = false;
        if (accountName.matches("[a-zA-Z0-9\\._-]+@[a-zA-Z0-9\\._-]+\\.[a-zA-Z]{2,3}")) {
            if(!accountName.endsWith("@mailbox.example")) {
                alreadyBind = true;
            }
        }
        bindPhoneTv.setVisibility(alreadyBind?View.VISIBLE:View.GONE);

    	bindClickListeners();

    	// 设置账号，显示掩码
        inputLayout.setTextWritable(false);
    	String accountInputStr = accountName;
        // Only 11-digit numbers starting 13 to 19 are masked as phone numbers, keeping the first
        // and last three digits: "13812345678" becomes "138*****678".
        if (accountName.matches("^(13|14|15|16|17|18|19)[0-9]{9}$")) {
            if (accountName.length() > 6) {
                accountInputStr = accountName.substring(0, 3)
                                + "*****"
                                + accountName.substring(accountName.length() - 3);
            }
        } else if (accountName.matches("[a-zA-Z0-9\\._-]+@[a-zA-Z0-9\\._-]+\\.[a-zA-Z]{2,3}")) {
            int index = accountName.lastIndexOf("@");
            if (index > 4) {
                accountInputStr = accountName.substring(0, 1)
                                + "*"
                                + accountName.substring(index - 3); // 邮箱长一点
            }
        }
        inputLayout.setText(accountInputStr);
        
        return getView();
    }

    private void bindClickListeners() {
    	changeAccountTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                Logger.debug("PreChangeAcctView, changeAcct, click.");
                UdpCompressor.getInstance().nextTool();
                getHost().showView(ChangeAccountView.newInstance());
			}
		});
    	modifyPasswordLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                Logger.debug("PreChangeAcctView, modifyPwd, click.");
				// The password flow receives the full, unmasked account name.
				getHost().showView(ForgetPasswordView.createWithAccount(accountName));
			}
		});
        registerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When registration reports a phone number, the host goes back to a new page for
                // the same account.
                getHost().showView(RegisterView.newInstance(new RegisterView.OnPhoneNumberListener() {
                    @Override
                    public void onPhoneNumber(String number) {
                        Logger.debug("PreChangeAcctView, registerAcct, click.");
                        getHost().backToView(PreChangeAccountView.create(accountName));
                    }
                }));
            }
        });
        bindPhoneTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bind status is asked from the server first; the bind form opens only when
                // the reply code is 0, and any other code shows the network error toast.
                BindPhoneProtocol.requestBindStatus(new BindPhoneProtocol.BindPhoneListener() {
                    @Override
                    public void onCode(int bindCode) {
                        if(bindCode==0){
                            getHost().showView(BindPhoneView.create(new BindPhoneView.PhoneBoundListener() {
                                @Override
                                public void onPhoneBound(String number) {
                                    Logger.debug("PreChangeAcctView, bindPhone, click.");
                                    getHost().backToView(PreChangeAccountView.create(accountName));
                                }
                            }));
                        }
                        else {
                            ToastUtil.show(R.string.network_error);
                        }
                    }

                    @Override
                    public void onAlreadyBound(String boundPhone) {
                        // The bound phone is formatted into the result text. Confirming on the
                        // result page rebuilds this page for the same account.
                        String content = String.format(getString(R.string.has_been_bind_successfully_this_number_can_be_used_to_find_password),boundPhone);
                        View.OnClickListener confirmListener = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                getHost().backToView(PreChangeAccountView.create(accountName));
                            }
                        };
                        getHost().showView(ShowResultView.create(getString(R.string.bind_account),R.drawable.zm_sdk_label_success_logo,content,confirmListener));
                    }
                });
            }
        });
    }

    @Override
    public void release() {
    	super.release();
    	
    	if(null != infoHolder) {
    		infoHolder.release();
    		infoHolder = null;
    	}
    }
    
    /**
     * Fills in the account header and keeps it current: it listens on the shared UserInfo and
     * redraws in onLoaded, until release() removes it.
     */
    private class AccountInfoHolder implements Account.LoadCallback {
    	private ImageView headImage = null;
    	private TextView accountText = null;
    	private TextView idText = null;
    	private TextView nameText = null;
    	private View modifyNameBtn = null;

    	/**
    	 * May be null if the data helper has no user info; every use checks for null, so the page
    	 * still renders but shows no rename button.
    	 */
    	private UserInfo accountManager = null;
    	
    	public AccountInfoHolder(View view) {
    		super();
    		
    		headImage = view.findViewById(R.id.headIv);
    		accountText = view.findViewById(R.id.accountTv);
    		idText = view.findViewById(R.id.idTv);
    		nameText = view.findViewById(R.id.nameTv);
    		modifyNameBtn = view.findViewById(R.id.ivModifyName);

            accountManager = SDKCore.getInstance().getDataHelper().getUserInfo();
    		bindListeners();
    	}
    	
    	private void bindListeners() {
    		modifyNameBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 已登录才能改账号名
		            boolean ifLogined = (null != accountManager && accountManager.isLoggedIn());
		            if(ifLogined) {
		            	ZMGameSDK.defaultSDK().switchTo(PageFactory.create(RenameView.create()));
		            }
				}
			});

			if(null != accountManager) {
				// The key is the holder's own hash code as text; release() removes with that same
				// key, so a holder that is never released stays registered.
				accountManager.addListener(String.valueOf(hashCode()), this);
			}
    	}
    	
    	public void release() {
			if(null != accountManager) {
				accountManager.removeListener(String.valueOf(hashCode()));
			}
    	}

		@Override
		public void onLoaded(String event, Account acct) {
			// Redraws avatar, account, ID and nickname on each load event, whatever the event
			// name.
			ImageLoader.loadRoundHead(acct, headImage);

            // 设置账号，显示掩码
            String accountStr = SDKCore.getInstance().getConfigStore().account;
            if (accountName.matches("^(13|14|15|16|17|18|19)[0-9]{9}$")) {
                if (accountName.length() > 6) {
                    accountStr = accountName.substring(0, 3)
                                    + "*****"
                                    + accountName.substring(accountName.length() - 3);
                }
            } else if (accountName.matches("[a-zA-Z0-9\\._-]+@[a-zA-Z0-9\\._-]+\\.[a-zA-Z]{2,3}")) {
                int index = accountName.lastIndexOf("@");
                if (index > 4) {
                    accountStr = accountName.substring(0, 1)
                                    + "*"
                                    + accountName.substring(index - 3); // 邮箱长一点
                }
            }
			accountText.setText(JsonBuilder.concat(getString(R.string.zm_sdk_account_mgr_hint_account), accountStr));
			
			// 设置ID
			idText.setText(JsonBuilder.concat(getString(R.string.zm_sdk_account_mgr_hint_id),
					SDKCore.getInstance().getConfigStore().uid + ""));
			
            // 设置名字
            boolean ifLogined = (null != accountManager && accountManager.isLoggedIn());
            // The nickname from UserInfo wins over the loaded account's name only when the user is
            // logged in and the nickname isn't empty.
            String nameStr = acct.getName();
            if(ifLogined && !TextUtils.isEmpty(accountManager.getNickname())) {
            	nameStr = accountManager.getNickname();
            }
			nameText.setText(JsonBuilder.concat(getString(R.string.zm_sdk_account_mgr_hint_name), nameStr));
			
			// 已登录才可以改玩家名
			modifyNameBtn.setVisibility(ifLogined ? View.VISIBLE : View.GONE);
		}
    }
}
