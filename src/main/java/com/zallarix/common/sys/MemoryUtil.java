/*
 * Reports memory figures for the Android process and the device: PSS for this process or for a
 * given pid, free device RAM, and total RAM parsed from /proc/meminfo. Units differ by method, so
 * each result must be read in its own unit. The total is read once and then kept in a static field
 * for later calls.
 */
package com.zallarix.common.sys;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class MemoryUtil {
	private static final MemoryUtil instance = new MemoryUtil();
	private static long cachedTotalMemory = 0;

	 public static int getTotalPssMb()
	    {
	        Debug.MemoryInfo memory = new Debug.MemoryInfo();
	        Debug.getMemoryInfo(memory);
	        // getTotalPss is in kilobytes, and integer division truncates to whole megabytes, so
	        // 2047 kB gives 1.
	        return memory.getTotalPss() / 1024;
	    }
	    
    public static int getProcessTotalPss(int pid, Context context)
    {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only one pid is requested, so the result array is read at index 0, and the value is
        // returned in kilobytes without conversion.
        Debug.MemoryInfo memoryInfo = manager.getProcessMemoryInfo(new int[] { pid })[0];
        return memoryInfo.getTotalPss();
    }


	
	public static long getAvailableMemoryMb(Context context){
      ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
      ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
      // When the service is unavailable, outInfo keeps availMem at 0 and the method returns 0.
      if (manager != null) {
		manager.getMemoryInfo(outInfo);
	}

      // availMem is in bytes, so the two divisions give whole megabytes.
      return outInfo.availMem / 1024 / 1024;
    }
	

    public static long getTotalMemory() {
        // Zero means not read yet. A failed read stores -1, which is nonzero, so that -1 is
        // returned on every later call without retrying.
        if (cachedTotalMemory == 0) {
            // Read the total from the first line of /proc/meminfo.

            String line;
            long memTotal = -1;
            FileReader localFileReader = null;

            BufferedReader bufferedReader = null;
            try {
                localFileReader = new FileReader("/proc/meminfo");
                bufferedReader = new BufferedReader(localFileReader, 8192);
                line = bufferedReader.readLine();
                if (line != null) {
                    // A first line such as "MemTotal:  3951520 kB" splits into "MemTotal:",
                    // "3951520" and "kB", so field 1 is the total in kilobytes.
                    String[] trimmedLine = line.split("\\s+");
                    memTotal = Integer.valueOf(trimmedLine[1]).intValue();
                }
                bufferedReader.close();
            } catch(IOException e){
                Log.e("MemorySampler", "getTotalMemory exception = ", e);
            }finally{
                if(localFileReader != null){
                    try {
                        localFileReader.close();
                    } catch (IOException e) {
                        Log.e("MemorySampler", "close localFileReader exception = ", e);
                    }
                }
            }
            cachedTotalMemory = memTotal;
        }
        return cachedTotalMemory;
	}        
	
}
