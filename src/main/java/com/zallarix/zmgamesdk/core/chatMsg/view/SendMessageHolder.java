/*
 * Base for outgoing chat rows: it looks up the shared parts of the sent-message layout and shows
 * the send status and an optional time label. On construction it registers a callback on the
 * current user's account so the round avatar is loaded into headImage when the account data
 * arrives. bind stores the message in msg, which subclasses read in their pool methods.
 */
package com.zallarix.zmgamesdk.core.chatMsg.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallarix.zmgamesdk.R;
import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.model.Account;
import com.zallarix.zmgamesdk.core.chatMsg.ChatMessage;
import com.zallarix.zmgamesdk.core.friend.BaseFriendView;
import com.zallarix.zmgamesdk.core.misc.ImageLoader;

import java.util.LinkedList;

public class SendMessageHolder extends ChatViewHolder {

	protected ImageView headImage;
	protected TextView sendTimeView;
	protected String emptyText  = "";
	protected BaseFriendView friend;
	protected View itemView;
	protected RelativeLayout sendLayout;
	protected Account userAccount;
	protected Account.LoadCallback loadCallback;
	protected ProgressBar sendingProgress;
	protected ImageView failIcon;
	protected RelativeLayout headContainer;
	protected RelativeLayout bubbleLayout;
	protected TextView timeView;
	
	public SendMessageHolder(View itemView, BaseFriendView friend) {
		this.itemView = itemView;
		this.friend = friend;
		sendLayout = (RelativeLayout) this.itemView.findViewById(R.id.msg_send);
		bubbleLayout = (RelativeLayout) this.itemView.findViewById(R.id.layout_chat_send);
		headImage = (ImageView) this.itemView.findViewById(R.id.head_send);
		sendTimeView = (TextView) this.itemView.findViewById(R.id.time_send);
		headContainer = (RelativeLayout) this.itemView.findViewById(R.id.head_container_send);
		sendingProgress = (ProgressBar) this.itemView.findViewById(R.id.sending);
		failIcon = (ImageView) this.itemView.findViewById(R.id.send_fail);
		timeView = (TextView) this.itemView.findViewById(R.id.time);
		userAccount = SDKCore.getInstance().getDataHelper().getUserInfo();
		loadCallback = new Account.LoadCallback() {
			@Override
			public void onLoaded(String key, Account account) {
				ImageLoader.loadRoundHead(account, headImage);
			}
		};
		// The key is built from the runtime class name and this holder's hash code, and the friend
		// view is passed along.
		userAccount.addListener(getClass().getName() + hashCode(), this.friend, loadCallback);
	}

	@Override
	public void bind(ChatMessage msg) {
		// Stored first so subclass overrides that call super.bind can read it later in addViews.
		this.msg = msg;
		// Send states: 1 shows the spinner, 3 shows the failure icon, and 2 or any other value
		// hides both.
		switch (msg.getSendState()) {
		case 1: // sending
			sendingProgress.setVisibility(View.VISIBLE);
			failIcon.setVisibility(View.GONE);
			break;
		case 2: // sent
			sendingProgress.setVisibility(View.GONE);
			failIcon.setVisibility(View.GONE);
			break;
		case 3: // failed
			sendingProgress.setVisibility(View.GONE);
			failIcon.setVisibility(View.VISIBLE);
			break;
		default:
			sendingProgress.setVisibility(View.GONE);
			failIcon.setVisibility(View.GONE);
			break;
		}
		// GONE removes the time label's space when the message does not show its time.
		if (msg.isShowTime()) {
			timeView.setVisibility(View.VISIBLE);
			timeView.setText(msg.getTimeText());
		} else {
			timeView.setVisibility(View.GONE);
		}
	}

	/**
	 * Adds no views here; subclasses add their own after calling super.
	 */
	@Override
	public void addViews(LinkedList<View> viewPool) {
	}

	@Override
	public void removeViews(LinkedList<View> viewPool) {
	}
}
