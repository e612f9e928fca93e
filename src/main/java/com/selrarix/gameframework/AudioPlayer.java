package com.selrarix.gameframework;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

/**
 * Streams the game's sound: a thread that has native code fill a buffer of 16-bit stereo PCM and
 * writes it to an AudioTrack, whose blocking write paces the loop. Paused and resumed with the
 * activity; onDestroy ends the thread before the native handle goes away.
 */
class AudioPlayer extends Thread
{
	static final int SAMPLE_RATE = 44100;

	private final long m_gameFramework;
	private final AudioTrack m_track;
	private final short[] m_buffer;
	private boolean m_paused = false;
	private boolean m_running = true;

	AudioPlayer(long gameFramework)
	{
		super("AudioPlayer");
		m_gameFramework = gameFramework;
		int bufferSize = AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT);
		m_track = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_STEREO,
				AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
		m_buffer = new short[bufferSize / 2];
	}

	@Override
	public void run()
	{
		Log.d("keen", "[AudioPlayer] START");
		m_track.play();
		try
		{
			for(;;)
			{
				synchronized(this)
				{
					while(m_paused && m_running)
						wait();
					if(!m_running)
						break;
				}
				Native.fillAudioBuffer(m_gameFramework, m_buffer);
				m_track.write(m_buffer, 0, m_buffer.length);
			}
		}
		catch(InterruptedException ex)
		{
		}
		m_track.release();
		Log.d("keen", "[AudioPlayer] EXIT");
	}

	public synchronized void onPause()
	{
		m_paused = true;
		m_track.pause();
	}

	public synchronized void onResume()
	{
		m_paused = false;
		m_track.play();
		notifyAll();
	}

	/**
	 * Returns once the thread has stopped calling native code.
	 */
	public void onDestroy()
	{
		synchronized(this)
		{
			m_running = false;
			notifyAll();
		}
		try
		{
			join();
		}
		catch(InterruptedException ex)
		{
		}
	}
}
