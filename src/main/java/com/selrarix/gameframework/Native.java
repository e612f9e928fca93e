/*
 * Loads the "keengame" native library when the class is initialized and declares the native entry
 * points. Most of them take the long handle that create returns, and GameThread passes that handle
 * back to every later call. Calling load does nothing except force class initialization, and so
 * the library load. getPreferredLanguage is the only method with Java code, and it turns the
 * default locale into a language tag.
 */
package com.selrarix.gameframework;

import java.util.Locale;

public class Native
{
	static
	{
		System.loadLibrary("keengame");
	}
	
	/**
	 * Empty on purpose: the call only makes the static block, and so loadLibrary, run.
	 */
	public static void load()
	{
	}

	public static String getPreferredLanguage()
	{
		Locale locale = Locale.getDefault();
	    // Locale.toString gives language_COUNTRY, e.g. "es_US", which the chain below maps to
	    // "es-MX".
	    String language = locale.toString();
		
	    // Some language regions map to their own language tag; all others fall back to the plain language
	    
		return
				locale.equals(Locale.UK) ? 		"en-GB" :
				language.equals("pt_PT") ? 		"pt-PT"	:
				language.equals("es_MX") ? 		"es-MX"	:
				language.equals("es_US") ? 		"es-MX"	:
												locale.getLanguage();
	}

	public static native void initialize(long instance);
	/**
	 * GameThread treats a false return as an unhandled back button and hands it to the activity.
	 */
	public static native boolean update(long instance);
	public static native void surfaceCreated(long instance, Object nativeWindow);
	public static native void surfaceChanged(long instance);
	public static native void updateResolution(long instance, int width, int height);
	public static native void startShutdown(long instance);
	public static native void surfaceDestroyed(long instance);
	public static native void shutdown(long instance);
	
	public static native void vblankInterrupt(long instance);

	// text input
	public static native void confirmVirtualKeyboardInput();
	public static native void updateVirtualKeyboardHeight(long instance, int height);

	/**
	 * Returns the handle that every instance-taking method here expects.
	 */
	public static native long create(GameActivityParameters parameters);
	public static native void destroy(long instance);
	public static native void fillAudioBuffer(long instance, short[] buffer);
	
	// events that come from the activity lifecycle
	public static native void onPause(long instance);
	public static native void onResume(long instance);
	public static native void onDestroy(long instance);
	public static native void onSaveInstanceState(long instance);

	// touch input
	public static native void touchStart(long instance, float x, float y, int pointerId);
	public static native void touchMove(long instance, float x, float y, int pointerId);
	public static native void touchEnd(long instance, int pointerId);
	public static native void touchCancel(long instance, int pointerId);

	// user inputs
	public static native void handleBackButton(long instance);
	public static native void handleMenuButton(long instance);	
	
	// system inputs
	public static native void setScreenDpi(long instance, float xdpi, float ydpi);
	public static native void setGcmToken(long instance, String token);
	/**
	 * GameThread polls this both to end shutdown and to finish the activity.
	 */
	public static native boolean isDone(long instance);
	public static native void memoryWarningReceived(long instance);

	public static native void traceError(String error);
}
