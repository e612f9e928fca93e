package com.zallarix.zmgamesdk.core.chatMsg.element;

public class CardElement extends Element{
	
	/**
	 * 大标题
	 */
	private String title;
	
	/**
	 * 子标题
	 */
	private String subtitle;
	
	/**
	 * 标题图标
	 */
	private String icon;
	
	/**
	 * 详细说明
	 */
	private String detail;
	
	/**
	 * 标签
	 */
	private String label;
	
	/**
	 * 说明提示
	 */
	private String hint;

	/**
	 * Type 6. All text fields start as "" so the getters return "" until set. The setters store
	 * null as given.
	 */
	public CardElement()
	{
		super(6);
		title = "";
		subtitle = "";
		icon = "";
		detail = "";
		label = "";
		hint = "";
	}
	
	public String getTitle(){
		return this.title;
	}
	
	public void setTitle(String title){
		this.title = title;
	}
	
	public String getSubtitle(){
		return this.subtitle;
	}
	
	public void setSubtitle(String subtitle){
		this.subtitle = subtitle;
	}
	
	public String getIcon(){
		return icon;
	}
	
	public void setIcon(String icon){
		this.icon = icon;
	}
	
	public void setDetail(String detail){
		this.detail = detail;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setHint(String hint) {
		this.hint = hint;
	}

	/**
	 * No span is produced. A card is data only.
	 */
	@Override
	protected Object createSpan() {
		return null;
	}

}
