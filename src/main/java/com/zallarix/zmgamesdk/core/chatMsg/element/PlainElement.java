/*
 * Holds a voice message's file name, hash, duration and matching text, type 4, with plain getters
 * and setters.
 */
package com.zallarix.zmgamesdk.core.chatMsg.element;

/**
 * 语音文件名+哈希+时长+文字 类型
 */
public class PlainElement extends Element{
	
	/**
	 * 文件名
	 */
	private String fileName;

	/**
	 * 哈希
	 */
	private String hash;

	private int duration;
	
	/**
	 * 语音对应的文字
	 */
	private String text;
	
	public PlainElement()
	{
		super(4);
	}

	public void setFileName(String fileName){
		this.fileName = fileName;		
	}

	public String getFileName(){
	    return this.fileName;
	}
	
	public void setHash(String hash){
	    this.hash = hash;		
	}

	public String getHash(){
	    return this.hash;
	}
	
	public void setDuration(int duration){
	    this.duration = duration;		
	}

	public int getDuration(){
	    return this.duration;
	}
	
	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
	
	/**
	 * Makes no span, so getSpan returns null and calls this again on each call, since null is not
	 * cached.
	 */
	@Override
	protected Object createSpan() {
		return null;
	}

}
