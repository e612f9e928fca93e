/*
 * A SurfaceView that passes its surface lifecycle and touch events on to GameActivity. Each time
 * the surface is created or changed it recomputes a safe-area Rect from the gap between the
 * display's usable size and its real size, before it calls the activity. The Rect stores margins
 * rather than coordinates, and the left and right margins are always equal.
 */
package com.selrarix.gameframework;

import android.graphics.Point;
import android.graphics.Rect;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

class GameView extends SurfaceView implements SurfaceHolder.Callback
{
	/**
	 * Holds inset widths per edge, not a screen rectangle; getSafeArea returns this same object,
	 * which later surface callbacks overwrite.
	 */
	Rect 			m_safeArea;
	GameActivity 	m_activity;
	
	public GameView(GameActivity activity)
	{
		super(activity);
		
		m_safeArea = new Rect();
		
		Log.d("keen", "[GameView] New");
		
		m_activity = activity;

		SurfaceHolder holder = getHolder();
        holder.addCallback(this);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
		int orientation = getResources().getConfiguration().orientation;
		
		// Recomputed before the activity is notified so the activity sees margins for the current
		// orientation.
		calculateSafeArea(orientation);

		Log.d("keen", "[GameView] surfaceChanged  format:" + format + "  size:" + width + "x" + height + "  orient:" + orientation);
		
		m_activity.onSurfaceChanged(format, width, height);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		Log.d("keen", "[GameView] surfaceCreated");

		int orientation = getResources().getConfiguration().orientation;
		
		calculateSafeArea(orientation);

		m_activity.onSurfaceCreated();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		Log.d("keen", "[GameView] surfaceDestroyed");

		m_activity.onSurfaceDestroyed();
	}
	
	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		Log.d("keen", "[GameView] onAttachedToWindow");
	}
	
	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		Log.d("keen", "[GameView] onDetachedFromWindow");
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Touch handling is left entirely to the activity, including the return value that marks
		// the event consumed.
		return m_activity.onTouchEvent(event);
	}

	private void calculateSafeArea(int orientation)
	{
		Rect displayRect = new Rect();
		Rect realDisplayRect = getRealDisplayRect();
		
		getDisplay().getRectSize(displayRect);

		// Center the usable area inside the real display when it is smaller
		if(displayRect.left == 0 && displayRect.top == 0)
		{
			if(!displayRect.equals(realDisplayRect))
			{
				// Compound assignment truncates the float result to int. Example: real 2400x1080,
				// usable 0,0,2250,1080 gives left 75 and top 0, while right stays 2250.
				displayRect.left += 0.5f * (realDisplayRect.width() - displayRect.width());
				displayRect.top += 0.5f * (realDisplayRect.height() - displayRect.height());
			}
		}
		
		// Continuing the example, the right margin is 2400 minus 2250, which is 150, and the
		// bottom margin is 0.
		m_safeArea.right = realDisplayRect.right - displayRect.right;
		m_safeArea.bottom = realDisplayRect.bottom - displayRect.bottom;
		m_safeArea.top = displayRect.top;
		m_safeArea.left = displayRect.left;

		int offsetRight = realDisplayRect.right - m_safeArea.right;
		
		// offsetRight is 2400 minus 150, which is 2250, so left stays 75; right is then set to 75
		// as well, so the horizontal margins match.
		m_safeArea.left = Math.min(m_safeArea.left, offsetRight);
		m_safeArea.right = m_safeArea.left;
	}

	public Rect getSafeArea()
	{
		return m_safeArea;
	}
	
	public Rect getRealDisplayRect()
	{
		Point realSize = new Point();
		// getRealSize gives the full physical size, including areas that getRectSize leaves out.
		getDisplay().getRealSize(realSize);

		Rect realDisplayRect = new Rect();
		realDisplayRect.left = 0;
		realDisplayRect.top = 0;
		realDisplayRect.right = realSize.x;
		realDisplayRect.bottom = realSize.y;

		return realDisplayRect;
	}
}
