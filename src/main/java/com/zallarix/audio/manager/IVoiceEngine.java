package com.zallarix.audio.manager;

import android.content.Context;

/**
 * The voice engine as the SDK sees it (VoiceEngineManager). Every int method returns 0
 * (AudioConstants.RESULT_OK) on success or an AudioConstants.ApiResult value.
 */
public interface IVoiceEngine {
    void bindVoiceService(Context context);

    int setStatusListener(VoiceEngineManager.ConnectionListener listener);

    int sendCommand(int opCode, String param);

    String queryValue(int opCode, String param);

    int initEngine(VoiceEngineManager.EngineCallback callback, AudioConfig cfg);

    int startCall(AudioConnectInfo info);

    int pauseCall();

    int resumeCall();

    int endCall(int reason);

    int releaseEngine();

    int setAudioOption(boolean enable, int value);

    int setAudioParams(boolean enable, int param1, int param2);
}
