/*
 * Entry points for sharing. showShare asks the ViewDispatcher to show the share page. share shows
 * a confirm prompt for the platform, then hands the media to ShareUtils. fetchShareInfo downloads
 * share text, link and picture into PrefsManager, then switches to the share page. loadShareImages
 * lists the bundled share pictures as asset URLs. share, fetchShareInfo and loadShareImages read
 * the SDK's current activity.
 */
package com.zallarix.zmgamesdk.share;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.AssetManager;

import com.zallarix.zmgamesdk.R;
import com.zallarix.zmgamesdk.ZMGameSDK;
import com.zallarix.zmgamesdk.boot.ViewDispatcher;
import com.zallarix.zmgamesdk.core.friend.bar.emotion.PrefsManager;
import com.zallarix.zmgamesdk.core.misc.UrlConfig;
import com.zallarix.zmgamesdk.core.misc.DebugLog;
import com.zallarix.zmgamesdk.core.misc.log.Logger;
import com.zallarix.zmgamesdk.core.http.OkHttpUtil;
import com.zallarix.zmgamesdk.event.share.PaySignalEvent;
import com.zallarix.zmgamesdk.share.activitiy.ShareActivityPage;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Function: 分享业务管理
 */

public class ShareManager {

    public static void showShare() {
        DebugLog.debug("ShareMgr showShare");

        PaySignalEvent event = PaySignalEvent.create();
        ViewDispatcher.getInstance().showPage(event);
    }


    public static void share(final ShareMedia media) {
        DebugLog.debug("ShareMgr share action:" + media);

        // isValid needs a non-null media with both a platform and an activity. Anything else is
        // only logged and dropped, so no prompt appears.
        if (!ShareMedia.isValid(media)) {
            DebugLog.debug("ShareMgr share action illegal");
            return;
        }

        ShareMedia.SharePlatform platform = media.getPlatform();

        // The platform is non-null here, as the isValid check above guarantees.
        switch (platform) {
            case WechatFriend:
                // Each prompting case builds a cancelable AlertDialog on the SDK's current
                // activity, not the media's own activity. It shares only when the positive button
                // is pressed; cancel or back does nothing.
                new AlertDialog.Builder(ZMGameSDK.defaultSDK().getActivity()).setMessage(R.string.zm_sdk_share_wechat_tip).setCancelable(true).setPositiveButton(R.string.zm_sdk_go_share, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        ShareUtils.shareToWechat(media);
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
                break;
            case WechatMoments:
                new AlertDialog.Builder(ZMGameSDK.defaultSDK().getActivity()).setMessage(R.string.zm_sdk_share_wechat_moments_tip).setCancelable(true).setPositiveButton(R.string.zm_sdk_go_share, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        ShareUtils.shareToWechatMoments(media);
                    }
                }).setNegativeButton(R.string.cancel, null).show();
                break;
            case QQFriend:
                new AlertDialog.Builder(ZMGameSDK.defaultSDK().getActivity()).setMessage(R.string.zm_sdk_share_qq_tip).setCancelable(true).setPositiveButton(R.string.zm_sdk_go_share, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        ShareUtils.shareToQQ(media);
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
                break;
            // Weibo and ALL share at once, with no prompt.
            case Weibo:
                ShareUtils.shareToWeibo(ZMGameSDK.defaultSDK().getActivity(), media);
                break;
            case Facebook:
                new AlertDialog.Builder(ZMGameSDK.defaultSDK().getActivity()).setMessage(R.string.zm_sdk_share_facebook_tip).setCancelable(true).setPositiveButton(R.string.zm_sdk_go_share, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        ShareUtils.shareToFacebook(media);
                    }
                }).setNegativeButton(R.string.cancel, null).show();
                break;
            case Line:
                new AlertDialog.Builder(ZMGameSDK.defaultSDK().getActivity()).setMessage(R.string.zm_sdk_share_line_tip).setCancelable(true).setPositiveButton(R.string.zm_sdk_go_share, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        ShareUtils.shareToLine(media);
                    }
                }).setNegativeButton(R.string.cancel, null).show();
                break;
            case Ins:
                new AlertDialog.Builder(ZMGameSDK.defaultSDK().getActivity()).setMessage(R.string.zm_sdk_share_ins_tip).setCancelable(true).setPositiveButton(R.string.zm_sdk_go_share, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        ShareUtils.shareToInstagram(media);
                    }
                }).setNegativeButton(R.string.cancel, null).show();
                break;
            case ALL:
                // A null package leaves the send intent open to any app that accepts it.
                ShareUtils.shareMediaToApp(ZMGameSDK.defaultSDK().getActivity(), media, null);
                break;
            // Never reached with the present enum values, since each one has its own case.
            default:
                break;
        }
    }

    /**
     * 拉取分享信息
     */
    public static void fetchShareInfo() {
        // The blocking GET runs on a new thread because Android does not allow network calls on
        // the main thread. The page switch at the end therefore also runs on this thread.
        new Thread(new Runnable() {
            public void run() {
                String url = UrlConfig.getShareInfoUrl();
                String respone = OkHttpUtil.get(url);
                Logger.info("getShareInfoBeforeShow respone =" + respone);

                try {
                    // A response that is not a JSON object throws JSONException, which is caught
                    // below.
                    JSONObject jsonObject = new JSONObject(respone);
                    int code = jsonObject.getInt("code");
                    // Only code 1 stores values, and any other code keeps whatever was saved
                    // before. All three getString calls run before any putString, so a missing key
                    // throws and nothing is stored: the values are saved together or not at all.
                    if (code == 1) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        String shareMessage = data.getString("message");
                        String shareUrl = data.getString("url");
                        String sharePictures = data.getString("picture");
                        PrefsManager prefsManager = PrefsManager.getInstance(ZMGameSDK.defaultSDK().getActivity());
                        prefsManager.putString("share_message", shareMessage);
                        prefsManager.putString("share_url", shareUrl);
                        prefsManager.putString("share_pictures", sharePictures);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    ZMGameSDK.defaultSDK().switchTo(ShareActivityPage.create());
                }
            }
        }).start();
    }

    /**
     * 加载应用默认资源图片
     */
    public static String[] loadShareImages() {
        //动态获取内置的分享图片
        AssetManager am = ZMGameSDK.defaultSDK().getActivity().getAssets();
        // Stays null if listing throws, so callers must handle null as well as an empty array from
        // an empty or missing folder.
        String[] pathList = null;
        try {
            String[] fileList = am.list("share_img");
            pathList = new String[fileList.length];
            for (int i = 0; i < fileList.length; i++) {
                pathList[i] = "file:///android_asset/share_img/" + fileList[i];
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The activity's own AssetManager stays open: closing it would break later asset reads.
        return pathList;
    }
}
