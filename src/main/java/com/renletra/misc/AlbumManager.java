/*
 * Reads the device's pictures from the media store and groups them into albums by bucket name. The
 * list is read on the first call and kept, and it is read again only when reload is asked for.
 * init must come first, because the read uses the stored context.
 */
package com.renletra.misc;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.renletra.model.Album;
import com.renletra.model.Photo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The device's photo albums, read from the media store.
 */
public class AlbumManager {
    private static final AlbumManager instance = new AlbumManager();
    private Context context = null;
    /**
     * Null until the first getAlbums call, which fills it.
     */
    private List<Album> albums = null;

    public static AlbumManager getInstance() {
        return instance;
    }

    public void init(Context context) {
        this.context = context;
    }

    /**
     * @param reload read the media store again instead of the albums read before
     */
    public List<Album> getAlbums(boolean reload) {
        // Without reload the same list object is returned again, along with any changes callers
        // made to it.
        if (albums == null || reload) {
            albums = readAlbums();
        }
        return albums;
    }

    private List<Album> readAlbums() {
        // Keyed by bucket name and kept in insertion order, so with rows sorted newest first the
        // albums follow their newest picture and each album lists its pictures newest first.
        LinkedHashMap<String, Album> byName = new LinkedHashMap<>();
        String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Images.Media.DATE_TAKEN};
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection, null, null, MediaStore.Images.Media.DATE_TAKEN + " DESC")) {
            // The query may give a null cursor, and the result is then an empty list.
            while (cursor != null && cursor.moveToNext()) {
                // The column indexes follow the projection: 0 is the file path, 1 the bucket name
                // and 2 the date taken.
                String name = cursor.getString(1);
                Album album = byName.get(name);
                if (album == null) {
                    album = new Album(name);
                    byName.put(name, album);
                }
                album.getPhotos().add(new Photo(cursor.getString(0), cursor.getLong(2)));
            }
        } catch (RuntimeException e) {
            Logger.info("AlbumManager", "cannot read the albums: " + e.getMessage());
        }
        return new ArrayList<>(byName.values());
    }
}
