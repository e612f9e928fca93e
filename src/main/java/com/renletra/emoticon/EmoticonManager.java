/*
 * Builds the reply bar's emoticons once, on the first request, with one folder for each name in
 * EmotionData.faceNames and one image per frame resource, read into bytes. The single instance
 * keeps the resources of the first context it was given. find looks a folder up by its id, and
 * Emoticons hands the folders out by position.
 */
package com.renletra.emoticon;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;

import com.renletra.album.ImageItem;
import com.renletra.album.PhotoFolder;
import com.zallarix.zmgamesdk.core.friend.bar.emotion.EmotionData;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The emoticons of the forum reply bar: the chat's built-in emotions, each a folder of its frames
 * (PNG bytes) named by its id, typed as "[id]".
 */
public class EmoticonManager {
    /**
     * Shared by every caller, and created under the class lock by getInstance.
     */
    private static EmoticonManager instance = null;
    private final Emoticons emoticons = new Emoticons();

    /**
     * Gives the same shared instance as getInstance.
     */
    public static synchronized EmoticonManager create(Activity activity) {
        return getInstance(activity);
    }

    public static synchronized EmoticonManager getInstance(Context context) {
        if (instance == null) {
            instance = new EmoticonManager(context.getResources());
        }
        return instance;
    }

    private EmoticonManager(Resources resources) {
        for (int i = 0; i < EmotionData.faceNames.length; i++) {
            // Folder ids start at 1, so the face at index i has id i + 1, for example index 0 has
            // id 1.
            PhotoFolder folder = new PhotoFolder(i + 1, 0);
            folder.folderName = EmotionData.faceNames[i];
            int[] frames = EmotionData.faceFrameIds[i];
            // The map is the identity, so a face with 3 frames gets {0, 1, 2}.
            folder.indexMap = new int[frames.length];
            for (int j = 0; j < frames.length; j++) {
                ImageItem image = new ImageItem();
                image.data = read(resources, frames[j]);
                folder.images.add(image);
                folder.indexMap[j] = j;
            }
            emoticons.folders.add(folder);
        }
    }

    public Emoticons getEmoticons() {
        return emoticons;
    }

    /**
     * The emoticon of a folder id, or null.
     */
    public PhotoFolder find(int folderId) {
        // A linear scan that returns the first folder whose id matches.
        for (PhotoFolder folder : emoticons.folders) {
            if (folder.folderId == folderId) {
                return folder;
            }
        }
        return null;
    }

    private static byte[] read(Resources resources, int id) {
        try (InputStream in = resources.openRawResource(id); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            byte[] buffer = new byte[4096];
            int count;
            // read returns -1 at the end of the stream, which ends the loop.
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
            return out.toByteArray();
        } catch (IOException e) {
            // A frame that cannot be read keeps an empty array, so it holds no image data.
            return new byte[0];
        }
    }

    public static class Emoticons {
        /**
         * Kept in creation order, so the folder at position p has id p + 1.
         */
        private final List<PhotoFolder> folders = new ArrayList<>();

        public int getCount() {
            return folders.size();
        }

        public Object getItem(int position) {
            return folders.get(position);
        }
    }
}
