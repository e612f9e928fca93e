/*
 * Shows the photos chosen for sending as a horizontal strip, backed by the photo repository held
 * by ChatManager. The adapter reads the repository on every call, so refresh and the delete
 * buttons only need notifyDataSetChanged to show the current state. While fewer than nine photos
 * are chosen the strip ends with an add slot that opens the photo picker; tapping a chosen photo
 * opens PhotoLauncher at its position. Images load through Universal Image Loader, and thumbPaths
 * maps each original path to its thumbnail so that a failed thumbnail can be retried with the
 * original file.
 */
package com.renletra.widget.bar;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.zallarix.lib.common.AppContextHolder;
import com.zallarix.zmgamesdk.R;
import com.renletra.activity.PhotoLauncher;
import com.renletra.manager.ChatManager;
import com.renletra.selection.PhotoRepository;
import com.renletra.model.PhotoInfo;
import com.renletra.misc.Logger;
import com.renletra.widget.HorizontalListView;
import com.renletra.widget.PhotoPicker;

import java.util.Hashtable;

public class PhotoPrepareBar
{
    private Activity activity;
    private View rootView;
    private HorizontalListView photoList;
    private ImageGridAdapter adapter;
    private PhotoRepository photoRepository;

    private ImageLoader imageLoader;
    /**
     * Null, so each display call uses the loader's configured default options.
     */
    private static DisplayImageOptions displayOptions = null;
        /**
         * Maps an original image path to its thumbnail path; entries are added as rows are bound
         * and never removed.
         */
        private Hashtable<String, String> thumbPaths;
    private PhotoPicker.PhotoPathListener photoListener;

    /**
     * context must be an Activity, or the cast fails.
     */
    public PhotoPrepareBar(Context context, PhotoPicker.PhotoPathListener photoListener)
    {
        this.activity = (Activity) context;
        this.photoListener = photoListener;
        this.rootView = View.inflate(activity, R.layout.sdk_photo_prepare_view, null);
        photoList = (HorizontalListView) rootView.findViewById(R.id.content);


        this.adapter = new ImageGridAdapter();
        photoList.setAdapter(adapter);

        this.photoRepository = ChatManager.getInstance().getPhotoRepository();

        thumbPaths = new Hashtable<>();

        // The holder is initialised before its imageLoader field is read.
        AppContextHolder.getInstance().init(activity.getApplication());

        this.imageLoader = AppContextHolder.getInstance().imageLoader;

        photoList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                try
                {
                    PhotoInfo photoInfo = (PhotoInfo) adapter.getItem(position);
                    // The add slot is the repository's empty photo, recognised by the id empty_id.
                    if("empty_id".equals(photoInfo.getId()))
                    {
                        PhotoPicker.show(activity, activity.getWindow().getDecorView(), photoListener);
                    }
                    else {
                        // position equals the photo's index in the selected list, since the add
                        // slot can only be the last item.
                        PhotoLauncher.launch(activity, position, 2, false);
                    }
                }
                catch (ClassCastException e)
                {
                    e.printStackTrace();
                }
            }
        });
    }

    public View getRootView()
    {
        return rootView;
    }

    public int getPhotoCount()
    {
        return photoRepository.getSelectedCount();
    }

    public void refresh()
    {
        if(adapter != null)
            adapter.notifyDataSetChanged();
    }

    private class ImageGridAdapter extends BaseAdapter
    {

        @Override
        public int getCount()
        {
            // For example 3 chosen photos give 4 slots; at 9 or more the count is the number of
            // photos with no add slot.
            int nCount = photoRepository.getSelectedCount();
            // One extra "add" slot while fewer than 9 photos are chosen
            if( nCount  < 9)
            {
                nCount += 1;
            }
            return nCount;
        }

        @Override
        public Object getItem(int position)
        {
            // Positions below the chosen count map to the selected list and the rest to the empty
            // photo; with 3 chosen, positions 0 to 2 are photos and 3 is the add slot.
            if(position + 1 <=  photoRepository.getSelectedCount())
            {
                return photoRepository.getSelectedList().get(position);
            }
            else
            {
                return photoRepository.getEmptyPhoto();
            }
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ImageGridHolder holder= null;

            // A recycled row carries its holder in the view tag, set when the row was first
            // inflated.
            if(convertView != null)
            {
                holder = (ImageGridHolder) convertView.getTag();
            }
            else
            {
                convertView = View.inflate(activity, R.layout.sdk_photo_prepare_item, null);
                holder = new ImageGridHolder(convertView);
                convertView.setTag(holder);
            }

            PhotoInfo photoInfo = (PhotoInfo) getItem(position);
            holder.bindItem(photoInfo);
            // The delete listener is rebound on every getView, so a recycled row deletes the photo
            // it now shows.
            holder.bindDeleteListener(photoInfo, position);
            return convertView;
        }
    }

    private class ImageGridHolder
    {
        private ImageView imageView;
        private ImageView deleteButton;

        public ImageGridHolder(View v)
        {
            imageView = (ImageView) v.findViewById(R.id.imageView_photo);
            deleteButton = (ImageView) v.findViewById(R.id.imageView_delete);
        }

        public void bindDeleteListener(final PhotoInfo photoInfo, int position)
        {
            deleteButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Removes from the repository ChatManager holds, so the count read by
                    // getPhotoCount drops as well.
                    photoRepository.remove(photoInfo);
                    adapter.notifyDataSetChanged();
                }
            });
        }

        public void bindItem(PhotoInfo item)
        {
            if(item != null)
            {
                String path = item.getPath();
                String thumbPath = item.getThumbPath();

                Logger.log("test", "ImageGridAdapter, loadImage, image=" + path+", thum="+thumbPath);

                boolean emptyFlag = false;

                // The add slot gets no delete button and shows the add icon instead of a picture.
                emptyFlag = "empty_id".equals(item.getId());

                deleteButton.setVisibility((emptyFlag) ? View.GONE : View.VISIBLE);

                if(emptyFlag)
                {
                    // Clears any bitmap left from a recycled row before the add icon is shown.
                    imageView.setImageBitmap(null);
                    imageView.setBackgroundResource(R.drawable.sdk_add_icon);
                }
                else
                {
                    // Clears the add icon a recycled add-slot row may still carry as its
                    // background.
                    imageView.setBackgroundResource(0);
                    if( thumbPath != null && (thumbPath.length() != 0) )
                    {
                        // The original path goes in the view tag and the map, so the failure
                        // callback can find which original belongs to the thumbnail that failed.
                        thumbPaths.put(path, thumbPath);
                        imageView.setTag(path);
                        imageLoader.displayImage("file://" + thumbPath, imageView, displayOptions, new SimpleImageLoadingListener()
                        {
                            @Override
                            public void onLoadingStarted(String imageUri, View view)
                            {
                                Logger.log("test", "ImageLoader, onLoadStarted, url=" + imageUri);
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason)
                            {
                                String message = null;
                                switch (failReason.getType())
                                {
                                    case IO_ERROR:
                                        message = "Input/Output error";
                                        break;
                                    case DECODING_ERROR:
                                        message = "Image can't be decoded";
                                        break;
                                    case NETWORK_DENIED:
                                        message = "Downloads are denied";
                                        break;
                                    case OUT_OF_MEMORY:
                                        message = "Out Of Memory error";
                                        break;
                                    case UNKNOWN:
                                        message = "Unknown error";
                                        break;
                                    default:
                                        break;
                                }
                                Logger.log("test", "ImageLoader, onLoadFailed, url=" + imageUri + ", failReason=" + message);
                                // Falls back to the original image when the thumbnail failed
                                String originalPath = (String) view.getTag();
                                if (originalPath != null && (originalPath.length() != 0))
                                {
                                    String mappedThumbPath = thumbPaths.get(originalPath);
                                    String thumbUri = "file://" + mappedThumbPath;
                                    if (thumbUri != null && thumbUri.equals(imageUri))
                                    {
                                        imageLoader.displayImage("file://" + originalPath, imageView, displayOptions);
                                    }
                                }
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
                            {
                                Logger.log("test", "ImageLoader, onLoadComplete, url=" + imageUri);
                            }
                        });
                    }
                    else
                    {
                        // Without a thumbnail the original file is loaded directly, and a failure
                        // is only logged.
                        imageLoader.displayImage("file://" + path, imageView, displayOptions, new SimpleImageLoadingListener()
                        {
                            @Override
                            public void onLoadingStarted(String imageUri, View view)
                            {
                                Logger.log("test", "ImageLoader, onLoadStarted, url=" + imageUri);
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason)
                            {
                                Logger.log("test", "ImageLoader, onLoadFailed, url=" + imageUri + ", failReason=" + failReason.getType());
                            }
                        });
                    }
                }
            }
        }
    }
}
