/*
 * Chooses the channel implementation in three steps. First it tries the class named on the first
 * line of the asset channelSdk/channel.ini, then the class name stored under the config key
 * "channelOpt", and finally DefaultChannel. createChannel swallows each step's exceptions, so any
 * failure just falls through to the next step, and the result is never null because the last step
 * always builds a new object.
 */
package com.zallarix.sdk.channel.core;

import android.content.Context;
import android.content.res.AssetManager;
import android.support.annotation.NonNull;

import com.zallarix.sdk.channel.core.misc.ExceptionUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

class ChannelFactory
{
    private final static String ASSET_PATH = "channelSdk" + File.separator + "channel.ini";

    static IChannelOpt createChannel(@NonNull Context appContext, @NonNull ConfigBundle configuration)
    {
        IChannelOpt channelOpt = null;
        try
        {
            channelOpt = createChannelFromAsset(appContext);
        }
        catch (Exception ignore)
        {

        }

        if (channelOpt != null)
        {
            return channelOpt;
        }

        // if fail to get channelOpt from asset, fall to config
        try
        {
            channelOpt = createChannelFromConfig(configuration);
        }
        catch (Exception ignore)
        {

        }

        if (channelOpt != null)
        {
            return channelOpt;
        }

        // if all failed, fall to default
        channelOpt = createChannelFromDefault();
        return channelOpt;
    }

    private static IChannelOpt createChannelFromAsset(@NonNull Context appContext)
    {
        AssetManager assetManager = appContext.getAssets();
        if (assetManager == null)
        {
            ExceptionUtil.onError("ChannelFactory, fail to get assetManager.");
        }

        assert assetManager != null;

        BufferedReader reader = null;

        String channelCls = null;

        try
        {
            reader = new BufferedReader(new InputStreamReader(assetManager.open(ASSET_PATH)));
            // Only the first line is used; an empty file gives null here, and the trim below then
            // throws, which createChannel catches before moving on to the config step.
            channelCls = reader.readLine();
        }
        catch (IOException e)
        {
            ExceptionUtil.onError("ChannelFactory, fail to read channelCls from assets: " + e.getMessage());
        }
        finally
        {
            if (reader != null)
            {
                try
                {
                    reader.close();
                }
                catch (Exception ignore)
                {

                }
            }
        }

        // Removes surrounding whitespace such as a trailing carriage return, so "com.x.Chan \r"
        // becomes "com.x.Chan".
        channelCls = channelCls.trim();

        IChannelOpt channelOpt = null;

        try
        {
            // The named class needs a no-argument constructor and must implement IChannelOpt; a
            // ClassCastException is caught as a Throwable, which leaves channelOpt null.
            channelOpt = (IChannelOpt)Class.forName(channelCls, true, ChannelFactory.class.getClassLoader()).newInstance();
        }
        catch (Throwable e)
        {
            ExceptionUtil.onError("ChannelFactory, fail to generate channelOpt from assets \"" + channelCls + "\", reason: " + e.getMessage());
        }

        return channelOpt;
    }

    private static IChannelOpt createChannelFromConfig(@NonNull ConfigBundle configuration)
    {
        IChannelOpt channelOpt = null;

        // Only a String value counts; a value of any other type is logged by ConfigBundle and
        // treated as absent.
        String channelCls = configuration.getString(ConfigConstant.OPTION_CHANNEL_OPT, null);
        if (channelCls != null)
        {
            try
            {
                // try to reflect through class name from config
                channelOpt = (IChannelOpt)Class.forName(channelCls).newInstance();
            }
            catch (Throwable e)
            {
                ExceptionUtil.onError("ChannelFactory, fail to generate channelOpt from config \"" + channelCls + "\", reason: " + e.getMessage());
            }
        }

        return channelOpt;
    }

    @NonNull
    private static IChannelOpt createChannelFromDefault()
    {
        return new DefaultChannel();
    }
}
