package com.zallarix.audio.manager;

/**
 * Call info of the engine's Ex API (IVoiceService.startCall(AudioConnectInfoEx)); no caller fills
 * any.
 */
public class AudioConnectInfoEx {
}
