/*
 * Holds the fields of one chat event: a type, a text, a chat message, a title and a subtitle. Each
 * setter returns this so calls can be chained.
 */
package com.zallarix.zmgamesdk.core.chatMsg.misc;

import com.zallarix.zmgamesdk.core.chatMsg.ChatMessage;

public class MessageExtras {

	/**
	 * Stays -1 until setType is called; the other fields start as null.
	 */
	private int type = -1;
	private String text;
	private ChatMessage message;
	private String title;
	private String subtitle;

	public MessageExtras setType(int type) {
		this.type = type;
		return this;
	}

	public int getType() {
		return type;
	}

	public MessageExtras setText(String text) {
		this.text = text;
		return this;
	}

	public String getText() {
		return text;
	}

	public MessageExtras setMessage(ChatMessage message) {
		this.message = message;
		return this;
	}

	public ChatMessage getMessage() {
		return message;
	}

	public MessageExtras setTitle(String title) {
		this.title = title;
		return this;
	}

	public String getTitle() {
		return title;
	}

	public MessageExtras setSubtitle(String subtitle) {
		this.subtitle = subtitle;
		return this;
	}

	public String getSubtitle() {
		return subtitle;
	}
}
