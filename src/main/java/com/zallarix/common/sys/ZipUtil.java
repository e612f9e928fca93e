/*
 * Writes a file or a whole directory tree into a zip archive. zipDirectory opens the output and
 * passes the path's parent and name to addToZip, which recurses through subdirectories.
 * IOExceptions from either method are rethrown unchecked through sneakyThrow.
 */
package com.zallarix.common.sys;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtil {

	public static void zipDirectory(String directoryPath, String zipPath) {
		ZipOutputStream out = null;
		try {
			out = new ZipOutputStream(new FileOutputStream(zipPath));
			File file = new File(directoryPath);
			// Entry names are relative to the parent, so zipping /data/logs stores
			// /data/logs/a.txt as "logs/a.txt".
			addToZip(file.getParent() + File.separator, file.getName(), out);
			out.finish();
			out.close();
		} catch (IOException e) {
			throw ZipUtil.<RuntimeException>sneakyThrow(e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException ignored) {
				}
			}
		}
	}

	private static void addToZip(String parentPath, String fileName, ZipOutputStream zos) {

		try {
			if (zos != null) {
				File file = new File(parentPath + fileName);
				if (file.isFile()) {
					ZipEntry zipEntry = new ZipEntry(fileName);
					FileInputStream is = new FileInputStream(file);
					try {
						zos.putNextEntry(zipEntry);
						byte[] buffer = new byte[4096];
						int n;
						while ((n = is.read(buffer)) != -1) {
							zos.write(buffer, 0, n);
						}
					} finally {
						is.close();
					}
					zos.closeEntry();
				} else {
					String fileList[] = file.list();
					// An empty directory would otherwise leave nothing in the archive, so it gets
					// its own entry ending in a separator.
					if (fileList.length <= 0) {
						ZipEntry zipEntry = new ZipEntry(fileName + File.separator);
						zos.putNextEntry(zipEntry);
						zos.closeEntry();
					}
					for (String childName : fileList) {
						addToZip(parentPath, fileName + File.separator + childName, zos);
					}
				}
			}
		} catch (IOException e) {
			throw ZipUtil.<RuntimeException>sneakyThrow(e);
		}
	}

	// Rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is erased at runtime, so the original checked exception is thrown
		// unchanged. The RuntimeException return type only lets callers write "throw", so the
		// compiler treats that branch as ending there.
		throw (T) thrown;
	}

}
