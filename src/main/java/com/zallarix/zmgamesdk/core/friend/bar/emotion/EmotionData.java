package com.zallarix.zmgamesdk.core.friend.bar.emotion;

import com.zallarix.zmgamesdk.R;

import java.util.Arrays;

/**
 * The built-in emotions. A key is the emotion id typed as "#id" and sent as [2, id]. Each face
 * plays its frames in a loop, each frame held for its delay in 33 ms ticks; an emoji plays an
 * intro first, its repeat count times. The panel shows a face's first frame.
 */
public class EmotionData {

    public static final String[] emotionKeys = {"1", "2", "3", "4", "5", "6", "7", "8"};

    public static final String[] faceNames = emotionKeys;

    public static final int[][] faceFrameIds = {
            {R.drawable.emo_1, R.drawable.emo_1_b},
            {R.drawable.emo_2, R.drawable.emo_2_b},
            {R.drawable.emo_3, R.drawable.emo_3_b},
            {R.drawable.emo_4, R.drawable.emo_4_b},
            {R.drawable.emo_5, R.drawable.emo_5_b},
            {R.drawable.emo_6, R.drawable.emo_6_b},
            {R.drawable.emo_7, R.drawable.emo_7_b},
            {R.drawable.emo_8, R.drawable.emo_8_b}};

    public static final int[][] faceFrameDelays = {
            {15, 15}, {15, 15}, {15, 15}, {15, 15}, {15, 15}, {15, 15}, {15, 15}, {15, 15}};

    public static final int[][] drawableIds = faceFrameIds;

    public static final String[] emojiNames = {"8"};

    public static final int[][] emojiFirstFrameIds = {{R.drawable.emo_8_b, R.drawable.emo_8, R.drawable.emo_8_b}};

    public static final int[][] emojiFirstFrameDelays = {{5, 5, 5}};

    public static final int[] emojiRepeatCounts = {2};

    public static final String defaultFace = "1";

    public static final int maxEmoLength = 1;

    public static boolean containsEmo(String key) {
        return Arrays.asList(emotionKeys).contains(key);
    }

    /**
     * The id sent for a key; keys are the ids themselves.
     */
    public static String getEmoIdStr(String key) {
        return key;
    }

    /**
     * The frame of a face the panel shows: its first.
     */
    public static int getImageIndex(String key) {
        return 0;
    }
}
