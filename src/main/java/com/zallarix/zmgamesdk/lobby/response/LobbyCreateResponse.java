/*
 * Result of creating a room, holding only the room id set through the chainable setRoomId; getRoom
 * wraps that id in a new LobbyData on each call.
 */
package com.zallarix.zmgamesdk.lobby.response;

import com.zallarix.zmgamesdk.lobby.object.LobbyData;

/**
 * 创建房间返回数据
 *
 */
@SuppressWarnings({"WeakerAccess"})
public class LobbyCreateResponse extends BaseResponse {
  
  private int roomId = 0;
  
  
  public LobbyCreateResponse() {
    super(ResponseType.CREATE);
  }
  
  public LobbyCreateResponse setRoomId(int roomId) {
    this.roomId = roomId;
    
    return this;
  }
  
  public LobbyData getRoom() {
    return new LobbyData(roomId);
  }
}
