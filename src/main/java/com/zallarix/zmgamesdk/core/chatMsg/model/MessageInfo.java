/*
 * Plain holder for a sender's name, avatar, text and duration with no checks: strings stay null
 * and duration stays 0 until set, and each getter returns what was last set.
 */
package com.zallarix.zmgamesdk.core.chatMsg.model;

public class MessageInfo {
	
	private String name;
	
	private String avatar;
	
	private String text;
	
	private int duration;
	
	public void setName(String name) {
		this.name = name;
	}
	
	public String getName() {
		return name;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	
	public String getAvatar() {
		return avatar;
	}

	public void setText(String text) {
		this.text = text;
	}
	
	public String getText() {
		return text;
	}
	
	public void setDuration(int duration) {
		this.duration = duration;
	}
	
	public int getDuration() {
		return duration;
	}

}
