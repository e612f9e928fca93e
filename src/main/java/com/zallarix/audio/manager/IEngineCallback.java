package com.zallarix.audio.manager;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Engine events that MyService broadcasts to each registered client (RemoteCallbackList). The
 * service runs in the app's own process, so a client hands in a CallbackStub, a local Binder, and
 * the service calls it directly.
 */
public interface IEngineCallback extends IInterface {
    void onSpectrum(int callId, int[] index, float[] values, int num) throws RemoteException;

    void onPcmData(int type, byte[] pcmData, int signalChn, int chnSize) throws RemoteException;

    void onRawData(byte[] rawData, int size) throws RemoteException;

    void onLevel(int callId, int signalIntensity, int SNR, float bgNoise) throws RemoteException;

    void onIndexData(int type, int[] indexs, int[] values, int num) throws RemoteException;

    void onCallInfo(int type, int call, int arg2) throws RemoteException;

    /** A device status (AudioConstants.DeviceStatus code); the engine reports it as onPlayStatus. */
    void onDeviceEvent(int callId, int status) throws RemoteException;

    void onPeerInfo(int callId, int peerRole, int isHoldCall, int isOwnPeer, String peerId, String peerName)
            throws RemoteException;

    /** An auth result (AudioConstants.AuthResult code), the engine's onError; 6 asks the client to stop. */
    void onAuthResult(int callId, int status) throws RemoteException;

    /** The engine's onPercent; AudioCallManager reads type as an AudioConstants.PacketState code. */
    void onDeviceStatus(int status, int type) throws RemoteException;

    void onText(String text) throws RemoteException;

    void onAudioData(int type, int userId, byte[] audioData, int size) throws RemoteException;

    void onCallEnded(int callId) throws RemoteException;

    void onError(int id, int status, int code, String message) throws RemoteException;

    abstract class CallbackStub extends Binder implements IEngineCallback {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
