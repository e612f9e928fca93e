/*
 * Integer codes naming the kind of lobby response. Each response subclass except NoResponse passes
 * one to BaseResponse, and getType returns it. The codes run from 1 to 10 with no gaps.
 */
package com.zallarix.zmgamesdk.lobby.response;

/**
 * 服务器请求返回数据类型
 *
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public class ResponseType {
  
  public static final int CREATE = 1;      // 创建房间
  public static final int DISMISS = 2;     // 解散房间
  public static final int ENTER = 3;       // 进入房间
  public static final int FRIEND = 4;      // 邀请好友
  public static final int INVITE = 5;      // 被邀请
  public static final int LEAVE = 6;       // 退出房间
  public static final int LIST = 7;        // 房间列表
  public static final int UPDATE_DATA = 8; // 数据更新
  public static final int MEMBER_STATE = 9; // 成员变更
  public static final int UDP_DATA = 10;   // 游戏数据
  
}
