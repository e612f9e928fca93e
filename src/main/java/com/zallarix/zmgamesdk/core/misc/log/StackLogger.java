/*
 * Works like DebugStackLogger but with its own fixed tag. info goes to TagLogger only while the
 * private enabled flag is set. logStackTrace ignores the flag and prints stack entries 3 through
 * 10 to the Android debug log.
 */
package com.zallarix.zmgamesdk.core.misc.log;

import android.util.Log;

public class StackLogger {

    private static boolean enabled = true;

    public static void info(Object obj){
           if(enabled){
               TagLogger.info("msmith", 1, obj);
           }
    }

    public static void info(String str){
        if(enabled){
            TagLogger.info("msmith", 1, str);
        }
    }

    public static void logStackTrace(String tag){
        StackTraceElement[] stacks = Thread.currentThread().getStackTrace();
        // Capping at 11 limits output to at most eight entries, starting at index 3.
        int length = stacks.length > 11 ? 11 : stacks.length;
        for(int i = 3; i < length; i++){
            Log.d("msmith", tag + ": " + "stacks[" + i + "] className= " + stacks[i].getClassName() + ", method= " + stacks[i].getMethodName() + ", line= " + stacks[i].getLineNumber());
        }
    }

}
