/*
 * Builds, inside a given container, a vertical layout holding a grid of every built-in emotion and
 * a delete button below it, then hides the container until setHeight shows it. The current
 * listener, replaceable through setListener, is the chat bar that both buttons act on; with none
 * set, taps do nothing. Touches on the grid go to an EmotionPreview, and a long press on an
 * emotion starts its drag.
 */
package com.zallarix.zmgamesdk.core.friend.bar.emotion;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zallarix.zmgamesdk.R;
import com.zallarix.zmgamesdk.core.friend.bar.CCEditText;

import java.util.Arrays;

/**
 * The emotion grid of a chat bar, shown in the given view with a delete key below it. A tap types
 * the emotion's "#id" at the cursor of the bar's text; a long press previews it while the finger
 * moves over the grid.
 */
public class EmotionPanel {
    private final View container;
    private EmotionPanelListener listener = null;

    public EmotionPanel(View container) {
        // Must be a ViewGroup, as the cast below requires, and must already have layout params for
        // setHeight to change.
        this.container = container;
        EmotionPage page = new EmotionPage();
        EmotionAdapter adapter = new EmotionAdapter(Arrays.asList(EmotionData.emotionKeys));
        page.setAdapter(adapter);
        GridView gridView = (GridView) page.getPageView().findViewById(R.id.gv);
        // The preview is bound to the grid so it can follow the finger across its items.
        final EmotionPreview preview = new EmotionPreview(gridView);
        gridView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The preview's return value decides whether the touch is consumed or the grid
                // still gets it for taps and long presses.
                return preview.onTouch(v, event);
            }
        });
        adapter.setEmotionListener(new OnEmotionClickListener() {
            @Override
            public void onEmotionClick(EmotionItem item) {
                if (listener != null) {
                    CCEditText editText = listener.getEditText();
                    // getSelectionStart is -1 when the text has no cursor; max clamps that to 0,
                    // so the emotion goes at the start. With the cursor at 3 in "abc", tapping key
                    // 2 gives "abc#2".
                    editText.getText().insert(Math.max(0, editText.getSelectionStart()), "#" + item.getKey());
                }
            }

            @Override
            public void onEmotionLongClick(EmotionItem item, View view) {
                preview.startDrag(item, view);
            }
        });
        ImageView deleteView = new ImageView(container.getContext());
        deleteView.setImageResource(R.drawable.sdk_btn_del_face);
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The panel only forwards the tap; the bar does the deleting.
                    listener.deleteLastChar();
                }
            }
        });
        LinearLayout layout = new LinearLayout(container.getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        // Height 0 with weight 1 gives the grid whatever height the delete key leaves.
        layout.addView(page.getPageView(), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        layout.addView(deleteView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ((ViewGroup) container).addView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Building a panel does not show it; only setHeight does.
        container.setVisibility(View.GONE);
    }

    public void setListener(EmotionPanelListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the panel this high, in pixels.
     */
    public void setHeight(int height) {
        ViewGroup.LayoutParams params = container.getLayoutParams();
        // With 600 px, the face area is 600 px tall and the grid gets 600 px minus the delete
        // key's height.
        params.height = height;
        container.setLayoutParams(params);
        container.setVisibility(View.VISIBLE);
    }

    public void hide() {
        // Hides the whole face area, not just the layout inside it.
        container.setVisibility(View.GONE);
    }
}
