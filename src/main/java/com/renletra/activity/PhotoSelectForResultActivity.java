/*
 * Shows the pictures of the album held in the shared photo repository as a grid, where a tap
 * chooses or drops a picture by its path. The choice is stored in the repository itself, so the
 * result this page sets carries no data, only OK or CANCELED. Every tap changes the repository
 * first and then redraws the grid, and each cell reads the repository again to decide whether its
 * chosen marker is shown. The header buttons and the back key each set a result and then close the
 * page.
 */
package com.renletra.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.renletra.manager.ChatManager;
import com.renletra.model.Photo;
import com.renletra.model.PhotoInfo;
import com.renletra.selection.PhotoRepository;
import com.renletra.widget.bar.PageHeadBar;
import com.zallarix.lib.common.AppContextHolder;
import com.zallarix.zmgamesdk.R;

/**
 * The pictures of the album in the repository: a tap chooses or drops one, at most "max_num".
 * The right button returns RESULT_OK, the left one or back RESULT_CANCELED.
 */
public class PhotoSelectForResultActivity extends BaseActivity {
    /**
     * The shared repository of ChatManager, so a picture chosen here stays chosen after the page
     * closes, until the repository is cleared.
     */
    private PhotoRepository repository;
    private ImageLoader imageLoader;
    private int maxNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sdk_activity_photo_select);
        repository = ChatManager.getInstance(this).getPhotoRepository();
        // A caller that sends no "max_num" gets a limit of 9.
        maxNum = getIntent().getIntExtra("max_num", 9);
        AppContextHolder.getInstance().init(getApplication());
        // The loader is read only after the holder has been initialised with the application.
        imageLoader = AppContextHolder.getInstance().imageLoader;

        PageHeadBar headBar = (PageHeadBar) findViewById(R.id.page_head_bar);
        headBar.setTitle(repository.getAlbumInfo());
        headBar.setLeftBtnOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(Activity.RESULT_CANCELED);
                closePage();
            }
        });
        headBar.setRightBtnOnClickListener(0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(Activity.RESULT_OK);
                closePage();
            }
        });

        final PhotoAdapter adapter = new PhotoAdapter();
        GridView gridView = (GridView) findViewById(R.id.photo_grid);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The grid's positions index the same photo list that the adapter counts, so a
                // tapped cell maps to its photo, and choices are then matched by path.
                String path = repository.getPhotos().get(position).getPath();
                // A chosen picture is always dropped; a new one is added only below the limit, so
                // with maxNum 9 and 9 chosen a tap on a tenth picture changes nothing but still
                // redraws.
                if (repository.isSelected(path)) {
                    repository.removePath(path);
                } else if (repository.getSelectedCount() < maxNum) {
                    // Path, original and thumbnail all take the file path, and with no id set the
                    // info's id also falls back to that path.
                    PhotoInfo info = new PhotoInfo();
                    info.setPath(path);
                    info.setOriginalPath(path);
                    info.setThumbPath(path);
                    repository.add(info);
                }
                // Redraws every cell, so the chosen markers follow the repository.
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected boolean onBackKey() {
        setResult(Activity.RESULT_CANCELED);
        closePage();
        // After closePage() the activity is finishing, so the base returns true and the key counts
        // as handled.
        return super.onBackKey();
    }

    private class PhotoAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return repository.getPhotos().size();
        }

        @Override
        public Object getItem(int position) {
            return repository.getPhotos().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.sdk_photo_prepare_item, parent, false);
            }
            Photo photo = repository.getPhotos().get(position);
            ImageView imageView = (ImageView) convertView.findViewById(R.id.imageView_photo);
            imageLoader.displayImage("file://" + photo.getPath(), imageView);
            // The delete icon is the chosen marker and is set on every bind, because a recycled
            // cell may come from a chosen picture.
            convertView.findViewById(R.id.imageView_delete)
                    .setVisibility(repository.isSelected(photo.getPath()) ? View.VISIBLE : View.GONE);
            return convertView;
        }
    }
}
