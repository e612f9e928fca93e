/*
 * Binds an outgoing text message: the base class sets status and time, then this class fills the
 * text view.
 */
package com.zallarix.zmgamesdk.core.chatMsg.view;

import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.zallarix.zmgamesdk.R;
import com.zallarix.zmgamesdk.core.chatMsg.ChatMessage;
import com.zallarix.zmgamesdk.core.friend.BaseFriendView;

import java.util.LinkedList;

public class SendTextHolder extends SendMessageHolder {

	public static final int LAYOUT = R.layout.msg_send_item;

	private TextView messageText;

	public SendTextHolder(View view, BaseFriendView friend) {
		super(view, friend);
		messageText = (TextView) itemView.findViewById(R.id.chat_send);

	}

	@Override
	public void bind(ChatMessage msg) {
		 super.bind(msg);
		messageText.setText(msg.getContent());
		// Makes links in the text respond to taps.
		messageText.setMovementMethod(LinkMovementMethod.getInstance());
	}
	
	@Override
	public void addViews(LinkedList<View> viewPool) {
		super.addViews(viewPool);
		// msg is set by the base bind, so nothing is added before the first bind; only
		// translatable messages offer the text view, while removal is unconditional.
		if (msg != null) {
			if (msg.isTranslatable()){
				viewPool.add(messageText);
			}
		}
	}
	
	@Override
	public void removeViews(LinkedList<View> viewPool) {
		super.removeViews(viewPool);
		viewPool.remove(messageText);
	}

}
