/*
 * Holds the same drag-to-preview logic as EmotionPage, but for a grid created elsewhere. The
 * caller starts a drag with startDrag and forwards the grid's touch events to onTouch. The drag
 * stays active until an up or cancel event. While it lasts, each move over a cell shows that
 * emotion's GIF in a preview attached to the grid's root view, and a MessageHandler redraws the
 * preview about every 33 ms.
 */
package com.zallarix.zmgamesdk.core.friend.bar.emotion;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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

public class EmotionPreview {
	private static final CharSequence placeholderText = "DEFAULT_TEXTVIEW_TEXT";
	private GridView gridView;
	private RelativeLayout previewLayout = null;
	private TextView previewText = null;
	private String previewKey = null;
	private boolean isDragging = false;

	private MessageHandler ticker;

	public EmotionPreview(GridView gridView) {
		this.gridView = gridView;
		LayoutInflater mLayoutInflater = (LayoutInflater) ZMGameSDK
				.defaultSDK().getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		previewLayout = (RelativeLayout) mLayoutInflater.inflate(
				R.layout.emotion_preview, null);
	}

	public void startDrag(EmotionItem item, View view) {
		// Asks the grid's parent not to intercept the following moves, so they reach onTouch
		// instead of scrolling the container.
		gridView.getParent().requestDisallowInterceptTouchEvent(true);
		this.isDragging = true;
		showPreview(item, view);
	}

	/**
	 * Returns false in every case, so the caller's touch listener leaves the event to the grid as
	 * well.
	 */
	public boolean onTouch(View v, MotionEvent evt) {
		boolean retValue = false;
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
				// The grid's adapter must be an EmotionAdapter here; any other adapter makes this
				// cast throw ClassCastException.
				EmotionAdapter emoAdapter = (EmotionAdapter) gridView
						.getAdapter();
				EmotionItem item = emoAdapter.getEmotion(position);
				retValue = handleTouch(item, view, evt);
			}

		}

		return retValue;
	}

	private boolean handleTouch(EmotionItem item, View view, MotionEvent event) {

		// Off every cell the preview is removed but the drag stays active, so returning to a cell
		// shows it again.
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
		// Nothing is rebuilt while the finger stays on the same key. hidePreview clears
		// previewKey, so a later drag shows the emotion again.
		if (item != null && !item.getKey().equals(previewKey)) {
			previewKey = item.getKey();
			ViewGroup previewViewgroup = (ViewGroup) this.gridView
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

				// Centres the preview over the cell and places it a full cell higher. A 60 by 60
				// cell at window (100, 500) with an 80-wide preview gives leftMargin 90 and
				// topMargin 500 - 60 = 440.
				lp.leftMargin = previewEmotion_cor[0]
						+ (view.getWidth() - prewidth) / 2;
				lp.topMargin = previewEmotion_cor[1]
						- view.getHeight();

				DebugLog.info("viwegroup is "
						+ previewViewgroup.toString());
				DebugLog.info("previewEmotion x ="
						+ previewEmotion_cor[0] + "; v.width/2="
						+ view.getWidth() / 2 + " ;prewidth/2=" + prewidth
						/ 2);
				DebugLog.info("lp.leftMargin =" + lp.leftMargin);
				// Detached from any old parent first, because addView throws when the child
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
	 * Calling removeCallbacks before send keeps only one redraw loop running when a new key is
	 * shown while the old loop is still scheduled.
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
	 * Setting ticker to null stops the loop, because the delayed runnable sends only while ticker
	 * is non-null.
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
