/*
 * Holds the ReportSession given at construction and returns it unchanged.
 */
package com.zallarix.zmgamesdk.core.report;

public class ReportHolder {
    private ReportSession session;

    public ReportHolder(ReportSession session) {
        this.session = session;
    }

    public ReportSession getSession() {
        return session;
    }
}
