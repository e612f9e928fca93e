/*
 * Shows the device's photo albums in a list and, when one is tapped, fills the shared photo
 * repository with that album's photos and opens the photo picker. onCreate reads the picker limit
 * and the "from" flag from the intent, then sets up views, the adapter and listeners in that
 * order, because each step uses what the one before it set. The back key and the header's left
 * button both close the page.
 */
package com.renletra.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.zallarix.zmgamesdk.R;
import com.renletra.adapter.AlbumListAdapter;
import com.renletra.manager.ChatManager;
import com.renletra.misc.AlbumManager;
import com.renletra.model.Album;
import com.renletra.model.Photo;
import com.renletra.selection.PhotoRepository;
import com.renletra.widget.bar.PageHeadBar;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;

public class PhotoAlbumActivity extends BaseActivity {
	private PageHeadBar pageHeadBar = null;
	private ListView albumList = null;
	private PhotoRepository photoRepository = null;
	private ChatManager chatManager;
	private AlbumManager albumManager;
	private AlbumListAdapter adapter;
	private static Bitmap listIcon = null;
	private int maxNum;
	private boolean fromFlag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		listIcon = BitmapFactory.decodeResource(getResources(), R.drawable.sdk_icon_list_image);
		super.onCreate(savedInstanceState);

		chatManager = ChatManager.getInstance(this);
		photoRepository = chatManager.getPhotoRepository();

		setContentView(R.layout.sdk_activity_photo_album);
		// Without a "max_num" extra the picker limit is 9, and "from" defaults to false; both go
		// to the picker unchanged.
		maxNum = getIntent().getIntExtra("max_num", 9);
		fromFlag = getIntent().getBooleanExtra("from", false);
		findViews();
		initAdapter();
		bindListeners();
	}

	@Override
	protected boolean onBackKey() {
		closePage();
		return super.onBackKey();
	}

	private void bindListeners() {
		pageHeadBar.setLeftBtnOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				closePage();
			}
		});

		adapter.setOnAlbumClickListener(new AlbumListAdapter.OnAlbumClickListener() {
			@Override public void onAlbumClick(int index) {
				Album album = adapter.getAlbum(index);
				LinkedList<Photo> albumPhotos = album.getPhotos();
				// newest first
				Collections.sort(albumPhotos, new Comparator() {
					@Override
					public int compare(Object o1, Object o2) {
						return compareItems((Photo) o1, (Photo) o2);
					}

					public int compareItems(Photo object1, Photo object2) {
						// Negating compareTo reverses the natural order, so sort keys 1, 3, 2 end
						// up as 3, 2, 1; the list returned by getPhotos is sorted in place.
						return -object1.getSortKey().compareTo(object2.getSortKey());
					}
				});
				// The photos and album info reach the picker through the shared repository from
				// ChatManager; openPhotoSelect itself receives only the limit and the flag.
				photoRepository.setPhotos(albumPhotos);
				photoRepository.setAlbumInfo(album.getAlbumInfo());
				PhotoLauncher.openPhotoSelect(PhotoAlbumActivity.this, maxNum, fromFlag);
			}
		});


	}

	private void initAdapter() {
		albumManager = AlbumManager.getInstance();
		albumManager.init(getApplicationContext());

		adapter = new AlbumListAdapter(this, albumManager.getAlbums(true) );

		albumList.setAdapter(adapter);

	}

	private void findViews() {
		pageHeadBar = (PageHeadBar) findViewById(R.id.page_head_bar);
		albumList = (ListView) findViewById(R.id.album_list);
	}

}
