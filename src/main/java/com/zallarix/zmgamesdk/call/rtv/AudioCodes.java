package com.zallarix.zmgamesdk.call.rtv;

import com.zallarix.zmgamesdk.core.SDKCore;

/**
 * The voice call's session (the group entered, its channel, and whether the engine is connected),
 * and the codes of voice groups: a room's key type (100) is a voice group, and the wire carries
 * the key type as the audio type byte.
 */
public class AudioCodes {
  public static final int TYPE_ROOM = 100;

  private volatile boolean ready = false;
  private volatile AudioGroupInfo groupInfo = null;
  private volatile int channelId = -1;

  public AudioCodes(SDKCore sdk) {
  }

  /** Whether a key type names a group with a voice call. */
  public static boolean isAudio(int type) {
    return type == TYPE_ROOM;
  }

  public static byte toAudioType(int type) {
    return (byte) type;
  }

  /** The key type of a group the voice server names: its audio type; the ids don't change it. */
  public static int buildPvpType(byte audioType, int gameId, int pvpType, int groupId) {
    return audioType;
  }

  /** Connected: the engine's auth succeeded. */
  public boolean isReady() {
    return ready;
  }

  public void setReady(boolean ready) {
    this.ready = ready;
  }

  public void setSession(AudioGroupInfo groupInfo, int channelId) {
    this.groupInfo = groupInfo;
    this.channelId = channelId;
  }

  public int getChannelId() {
    return channelId;
  }

  public AudioGroupInfo getGroupInfo() {
    return groupInfo;
  }

  /** Whether a group was entered (the call is starting or running). */
  public boolean isSessionBeing() {
    return groupInfo != null;
  }

  public void reset() {
    ready = false;
    groupInfo = null;
    channelId = -1;
  }
}
