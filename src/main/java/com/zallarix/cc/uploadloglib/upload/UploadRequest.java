package com.zallarix.cc.uploadloglib.upload;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One log upload: the server URL, the form parameters sent with the archive, and the files or
 * folders (taken whole, recursively) that go into it. "file_generate_time" starts as the time the
 * request was made.
 */
public class UploadRequest {
    private final String url;
    private final Map<String, String> params = new LinkedHashMap<>();
    private final List<String> paths = new ArrayList<>();
    private final List<File> deleteAfterUpload = new ArrayList<>();
    private String suffix = "";
    private long limit = 0;

    public UploadRequest(String url) {
        this.url = url;
        setTime(System.currentTimeMillis());
    }

    String getUrl() {
        return url;
    }

    Map<String, String> getParams() {
        return params;
    }

    public UploadRequest addParam(String key, String value) {
        params.put(key, value == null ? "" : value);
        return this;
    }

    public UploadRequest removeParam(String key) {
        params.remove(key);
        return this;
    }

    public UploadRequest setTime(long time) {
        return addParam("file_generate_time", String.valueOf(time));
    }

    /**
     * Replaces the paths; null or empty entries are skipped.
     */
    public UploadRequest setFiles(String[] files) {
        paths.clear();
        if (files != null) {
            for (String file : files) {
                if (file != null && !file.isEmpty()) {
                    paths.add(file);
                }
            }
        }
        return this;
    }

    /**
     * Adds one file (skipped when null); with deleteAfter it is deleted once the upload succeeded.
     */
    public UploadRequest addFile(File file, boolean deleteAfter) {
        if (file != null) {
            paths.add(file.getPath());
            if (deleteAfter) {
                deleteAfterUpload.add(file);
            }
        }
        return this;
    }

    /**
     * Only files whose name ends with suffix ("" takes all), at most limit bytes in all (0: no
     * limit), newest first.
     */
    public UploadRequest setLimit(String suffix, long limit) {
        this.suffix = suffix == null ? "" : suffix;
        this.limit = limit;
        return this;
    }

    List<File> getDeleteAfterUpload() {
        return deleteAfterUpload;
    }

    /**
     * The existing files that go, after the suffix filter and the size limit.
     */
    List<File> collectFiles() {
        List<File> files = new ArrayList<>();
        for (String path : paths) {
            addTree(new File(path), files);
        }
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        List<File> result = new ArrayList<>();
        long total = 0;
        for (File file : files) {
            if (limit > 0 && total + file.length() > limit) {
                continue;
            }
            total += file.length();
            result.add(file);
        }
        return result;
    }

    private void addTree(File file, List<File> out) {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                Arrays.sort(children);
                for (File child : children) {
                    addTree(child, out);
                }
            }
        } else if (file.isFile() && file.getName().endsWith(suffix) && !out.contains(file)) {
            out.add(file);
        }
    }
}
