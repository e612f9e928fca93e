/*
 * Fetches whether the current user has claimed a gift, and relays achievement-callback results to
 * an IGetGiftStatus listener. getZMGiftStatus runs an HTTP GET on a shared single-thread executor
 * and calls the listener from that thread. The GetAchievementCallback methods funnel into
 * postResult, which delivers at most one result per stored callback on the main thread.
 */
package com.zallarix.zmgamesdk.core.gifts;

import com.zallarix.zmgamesdk.achievement.callback.GetAchievementCallback;
import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.misc.MainThread2;
import com.zallarix.zmgamesdk.core.misc.MessageHandler;
import com.zallarix.zmgamesdk.core.misc.TimeUtils;
import com.zallarix.zmgamesdk.core.misc.UrlConfig;
import com.zallarix.zmgamesdk.core.misc.log.Logger;
import com.zallarix.zmgamesdk.core.http.OkHttpUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class GiftStatusController implements GetAchievementCallback {

    /**
     * One core thread and an unbounded queue make lookups run one at a time in submission order,
     * across all instances because the field is static.
     */
    private static ExecutorService executor = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS,
            new LinkedBlockingDeque<Runnable>());
    private IGetGiftStatus callback = null;
    private long startTime = 0;
    private static int requestCount = 0;
    private MessageHandler mainHandler;


    private void postResult(final int code) {
        Logger.info("GetGiftController, postRet, code: " + code + ", cbExist: "
                + (callback != null) + ", timeCost: " + TimeUtils.elapsed(startTime) + "ms.");
        if (callback != null) {

            // Copying and clearing the callback before posting means a later onResult or onError
            // finds null and only logs.
            final IGetGiftStatus cb = callback;
            callback = null;

            mainHandler.removeCallbacks();
            MainThread2.post(new Runnable() {

                @Override
                public void run() {
                    // Code 0 (RESULT_SUCCESS) maps to onSuccess, and every other code goes to
                    // onFail unchanged.
                    if (code == 0) {
                        cb.onSuccess();
                    } else {
                        cb.onFail(code);
                    }

                }
            });
        }
    }

    @Override
    public void onResult(int requestId, String result) {
        postResult(IGetGiftStatus.RESULT_SUCCESS);
    }

    @Override
    public void onError(int requestId, int resultCode, String tips) {
        // Only NO_PERMISSION passes through; any other error code collapses to RESULT_FAIL.
        if(resultCode == IGetGiftStatus.NO_PERMISSION) {
            postResult(IGetGiftStatus.NO_PERMISSION);
        } else {
            postResult(IGetGiftStatus.RESULT_FAIL);
        }
    }

    /**
     * 获取是否领取礼包
     */
    public void getZMGiftStatus(final IGetGiftStatus listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String getUrl = UrlConfig.getGiftStatusUrl() + "?uid=" + SDKCore.getInstance().getConfigStore().uid + "&gift_code=m2csm_zm";
                String result = OkHttpUtil.get(getUrl);
                Logger.debug("getZMGiftStatus url =" + getUrl);
                Logger.debug("getZMGiftStatus response =" + result);
                try {
                    JSONObject resultJson = new JSONObject(result);
                    int code = resultJson.getInt("code");
                    // Code 1 marks a successful envelope. Then receive_flag 0 gives
                    // HAS_NO_RECEIVE, 1 gives onSuccess and anything else gives RESULT_FAIL, so
                    // {"code":1,"data":{"receive_flag":0}} ends in onFail(3).
                    if (code == 1) {
                        JSONObject giftJson = resultJson.getJSONObject("data");
                        int status = giftJson.getInt("receive_flag");
                        if (status == 0) {
                            listener.onFail(IGetGiftStatus.HAS_NO_RECEIVE);
                        } else if (status == 1) {
                            listener.onSuccess();
                        } else {
                            listener.onFail(IGetGiftStatus.RESULT_FAIL);
                        }

                    } else {
                        listener.onFail(IGetGiftStatus.RESULT_FAIL);
                    }
                    Logger.debug("getZMGiftStatus code =" + code + " ;msg =" + resultJson.optString("message"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.onFail(IGetGiftStatus.RESULT_FAIL);
                }

            }
        });

    }
}
