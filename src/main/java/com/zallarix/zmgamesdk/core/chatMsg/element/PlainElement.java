package com.zallarix.zmgamesdk.core.chatMsg.element;

/**
 * 文本标题+文本内容 类型
 */
public class PlainElement extends Element{
	
	/**
	 * 标题
	 */
	private String title;

	/**
	 * 内容
	 */
	private String content;

	private int code;
	
	/**
	 * 附带参数
	 */
	private String extra;
	
	/**
	 * Type 4. This element only carries data.
	 */
	public PlainElement()
	{
		super(4);
	}

	public void setTitle(String title){
		this.title = title;		
	}

	public String getTitle(){
	    return this.title;
	}
	
	public void setContent(String content){
	    this.content = content;		
	}

	public String getContent(){
	    return this.content;
	}
	
	public void setCode(int code){
	    this.code = code;		
	}

	public int getCode(){
	    return this.code;
	}
	
	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}
	
	/**
	 * No span is produced, so getSpan returns null every time.
	 */
	@Override
	protected Object createSpan() {
		return null;
	}

}
