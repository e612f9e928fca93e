/*
 * Collects paths and settings from a running activity into public fields that Native.create
 * receives. It gathers the slash-form activity class name, the cache and files directories, an
 * optional "hostaddress" intent extra and the APK path. With a null activity every field keeps its
 * default, and graphicsApi and obbFileName are never changed here.
 */
package com.selrarix.gameframework;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public final class GameActivityParameters
{
	public GraphicsApi 	graphicsApi			= GraphicsApi.DontCare;
	public Activity 	gameActivity		= null;
	public String		saveGameDir			= "";
	public String  		cacheDir			= "";
	public String  		gameActivtyClassName= "";
	public String  		hostAddress 		= "";
	public String  		obbFileName 		= "";
	public String  		apkPath 			= "";
	public GameActivityParameters(Activity activity)
	{
		this.gameActivity = activity;

		if(activity != null)
		{
			try
			{
				// Before the activity has a base context this call throws NullPointerException,
				// which becomes a RuntimeException that names the required call order.
				activity.getApplicationContext();
			}
			catch(NullPointerException e)
			{
				throw new RuntimeException("GameActivityParameters must be initialized in or after onCreate has been called in the activity");
			}

			// Slash form of the class name, e.g. "com.selrarix.Game" becomes
			// "com/selrarix/Game", as JNI class lookup expects.
			gameActivtyClassName = activity.getClass().getCanonicalName().replace(".", "/");

			cacheDir = activity.getCacheDir().toString();
			saveGameDir = activity.getFilesDir().getAbsolutePath();

			Intent intent = activity.getIntent();
			Bundle extras = intent.getExtras();
			// With no extras, or no "hostaddress" key, hostAddress stays the empty string.
			if (extras != null)
			{
				if (extras.containsKey("hostaddress"))
				{
					hostAddress = extras.getString("hostaddress");
				}
			}
			
			PackageManager packMngr = activity.getPackageManager();
			ApplicationInfo applicationInfo;
			try
			{
				// Flags 0 request no extra metadata; only sourceDir is read below.
				applicationInfo = packMngr.getApplicationInfo(activity.getPackageName(), 0);
			}
			catch(PackageManager.NameNotFoundException e)
			{
				// A missing package becomes an unchecked exception, so construction fails instead
				// of leaving apkPath empty.
				throw new RuntimeException("Unable to locate APK path");
			}
			
			// sourceDir is the full path to the installed base APK file.
			apkPath = applicationInfo.sourceDir;
		}
	}
}
