/*
 * Result of a friend invite, holding one LobbyFriend that stays null until setFriend is called;
 * getFriend returns the stored reference as is.
 */
package com.zallarix.zmgamesdk.lobby.response;

import com.zallarix.zmgamesdk.lobby.object.LobbyFriend;

/**
 * 邀请好友
 *
 */
@SuppressWarnings("WeakerAccess")
public class LobbyFriendResponse extends BaseResponse {
  
  private LobbyFriend friend = null;

  public LobbyFriendResponse() {
    super(ResponseType.FRIEND);
  }
  
  public LobbyFriend getFriend() {
    return friend;
  }
  
  public void setFriend(LobbyFriend f) {
    friend = f;
  }
}
