/*
 * Moves audio files over HTTP. download streams a URL into a local file through HttpRequest.
 * upload posts a file as multipart form data to an endpoint on the given host. The upload path
 * builds one signed URL, posts the file in byte-range chunks that share the same multipart head
 * and tail, and returns the last server response or null. When resume is enabled, progress is kept
 * in a MapFile beside the file so an interrupted upload can continue from the saved offset.
 */
package com.zallarix.zmgamesdk.core.friend.transfer;

import com.zallarix.zmgamesdk.core.misc.FileUtils;
import com.zallarix.zmgamesdk.core.misc.FileUtils2;
import com.zallarix.zmgamesdk.core.misc.MapFile;
import com.zallarix.zmgamesdk.core.misc.checksum.Md5Utils;
import com.zallarix.zmgamesdk.core.misc.log.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;

public class AudioUploader {

	/**
	 * When positive, HttpRequest uses this value instead of defaultConnectTimeout as the shared
	 * client's connection timeout.
	 */
	public static int connectTimeoutOverride = 0;
	public static int defaultConnectTimeout = 3000;
	private static int defaultReadTimeout = 60000;
	private static int bufferSize = 8192;

	private static int idleTimeout = 30000;
	private static int minChunkSize = 1024;
	private static int maxChunkSize = 512 * 1024;
	private static int chunkAlign = 1024;
	private static int uploadTimeout = 20000;


	public static boolean download(String url, String filePath, PairMatcher matcher, int timeout) {
		boolean ret = false;
		// addUid is false, so the URL is requested unchanged.
		HttpRequest req = new HttpRequest(url, bufferSize, timeout, false);
		if (req.open(0)) {
			// Starts at offset 0 with no progress map. If the matcher cancels, the result is
			// false.
			ret = req.downloadToFile(filePath, 0, null, matcher);
		}
		// Closed whether or not open succeeded, because open can leave a connection behind after a
		// non-200 reply.
		req.close();
		return ret;
	}

	public static boolean download(String url, String filePath) {
		return download(url, filePath, null, defaultReadTimeout);
	}

	private static String doUpload(String ip, boolean exact, boolean resume, UploadTaskInfo taskInfo, PairMatcher matcher) {
		if (ip == null || taskInfo == null) {
			return null;
		}
		String responseDate = null;
		String uploadUrl;
		String filePath = taskInfo.getFilePath();
		File file = new File(filePath);
		if (file.exists()) {
			// The length is narrowed to int. Offsets, chunk sizes and the total in the range query
			// all use this value.
			final int fileSize = (int) file.length();

			String type;
			// Maps the task type to the type query value. Types 1, 2 and 4 share one value, and
			// any unlisted type, including 3, falls to the default.
			switch (taskInfo.getType()) {
			case 0:
				type = "pp";
				break;
			case 1:
			case 2:
			case 4:
				type = "gp";
				break;
			case 5:
				type = "game_room";
				break;
			default:
				type = "portrait";
				break;
			}
            uploadUrl = "http://" + ip + "/gv/ulGV.jsp";
			uploadUrl += ("?type=" + type + "&uid=" + String.valueOf(taskInfo.getUid()) + "&app=APP_ID_PLACEHOLDER");
			Logger.debug("audio upload url= " + uploadUrl);
			int offset = 0;
			MapFile chunk = null;
			if (resume) {
				chunk = new MapFile(taskInfo.getDirectory(), taskInfo.getFileName() + ".tmp");
				String temp = chunk.get("rangST");
				if (temp != null) {
					// A saved rangST value is the first byte not yet uploaded; it is written after
					// each acknowledged chunk below.
					offset = Integer.valueOf(temp);
				}
			}
			String head0 = "-----------------------------7da32cc300f0\r\nContent-Disposition: form-data; name=\"tempFile\"; filename=\"" + taskInfo.getFileName() + "\"\r\nContent-Type: text/plain\r\n\r\n";
			FileUtils2.getFileHashWithExtension(taskInfo.getFilePath());
			String tail = "\r\n-----------------------------7da32cc300f0\r\nContent-Disposition: form-data; name=\"Submit\"\r\n\r\nupload\r\n-----------------------------7da32cc300f0--\r\n";
			try {
				byte[] headBytes = head0.getBytes("utf-8");
				byte[] tailBytes = tail.getBytes("utf-8");
                String sign = uploadUrl + "==" + String.valueOf(fileSize);
                // The key is the MD5 hex of the URL, taken before the key and range are added,
                // joined with the file size. It is therefore the same for every chunk of one file.
                String key = Md5Utils.md5HexBytes(sign.getBytes("utf-8"));
                uploadUrl = uploadUrl + "&key=" + key;
				// Chunk sizing starts at 64 KiB, and exact raises it to the whole file. Otherwise
				// a twelfth of the file is used when it is at least as large. Example: a
				// 1,200,000-byte file without exact gives step 100,000, so twelve posts of 100,000
				// bytes; with exact it is one post of 1,200,000 bytes.
				int chunkSize = 64 * 1024;
				if (exact && chunkSize < fileSize) {
					chunkSize = fileSize;
				}
				int step = fileSize / 12;
				if (step >= chunkSize) {
					chunkSize = step;
				}
				boolean cancel = false;
				RandomAccessFile raf = null;
				try {
					raf = new RandomAccessFile(taskInfo.getFilePath(), "r");
				} catch (FileNotFoundException e) {
					return null;
				}
				// One buffer holds the head, the chunk data and the tail. The head is copied once,
				// and only the data and tail are rewritten for each chunk.
				byte[] content = new byte[headBytes.length + chunkSize + tailBytes.length];
				System.arraycopy(headBytes, 0, content, 0, headBytes.length);
				while (raf != null && offset < fileSize && !cancel) {
					if (matcher != null) {
						// The matcher sees the offset and total before each chunk. If it returns
						// false, the loop stops and the method returns null.
						cancel = !matcher.matches(offset, fileSize);
						if (cancel) {
							break; // 外部取消上传
						}
					}
					// Only the final short chunk reaches this branch. The buffer is rebuilt at the
					// smaller size so the tail lands right after the data. Example: 1,000 bytes
					// left with a 65,536-byte chunk gives a 1,000-byte chunk.
					if (fileSize - offset < chunkSize) {
						chunkSize = fileSize - offset;
						content = new byte[headBytes.length + chunkSize + tailBytes.length];
						System.arraycopy(headBytes, 0, content, 0, headBytes.length);
					}
					String contentRange = "&range=" + offset + "-" + (offset + chunkSize) + "&total=" + fileSize;
					String requestUrl = uploadUrl + contentRange;
					Logger.info("uploadImage log:upload multi part " + offset + "-" + (offset + chunkSize) + " total " + fileSize + " url " + requestUrl);
					try {
						raf.seek(offset);
						raf.read(content, headBytes.length, chunkSize);
					} catch (IOException e) {
						e.printStackTrace();
						cancel = true;
						break;
					}
					System.arraycopy(tailBytes, 0, content, headBytes.length + chunkSize, tailBytes.length);
					HttpRequest req = new HttpRequest(requestUrl, 4, defaultReadTimeout, false);
					if (!req.post(content, "multipart/form-data; boundary=---------------------------7da32cc300f0")) {
						// 上传失败
						req.close();
						cancel = true;
						break;
					}
					responseDate = req.readResponse();
					req.close();
					if (responseDate == null) {
						cancel = true;
						break;
					}
					Logger.info("uploadImage log: response : " + responseDate);
					// The offset advances and is saved only after a non-null response, so a failed
					// chunk is sent again on the next resumed run.
					offset += chunkSize;
					if (chunk != null) {
						chunk.putAndSave("rangST", String.valueOf(offset));
					}
				}
				if (raf != null) {
                    try {
                        raf.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
				}
				// The progress file is removed only when every chunk was sent. After a cancel it
				// stays in place for a later resume.
				if (!cancel && chunk != null) {
					chunk.delete();
				}
				if (cancel) {
					responseDate = null;
				}
			} catch (UnsupportedEncodingException ee) {
				ee.printStackTrace();
			}
		} else {
			Logger.info("upLoad Audio file no exit");
			// Deletes any leftover progress file for the missing upload.
			String taskChunkPath = taskInfo.getDirectory() + taskInfo.getFileName() + ".tmp";
			FileUtils.delete(taskChunkPath);
		}
		return responseDate;
	}

	public static String upload(String ip, UploadTaskInfo taskInfo) {
		// A non-empty file goes out in a single post, because exact sizing makes the chunk cover
		// the whole file; there is no resume and no cancellation. An empty file sends nothing and
		// returns null.
		return doUpload(ip, true, false, taskInfo, null);
	}

}
