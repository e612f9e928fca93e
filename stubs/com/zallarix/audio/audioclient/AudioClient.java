/*
 * Keeps a small call state machine. init must succeed before startCall, and pauseCall, resumeCall,
 * enableMic and enablePlay need a started call, otherwise returning RESULT_CALL_UNSTART. startCall
 * keeps the call only on AUTH_SUCCESS, so after a failed auth the client can start again. stopCall
 * clears the call together with the pause, microphone and playback switches. release stops the
 * call before clearing init, so init can succeed afterwards. reportDevice sends 0 while paused;
 * otherwise playback adds 1 and the microphone adds 2.
 */
package com.zallarix.audio.audioclient;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.Log;

import com.zallarix.audio.audioex.VoiceEngineExListener;
import com.zallarix.audio.manager.AudioConfig;
import com.zallarix.audio.manager.AudioConfigEx;
import com.zallarix.audio.manager.AudioConnectInfo;
import com.zallarix.audio.manager.AudioConnectInfoEx;
import com.zallarix.audio.manager.AudioConstants;
import com.zallarix.audio.manager.AudioConstants.ApiResult;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the vendor's voice engine client (com.zallarix.audio.audioclient.AudioClient, a JNI
 * library that drives the microphone and speaker and talks to the voice server; no registry
 * serves it). It sends and plays no sound. It keeps the engine's state (initialised, in a call,
 * paused, microphone and playback switches, control values), answers each call with the engine's
 * result codes (AudioConstants), and reports through its VoiceEngineListener what the engine
 * reports: the auth result of a started call (onError) and the device state (onPlayStatus). Each
 * change of the call (joined, paused, resumed, microphone, playback, ended) prints a console line. The
 * voice-message, recording and Ex functions are not in this engine: they answer RESULT_FUN_INVALID.
 */
public class AudioClient {
    private static final String TAG = "AudioClient";
    private static final int AUTH_SUCCESS = 1;
    private static final int AUTH_INVALID_PASSWORD = 5;
    private static final int AUTH_DNSERR = 8;

    private final Context context;
    private VoiceEngineListener listener;
    private final Map<Integer, String> ctrlParams = new HashMap<>();
    private boolean initialised = false;
    private AudioConnectInfo call = null;
    private boolean paused = false;
    private boolean micOn = false;
    private boolean playOn = false;

    public AudioClient(Context context) {
        this.context = context;
    }

    public void setVoiceEngineListener(VoiceEngineListener listener) {
        this.listener = listener;
    }

    public void setVoiceEngineExListener(VoiceEngineExListener listener) {
    }

    public synchronized int setCtrlParam(int cid, String value) {
        ctrlParams.put(cid, value);
        return AudioConstants.RESULT_OK;
    }

    /** A value set by setCtrlParam; QUERY_CHANNEL_INFO gives "channel ip:port" of the call, or null. */
    public synchronized String getCtrlParam(int cid, String reserved) {
        if (cid == AudioConstants.QUERY_CHANNEL_INFO) {
            return call == null ? null : call.getChannelId() + " " + call.getIp() + ":" + call.getPort();
        }
        return ctrlParams.get(cid);
    }

    public synchronized int init(AudioConfig cfg) {
        if (cfg == null) {
            return AudioConstants.RESULT_PARAM_INVALID;
        }
        if (initialised) {
            return ApiResult.API_RES_ENGINE_INIT_ALREADY.getValue();
        }
        initialised = true;
        return AudioConstants.RESULT_OK;
    }

    public int init(AudioConfigEx cfg) {
        return AudioConstants.RESULT_FUN_INVALID;
    }

    /**
     * Joins the channel. The auth result goes to onError(channel, result): AUTH_SUCCESS with a
     * voice server address and a check code, AUTH_DNSERR without an address, AUTH_INVALID_PASSWORD
     * without a check code.
     */
    public int startCall(AudioConnectInfo info) {
        int auth;
        synchronized (this) {
            if (!initialised) {
                return ApiResult.API_RES_ENGINE_UNINIT.getValue();
            }
            if (info == null) {
                return AudioConstants.RESULT_PARAM_INVALID;
            }
            if (call != null) {
                return ApiResult.API_RES_CALL_START_ALREADY.getValue();
            }
            call = info;
            paused = false;
            auth = TextUtils.isEmpty(info.getIp()) || info.getPort() <= 0 ? AUTH_DNSERR
                    : TextUtils.isEmpty(info.getPassword()) ? AUTH_INVALID_PASSWORD : AUTH_SUCCESS;
            if (auth != AUTH_SUCCESS) {
                call = null;
            } else {
                say("in the call on channel " + info.getChannelId() + " (voice server " + info.getIp() + ":" + info.getPort() + ")");
            }
        }
        if (listener != null) {
            listener.onError(info.getChannelId(), auth);
        }
        return AudioConstants.RESULT_OK;
    }

    public int startCall(AudioConnectInfoEx info) {
        return AudioConstants.RESULT_FUN_INVALID;
    }

    public int pauseCall() {
        synchronized (this) {
            if (call == null) {
                return AudioConstants.RESULT_CALL_UNSTART;
            }
            if (paused) {
                return ApiResult.API_RES_CALL_PAUSE_ALREADY.getValue();
            }
            paused = true;
        }
        say("call paused");
        reportDevice();
        return AudioConstants.RESULT_OK;
    }

    public int resumeCall() {
        synchronized (this) {
            if (call == null) {
                return AudioConstants.RESULT_CALL_UNSTART;
            }
            if (!paused) {
                return ApiResult.API_RES_CALL_UNPAUSE.getValue();
            }
            paused = false;
        }
        say("call resumed");
        reportDevice();
        return AudioConstants.RESULT_OK;
    }

    public synchronized int stopCall(int reserved) {
        if (call == null) {
            return AudioConstants.RESULT_CALL_UNSTART;
        }
        call = null;
        paused = false;
        micOn = false;
        playOn = false;
        say("call ended");
        return AudioConstants.RESULT_OK;
    }

    public synchronized int release() {
        stopCall(0);
        initialised = false;
        return AudioConstants.RESULT_OK;
    }

    /**
     * Opens or closes the microphone of the call. Without the RECORD_AUDIO permission it stays
     * closed: the device state DEVICE_UNPERMISSION is reported and RESULT_INIT_CAPTURE_FAIL returned.
     */
    public int enableMic(boolean enable, int reserved) {
        synchronized (this) {
            if (call == null) {
                return AudioConstants.RESULT_CALL_UNSTART;
            }
            if (enable && context.checkCallingOrSelfPermission(Manifest.permission.RECORD_AUDIO)
                    != PackageManager.PERMISSION_GRANTED) {
                if (listener != null) {
                    listener.onPlayStatus(call.getChannelId(), AudioConstants.DeviceStatus.DEVICE_UNPERMISSION.getValue());
                }
                return AudioConstants.RESULT_INIT_CAPTURE_FAIL;
            }
            micOn = enable;
        }
        say("microphone " + (enable ? "on" : "off"));
        reportDevice();
        return AudioConstants.RESULT_OK;
    }

    public int enablePlay(boolean enable, int reserved, int idx) {
        synchronized (this) {
            if (call == null) {
                return AudioConstants.RESULT_CALL_UNSTART;
            }
            playOn = enable;
        }
        say("playback " + (enable ? "on" : "off"));
        reportDevice();
        return AudioConstants.RESULT_OK;
    }

    /** Reports what the devices do now: DEVICE_OK (idle), DEVICE_PLAY, DEVICE_CAPTURE or both. */
    private void reportDevice() {
        int channel;
        int status;
        synchronized (this) {
            if (call == null) {
                return;
            }
            channel = call.getChannelId();
            status = paused ? 0 : (playOn ? 1 : 0) | (micOn ? 2 : 0);
        }
        if (listener != null) {
            listener.onPlayStatus(channel, status);
        }
    }

    /** The engine's console line, where the player reads what it does in place of sound. */
    private static void say(String line) {
        System.out.println("[voice engine] " + line);
    }

    public int adjustPlayerVol(float sdkVol, int reserved, int idx) {
        return sdkVol < 0 ? AudioConstants.RESULT_PARAM_INVALID : AudioConstants.RESULT_OK;
    }

    public int adjustMicVol(float sdkVol, int reserved) {
        return sdkVol < 0 ? AudioConstants.RESULT_PARAM_INVALID : AudioConstants.RESULT_OK;
    }

    /** No sound is captured, so the level is 0. */
    public float getMicVolLevel(int reserved) {
        return 0f;
    }

    /** Nobody is heard, so the list of speakers is empty. */
    public String querySpeakers(int reserved) {
        return "";
    }

    /** A wav from disk (no AssetManager) or from the assets; RESULT_PLAY_WAV_NONE when missing. */
    public int playWav(AssetManager assets, String wav, float volume, int recycles) {
        if (assets == null) {
            return new File(wav).isFile() ? AudioConstants.RESULT_OK : AudioConstants.RESULT_PLAY_WAV_NONE;
        }
        try {
            assets.open(wav).close();
            return AudioConstants.RESULT_OK;
        } catch (IOException e) {
            return AudioConstants.RESULT_PLAY_WAV_NONE;
        }
    }

    public int pauseWav(boolean pause) {
        return AudioConstants.RESULT_OK;
    }

    public int stopWav() {
        return AudioConstants.RESULT_OK;
    }

    public int printLog(String msg) {
        Log.i(TAG, String.valueOf(msg));
        return AudioConstants.RESULT_OK;
    }

    public int startRecordData(float sdkVol) { return AudioConstants.RESULT_FUN_INVALID; }
    public int stopRecordData() { return AudioConstants.RESULT_FUN_INVALID; }
    public int startRecordCall(int call, String wav, int reserved) { return AudioConstants.RESULT_FUN_INVALID; }
    public int stopRecordCall(int reserved) { return AudioConstants.RESULT_FUN_INVALID; }
    public int StartRecordVoice(String wav, int reserved) { return AudioConstants.RESULT_FUN_INVALID; }
    public int AdjustRecordVoicePos(int reserved) { return AudioConstants.RESULT_FUN_INVALID; }
    public int GetRecordVoicePos() { return AudioConstants.RESULT_FUN_INVALID; }
    public int AdjustRecordVoiceMode(int modeId, int reserved) { return AudioConstants.RESULT_FUN_INVALID; }
    public int PauseRecordVoice(int pause) { return AudioConstants.RESULT_FUN_INVALID; }
    public int StopRecordVoice() { return AudioConstants.RESULT_FUN_INVALID; }
    public int PlayVoice(String wav, int modeId) { return AudioConstants.RESULT_FUN_INVALID; }
    public int PausePlayVoice(int pause) { return AudioConstants.RESULT_FUN_INVALID; }
    public int AdjustPlayVoicePos(int reserved) { return AudioConstants.RESULT_FUN_INVALID; }
    public int QueryPlayVoice() { return AudioConstants.RESULT_FUN_INVALID; }
    public int AdjustPlayVolume(float playVol, float dupVol) { return AudioConstants.RESULT_FUN_INVALID; }
    public int AdjustSoundEffect(int modeId) { return AudioConstants.RESULT_FUN_INVALID; }
    public int StopPlayVoice() { return AudioConstants.RESULT_FUN_INVALID; }
    public int MixVoice(int storageType, int contentType, String localUrl) { return AudioConstants.RESULT_FUN_INVALID; }
    public int UploadVoice(int storageType, String url, int format, String localUrl, String bizToken) { return AudioConstants.RESULT_FUN_INVALID; }
    public int DownloadVoice(int storageType, int format, String localUrl) { return AudioConstants.RESULT_FUN_INVALID; }
    public int InitEx(int freq, String codec, String enhancePath, String workSpace, String implName, int bitrate, int codecFrames) { return AudioConstants.RESULT_FUN_INVALID; }
    public int ReleaseEx() { return AudioConstants.RESULT_FUN_INVALID; }
    public int SetAudioMix(int mixer, int mode, int mixerThread, String localUrl) { return AudioConstants.RESULT_FUN_INVALID; }
    public int GetAudioMixState(int reserved) { return AudioConstants.RESULT_FUN_INVALID; }
    public int RecordAudio(int type, int wizardId) { return AudioConstants.RESULT_FUN_INVALID; }
    public int IsAudioRecording() { return AudioConstants.RESULT_FUN_INVALID; }
    public String StopRecordAudio() { return null; }
    public int PlayAudio(String id, int wizardId, String callbackId) { return AudioConstants.RESULT_FUN_INVALID; }
    public int PausePlayAudio(String callbackId, boolean resume) { return AudioConstants.RESULT_FUN_INVALID; }
    public int StopPlayAudio(String callbackId) { return AudioConstants.RESULT_FUN_INVALID; }
    public int IsAudioPlaying(String callbackId) { return AudioConstants.RESULT_FUN_INVALID; }
    public int AudioDuration(String id) { return AudioConstants.RESULT_FUN_INVALID; }
    public int GetAudioPlayPos(String callbackId) { return AudioConstants.RESULT_FUN_INVALID; }
    public int SetAudioPlayPos(String callbackId, int pos) { return AudioConstants.RESULT_FUN_INVALID; }
    public float PlayAudioVolume(String callbackId, int reserved) { return 0f; }
    public float RecordAudioVolume(int reserved) { return 0f; }
    public int RecordAndPlay() { return AudioConstants.RESULT_FUN_INVALID; }
    public int StopRecordPlay() { return AudioConstants.RESULT_FUN_INVALID; }
    public int IsAudioRecordAndPlaying() { return AudioConstants.RESULT_FUN_INVALID; }
    public int PlayAudioFromFile(String filePath, int reserved) { return AudioConstants.RESULT_FUN_INVALID; }
    public int UploadAudio(int type, String id, int reserved1, String reserved2, String reserved3) { return AudioConstants.RESULT_FUN_INVALID; }
    public int DownloadAudio(int type, int reserved, String id) { return AudioConstants.RESULT_FUN_INVALID; }
    public int AdjustAudioRecordVol(float sdkVol) { return AudioConstants.RESULT_FUN_INVALID; }
    public int AdjustAudioPlayVol(float sdkVol) { return AudioConstants.RESULT_FUN_INVALID; }
    public int ConvertDyaFormat(String filePath, int type, String dest, int sampleRate, int channel) { return AudioConstants.RESULT_FUN_INVALID; }
}
