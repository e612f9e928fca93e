/*
 * Contract for a frame-based animation that can be stepped and drawn onto a canvas.
 */
package com.zallarix.zmgamesdk.core.chatMsg.misc;

import android.graphics.Canvas;

public interface GifDrawable {
	public void drawFrame(Canvas canvas);
	public void advance(); 
	public int getGifWidth();
	public int getGifHeight();
}
