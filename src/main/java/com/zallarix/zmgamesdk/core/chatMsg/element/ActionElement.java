package com.zallarix.zmgamesdk.core.chatMsg.element;

/**
 * 带大厅号和邀请语的消息元素
 */
public class ActionElement extends Element {

    // 邀请的大厅号
	private int lobbyId = 0;

    /**
     * 邀请语
     */
	private String inviteText;
	
	/**
	 * Type 5. It holds only a lobby id and an invite text and never produces a span.
	 */
	public ActionElement()
	{
		super(5);
	}
	
	public void setLobbyId(int lobbyId){
		this.lobbyId = lobbyId;
	}
	
	public int getLobbyId(){
		return this.lobbyId;
	}
	
	public void setInviteText(String inviteText){
		this.inviteText = inviteText;
	}
	
	public String getInviteText(){
		return this.inviteText;
	}
	
	@Override
	protected Object createSpan() {
		return null;
	}

}
