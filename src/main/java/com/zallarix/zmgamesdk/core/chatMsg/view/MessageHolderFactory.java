/*
 * Maps a message type code to the matching chat row holder over the given view.
 */
package com.zallarix.zmgamesdk.core.chatMsg.view;

import android.view.View;

import com.zallarix.zmgamesdk.core.friend.BaseFriendView;

public class MessageHolderFactory {

	public static ChatViewHolder create(int msgType, View view, BaseFriendView friend) {
		ChatViewHolder holder = null;
		// Codes 0 to 7 select system, sent and received text, sent and received audio, sent and
		// received game invites, and articles; any other code returns null.
		switch (msgType) {
		case 0:
			holder = new SystemMessageHolder(view);
			break;
		case 1:
			holder = new SendTextHolder(view, friend);
			break;
		case 2:
			holder = new ReceiveTextHolder(view, friend);
			break;
		case 3:
			holder = new AudioSendViewHolder(view, friend);
			break;
		case 4:
			holder = new AudioRecViewHolder(view, friend);
			break;
		case 5:
			holder = new GameInviteSendViewHolder(view, friend);
			break;
		case 6:
			holder = new GameInviteRecViewHolder(view, friend);
			break;
		case 7:
			 holder = new ArticleHolder(view);
			break;
		default:
			break;
		}
		return holder;
	}
}
