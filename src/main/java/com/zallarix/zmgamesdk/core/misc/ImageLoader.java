package com.zallarix.zmgamesdk.core.misc;

import android.app.Activity;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.zallarix.zmgamesdk.ZMGameSDK;
import com.zallarix.zmgamesdk.core.model.Account;
import com.zallarix.zmgamesdk.core.model.FriendInfo;

import java.io.File;

/**
 * Loads images through Glide, bound to the SDK's activity.
 */
public class ImageLoader {

    /** Glide's request manager of the SDK activity; null when there is no live activity. */
    public static RequestManager getRequestManager() {
        Activity activity = ZMGameSDK.defaultSDK().getActivity();
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        return Glide.with(activity);
    }

    public static void loadImage(String url, ImageView view) {
        RequestManager requestManager = getRequestManager();
        if (requestManager != null) {
            requestManager.load(url).into(view);
        }
    }

    /** Shows placeholderRes until the image arrives, and if it does not. */
    public static void loadImage(String url, ImageView view, int placeholderRes) {
        RequestManager requestManager = getRequestManager();
        if (requestManager != null) {
            requestManager.load(url).placeholder(placeholderRes).error(placeholderRes).into(view);
        }
    }

    /** The user's head picture, with rounded corners. */
    public static void loadRoundHead(Account account, ImageView view) {
        loadRoundHead(account == null ? null : account.getHeadUri(), view);
    }

    public static void loadRoundHead(FriendInfo friend, ImageView view) {
        loadRoundHead(friend == null ? null : friend.getHeadUri(), view);
    }

    private static void loadRoundHead(android.net.Uri uri, ImageView view) {
        RequestManager requestManager = getRequestManager();
        if (requestManager != null && uri != null) {
            requestManager.load(uri).asBitmap()
                    .transform(new RoundedCornerTransformation(view.getContext(), 10)).into(view);
        }
    }

    /**
     * The local file of an image Glide has downloaded, fetching it first if needed (so not on the
     * main thread); null when it cannot be had.
     */
    public static String getCachedImagePath(String url) {
        RequestManager requestManager = getRequestManager();
        if (requestManager == null) {
            return null;
        }
        try {
            File file = requestManager.load(url).downloadOnly(com.bumptech.glide.request.target.Target.SIZE_ORIGINAL,
                    com.bumptech.glide.request.target.Target.SIZE_ORIGINAL).get();
            return file == null ? null : file.getAbsolutePath();
        } catch (Exception e) {
            DebugLog.Logger.warn("ImageLoader, getCachedImagePath, " + url + ": " + e);
            return null;
        }
    }
}
