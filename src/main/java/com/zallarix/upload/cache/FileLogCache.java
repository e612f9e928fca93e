/*
 * Persists Java-serialized objects as files in the upload cache directory, one file per key, named
 * key_counter_timestamp.uplog. Lookups scan the directory and match the text before the first
 * underscore, so file names are the only index and no in-memory state is kept. Saving a key that
 * already has a file bumps the counter and timestamp in its name instead of rewriting the file.
 * Readers return null on failure, and trimCache removes old files once the directory holds too
 * many.
 */
package com.zallarix.upload.cache;

import android.text.TextUtils;

import com.zallarix.common.sys.StorageUtil;
import com.zallarix.common.sys.UploadLog;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class FileLogCache {

	private static FileLogCache instance = new FileLogCache();
	private final int maxFileCount = 200;

	/**
	 * The pattern itself contains an underscore, so a file name splits into at least four parts,
	 * but only the first two (key and counter) are ever read.
	 */
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss.SSS", Locale.US);

	private final String tag = "FileLogCache" ;

	private FileLogCache() {

	}

	public static FileLogCache getInstance() {
		return instance;
	}

	public void saveObject(String fileName, Object object) {
		String filePath = findFilePath(fileName);
		if (TextUtils.isEmpty(filePath)) {
			File storageFile = StorageUtil.getUploadCacheDir();
			long time = System.currentTimeMillis();
			// New files start at counter 1, so the key "evt" gives evt_1_<timestamp>.uplog.
			String path = storageFile.getAbsolutePath() + "/" + fileName + "_1_" + dateFormat.format(new Date()) + ".uplog";
			UploadLog.debugWithTag(tag, "file write to = " + path);
			File file = new File(path);
			if (!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
			if (file.exists()) {
				file.delete();
			}
			try {
				file.createNewFile();
				FileOutputStream fout = new FileOutputStream(file);
				try {
					ObjectOutputStream objectOutput = new ObjectOutputStream(fout);
					objectOutput.writeObject(object);
					objectOutput.close();
				} finally {
					fout.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			// The object passed in is not written on this path. Only the existing file's name
			// changes, for example from evt_1_… to evt_2_….
			renameToNextIndex(filePath);
		}
	}

	/**
	 * Returns null when no file matches the key, when the read fails, or when the stored class
	 * cannot be found.
	 */
	public Object getCachedObject(String fileName) {
		Object object = null;
		String path = findFilePath(fileName);
		if (!TextUtils.isEmpty(path)) {
			File file = new File(path);
			UploadLog.debugWithTag(tag, "file read form = " + path);
			if (file.exists()) {
				try {
					FileInputStream fin = new FileInputStream(file);
					try {
						ObjectInputStream ois = new ObjectInputStream(fin);
						object = ois.readObject();
						ois.close();
					} finally {
						fin.close();
					}

				} catch (IOException e) {
					e.printStackTrace();
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			}
		}
		return object;
	}

	/**
	 * Deserializes the same way as getCachedObject but from a full path, logging failures under
	 * the tag, and never deletes the file.
	 */
	public Object readObjectFromPath(String path) {
		Object object = null;
		File file = new File(path);
		UploadLog.debugWithTag(tag, "file read form = " + path);
		if (file.exists()) {
			try {
				FileInputStream fin = new FileInputStream(file);
				try {
					ObjectInputStream ois = new ObjectInputStream(fin);
					object = ois.readObject();
					ois.close();
				} finally {
					fin.close();
				}

			} catch (IOException e) {
				UploadLog.debugWithTag(tag, "file read error = " + path);
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				UploadLog.debugWithTag(tag, "file read error = " + path);
				e.printStackTrace();
			}
		}else{
			UploadLog.debugWithTag(tag, "file no exit = " + path);
		}
		return object;
	}


	public boolean hasCachedFiles() {
		List<String> fileList = listCachedFilePaths();

		// Counts every directory entry, including subdirectories and files without the .uplog
		// suffix.
		return (fileList != null && fileList.size() > 0);
	}

	/**
	 * Returns null when the listing fails. Otherwise it returns the paths of all entries,
	 * directories included, in listFiles order.
	 */
	public List<String> listCachedFilePaths() {
		List<String> fileList = null;
		File storageFile = StorageUtil.getUploadCacheDir();
		if (storageFile.exists()) {
			File[] files = storageFile.listFiles();
			if (files != null) {
				fileList = new LinkedList<String>();
				for (File file : files) {
					fileList.add(file.getPath());
				}
			}
		}
		return fileList;
	}

	public List<Object> getAllCachedObjects() {
		List<Object> objects = null;
		File storageFile = StorageUtil.getUploadCacheDir();;
		if (storageFile.exists()) {
			File[] files = storageFile.listFiles();
			if (files != null) {
				objects = new LinkedList<Object>();
				for (File file : files) {
					if (!file.isFile()) {
						continue;
					}
					// Only regular .uplog files are read, and objects that fail to load are
					// skipped, so the list can be shorter than the file count.
					if(file.getPath().endsWith(".uplog")){
						Object obj = readObjectFromFile(file);
						if (obj != null) {
							objects.add(obj);
						}
					}
				}
			}
		}
		return objects;
	}

	public void trimCache() {
		File storageFile = StorageUtil.getUploadCacheDir();
		if (storageFile.exists()) {
			File[] files = storageFile.listFiles(new FileFilter() {
				@Override
				public boolean accept(File file) {
					return file.isFile();
				}
			});
			if (files != null) {

				// Nothing is deleted at 200 files or fewer, however old they are. Above that, only
				// files older than three days are removed, so the count can stay above 200 if most
				// files are recent.
				if (files.length > maxFileCount) {
					deleteExpiredFiles(files);
				}
			}
		}
	}

	private void deleteExpiredFiles(File[] files) {
		UploadLog.debugWithTag(tag, "deletePostFile");
		List<File> fileList = new LinkedList<File>(Arrays.asList(files));
		for (Iterator<File> iterator = fileList.iterator(); iterator.hasNext(); ) {
			File file = iterator.next();
			long diff = System.currentTimeMillis() - file.lastModified();
			// 86,400,000 ms per day times 3 gives 259,200,000 ms.
			long diffMax = (24 * 60 * 60 * 1000) * 3; //3天
			if (diff > diffMax) {
				UploadLog.debugWithTag(tag, "deletePostFile delete = " + file.getPath());
				file.delete();
				iterator.remove();
			}

		}
		files = fileList.toArray(new File[0]);
	}


	private Object readObjectFromFile(File file) {
		Object object = null;
		UploadLog.debug(" read from " + file.getPath());
		try {
			FileInputStream fin = new FileInputStream(file);
			try {
				ObjectInputStream ois = new ObjectInputStream(fin);
				object = ois.readObject();
				ois.close();
			} finally {
				fin.close();
			}

		} catch (InvalidClassException e) {
			// InvalidClassException means the stored form no longer matches the class, for example
			// after a serialVersionUID change, so the file can never be read and is deleted. Other
			// errors leave the file in place for a later attempt.
			e.printStackTrace();
			file.delete();// 反序列化错误，
			UploadLog.debug(" delete from " + file.getPath());

		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		return object;
	}


	public void removeObject(String fileName) {
		String path = findFilePath(fileName);
		// Only the first file matching the key is deleted.
		if (TextUtils.isEmpty(path)) {
			return;
		}
		File file = new File(path);
		if (file.exists() && file.isFile()) {
			UploadLog.debug("delete file :" + path);
			file.delete();
		}
	}

	/**
	 * Returns the first regular file, in listFiles order, whose text before the first underscore
	 * equals fileName. Returns null for an empty key or no match. A key containing an underscore
	 * never matches, because "a_b" is only ever compared with "a".
	 */
	private String findFilePath(String fileName) {
		String foundFilePath = null;
		if (TextUtils.isEmpty(fileName)) {
			return foundFilePath;
		}
		File storageFile = StorageUtil.getUploadCacheDir();
		if (storageFile.exists()) {
			File[] files = storageFile.listFiles();
			if (files != null) {
				for (File file : files) {
					if (!file.isFile()) {
						continue;
					}
					String[] fileParts = file.getName().split("_");
					if (fileName.equals(fileParts[0])) {
						foundFilePath = file.getPath();
						break;
					}
				}
			}
		}

		return foundFilePath;
	}


	private void renameToNextIndex(String filePath) {
		File file = new File(filePath);
		String fileName = file.getName();
		String[] fileNameParts = fileName.split("_");
		// For example, "evt_3_<timestamp>.uplog" gives counter 4. A name whose second part is not
		// a number throws NumberFormatException.
		int index = Integer.parseInt(fileNameParts[1]) + 1;
		String newFileName = fileNameParts[0] + "_" + index + "_" + dateFormat.format(new Date()) + ".uplog";
		// Cuts the file name off the end of the path, leaving the directory with its trailing
		// separator.
		String dir = file.getPath().substring(0, (file.getPath().length() - fileName.length()));
		renameFile(dir, fileName, newFileName);
	}


	private void renameFile(String path, String oldFileName, String newFileName) {

		if (!oldFileName.equals(newFileName)) {//新的文件名和以前文件名不同时,才有必要进行重命名
			File oldFile = new File(path + "/" + oldFileName);
			File newFile = new File(path + "/" + newFileName);
			// If the old file no longer exists, nothing happens. If the target name already
			// exists, the old file is left unrenamed and only a warning is logged.
			if (oldFile.exists()) {
				if (newFile.exists()) {
					UploadLog.warn(newFileName + "\u5df2\u7ecf\u5b58\u5728\uff01");
				} else {
					oldFile.renameTo(newFile);
				}
			}
		} else {
			UploadLog.warn("\u65b0\u6587\u4ef6\u540d\u548c\u65e7\u6587\u4ef6\u540d\u76f8\u540c...");
		}
	}


}
