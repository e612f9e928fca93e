/*
 * Lists the albums in the given list as plain text rows, each showing the album's name and its
 * number of pictures. A tap on a row is passed to the listener as the row's position, and getAlbum
 * turns that position back into the album.
 */
package com.renletra.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renletra.model.Album;

import java.util.List;

/**
 * The albums, each with its number of pictures; a tap on one is reported by its position.
 */
public class AlbumListAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final List<Album> albums;
    /**
     * Stays null until set, and a tap is then ignored.
     */
    private OnAlbumClickListener listener = null;

    public AlbumListAdapter(Context context, List<Album> albums) {
        this.inflater = LayoutInflater.from(context);
        this.albums = albums;
    }

    public Album getAlbum(int position) {
        return albums.get(position);
    }

    public void setOnAlbumClickListener(OnAlbumClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return albums.size();
    }

    @Override
    public Object getItem(int position) {
        return albums.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The root view of simple_list_item_1 is a TextView, which is what allows the cast
            // below.
            convertView = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        Album album = albums.get(position);
        ((TextView) convertView).setText(album.getAlbumInfo() + " (" + album.getPhotos().size() + ")");
        // The click listener is set again on every bind, because a recycled row must report its
        // current position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAlbumClick(position);
                }
            }
        });
        return convertView;
    }

    public interface OnAlbumClickListener {
        void onAlbumClick(int index);
    }
}
