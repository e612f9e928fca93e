/*
 * Shows the account page for a channel login: avatar, ID and nickname from loaded account data, a
 * rename entry for logged-in users, and a change-account link when the channel is extended. A
 * ChannelAccountInfoHolder created in createView wires these views, registers itself on the shared
 * UserInfo and must be released through release(). Changing account goes through a confirmation
 * page. Confirming logs out of the channel first; only when that succeeds does this page close,
 * LogoutController run and a game logout get reported.
 */
package com.zallarix.zmgamesdk.account.view;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallarix.sdk.channel.core.ILogoutCallback;
import com.zallarix.zmgamesdk.R;
import com.zallarix.zmgamesdk.ZMGameSDK;
import com.zallarix.zmgamesdk.account.AccountDispatcher;
import com.zallarix.zmgamesdk.core.page.PageFactory;
import com.zallarix.zmgamesdk.account.controller.LogoutController;
import com.zallarix.zmgamesdk.core.channel.ChannelMgr;
import com.zallarix.zmgamesdk.core.model.Account;
import com.zallarix.zmgamesdk.core.model.UserInfo;
import com.zallarix.zmgamesdk.core.misc.ImageLoader;
import com.zallarix.zmgamesdk.core.misc.JsonBuilder;
import com.zallarix.zmgamesdk.core.misc.ToastUtil;
import com.zallarix.zmgamesdk.core.misc.log.Logger;
import com.zallarix.zmgamesdk.core.SDKCore;

public class PreChannelAccountView extends PreSimpleView
{
    private static final int layoutId = R.layout.view_channel_account;

    private ChannelAccountInfoHolder accountInfoHolder = null;
    
    public static PreChannelAccountView create() {
        return new PreChannelAccountView();
    }

    private PreChannelAccountView() {
        super(layoutId);
    }

    @Override
    public View createView(@NonNull LayoutInflater inflater, @NonNull ViewGroup container) {
    	super.createView(inflater, container);

    	accountInfoHolder = new ChannelAccountInfoHolder(getView());
        
        return getView();
    }

    @Override
    public void release() {
    	super.release();
    	
    	// Releasing the holder unregisters its UserInfo listener before the reference is dropped.
    	if(null != accountInfoHolder) {
    		accountInfoHolder.release();
    		accountInfoHolder = null;
    	}
    }
    
    /**
     * Binds the header views and the change-account flow, listening on UserInfo until release()
     * removes it.
     */
    private class ChannelAccountInfoHolder implements Account.LoadCallback {
    	private ImageView headImage = null;
    	private TextView accountText = null;
    	private TextView idText = null;
    	private TextView nameText = null;
    	private View modifyNameBtn = null;
        private TextView changeAccountTv = null;

    	private UserInfo accountManager = null;
    	
    	public ChannelAccountInfoHolder(View view) {
    		super();
    		
    		headImage = view.findViewById(R.id.headIv);
    		accountText = view.findViewById(R.id.accountTv);
    		idText = view.findViewById(R.id.idTv);
    		nameText = view.findViewById(R.id.nameTv);
    		modifyNameBtn = view.findViewById(R.id.ivModifyName);
    		accountManager = SDKCore.getInstance().getDataHelper().getUserInfo();
            changeAccountTv = findViewById(R.id.changeAccountTv);
            // The change-account link exists only when ChannelMgr reports an extended channel;
            // otherwise it is hidden and its listener never fires.
            changeAccountTv.setVisibility(ChannelMgr.isExtended()? View.VISIBLE:View.GONE);
    		bindListeners();
    	}
    	
    	private void bindListeners() {
            changeAccountTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Logger.debug("PreChannelAccountView, changeAcct, click.");
                    // Runs only after the user confirms on the check page, so nothing is logged
                    // out by the first tap.
                    View.OnClickListener confirmLogoutListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ChannelMgr.logout(ZMGameSDK.defaultSDK().getActivity(), new ILogoutCallback<Void>() {
                                @Override
                                public void onSuccess(Void aVoid) {
                                    Logger.debug("ChannelMgr logout success");
                                    // Order matters: this page closes first, then LogoutController
                                    // runs, and the game is told of the logout only in its onDone
                                    // callback.
                                    close();
                                    LogoutController logout = new LogoutController();
                                    logout.logout(new LogoutController.LogoutCallback() {
                                        @Override
                                        public void onDone() {
                                            AccountDispatcher.onGameLogout(null);
                                        }
                                    });
                                }

                                @Override
                                public void onFail(int i, String s) {
                                    // A failed channel logout leaves the page open and the session
                                    // as it was, with only a toast.
                                    Logger.debug("ChannelMgr logout fail");
                                    ToastUtil.show(R.string.zm_sdk_logout_fail);
                                }
                            });
                        }
                    };
                    View.OnClickListener cancelListener = null;

                    // The confirmation opens as a new SDK page through switchTo rather than inside
                    // this page's host.
                    ZMGameSDK.defaultSDK().switchTo(PageFactory.create(
                            ChangeAccountBindCheckView.newInstance(null, cancelListener, confirmLogoutListener)));
                }
            });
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
				// The holder's hash code as text is the listener key, and release() removes with
				// the same key.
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
			// Fills avatar, ID, nickname and rename visibility; the nickname rule matches
			// PreChangeAccountView's: the UserInfo nickname only when logged in and non-empty.
			ImageLoader.loadRoundHead(acct, headImage);
			
			// 设置ID
			idText.setText(JsonBuilder.concat(getString(R.string.zm_sdk_account_mgr_hint_id), 
					SDKCore.getInstance().getConfigStore().uid + ""));
			
            // 设置名字
            boolean ifLogined = (null != accountManager && accountManager.isLoggedIn());
            String nameStr = acct.getName();
            if(ifLogined && !TextUtils.isEmpty(accountManager.getNickname())) {
            	nameStr = accountManager.getNickname();
            }
			nameText.setText(JsonBuilder.concat(getString(R.string.zm_sdk_account_mgr_hint_name), nameStr));

            modifyNameBtn.setVisibility(ifLogined ? View.VISIBLE : View.GONE);
		}
    }
}
