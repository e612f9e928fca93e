/*
 * Offers two entries in a popup menu at the anchor, and its results come back through the
 * activity's onActivityResult. The album entry caps the count at the slots a reply has left. The
 * camera entry checks permission, then storage, then a cache folder; at the first check that fails
 * it shows a PhotoTipDialog and stops. Otherwise it hands the camera a content URI for a new file.
 */
package com.renletra.widget;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.renletra.activity.PhotoAlbumForResultActivity;
import com.renletra.manager.ChatManager;
import com.zallarix.zmgamesdk.R;
import com.zallarix.zmgamesdk.core.misc.permission.PermissionRequester;

import java.io.File;

/**
 * Asks where the next picture of a reply comes from: the camera (request code 1; the listener
 * gets the file it will be saved to) or the albums (request code 3).
 */
public class PhotoPicker {
    /**
     * With 4 pictures already selected, the albums are opened with max_num 5.
     */
    private static final int MAX_PHOTOS = 9;

    public static void show(final Activity activity, View anchor, final PhotoPathListener listener) {
        PopupMenu menu = new PopupMenu(activity, anchor);
        menu.getMenu().add(0, 1, 0, R.string.take_photo);
        menu.getMenu().add(0, 2, 1, R.string.photo);
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Only id 1 is tested, so any other item opens the albums.
                if (item.getItemId() == 1) {
                    takePhoto(activity, listener);
                } else {
                    Intent intent = new Intent(activity, PhotoAlbumForResultActivity.class);
                    intent.putExtra("max_num", MAX_PHOTOS - ChatManager.getInstance().getPhotoRepository().getSelectedCount());
                    intent.putExtra("from", true);
                    activity.startActivityForResult(intent, 3);
                }
                return true;
            }
        });
        menu.show();
    }

    private static void takePhoto(Activity activity, PhotoPathListener listener) {
        // A false result ends the attempt here; nothing here retries once the permission is
        // granted.
        if (!PermissionRequester.requestCameraPermission(activity)) {
            return;
        }
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            new PhotoTipDialog(activity).show(activity.getString(R.string.sdcard_not_found));
            return;
        }
        File dir = new File(Environment.getExternalStorageDirectory(), "cache");
        if (!dir.exists() && !dir.mkdirs()) {
            new PhotoTipDialog(activity).show(activity.getString(R.string.save_path_not_found));
            return;
        }
        // The name carries the current time in milliseconds, so each shot writes a new file.
        File file = new File(dir, "p" + System.currentTimeMillis() + ".jpg");
        // The path goes to the listener before the camera starts, since a capture with
        // EXTRA_OUTPUT usually returns no data naming the file.
        listener.onPathSelected(file.getAbsolutePath());
        // The authority must match a FileProvider declared for this package, or getUriForFile
        // fails.
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // Lets the camera app write the picture through the content URI.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivityForResult(intent, 1);
        } else {
            new PhotoTipDialog(activity).show(activity.getString(R.string.intent_sys_app_failed));
        }
    }

    public interface PhotoPathListener {
        void onPathSelected(String path);
    }
}
