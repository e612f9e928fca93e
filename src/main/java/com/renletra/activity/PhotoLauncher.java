package com.renletra.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import com.renletra.manager.ChatManager;
import com.renletra.model.PhotoInfo;

import java.io.File;
import java.util.ArrayList;

/**
 * Opens the photo pages: the picker of an album, and the viewer of a chosen or web picture.
 */
public class PhotoLauncher {

    /**
     * Picks at most max pictures of the album in the repository; the result comes back under
     * request code 3.
     */
    public static void openPhotoSelect(Activity activity, int max, boolean from) {
        Intent intent = new Intent(activity, PhotoSelectForResultActivity.class);
        intent.putExtra("max_num", max);
        intent.putExtra("from", from);
        activity.startActivityForResult(intent, 3);
    }

    /**
     * Shows the chosen picture at this position.
     */
    public static void launch(Activity activity, int position, int mode, boolean edit) {
        PhotoInfo photo = ChatManager.getInstance().getPhotoRepository().getSelectedList().get(position);
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", new File(photo.getPath()));
        view(activity, uri);
    }

    /**
     * Shows the web picture at this index.
     */
    public static void launch(Activity activity, int index, ArrayList<String> images, boolean edit) {
        view(activity, Uri.parse(images.get(index)));
    }

    private static void view(Activity activity, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(intent);
        }
    }
}
