/*
 * Invite notice holding the room id and the inviting uid, both fixed by the constructor, which
 * takes the room id first and the inviter uid second.
 */
package com.zallarix.zmgamesdk.lobby.response;

/**
 * 邀请通知
 *
 */
public class LobbyInviteResponse extends BaseResponse {
  
  private int inviteUid = 0;
  private int roomId = 0;
  
  
  @SuppressWarnings("WeakerAccess")
  public LobbyInviteResponse(int roomId, int inviteUid) {
    super(ResponseType.INVITE);
    this.inviteUid = inviteUid;
    this.roomId = roomId;
  }
  
  public int getInviteUid() {
    return inviteUid;
  }
  
  public int getRoomId() {
    return roomId;
  }
}
