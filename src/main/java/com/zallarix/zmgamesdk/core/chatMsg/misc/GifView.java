/*
 * Plays an animation from a list of drawable resource ids, decoding every frame into a bitmap up
 * front in load. Each call to advance, gated to at most once per 33 ms, counts a tick, and a frame
 * stays current until its tick count reaches its entry in the delays array. onDraw draws the
 * current frame, scaled when setScale was called, and onMeasure sizes the view from the first
 * frame. If decoding runs out of memory the view draws nothing and measures to its padding.
 */
package com.zallarix.zmgamesdk.core.chatMsg.misc;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.View;

import com.zallarix.zmgamesdk.core.misc.log.Logger;

public class GifView extends View implements GifDrawable {

	boolean decoded = false;
	boolean paused = false;
	int rawWidth = -1;
	int rawHeight = -1;
	long lastFrameTime = 0;
	
	float scale = 1.0f;
	boolean scaled = false;

	int[] frameIds = null;
	int[] frameDelays = null;
	Bitmap[] frames = null;
	int frameIndex = 0;
	int frameTick = 0;
	
	private Context context;
	
	public GifView(Context context) {
		super(context);
		this.context = context;
	}
	
	public void load(int[] ids, int[] delays) {
		frameIds = ids;
		frameDelays = delays;
		
		frames = new Bitmap[delays.length];
		// decode resources
		Resources res = this.getResources();
		try {
			for(int i = 0; i < frameIds.length; i++) {
				frames[i] = BitmapFactory.decodeResource(res, frameIds[i]);
			}
			decoded = true;
		} catch(OutOfMemoryError e) {
			decoded = false;
			Logger.error("GifViewNew init OutOfMemoryError:" + e.getMessage());
		}
		// Size comes from the first frame; after a failed decode it is zero.
		if(decoded) {
			rawWidth = frames[0].getWidth();
			rawHeight = frames[0].getHeight();
		} else {
			rawWidth = 0;
			rawHeight = 0;
		}
		// reset indexes
		frameIndex = 0;
		frameTick = 0;
		lastFrameTime = System.currentTimeMillis();
	}
	
	public Bitmap getFirstFrame() {
		if(frames != null && frames.length > 0) {
			return frames[0];
		}
		return null;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		if(decoded) {
			if(scaled) {
				canvas.scale(scale, scale);
			}
			canvas.drawBitmap(frames[frameIndex], 0, 0, null);
		}
	}

	@Override
	public void drawFrame(Canvas canvas) {
		draw(canvas);
	}

	public void setPaused(boolean paused) {
		this.paused = paused;
	}

	@Override
	public void advance() {
		if(decoded) {
			if(System.currentTimeMillis() - lastFrameTime >= 33) {
				// advance tick
				frameTick++;
				
				// Delays count ticks: a delay of 3 holds a frame for three ticks, about 99 ms or
				// more.
				if(frameTick >= frameDelays[frameIndex]) {
					// update index and reset tick
					frameIndex++;
					frameTick = 0;
				}
				
				// Wraps to the first frame, so the animation loops forever.
				if(frameIndex >= frameIds.length) {
					frameIndex = 0;
				}
				lastFrameTime = System.currentTimeMillis();
			}
		}
	}
	
	public int getPicIndex() {
		return frameIndex;
	}

	@Override
	public int getGifWidth() {
		return (int)(rawWidth * scale);
	}

	@Override
	public int getGifHeight() {
		return (int)(rawHeight * scale);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int left = getPaddingLeft();
		int right = getPaddingRight();
		int top = getPaddingTop();
		int bottom = getPaddingBottom();
		
		// Example: a 48 px frame at scale 1.5 gives 72, plus 4 px padding each side, 80.
		int w = (int)(rawWidth * scale);
		int h = (int)(rawHeight * scale);
		
		w += left + right;
		h += top + bottom;
		
		w = Math.max(w, getSuggestedMinimumWidth());
		h = Math.max(h, getSuggestedMinimumHeight());
		
		setMeasuredDimension(resolveSize(w, widthMeasureSpec)
				, resolveSize(h, heightMeasureSpec));
	}
	
	public void setScale(float scale) {
		// Scale is clamped to at least 0.8, so setScale(0.5) uses 0.8.
		this.scale = Math.max(0.8f, scale);
		this.scaled = true;
	}
}
