/*
 * Holds the engine settings as private fields that have setters and no getters in this class, so a
 * caller builds one by calling the setters it needs. A field left unset keeps Java's default: 0
 * for the numbers, null for the two strings.
 */
package com.zallarix.audio.manager;

/**
 * Engine settings handed to IVoiceEngine.initEngine (AudioCallManager fills them). Times are in
 * milliseconds; the log switches are 0 (off) or 1 (on).
 */
public class AudioConfig {
    private String appKey;
    private String projectName;
    private int mode;
    private int callType;
    /**
     * Values other than 0 or 1 are stored as given, since no setter checks its argument.
     */
    private int logEnabled;
    private int libLogEnabled;
    private int connectTimeout;
    private int readTimeout;
    private int heartbeatInterval;
    private int retryInterval;

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setCallType(int callType) {
        this.callType = callType;
    }

    public void setLogEnabled(int logEnabled) {
        this.logEnabled = logEnabled;
    }

    public void setLibLogEnabled(int libLogEnabled) {
        this.libLogEnabled = libLogEnabled;
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    public void setHeartbeatInterval(int heartbeatInterval) {
        this.heartbeatInterval = heartbeatInterval;
    }

    public void setRetryInterval(int retryInterval) {
        this.retryInterval = retryInterval;
    }
}
