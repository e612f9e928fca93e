/*
 * Keeps one game callback and an enable flag in static fields, so every instance of this manager
 * shares them. The game registers its callback through initCallBack, and the SDK reports a
 * download result through onArchiveDownloadSuccess, which forwards only the result 2 to that
 * callback. The flag starts true and is only read and written here; nothing in this class checks
 * it before forwarding.
 */
package com.zallarix.zmgamesdk.archive.callback;

import com.zallarix.zmgamesdk.core.misc.SDKTestConfig;
import com.zallarix.zmgamesdk.core.misc.log.DebugStackLogger;
import com.zallarix.zmgamesdk.core.misc.log.Logger;

public class ArchiveCallbackManager {
    /**
     * Null until initCallBack runs; each later call replaces the previous callback.
     */
    private static IArchiveGameCallBack callback = null;
    private static ArchiveCallbackManager instance = null;
    private static boolean enabled = true;

    public ArchiveCallbackManager() {
    }

    /**
     * Creates the instance lazily on first call; because the constructor is public, other
     * instances can exist, but they all share the static state.
     */
    public static ArchiveCallbackManager getInstance() {
        if (instance == null) {
            instance = new ArchiveCallbackManager();
        }
        return instance;
    }

    public static void initCallBack(IArchiveGameCallBack archiveCallBack) {
        Logger.debug("archive initCallBack archiveCallBack =" + archiveCallBack);
        callback = archiveCallBack;
    }

    /**
     * Only msg 2 reaches the callback, and only if one is registered; any other value is just
     * logged. Both branches of SDKTestConfig.testArchive take the same steps, and the callback
     * always receives null rather than a done callback.
     */
    public void onArchiveDownloadSuccess(int msg) {
        DebugStackLogger.info("archive onArchiveDownloadSuccess ret =" + msg);
        Logger.debug("archive onArchiveDownloadSuccess ret =" + msg);
        if (SDKTestConfig.testArchive) {
            if (msg == 2) {
                DebugStackLogger.info("archive onArchiveDownloadSuccess sArchiveCallBack != null =" + (callback != null));
                Logger.debug("archive onArchiveDownloadSuccess sArchiveCallBack != null =" + (callback != null));
                if (callback != null) {
                    callback.onArchiveDownloadSuccess(null);
                }
            }
        } else if (msg == 2) {
            DebugStackLogger.info("archive onArchiveDownloadSuccess sArchiveCallBack != null =" + (callback != null));
            Logger.debug("archive onArchiveDownloadSuccess sArchiveCallBack != null =" + (callback != null));
            if (callback != null) {
                callback.onArchiveDownloadSuccess(null);
            }
        }
    }

    public static void setArchiveEnable(boolean isArchiveEnable) {
        Logger.debug("archive setArchiveEnable isArchiveEnable =" + isArchiveEnable);
        enabled = isArchiveEnable;
    }

    public static boolean isArchiveEnable() {
        return enabled;
    }

}
