/*
 * Notice that room or member data changed, with dataType set to LOBBY_DATA or MEMBER_DATA; getRoom
 * reduces the GameRoom to a new LobbyData holding only its id.
 */
package com.zallarix.zmgamesdk.lobby.response;

import com.zallarix.zmgamesdk.lobby.object.GameRoom;
import com.zallarix.zmgamesdk.lobby.object.LobbyData;

/**
 * 房间和玩家数据更新
 *
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public class LobbyUpdateResponse extends BaseResponse {
  
  public static final int LOBBY_DATA = 0;
  public static final int MEMBER_DATA = 1;
  
  private int dataType = LOBBY_DATA;
  private GameRoom room = null;
  
  public LobbyUpdateResponse(int type, GameRoom r) {
    super(ResponseType.UPDATE_DATA);
    this.dataType = type;
    this.room = r;
  }
  
  public int getDataType() {
    return dataType;
  }
  
  // The GameRoom given to the constructor must be non-null here, because its id is read on each
  // call.
  public LobbyData getRoom() {
    return new LobbyData(room.getRoomId());
  }
}
