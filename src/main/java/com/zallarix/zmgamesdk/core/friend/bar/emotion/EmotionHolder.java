/*
 * Looks up the drawable for an emotion key and shows it in the cell's ImageView.
 */
package com.zallarix.zmgamesdk.core.friend.bar.emotion;

import android.view.View;
import android.widget.ImageView;

import com.zallarix.zmgamesdk.R;

import java.util.HashMap;

public class EmotionHolder {
	public ImageView emotionImage;

	public EmotionHolder(View view) {
		emotionImage = ((ImageView) view.findViewById(R.id.iv_emotion));
	}

	public void bindEmotion(String emotion) {
		HashMap<String, Integer> png_id_map = new HashMap<String, Integer>();
		for (int i = 0; i < EmotionData.emotionKeys.length; i++) {
			png_id_map.put(EmotionData.emotionKeys[i], i);
		}

		// The row is the key's index in EmotionData.emotionKeys, and the last index wins on
		// duplicates. A key not in that array makes get return null, and unboxing it throws.
		int PageNumber = png_id_map.get(emotion);
		int ImageNumber = EmotionData.getImageIndex(emotion);

		int emo_drawable_id = EmotionData.drawableIds[PageNumber][ImageNumber];
		emotionImage.setImageResource(emo_drawable_id);
	}

}
