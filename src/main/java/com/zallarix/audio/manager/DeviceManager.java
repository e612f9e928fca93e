package com.zallarix.audio.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import com.zallarix.audio.manager.AudioConstants.DeviceStatus;
import com.zallarix.audio.manager.AudioConstants.DeviceType;

/**
 * The call's sound route: the built-in speaker, or the receiver (a plugged headset takes over from
 * it). Between start and release it follows headset plugs, and it reports every plug and every
 * route change to its listener.
 */
public class DeviceManager {

    public interface DeviceListener {
        void onDeviceResult(DeviceStatus status, DeviceType type, String name);
    }

    private final Context context;
    private final AudioManager audioManager;
    private DeviceListener listener;
    private boolean started = false;
    private boolean speakerBefore = false;
    private boolean speaker = false;
    private DeviceStatus state = DeviceStatus.DEVICE_PLUG_OUT;

    private final BroadcastReceiver plugReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            state = intent.getIntExtra("state", 0) == 1 ? DeviceStatus.DEVICE_PLUG_IN : DeviceStatus.DEVICE_PLUG_OUT;
            report(state, DeviceType.DEVICE_HEADSET, AudioConstants.DEVICE_NAME_HEADSET);
        }
    };

    public DeviceManager(Context context) {
        this.context = context;
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public void setDeviceListener(DeviceListener listener) {
        this.listener = listener;
    }

    public void start() {
        if (!started) {
            started = true;
            speakerBefore = audioManager.isSpeakerphoneOn();
            state = audioManager.isWiredHeadsetOn() ? DeviceStatus.DEVICE_PLUG_IN : DeviceStatus.DEVICE_PLUG_OUT;
            context.registerReceiver(plugReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
        }
    }

    /** Stops following plugs and gives the speaker back the state it had at start. */
    public void release() {
        if (started) {
            started = false;
            context.unregisterReceiver(plugReceiver);
            audioManager.setSpeakerphoneOn(speakerBefore);
        }
    }

    /**
     * Routes the sound to the named device (AudioConstants.DEVICE_NAME_SPEAKER, or any other name
     * for the receiver or headset). null keeps the current route.
     */
    public void selectDevice(String deviceName) {
        if (deviceName == null) {
            return;
        }
        speaker = AudioConstants.DEVICE_NAME_SPEAKER.equals(deviceName);
        audioManager.setSpeakerphoneOn(speaker);
        DeviceType type = speaker ? DeviceType.DEVICE_BUILTIN_SPEAKER
                : state == DeviceStatus.DEVICE_PLUG_IN ? DeviceType.DEVICE_HEADSET : DeviceType.DEVICE_BUILTIN_RECEIVER;
        report(DeviceStatus.DEVICE_OK, type, getDeviceName());
    }

    /** Whether a headset is plugged: DEVICE_PLUG_IN or DEVICE_PLUG_OUT. */
    public DeviceStatus getDeviceState() {
        return state;
    }

    /** Name of the device the sound goes to (AudioConstants.DEVICE_NAME_*). */
    public String getDeviceName() {
        return speaker ? AudioConstants.DEVICE_NAME_SPEAKER
                : state == DeviceStatus.DEVICE_PLUG_IN ? AudioConstants.DEVICE_NAME_HEADSET : AudioConstants.DEVICE_NAME_RECEIVER;
    }

    private void report(DeviceStatus status, DeviceType type, String deviceName) {
        if (listener != null) {
            listener.onDeviceResult(status, type, deviceName);
        }
    }
}
