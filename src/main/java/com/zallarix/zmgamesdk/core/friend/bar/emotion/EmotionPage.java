/*
 * Builds one 12-column page of emotions and shows a floating GIF preview while the user drags
 * after a long press. A tap goes through the grid's item-click listener to OnEmotionClickListener.
 * A long press sets isDragging and shows the preview; the grid's touch listener then finds the
 * cell under the finger through the position tag that EmotionAdapter sets. The preview follows the
 * finger from cell to cell and is removed on release or cancel. While it is shown, a
 * MessageHandler redraws it about every 33 ms so the GIF animates.
 */
package com.zallarix.zmgamesdk.core.friend.bar.emotion;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallarix.zmgamesdk.R;
import com.zallarix.zmgamesdk.ZMGameSDK;
import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.chatMsg.misc.GifView;
import com.zallarix.zmgamesdk.core.chatMsg.span.GifSpan;
import com.zallarix.zmgamesdk.core.misc.MessageHandler;
import com.zallarix.zmgamesdk.core.misc.DebugLog;

/**
 * 表情单页的视图
 * 
 */
public class EmotionPage {
	private static final CharSequence placeholderText = "DEFAULT_TEXTVIEW_TEXT";
	private View pageView;
	private BaseAdapter adapter;
	private GridView gridView;
	private RelativeLayout previewLayout = null;
	private TextView previewText = null;
	/**
	 * Key of the emotion being previewed, or null when none is. showPreview does nothing while the
	 * finger stays on this key, and a null key stops the redraw loop.
	 */
	private String previewKey = null;
	private boolean isDragging = false;

	private OnEmotionClickListener listener;

	private MessageHandler ticker;

	public EmotionPage() {

		LayoutInflater mLayoutInflater = (LayoutInflater) ZMGameSDK
				.defaultSDK().getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.pageView = mLayoutInflater.inflate(R.layout.emotion_single_page,
				null);
		this.gridView = (GridView) this.pageView.findViewById(R.id.gv);

		// Runs only on versions newer than HONEYCOMB. With splitting off, a second finger is not
		// dispatched to another cell during a drag.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
			gridView.setMotionEventSplittingEnabled(false);
		}
		gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		gridView.setCacheColorHint(0);
		// 选中Item后设置item的背景为透明色
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gridView.setVerticalScrollBarEnabled(false);

		gridView.setNumColumns(12);

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				if (EmotionPage.this.listener != null
						&& EmotionPage.this.adapter != null) {
					EmotionPage.this.listener
							.onEmotionClick((EmotionItem) EmotionPage.this.adapter
									.getItem(arg2));
				}
			}

		});

		gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				if (EmotionPage.this.adapter != null) {
					// Keeps the parent from taking the following move events, so sliding across
					// cells updates the preview instead of scrolling the container.
					gridView.getParent()
							.requestDisallowInterceptTouchEvent(true);
					EmotionPage.this.isDragging = true;
					EmotionPage.this.showPreview(
							(EmotionItem) EmotionPage.this.adapter
									.getItem(arg2), arg1);
				}

				return false;
			}
		});

		// 长按后手指滑动时更新预览
		gridView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent evt) {

				boolean retValue = false;
				// Off every cell, pointToPosition gives INVALID_POSITION (-1) and getChildAt(-1)
				// returns null, which handleTouch treats as leaving the grid.
				int position = gridView.pointToPosition((int) evt.getX(),
						(int) evt.getY());
				View view = gridView.getChildAt(position);

				if (view == null) {
					retValue = handleTouch(null, view, evt);
				} else {
					Object obj = view.getTag(R.id.tag_emo_position);
					if (obj == null) {
						retValue = handleTouch(null, view, evt);
					} else {
						EmotionItem item = (EmotionItem) gridView.getAdapter()
								.getItem((Integer) obj);
						retValue = handleTouch(item, view, evt);
					}

				}

				// handleTouch always returns false, so the grid still gets each event for its own
				// click and long-press detection.
				return retValue;
			}
		});

		previewLayout = (RelativeLayout) mLayoutInflater.inflate(
				R.layout.emotion_preview, null);

	}

	public View getPageView() {
		return this.pageView;
	}

	public void setAdapter(BaseAdapter adapter) {
		this.adapter = adapter;
		this.gridView.setAdapter(adapter);
	}

	public void setEmotionListener(OnEmotionClickListener listener) {
		this.listener = listener;
	}

	private boolean handleTouch(EmotionItem item, View view, MotionEvent event) {

		// With no emotion under the finger the preview is removed, but isDragging stays set, so
		// moving back onto a cell shows it again.
		if (item == null) {

			ViewGroup vg = (ViewGroup) previewLayout.getParent();
			if (vg != null) {
				hidePreview();
				vg.removeView(previewLayout);

			}
		}

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:

			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:

			hidePreview();
			isDragging = false;

			ViewGroup vg = (ViewGroup) previewLayout.getParent();
			if (vg != null) {

				vg.removeView(previewLayout);

			}

			break;
		case MotionEvent.ACTION_MOVE:

			if (isDragging) {
				// 显示预览图
				showPreview(item, view);
			}

			break;
		}
		return false;
	}

	private void showPreview(EmotionItem item, View view) {
		// A new preview is built only when the key changes. hidePreview clears previewKey, so the
		// same emotion can be previewed again later.
		if (item != null && !item.getKey().equals(previewKey)) {
			previewKey = item.getKey();
			ViewGroup previewViewgroup = (ViewGroup) this.pageView
					.getRootView();
			if (previewViewgroup != null) {

				int[] groudXY = new int[2];
				previewViewgroup.getLocationInWindow(groudXY);

				int[] previewEmotion_cor = new int[2];

				view.getLocationInWindow(previewEmotion_cor);

				int prewidth = (int) view.getResources().getDimension(
						R.dimen.zm_sdk_emo_iv_width);
				int preheigth = (int) view.getResources().getDimension(
						R.dimen.zm_sdk_emo_iv_height);

				ViewGroup.MarginLayoutParams lp = null;

				if (previewViewgroup instanceof FrameLayout) {
					lp = new FrameLayout.LayoutParams(prewidth, preheigth);
				} else if (previewViewgroup instanceof RelativeLayout) {
					lp = new RelativeLayout.LayoutParams(prewidth, preheigth);
				} else {
					lp = new LinearLayout.LayoutParams(prewidth, preheigth);
				}

				// Centres the preview over the cell and raises it by half a cell. A 60 by 60 cell
				// at window (100, 500) with an 80-wide preview gives leftMargin 100 + (60 - 80) /
				// 2 = 90 and topMargin 500 - 30 = 470.
				lp.leftMargin = previewEmotion_cor[0]
						+ (view.getWidth() - prewidth) / 2;
				lp.topMargin = previewEmotion_cor[1]
						- view.getHeight() / 2;

				DebugLog.info("viwegroup is "
						+ previewViewgroup.toString());
				DebugLog.info("previewEmotion x ="
						+ previewEmotion_cor[0] + "; v.width/2="
						+ view.getWidth() / 2 + " ;prewidth/2=" + prewidth
						/ 2);
				DebugLog.info("lp.leftMargin =" + lp.leftMargin);
				// Detached from any earlier parent first, because addView throws when the child
				// already has one.
				ViewGroup vg = (ViewGroup) previewLayout.getParent();
				if (vg != null) {
					vg.removeView(previewLayout);
				}
				previewViewgroup.addView(previewLayout);
				previewLayout.setLayoutParams(lp);

				previewText = (TextView) previewLayout
						.findViewById(R.id.iv_emotion_preview);
				GifView gifv = SDKCore.getInstance().getEmotionManager()
						.getCachedGif(item.getKey());
				GifSpan gs = new GifSpan(gifv);
				SpannableStringBuilder ssb = new SpannableStringBuilder(
						placeholderText);
				ssb.setSpan(gs, 0, placeholderText.length(),
						Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				previewText.setText(ssb);

				startTicker();
			}
		}
	}

	/**
	 * Creates the ticker once. Its callback invalidates the preview text and, while a key is
	 * shown, posts another send() 33 ms later, so redraws repeat about 30 times a second. Calling
	 * removeCallbacks before send keeps a new preview from starting a second loop beside the old
	 * one.
	 */
	private void startTicker() {
		if (ticker == null) {
			ticker = new MessageHandler();
			ticker.setCallback(new MessageHandler.MessageCallback() {

				@Override
				public void handleMessage(int what, int arg1, Object obj) {

					if (previewText != null) {
						previewText.invalidate();
					}

					if (previewKey != null && ticker != null)
						ticker.postDelayed(new Runnable() {

							@Override
							public void run() {
								if (ticker != null)
									ticker.send();
							}
						}, 33);
				}
			});

		}

		ticker.removeCallbacks();
		ticker.send();
	}

	/**
	 * With ticker null, a pending runnable skips its send, which ends the loop. The next preview
	 * then builds a fresh handler.
	 */
	private void hidePreview() {
		if (ticker != null) {
			ticker.removeCallbacks();
			ticker = null;
		}

		previewText = null;
		previewKey = null;
	}

}
