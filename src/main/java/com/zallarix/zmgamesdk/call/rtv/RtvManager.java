/*
 * Coordinates a voice call for the current lobby room. startRtv checks that no phone call is
 * active and that the room is online, then hands a room-keyed group request to ConnectManager.
 * startLibRtv stores the session and starts the engine through AudioCallManager, whose auth
 * success calls onRtvConnected to mark the session ready and arm the retry scheduler. stopRtv
 * tears down in a set order: engine, route request, session, connection state, headset client.
 * Phone-call changes pause or resume a ready call, and lobby exit or offline entry stops it.
 */
package com.zallarix.zmgamesdk.call.rtv;

import android.support.annotation.MainThread;

import com.zallarix.audio.manager.AudioConnectInfo;
import com.zallarix.zmgamesdk.R;
import com.zallarix.zmgamesdk.ZMGameSDK;
import com.zallarix.zmgamesdk.call.CallStateListener;
import com.zallarix.zmgamesdk.call.headset.AudioClient;
import com.zallarix.zmgamesdk.rtv.RtvWindow;
import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.friend.bar.emotion.PrefsManager;
import com.zallarix.zmgamesdk.core.model.Account;
import com.zallarix.zmgamesdk.core.misc.MessageHandler;
import com.zallarix.zmgamesdk.core.misc.log.Logger;
import com.zallarix.zmgamesdk.core.protocol.audio.AudioRouteProtocol;
import com.zallarix.zmgamesdk.lobby.LobbyDispatcher;
import com.zallarix.zmgamesdk.lobby.callback.ILobbyCallback;

/**
 * RTV
 */
public class RtvManager implements ILobbyCallback {

  private SDKCore sdk;
  private AudioCodes audioSession;
  private ConnectManager connectMgr;
  private AudioCallManager audioMgr;
  private RtvWindow rtvWindow;
  private RtvRetryScheduler retryTimer;
  private StateTracker stateTracker;
  private MessageHandler handler;

  private AudioClient headsetClient;

  public RtvManager(SDKCore sdk) {
    this.stateTracker = null;
    this.sdk = sdk;
    this.audioSession = new AudioCodes(this.sdk);
    this.connectMgr = new ConnectManager(this.sdk);
    this.audioMgr = new AudioCallManager(this.sdk, this);
    this.retryTimer = new RtvRetryScheduler(this);
    this.stateTracker = new StateTracker();
    this.rtvWindow = RtvWindow.getInstance();

    // audioMgr is the headset listener, so headset events reach its onAudioEvent.
    this.headsetClient = new AudioClient(this.sdk.getContext(), this.audioMgr);

    // The key includes hashCode, so each instance gets its own entry. Registration replays the
    // current state at once, but only a ready session acts on it.
    this.sdk.getCallStateListener().registerCallback("RTVMgr" + hashCode(), new CallStateListener.CallStateCallback() {
      @Override
      public void onStateChanged(int callState) {
        if (audioSession.isReady()) {
          // The telephony state goes straight through as the pause flag: idle (0) resumes the
          // call, ringing or off-hook pauses it.
          audioMgr.switchPauseOrResume(callState);
        }
      }
    });
    this.handler = new MessageHandler();
    LobbyDispatcher.addLobbyCallback(this);

    // 绑定语音控制控制层
    audioMgr.setAudioControl(this.rtvWindow);
  }

  /**
   * Takes the voice tool bar of the current activity, built anew once the last one's was destroyed.
   */
  public void attachWindow() {
    this.rtvWindow = RtvWindow.getInstance();
    audioMgr.setAudioControl(this.rtvWindow);
  }

  /**
   * 开始建立语音连接
   */
  public void startServerRtv(AudioGroupInfo parameter) {
    Logger.debug("RTV startRTVForServer 开始建立战盟语音连接！");
    connectMgr.startAudioConnect(parameter);
  }

  /**
   * 开始语音库公共部分
   */
  public void startLibRtv(AudioConnectInfo param, AudioGroupInfo audioGroupInfo) {
    Logger.debug("RTV startRTVForLib 开始启动语音库！");
    audioSession.setSession(audioGroupInfo, param.getChannelId());
    // The channel id is read back from the session after setSession, so a failed start ends the
    // right channel.
    if (!audioMgr.initAndStartCall(param, audioSession.getChannelId())) {
      stopRtv();
    }
  }

  @MainThread
  public void onRtvConnected() {
    Logger.debug("RTV enterRTV 战盟语音连接成功同时语音库也连接成功，进入通话阶段！");
    // Once ready, later auth successes skip setup again, call-state changes can pause or resume
    // the call, and the retry scheduler stops rechecking.
    audioSession.setReady(true);
    rtvWindow.hideLoading();
    headsetClient.start();
    // Arming the scheduler lets a later check restart the call if the session is not ready while a
    // lobby is entered.
    retryTimer.setActive(true);
  }

  /**
   * 手动启动语音
   */
  public void startRtvByManual() {
    // The call is restarted only when the "open_rtv" preference is on, which is the default when
    // it is unset.
    boolean open = PrefsManager.getInstance(ZMGameSDK.defaultSDK().getActivity()).getBoolean("open_rtv", true);
    if (open) {
      Logger.debug("RTV startRtvByManual lobbyId =" + LobbyDispatcher.getInstance().getLobbyId());
      // Stopping first means the restart begins from a reset session and connection state.
      stopRtv();
      startRtv();
    }
  }

  /**
   * 开始语音入口
   */
  public int startRtv() {
    Logger.debug("RTV startRTV 语音通话启动！");
    // Return codes: 1003 when a phone call is active, 1002 when the room is not online, and 0 once
    // the request has been passed on. Loading shows only after both checks pass.
    if(sdk.getCallStateListener().isInCall()) {
      sdk.showToast(R.string.zm_sdk_make_a_call_after_the_call_is_over);
      return 1003;
    }
    int lobbyId = LobbyDispatcher.getInstance().getLobbyId();
    boolean isOnlineGameRoom = SDKCore.getInstance().getRoomMonitor().isOnlineRoom();
    Logger.debug("RTV startRTV isOnlineGameRoom =" + isOnlineGameRoom + ",LobbyDispatcher.getInstance().getInLobbyId()="
            + LobbyDispatcher.getInstance().getLobbyId());
    if (!isOnlineGameRoom) {
      return 1002;
    }

    rtvWindow.showLoading();

    AudioGroupInfo parameter = new AudioGroupInfo();
    // Group info is always built for the room key type with the current lobby id.
    parameter.setGroupInfo(Account.makeKey(AudioCodes.TYPE_ROOM, lobbyId));
    startServerRtv(parameter);
    return 0;
  }

  /**
   * 语音挂断
   */
  public void stopRtv() {
    Logger.debug("RTV stopRTV 语音通话停止操作开始！");
    int channelId = this.audioSession.getChannelId();
    Logger.debug("RTV stopRTV stopAudio channelId =" + channelId);

    // The engine call ends before the session is reset, because the channel id is read from that
    // session.
    this.audioMgr.stopCall(channelId);

    AudioGroupInfo parameter = audioSession.getGroupInfo();
    // The route request is sent only when a group was stored for this session.
    if (parameter != null) {
      AudioRouteProtocol.sendRouteRequest(this.sdk, parameter.getHashKey());
    }
    audioSession.reset();
    connectMgr.reset();

    this.headsetClient.stop();
  }

  public void resetRtvEngine(int mask) {
    RtvWindow.getInstance().resetToggles();
  }

  public boolean setMicEnabled(boolean enabled) {
    int ret = audioMgr.switchMic(enabled);
    // Both setters share these rules: -8 from the engine restarts the call through
    // startRtvByManual, and any other non-zero code shows a toast. Only 0 returns true.
    switch (ret) {
    case 0:
      break;
    case -8:
      startRtvByManual();
      break;
    default:
      SDKCore.getInstance().showToast(R.string.zm_sdk_rtv_lib_exception);
      break;
    }
    return ret == 0;
  }

  public boolean setPlaybackEnabled(boolean enabled) {
    int ret = audioMgr.enableRemotePlayback(enabled);
    switch (ret) {
    case 0:
      break;
    case -8:
      startRtvByManual();
      break;
    default:
      SDKCore.getInstance().showToast(R.string.zm_sdk_rtv_lib_exception);
      break;
    }
    return ret == 0;
  }

  /**
   * 恢复语音通话
   */
  public void resumeIfNotPlaying(boolean isPlaying) {
    Logger.debug("RTV resume isPlaying =" + isPlaying);
    // The call resumes only when it is not already playing and the session is ready.
    if (!isPlaying && audioSession.isReady()) {
      audioMgr.resumeAudio();
    }
  }

  /**
   * 暂停语音通话
   */
  public void pauseRtv() {
    Logger.debug("RTV pause");
    if (audioSession.isReady())
      audioMgr.pauseAudio();
  }

  public AudioCodes getAudioSession() {
    return audioSession;
  }

  public AudioCallManager getAudioManager() {
    return audioMgr;
  }

  public ConnectManager getConnectManager() {
    return connectMgr;
  }

  public RtvRetryScheduler getRetryTimer() {
    return retryTimer;
  }

  public void stopHandler() {
    handler.removeCallbacks();
  }

  public void destroy() {
    // Stopping the call comes before hiding the window and cancelling pending retry checks.
    stopRtv();
    rtvWindow.hide();
    retryTimer.cancelCheck();
  }

  @Override
  public void onOfflineLobbyEnter(int _lobby_id) {
    stopRtv();
  }

  @Override
  public void onLobbyLost() {
  }

  @Override
  public void onLobbyExit() {
    Logger.debug("RTV onLobbyExit");
    stopRtv();
    // Cancelling after the stop keeps the scheduler from restarting a call the user left.
    retryTimer.cancelCheck();
  }

  @Override
  public void onLobbyReconnect() {
  }

  @Override
  public void onLobbyEnter(int _lobby_id) {
  }
}
