/*
 * Lazily created singleton holding report state: an enabled flag, a reason and a report type that
 * can only be set. reset drops the singleton, so the next getInstance returns a fresh instance
 * with false, null and 0. References already held keep the old state.
 */
package com.zallarix.zmgamesdk.core.report;

public class ReportSession {
    private static ReportSession instance;
    private boolean enabled;
    private String reason;
    private int reportType;

    private ReportSession() {
    }

    public static ReportSession getInstance() {
        if (instance == null) {
            instance = new ReportSession();
        }
        return instance;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setReportType(int reportType) {
        this.reportType = reportType;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public void reset() {
        instance = null;
    }
}
