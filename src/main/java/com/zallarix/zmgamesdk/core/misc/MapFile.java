/*
 * Keeps a small string map as JSON in one file, DES-encrypted with a key derived from the device's
 * android_id. The constructor loads and decrypts the file. put changes only memory and marks the
 * map dirty. save re-encrypts and rewrites the whole map, but only when something changed. The
 * versioned constructor stores a map_file_version entry. When the stored value differs, it deletes
 * the file, reloads an empty map and records the new version.
 */
package com.zallarix.zmgamesdk.core.misc;

import android.provider.Settings;
import android.text.TextUtils;

import com.zallarix.zmgamesdk.ZMGameSDK;
import com.zallarix.zmgamesdk.core.misc.checksum.DesUtils;
import com.zallarix.zmgamesdk.core.misc.checksum.Md5Utils;
import com.zallarix.zmgamesdk.core.misc.log.Logger;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

import org.json.JSONException;
import org.json.JSONObject;

public class MapFile {
	
	 /**
	  * Cached for the whole process; the synchronized getter makes the lookup and hashing run
	  * once.
	  */
	 private static String androidId = null;
	 
	 private synchronized static String getEncryptionKey() {
	       if(androidId == null)
	       {
	           try{
	         	  androidId = Settings.System.getString(ZMGameSDK.defaultSDK().getActivity().getContentResolver(), "android_id");
	           }catch (Throwable e){
	         	  e.printStackTrace();
	           }

			   // The key is the MD5 hex of android_id. If that is missing or shorter than 8
			   // characters, a fixed constant key is used.
			   if(!TextUtils.isEmpty(androidId)) {
				   androidId = Md5Utils.md5Hex(androidId);
			   }

			   if(androidId == null || androidId.length() < 8) {
				   androidId = "DES_KEY_PLACEHOLDER";
			   }
	       }

	       return androidId;
	 }

	private String dirPath = null;
	private String fileName = null;
	private JSONObject data = null;
	private boolean dirty = false;
	private boolean empty = true;

	public MapFile(String dirPath, String fileName) {
		this.dirPath = dirPath;
		this.fileName = fileName;
		load();
	}
	
	public MapFile(String dirPath, String fileName, String version) {
		this.dirPath = dirPath;
		this.fileName = fileName;
		load();
		if (!TextUtils.isEmpty(version)) {
			if (isEmpty()) {
				putAndSave("map_file_version", version);
			} else {
				String currentVersion = get("map_file_version");
				if (currentVersion == null || !currentVersion.equals(version)) {
					Logger.error("MapFile, " + fileName + ", version inequal = " + currentVersion + ", " + version);
					FileUtils.delete(dirPath + this.fileName);
					load();
					putAndSave("map_file_version", version);
				} else {
					Logger.error("MapFile, " + fileName + ", version equal = " + currentVersion);
				}
			}
		}
	}

	private void load() {
		boolean ok = false;
		// dirPath and fileName are joined with no separator in between, so dirPath carries its own
		// trailing separator.
		File fi = new File(dirPath + fileName);

		if (fi.exists()) {
			int len = (int) fi.length();
			try {
				FileReader fr = new FileReader(fi);
				BufferedReader br = new BufferedReader(fr);
				
				char[] buf = new char[len];
				try {
					br.read(buf);
				} finally {
					br.close();
				}

				String plain = DesUtils.desDecrypt(new String(buf), getEncryptionKey());
				data = new JSONObject(plain);
				
				ok = true;
			} catch (Exception e) {
				Logger.errorWithTrace(e, "MapFile init error");
			}
		}

		// Any failure leaves a fresh empty map: a missing file, a read error, a decryption error
		// or bad JSON.
		if (!ok) {
			data = new JSONObject();
		} else {
			empty = false;
		}
	}

	public boolean isEmpty() {
		return empty;
	}
	
	public synchronized void put(String key, String value) {
		try {
			data.put(key, value);
			dirty = true;
			empty = false;
		} catch (JSONException e) {
		}
	}
	
	public synchronized void putAndSave(String key, String value) {
		put(key, value);
		save();
	}

	public synchronized String get(String key) {
		try {
			// A missing key makes getString throw JSONException, which is reported as null.
			return (String) data.getString(key);
		} catch (JSONException e) {
			return null;
		}
	}

	public synchronized void save() {
		// Nothing is written if there was no put since the last good save. A failed write leaves
		// dirty set, so a later save retries.
		if (!dirty) {
			return;
		}

		File fi = new File(dirPath + fileName);
		try {
			fi.createNewFile();
			FileWriter fw = new FileWriter(fi);
			BufferedWriter bw = new BufferedWriter(fw);
			
			try {
				String plain = DesUtils.desEncrypt(data.toString(), getEncryptionKey());
				char[] buf = new char[plain.length()];
				plain.getChars(0, plain.length(), buf, 0);
				bw.write(buf);
				bw.flush();
			} finally {
				bw.close();
			}
		} catch (Throwable e) {
			Logger.errorWithTrace(e, "MapFile save error");
			return;
		}

		dirty = false;
	}
	
	public void delete() {
		File fi = new File(dirPath + fileName);
		if (fi.exists()) {
			fi.delete();
		}
	}
}
