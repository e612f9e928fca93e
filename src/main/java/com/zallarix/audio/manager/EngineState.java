package com.zallarix.audio.manager;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Receiver of the engine's Ex events (MyService.registerExCallback).
 */
public interface EngineState extends IInterface {
    void onExEvent(int eventId, int privData, byte[] data, int len) throws RemoteException;
}
