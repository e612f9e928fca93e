/*
 * Binds an incoming text message into its text view, on top of what the received-row base class
 * binds.
 */
package com.zallarix.zmgamesdk.core.chatMsg.view;

import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.zallarix.zmgamesdk.R;
import com.zallarix.zmgamesdk.core.chatMsg.ChatMessage;
import com.zallarix.zmgamesdk.core.friend.BaseFriendView;

import java.util.LinkedList;

public class ReceiveTextHolder extends ChatRecViewHolder {

	public static final int LAYOUT = R.layout.msg_rec_item;
	
	private TextView messageText;
	
	public ReceiveTextHolder(View view, BaseFriendView friend) {
		super(view, friend);
		messageText = (TextView) itemView.findViewById(R.id.chat_rec);
	}

	@Override
	public void bind(ChatMessage msg) {
		super.bind(msg);
		messageText.setText(msg.getContent());
		
		// LinkMovementMethod lets links in the text respond to taps.
		messageText.setMovementMethod(LinkMovementMethod.getInstance());
	}
	
	@Override
	public void addViews(LinkedList<View> viewPool) {
		super.addViews(viewPool);
		// Only translatable messages offer the text view to the pool; removal below is
		// unconditional, and LinkedList.remove does nothing if the view is absent.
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
