/*
 * Receives a tapped emotion, and a long-pressed emotion together with its view.
 */
package com.zallarix.zmgamesdk.core.friend.bar.emotion;

import android.view.View;

public interface OnEmotionClickListener {
	public void onEmotionClick(EmotionItem item);

	public void onEmotionLongClick(EmotionItem item, View view);
}
