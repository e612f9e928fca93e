/*
 * Static debug helpers that pass objects or strings to TagLogger under one fixed tag while the
 * private stackTraceEnabled flag is set. They can also print part of the current thread's stack to
 * the Android debug log.
 */
package com.zallarix.zmgamesdk.core.misc.log;

import android.util.Log;

public class DebugStackLogger {
    /**
     * Gates only info and debug; logStackTrace prints whatever its value.
     */
    private static boolean stackTraceEnabled = true;
    public static boolean enabled = true;

    public static void info(Object obj){
           if(stackTraceEnabled){
               TagLogger.info("rroe", 1, obj);
           }
    }

    public static void debug(Object obj){
        if(stackTraceEnabled){
            TagLogger.debug("rroe", 1, obj);
        }
    }

    public static void info(String str){
        if(stackTraceEnabled){
            TagLogger.info("rroe", 1, str);
        }
    }

    public static void logStackTrace(String tag){
        StackTraceElement[] stacks = Thread.currentThread().getStackTrace();
        // Entries are printed from index 3 up to index 10, so at most eight; a 6-entry stack
        // prints only indexes 3 to 5.
        int length = stacks.length > 11 ? 11 : stacks.length;
        for(int i = 3; i < length; i++){
            Log.d("rroe", tag + ": " + "stacks[" + i + "] className= " + stacks[i].getClassName() + ", method= " + stacks[i].getMethodName() + ", line= " + stacks[i].getLineNumber());
        }
    }

}
