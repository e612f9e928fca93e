/*
 * Compresses outgoing UDP payloads with one of four compressors picked by a rotating index. It
 * keeps running counts of calls, bytes in and out, time spent and failures for a text report.
 * nextTool moves to the next compressor, and getStats labels the figures with whichever compressor
 * is current. Counts gathered under an earlier compressor therefore appear under the new name
 * unless reset runs in between.
 */
package com.zallarix.zmgamesdk.i.state;

import com.zallarix.zmgamesdk.core.misc.TimeUtils;
import com.zallarix.zmgamesdk.core.misc.compress.Compressor;
import com.zallarix.zmgamesdk.core.misc.compress.DeflaterCompressor;
import com.zallarix.zmgamesdk.core.misc.compress.GzipCompressor;
import com.zallarix.zmgamesdk.core.misc.compress.NullCompressor;
import com.zallarix.zmgamesdk.core.misc.compress.ZlibCompressor;
import com.zallarix.zmgamesdk.core.misc.log.Logger;

public class UdpCompressor {
	private static final UdpCompressor instance = new UdpCompressor();

	public static UdpCompressor getInstance() {
		return instance;
	}

	private UdpCompressor() {
	}

	/**
	 * Index 0 is the null compressor, so a fresh instance starts there; nextTool wraps from index
	 * 3 back to 0.
	 */
	private static final Compressor[] tools = new Compressor[]{
			new NullCompressor(),
			new GzipCompressor(),
			new ZlibCompressor(),
			new DeflaterCompressor()};
	/**
	 * Shared by compress and getStats; only nextTool changes it.
	 */
	private int toolIndex = 0;

	// statistics
	private int count = 0;
	private long bytesIn = 0;
	private long bytesOut = 0;
	private long totalMillis = 0;
	private int errorCount = 0;

	public void reset() {
		count = 0;
		bytesIn = 0;
		bytesOut = 0;
	}

	public void nextTool() {
		if (toolIndex >= tools.length - 1) {
			toolIndex = 0;
		} else {
			toolIndex++;
		}
		Logger.info("move to next tool: " + tools[toolIndex]);
	}

	public byte[] compress(byte[] data) {
		Compressor compressor = tools[toolIndex];
		if (data != null) {
			long startTime = TimeUtils.now();
			byte[] result = null;
			try {
				// A thrown error or null result leaves the input as the return value and counts
				// one error; its bytes count equally in and out, so that call adds nothing to the
				// savings.
				result = compressor.compress(data);
			} catch (Throwable ignore) {
			}
			count++;
			bytesIn += data.length;
			bytesOut += (result == null ? data.length : result.length);
			totalMillis += TimeUtils.elapsed(startTime);
			errorCount += (result == null ? 1 : 0);
			if (result != null) {
				data = result;
			}
		}
		return data;
	}

	String getStats() {
		String report = "";
		// Example: 1000 bytes in and 400 out gives "40%"; the integer division truncates, so 1000
		// in and 405 out also shows 40%.
		if (count != 0 && bytesIn != 0) {
			report = tools[toolIndex].getName() + " 压缩率: " + bytesOut * 100 / bytesIn + "%\r\n"
					+ bytesOut + " / " + bytesIn + " / " + totalMillis + "ms";
			if (errorCount > 0) {
				report += "\r\n错误次数: " + errorCount;
			}
		}
		return report;
	}
}
