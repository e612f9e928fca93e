package com.zallarix.cc.uploadloglib.scheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.zallarix.cc.uploadloglib.upload.LogUploader;
import com.zallarix.cc.uploadloglib.upload.UploadCallback;
import com.zallarix.cc.uploadloglib.upload.UploadRequest;
import com.zallarix.common.feature.GlobalConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Log upload against a loopback log server: its check answers whether and where to upload, and its
 * upload URL receives the zipped logs.
 */
@RunWith(RobolectricTestRunner.class)
public class LogUploadTest {
    private HttpServer server;
    private volatile String checkReply;
    private final BlockingQueue<String> checks = new LinkedBlockingQueue<>();
    private final BlockingQueue<String> uploads = new LinkedBlockingQueue<>();
    private File logDir;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress(GlobalConfig.serverHost(), 40002), 0);
        server.createContext("/log/check", exchange -> {
            checks.add(exchange.getRequestURI().getQuery());
            byte[] reply = checkReply.getBytes("UTF-8");
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.createContext("/log/upload", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            uploads.add(exchange.getRequestURI().getQuery() + "\n" + body.toString("ISO-8859-1"));
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("ok".getBytes("UTF-8"));
            exchange.close();
        });
        server.start();
        logDir = Files.createTempDirectory("crash").toFile();
        FileWriter writer = new FileWriter(new File(logDir, "a.log"));
        writer.write("crash at level 3");
        writer.close();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void crashLogsGoOnlyWhenTheServerAsksOrTheUploadIsForced() throws Exception {
        File archives = Files.createTempDirectory("archives").toFile();
        checkReply = "{\"upload\":false,\"url\":\"/log/upload?token=t1\"}";

        assertTrue(LogUploader.forProject("game").withFiles(archives, false)
                .upload("acct", "1.0", 5 * 1024 * 1024, false, new String[]{logDir.getPath()}));
        assertEquals("app_id=game&account=acct", checks.poll(10, TimeUnit.SECONDS));
        assertNull(uploads.poll(1, TimeUnit.SECONDS));

        assertTrue(LogUploader.forProject("game").withFiles(archives, false)
                .upload("acct", "1.0", 5 * 1024 * 1024, true, new String[]{logDir.getPath()}));
        String upload = uploads.poll(10, TimeUnit.SECONDS);
        assertNotNull(upload);
        assertTrue(upload.startsWith("token=t1\n"));
        assertTrue(upload.contains("name=\"app_id\"\r\nContent-Length: 4\r\n\r\ngame"));
        assertTrue(upload.contains(logDir.getName() + "/a.log"));

        // Nothing to send: nothing starts.
        assertFalse(LogUploader.forProject("game").upload("acct", "1.0", 0, true,
                new String[]{new File(logDir, "missing").getPath()}));
    }

    @Test
    public void scheduledCheckUploadsWhatTheCallbackConfigures() throws Exception {
        final File archives = Files.createTempDirectory("archives").toFile();
        checkReply = "{\"upload\":true,\"url\":\"/log/upload?token=t2\"}";
        final String[] seen = new String[2];
        UploadCallback callback = new UploadCallback() {
            @Override
            public void onError(int code, String message, String detail) {
                seen[0] = "error " + code;
            }

            @Override
            public UploadRequest configure(UploadRequest request, String path, String token) {
                seen[1] = path + " " + token;
                request.removeParam("file_generate_time");
                request.setTime(42);
                return request.setFiles(new String[]{logDir.getPath(), null});
            }

            @Override
            public String getPath(String name, String path, String token) {
                return archives.getPath() + File.separator + name;
            }
        };

        new CheckUploadWork(RuntimeEnvironment.getApplication(), "game", "acct", callback).execute();
        String upload = uploads.poll(10, TimeUnit.SECONDS);
        assertNotNull(upload);
        assertEquals("/log/upload t2", seen[1]);
        assertNull(seen[0]);
        assertTrue(upload.contains("name=\"file_generate_time\"\r\nContent-Length: 2\r\n\r\n42"));
        assertTrue(upload.contains(logDir.getName() + "/a.log"));
    }
}
