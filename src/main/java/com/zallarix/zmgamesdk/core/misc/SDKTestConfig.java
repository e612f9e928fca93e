/*
 * Reads test switches from a key=value file in the CONFIG directory into public static fields.
 * load first rebuilds the handler table. It then applies each line that is not blank and does not
 * start with #, as long as its key has a handler. Unknown keys and lines without '=' are ignored,
 * and a missing file leaves the defaults.
 */
package com.zallarix.zmgamesdk.core.misc;

import com.zallarix.zmgamesdk.core.misc.collect.HashList;
import com.zallarix.zmgamesdk.core.misc.log.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

public class SDKTestConfig {
    public static boolean friendMenu = false;
    public static boolean friendMenuAnim = false;
    private static String cachedValue = "";
    public static boolean testSafe = false;
    public static int friendMenuWidth = 0;
    public static int friendMenuWidthHide = 0;
    public static boolean testArchive = true;
    private static HashList<String, ConfigListener> handlers;

    public static void load(){
    	registerHandlers();
    	File fi = new File(FileUtils.getDirectory("CONFIG") + "file_config.cfg");
    	
        if(fi.exists()) {
        	try {
            	FileReader fr = new FileReader(fi);
            	BufferedReader br = new BufferedReader(fr);
            	
            	String line = "";
            	while((line = br.readLine()) != null) {
            		line = line.trim();
            		if(line.startsWith("#") || line.length() == 0) {
            			continue;
            		}
            		// Only the first two pieces are used. "friendmenuwidth=120" sets the width to
            		// 120, "a=b=c" passes just "b", and "key=" splits into one piece and is
            		// skipped.
            		String[] res = line.split("=");
            		if(res.length >= 2) {
            			applyLine(res);
            		}
            	}
            	br.close();
        	} catch(Exception e) {
                e.printStackTrace();
                Logger.error("SDKTestConfig init: Exception: " + e.getMessage()); 
        	}
        }
    }
    
    private static void registerHandlers() {
		handlers = new HashList<String, ConfigListener>();
		handlers.put("friendmenu", new NoOpConfigListener() {
			public void apply(String data) {
				// Only the exact text "true" turns a flag on. The whole line is trimmed but the
				// value is not, so "friendmenu= true" turns it off.
				friendMenu = "true".equals(data);
			}
		});
		handlers.put("friendmenuanim", new NoOpConfigListener() {
			public void apply(String data) {
				friendMenuAnim = "true".equals(data);
			}
		});
		handlers.put("sTestSafe", new NoOpConfigListener() {
			public void apply(String data) {
				testSafe = "true".equals(data);
			}
		});
		handlers.put("sTestArchive", new NoOpConfigListener() {
			public void apply(String data) {
				testArchive = "true".equals(data);
			}
		});
		handlers.put("friendmenuwidth", new NoOpConfigListener() {
			public void apply(String data) {
				try {
					// A value that is not a number is logged at debug level, and the previous
					// width stays.
					friendMenuWidth = Integer.parseInt(data);
				} catch (Exception e) {
					Logger.debug("friendmenuwidth data =" + data + ",e=" + e.getMessage());
				}
			}
		});
		handlers.put("friendmenuwidthhide", new NoOpConfigListener() {
			public void apply(String data) {
				try {
					friendMenuWidthHide = Integer.parseInt(data);
				} catch (Exception e) {
					Logger.debug("friendmenuwidth data =" + data + ",e=" + e.getMessage());
				}
			}
		});
	}
	
	/**
	 * The handler is looked up by the text before the first '='; values for keys with no handler
	 * are dropped.
	 */
	private static void applyLine(String[] strs) {
		if (handlers != null) {
			ConfigListener cls = handlers.get(strs[0]);
			if (cls != null) {
				cls.apply(strs[1]);
			}
		}
	}
	
	private interface ConfigListener {
		void apply(String data);
	}
	
	/**
	 * Base class whose apply does nothing; each registered handler is an anonymous subclass that
	 * overrides it.
	 */
	private static class NoOpConfigListener implements ConfigListener {
		public void apply(String data) {}
	}
}
