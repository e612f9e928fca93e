/*
 * Drives the voice engine for one call: it binds the voice service, initialises the engine with a
 * set config, starts and ends calls, and toggles speaker, mic and remote playback. Engine
 * callbacks are forwarded as messages to a MessageHandler, what 0 for an auth result and what 1
 * for a device state, and are acted on there. A first auth success applies speaker, playback and
 * mic settings and tells RtvManager the call is connected. Auth failures and bad start codes go
 * through stopAfterError, which has RtvManager stop the whole voice flow. The bound AudioControl
 * mirrors mic and playback only after the engine accepts a change.
 */
package com.zallarix.zmgamesdk.call.rtv;

import android.content.Context;

import com.zallarix.audio.manager.AudioConfig;
import com.zallarix.audio.manager.AudioConnectInfo;
import com.zallarix.audio.manager.AudioConstants;
import com.zallarix.audio.manager.IVoiceEngine;
import com.zallarix.audio.manager.VoiceEngineManager;
import com.zallarix.zmgamesdk.R;
import com.zallarix.zmgamesdk.ZMGameSDK;
import com.zallarix.zmgamesdk.call.headset.AudioClient;
import com.zallarix.zmgamesdk.core.SDKConfig;
import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.friend.bar.emotion.PrefsManager;
import com.zallarix.zmgamesdk.core.misc.FileUtils;
import com.zallarix.zmgamesdk.core.misc.MessageHandler;
import com.zallarix.zmgamesdk.core.misc.log.DebugStackLogger;
import com.zallarix.zmgamesdk.core.misc.log.Logger;
import com.zallarix.zmgamesdk.core.net.NetStateMonitor;

public class AudioCallManager implements AudioClient.AudioEventListener {
  private SDKCore sdk;
  private MessageHandler handler;
  private IVoiceEngine voiceEngine;
  private RtvManager rtvManager;
  private AudioControl audioControl;
  /**
   * 语音请求回调监听
   */
  private VoiceEngineManager.EngineCallback engineCallback = null;

  public AudioCallManager(SDKCore sdk, RtvManager rtvManager) {
    this.sdk = sdk;
    this.rtvManager = rtvManager;

    this.voiceEngine = VoiceEngineManager.getInstance();

    this.handler = new MessageHandler();
    this.handler.setCallback(new MessageHandler.MessageCallback() {
      @Override
      public void handleMessage(int what, int arg1, Object arg2) {
        // Messages come from engineCallback: what 0 from onAuthResult with arg1 the auth state,
        // and what 1 from onDeviceStatus with arg1 the device state and arg2 the device index.
        switch (what) {
          case 0: {
            AudioConstants.AuthResult authresult = AudioConstants.AuthResult.fromCode(arg1);
            Logger.debug("registerCallBack HANDLE_TYPE_AUTH authResult =" + authresult);
            switch (authresult) {
              case AUTH_SUCCESS: {
                Logger.debug("Auth success");
                // The session is ready once onRtvConnected has run, so a later auth success
                // (logged as a dgw switch) leaves the current settings alone rather than applying
                // them again and announcing the connection twice.
                boolean isDgwSwitch = rtvManager.getAudioSession().isReady();
                if (!isDgwSwitch) {
                  // The speaker is always turned on at connect; mic and playback take the values
                  // AudioControl holds, or off when no control is bound.
                  switchSpeaker(true);
                  if (null != audioControl) {
                    enableRemotePlayback(audioControl.isPlaybackEnabled());
                  } else {
                    enableRemotePlayback(false);
                  }
                  if (null != audioControl) {
                    switchMic(audioControl.isMicEnabled());
                  } else {
                    switchMic(false);
                  }
                  // This marks the session ready, which sends any later auth success down the
                  // other branch.
                  rtvManager.onRtvConnected();
                } else {
                  Logger.debug("Auth success dgw switch");
                }
                break;
              }
              // Each of these failure codes ends the voice flow through stopAfterError, while
              // AUTH_DGW_SWITCH_FAIL is only logged and the call goes on.
              case AUTH_INVALID_CHANNEL_ID:
              case AUTH_INVALID_CHANNEL_SID:
              case AUTH_INVALID_GAME_SID:
              case AUTH_INVALID_PASSWORD:
              case AUTH_FAIL:
              case AUTH_OVERTIME:
              case AUTH_DNSERR:
                stopAfterError();// 语音启动有误，也需要停止语音流程
                break;
              case AUTH_DGW_SWITCH_FAIL: {
                Logger.error("Auth AUTH_DGW_SWITCH_FAIL");
                break;
              }
              default: {
                Logger.info("Auth invalid value " + arg1);
                break;
              }
            }
            break;
          }
          case 1: {// 设备状态消息
            AudioConstants.PacketState packetState = AudioConstants.PacketState.fromCode(arg1);
            // The switch has only a default branch, so every packet state is handled the same way.
            switch (packetState) {
              default: {
                // Before the session is ready, a device-status message ends the call through
                // stopCall, using the Integer in arg2 as the channel id. Once the session is ready
                // these messages are ignored.
                if (!rtvManager.getAudioSession().isReady()) {
                  if (arg2 instanceof Integer) {
                    stopCall(((Integer) arg2).intValue());
                  }
                }
                break;
              }
            }
            break;
          }
          default:
            break;
        }
      }
    });
    this.voiceEngine.setStatusListener(new VoiceEngineManager.ConnectionListener() {

      @Override
      public void onConnected() {
        DebugStackLogger.info("OnAudioServiceConnected");
      }

      @Override
      public void onDisconnected() {
        // The service is rebound as soon as it disconnects, with the SDK context, so callers never
        // have to notice and rebind it themselves.
        if (voiceEngine != null) { // 重新bind service
          voiceEngine.bindVoiceService(AudioCallManager.this.sdk.getContext());
        }
      }
    });
    // Binding starts here, in the constructor, before any call to initEngine.
    this.voiceEngine.bindVoiceService(AudioCallManager.this.sdk.getContext());

    // Only onDeviceStatus and onAuthResult act, by posting to the handler; every other engine
    // callback does nothing.
    engineCallback = new VoiceEngineManager.EngineCallback() {

      @Override
      public void onRawData(byte[] pCMData, int avDataLen) {
      }

      @Override
      public void onMessage(int channelId, int source, int deviceState, String json) {
      }

      @Override
      public void onLevel(int channelId, int source, int target, float level) {
      }

      @Override
      public void onIndexData(int channelId, int[] userIds, int[] levels, int count) {
      }

      @Override
      public void onError(int source, int engineStateCode, int exceptionCode, String info) {
      }

      @Override
      public void onDeviceStatus(int deviceIndex, int deviceState) {
        handler.sendMessage(0, 1, deviceState, deviceIndex);
      }

      @Override
      public void onAuthResult(int source, int authState) {
        DebugStackLogger.info("AuthResult result =" + authState);
        Logger.debug("AuthResult result =" + authState);
        handler.sendMessage(0, 0, authState, "");
      }

      @Override
      public void onCallInfo(int heartbeatErrCount, int heartbeatState, int sendTraffic) {
        @SuppressWarnings("unused")
        AudioConstants.HeartbeatState hbState = AudioConstants.HeartbeatState.fromCode(heartbeatState);
      }

      @Override
      public void onCallEnded(int exceptionCode) {
      }

      @Override
      public void onAudioData(int userId, int dataSize, byte[] avDataBuff, int timeSec) {
      }

      @Override
      public void onSpectrum(int channelId, int[] spectrumType, float[] audioSpectrum, int bandCount) {
      }

      @Override
      public void onPcmData(int timeSec, byte[] bPcmData, int bUid, int bLen) {
      }

      @Override
      public void onPeerInfo(int userId, int position, int role, int powers, String type, String info) {
      }

      @Override
      public void onText(String plainText) {
      }
    };
  }

  public interface AudioControl {
    void setMicEnabled(boolean enabled);

    boolean isMicEnabled();

    void setPlaybackEnabled(boolean enabled);

    boolean isPlaybackEnabled();
  }

  public static String getSessionKey(SDKCore sdk) {
    final String session_key = sdk.getConfigStore().sessionKey;
    // Gives the text "null" when no session key is stored, so callers always receive a non-null
    // string.
    return session_key == null ? "null" : session_key;
  }

  public void setAudioControl(AudioControl audioControl) {
    this.audioControl = audioControl;
  }

  public String getChannelInfo() {
    return voiceEngine.queryValue(AudioConstants.QUERY_CHANNEL_INFO, null);
  }

  /**
   * 语音通信初始化
   */
  private int initAudioClient() {
    // The engine gets 20000 for connect and read timeouts, 10000 for the heartbeat interval and
    // 1500 for the retry interval. Its two log flags are read through FileUtils.readMetaInt. The
    // init code is returned as it is, and initAndStartCall switches on it.
    AudioConfig audioConfig = new AudioConfig();
    audioConfig.setAppKey(sdk.getConfigStore().appKey);
    audioConfig.setProjectName(SDKConfig.projectName);
    audioConfig.setMode(0);
    audioConfig.setCallType(1);
    audioConfig.setLogEnabled(FileUtils.readMetaInt("LOG_DYMEDIASDK"));
    audioConfig.setLibLogEnabled(FileUtils.readMetaInt("LOG_DYMEDIASDK_LIB"));
    audioConfig.setConnectTimeout(20000);
    audioConfig.setReadTimeout(20000);
    audioConfig.setHeartbeatInterval(10000);
    audioConfig.setRetryInterval(1500);
    int ret = voiceEngine.initEngine(engineCallback, audioConfig);
    DebugStackLogger.info("ret =" + ret);
    Logger.error("initAudioClient ret =" + ret);
    return ret;
  }

  /**
   * 启动通信
   */
  private void startAudioCall(AudioConnectInfo param) {
    // The network type is translated to the engine's values on every start, so it follows the
    // current connection rather than the one present at construction.
    param.setNetworkType(resolveNetworkType());
    param.setCallMode(0);
    DebugStackLogger.info("mAudioParam.audio_channelid =" + param.getChannelId()
        + ",mAudioParam.audio_channelservid =" + param.getChannelServerId() + ",mAudioClient = null"
        + (voiceEngine == null) + ",audioConfig.audio_ips =" + param.getIp()
        + "audioParam audioParam.getUsername()=" + param.getUsername() + ",audioParam.getPassword()="
        + "***" + ",audioParam.getAsport()=" + param.getPort() + ",audioParam.getGamesid()="
        + param.getGamesId());
    // With no IP nothing is started and no error is raised, so initAndStartCall still reports
    // success.
    if (param.getIp() != null) {
      int startRet = voiceEngine.startCall(param);
      DebugStackLogger.info("startCall startRet =" + startRet);
      Logger.error("startCall startRet = " + startRet);
      // A capture-init failure is let through like RESULT_OK and the call keeps going; any other
      // code tears the voice flow down.
      if (startRet != AudioConstants.RESULT_OK && startRet != AudioConstants.RESULT_INIT_CAPTURE_FAIL) {
        stopAfterError();
      }
    }
  }

  private void stopAfterError() {
    Logger.error("RTV stopRTVForLibException");
    // After the toast, rtvManager.stopRtv ends the engine call, sends the route request, and
    // resets the session, the connection state and the headset client.
    sdk.showToast(R.string.zm_sdk_rtv_exception);
    rtvManager.stopRtv();
  }

  private int resolveNetworkType() {
    // Example: monitor type 0 maps to 1, 3 or 5 to 2, 4 to 3, 6 to 4, and any other value such as
    // 1 passes through unchanged. The initial 3 is always overwritten.
    int netType = 3;
    int type = NetStateMonitor.getNetType(sdk.getContext());
    // 将网络类型转换为语音库使用的类型
    switch (type) {
      case 0:
        netType = 1;
        break;
      case 3:
      case 5:
        netType = 2;
        break;
      case 4:
        netType = 3;
        break;
      case 6:
        netType = 4;
        break;
      default:
        netType = type;
        break;
    }
    return netType;
  }

  /**
   * 初始化并且启动通话与initAudioClient机器startAudioCall的结合体
   */
  public boolean initAndStartCall(AudioConnectInfo param, int channelId) {
    // false means only that the engine could not be initialised; start failures are handled by
    // stopAfterError and do not change this result.
    boolean ret = true;
    int firstRet = initAudioClient();
    switch (firstRet) {
      case 0:
        startAudioCall(param);
        break;
      // For -17 the engine is ended on the given channel and released, then initialised once more.
      // A second failure shows the toast and returns false, and startLibRtv turns that into
      // stopRtv.
      case -17: {
        // 先停止，然后重置
        stopCall(channelId);
        int tmpRet = initAudioClient();
        Logger.debug("RTV INIT_CLIENT_RET_ALREADY_INIT tmpRet =" + tmpRet);
        if (tmpRet == 0) {
          startAudioCall(param);
        } else {
          ret = false;
          sdk.showToast("语音通话初始化异常，请退出后重试!");
        }
        break;
      }
      default: {
        ret = false;
        sdk.showToast("语音通话初始化异常，请退出后重试!");
        break;
      }
    }
    return ret;
  }

  /**
   * 停止通话
   */
  public void stopCall(int channelId) {
    Logger.debug("RTV stopCall channelId =" + channelId);
    // endCall runs before releaseEngine, and neither result is checked, so stopCall can also clean
    // up after a start that only got partway.
    int stopCallInt = voiceEngine.endCall(channelId);
    Logger.debug("RTV stopCall stopCallInt =" + stopCallInt);
    int releaseInt = voiceEngine.releaseEngine();
    Logger.debug("RTV stopCall releaseInt =" + releaseInt);
  }

  /**
   * 切换通话的继续或者暂停
   *
   * @param audio_state 0表示恢复 非0表示暂停
   */
  public void switchPauseOrResume(int audio_state) {
    Logger.debug("RTV switchPauseOrResume state =" + audio_state);
    // RtvManager passes the telephony call state here, so idle (0) resumes the call while ringing
    // or off-hook pauses it.
    if (audio_state == 0) {
      int pauseRet = voiceEngine.resumeCall();
      Logger.debug("RTV switchPauseOrResume pauseRet =" + pauseRet);
    } else {
      int pauseRet = voiceEngine.pauseCall();
      Logger.debug("RTV switchPauseOrResume pauseRet =" + pauseRet);
    }
  }

  /**
   * @param isOpenSpeaker 是否外放
   */
  public int switchSpeaker(boolean isOpenSpeaker) {
    Logger.debug("RTV switchSpeaker isOpenSpeaker =" + isOpenSpeaker);
    int ret;
    if (isOpenSpeaker) {
      ret = voiceEngine.sendCommand(AudioConstants.CMD_SPEAKER, AudioConstants.SPEAKER_ON);
    } else {
      ret = voiceEngine.sendCommand(AudioConstants.CMD_SPEAKER, AudioConstants.SPEAKER_OFF);
    }
    Logger.debug("RTV switchSpeaker ret =" + ret);
    return ret;
  }

  /**
   * @param enabled 开麦或关闭ptt时传入
   */
  public int switchMic(boolean enabled) {
    Logger.debug("RTV switchIsEnableMic isEnableMic =" + enabled);
    // AudioControl is updated only on RESULT_OK, so the toolbar never shows a mic state the engine
    // refused. The raw code goes back to RtvManager, which treats -8 as a cue to restart.
    int ret = voiceEngine.setAudioOption(enabled, 0);
    Logger.debug("RTV switchIsEnableMic ret =" + ret);
    if (ret == AudioConstants.RESULT_OK) {
      if (null != audioControl) {
        audioControl.setMicEnabled(enabled);
      }
    }
    return ret;
  }

  public int enableRemotePlayback(boolean enabled) {
    Logger.debug("RTV switchIsEnableMic isEnableMic =" + enabled);
    int ret =
        voiceEngine.setAudioParams(enabled, 0, 0);
    Logger.debug("RTV enablePlayForAllUser ret =" + ret);
    // As with the mic, the playback flag in AudioControl changes only when the engine accepts the
    // change.
    if (ret == AudioConstants.RESULT_OK) {
      if (null != audioControl) {
        audioControl.setPlaybackEnabled(enabled);
      }
    }
    return ret;
  }

  public void pauseAudio() {
    // Unlike switchPauseOrResume, the engine's result is neither logged nor returned here.
    voiceEngine.pauseCall();
  }

  public void resumeAudio() {
    voiceEngine.resumeCall();
  }

  @Override
  public void onAudioEvent(Context context, int event) {
    // Headset events are ignored while the voice switch (preference "open_rtv") is off. Event 0
    // turns the speaker on and event 1 turns it off.
    if (!PrefsManager.getInstance(ZMGameSDK.defaultSDK().getActivity()).getBoolean("open_rtv", true)) {
      return;
    }
    switch (event) {
      case 0:
        switchSpeaker(true);
        break;
      case 1:
        switchSpeaker(false);
        break;
      default:
        break;
    }
  }
}
