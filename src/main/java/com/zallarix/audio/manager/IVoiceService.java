/*
 * Declares the engine's whole command set as one Binder interface: call control, mic and player
 * levels, wav playback, voice and audio recording, upload and download, and an Ex set with its own
 * init and release. Stub ties the interface to the DESCRIPTOR string in its constructor, and that
 * is what lets asInterface find it through queryLocalInterface. A concrete subclass supplies every
 * method. Events come back through two register pairs, one for IEngineCallback and one for
 * EngineState.
 */
package com.zallarix.audio.manager;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The engine API that MyService hands out from onBind. The service runs in the app's own process
 * (no android:process in the manifest), so the binder a client gets is the Stub itself and
 * asInterface returns it; there is no cross-process proxy.
 */
public interface IVoiceService extends IInterface {
    /**
     * Every method declares RemoteException, so each caller must catch or declare it even though
     * the calls stay in this process.
     */
    int setCtrlParam(int cid, String sValue) throws RemoteException;

    String getCtrlParam(int cid, String reserved) throws RemoteException;

    void registerCallback(IEngineCallback callback) throws RemoteException;

    void unregisterCallback(IEngineCallback callback) throws RemoteException;

    /**
     * init is overloaded on the config type and Java picks the overload from the argument's static
     * type, so a bare null argument does not compile without a cast.
     */
    int init(AudioConfig cfg) throws RemoteException;

    int init(AudioConfigEx cfg) throws RemoteException;

    /**
     * The same overload rule holds for startCall: a bare null needs a cast to pick one.
     */
    int startCall(AudioConnectInfo conf) throws RemoteException;

    int startCall(AudioConnectInfoEx conf) throws RemoteException;

    int pauseCall() throws RemoteException;

    int resumeCall() throws RemoteException;

    int stopCall(int reserved) throws RemoteException;

    int release() throws RemoteException;

    int enableMic(boolean enable, int reserved) throws RemoteException;

    int enablePlay(boolean enable, int reserved, int idx) throws RemoteException;

    int adjustPlayerVol(float sdkVol, int reserved, int idx) throws RemoteException;

    int adjustMicVol(float sdkVol, int reserved) throws RemoteException;

    float getMicVolLevel(int reserved) throws RemoteException;

    String querySpeakers(int reserved) throws RemoteException;

    int playWav(String wav, float volume, int recycles) throws RemoteException;

    int pauseWav(boolean bPause) throws RemoteException;

    int stopWav() throws RemoteException;

    int startRecordData(float sdkVol) throws RemoteException;

    int stopRecordData() throws RemoteException;

    int startRecordCall(int call, String wav, int reserved) throws RemoteException;

    int stopRecordCall(int reserved) throws RemoteException;

    int printLog(String message) throws RemoteException;

    int startRecordVoice(String wav, int reserved) throws RemoteException;

    int adjustRecordVoicePos(int reserved) throws RemoteException;

    int getRecordVoicePos() throws RemoteException;

    int adjustRecordVoiceMode(int mode_id, int reserved) throws RemoteException;

    int pauseRecordVoice(int bPause) throws RemoteException;

    int stopRecordVoice() throws RemoteException;

    int playVoice(String wav, int mode_id) throws RemoteException;

    int pausePlayVoice(int bPause) throws RemoteException;

    int adjustPlayVoicePos(int reserved) throws RemoteException;

    int queryPlayVoice() throws RemoteException;

    int adjustPlayVolume(float play_vol, float dup_vol) throws RemoteException;

    int adjustSoundEffect(int mode_id) throws RemoteException;

    int stopPlayVoice() throws RemoteException;

    int mixVoice(int storage_type, int contenttype, String localurl) throws RemoteException;

    int uploadVoice(int storage_type, String url, int format, String localurl, String bizToken) throws RemoteException;

    int downloadVoice(int storage_type, int format, String localurl) throws RemoteException;

    /**
     * Ex events go to EngineState receivers registered here, which is a different method and type
     * from registerCallback's IEngineCallback receivers.
     */
    void registerExCallback(EngineState callback) throws RemoteException;

    void unregisterExCallback(EngineState callback) throws RemoteException;

    int initEx(int dwWantedFreq, String sWantedCodecName, String sEnhancePath, String sWorkSpace, String implName,
            int bitrate, int dwWantedCodecFrames) throws RemoteException;

    int releaseEx() throws RemoteException;

    int setAudioMix(int mixer, int mode, int mixer_thread, String localurl) throws RemoteException;

    int getAudioMixState(int reserved) throws RemoteException;

    int recordAudio(int type, int wizard_id) throws RemoteException;

    int isAudioRecording() throws RemoteException;

    String stopRecordAudio() throws RemoteException;

    int playAudio(String id, int wizard_id, String callback_id) throws RemoteException;

    int pausePlayAudio(String callback_id, boolean resume) throws RemoteException;

    int stopPlayAudio(String callback_id) throws RemoteException;

    int isAudioPlaying(String callback_id) throws RemoteException;

    int audioDuration(String id) throws RemoteException;

    int getAudioPlayPos(String callback_id) throws RemoteException;

    int setAudioPlayPos(String callback_id, int pos) throws RemoteException;

    float playAudioVolume(String callback_id, int reserved) throws RemoteException;

    float recordAudioVolume(int reserved) throws RemoteException;

    int recordAndPlay() throws RemoteException;

    int stopRecordPlay() throws RemoteException;

    int isAudioRecordAndPlaying() throws RemoteException;

    int playAudioFromFile(String file_path, int reserved) throws RemoteException;

    int uploadAudio(int type, String id, int reserved1, String reserved2, String reserved3) throws RemoteException;

    int downloadAudio(int type, int reserved, String id) throws RemoteException;

    int adjustAudioRecordVol(float sdkVol) throws RemoteException;

    int adjustAudioPlayVol(float sdkVol) throws RemoteException;

    int convertDyaFormat(String file_path, int type, String dest, int sample_rate, int channel) throws RemoteException;

    abstract class Stub extends Binder implements IVoiceService {
        /**
         * attachInterface and queryLocalInterface both use this string, so a Stub registered under
         * it is what asInterface finds.
         */
        private static final String DESCRIPTOR = "com.zallarix.audio.manager.IVoiceService";

        public Stub() {
            // Stores this object under the descriptor, so queryLocalInterface on this binder
            // returns the Stub itself.
            attachInterface(this, DESCRIPTOR);
        }

        /** The service behind a binder of this process; null for no binder or another process's. */
        public static IVoiceService asInterface(IBinder binder) {
            // For the binder that the service's onBind returns, this yields that same Stub object,
            // so calls reach the implementation directly on the caller's thread.
            return binder == null ? null : (IVoiceService) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            // The Stub is both the interface and its own binder.
            return this;
        }
    }
}
