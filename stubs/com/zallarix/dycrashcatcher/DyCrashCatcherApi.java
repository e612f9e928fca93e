package com.zallarix.dycrashcatcher;

import java.io.File;

/**
 * Stand-in for the vendor's native crash catcher (a JNI library that installs signal handlers
 * and writes native crash reports; no registry serves it). There is no native code to watch
 * here, so it only makes sure the crash directory exists. Java crashes are caught by
 * ZMExceptionUtil's handler.
 */
public class DyCrashCatcherApi {
    public void RunCrashCatcher(String crashDir, String projectName, int mobileId) {
        if (crashDir != null) {
            new File(crashDir).mkdirs();
        }
    }
}
