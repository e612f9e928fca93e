/*
 * Shows the same album list as PhotoAlbumActivity, but run for a result: tapping an album fills
 * the shared photo repository and starts PhotoSelectForResultActivity with startActivityForResult,
 * and the outcome goes back to whoever started this screen. Leaving by the back key or the header
 * button reports RESULT_CANCELED. A picker result that is not a cancel is passed on and closes
 * this screen too, so the caller gets one answer for the whole album-then-photo flow.
 */
package com.renletra.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.zallarix.zmgamesdk.R;
import com.renletra.adapter.AlbumListAdapter;
import com.renletra.manager.ChatManager;
import com.renletra.misc.AlbumManager;
import com.renletra.misc.Logger;
import com.renletra.model.Album;
import com.renletra.model.Photo;
import com.renletra.selection.PhotoRepository;
import com.renletra.widget.bar.PageHeadBar;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;

public class PhotoAlbumForResultActivity extends BaseActivity {
	private static final String TAG = PhotoAlbumForResultActivity.class.getSimpleName();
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
		// Defaults are 9 for "max_num" and false for "from"; both are copied into the picker
		// intent.
		maxNum = getIntent().getIntExtra("max_num", 9);
		fromFlag = getIntent().getBooleanExtra("from", false);
		findViews();
		initAdapter();
		bindListeners();
	}

	@Override
	protected boolean onBackKey() {
		setResult(Activity.RESULT_CANCELED);
		closePage();
		return super.onBackKey();
	}

	private void bindListeners() {
		pageHeadBar.setLeftBtnOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				setResult(Activity.RESULT_CANCELED);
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
						// Sorts by sort key in descending order, so keys 5, 9, 7 become 9, 7, 5;
						// this changes the list held by the album.
						return -object1.getSortKey().compareTo(object2.getSortKey());
					}
				});
				photoRepository.setPhotos(albumPhotos);
				photoRepository.setAlbumInfo(album.getAlbumInfo());
				Intent intent = new Intent(PhotoAlbumForResultActivity.this, PhotoSelectForResultActivity.class);
				intent.putExtra("max_num", maxNum);
				intent.putExtra("from", fromFlag);
				// The request code comes from the caller's "code" extra and defaults to 3;
				// onActivityResult only acts on codes 3 and 4.
				startActivityForResult(intent, getIntent().getIntExtra("code", 3));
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Example: the picker returns RESULT_OK for request 3, so this screen sets RESULT_OK and
		// closes; on RESULT_CANCELED it stays open so another album can be chosen. Only the result
		// code is passed on, not the data intent.
		if (requestCode == 3 || requestCode == 4) {
			Logger.debug(TAG, "onActivityResult: " + resultCode);
			if (resultCode != Activity.RESULT_CANCELED) {
				setResult(resultCode);
				closePage();
			}
		}
	}

}
