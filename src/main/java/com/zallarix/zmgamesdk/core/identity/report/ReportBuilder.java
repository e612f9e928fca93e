/*
 * Root of the report builders, holding defaults and shared lookups: no category, not immediate,
 * the SDK context, a formatted timestamp, the game id and a network code. Subclasses override
 * isImmediate or toSafeString. They call these helpers while laying out their packets.
 */
package com.zallarix.zmgamesdk.core.identity.report;

import android.content.Context;

import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.data.AccountInfo;
import com.zallarix.zmgamesdk.core.data.AccountStore;
import com.zallarix.zmgamesdk.core.misc.TimeUtil;
import com.zallarix.zmgamesdk.core.net.NetStateMonitor;

public abstract class ReportBuilder {

    public String getCategory() {
        return null;
    }


    public boolean isImmediate() {
        return false;
    }


    protected static Context getContext() {
        return SDKCore.getInstance().getContext();
    }


    protected String getTimestamp() {
        // Uses the local "yyyy-MM-dd HH:mm:ss" form, which fills the first column of each packet.
        return TimeUtil.format(TimeUtil.now(), "yyyy-MM-dd HH:mm:ss");
    }


    // Configured id first, falling back to the current account's one.
    protected String getGameId() {
        // A configured id above zero wins. Otherwise the stored account's id is tried. An id of
        // zero or less, or no account, yields "".
        int serverId = SDKCore.getInstance().getConfigStore().mobileId;
        if (serverId <= 0) {
            AccountInfo accountInfo = AccountStore.getAccountInfo();
            if (accountInfo != null) {
                serverId = accountInfo.getMobileId();
            }
        }
        return serverId <= 0 ? "" : String.valueOf(serverId);
    }


    // Maps the monitor's network type to the report's network code.
    protected String getNetworkType() {
        String value = "0";
        int networkType = NetStateMonitor.getNetType(SDKCore.getInstance().getContext());
        // Types 0 and 2 both give "1", types 1 and 6 both give "4", type 3 gives "2" and type 4
        // gives "3". Any other value, 5 included, gives "0".
        switch (networkType) {
            case 0:
                value = "1";
                break;
            case 1:
                value = "4";
                break;
            case 2:
                value = "1";
                break;
            case 3:
                value = "2";
                break;
            case 4:
                value = "3";
                break;
            case 6:
                value = "4";
                break;
            default:
                value = "0";
                break;
        }
        return value;
    }


    /**
     * Returns "" for null, and also when toString itself returns null, so callers get an empty
     * value rather than "null".
     */
    protected String toSafeString(Object obj) {
        if (obj == null) {
            return "";
        } else {
            String string = obj.toString();
            if (string == null) {
                string = "";
            }
            return string;
        }
    }


}
