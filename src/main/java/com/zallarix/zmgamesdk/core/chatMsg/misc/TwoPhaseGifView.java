/*
 * Plays an opening animation a set number of times and then switches to a looping one, reusing
 * GifView's timing and frame fields for the loop. loadTwoPhase decodes both frame sets; advance
 * steps only the current phase, and onDraw picks the bitmap for that phase.
 */
package com.zallarix.zmgamesdk.core.chatMsg.misc;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

public class TwoPhaseGifView extends GifView {

	private boolean firstPhase = true;
	private int repeatCount = 1;
	private int playedCount = 0;
	
	private int[] firstPhaseIds = null;
	private int[] firstPhaseDelays = null;
	private Bitmap[] firstPhaseFrames = null;
	private int firstPhaseIndex = 0;
	private int firstPhaseTick = 0;
	
	public TwoPhaseGifView(Context context) {
		super(context);
	}
	
	public void loadTwoPhase(int[] normalIds, int[] normalDelays,
			int[] firstIds, int[] firstDelays, int repeat) {
		firstPhase = true;
		repeatCount = repeat;
		playedCount = 0;
		// A repeat count of zero or less skips the opening phase at once.
		if(playedCount >= repeatCount) {
			firstPhase = false;
		}
		
		load(normalIds, normalDelays);
		
		// load first phase
		firstPhaseIds = firstIds;
		firstPhaseDelays = firstDelays;
		firstPhaseFrames = new Bitmap[firstDelays.length];
		// The opening frames are only decoded if the looping ones were; running out of memory here
		// clears decoded, so nothing draws or advances.
		if(decoded) {
			// decode resources
			Resources res = this.getResources();
			try {
				for(int i = 0; i < firstPhaseIds.length; i++) {
					firstPhaseFrames[i] = BitmapFactory.decodeResource(res, firstPhaseIds[i]);
				}
				decoded = true;
			} catch(OutOfMemoryError e) {
				decoded = false;
			}
		}
		// reset indexes
		firstPhaseIndex = 0;
		firstPhaseTick = 0;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		if(decoded) {
			
			if(scaled) {
				canvas.scale(scale, scale);
			}
			
			if(firstPhase) {
				canvas.drawBitmap(firstPhaseFrames[firstPhaseIndex], 0, 0, null);
			} else {
				canvas.drawBitmap(frames[frameIndex], 0, 0, null);
			}
		}
	}

	@Override
	public void advance() {
		if(decoded) {
			if(System.currentTimeMillis() - lastFrameTime >= 33) {
				// Each early return keeps the loop phase still while the opening phase plays.
				if(firstPhase) {
					// advance tick
					firstPhaseTick++;
					
					if(firstPhaseTick >= firstPhaseDelays[firstPhaseIndex]) {
						// update index and reset tick
						firstPhaseIndex++;
						firstPhaseTick = 0;
					}
					lastFrameTime = System.currentTimeMillis();
					
					// Example: repeat 2 with three one-tick frames ends the opening phase on the
					// sixth tick, and that same tick also steps the loop phase below.
					if(firstPhaseIndex >= firstPhaseIds.length) {
						firstPhaseIndex = 0;
						// record repeat count
						playedCount++;
						if(playedCount >= repeatCount) {
							firstPhase = false;
						} else {
							return;
						}
					} else {
						return;
					}
				}
				
				{
					// advance tick
					frameTick++;
					
					if(frameTick >= frameDelays[frameIndex]) {
						// update index and reset tick
						frameIndex++;
						frameTick = 0;
					}
					
					if(frameIndex >= frameIds.length) {
						frameIndex = 0;
					}
					lastFrameTime = System.currentTimeMillis();
				}
			}
		}
	}
}
