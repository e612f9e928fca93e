/*
 * Binds a system notice row by putting the message's system text into a single text view; it has
 * no time label and adds nothing to the view pool.
 */
package com.zallarix.zmgamesdk.core.chatMsg.view;

import android.view.View;
import android.widget.TextView;

import com.zallarix.zmgamesdk.R;
import com.zallarix.zmgamesdk.core.chatMsg.ChatMessage;

import java.util.LinkedList;

public class SystemMessageHolder extends ChatViewHolder {

	public static final int LAYOUT = R.layout.sys_msg_item;

	private View itemView;

	private TextView contentText;

	public SystemMessageHolder(View view) {
		itemView = view;
		contentText = (TextView) itemView.findViewById(R.id.tv_content);
	}

	@Override
	public void bind(ChatMessage msg) {
		String text = msg.getSystemText();
		contentText.setText(text);
	}
	
	/**
	 * No views are offered to the pool for system rows.
	 */
	@Override
	public void addViews(LinkedList<View> viewPool) {
		
	}
	
	@Override
	public void removeViews(LinkedList<View> viewPool) {
		
	}
}
