package com.zallarix.sdk.channel.core;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;

import com.zallarix.sdk.channel.core.lifecycle.Lifecycle;
import com.zallarix.sdk.channel.core.lifecycle.LifecycleItem;
import com.zallarix.sdk.channel.core.misc.ExceptionUtil;
import com.zallarix.sdk.channel.core.misc.log.LogTool;

/**
 * ChannelSDK entry point, delegating its operations to the {@link com.zallarix.sdk.channel.core.IChannelOpt} interface
 */
public class ChannelSdk
{
    /**config{@link ConfigBundle} object that stored from Configuration*/
    private static ConfigBundle sConfigBundle = null;
    /**source channel sdk*/
    private static IChannelOpt sChannelOpt = null;
    /**user information*/
    private static ChannelUser sUser = null;

    /**This class is not allowed to create instance */
    private ChannelSdk()
    {

    }

    /**
     * Hard-coded SDK version, independent of the channel in use.
     */
    public static String getVersion()
    {
        return "1.4";
    }

    /**
     * Base init method.
     * @param application  application object
     * @param configuration provides some configuration parameters
     */
    public static void init(@NonNull final Application application, @NonNull Configuration configuration)
    {
        // Order matters: logging is set up before anything that may warn. The bundle shares the
        // configuration's map, so later addProperty calls still show up in it.
        final ConfigBundle bundle = configuration.createBundle();
        // init sdk log module
        LogTool.init(bundle);
        // init sdk logic module
        LogicOperation.init(bundle.getObject(ConfigConstant.LOGIC_OPT, ILogicOpt.class, null));
        // create sdk object from config;
        sChannelOpt = ChannelFactory.createChannel(application, bundle);
        // sChannelOpt is assigned before its init runs. From here checkInit passes, while
        // sConfigBundle stays null until this init returns.
        sChannelOpt.init(application, bundle);
        // save bundle;
        sConfigBundle = bundle;
    }
    /**
     * Init the channel with an activity
     * @param activity An Activity object
     */
    public static void init(@NonNull Activity activity)
    {
        // Requires init(Application, Configuration) first; the activity init receives the bundle
        // saved there.
        checkInit();
        sChannelOpt.init(activity, sConfigBundle);
    }
    /**
     * Get the channel id
     * @return the enum {@link ChannelId}
     */
    public static ChannelId getChannelId()
    {
        checkInit();

        // DefaultChannel returns null here, so callers must handle a null id.
        return sChannelOpt.getChannelId();
    }
    /**
     * Checks only sChannelOpt, not sConfigBundle.
     */
    private static void checkInit()
    {
        if (sChannelOpt == null)
        {
            ExceptionUtil.onError("need to initialize channelSdk first.");
        }
    }
    private static IChannelOpt getOpt()
    {
        return sChannelOpt;
    }
    /**
     * Pop up a login screen and callback the login result.Success will {@link ILoginCallback#onSuccess(String, String, String)}Failure will {@link ILoginCallback#onFail(int, String)}
     * @param activity An Activity object
     * @param callback login callback
     */
    public static void login(@NonNull final Activity activity, final ILoginCallback callback)
    {
        checkInit();

        // The proxy records the user before the caller's callback runs, so getLoginUser already
        // returns it inside onSuccess.
        getOpt().login(activity, new LoginCallbackProxy(callback));
    }

    /**
     * Login User information
     * @return  {@link ChannelUser}, or null if no login succeeded yet
     */
    @Nullable
    public static ChannelUser getLoginUser()
    {
        // Null until a login through ChannelSdk.login succeeds. Never cleared on
        // logout or on a failed login.
        return sUser;
    }
    /**
     * Start third pay.On the pay result,will {@link IPayCallback#onSuccess(String)} or {@link IPayCallback#onFail(int, String)}
     * @param activity An Activity object
     */
    public static void pay(@NonNull final Activity activity, final String order, final IPayCallback callback)
    {
        checkInit();

        // The pay callback is passed through unwrapped, unlike the login callback.
        getOpt().pay(activity, order, callback);
    }

    /**
     * Get the third information
     * @param activity An Activity object
     * @param callback info callback
     */
    public static void getInfo(@NonNull Activity activity, IGetInfoCallback callback)
    {
        checkInit();

        getOpt().getInfo(activity, callback);
    }

    /**
     * upload role information for third
     * @param activity An Activity object
     * @param callback upload callback
     */
    public static void uploadRoleInfo(@NonNull Activity activity, String roleJson, IUploadRoleCallback callback)
    {
        checkInit();
        getOpt().uploadRoleInfo(activity, roleJson, callback);
    }
    /**
     * Exit the game
     * @param activity An Activity object
     * @param callback  exit callback
     */
    public static void exit(@NonNull final Activity activity, final IExitCallback callback)
    {
        checkInit();
        getOpt().exit(activity, callback);
    }
    /**
     * check this channel supports {@link IChannelOptExtended#logout(Activity, ILogoutCallback)} method
     * @return  true if the channel supports the logout method
     */
    public static boolean isExtended()
    {
        // False before init, since no channel exists yet.
        return ChannelSdk.getOpt() != null &&

                ChannelSdk.getOpt() instanceof IChannelOptExtended;
    }
    /**
     * Log out the current user; fails with {@link ErrorCode#UNSUPPORTED_OPERATION} if the channel does not support it
     * @param activity An Activity object
     * @param callback  logout callback
     */
    public static void logout(@NonNull Activity activity, final ILogoutCallback callback)
    {
        checkInit();
        if (isExtended())
        {
            ((IChannelOptExtended)ChannelSdk.getOpt()).logout(activity, callback);
        }
        else if (null != callback)
        {
            // Unsupported channels report failure at once with a null message; a null callback is
            // simply skipped.
            callback.onFail(ErrorCode.UNSUPPORTED_OPERATION, null);
        }
    }

    /**
     * Attach the application running to lifecycle
     * @param application application
     */
    @RequiresApi(api = Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public static void attachLifecycle(@NonNull Application application)
    {
        // Annotated for API 14 and above.
        Lifecycle.attachLifecycle(application);
    }

    /**
     * Attach the application running to lifecycle
     * @param lifecycleItem lifecycleItem
     */
    public static void attachLifecycle(@NonNull LifecycleItem lifecycleItem)
    {
        Lifecycle.attachLifecycle(lifecycleItem);
    }
    /**
     * Wraps the caller's login callback so that a successful login updates sUser; a null caller
     * callback is allowed.
     */
    private static class LoginCallbackProxy implements ILoginCallback
    {
        private ILoginCallback mCallback = null;
        LoginCallbackProxy(ILoginCallback callback)
        {
            mCallback = callback;
        }

        @Override
        public void onSuccess(String uid, String token, String userName)
        {
            // The uid, token and userName are kept on the stored user.
            ChannelSdk.sUser = new ChannelUser(uid, token, userName);
            if (null != mCallback)
            {
                mCallback.onSuccess(uid, token, userName);
            }
        }

        @Override
        public void onFail(int errorCode, String msg)
        {
            // A failed login leaves any earlier sUser in place.
            if (null != mCallback)
            {
                mCallback.onFail(errorCode, msg);
            }
            ThreadLocal<String> safeSave = new ThreadLocal<>();
        }
    }
}
