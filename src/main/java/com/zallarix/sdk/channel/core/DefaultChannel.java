/*
 * Fallback IChannelOpt that ChannelFactory uses when neither the asset nor the config yields a
 * loadable class. Both init overloads only log. Every operation logs its name and, if a callback
 * is given, fails it immediately on the calling thread with UNSUPPORTED_OPERATION; a null callback
 * means the call only logs.
 */
package com.zallarix.sdk.channel.core;

import android.app.Activity;
import android.app.Application;

import com.zallarix.sdk.channel.core.misc.log.LogTool;

public class DefaultChannel implements IChannelOpt
{
    private static final String TAG = "defChannel";
    @Override
    public void init(final Activity activity, ConfigBundle configuration)
    {
        LogTool.d(TAG, "init by act");
    }

    @Override
    public void init(Application application, ConfigBundle bundle)
    {
        LogTool.d(TAG, "init by app");
    }

    @Override
    public ChannelId getChannelId()
    {
        // Returns null, not ChannelId.unknown, so callers of ChannelSdk.getChannelId must handle
        // null.
        return null;
    }

    @Override
    public void login(final Activity activity, ILoginCallback callback)
    {
        LogTool.d(TAG, "login");

        if (callback != null)
        {
            // Because ChannelSdk's login proxy sees only this failure, no ChannelUser is ever
            // stored while this channel is active.
            callback.onFail(ErrorCode.UNSUPPORTED_OPERATION, "all operations are not supported in default channel");
        }
    }

    @Override
    public void pay(Activity activity, String payInfo, IPayCallback callback)
    {
        LogTool.d(TAG, "pay");

        if (callback != null)
        {
            callback.onFail(ErrorCode.UNSUPPORTED_OPERATION, "all operations are not supported in default channel");
        }
    }

    @Override
    public void getInfo(Activity activity, IGetInfoCallback callback)
    {
        LogTool.d(TAG, "getInfo");

        if (callback != null)
        {
            callback.onFail(ErrorCode.UNSUPPORTED_OPERATION, "all operations are not supported in default channel");
        }
    }

    @Override
    public void uploadRoleInfo(Activity activity, String roleInfo, IUploadRoleCallback callback)
    {
        LogTool.d(TAG, "uploadRoleInfo");

        if (callback != null)
        {
            callback.onFail(ErrorCode.UNSUPPORTED_OPERATION, "all operations are not supported in default channel");
        }
    }

    @Override
    public void exit(Activity activity, IExitCallback callback)
    {
        LogTool.d(TAG, "exit");

        if (callback != null)
        {
            // Exit is also reported as a failure, so an exit flow that waits for onSuccess never
            // gets it from this channel.
            callback.onFail(ErrorCode.UNSUPPORTED_OPERATION, "all operations are not supported in default channel");
        }
    }
}
