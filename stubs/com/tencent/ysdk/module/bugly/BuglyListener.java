// Stand-in for Tencent YSDK (not served by any registry): extra data for crash reports.
package com.tencent.ysdk.module.bugly;

public interface BuglyListener {
    String OnCrashExtMessageNotify();
    byte[] OnCrashExtDataNotify();
}
