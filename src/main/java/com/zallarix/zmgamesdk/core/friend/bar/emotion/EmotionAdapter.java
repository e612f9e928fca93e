/*
 * Feeds one grid page of emotion keys. A cell is inflated only when no recycled view is offered,
 * keeps an EmotionHolder in its tag, and is rebound on reuse. A tap or long press on a cell
 * reaches the listener given to setEmotionListener as a new EmotionItem.
 */
package com.zallarix.zmgamesdk.core.friend.bar.emotion;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zallarix.zmgamesdk.R;
import com.zallarix.zmgamesdk.ZMGameSDK;

import java.util.List;

/**
 * 单页Gridview的表情适配器
 * 
 */
public class EmotionAdapter extends BaseAdapter {

	private List<String> emotions;
	private LayoutInflater inflater;
	private OnEmotionClickListener listener;

	/**
	 * The list is kept by reference, not copied. The inflater comes from the SDK's current
	 * activity, so that activity must exist when the adapter is built.
	 */
	public EmotionAdapter(List<String> emotions) {
		this.emotions = emotions;
		inflater = ZMGameSDK.defaultSDK().getActivity().getLayoutInflater();
	}

	@Override
	public int getCount() {
		return emotions == null ? 0 : emotions.size();
	}

	public EmotionItem getEmotion(int position) {
		return new EmotionItem(emotions.get(position));
	}

	@Override
	public Object getItem(int arg0) {
		return getEmotion(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		EmotionHolder holder;
		if (null == convertView) {
			convertView = inflater.inflate(R.layout.emoj_history_item, null);
			holder = new EmotionHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (EmotionHolder) convertView.getTag();
		}
		holder.bindEmotion(emotions.get(position));
		// Listeners are set again on every bind because a recycled view would otherwise still
		// report the position of the cell it showed before.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onEmotionClick(new EmotionItem(emotions
							.get(position)));
				}
			}
		});

		convertView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (listener != null) {
					listener.onEmotionLongClick(
							new EmotionItem(emotions.get(position)), v);
				}
				return true;
			}
		});

		// Stored under its own tag key, apart from the holder tag. The grid's touch handling reads
		// it to map a child view back to an adapter position.
		convertView.setTag(R.id.tag_emo_position, position);

		return convertView;
	}

	public void setEmotionListener(OnEmotionClickListener listener) {
		this.listener = listener;
	}
}
