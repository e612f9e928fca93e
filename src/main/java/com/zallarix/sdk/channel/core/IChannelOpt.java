/*
 * Operations a channel implementation provides; ChannelSdk forwards each public call to the single
 * instance that ChannelFactory created. ChannelSdk.init(Application) calls init(Application,
 * bundle) right after creation, and init(Activity, bundle) runs when the app calls
 * ChannelSdk.init(Activity).
 */
package com.zallarix.sdk.channel.core;

import android.app.Activity;
import android.app.Application;

public interface IChannelOpt
{
    void init(Activity activity, ConfigBundle bundle);
    void init(Application application, ConfigBundle configuration);
    /**
     * return the id of channel
     * @return the {@link ChannelId} of this channel
     */
    ChannelId getChannelId();

    void login(Activity activity, ILoginCallback callback);
    void pay(Activity activity, String payInfo, IPayCallback callback);
    void getInfo(Activity activity, IGetInfoCallback callback);
    void uploadRoleInfo(Activity activity, String roleJson, IUploadRoleCallback callback);

    void exit(Activity activity, IExitCallback callback);
}
