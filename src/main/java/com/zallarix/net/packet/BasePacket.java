package com.zallarix.net.packet;

import com.zallarix.collection2.HashList;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Base class for packet structure
 *
 */

public abstract class BasePacket implements Serializable {
    /**
     * Static instance to be used for getting current time for internal use
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("", Locale.SIMPLIFIED_CHINESE);
    /**
     * Listener by registered class to receive packet sending result
     */
    public PacketCallback listener;
    /**
     * User defined params list
     */
    HashList<String, String> params = null;
    /**
     * Packet type
     */
    protected int type = -1;


    /**
     * Package-private, so only classes in this package can extend it. params starts empty and is
     * never null after construction.
     */
    BasePacket() {
        params = new HashList<>();
    }

    public int getType() {
        return this.type;
    }

    /**
     * Get formatted date string at time of call
     */
    protected static String formatNow() {
        Date now = new Date();
        now.setTime(System.currentTimeMillis());
        // The shared formatter is created with an empty pattern, so the pattern must be applied
        // before formatting. Output has the form yyyy-MM-dd HH:mm:ss.
        dateFormat.applyPattern("yyyy-MM-dd HH:mm:ss");
        return dateFormat.format(now);
    }

    /**
     * Never returns null: a null value and a null toString() result both give "".
     */
    protected String toSafeString(Object value) {
        String s = "";

        if (null == value) {
            s = "";
        } else {
            s = value.toString();
            if (s == null) {
                s = "";
            }
        }
        return s;
    }

    /**
     * Return the name of the packet
     */
    public abstract String getPacketName();

    /**
     * Build the header part for the packet
     */
    public abstract String getHeaderString();

    /**
     * Build the body part for the packet
     */
    public abstract String getBodyString();

    /**
     * Get the final string expected by server
     */
    public abstract String toJsonString();
}
