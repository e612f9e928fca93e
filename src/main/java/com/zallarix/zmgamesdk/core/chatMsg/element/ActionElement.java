package com.zallarix.zmgamesdk.core.chatMsg.element;

/**
 * 带动作类型和目标的消息元素
 */
public class ActionElement extends Element {

    // 消息内容的动作类型
	private int action = 0;

    /**
     * 动作的目标
     */
	private String target;
	
	/**
	 * Type 5. It holds only an action and a target and never produces a span.
	 */
	public ActionElement()
	{
		super(5);
	}
	
	public void setAction(int action){
		this.action = action;
	}
	
	public int getAction(){
		return this.action;
	}
	
	public void setTarget(String target){
		this.target = target;
	}
	
	public String getTarget(){
		return this.target;
	}
	
	@Override
	protected Object createSpan() {
		return null;
	}

}
