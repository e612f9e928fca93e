/*
 * Thin wrappers over android.util.Log. Every method except debugWithTag logs under the fixed tag
 * "uploadSDK", and debugWithTag uses the caller's string as the tag.
 */
package com.zallarix.common.sys;

import android.util.Log;

public class UploadLog {

	public static void debugWithTag(String className,String str) {
			Log.d(className, str );
	}
	
    public static void debug(String str) {
    	Log.d("uploadSDK", str );
    }

    public static void error(String str) {
    	Log.e("uploadSDK", str );
    }

    public static void warn(String str) {
        Log.w("uploadSDK", str );
    }
    
    public static void info(String str) {
        Log.i("uploadSDK", str );
    }

    public static void debugLog(String  str){
    	
    	Log.d("uploadSDK", str );
    }
    
    
    
}
