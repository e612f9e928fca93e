package com.zallarix.zmgamesdk.call.rtv;

import com.zallarix.zmgamesdk.core.model.Account;

/**
 * A voice group, known by its key "type&id" (Account.makeKey): the room's key when a call is
 * asked for, and the key the voice server's enter-group reply names once the group is entered,
 * with the game, the server's group type and the group id of that reply.
 */
public class AudioGroupInfo implements Cloneable {
  private String hashKey;
  private int gameId;
  private int serverType;
  private int groupId;

  /** The group of an enter-group reply: key type pvpType, key id targetId (the room asked for). */
  public static AudioGroupInfo create(int pvpType, int gameId, int serverType, int groupId, int targetId) {
    AudioGroupInfo info = new AudioGroupInfo();
    info.hashKey = Account.makeKey(pvpType, targetId);
    info.gameId = gameId;
    info.serverType = serverType;
    info.groupId = groupId;
    return info;
  }

  public void setGroupInfo(String hashKey) {
    this.hashKey = hashKey;
  }

  public String getHashKey() {
    return hashKey;
  }

  @Override
  public AudioGroupInfo clone() throws CloneNotSupportedException {
    return (AudioGroupInfo) super.clone();
  }

  @Override
  public String toString() {
    return "AudioGroupInfo{hashKey=" + hashKey + ", gameId=" + gameId + ", serverType=" + serverType
        + ", groupId=" + groupId + "}";
  }
}
