/*
 * Passes info and debug output to TagLogger under one fixed tag. Each method is gated by the
 * private enabled flag.
 */
package com.zallarix.zmgamesdk.core.misc.log;

public class ToggleLogger {

    private static boolean enabled = true;

    public static void info(Object obj){
           if(enabled){
               TagLogger.info("jdoe", 1, obj);
           }
    }

    /**
     * A lone String argument resolves to info(String) below, not to this varargs overload.
     */
    public static void info(String format, Object... args){
        if(enabled){
            TagLogger.info("jdoe", 1, format, args);
        }
    }

    public static void debug(Object obj){
        if(enabled){
            TagLogger.debug("jdoe", 1, obj);
        }
    }
    /**
     * Same output as info(Object).
     */
    public static void info(String str) {
        if(enabled){
            TagLogger.info("jdoe", 1, str);
        }

    }

}
