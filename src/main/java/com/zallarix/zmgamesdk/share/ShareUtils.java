package com.zallarix.zmgamesdk.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.zallarix.zmgamesdk.R;
import com.zallarix.zmgamesdk.ZMGameSDK;
import com.zallarix.zmgamesdk.core.misc.ToastUtil;

/**
 * detail：分享工具类
 * 所有平台（微信好友、朋友圈、QQ好友、新浪微博、facebook、line、ins）均通过调用系统分享进行分享
 */

public class ShareUtils {

    /*****************************新浪微博 facebook ins line 朋友圈 直接调用系统方式分享************************************/

    /**
     * 昵称：微博
     * 包名:com.sina.weibo
     *
     * @param context
     * @param mMedia
     */
    public static void shareToWeibo(Context context, ShareMedia mMedia) {
        shareMediaToApp(context, mMedia, "com.sina.weibo");
    }

    /**
     * 带图片 描述文字 链接的分享
     *
     * @param context
     * @param mMedia  数据
     * @param app     要分享的应用包名
     */
    public static void shareMediaToApp(Context context, ShareMedia mMedia, String app) {
        String description = mMedia.getDescribe();
        String url = mMedia.getUrl();

        // Plain concatenation with no separator, where a null part becomes the text "null". For
        // example, description "Play" with a null url gives "Playnull".
        String text = description + url;
        Uri image = mMedia.getImage();
        try {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            // A null or empty package leaves the intent unbound, so the system picks among all
            // apps that accept it, as in ShareManager's ALL case.
            if (!TextUtils.isEmpty(app)) {
                shareIntent.setPackage(app);
            }
            // The combined MIME string is set as given, and each receiving app matches against it.
            shareIntent.setType("image/*;text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, text);
            shareIntent.putExtra(Intent.EXTRA_STREAM, image);

            context.startActivity(shareIntent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            showUninstallTip(context, app);

        }
    }

    /**
     * 包名  名称
     * com.facebook.katana  facebook
     *
     * @param media
     */
    public static void shareToFacebook(ShareMedia media) {
        Activity mActivity = ZMGameSDK.defaultSDK().getActivity();
        // An empty class name skips setClassName, so the app chooses its own screen for the
        // intent.
        shareImageToPackage(mActivity, "com.facebook.katana", "", media.getImage());
    }

    /**
     * 昵称: line
     * 包名:  jp.naver.line.android
     * 分享界面：jp.naver.line.android.activity.selectchat.SelectChatActivityLaunchActivity
     *
     * @param media
     */
    public static void shareToLine(ShareMedia media) {
        Activity mActivity = ZMGameSDK.defaultSDK().getActivity();
        shareImageToPackage(mActivity, "jp.naver.line.android", "jp.naver.line.android.activity.selectchat.SelectChatActivityLaunchActivity", media.getImage());
    }

    /**
     * 昵称：ins
     * 包名：com.instagram.android
     *
     * @param media
     */
    public static void shareToInstagram(ShareMedia media) {
        Activity mActivity = ZMGameSDK.defaultSDK().getActivity();
        shareImageToPackage(mActivity, "com.instagram.android", "", media.getImage());
    }

    /**
     * 分享到朋友圈（只能是一个图片，没有文字）
     * 昵称：微信
     * 包名：com.tencent.mm
     * 分享朋友圈：com.tencent.mm.ui.tools.ShareToTimeLineUI
     *
     * @param media
     */
    public static void shareToWechatMoments(ShareMedia media) {
        Activity mActivity = ZMGameSDK.defaultSDK().getActivity();
        // Both package and class are set, so the intent goes to that exact screen and fails with
        // ActivityNotFoundException if the screen is absent.
        shareImageToPackage(mActivity, "com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI", media.getImage());
    }

    /**
     * 带图片 不带文字的分享
     *
     * @param context
     * @param packageName
     * @param className   为空时不指定界面
     * @param shareUri
     */
    public static void shareImageToPackage(Context context, String packageName, String className, Uri shareUri) {
        try {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            if (!TextUtils.isEmpty(packageName)) {
                shareIntent.setPackage(packageName);
            }
            if (!TextUtils.isEmpty(className)) {
                // Applied only for a non-empty class name, naming the exact activity inside the
                // package.
                shareIntent.setClassName(packageName, className);
            }
            shareIntent.setType("image/*");
            shareIntent.putExtra(Intent.EXTRA_STREAM, shareUri);

            // The callers in this class pass the SDK's current activity, so no
            // FLAG_ACTIVITY_NEW_TASK is added.
            context.startActivity(shareIntent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            showUninstallTip(context, packageName);
        }
    }
    /**************************************************************************************************/


    /*********************************微信好友 qq 调用系统方式进行文本分享***********************************/

    /**
     * 微信好友 不带图片
     */
    public static void shareToWechat(ShareMedia mMedia) {
        Activity mActivity = ZMGameSDK.defaultSDK().getActivity();
        // The text is the description followed directly by the url, with null parts written as
        // "null".
        shareTextToPackage(mActivity, "com.tencent.mm", mMedia.getDescribe() + mMedia.getUrl());
    }

    /**
     * qq好友 不带图片
     */
    public static void shareToQQ(ShareMedia mMedia) {
        Activity mActivity = ZMGameSDK.defaultSDK().getActivity();
        shareTextToPackage(mActivity, "com.tencent.mobileqq", mMedia.getDescribe() + mMedia.getUrl());
    }

    /**
     * 只带文字的分享
     * 昵称：微信
     * 包名：com.tencent.mm
     * <p>
     * 昵称：QQ
     * 包名：com.tencent.mobileqq
     * <p>
     * 还欠缺（两个apk 分享成功的结果没有做监听）
     */
    public static void shareTextToPackage(Context context, String packageName, String text) {
        try {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            if (!TextUtils.isEmpty(packageName)) {
                shareIntent.setPackage(packageName);
            }
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, text);

            context.startActivity(shareIntent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            // For a null or empty package, showUninstallTip shows no toast.
            showUninstallTip(context, packageName);
        }
    }
    /**************************************************************************************************/


    /**
     * 未安装该应用提示
     *
     * @param context
     * @param broadcastPackage
     */
    public static void showUninstallTip(Context context, String broadcastPackage) {
        String platName = null;
        // Maps a known package to its display name. Any other package, or none (sharing to all
        // apps), shows no toast.
        switch (broadcastPackage == null ? "" : broadcastPackage) {
            case "com.tencent.mm":
                platName = context.getString(R.string.zm_sdk_wechat);
                break;
            case "com.sina.weibo":
                platName = context.getString(R.string.zm_sdk_weibo);
                break;
            case "com.tencent.mobileqq":
                platName = context.getString(R.string.zm_sdk_qq);
                break;
            case "com.facebook.katana":
                platName = context.getString(R.string.zm_sdk_facebook);
                break;
            case "jp.naver.line.android":
                platName = context.getString(R.string.zm_sdk_line);
                break;
            case "com.instagram.android":
                platName = context.getString(R.string.zm_sdk_ins);
                break;
            default:
                break;
        }
        if (!TextUtils.isEmpty(platName)) {
            // The app name comes before the shared zm_sdk_uninstall text. For example, the
            // zm_sdk_wechat name followed by that text.
            ToastUtil.show(platName + context.getString(R.string.zm_sdk_uninstall));
        }
    }
}
