package com.zallarix.zmgamesdk.core.misc;

/**
 * A status code and its text, as a status key (Account.parseKey) carries them.
 */
public class StatusInfo {
    public int status;
    public String statusText;

    public StatusInfo(int status, String statusText) {
        this.status = status;
        this.statusText = statusText;
    }
}
