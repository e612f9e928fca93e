/*
 * Runs the native game loop on its own thread. The loop initializes native code, then on each pass
 * checks the destroy flag, updates once a surface resolution is known, runs the callbacks other
 * threads queued, and finishes the activity when native code reports it is done.
 * destroyGameAndWait sets the flag under m_destroyGameObject and blocks until the loop has run the
 * native shutdown sequence and notified it. The thread exits through exitActivity, whether the
 * loop broke or threw.
 */
package com.selrarix.gameframework;

import android.util.Log;

import com.selrarix.base.INativeCallback;

import java.util.concurrent.ConcurrentLinkedQueue;

class GameThread extends Thread implements INativeCallback
{
	GameActivity 										m_activity;
	/**
	 * Native.update is skipped until setSurfaceResolution has run at least once.
	 */
	boolean 											m_hasSurfaceResolution;
	Object 												m_destroyGameObject;
	boolean 											m_destroyGame;
	ConcurrentLinkedQueue<Runnable> 					m_nativeCallbacks;

	GameThread(GameActivity gameActivity)
	{
		m_activity = gameActivity;
		m_hasSurfaceResolution = false; 
		m_destroyGameObject = new Object();
		m_destroyGame = false;
		m_nativeCallbacks = new ConcurrentLinkedQueue<Runnable>();
	}
	
	public void setSurfaceResolution(int width, int height)
	{
		Native.updateResolution(m_activity.getGameFramework(), width, height);
		m_hasSurfaceResolution = true;
	}

	/**
	 * The flag is set and the wait begun without releasing the monitor, and the loop needs that
	 * monitor to read the flag, so the notifyAll cannot come before the wait starts.
	 */
	public void destroyGameAndWait()
	{
		synchronized (m_destroyGameObject)
		{
			m_destroyGame = true;
			
			try
			{
				// An interrupt ends the wait early, possibly before native shutdown is complete.
				m_destroyGameObject.wait();
			}
			catch(InterruptedException ex)
			{
			}
		}
	}

	@Override
	public void run()
	{
		setName("GameThread " + this.getId());
		Log.d("keen", "[GameThread] START");

		try
		{
			Native.initialize(m_activity.getGameFramework());

			for(;;)
			{
				boolean destroyGame;
				synchronized(m_destroyGameObject)
				{
					destroyGame = m_destroyGame;
				}

				if(destroyGame)
				{
					Log.d("keen", "[GameThread] Shutdown");

					Native.startShutdown(m_activity.getGameFramework());

					// Updates keep running after startShutdown until native code reports it is
					// done.
					while(Native.isDone(m_activity.getGameFramework()) == false)
					{
						Native.update(m_activity.getGameFramework());
					}

					Native.shutdown(m_activity.getGameFramework());

					synchronized(m_destroyGameObject)
					{
						m_destroyGameObject.notifyAll();
					}

					break;
				}
				
				if(m_hasSurfaceResolution)
				{
					boolean handled = Native.update(m_activity.getGameFramework());

					// A false return from update posts the activity's unhandled-back-button
					// handling to the UI thread.
					if(!handled)
					{
						m_activity.runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								m_activity.handleUnhandledBackButton();
							}
						});
					}
				}
				
				// Queued callbacks run here on the game thread, after the update, so native calls
				// they make run on the same thread as the update.
				while(m_nativeCallbacks.isEmpty() == false)
				{
					Runnable callback;
					callback = m_nativeCallbacks.poll();
					callback.run();
				}
				
				if(Native.isDone(m_activity.getGameFramework()))
				{
					// The loop keeps running after finish; it stops only once the destroy flag is
					// set or an exception is thrown.
					m_activity.finish();
				}
			}
		}
		catch(Exception ex)
		{
			Log.d("keen", "[GameThread] Exception: " + ex);
		}

		m_activity.exitActivity();
		Log.d("keen", "[GameThread] EXIT");
	}

	@Override
	public void queueCallback(Runnable callback)
	{
		// The concurrent queue lets any thread add callbacks while the game thread drains them.
		m_nativeCallbacks.add(callback);
	}
}
