/*
 * Value object holding what to share and where. The platform and activity are fixed in the
 * constructor. Description, url and image are set afterwards and read by ShareUtils when it builds
 * the send intents.
 */
package com.zallarix.zmgamesdk.share;

import android.app.Activity;
import android.net.Uri;

public class ShareMedia {

    /**
     * ALL sends to any app that accepts the intent rather than to one named package.
     */
    public enum SharePlatform {
        WechatFriend, // 微信平台
        WechatMoments, // 微信朋友圈平台
        QQFriend, // QQ平台
        ALL, //分享到所有平台
        Weibo, // 新浪微博平台
        Facebook, //facebook平台
        Line, //line平台
        Ins;  // ins
    }

    private String title;
    private String describe;
    private Uri image;
    private String url;

    private SharePlatform platform;
    private Activity activity;

    private ShareMediaListener listener;

    /**
     * Valid only when the media, its platform and its activity are all non-null. Description, url
     * and image may still be null.
     */
    public static boolean isValid(ShareMedia mediaInfo) {
        if (mediaInfo != null
            && mediaInfo.getPlatform() != null && mediaInfo.getActivity() != null) {
            return true;
        } else {
            return false;
        }
    }

    public ShareMedia(SharePlatform platform, Activity activity) {
        this.platform = platform;
        this.activity = activity;
    }

    public SharePlatform getPlatform() {
        return platform;
    }

    public String getDescribe() {
        return describe;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public Activity getActivity() {
        return activity;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public interface ShareMediaListener {

    }


    public void setListener(ShareMediaListener listener) {
        this.listener = listener;
    }

    public Uri getImage() {
        return image;
    }

    public void setImage(Uri image) {
        this.image = image;
    }

    @Override
    public String toString() {
        // Image and activity are not part of this text.
        return "ShareMedia:" +
            platform +
            " title:" + title +
            " describe:" + describe +
            " url:" + url;
    }
}
