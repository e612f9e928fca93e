package com.renletra.misc;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * Turns a picked image's content Uri into a file Uri, which the forum page can upload; a Uri
 * whose file cannot be found stays as it is.
 */
public class UriUtil {

    public static Uri toFileUri(Activity activity, Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        try (Cursor cursor = activity.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                if (path != null) {
                    return Uri.fromFile(new File(path));
                }
            }
        } catch (RuntimeException e) {
            Logger.info("UriUtil", "no file for " + uri + ": " + e.getMessage());
        }
        return uri;
    }
}
