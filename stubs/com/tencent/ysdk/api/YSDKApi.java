// Stand-in for Tencent YSDK (the store's sign-in and billing SDK, which no registry serves).
// login answers at once with a stand-in account for the chosen platform; buyGoods answers unpaid
// (payState 2) unless a test has marked the item paid with markPaidForTest. Results arrive on the
// main thread, as the real SDK's do. Lifecycle calls only log.
package com.tencent.ysdk.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.bugly.BuglyListener;
import com.tencent.ysdk.module.pay.PayItem;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class YSDKApi {
    private static final String TAG = "YSDK";
    /** Flag of a login record when nobody is logged in. */
    public static final int FLAG_NOT_LOGGED_IN = 3100;

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static UserListener userListener;
    private static BuglyListener buglyListener;
    /** The current login, null when logged out. */
    private static UserLoginRet record;
    /** One stand-in account per platform for the life of the process. */
    private static final Map<ePlatform, String> openIds = new HashMap<>();
    private static final Set<String> paidItems = new HashSet<>();

    public static void onCreate(Activity activity) {
        Log.i(TAG, "onCreate " + activity.getClass().getName());
    }

    public static void handleIntent(Intent intent) {
        Log.i(TAG, "handleIntent " + intent);
    }

    public static void onRestart(Activity activity) {
        Log.i(TAG, "onRestart");
    }

    public static void onResume(Activity activity) {
        Log.i(TAG, "onResume");
    }

    public static void onPause(Activity activity) {
        Log.i(TAG, "onPause");
    }

    public static void onStop(Activity activity) {
        Log.i(TAG, "onStop");
    }

    public static void onDestroy(Activity activity) {
        Log.i(TAG, "onDestroy");
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "onActivityResult " + requestCode + " " + resultCode);
    }

    public static void setUserListener(UserListener listener) {
        userListener = listener;
    }

    public static void setBuglyListener(BuglyListener listener) {
        buglyListener = listener;
    }

    /**
     * Copies the current login into ret and returns its platform; flag FLAG_NOT_LOGGED_IN and 0
     * when nobody is logged in.
     */
    public static synchronized int getLoginRecord(UserLoginRet ret) {
        if (record == null) {
            ret.flag = FLAG_NOT_LOGGED_IN;
            ret.msg = "not logged in";
            return 0;
        }
        record.copyTo(ret);
        return ret.platform;
    }

    public static void login(ePlatform platform) {
        final UserLoginRet ret = new UserLoginRet();
        synchronized (YSDKApi.class) {
            String openId = openIds.get(platform);
            if (openId == null) {
                openId = UUID.randomUUID().toString().replace("-", "").toUpperCase();
                openIds.put(platform, openId);
            }
            ret.platform = platform == ePlatform.QQ ? 1 : 2;
            ret.flag = 0;
            ret.msg = "success";
            ret.open_id = openId;
            ret.pf = "desktop_m_" + (platform == ePlatform.QQ ? "qq" : "wx");
            ret.pf_key = UUID.randomUUID().toString();
            ret.accessToken = UUID.randomUUID().toString();
            ret.payToken = UUID.randomUUID().toString();
            record = ret;
        }
        Log.i(TAG, "login " + platform + " -> " + ret);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (userListener != null) {
                    userListener.OnLoginNotify(ret);
                }
            }
        });
    }

    public static synchronized void logout() {
        record = null;
    }

    /**
     * Answers unpaid (ret 0, payState 2) unless markPaidForTest named this item; a paid answer
     * uses up the mark.
     */
    public static void buyGoods(boolean isCanChange, String zoneId, PayItem item, String appKey, byte[] resData,
                                String midasExt, String ysdkExt, final PayListener listener) {
        final PayRet ret = new PayRet();
        ret.ret = 0;
        ret.extendInfo = midasExt == null ? "" : midasExt;
        boolean paid;
        synchronized (YSDKApi.class) {
            paid = item != null && paidItems.remove(item.id);
        }
        if (paid) {
            ret.payState = 0;
            ret.realSaveNum = item.price * item.num;
            ret.provideState = 0;
        } else {
            ret.payState = 2;
            ret.flag = 4001;
        }
        Log.i(TAG, "buyGoods " + (item == null ? null : item.id) + " -> " + ret);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.OnPayNotify(ret);
            }
        });
    }

    /** Test hook, called only by tests: the next buyGoods of itemId answers paid. */
    public static synchronized void markPaidForTest(String itemId) {
        paidItems.add(itemId);
    }
}
