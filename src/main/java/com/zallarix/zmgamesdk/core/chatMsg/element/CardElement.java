/*
 * Holds the fields of a type-6 article card: title, image address, summary, source, article
 * address and article type, each set through its own setter. It never builds a span.
 */
package com.zallarix.zmgamesdk.core.chatMsg.element;

public class CardElement extends Element{
	
	/**
	 * 大标题
	 */
	private String title;
	
	/**
	 * 图片地址
	 */
	private String imageUrl;
	
	/**
	 * 摘要
	 */
	private String summary;
	
	/**
	 * 来源
	 */
	private String source;
	
	/**
	 * 文章地址
	 */
	private String articleUrl;
	
	/**
	 * 文章类型
	 */
	private String articleType;

	/**
	 * All six strings start empty rather than null, so the getters return a non-null value until a
	 * setter passes null.
	 */
	public CardElement()
	{
		super(6);
		title = "";
		imageUrl = "";
		summary = "";
		source = "";
		articleUrl = "";
		articleType = "";
	}
	
	public String getTitle(){
		return this.title;
	}
	
	public void setTitle(String title){
		this.title = title;
	}
	
	public String getImageUrl(){
		return this.imageUrl;
	}
	
	public void setImageUrl(String imageUrl){
		this.imageUrl = imageUrl;
	}
	
	public String getSummary(){
		return summary;
	}
	
	public void setSummary(String summary){
		this.summary = summary;
	}
	
	public void setSource(String source){
		this.source = source;
	}

	public String getArticleUrl() {
		return articleUrl;
	}

	public void setArticleUrl(String articleUrl) {
		this.articleUrl = articleUrl;
	}

	public void setArticleType(String articleType) {
		this.articleType = articleType;
	}

	@Override
	protected Object createSpan() {
		return null;
	}

}
