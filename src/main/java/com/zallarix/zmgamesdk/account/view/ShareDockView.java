/*
 * Builds the share page from stored preferences: the share URL, a comma-separated list of picture
 * URLs, and a message, each with a fallback. The pictures go into a ViewPager. A platform button
 * copies the message and URL to the clipboard, then a background task copies the picture on screen
 * from the image loader's cache into DCIM/Camera/shareImg. Back on the main thread it builds a
 * ShareMedia with that file's URI and passes it to ShareManager. Save-local performs the same copy
 * and asks the media scanner to index the file. Copy puts the text on the clipboard and reports
 * the result. The activity is set by create and cleared by release, and each task's onPostExecute
 * checks it.
 */
package com.zallarix.zmgamesdk.account.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallarix.lib.io.FileUtil;
import com.zallarix.zmgamesdk.R;
import com.zallarix.zmgamesdk.core.friend.bar.emotion.PrefsManager;
import com.zallarix.zmgamesdk.core.misc.ClipboardUtil;
import com.zallarix.zmgamesdk.core.misc.ImageLoader;
import com.zallarix.zmgamesdk.core.misc.ToastUtil;
import com.zallarix.zmgamesdk.core.misc.log.Logger;
import com.zallarix.zmgamesdk.core.misc.log.StackLogger;
import com.zallarix.zmgamesdk.core.stat.LogHelper;
import com.zallarix.zmgamesdk.share.ShareManager;
import com.zallarix.zmgamesdk.share.ShareMedia;
import com.zallarix.zmgamesdk.share.SharePagerAdapter;

import java.io.File;

/**
 * 分享界面初始加载页面
 *
 */
public class ShareDockView extends ShareBaseView {
    /**
     * Layout id.
     */
    private static final int layoutId = R.layout.sdk_view_share_dock;

    /**
     * createView reads preferences and strings through this, so it must be set before createView;
     * release sets it to null.
     */
    private Activity activity = null;
    private ViewPager imagePager;
    private RelativeLayout facebookLayout = null;
    private RelativeLayout lineLayout = null;
    private RelativeLayout insLayout = null;
    private RelativeLayout wechatFriendLayout = null;
    private RelativeLayout wechatMomentsLayout = null;
    private RelativeLayout qqLayout = null;
    private RelativeLayout weiboLayout = null;
    private RelativeLayout systemLayout;
    private RelativeLayout saveLocalLayout;
    private RelativeLayout copyLayout = null;
    /**
     * Filled in createView, and every share handler reads them, so the buttons work only after
     * createView.
     */
    private String shareUrl;
    private String[] imageUrls;
    private String shareMessage;


    private ShareDockView() {
        super(layoutId);
    }

    /**
     * The constructor is private, so this is the only way to get an instance with its activity
     * set.
     */
    public static ShareDockView create(Activity activity) {
        ShareDockView instance = new ShareDockView();
        instance.setActivity(activity);
        return instance;
    }


    @Override
    public View createView(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        super.createView(inflater, parent);
        PrefsManager preference = PrefsManager.getInstance(activity);
        shareUrl = preference.getString("share_url");
        if (TextUtils.isEmpty(shareUrl)) {
            // Used when no share URL is stored or it is empty.
            shareUrl = "https://www.game.example";
        }

        if (!TextUtils.isEmpty(preference.getString("share_pictures"))) {
            String imageStr = preference.getString("share_pictures");
            // Split on commas with no trimming: "a.png,b.png" gives two pages, and "a.png, b.png"
            // keeps the leading space in the second URL.
            imageUrls = imageStr.split(",");
        } else {
            // Used when nothing or an empty string is stored under "share_pictures".
            imageUrls = ShareManager.loadShareImages();
        }
        imagePager = findViewById(R.id.zm_sdk_share_img_vp);
        // Pages follow the order of imageUrls, so imagePager.getCurrentItem() is used as an index
        // into that array.
        SharePagerAdapter sharePagerAdapter = new SharePagerAdapter(imageUrls);
        imagePager.setAdapter(sharePagerAdapter);

        shareMessage = preference.getString("share_message");
        if(TextUtils.isEmpty(shareMessage)){
            shareMessage = activity.getString(R.string.zm_sdk_share_desc_def);
        }
        TextView tvDesp = findViewById(R.id.zm_sdk_share_ad_qr);
        // Message and URL are joined without a separator; shareToPlatform and copyShareText copy
        // the same joined string.
        tvDesp.setText(shareMessage+shareUrl);

        facebookLayout = findViewById(R.id.rl_facebook);
        lineLayout = findViewById(R.id.rl_line);
        insLayout = findViewById(R.id.rl_ins);
        wechatFriendLayout = findViewById(R.id.rl_wechat_friend);
        wechatMomentsLayout = findViewById(R.id.rl_wechat_moments);
        qqLayout = findViewById(R.id.rl_qq);
        weiboLayout = findViewById(R.id.rl_weibo);
        saveLocalLayout = findViewById(R.id.rl_save_local);
        systemLayout = findViewById(R.id.rl_system);
        copyLayout = findViewById(R.id.rl_copy);

        // Runs only after every layout above has been found, since each one gets a listener.
        bindShareButtons();

        return getView();
    }

    private void bindShareButtons() {
        //Facebook
        facebookLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareToPlatform(ShareMedia.SharePlatform.Facebook);
            }
        });

        //line
        lineLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareToPlatform(ShareMedia.SharePlatform.Line);
            }
        });
        //instagram
        insLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareToPlatform(ShareMedia.SharePlatform.Ins);
            }
        });

        //微信好友
        wechatFriendLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareToPlatform(ShareMedia.SharePlatform.WechatFriend);
            }
        });

        //朋友圈
        wechatMomentsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareToPlatform(ShareMedia.SharePlatform.WechatMoments);
            }
        });

        //QQ
        qqLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareToPlatform(ShareMedia.SharePlatform.QQFriend);
            }
        });

        //微博
        weiboLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareToPlatform(ShareMedia.SharePlatform.Weibo);
            }
        });

        //保存本地
        saveLocalLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                saveImageToGallery();
            }
        });

        // ALL goes to the system share sheet and is tracked as "share_system".
        systemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareToPlatform(ShareMedia.SharePlatform.ALL);
            }
        });

        copyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copyShareText();
            }
        });
    }


    private void saveImageToGallery() {
        // Takes the URL of the picture currently shown in the pager.
        String url = imageUrls != null ? imageUrls[imagePager.getCurrentItem()] : null;
        new AsyncTask<Context, Void, String>() {
            @Override
            protected String doInBackground(Context... context) {

                // The file name is the text after the last '/': ".../img/banner.png" gives
                // "banner.png", and a URL without '/' is used whole.
                String fileName = url.substring(url.lastIndexOf('/') + 1, url.length());
                String path = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DCIM + File.separator + "Camera" + File.separator;

                String fileInputDir = path + "shareImg";
                final File file = new File(fileInputDir);
                // Creates DCIM/Camera/shareImg on external storage the first time it is needed.
                if (!file.exists()) {
                    file.mkdirs();
                }
                File filedes = new File(fileInputDir + File.separatorChar + fileName);
                // An existing file with the same name is reused without copying, so two URLs that
                // end in the same name share one file.
                if (!filedes.exists()) {
                    // The source is the file path that the image loader reports for this URL.
                    String imagePath = ImageLoader.getCachedImagePath(url);
                    Logger.debug("share GlideUtils.getImagePath =" + imagePath);
                    FileUtil.copyFile(imagePath, filedes.getPath());
                }
                Logger.debug("share save path =" + filedes.getPath());
                return filedes.getPath();
            }

            @Override
            protected void onPostExecute(String filePath) {
                super.onPostExecute(filePath);
                // The view was released while the task ran, so neither the broadcast nor the toast
                // is sent.
                if (activity == null) {
                    return;
                }
                if (filePath != null) {
                    File file = new File(filePath);
                    // Asks the media scanner to index the new file so it appears in the gallery.
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    intent.setData(Uri.fromFile(file));
                    activity.sendBroadcast(intent);
                    ToastUtil.show(activity.getString(R.string.save_success));

                } else {
                    Logger.debug("ShareDockView onPostExecute filePath null");
                }

            }

        }.execute(activity);

    }

    private void shareToPlatform(final ShareMedia.SharePlatform platform) {
        // The text is copied to the clipboard on every platform share, before the picture is
        // prepared.
        ClipboardUtil.copyText(activity, shareMessage + shareUrl);
        final String imageUrl = imageUrls != null ? imageUrls[imagePager.getCurrentItem()] : null;
        // Overrides nothing, so the share outcome is never reported back here.
        ShareMedia.ShareMediaListener mediaListener = new ShareMedia.ShareMediaListener() {
        };

        new AsyncTask<Context, Void, String>() {
            @Override
            protected String doInBackground(Context... context) {
                // Same copy into DCIM/Camera/shareImg as saveImageToGallery, with the same reuse
                // of existing file names.
                String fileName = imageUrl.substring(imageUrl.lastIndexOf('/') + 1, imageUrl.length());
                final String path = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DCIM + File.separator + "Camera" + File.separator;
                final String fileInputDir = path + "shareImg";
                File file = new File(fileInputDir);
                if (!file.exists()) {
                    file.mkdirs();
                }
                File filedes = new File(fileInputDir + File.separatorChar + fileName);
                if (!filedes.exists()) {
                    String imageFilePath = ImageLoader.getCachedImagePath(imageUrl);
                    Logger.debug("share GlideUtils.getImagePath =" + imageFilePath);
                    FileUtil.copyFile(imageFilePath, filedes.getPath());
                }
                Logger.debug("share filePath =" + filedes.getPath());
                return filedes.getPath();
            }

            @Override
            protected void onPostExecute(String filePath) {
                super.onPostExecute(filePath);
                if (activity == null) {
                    return;
                }
                if (filePath != null) {
                    ShareMedia mShareMedia = new ShareMedia(platform, activity);
                    File file = new File(filePath);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                        StackLogger.info("share picture uri =" + activity.getPackageName() + ".provider");
                        mShareMedia.setImage(FileProvider.getUriForFile(activity.getApplicationContext(), activity.getPackageName() + ".provider", file));
                    } else {
                        mShareMedia.setImage(Uri.fromFile(file));
                    }
                    mShareMedia.setListener(mediaListener);
                    mShareMedia.setUrl(shareUrl);
                    mShareMedia.setDescribe(shareMessage);
                    // Counted as a success before ShareManager.share is called; the actual share
                    // result is not awaited.
                    trackShare(platform, 1);
                    ShareManager.share(mShareMedia);
                } else {
                    Logger.debug("ShareDockView onPostExecute filePath null");
                }
            }

        }.execute(activity);
    }

    /**
     * Maps the platform to a report id. success 1 reports a view and any other value reports an
     * error. A platform without a case leaves viewId null, so nothing is reported. Here the method
     * is only called with 1.
     */
    private void trackShare(ShareMedia.SharePlatform platform, int success) {
        String viewId = null;
        switch (platform) {
            case WechatFriend:
                viewId = "share_wechat";
                break;
            case WechatMoments:
                viewId = "share_moments";
                break;
            case QQFriend:
                viewId = "share_QQfriend";
                break;
            case Weibo:
                viewId = "share_weibo";
                break;
            case Facebook:
                viewId = "share_facebook";
                break;
            case Line:
                viewId = "share_line";
                break;
            case Ins:
                viewId = "share_ins";
                break;
            case ALL:
                viewId = "share_system";
                break;
            default:
                break;
        }
        if (!TextUtils.isEmpty(viewId)) {
            if (success == 1) {
                LogHelper.reportView(viewId);
            } else {
                LogHelper.reportError(viewId);
            }
        }
    }


    private void copyShareText() {
        // The clipboard result decides whether a view or an error is reported; the tip toast
        // appears only on success while the activity is still set.
        boolean succ = ClipboardUtil.copyText(activity, shareMessage + shareUrl);
        if (succ) {
            LogHelper.reportView("share_copy");
        } else {
            LogHelper.reportError("share_copy");
        }
        if (succ && activity != null) {
            ToastUtil.show(getText(R.string.zm_sdk_share_after_copy_tip));
        }
    }

    @Override
    public void release() {
        super.release();
        // Cleared after super.release so that background tasks still running stop in
        // onPostExecute.
        activity = null;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }


    /**
     * Returns "" when the activity is gone or the lookup throws, so the toast shows empty text
     * instead of failing.
     */
    private String getText(int resId) {
        if (activity != null) {
            try {
                return activity.getString(resId);
            } catch (Exception ignore) {
            }
        }

        return "";
    }
}
