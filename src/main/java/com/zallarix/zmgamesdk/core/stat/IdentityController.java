/*
 * Resolves an identity code and hands it to every waiting callback. A query checks the in-memory
 * value first, then reads the file at most once per instance. Only then does it start a single
 * network request, registered with EventBus and tagged with a time-based id. Callbacks arriving
 * while that request is pending wait in the list. receiveMessage matches the reply by id, saves a
 * non-empty identity to disk, then notifies and clears all queued callbacks.
 */
package com.zallarix.zmgamesdk.core.stat;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.zallarix.zmgamesdk.ZMGameSDK;
import com.zallarix.zmgamesdk.account.event.NamedCountEvent;
import com.zallarix.zmgamesdk.account.net.AcctCenterNetUtil;
import com.zallarix.zmgamesdk.core.misc.FileUtils;
import com.zallarix.zmgamesdk.core.misc.MapFile;
import com.zallarix.zmgamesdk.core.misc.TimeUtil;
import com.zallarix.zmgamesdk.core.misc.log.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Public, since EventBus calls receiveMessage by reflection from its own package.
 */
public class IdentityController {

    /**
     * True while a network request is outstanding; it stops overlapping queries from sending a
     * second request.
     */
    private boolean querying = false;
    /**
     * Set after the first disk read even when that read finds nothing, so later empty lookups go
     * straight to the network.
     */
    private boolean diskLoaded = false;
    /**
     * Id of the pending request; replies carrying any other count are ignored.
     */
    private int requestId = 0;
    private List<IdentityCallback> callbacks = null;
    private String identity = null;


    public synchronized void requestIdentity(@NonNull IdentityCallback callback) {
        queryIdentity(callback);
    }


    // Looks the identity up in memory, then on disk, then over the network.
    public synchronized void queryIdentity(@NonNull IdentityCallback callback) {
        if (callbacks == null) {
            callbacks = new ArrayList<>();
        }
        // The same callback object is queued only once, so it is told once per resolution.
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }

        if (!TextUtils.isEmpty(this.identity)) {
            Logger.info("GetIdentityController, query, return as LOCAL_VARIABLE");
            notifyCallbacks(0, null);
        } else {
            if (!diskLoaded) {
                MapFile mapFile = new MapFile(getIdentityDir(), "identityCode.bin");
                this.identity = mapFile.get("identity");
                diskLoaded = true;
            }
            if (!TextUtils.isEmpty(identity)) {
                Logger.info("GetIdentityController, query, return as DISK_DATA");
                notifyCallbacks(0, null);
            } else if (!querying) {
                Logger.info("GetIdentityController, query, start query network");
                querying = true;
                EventBus.getDefault().register(this);
                // The current time serves as the request id and must come back as the event's
                // count.
                requestId = TimeUtil.now();
                AcctCenterNetUtil.requestIdentityCode(requestId);
            }
        }
    }


    private String getIdentityDir() {
        Context context = ZMGameSDK.defaultSDK().getActivity();
        File dir = null;
        try {
            // Without an activity, getFilesDir throws. The exception is swallowed, leaving dir
            // null so the fallback directory below is used.
            dir = new File(context.getFilesDir(), "sdkIdentity");
        } catch (Exception ignored) {
        }
        if (dir == null) {
            dir = FileUtils.getDirectory("MISC", true);
        }
        dir.mkdirs();
        return dir.getAbsolutePath();
    }


    private void notifyCallbacks(int errorCode, String message) {
        // Every queued callback gets the same outcome: onSuccess if an identity is set, otherwise
        // onError with the given code and message.
        for (IdentityCallback callback : callbacks) {
            if (!TextUtils.isEmpty(identity)) {
                callback.onSuccess(identity);
            } else {
                callback.onError(errorCode, message);
            }
        }
        // Clearing means each callback is called once per resolution; a later query has to pass it
        // again.
        callbacks.clear();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public synchronized void receiveMessage(NamedCountEvent event) {
        // Unregisters and resets the request state before notifying, so a query made afterwards
        // starts a new request.
        if (event.getCount() == requestId) {
            EventBus.getDefault().unregister(this);
            querying = false;
            requestId = 0;
            // An empty name is kept as the identity as well, so it stays empty and the next query
            // tries the network again.
            identity = event.getName();
            if (!TextUtils.isEmpty(identity)) {
                MapFile mapFile = new MapFile(getIdentityDir(), "identityCode.bin");
                mapFile.putAndSave("identity", identity);
                Logger.info("GetIdentityController, query, return as NETWORK_DATA");
            } else {
                Logger.warn("GetIdentityController, query, identityCode NOT FOUND");
            }

            // On success the event's code and message are unused, since notifyCallbacks only
            // passes them to onError.
            notifyCallbacks(event.getResultCode(), event.getMessage());
        }
    }

}
