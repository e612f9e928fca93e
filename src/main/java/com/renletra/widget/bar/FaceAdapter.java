/*
 * Lays out every emoticon from the shared EmoticonManager into pages of 21 cells for a paged grid:
 * 20 faces followed by a delete cell, with the last page padded by blank cells before its delete
 * cell. Each cell is a FaceItem whose type code decides how FaceViewHolder draws it. Delete, send
 * and blank cells get a fixed drawable, and faces get the emoticon's current image, decoded and
 * scaled up twice. The click listener switches on the same type codes.
 */
package com.renletra.widget.bar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.view.View;
import android.widget.ImageView;

import com.zallarix.zmgamesdk.R;
import com.renletra.album.PhotoFolder;
import com.renletra.emoticon.EmoticonManager;
import com.renletra.widget.BarItem;
import com.renletra.widget.BaseListAdapter;
import com.renletra.widget.BaseViewHolder;
import com.renletra.widget.ItemClickListener;

import java.util.ArrayList;

public class FaceAdapter extends BaseListAdapter
{
	EmoticonManager emoticonManager;

	public FaceAdapter(Context context)
	{
		super(context);

		emoticonManager = EmoticonManager.getInstance(context);
		ArrayList<BarItem> faces = new ArrayList<BarItem>();
		// count is the number of cells already used on the current page. Once it reaches 20, the
		// page is closed with a delete cell and the current face opens the next page, so count
		// restarts at 1, not 0.
		int count = 0, page = 0;

		// 每页20个表情，末尾为删除按钮
		for (int i = 0; i < emoticonManager.getEmoticons().getCount(); i++)
		{
			if (count == 20)
			{
				faces.add(new FaceItem(FaceAdapter.FaceItem.DEL, null));
				page++;
				count = 1;
				faces.add(new FaceItem(FaceAdapter.FaceItem.FACE, (PhotoFolder)emoticonManager.getEmoticons().getItem(i)));
			}
			else
			{
				faces.add(new FaceItem(FaceAdapter.FaceItem.FACE, (PhotoFolder)emoticonManager.getEmoticons().getItem(i)));
				count++;
			}
		}
		// 用空白补齐最后一页
		for (int i = count; i < 21; i++)
		{
			if (i == 20)
				faces.add(new FaceItem(FaceAdapter.FaceItem.DEL, null));
			else
				faces.add(new FaceItem(FaceAdapter.FaceItem.BLANK, null));
		}
		// 7 times 3 equals the 21 cells each page was built with above.
		setPageItems(7, 3, faces, 1);
		setOnItemClickListener(new ItemClickListener()
		{

			@Override
			public void onItemClick(BarItem barItem)
			{
				FaceItem faceItem = (FaceItem)barItem;
				switch (faceItem.getType())
				{
					case FaceAdapter.FaceItem.FACE:
						break;
					case FaceAdapter.FaceItem.DEL:
						break;
					case FaceAdapter.FaceItem.SEND:
						break;
				}
			}

		});
	}

	/**
	 * Only valid for FACE items, because delete, send and blank items are built with a null
	 * emoticon.
	 */
	public String getFaceText(FaceItem faceItem)
	{
		return faceItem.emoticon.folderName;
	}

	@Override
	public BaseViewHolder createViewHolder(View convertView)
	{
		return new FaceViewHolder(convertView);
	}

	@Override
	public int getItemLayoutId()
	{
		return R.layout.sdk_face_item;
	}

	class FaceViewHolder extends BaseViewHolder
	{

		private ImageView faceView = null;

		public FaceViewHolder(View convertView)
		{
			super(convertView);
			this.faceView = ((ImageView)convertView.findViewById(R.id.face));
		}

		@Override
		public void bindItem(BarItem barItem)
		{
			FaceItem faceItem = (FaceItem)barItem;
			switch (faceItem.getType())
			{
				case FaceAdapter.FaceItem.DEL:
					this.faceView.setImageResource(R.drawable.sdk_btn_del_face);
					break;
				case FaceAdapter.FaceItem.SEND:
					this.faceView.setImageResource(R.drawable.sdk_send_face);
					break;
				case FaceAdapter.FaceItem.BLANK:
					this.faceView.setImageResource(R.drawable.sdk_blank_face);
					break;
				case FaceAdapter.FaceItem.FACE:
					// Decodes the emoticon's current image bytes on every bind, then doubles width
					// and height with filtering. When decoding yields null, nothing is set on the
					// view.
					Bitmap bm = BitmapFactory.decodeByteArray(faceItem.emoticon.getCurrentImage().data, 0, faceItem.emoticon.getCurrentImage().data.length);
					if (bm != null)
					{
						Matrix matrix = new Matrix();
						matrix.postScale(2, 2);
						Bitmap toDraw = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
						if (toDraw != null)
							this.faceView.setImageBitmap(toDraw);
					}
			}
		}
	}

	class FaceItem extends BarItem
	{

		/**
		 * Type codes set by the adapter and read back by the view holder and the click listener.
		 * Only FACE items carry an emoticon.
		 */
		static final int FACE = 0;
		static final int DEL = 1;
		static final int SEND = 2;
		static final int BLANK = 3;

		PhotoFolder emoticon;
		private int type = FACE;

		public FaceItem(int type, PhotoFolder emoticon)
		{
			this.type = type;
			this.emoticon = emoticon;
		}

		public PhotoFolder getEmoticon()
		{
			return emoticon;
		}

		public int getType()
		{
			return type;
		}
	}
}
