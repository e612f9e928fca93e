/*
 * Plays one music track through a single MediaPlayer. play tries an asset first, then a file in
 * the app's "extra-packages" directory, then the fallback asset. Loading prepares asynchronously,
 * and onPrepared seeks to any saved position, starts playback and applies looping. onPause
 * releases the player and saves the position, and onResume builds a new player with the remembered
 * volume; sound returns only on the next play call, which resumes at that position. The static
 * methods act on the most recently constructed instance.
 */
package com.selrarix.gameframework;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.File;
import java.io.IOException;

class MusicPlayer implements MediaPlayer.OnPreparedListener
{
	private Context 		m_context;
    private MediaPlayer 	m_player;
	/**
	 * Kept so a player rebuilt in onResume gets the same volume, and set even while no player
	 * exists.
	 */
	private float 			m_volume = 1.0f;
	/**
	 * Saved by onPause and used once by the next onPrepared, which then resets it to 0.
	 */
	private int 			m_lastPositionInFile = 0;
	/**
	 * True from prepareAsync until onPrepared, stop or onPause, so isPlaying reports true while a
	 * track is still loading.
	 */
	private boolean 		m_isPreparing = false;
	private boolean			m_isLooping = false;
	
	private static MusicPlayer s_instance;

	public MusicPlayer(Context context)
	{
		m_context 		= context;
		s_instance 		= this;
        m_player 		= new MediaPlayer();

        m_player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        
        m_lastPositionInFile = 0;
	}
	
    public void play(String filename, String fallbackFilename, boolean looping)
    {
		// Between onPause and onResume the player is null and play does nothing.
		if(m_player != null)
		{
			m_isLooping = looping;
			
			// Short-circuit: the extra-packages file is tried only when the asset load fails.
			if(loadFromAssets(filename) || loadFromFile(filename))
			{
			}
			else
			{
				Log.e("keen", "MusicPlayer: Failed to play file " + filename);
				// The fallback is tried only from assets; a null fallback skips it.
				if (fallbackFilename != null && loadFromAssets(fallbackFilename) == false)
				{
					Log.e("keen", "MusicPlayer: Failed to play fallback file " + fallbackFilename);
				}
			}
		}
    }
    
    private boolean loadFromAssets(String filename)
    {
        AssetFileDescriptor assetItem = null;
        
        try
        {
        	// Reset returns the player to its idle state, where setDataSource is allowed.
        	m_player.reset();
        	assetItem = m_context.getAssets().openFd(filename);

        	if (assetItem == null)
        		return false;
            
        	m_player.setDataSource(assetItem.getFileDescriptor(), assetItem.getStartOffset(), assetItem.getLength());
        	// MediaPlayer allows the descriptor to be closed as soon as setDataSource returns.
        	assetItem.close();
        	m_player.setOnPreparedListener(this);
        	m_player.prepareAsync();
        	m_isPreparing = true;
            return true;
        }
        catch (IOException ex)
        {
        	// openFd throws for a missing asset and for an asset stored compressed, and both cases
        	// report failure so the next source is tried.
        	if (assetItem != null)
        	{
        		try { assetItem.close(); } catch (IOException closeEx) { }
        	}
        	return false;
        }
    }

	@Override
	public void onPrepared(MediaPlayer mp)
	{
		Log.i("keen", "MusicPlayer: onPrepared");
    	// Seeks on the same player that mp refers to; the saved position is applied once, then
    	// cleared.
    	m_player.seekTo(m_lastPositionInFile);
    	m_lastPositionInFile = 0;
    	m_isPreparing = false;

		try
		{
			mp.start();
			mp.setLooping(m_isLooping);
		}
		catch(Exception e)
		{
			Log.e("keen", "[MusicPlayer] onPrepared caused an unexpected exception!");
			e.printStackTrace();
			
			// On failure the player goes back to idle; m_isPreparing is already false, so
			// isPlaying reports false.
			m_player.reset();
		}
	}

	private boolean loadFromFile(String filename)
	{
        String extraPackagesDir = m_context.getDir("extra-packages", Context.MODE_PRIVATE).getAbsolutePath();

        try
        {
        	m_player.reset();
        	// The path is the extra-packages directory plus "/" plus the file name, and a missing
        	// file returns false without throwing.
        	File srcFile = new File(extraPackagesDir + "/" + filename);
        	if(srcFile.exists())
        	{
        		m_player.setDataSource(extraPackagesDir + "/" + filename);
        		m_player.setOnPreparedListener(this);
        		m_player.prepareAsync();
        		m_isPreparing = true;
        		return true;
        	}
        	else
        		return false;
        }
        catch (IOException ioe)
        {
        	return false;
        }
	}

	public void stop()
    {
		Log.i("keen", "MusicPlayer: stop playback");

		if(m_player != null)
			m_player.reset();
		
		m_isPreparing = false;
    }
    
    public boolean isPlaying()
    {
        return m_player != null && (m_player.isPlaying() || m_isPreparing == true);
    }
    
    public void setVolume(float volume)
    {
        // With no player the volume is only stored, and onResume applies it.
        if (m_player != null && volume != m_volume)
        {
        	m_player.setVolume(volume, volume);
        }

        m_volume = volume;
    }
    
    public void onPause()
    {
    	Log.i("keen", "MusicPlayer: onPause");

    	if(m_player != null)
    	{
    		// The position is read before release, since a released player can no longer report
    		// it.
    		m_lastPositionInFile = m_player.getCurrentPosition();
    		// Releasing frees the native player; onResume must create a new one before play works
    		// again.
    		m_player.release();
    		m_player = null;
    		m_isPreparing = false;
    	}
    }

    public void onResume()
    {
    	Log.i("keen", "MusicPlayer: onResume");

    	if(m_player == null)
    	{
		    m_player = new MediaPlayer();
		    m_player.setAudioStreamType(AudioManager.STREAM_MUSIC);
		    m_player.setVolume(m_volume, m_volume);
		    m_isPreparing = false;		    
    	}
    }
    
    public static void staticPlay(String filename, String fallbackFilename, boolean looped)
    {
		// These wrappers need an instance to have been constructed; s_instance is null until then.
		s_instance.play(filename, fallbackFilename, looped);
    }

    public static void staticStop()
    {
		s_instance.stop();
    }

    public static boolean staticIsPlaying()
    {
		return s_instance.isPlaying();
    }

    public static void staticSetVolume(float volume)
    {
		s_instance.setVolume(volume);
    }
}
