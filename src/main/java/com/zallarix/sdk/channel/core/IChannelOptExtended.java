/*
 * Adds logout; ChannelSdk.logout checks for this interface before calling it.
 */
package com.zallarix.sdk.channel.core;

import android.app.Activity;

public interface IChannelOptExtended extends IChannelOpt
{
    void logout(Activity activity, ILogoutCallback callback);
}
