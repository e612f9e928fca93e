/*
 * Room list result: roomList is null until setRoomList is called, and the same List reference is
 * stored and returned, so later edits by its owner show through here.
 */
package com.zallarix.zmgamesdk.lobby.response;

import com.zallarix.zmgamesdk.lobby.object.LobbyData;

import java.util.List;

/**
 * 房间列表数据
 *
 */
@SuppressWarnings({"WeakerAccess"})
public class LobbyListResponse extends BaseResponse {
  
  private List<LobbyData> roomList = null;
  
  public LobbyListResponse() {
    super(ResponseType.LIST);
  }
  
  public List<LobbyData> getRoomList() {
    return roomList;
  }
  
  public void setRoomList(List<LobbyData> roomList) {
    this.roomList = roomList;
  }
}
