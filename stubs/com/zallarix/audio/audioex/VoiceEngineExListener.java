package com.zallarix.audio.audioex;

/**
 * Stand-in for the vendor voice engine's Ex event listener (part of the native engine's Java API,
 * not served by any registry). The stand-in engine has no Ex functions, so it never calls it.
 */
public interface VoiceEngineExListener {
    void onExEvent(int event_id, int evt_priv_data, byte[] data, int nLens);
}
