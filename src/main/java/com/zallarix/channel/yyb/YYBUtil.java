/*
 * Bridges the game's channel callbacks to Tencent YSDK for login, payment and a few stubbed
 * features, all through static methods and static state. init must run first, because it registers
 * the only user listener, and login results reach the game only through that listener. login
 * stores a single pending ILoginCallback and shows a QQ/WeChat chooser whose buttons start the
 * YSDK login. OnLoginNotify stores the tokens, answers the pending callback and clears it so the
 * next login can start. pay builds a PayItem from a JSON string and maps YSDK pay states to
 * IPayCallback results.
 */
package com.zallarix.channel.yyb;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.zallarix.channel.librarypermission.IPermissoinCallback;
import com.zallarix.channel.librarypermission.PermissionUtils;
import com.zallarix.sdk.channel.core.IExitCallback;
import com.zallarix.sdk.channel.core.IGetInfoCallback;
import com.zallarix.sdk.channel.core.ILoginCallback;
import com.zallarix.sdk.channel.core.ILogoutCallback;
import com.zallarix.sdk.channel.core.IPayCallback;
import com.zallarix.sdk.channel.core.IUploadRoleCallback;
import com.zallarix.sdk.channel.core.misc.log.LogTool;
import com.zallarix.zmgamesdk.R;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.bugly.BuglyListener;
import com.tencent.ysdk.module.icon.IconApi;
import com.tencent.ysdk.module.immersiveicon.ImmersiveIconApi;
import com.tencent.ysdk.module.immersiveicon.OnStateChangeListener;
import com.tencent.ysdk.module.pay.PayItem;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.WakeupRet;

import java.io.ByteArrayOutputStream;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class YYBUtil {
    public static final String TAG = "YYBUtil";
    /**
     * midasPayAPPKey
     */
    public static final String MIDAS_APPKEY = "YOUR_MIDAS_APPKEY";
    /**
     * The pending login. Non-null means a login is in progress and further login calls are
     * refused; it is cleared by OnLoginNotify or by the dialog's close button.
     */
    private static ILoginCallback sLoginCallback;
    /**
     * Set from each login notification, whether or not a callback is pending.
     */
    private static String sOpenid;
    private static String sAccessToken;
    /**
     * Reset in pay, then set by createPayInfo to the JSON "order" value before buyGoods reads it.
     */
    private static String sMidasExt;
    private static String sPayToken;

    /**
     * The login chooser, replaced on each accepted login call and dismissed when a result arrives
     * or the user closes it.
     */
    private static AlertDialog dialog;

    private static final String TAG_BBS = "bbs";

    private static final String TAG_VPLAYER = "vplayer";
    private static final String TAG_HUODONG = "活动";

    /**
     * The activity is captured only to show toasts for some login failures.
     */
    public static void init(final Activity activity) {
        YSDKApi.setUserListener(new UserListener() {

            /**
             * 当flag值等于0时登陆成功
             */
            @Override
            public void OnLoginNotify(UserLoginRet ret) {
                LogTool.d(TAG, "OnLoginNotify " + ret.toString());

                // ret2 is filled from the stored login record only for logging; it is then
                // replaced by ret, so every value read below comes from the notification.
                UserLoginRet ret2 = new UserLoginRet();
                YSDKApi.getLoginRecord(ret2);
                LogTool.d(TAG, "getLoginRecord " + ret2.toString());

                ret2 = ret;

                int platform = ret2.platform;

                sAccessToken = ret2.getAccessToken();
                sPayToken = ret2.getPayToken();
                sOpenid = ret2.open_id;

                int flag = ret2.flag;
                String msg = ret2.msg;
                String pf = ret2.pf;
                String pf_key = ret2.pf_key;

                String channelType = null;
                // Platform 1 maps to "qq"; any other value, including an unset one, maps to "wx".
                if (1 == platform) {
                    channelType = "qq";// QQ登录
                } else {
                    channelType = "wx";// 微信登录
                }

                // With no pending callback the result is only logged, but the tokens above are
                // still overwritten.
                if (null != sLoginCallback) {
                    if (ret2.flag == 0) {
                        LogTool.d(TAG, "login success ");
                        sLoginCallback.onSuccess(sOpenid, sAccessToken, channelType);
                    } else {
                        // Flags 1001 and 2002 are reported as 1001 and every other nonzero flag as
                        // 1002; for example flag 2001 shows the WeChat-version toast and then
                        // calls onFail(1002, msg).
                        int errorCode = 1002;
                        switch (ret2.flag) {
                            case 1001:
                                errorCode = 1001;
                                break;
                            case 1005:
                                showToastTips(activity, "手机手Q版本太低，请升级后重试");
                                break;
                            case 2001:
                                showToastTips(activity, "手机微信版本太低，请升级后重试");
                                break;
                            case 2002:
                                errorCode = 1001;
                                break;
                            default:
                                break;
                        }
                        LogTool.d(TAG, "login fail ");
                        sLoginCallback.onFail(errorCode, msg);
                    }
                    // Clearing before dismissing lets a later login call proceed instead of being
                    // refused with 1003.
                    sLoginCallback = null;
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                } else {
                    LogTool.d(TAG, "login OnLoginNotify null callback ");
                }
            }

            @Override
            public void OnWakeupNotify(WakeupRet ret) {

            }

            @Override
            public void OnRelationNotify(UserRelationRet ret) {

            }


        });
        // Supplies no extra crash message and an empty extra-data array to crash reports.
        YSDKApi.setBuglyListener(new BuglyListener(){
            @Override
            public String OnCrashExtMessageNotify() {
                return null;
            }

            @Override
            public byte[] OnCrashExtDataNotify() {
                return new byte[0];
            }
        });

    }

    public static void showToastTips(final Activity activity, final String tips) {
        Toast.makeText(activity, tips, Toast.LENGTH_LONG).show();
    }

    /**
     * A null callback is ignored without showing the dialog.
     */
    public static void login(final Activity activity, ILoginCallback loginCallback) {
        if (null == loginCallback) {
            LogTool.d(TAG, "login iLoginCallback is null !!");
            return;
        }

        // While a login is pending, the new callback receives 1003 and the earlier callback stays
        // registered.
        if (null != sLoginCallback) {
            LogTool.e(TAG, "login repeat");
            loginCallback.onFail(1003, "there is a finish login opt");
            return;
        }

        LogTool.d(TAG, "show login select");
        // Stored before the dialog exists, so a second call made while it is open is refused.
        sLoginCallback = loginCallback;

        android.app.AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.DialogTheme);
        LayoutInflater inflater = LayoutInflater.from(activity);
        View v = inflater.inflate(R.layout.sdk_select_login_dialog, null);
        // Back presses cannot dismiss the dialog, so it closes only through the close button or a
        // login result, both of which clear sLoginCallback.
        builder.setCancelable(false);
        builder.setView(v);

        dialog = builder.create();
        dialog.getWindow().setBackgroundDrawableResource(
                R.color.sdk_transparent);

        // 设置窗体宽度
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
        // getDimension returns pixels as a float; the cast truncates it.
        float width = activity.getResources().getDimension(R.dimen.sdk_login_select_window_width);
        p.width = (int) width;
        dialog.getWindow().setAttributes(p);


        View qqView = v.findViewById(R.id.sdk_qq_ll);
        qqView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The dialog stays open; OnLoginNotify dismisses it when YSDK reports the
                    // result.
                    QQLogin();
                }
        });

        View wxView = v.findViewById(R.id.sdk_wx_ll);
        wxView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Without WeChat installed only a toast is shown, and the dialog and pending
                // callback remain.
                if(isWeixinAvilible(activity)){
                    WXLogin();
                }else{
                    showToastTips(activity,"手机未安装微信，请安装后重试");
                }
            }
        });

        View closeView = v.findViewById(R.id.close_btn);
        closeView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Reports a user cancel as 1001 and clears the pending state so login can be
                // called again.
                sLoginCallback.onFail(1001, "user cancel sdk");
                sLoginCallback = null;
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Posts to the main looper a check for READ_PHONE_STATE with the given rationale text; the
     * allow and deny callbacks do nothing.
     */
    private static void checkPermision(final  Activity activity) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                PermissionUtils permissionUtils = new PermissionUtils(activity);
                String[] permission = {Manifest.permission.READ_PHONE_STATE};
                permissionUtils.checkPermission(activity, permission, "未获取识别手机权限，请去设置授予", new IPermissoinCallback() {
                    @Override
                    public void onAllow() {

                    }

                    @Override
                    public void onDenied() {

                    }

                    @Override
                    public boolean onNeverShow(String[] deniedPermissoin) {
                        return false;
                    }
                });
            }
        });

    }

    public static void pay(final Activity activity, String params, final IPayCallback iPayCallback) {
        LogTool.d(TAG, "pay");

        // The zone id is fixed at "1" for every purchase.
        String zoneId = "1";
        // Must precede createPayInfo, which overwrites it with the order value passed to buyGoods.
        sMidasExt = "";

        PayItem item = createPayInfo(params);

        // If the image cannot be decoded, appResData ends up as an empty array.
        Bitmap bmp = BitmapFactory.decodeResource(activity.getResources(), R.drawable.sdk_pay_background);

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        if (bmp != null) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
        } else {
            LogTool.d(TAG, "pay bmp is null");
        }
        byte[] appResData = baos.toByteArray();

        boolean isCanChange = false;
        String ysdkExt = "ysdkExt";
        YSDKApi.buyGoods(isCanChange, zoneId, item, MIDAS_APPKEY, appResData, sMidasExt, ysdkExt, new PayListener() {
            @Override
            public void OnPayNotify(PayRet ret) {
                LogTool.e("RET_SUCC = 0 " + "ret.ret :" + ret.ret + "," + "ret.payState:" + ret.payState
                        + ",ret.flag:" + ret.flag);
                // ret 为 0 表示支付流程返回成功
                if (ret.ret == 0) {
                    // payState -1 and 0 report success and 1 and 2 report 1001 and 1002; any other
                    // state with ret 0 leaves iPayCallback uncalled.
                    switch (ret.payState) {
                        case -1:
                            iPayCallback.onSuccess(ret.toString());
                            break;
                        case 0:
                            iPayCallback.onSuccess("用户支付成功，支付金额" + ret.realSaveNum + ";使用渠道：" + ret.payChannel
                                    + ";发货状态：" + ret.provideState + ";业务类型：" + ret.extendInfo + ";建议查询余额："
                                    + ret.toString());
                            break;
                        case 1:
                            iPayCallback.onFail(1001, ret.toString());
                            break;
                        case 2:
                            iPayCallback.onFail(1002, ret.toString());
                            break;
                        default:
                            break;
                    }
                } else {
                    // When ret.ret is nonzero, the failure is reported as 1002.
                    switch (ret.flag) {
                        default:
                            iPayCallback.onFail(1002, ret.toString());
                            break;
                    }
                }
            }
        });
    }

    /**
     * Reads "money", "item_id", "order", "name" and "desc" from params. getString throws when
     * "item_id" is missing, so amount keeps the parsed money and the id, order, name and desc stay
     * null. If params is not valid JSON, amount stays 1 and every string stays null.
     */
    private static PayItem createPayInfo(String params) {
        String prizeName = null;
        String prodectName = null;
        int amount = 1;
        String prodectId = null;
        String desc = null;

        try {
            JSONObject jsonObject = new JSONObject(params);
            amount = jsonObject.optInt("money");
            prodectId = jsonObject.getString("item_id");
            prizeName = jsonObject.optString("order");
            prodectName = jsonObject.optString("name");
            desc = jsonObject.optString("desc");

        } catch (JSONException e) {
            e.printStackTrace();

        }

        //金额转换

        amount = amount/10;
        LogTool.d(TAG,"amount ="+amount);

        sMidasExt = prizeName;

        PayItem item = new PayItem();
        item.id = prodectId;
        item.name = prodectName; // 道具名称
        item.desc = desc; // 道具描述
        item.price = amount; // 道具金额
        // Quantity is always 1, whatever the JSON holds.
        item.num = 1; // 道具数量




        return item;
    }

    /*
     * QQ拉取登录界面
     */
    public static void QQLogin() {
        LogTool.d(TAG, "QQLogin");
        // Ends any current YSDK session before starting a QQ login; the result arrives through
        // OnLoginNotify registered in init.
        YSDKApi.logout();
        YSDKApi.login(ePlatform.QQ);
    }

    /*
     * 微信拉取登录界面
     */
    public static void WXLogin() {
        LogTool.d(TAG, "WXLogin");
        // Same flow as QQLogin but for the WeChat platform.
        YSDKApi.logout();
        YSDKApi.login(ePlatform.WX);
    }

    //判断微信是否安装
    public static boolean isWeixinAvilible(Context context) {
        final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
        // Scans all installed packages for an exact match on the WeChat package name and returns
        // false if the list is null or has no match.
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                if (pinfo.get(i).packageName.equals("com.tencent.mm")) {
                    return true;
                }
            }
        }

        return false;
    }

    public static void logout(ILogoutCallback iLogoutCallback) {
        LogTool.d(TAG, "logout");
        YSDKApi.logout();
        // Success is reported right after the logout call with a null result; iLogoutCallback must
        // be non-null.
        iLogoutCallback.onSuccess(null);
    }

    public static void sendRoleInfo(String params, IUploadRoleCallback iUploadRoleCallback) {
        // params is not read. Each call triggers the "bbs" immersive-icon feature, registers
        // another state listener and loads the icon, then always reports failure code 1006.
        ImmersiveIconApi.getInstance().performFeature(TAG_BBS);
        ImmersiveIconApi.getInstance().regOnStateChangeListener(new OnStateChangeListener() {
            @Override
            public void onStateChange(String s, boolean b) {
                LogTool.d("onStateChange tag ="+s+";"+b);
            }
        });
        IconApi.getInstance().loadIcon();

        iUploadRoleCallback.onFail(1006, null);
    }

    public static void onExit(Activity activity, IExitCallback iExitCallback) {
        // Exit is not handled here; the callback always gets 1006.
        iExitCallback.onFail(1006, null);
    }

    public static void getUserInfo(Activity activity, IGetInfoCallback iGetInfoCallback) {
        // User info is not provided; the callback always gets 1006.
        iGetInfoCallback.onFail(1006, null);
    }

}
