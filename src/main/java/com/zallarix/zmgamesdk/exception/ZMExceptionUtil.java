/*
 * Installs crash capture. init makes CCUncaughtExceptionHandler the JVM default handler and
 * registers an account callback of type 3, which starts native crash catching through initNative.
 * The initialized flag keeps native setup to a single run. On a Java crash the handler passes the
 * CRASH_LOG directory, thread and throwable to ZMGameSDK.handleCrash, then hands the crash to
 * whichever default handler existed before init.
 */
package com.zallarix.zmgamesdk.exception;

import android.content.Context;
import android.os.Build;

import com.zallarix.dycrashcatcher.DyCrashCatcherApi;
import com.zallarix.zmgamesdk.ZMGameSDK;
import com.zallarix.zmgamesdk.account.AccountCallbackCenter;
import com.zallarix.zmgamesdk.core.SDKConfig;
import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.misc.FileUtils;

public class ZMExceptionUtil {

    /**
     * Set only after RunCrashCatcher returns, so repeated type 3 callbacks start the native
     * catcher once.
     */
    private static boolean initialized = false;
    /**
     * Each call wraps the current default handler. Calling init twice therefore chains one CC
     * handler to another, and a crash is recorded twice.
     */
    public static void init(Context mContext) {
        Thread.setDefaultUncaughtExceptionHandler(new CCUncaughtExceptionHandler(ZMGameSDK.Version));

        //账号回调类型3触发时，初始化native崩溃捕获
        AccountCallbackCenter.addCallback(3,
                new AccountCallbackCenter.TypeCallback(){

                    @Override
                    public void onGoing(int curState) {
                        initNative();
                    }
                });
    }

    private static String crashLogPath() {
        return FileUtils.getDirectory("CRASH_LOG");
    }


    public static void initNative() {
        if (!initialized) {
            // Native Signal
            DyCrashCatcherApi mNativeHandler = new DyCrashCatcherApi();
            // Reads mobileId from the config store, so that store must exist by the time callback
            // 3 fires.
            mNativeHandler.RunCrashCatcher(crashLogPath(),
                    SDKConfig.projectName,SDKCore.getInstance().getConfigStore().mobileId);
            initialized = true;
        }
    }

    public static class CCUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

        private static final String deviceInfo =
                        "Product:"+ Build.PRODUCT +
                        "\n"+
                        "CPU_ABI:"+ Build.CPU_ABI+
                        "\n"+
                        "TAGS:"+ Build.TAGS+
                        "\n"+
                        "VERSION_CODES.BASE:"+ Build.VERSION_CODES.BASE+
                        "\n"+
                        "MODEL:"+ Build.MODEL+
                        "\n"+
                        "SDK:"+ Build.VERSION.SDK_INT+
                        "\n"+
                        "VERSION.RELEASE:"+ Build.VERSION.RELEASE+
                        "\n"+
                        "DEVICE:"+ Build.DEVICE+
                        "\n"+
                        "DISPLAY:"+ Build.DISPLAY+
                        "\n"+
                        "BRAND:"+ Build.BRAND+
                        "\n"+
                        "BOARD:"+ Build.BOARD+
                        "\n"+
                        "FINGERPRINT:"+ Build.FINGERPRINT+
                        "\n"+
                        "ID:"+ Build.ID+
                        "\n"+
                        "MANUFACTURER:"+ Build.MANUFACTURER+
                        "\n"+
                        "USER:"+ Build.USER;


        private String version;
        private Thread.UncaughtExceptionHandler defaultHandler;

        /**
         * Captures the previous default handler here, because init constructs this object before
         * replacing the default, so the field holds the earlier handler.
         */
        public CCUncaughtExceptionHandler(String aver) {
            version = aver;
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        }

        @Override
        public void uncaughtException(Thread thread, Throwable ex) {
            // Records the crash first, then passes it on, so the earlier handler's normal
            // behaviour still happens after logging.
            ZMGameSDK.defaultSDK().handleCrash(ZMExceptionUtil.crashLogPath(), thread, ex);
            defaultHandler.uncaughtException(thread, ex);
        }

    }

}
