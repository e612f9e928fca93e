/*
 * Notice that one member's state in a room changed; the room id, member uid and state are fixed at
 * construction.
 */
package com.zallarix.zmgamesdk.lobby.response;

/**
 * 成员状态更新
 *
 */
@SuppressWarnings("unused")
public class MemberStateChangeResponse extends BaseResponse {
  
  /**
   * The states are separate bits, 1, 2 and 4, so a value can be tested with a bitwise AND.
   */
  public static final int STATE_ENTERED = 1;
  public static final int STATE_KICKED = 1<<1;
  public static final int STATE_LEFT = 1<<2;
  
  private int roomId = 0;
  private int targetUid = 0;
  private int changedState = -1;
  
  public MemberStateChangeResponse(int roomId, int uid, int state) {
    super(ResponseType.MEMBER_STATE);
    
    this.roomId = roomId;
    this.targetUid = uid;
    this.changedState = state;
  }
  
  public int getRoomId() {
    return roomId;
  }
  
  public int getTargetUid() {
    return targetUid;
  }
  
  public int getChangedState() {
    return changedState;
  }
}
