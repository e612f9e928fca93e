/*
 * Zips log files into one archive and posts it with OkHttp as a multipart form. There are two ways
 * in. upload() serves scheduled uploads: an UploadCallback fills the UploadRequest and names the
 * archive. Builder serves on-demand uploads: on its own thread it asks UploadConnection for the
 * upload URL, then sends each tagged group as a separate archive. Both ways end in send(), which
 * returns 0 or an ERROR_ code. Every send shares one lazily built client.
 */
package com.zallarix.cc.uploadloglib.upload;

import android.net.Uri;

import com.zallarix.cc.uploadloglib.util.Logger;
import com.zallarix.cc.uploadloglib.util.UploadConstants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Sends log files: they are zipped into one archive, which is posted to the upload URL as the
 * multipart field "file" beside the request's parameters. Any 2xx answer is success.
 */
public class LogUploader {
    /**
     * Codes returned by send() and handed to UploadCallback.onError; success is 0, which is not
     * among them.
     */
    public static final int ERROR_NO_FILES = 1;
    public static final int ERROR_ARCHIVE = 2;
    public static final int ERROR_SEND = 3;

    /**
     * Built once by client() and shared by every send, including sends from several Builder
     * threads at once.
     */
    private static OkHttpClient client;

    /**
     * synchronized, so two threads that arrive together still create only one client; its timeouts
     * are 10 s to connect and 60 s each to read and write.
     */
    private static synchronized OkHttpClient client() {
        if (client == null) {
            client = new OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS).writeTimeout(60, TimeUnit.SECONDS).build();
        }
        return client;
    }

    /**
     * The scheduled upload to serverUrl (from UploadConnection): the callback picks the files and
     * the archive's place. Failures go to callback.onError.
     */
    public static boolean upload(String serverUrl, UploadCallback callback) {
        Uri uri = Uri.parse(serverUrl);
        String path = uri.getPath();
        String token = uri.getQueryParameter("token");
        UploadRequest request = callback.configure(new UploadRequest(serverUrl), path, token);
        // A null from configure cancels quietly: onError is not called, and no archive is made.
        if (request == null) {
            return false;
        }
        // The current millisecond time goes into the name, so uploads made one after another get
        // separate file names; the callback chooses the folder.
        File archive = new File(callback.getPath("logs_" + System.currentTimeMillis() + ".zip", path, token));
        // keepArchive is false here, so send deletes the archive whether the post succeeds or
        // fails.
        int error = send(request, archive, false);
        if (error != 0) {
            callback.onError(error, serverUrl, null);
        }
        return error == 0;
    }

    /**
     * Zips the request's files into archive and posts it; 0 or an ERROR_ code.
     */
    static int send(UploadRequest request, File archive, boolean keepArchive) {
        // The list comes already filtered by suffix, trimmed to the size limit and ordered newest
        // first; when it is empty, send returns before any archive file is created.
        List<File> files = request.collectFiles();
        if (files.isEmpty()) {
            return ERROR_NO_FILES;
        }
        try {
            zip(files, archive);
        } catch (IOException e) {
            Logger.error("LogUploader, archive failed:", String.valueOf(e));
            // Removes a partly written zip, so that no broken archive is left behind.
            archive.delete();
            return ERROR_ARCHIVE;
        }
        try {
            // The request's parameters go first, in insertion order, and the "file" part goes
            // last.
            MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, String> param : request.getParams().entrySet()) {
                body.addFormDataPart(param.getKey(), param.getValue());
            }
            body.addFormDataPart("file", archive.getName(), RequestBody.create(MediaType.parse("application/zip"), archive));
            Response response = client().newCall(new Request.Builder().url(request.getUrl()).post(body.build()).build()).execute();
            // Only the HTTP status counts. Closing the response frees the connection. If execute
            // throws, the catch returns ERROR_SEND.
            boolean ok = response.isSuccessful();
            response.close();
            Logger.debug("LogUploader, " + files.size() + " files to " + request.getUrl() + ", ok=" + ok);
            if (!ok) {
                return ERROR_SEND;
            }
            // Deletion happens only after a 2xx answer. It covers every file marked by
            // addFile(file, true), including a marked file that collectFiles left out because of
            // the suffix filter or the size limit.
            for (File file : request.getDeleteAfterUpload()) {
                file.delete();
            }
            return 0;
        } catch (Exception e) {
            Logger.error("LogUploader, send failed:", String.valueOf(e));
            return ERROR_SEND;
        } finally {
            // This runs after the return value is fixed, on success and on failure alike; with
            // keepArchive the zip stays in place.
            if (!keepArchive) {
                archive.delete();
            }
        }
    }

    /**
     * Entries are named "<folder>/<file>"; a repeated name gets a number in front.
     */
    private static void zip(List<File> files, File archive) throws IOException {
        // getAbsoluteFile lets a bare name such as "a.zip" resolve to the working directory rather
        // than a null parent; mkdirs lets FileOutputStream open a file in a folder that does not
        // exist yet.
        File dir = archive.getAbsoluteFile().getParentFile();
        if (dir != null) {
            dir.mkdirs();
        }
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(archive));
        // ZipOutputStream rejects two entries with the same name. For example, /x/logs/a.log
        // becomes "logs/a.log", then /y/logs/a.log tries that name, then "1_logs/a.log", then
        // "2_logs/a.log", until one is free.
        Set<String> names = new HashSet<>();
        byte[] buffer = new byte[8192];
        try {
            for (File file : files) {
                String name = file.getParentFile().getName() + "/" + file.getName();
                for (int i = 1; !names.add(name); i++) {
                    name = i + "_" + file.getParentFile().getName() + "/" + file.getName();
                }
                out.putNextEntry(new ZipEntry(name));
                InputStream in = new FileInputStream(file);
                try {
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    in.close();
                }
                out.closeEntry();
            }
        } finally {
            // Closing the zip stream writes the archive's central directory and closes the
            // underlying file stream.
            out.close();
        }
    }

    /**
     * project is sent as the "app_id" parameter and starts every archive name.
     */
    public static Builder forProject(String project) {
        return new Builder(project);
    }

    /**
     * An upload made on demand: files in tagged groups, each group sent as its own archive after
     * the log server's check. The check's "no" is overridden by setForceUpload(true).
     */
    public static class Builder {
        private final String project;
        /**
         * The system temp folder is the default; withFiles replaces it.
         */
        private File archiveDir = new File(System.getProperty("java.io.tmpdir"));
        private boolean keepArchive = false;
        private String account = "";
        private String version = "";
        private boolean force = false;
        /**
         * Keeps tags in the order they were first named, and groups are zipped and sent in that
         * order.
         */
        private final Map<String, Group> groups = new LinkedHashMap<>();

        /**
         * paths stays null until addFiles is called; a limit of 0 means no size limit, and type is
         * sent as the "type" parameter.
         */
        private static class Group {
            int type;
            String[] paths;
            String suffix = "";
            long limit = 0;
        }

        Builder(String project) {
            this.project = project;
        }

        /**
         * The folder the archives are built in; keepArchive leaves them there after the upload.
         */
        public Builder withFiles(File archiveDir, boolean keepArchive) {
            // A null folder keeps the current one.
            if (archiveDir != null) {
                this.archiveDir = archiveDir;
            }
            this.keepArchive = keepArchive;
            return this;
        }

        public Builder withAccount(String account, String version) {
            // Null becomes "", so the parameters are always present, even if empty.
            this.account = account == null ? "" : account;
            this.version = version == null ? "" : version;
            return this;
        }

        /**
         * addFiles and limit both create the group for a new tag, so either can be called first;
         * calling addFiles again for a tag replaces its type and paths.
         */
        public Builder addFiles(String tag, int type, String[] paths) {
            Group group = group(tag);
            group.type = type;
            group.paths = paths;
            return this;
        }

        /**
         * Only files ending with suffix ("" takes all), at most limit bytes, newest first.
         */
        public Builder limit(String tag, String suffix, long limit) {
            Group group = group(tag);
            group.suffix = suffix;
            group.limit = limit;
            return this;
        }

        public Builder setForceUpload(boolean force) {
            this.force = force;
            return this;
        }

        private Group group(String tag) {
            Group group = groups.get(tag);
            if (group == null) {
                group = new Group();
                groups.put(tag, group);
            }
            return group;
        }

        /**
         * url is null when start() only counts files. The parameters are app_id, account, version,
         * tag and type, plus the file_generate_time that the UploadRequest constructor sets.
         */
        private UploadRequest request(String url, String tag, Group group) {
            return new UploadRequest(url).setFiles(group.paths).setLimit(group.suffix, group.limit)
                    .addParam("app_id", project).addParam("account", account).addParam("version", version)
                    .addParam("tag", tag).addParam("type", String.valueOf(group.type));
        }

        /**
         * The "Crash" group of dirs, sent now.
         */
        public boolean upload(String account, String version, long limit, boolean force, String[] dirs) {
            // This changes the builder's own account, version, force setting and "Crash" group
            // (type 1); any group added earlier is sent as well.
            return withAccount(account, version).addFiles("Crash", 1, dirs).limit("Crash", "", limit)
                    .setForceUpload(force).start();
        }

        /**
         * Starts the upload on a worker thread; false, with nothing started, when no group has a file.
         */
        public boolean start() {
            // Counting runs on the calling thread, and send collects each group's files again
            // later, so the files can change in between.
            boolean hasFiles = false;
            for (Map.Entry<String, Group> entry : groups.entrySet()) {
                hasFiles |= !request(null, entry.getKey(), entry.getValue()).collectFiles().isEmpty();
            }
            if (!hasFiles) {
                Logger.debug("LogUploader, no files for " + project);
                return false;
            }
            // Copying the map means tags added after start() are not sent. The Group objects are
            // still shared, though, and account, force, archiveDir and keepArchive are read from
            // the builder when the thread uses them.
            final Map<String, Group> toSend = new LinkedHashMap<>(groups);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    UploadConnection connection = new UploadConnection();
                    connection.init(project, UploadConstants.DEFAULT_PATH, account);
                    boolean wanted = connection.connect();
                    // Closing only disconnects; the URL the server gave stays readable through
                    // getServerUrl.
                    connection.close();
                    String url = connection.getServerUrl();
                    // If the server wants an upload, the groups are sent. If it says no but gives
                    // a URL, they are sent only when force is set. If the check failed or gave no
                    // URL, nothing is sent even with force. The caller is not told either way.
                    if (!(wanted || (force && url != null))) {
                        Logger.debug("LogUploader, server wants no upload for " + project);
                        return;
                    }
                    for (Map.Entry<String, Group> entry : toSend.entrySet()) {
                        // The thread's id keeps two uploads started together from zipping into one file.
                        File archive = new File(archiveDir, project + "_" + entry.getKey() + "_" + System.currentTimeMillis()
                                + "_" + Thread.currentThread().getId() + ".zip");
                        // send's result is ignored, so a failed group does not stop the groups
                        // after it.
                        send(request(url, entry.getKey(), entry.getValue()), archive, keepArchive);
                    }
                }
            }, "LogUploader").start();
            // true only means the thread was started; it says nothing about whether the upload got
            // through.
            return true;
        }
    }
}
