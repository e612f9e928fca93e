/*
 * Chooses cache directories and measures storage space. Paths prefer a shared folder on mounted,
 * writable external storage, then the app's own external files directory, then internal app
 * storage. The size methods use the same mounted check to choose between the external volume and
 * the data partition, and every size is in kilobytes.
 */
package com.zallarix.common.sys;

import android.os.Environment;
import android.os.StatFs;

import com.zallarix.common.feature.GlobalConfig;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;

public class StorageUtil {

	/**
	 * Needs GlobalConfig.context to be set before the first call, since every branch except the
	 * first dereferences it.
	 */
	private static String getUploadCachePath (){

		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (Environment.getExternalStorageDirectory().canWrite()) {
				// The package name gives each app its own subfolder under the shared path.
				return Environment.getExternalStorageDirectory() + "/zallarix/uploadcache/" + GlobalConfig.context.getPackageName() + "/";
			}
			return GlobalConfig.context.getExternalFilesDir("uploadcache").getPath();
		}
		return GlobalConfig.context.getFilesDir() + "/uploadcache/";
	}


	public static File getUploadCacheDir(){

		String cachePath = getUploadCachePath();

		File file = new File(cachePath);
		// mkdirs also creates missing parents. The File is returned whether or not creation
		// succeeded.
		if(!file.exists()){
			file.mkdirs();
		}
		return file ;
	}
	
	public static String getCollectCachePath (){
		
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (Environment.getExternalStorageDirectory().canWrite()) {
				return Environment.getExternalStorageDirectory() + "/zallarix/collectcache/" + GlobalConfig.context.getPackageName() + "/";
			}
			return GlobalConfig.context.getExternalFilesDir("collectcache").getPath() + "/";
		}
		return GlobalConfig.context.getFilesDir() + "/collectcache/";
	}

	public static long getUsedStorageSize(){
		// Both figures go through the same mounted check, so this is total minus free space in
		// kilobytes for one volume.
		return getTotalStorage() - getAvailableStorage() ;
	}

	public static long getAvailableStorage() {
		String storageState = null;
		storageState = Environment.getExternalStorageState();
		if (storageState.equals(Environment.MEDIA_MOUNTED)) {
			return getAvailableExternalStorage();
		}
		return getAvailableInternalStorage();
	}

	private static long getTotalStorage() {
		String storageState = null;
		storageState = Environment.getExternalStorageState();
		if (storageState.equals(Environment.MEDIA_MOUNTED)) {
			return getTotalExternalStorage();
		}
		return getTotalInternalStorage();
	}


	private static  long getAvailableInternalStorage() {
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		// Blocks times block size gives bytes. For example, 1,000,000 free blocks of 4096 bytes
		// gives 4,096,000,000 bytes, which divided by 1024 is 4,000,000 KB. The product is
		// computed in long, so large volumes do not overflow int.
		return availableBlocks * blockSize / 1024;
	}

	private static  long getTotalInternalStorage() {
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long blockCount = stat.getBlockCount();
		return blockCount * blockSize / 1024;
	}

	private static  long getAvailableExternalStorage() {
		String storageState = Environment.getExternalStorageState();
		long availableBlocks = 0;
		// Checks the state again itself and returns 0 if the volume is no longer mounted.
		if (storageState.equals(Environment.MEDIA_MOUNTED)) {
			File path = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(path.getPath());
			long blockSize = stat.getBlockSize();
			availableBlocks = stat.getAvailableBlocks();
			return availableBlocks * blockSize / 1024;
		}
		return 0 ;
	}

	private static long getTotalExternalStorage() {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File path = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(path.getPath());
			long blockSize = stat.getBlockSize();
			long totalBlocks = stat.getBlockCount();
			return totalBlocks * blockSize / 1024;
		} else {
			return 0;
		}
	}
	/**
	 * A null argument is ignored and a failing close is swallowed, so this never throws
	 * IOException.
	 */
	public static void closeQuietly(Closeable closeable) {
		try {
			if (closeable != null) {
				closeable.close();
			}
		} catch (IOException ioe) {
			// ignore
		}
	}

}
