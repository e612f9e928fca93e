/*
 * Bridges the game SDK to the channel SDK wrapped by ChannelSdkCompat. initSdk(Application) builds
 * the channel Configuration, initialises it and hooks up lifecycle forwarding, after which the
 * login, pay, role upload, info, logout and exit calls are passed straight through. Paying takes
 * two steps: preToPay asks the game server for a channel order through ChannelOrderProtocol, whose
 * reply calls pay with the same IPayCallback, and each callback outcome in preToPay ends in
 * payFinish posting a PayTokenMsgEvent on the default EventBus. The other static helpers read
 * ChannelSdk.getChannelId() to choose per-channel behaviour: display names, store updates and an
 * SMS permission request.
 */
package com.zallarix.zmgamesdk.core.channel;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.zallarix.sdk.channel.compat.ChannelSdkCompat;
import com.zallarix.sdk.channel.compat.LoginCallback;
import com.zallarix.sdk.channel.compat.utils.RoleInfo;
import com.zallarix.sdk.channel.core.ChannelId;
import com.zallarix.sdk.channel.core.ChannelSdk;
import com.zallarix.sdk.channel.core.Configuration;
import com.zallarix.sdk.channel.core.IExitCallback;
import com.zallarix.sdk.channel.core.IGetInfoCallback;
import com.zallarix.sdk.channel.core.ILogoutCallback;
import com.zallarix.sdk.channel.core.IPayCallback;
import com.zallarix.sdk.channel.core.IUploadRoleCallback;
import com.zallarix.sdk.channel.core.lifecycle.LifecycleItem;
import com.zallarix.sdk.channel.core.misc.log.ILogger;
import com.zallarix.zmgamesdk.R;
import com.zallarix.zmgamesdk.ZMGameSDK;
import com.zallarix.zmgamesdk.core.ActivityLifecycle;
import com.zallarix.zmgamesdk.core.SDKConfig;
import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.misc.EnvironmentType;
import com.zallarix.zmgamesdk.core.misc.MainThread2;
import com.zallarix.zmgamesdk.core.misc.ToastUtil;
import com.zallarix.zmgamesdk.core.misc.log.Logger;
import com.zallarix.zmgamesdk.core.misc.permission.PermissionController;
import com.zallarix.zmgamesdk.core.misc.permission.PermissionRequester;
import com.zallarix.zmgamesdk.pay.event.PayTokenMsgEvent;

import org.greenrobot.eventbus.EventBus;

public class ChannelMgr {

    /**
     * Routes each level of the channel SDK's log output into the SDK's own Logger at the same
     * level, folding the tag into the message text.
     */
    private static ILogger logger = new ILogger() {
        @Override
        public void info(String tag, String msg) {
            Logger.info("ChannelTAG =" + tag + "; msg =" + msg);
        }

        @Override
        public void debug(String tag, String msg) {
            Logger.debug("ChannelTAG =" + tag + "; msg =" + msg);
        }

        @Override
        public void warn(String tag, String msg) {
            Logger.warn("ChannelTAG =" + tag + "; msg =" + msg);
        }

        @Override
        public void error(String tag, String msg) {
            Logger.error("ChannelTAG =" + tag + "; msg =" + msg);
        }
    };

    /**
     * The properties are added before ChannelSdkCompat.init receives the config; testServer is
     * true whenever EnvironmentType reports a non-official environment, while logout and
     * loggerDebug are always true.
     */
    public static void initSdk(Application application) {
        Configuration config = new Configuration();
        config.addProperty("logout", true);
        config.addProperty("logger", logger);
        config.addProperty("logicOpt", new ChannelLogicOpt());
        config.addProperty("gate", SDKConfig.projectName);
        config.addProperty("testServer", !EnvironmentType.isOfficial());
        config.addProperty("loggerDebug", true);
        Logger.debug("ChannelMgr init config");
        ChannelSdkCompat.init(application, config);
        // Lifecycle forwarding is attached here, right after init; the Activity overload below
        // does not attach it.
        attachLifecycle(application);
    }

    /**
     * Activity-level setup: hands the activity to the channel SDK and, for one channel id only,
     * requests the SMS permission.
     */
    public static void initSdk(Activity activity) {
        ChannelSdkCompat.initActivity(activity);
        requestSmsPermission(activity);
    }

    public static boolean isChannle() {
        return ChannelSdkCompat.hasChannel();
    }

    public static boolean isChannleSupportLogin() {
        return ChannelSdkCompat.isStandardChannel();
    }

    public static void login(Activity activity, LoginCallback callback) {
        Logger.debug("ChannelMgr login");
        ChannelSdkCompat.login(activity, callback);
    }

    /**
     * seq ties the server reply back to this request's callback; ext is the app info that
     * buildAppInfo builds from the current activity's Application, and platform is the channel
     * name.
     */
    public static void preToPay(int seq, String product) {
        Logger.debug("ChannelMgr preToPay");
        String ext = ChannelSdkCompat.buildAppInfo(ZMGameSDK.defaultSDK().getActivity().getApplication());
        ChannelOrderProtocol.sendChannelOrder(SDKCore.getInstance(),
                seq, ChannelSdkCompat.getChannelName(), ext, product, new IPayCallback() {
                    // resp is cast to String and handed to onPaid, which ignores it, so every
                    // success ends in payFinish(0).
                    @Override
                    public void onSuccess(Object resp) {
                        onPaid((String) resp);
                    }

                    public void onPaid(String playerId) {
                        payFinish(0);
                    }

                    // Called when the server reply rejects the order, with its resultCode and
                    // error text, and with whatever ChannelSdkCompat.pay reports to this same
                    // callback; e.g. a server resultCode of 5 ends as status "0".
                    @Override
                    public void onFail(int errCode, String errInfo) {
                        payFinish(errCode);
                    }
                });
    }

    // 0 -> "1" (paid), 1001 -> "2", anything else -> "0"
    public static void payFinish(int code) {
        Logger.debug("ChannelMgr payFinish");
        PayTokenMsgEvent event;
        if (code == 0) {
            event = PayTokenMsgEvent.create("1");
        } else if (code == 1001) {
            event = PayTokenMsgEvent.create("2");
        } else {
            event = PayTokenMsgEvent.create("0");
        }
        // payFinish returns nothing, so listeners learn the outcome only from this posted event.
        EventBus.getDefault().post(event);
    }

    /**
     * Reached from ChannelOrderProtocol.onResponse once the server has issued an order; payExtra
     * from the config store goes along as extra data.
     */
    public static void pay(Activity activity, String order, IPayCallback callback) {
        Logger.debug("ChannelMgr pay");
        ChannelSdkCompat.pay(activity, order, callback, SDKCore.getInstance().getConfigStore().payExtra);
    }

    public static void updateUserInfo(Activity activity, RoleInfo roleInfo, IUploadRoleCallback callback) {
        Logger.debug("ChannelMgr updateUserInfo");
        ChannelSdkCompat.uploadRoleInfo(activity, roleInfo, callback);
    }

    public static void getUserInfo(Activity activity, IGetInfoCallback callback) {
        Logger.debug("ChannelMgr getUserInfo");
        ChannelSdkCompat.getInfo(activity, callback);
    }

    public static void exit(Activity activity, IExitCallback callback) {
        Logger.debug("ChannelMgr exit");
        ChannelSdkCompat.exit(activity, callback);
    }

    /**
     * Two links are needed: sItem is registered with the channel SDK as its lifecycle sink, and
     * sLifecycleCallback is registered with the game SDK's lifecycle so that its events reach
     * sItem.
     */
    public static void attachLifecycle(Application application) {
        ChannelSdkCompat.attachLifecycle(application);
        ChannelSdkCompat.registerLifecycleItem(sItem);
        ZMGameSDK.defaultSDK().getLifecycle().registerChannel(sLifecycleCallback);
    }

    /**
     * Static initialisers run when the class loads, so both objects exist before attachLifecycle
     * first uses them, even though they are declared below it.
     */
    public static LifecycleItem sItem = new LifecycleItem();
    /**
     * Each event is forwarded with ZMGameSDK.defaultSDK().getActivity(), the SDK's current
     * activity, not an activity taken from the event itself.
     */
    public static ActivityLifecycle.ChannelListener sLifecycleCallback= new ActivityLifecycle.ChannelListener() {
        @Override
        public void onActivityResult3(int requestCode, int resultCode, Intent data) {
            Logger.debug("ChannelMgr onActivityResult");
            sItem.onActivityResult(ZMGameSDK.defaultSDK().getActivity(), requestCode, resultCode, data);
        }

        @Override
        public void onNewIntent2(Intent intent) {
            Logger.debug("ChannelMgr onNewIntent");
            sItem.onNewIntent(ZMGameSDK.defaultSDK().getActivity(), intent);
        }

        @Override
        public void onRestarted() {
            Logger.debug("ChannelMgr onRestart");
            sItem.onRestart(ZMGameSDK.defaultSDK().getActivity());
        }
    };


    /**
     * Returns a display name for the 13 channel ids listed, and null when no channel id is set or
     * the id is any other.
     */
    public static String getChannelName() {
        ChannelId channel = ChannelSdk.getChannelId();
        String channelName=null;
        if(channel == null){
            return channelName;
        }
       switch (channel){
           case vivo:
               channelName = "vivo";
               return channelName;
           case meizu:
               channelName = "魅族";
               return channelName;
           case lenevo:
               channelName = "联想";
               return channelName;
           case oppo:
               channelName = "oppo";
               return channelName;
           case xiaomi:
               channelName = "小米";
               return channelName;
           case baidu:
               channelName = "百度";
               return channelName;
           case huawei:
               channelName = "华为";
               return channelName;
           case coolpad:
               channelName = "酷派";
               return channelName;
           case store360:
               channelName = "360";
               return channelName;
           case samsung:
               channelName = "三星";
               return channelName;
           case qqMobileAssistant:
               channelName = "应用宝";
               return channelName;
           case uc9Game:
               channelName = "阿里";
               return channelName;
           case game4399:
               channelName = "4399";
               return channelName;
           default:
               return  channelName;
       }
    }



    /**
     * True for the 7 channel ids listed, and false for every other id or when no id is set.
     */
    public static boolean isChannlePhone() {
        ChannelId channel = ChannelSdk.getChannelId();
        if(channel == null){
            return false;
        }
        switch (channel){
            case vivo:
                return true;
            case meizu:
                return true;
            case lenevo:
                return true;
            case oppo:
                return true;
            case xiaomi:
                return true;
            case huawei:
                return true;
            case coolpad:
                return true;
            default:
                return false;
        }
    }

    /**
     * Only one channel id is handled: it opens that store's app on the game's details page, with
     * id and caller both set to the package name, and returns true once startActivity succeeds;
     * every other id returns false without doing anything.
     */
    public static boolean handleUpdate() {
        ChannelId channel = ChannelSdk.getChannelId();
        if(channel == ChannelId.oppo){
            try {
                String packageName = ZMGameSDK.defaultSDK().getActivity().getPackageName();
                String url = "market://details?id=" + packageName + "&caller=" + packageName;
                Logger.debug("ChannelMgr url is " + url);
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.setPackage("com.oppo.market");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ZMGameSDK.defaultSDK().getActivity().startActivity(intent);
                return true;
            } catch (Exception e) {
                // startActivity throws, e.g. ActivityNotFoundException, when no installed app
                // matches the intent's package; the toast is then posted through MainThread2
                // instead of being shown directly, and false is returned.
                MainThread2.post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.show(R.string.zm_sdk_no_find_market);
                    }
                });
                Logger.warn("ChannelMgr no found market");
            }
            return false;
        }else {
            return false;
        }
    }

    public static void logout(Activity activity, ILogoutCallback callback) {
        Logger.debug("ChannelMgr logout");
        ChannelSdkCompat.logout(activity, callback);
    }

    public static boolean isExtended() {
        return ChannelSdkCompat.isExtended();
    }

    /**
     * Runs for one channel id only; the callbacks just log the result, so a denial does not stop
     * setup.
     */
    private static void requestSmsPermission(Activity activity) {
        ChannelId channel = ChannelSdk.getChannelId();
        if (channel != null && channel.equals(ChannelId.uc9Game)) {
            PermissionRequester.request(activity, new String[]{Manifest.permission.SEND_SMS},
                    new PermissionController.PermissionCallback() {
                        @Override
                        public boolean checkPermissions(String[] newPermissions) {
                            return false;
                        }

                        @Override
                        public void onGranted() {
                            Logger.debug("alibaba checkPermissions onAllow");
                        }

                        @Override
                        public void onDenied() {
                            Logger.debug("alibaba checkPermissions onDenied");
                        }
                    }, null, null);
        }
    }
}
