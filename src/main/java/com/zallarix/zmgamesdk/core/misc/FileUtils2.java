/*
 * Wraps java.io file work so that most failures come back as null or false rather than exceptions.
 * It covers getting or creating files and directories, reading a whole file or a byte slice,
 * writing text or an OSS object stream, and naming a file by a hash of its content. The methods
 * are static and each opens and closes its own streams, so calls share only the
 * signatureToExtension table. walkFiles and FileVisitor make a recursive visitor in which the
 * answer for a directory decides whether its children are visited.
 */
package com.zallarix.zmgamesdk.core.misc;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.zallarix.zmgamesdk.core.misc.checksum.Md5Utils;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.HashMap;

public class FileUtils2 {

    /**
     * Keys are upper-case hexadecimal strings mapped to extensions without the dot; the static
     * block below fills it once, and the map stays public and mutable.
     */
    public final static HashMap<String, String> signatureToExtension = new HashMap<>();

    static {
        signatureToExtension.put("FFD8FF", "jpg");
        signatureToExtension.put("89504E47", "png");
        signatureToExtension.put("47494638", "gif");
    }

    /**
     * Returns the File only for a regular file and creates it, with missing parents, when the path
     * is absent. An existing directory, a failed creation or an IOException all give null.
     */
    public static File getOrCreateFile(final String filePath) {
        File ret;
        try {
            File nativeFile = new File(filePath);
            if (nativeFile.exists()) {
                ret = nativeFile.isFile() ? nativeFile : null;
            } else {
                ret = createFile(nativeFile);
            }
        } catch (IOException e) {
            ret = null;
        }

        return ret;
    }

    @Nullable
    private static File createFile(File file) throws IOException {
        boolean ret;
        File parentFile = file.getParentFile();
        if (parentFile != null && !parentFile.exists()) {
            ret = parentFile.mkdirs();
            if (ret) {
                ret = file.createNewFile();
            }
        } else {
            ret = file.createNewFile();
        }
        return ret ? file : null;
    }

    /**
     * Reads the file into one array sized by File.length() and decodes it as UTF-8. A missing
     * path, a directory or a logged read error all give null.
     */
    public static String readFileToString(String filePath) {
        File file = new File(filePath);
        String fileText = null;
        if (file.exists() && !file.isDirectory()) {
            BufferedInputStream in = null;
            try {
                in = new BufferedInputStream(new FileInputStream(file));
                byte[] data = new byte[(int) file.length()];
                in.read(data);
                fileText = new String(data, "utf-8");
            } catch (FileNotFoundException e) {
                DebugLog.Logger.error(" readFileToStringUTF8 FileNotFoundException");
            } catch (IOException e) {
                DebugLog.Logger.error(" readFileToStringUTF8");
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e2) {
                        DebugLog.Logger.error(" readFileToStringUTF8 IOException");
                    }
                }
            }
        }
        return fileText;
    }

    /**
     * Returns true only after both write and flush succeed. A null file or an IOException gives
     * false, and IoUtil.close runs on every path.
     */
    public static boolean writeStringToFile(File file, String text, boolean append) {
        BufferedWriter writer = null;
        try {
            if (file == null) return false;
            // append is the FileWriter append flag: true appends to the end, false truncates
            // first.
            writer = new BufferedWriter(new FileWriter(file, append));
            writer.write(text);
            writer.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IoUtil.close(writer);
        }
        return false;
    }

    /**
     * An existing directory is returned as it is, and an existing plain file gives null. Otherwise
     * mkdirs makes the missing parents and mkdir makes the last level: for "a/b/c" with only "a"
     * present, mkdirs creates "a/b" and mkdir creates "c". A false from either step gives null.
     */
    public static File getOrCreateDirectory(@NonNull String dirPath) {
        File dir = new File(dirPath);
        if (dir.exists()) {
            if (!dir.isDirectory()) {
                dir = null;
            }
        } else {
            File parentDir = dir.getParentFile();
            if (parentDir != null && !parentDir.exists() && !parentDir.mkdirs()) {
                dir = null;
            } else if (!dir.exists() && !dir.mkdir()) {
                dir = null;
            }
        }
        return dir;
    }

    /**
     * Follows getOrCreateDirectory, except that a plain file at the path is deleted; a second call
     * is then needed to get the directory.
     */
    public static File getOrCreateDirectoryDeletingFile(@NonNull String dirPath) {
        File dir = new File(dirPath);
        if (dir.exists()) {
            if (!dir.isDirectory()) {
                // a plain file occupies the path: remove it, no directory is returned
                FileUtils.delete(dir.getAbsolutePath());
                dir = null;
            }
        } else {
            File parentDir = dir.getParentFile();
            if (parentDir != null && !parentDir.exists() && !parentDir.mkdirs()) {
                dir = null;
            } else if (!dir.exists() && !dir.mkdir()) {
                dir = null;
            }
        }
        return dir;
    }

    /**
     * A returned file is always newly created, because an existing one is deleted first and
     * parents are made before createNewFile. Each failing step is logged and gives null.
     */
    public static File createNewFile(@NonNull String filePath) {
        File file = new File(filePath);
        if (file.exists()) {
            if (!file.delete()) {
                DebugLog.Logger.debug("FileUtils createNewFile file.exists() && !file.delete() filePath =" + filePath);
                return null;
            }
        }
        File parentDir = file.getParentFile();
        if (parentDir != null && !parentDir.exists()) {
            boolean b = parentDir.mkdirs();
            if (!b) {
                DebugLog.Logger.debug("FileUtils createNewFile parentDir create fail filePath =" + filePath);
                return null;
            }
        }
        try {
            if (file.createNewFile()) {
                return file;
            } else {
                DebugLog.Logger.debug("FileUtils createNewFile file.createNewFile() = false filePath =" + filePath);
            }
        } catch (IOException e) {
            DebugLog.Logger.error("createNewFile filePath =" + filePath + ",e.getMessage()=" + e.getMessage());
        }
        return null;
    }

    /**
     * Copies the object's content stream in 2048-byte chunks and appends to what the file already
     * holds, so a fresh copy needs an emptied or recreated file. An IOException during the copy
     * gives false, and both streams are closed in finally.
     */
    public static boolean writeFileFromOss(File file, GetObjectResult getObjectResponse) {
        InputStream is = getObjectResponse.getObjectContent();
        FileOutputStream fos = null;
        byte[] bytesData = new byte[2048];
        int len;
        try {
            fos = new FileOutputStream(file, true);
            while ((len = is.read(bytesData)) > -1) {
                fos.write(bytesData, 0, len);
            }
            fos.flush();
        } catch (IOException e) {
            DebugLog.DebugStackLogger.info("archive writeFileForAliSDK" + e.getMessage());
            DebugLog.Logger.error("archive writeFileForAliSDK " + e.getMessage());
            e.printStackTrace();
            return false;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }

    /**
     * Adds a trailing separator, so "/data/x/a.txt" gives "/data/x/". This happens only when the
     * path exists; a null, empty or missing path gives null.
     */
    public static String getParentDirectory(String filePath){
        String parentFilePath = null;
        if (!TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            if (file.exists()) {
                parentFilePath = file.getParent()+File.separator;
            }
        }
        return parentFilePath;
    }

    /**
     * If the file holds at least fileLength bytes, it seeks to byte offset length and reads into a
     * fileLength-byte array. A 500-byte file with length 20 and fileLength 100 reads from byte 20.
     * A shorter file gives null, and the file is closed either way.
     */
    public static byte[] readBytesRange(String filePath, int length, int fileLength) throws IOException {
        byte[] data = null;
        RandomAccessFile f = new RandomAccessFile(filePath, "r");
        try {
            if (f.length() >= fileLength) {
                data = new byte[fileLength];
                f.seek(length);
                f.read(data);
            }
        } finally {
            f.close();
        }
        return data;
    }

    /**
     * The array is sized as the file length minus offset, so a 100-byte file with offset 10 gives
     * 90 bytes. I/O errors reach the caller after the stream is closed.
     */
    public static byte[] readBytesFromOffset(String filePath, int offset) throws IOException {
        byte[] data = null;
        File file = new File(filePath);
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(file);
            int length = (int)(file.length()) - offset;
            data = new byte[length];
            inputStream.skip(offset);
            inputStream.read(data);
        } finally {
            if (inputStream != null) {
                inputStream.close();
            }
        }
        return data;
    }

    /**
     * Hashes the file with Md5Utils.fileMd5, then hashes that digest with Md5Utils.md5 and
     * Base64-encodes it without line breaks. A missing file or a null digest gives null.
     */
    public static String getFileBase64Name(String filePath) {
        File file = new File(filePath);
        if (!file.exists()) {
            return null;
        }
        byte[] md5 = Md5Utils.fileMd5(file);
        if (md5 == null) {
            return null;
        }
        String base64 = android.util.Base64.encodeToString(new Md5Utils().md5(md5), android.util.Base64.NO_WRAP);
        String pathValue = null;
        // Base64 output may contain '/' and '+'. Mapping '/' to '$' keeps path separators out of
        // the name, and '+' becomes '#'.
        if (base64.contains("/")) {
            pathValue = base64.replace('/', '$');
        } else {
            pathValue = base64;
        }

        if (pathValue.contains("+")) {
            pathValue = pathValue.replace('+', '#');
        }
        return pathValue;
    }

    /**
     * Takes the file's hex MD5 string, hashes its bytes again with Md5Utils.md5 and appends the
     * extension. A missing file or a null hash gives null.
     */
    public static String getFileHashWithExtension(String filePath) {
        File file = new File(filePath);
        if (!file.exists()) {
            return null;
        }
        String md5Str = Md5Utils.fileMd5Hex(file);
        if (md5Str == null) {
            return null;
        }
        // Extension is everything from the last dot of the file name, dot included, e.g. "x/a.png"
        // ends in ".png"; no dot means no extension.
        String name = file.getName();
        int live = name.lastIndexOf(".");
        String ext = "";
        if (live >= 0) {
            ext = name.substring(live);
        }
        return new Md5Utils().md5(md5Str.getBytes()) + ext;
    }

    /**
     * Works depth-first. A regular file is passed to the visitor and the answer is ignored, while
     * a directory's children are walked only if the visitor returns true for it. A null visitor or
     * a path that is neither a file nor a directory does nothing, and a null from listFiles skips
     * the children.
     */
    public static void walkFiles(File file, FileVisitor visitor) {
        if (null == visitor) {
            return;
        }
        if (file.isFile()) {
            visitor.accept(file);
        } else if (file.isDirectory()) {
            if (visitor.accept(file)) {
                File[] children = file.listFiles();
                if (null != children) {
                    for (File child : children) {
                        walkFiles(child, visitor);
                    }
                }
            }
        }
    }

    /**
     * The return value counts only for directories: true descends into them and false prunes the
     * subtree.
     */
    public interface FileVisitor {

        boolean accept(File file);
    }
}
