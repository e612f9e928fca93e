package com.zallarix.audio.device;

/**
 * Stand-in for the vendor voice engine's audio device class (native code, not served by any
 * registry). VoiceEngineManager only declares a field of this type, so it has no members.
 */
public class AudioDevice {
}
