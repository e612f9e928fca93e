/*
 * Result of entering a room: the chainable setRoomId stores the id and getRoom wraps it in a new
 * LobbyData on each call, giving id 0 if it was never set.
 */
package com.zallarix.zmgamesdk.lobby.response;

import com.zallarix.zmgamesdk.lobby.object.LobbyData;

/**
 * 进入房间返回数据
 *
 */
@SuppressWarnings("WeakerAccess")
public class LobbyEnterResponse extends BaseResponse {

  private int roomId = 0;
  
  public LobbyEnterResponse() {
    super(ResponseType.ENTER);
  }
  
  public LobbyEnterResponse setRoomId(int roomId) {
    this.roomId = roomId;
    
    return this;
  }
  
  public LobbyData getRoom() {
    return new LobbyData(roomId);
  }
  
}
