/*
 * Result of dismissing a room: the room id given to the constructor is kept and returned unchanged
 * by getLobbyId.
 */
package com.zallarix.zmgamesdk.lobby.response;

/**
 * 主动解散房间
 *
 */
public class LobbyDismissResponse extends BaseResponse {
  
  private int lobbyId = 0;
  
  @SuppressWarnings("WeakerAccess")
  public LobbyDismissResponse(int roomId) {
    super(ResponseType.DISMISS);
    lobbyId = roomId;
  }
  
  public int getLobbyId() {
    return lobbyId;
  }
  
}
