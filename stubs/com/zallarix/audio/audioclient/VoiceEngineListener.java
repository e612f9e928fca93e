package com.zallarix.audio.audioclient;

/**
 * Stand-in for the vendor voice engine's event listener (part of the native engine's Java API, not
 * served by any registry): the events AudioClient reports.
 */
public interface VoiceEngineListener {
    void onError(int type, int error_Code);

    void onProgress(int type, int percent, int file_id);

    void onPercent(int type, int percent);

    void onNetStatus(int type, int net_used, int jitter_buffer, int avsync_delay, String ip_addr, String remote_name);

    void onMessage(String msg);

    void onSpeakers(int type, int[] list, int[] volume_1024, int speaker_num);

    void onMicVolume(int type, int vol, int max_vol, float gain);

    void onSpeakerVolumes(int event_id, int[] list, float[] volume, int speaker_num);

    void onPcmData(byte[] pcm_buf, int pcm_buf_size);

    void onPlayerEvent(int event_id, byte[] player_id, int result, int len);

    void onPlayStatus(int play_type, int play_status);

    void onVoiceData(int listener_pcm_ok, int voice_len, byte[] voice_buf, int init_flag);

    void onEvent(int event_id);

    void onEventData(int event_id, int param1, int param2, String data);
}
