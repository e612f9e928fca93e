/*
 * Carries a voice-group request to the enter protocol. startAudioConnect keeps a clone of an
 * audio-type request as the pending parameter. It then sends the enter request at once if the
 * audio connection is up and logged in, and otherwise starts the audio login. The login result
 * returns through onConnectSuccess, which sends the enter request for the pending parameter, or
 * through onConnectFail, which retries the login. reset clears the retry count and the pending
 * request and stops SDK services.
 */
package com.zallarix.zmgamesdk.call.rtv;

import android.support.annotation.NonNull;

import com.zallarix.zmgamesdk.R;
import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.model.Account;
import com.zallarix.zmgamesdk.core.misc.StatusInfo;
import com.zallarix.zmgamesdk.core.misc.MessageHandler;
import com.zallarix.zmgamesdk.core.misc.log.Logger;
import com.zallarix.zmgamesdk.core.net.NodeServerConnection2;
import com.zallarix.zmgamesdk.core.protocol.audio.AudioEnterGroupProtocol;

public class ConnectManager {
  private int retryCount = 0;
  private SDKCore sdk;
  private AudioGroupInfo pendingParameter;
  private MessageHandler handler;

  public ConnectManager(SDKCore sdk) {
    this.sdk = sdk;
    handler = new MessageHandler();
  }

  public void startAudioConnect(@NonNull AudioGroupInfo parameter) {
    // Queued RtvManager messages are cleared before a new request is processed.
    sdk.getRtvManager().stopHandler();
      StatusInfo account = Account.parseKey(parameter.getHashKey());
      // A key whose status is not an audio type clears any pending request and stops there.
      if (!AudioCodes.isAudio(account.status)) {
          pendingParameter = null;
      } else {
          try {
            // A clone is kept so that later changes to the caller's object don't alter what
            // onConnectSuccess sends.
            this.pendingParameter = (AudioGroupInfo) parameter.clone();
          } catch (CloneNotSupportedException e) {
            Logger.error("RTVConnectMgr startAudioConnectAndEnter e.getMessage()="
                    + e.getMessage());
          }
          if (pendingParameter == null) {
            Logger.info("RTVConnectMgr startAudioConnectAndEnter mRTVTmpParameter == null");
          } else {
            boolean isConnect = isConnectAndLogin();
            Logger.debug("RTVConnectMgr isConnect =" + isConnect + ",RTVTmpParameter.toString()="
                    + pendingParameter.toString());
            // Queued messages on this handler are dropped so that only the new request drives the
            // connection.
            handler.removeCallbacks();// 移除所有消息
            if (isConnect) {
              connectAudio(sdk, pendingParameter);
            } else {
              sdk.startAudioLogin();
            }
          }
      }
  }

  /**
   * 连接
   */
  public static void connectAudio(@NonNull SDKCore sdk, @NonNull AudioGroupInfo groupInfo) {
    // The status parsed from the hash key chooses the branch.
    StatusInfo account = Account.parseKey(groupInfo.getHashKey());
    // Every code, TYPE_ROOM included, ends in the same enter request.
    switch (account.status) {
      case AudioCodes.TYPE_ROOM:
      default:
        AudioEnterGroupProtocol.sendEnterRequest(sdk, groupInfo);
        break;
    }
  }

  public AudioGroupInfo getPendingParameter() {
    return pendingParameter;
  }

  /**
   * 是否 连接和登录成功了
   */
  private boolean isConnectAndLogin() {
    NodeServerConnection2 client = sdk.getAudioConnection();
    Logger.debug("RTVConnectMgr.isConnectAndLogin: ("
            + (client == null ? "null" : client.isConnected()) + ") loginSuccess? ="
            + sdk.getConfigStore().isLoginSuccess());
    return client != null && client.isConnected() && sdk.getConfigStore().isLoginSuccess();
  }

  public void onConnectFail(int code) {
    Logger.debug("RTV RTVConnectMgr onFail code =" + code + ",mRetryNums =" + retryCount);
    /* 当重连动作达到最大次数后，中断本次连接 */
    if (retryCount >= 3) {
      this.retryCount = 0;
      showConnectError(code);
    } else {
      retryCount++;
      code = sdk.startAudioLogin();
      /* 返回 1000 或 1001 时停止重连 */
      if (code == 1000
              || code == 1001) {
        this.retryCount = 0;
        showConnectError(code);
      }
    }
  }

  private void showConnectError(int code) {
    SDKCore.getInstance().showToast(R.string.zm_sdk_rtv_exception);
    // resetRtvEngine ignores the code and only resets the voice tool bar toggles.
    SDKCore.getInstance().getRtvManager().resetRtvEngine(code);
  }

  public void onConnectSuccess() {
    Logger.debug("RTV RTVConnectMgr onSuccess!");
    AudioGroupInfo parameter = getPendingParameter();
    // A success with no pending request is only logged.
    if (parameter == null) {
      Logger.error("RTV RTVTmpParameter = "
              + (parameter == null ? null : "hashkey =" + parameter.getHashKey()));
    } else {
      StatusInfo account = Account.parseKey(parameter.getHashKey());
      // The key status is checked again, and a request that is not of an audio type stops the
      // voice flow instead of entering.
      if (AudioCodes.isAudio(account.status)) {
        Logger.debug("RTV 语音连接 进入协议成功hk =" + parameter.toString());
        connectAudio(sdk, parameter);
      } else {
        Logger.debug("RTV 语音连接 进入协议失败hk =" + parameter.toString());
        sdk.getRtvManager().stopRtv();
      }
    }
  }

  public void reset() {
    this.retryCount = 0;
    this.pendingParameter = null;
    sdk.stopServices();
  }
}
