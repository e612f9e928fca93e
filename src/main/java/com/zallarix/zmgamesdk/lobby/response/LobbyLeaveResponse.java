/*
 * Notice that a member left a room, either by exiting or by being kicked; each setter returns this
 * for chaining, and leaveType defaults to EXIT with kickedUid 0.
 */
package com.zallarix.zmgamesdk.lobby.response;

/**
 * 同步退出房间
 *
 */
public class LobbyLeaveResponse extends BaseResponse {
  
  public static final int EXIT = 0;
  public static final int KICK = 1;
  
  private int roomId = 0;
  private int leaveType = EXIT;
  private int kickedUid = 0;
  
  
  @SuppressWarnings("WeakerAccess")
  public LobbyLeaveResponse() {
    super(ResponseType.LEAVE);
  }
  
  public int getRoomId() {
    return roomId;
  }
  
  public LobbyLeaveResponse setRoomId(int val) {
    this.roomId = val;
    return this;
  }
  
  public int getLeaveType() {
    return leaveType;
  }
  
  /**
   * No check is made, so any int is stored even when it is neither EXIT nor KICK.
   */
  public LobbyLeaveResponse setLeaveType(int leaveType) {
    this.leaveType = leaveType;
    return this;
  }
  
  public int getKickedUid() {
    return kickedUid;
  }
  
  public LobbyLeaveResponse setKickedUid(int kickedUid) {
    this.kickedUid = kickedUid;
    return this;
  }
  
  
}
