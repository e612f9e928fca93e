package com.zallarix.sdk.channel.compat;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;

import com.zallarix.sdk.channel.compat.utils.HttpUtil;
import com.zallarix.sdk.channel.compat.utils.RoleInfo;
import com.zallarix.sdk.channel.compat.utils.display.DisplayDeviceHolder;
import com.zallarix.sdk.channel.core.ChannelId;
import com.zallarix.sdk.channel.core.ChannelSdk;
import com.zallarix.sdk.channel.core.Configuration;
import com.zallarix.sdk.channel.core.ConfigurationCompat;
import com.zallarix.sdk.channel.core.IExitCallback;
import com.zallarix.sdk.channel.core.IGetInfoCallback;
import com.zallarix.sdk.channel.core.ILoginCallback;
import com.zallarix.sdk.channel.core.ILogoutCallback;
import com.zallarix.sdk.channel.core.IPayCallback;
import com.zallarix.sdk.channel.core.IUploadRoleCallback;
import com.zallarix.sdk.channel.core.lifecycle.LifecycleItem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's one door to the channel SDK: it starts ChannelSdk, adapts its callbacks and data to the
 * SDK's (AuthResult, RoleInfo) and answers the channel questions before init without throwing.
 */
public class ChannelSdkCompat
{
    private static boolean sInited = false;

    public static void init(Application application, Configuration configuration)
    {
        ChannelSdk.init(application, configuration);
        DisplayDeviceHolder.configure(ConfigurationCompat.generateBundle(configuration));
        HttpUtil.init(application);
        sInited = true;
    }

    public static void initActivity(Activity activity)
    {
        ChannelSdk.init(activity);
    }

    /**
     * True when a store channel was loaded; DefaultChannel has no channel id.
     */
    public static boolean hasChannel()
    {
        return sInited && ChannelSdk.getChannelId() != null;
    }

    /**
     * True when the channel signs players in itself, so the SDK's own account screens step back.
     * Every loaded store channel does.
     */
    public static boolean isStandardChannel()
    {
        return hasChannel();
    }

    public static String getChannelName()
    {
        ChannelId id = sInited ? ChannelSdk.getChannelId() : null;
        return id == null ? "" : id.name();
    }

    /**
     * The app facts sent with a channel order: package, version, channel and channel SDK version.
     */
    public static String buildAppInfo(Application application)
    {
        JSONObject json = new JSONObject();
        try
        {
            json.put("package", application.getPackageName());
            json.put("version", application.getPackageManager().getPackageInfo(application.getPackageName(), 0).versionName);
        }
        catch (Exception ignore)
        {
        }
        try
        {
            json.put("channel", getChannelName());
            json.put("channel_sdk", ChannelSdk.getVersion());
        }
        catch (JSONException ignore)
        {
        }
        return json.toString();
    }

    public static void login(Activity activity, final LoginCallback callback)
    {
        ChannelSdk.login(activity, new ILoginCallback()
        {
            @Override
            public void onSuccess(String channelUid, String token, String nickName)
            {
                if (callback != null)
                {
                    callback.onSuccess(new AuthResult(channelUid, token, nickName));
                }
            }

            @Override
            public void onFail(int errorCode, String errorMsg)
            {
                if (callback != null)
                {
                    callback.onFail(errorCode, errorMsg);
                }
            }
        });
    }

    /**
     * The server's order JSON goes to the channel; a non-empty payExtra rides along in it under
     * "pay_extra".
     */
    public static void pay(Activity activity, String order, IPayCallback callback, String payExtra)
    {
        if (!TextUtils.isEmpty(payExtra))
        {
            try
            {
                order = new JSONObject(order).put("pay_extra", payExtra).toString();
            }
            catch (JSONException ignore)
            {
            }
        }
        ChannelSdk.pay(activity, order, callback);
    }

    public static void uploadRoleInfo(Activity activity, RoleInfo roleInfo, IUploadRoleCallback callback)
    {
        ChannelSdk.uploadRoleInfo(activity, roleInfo.toJson(), callback);
    }

    public static void getInfo(Activity activity, IGetInfoCallback callback)
    {
        ChannelSdk.getInfo(activity, callback);
    }

    public static void exit(Activity activity, IExitCallback callback)
    {
        ChannelSdk.exit(activity, callback);
    }

    public static void logout(Activity activity, ILogoutCallback callback)
    {
        ChannelSdk.logout(activity, callback);
    }

    public static void attachLifecycle(Application application)
    {
        ChannelSdk.attachLifecycle(application);
    }

    public static void registerLifecycleItem(LifecycleItem item)
    {
        ChannelSdk.attachLifecycle(item);
    }

    public static boolean isExtended()
    {
        return ChannelSdk.isExtended();
    }
}
