/*
 * Shortcuts that send a custom event report through BigDataSender. Error and file reports carry
 * label "2"; click, view and general events carry label "1". File reports also add fileId and desc
 * parameters.
 */
package com.zallarix.zmgamesdk.core.stat;

import com.zallarix.zmgamesdk.core.identity.report.CustomEventReport;

public class LogHelper {

    public static void reportClick(String key) {
        BigDataSender.send(CustomEventReport.create(key).setLabel("1"));
    }

    public static void reportView(String key) {
        BigDataSender.send(CustomEventReport.create(key).setLabel("1"));
    }

    public static void reportError(String key) {
        BigDataSender.send(CustomEventReport.create(key).setLabel("2"));
    }

    public static void reportEvent(String key) {
        BigDataSender.send(CustomEventReport.create(key).setLabel("1"));
    }

    public static void reportFile(String key, String fileId, String desc) {
        BigDataSender.send(CustomEventReport.create(key).setLabel("2")
                .addParams("fileId", fileId, "desc", desc));
    }

}
