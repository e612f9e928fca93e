package com.zallarix.audio.manager;

/**
 * Settings of the engine's Ex API (IVoiceService.init(AudioConfigEx)); no caller fills any.
 */
public class AudioConfigEx {
}
