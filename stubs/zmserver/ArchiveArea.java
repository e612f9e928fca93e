// Part of the game-server stand-in (see ZmServer): cloud saves. On the node it hands the object
// storage's temporary credentials (0x22) and keeps each player's list of projects whose automatic
// sync is off (pushed after login, 0x20A; set by 0x44A). On the HTTP port it answers the object
// storage's requests, path style under /<bucket>/: HEAD and GET of an object (whole, with its
// CRC-64, or a Range) and the multipart upload (initiate, part, complete, list parts, abort). It
// keeps the objects, the uploads under way and the credentials it issued in memory.
package zmserver;

import com.alibaba.sdk.android.oss.common.utils.CRC64;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;

import sun.misc.Unsafe;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ArchiveArea {
    public static final String BUCKET = "testm2csm";
    /** How long issued credentials last. */
    static final long CREDENTIAL_MS = 3_600_000;

    private static final Unsafe UNSAFE;
    private static final long HEADER_MAP;

    static {
        try {
            Field unsafe = Unsafe.class.getDeclaredField("theUnsafe");
            unsafe.setAccessible(true);
            UNSAFE = (Unsafe) unsafe.get(null);
            HEADER_MAP = UNSAFE.objectFieldOffset(Headers.class.getDeclaredField("map"));
        } catch (ReflectiveOperationException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    /** One stored object: its bytes and the time it carries. */
    static final class StoredObject {
        final byte[] data;
        final Date lastModified;

        StoredObject(byte[] data, Date lastModified) {
            this.data = data;
            this.lastModified = lastModified;
        }
    }

    /** A multipart upload under way: its object, the time the initiation named, the parts so far. */
    static final class Upload {
        final String key;
        final Date lastModified;
        final TreeMap<Integer, byte[]> parts = new TreeMap<>();

        Upload(String key, Date lastModified) {
            this.key = key;
            this.lastModified = lastModified;
        }
    }

    /** Objects by their key in the bucket. */
    final Map<String, StoredObject> objects = new HashMap<>();
    private final Map<String, Upload> uploads = new HashMap<>();
    private final Set<String> accessKeys = new HashSet<>();
    /** Each uid's settings JSON, {"337":"<projects with automatic sync off, ';' after each>"}. */
    private final Map<Integer, String> syncOff = new HashMap<>();
    private final ZmServer server;
    /** What a test's own calls make the line do to transfers (see breakNextDownload and the others). */
    private int breakNextAt = -1;
    private boolean damageNext;
    private int refusedPart;
    private boolean held;
    private final List<String> headOrder = new ArrayList<>();

    ArchiveArea(ZmServer server) {
        this.server = server;
        server.loginListeners.add(link -> link.send(new NodeChannel.Frame(0x20A).str(settings(link.account.uid))));
        server.on(0x22, (link, body) -> {
            String accessKey = "STS." + Accounts.hex(8);
            accessKeys.add(accessKey);
            String expiration = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'").withZone(ZoneOffset.UTC)
                    .format(Instant.now().plusMillis(CREDENTIAL_MS));
            link.send(new NodeChannel.Frame(0x22).u8(0).str(HttpChannel.obj("Endpoint", "http://" + server.host + ":"
                    + ZmServer.HTTP_PORT, "BucketName", BUCKET, "AccessKeyId", accessKey, "AccessKeySecret", Accounts.hex(16),
                    "SecurityToken", Accounts.hex(32), "Expiration", expiration).toString()));
        });
        server.on(0x44A, (link, body) -> {
            String json = body.readUtf8String();
            syncOff.put(link.account.uid, json);
            link.send(new NodeChannel.Frame(0x44A).str(json));
        });
        server.http.route("/" + BUCKET + "/", this::answer);
    }

    private String settings(int uid) {
        return syncOff.getOrDefault(uid, HttpChannel.obj("337", "").toString());
    }

    private void answer(HttpChannel.Request request) throws IOException {
        HttpExchange exchange = request.exchange;
        String key = exchange.getRequestURI().getPath().substring(BUCKET.length() + 2);
        String method = exchange.getRequestMethod();
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !accessKeys.contains(auth.replaceFirst("^OSS ([^:]*):.*", "$1"))) {
            error(exchange, 403, "InvalidAccessKeyId", "The OSS access key id you provided does not exist.");
            return;
        }
        String uploadId = request.query.get("uploadId");
        boolean transfer = method.equals("GET") && uploadId == null || method.equals("PUT");
        try {
            while (held && transfer || method.equals("HEAD") && headOrder.indexOf(key) > 0) {
                server.wait();
            }
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        Upload upload = uploadId == null ? null : uploads.get(uploadId);
        if (uploadId != null && upload == null) {
            error(exchange, 404, "NoSuchUpload", "The specified upload does not exist.");
        } else if (method.equals("POST") && request.query.containsKey("uploads")) {
            String id = Accounts.hex(16);
            uploads.put(id, new Upload(key, sentTime(exchange.getRequestHeaders().getFirst("Last-Modified"))));
            xml(exchange, 200, "<InitiateMultipartUploadResult>" + where(key) + "<UploadId>" + id
                    + "</UploadId></InitiateMultipartUploadResult>");
        } else if (method.equals("PUT") && upload != null && Integer.parseInt(request.get("partNumber")) == refusedPart) {
            exchange.getRequestBody().readAllBytes();
            ZmServer.say("upload of " + key + ": part " + refusedPart + " refused");
            error(exchange, 503, "ServiceUnavailable", "Please reduce your request rate.");
        } else if (method.equals("PUT") && upload != null) {
            byte[] part = exchange.getRequestBody().readAllBytes();
            upload.parts.put(Integer.parseInt(request.get("partNumber")), part);
            header(exchange, "ETag", etag(part));
            header(exchange, "x-oss-hash-crc64ecma", crc(part));
            reply(exchange, 200, "application/xml", new byte[0]);
        } else if (method.equals("GET") && upload != null) {
            StringBuilder parts = new StringBuilder();
            upload.parts.forEach((number, part) -> parts.append("<Part><PartNumber>").append(number)
                    .append("</PartNumber><LastModified>").append(Instant.now()).append("</LastModified><ETag>")
                    .append(etag(part)).append("</ETag><Size>").append(part.length).append("</Size></Part>"));
            ZmServer.say("upload of " + key + ": parts " + upload.parts.keySet() + " listed");
            xml(exchange, 200, "<ListPartsResult>" + where(key) + "<UploadId>" + uploadId + "</UploadId>"
                    + "<PartNumberMarker>0</PartNumberMarker><NextPartNumberMarker>"
                    + (upload.parts.isEmpty() ? 0 : upload.parts.lastKey()) + "</NextPartNumberMarker>"
                    + "<MaxParts>1000</MaxParts><IsTruncated>false</IsTruncated>" + parts + "</ListPartsResult>");
        } else if (method.equals("POST") && upload != null) {
            ByteArrayOutputStream whole = new ByteArrayOutputStream();
            Matcher listed = Pattern.compile("<PartNumber>(\\d+)</PartNumber>")
                    .matcher(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            while (listed.find()) {
                byte[] part = upload.parts.get(Integer.parseInt(listed.group(1)));
                if (part == null) {
                    error(exchange, 400, "InvalidPart", "Part " + listed.group(1) + " was not uploaded.");
                    return;
                }
                whole.write(part);
            }
            uploads.remove(uploadId);
            StoredObject object = new StoredObject(whole.toByteArray(), upload.lastModified);
            objects.put(key, object);
            ZmServer.say("saved " + key + " (" + object.data.length + " bytes)");
            header(exchange, "x-oss-hash-crc64ecma", crc(object.data));
            xml(exchange, 200, "<CompleteMultipartUploadResult><Location>http://" + server.host + ":" + ZmServer.HTTP_PORT
                    + "/" + BUCKET + "/" + key + "</Location>" + where(key) + "<ETag>" + etag(object.data)
                    + "</ETag></CompleteMultipartUploadResult>");
        } else if (method.equals("DELETE") && upload != null) {
            uploads.remove(uploadId);
            reply(exchange, 204, "application/xml", new byte[0]);
        } else if (method.equals("HEAD") || method.equals("GET")) {
            get(exchange, key, method.equals("HEAD"));
            if (method.equals("HEAD") && headOrder.remove(key)) {
                server.notifyAll();
            }
        } else {
            error(exchange, 405, "MethodNotAllowed", "The specified method is not allowed against this resource.");
        }
    }

    /** An object, its head alone or its bytes: all of them with their CRC-64, or the Range asked for. */
    private void get(HttpExchange exchange, String key, boolean headOnly) throws IOException {
        StoredObject object = objects.get(key);
        if (object == null) {
            error(exchange, 404, "NoSuchKey", "The specified key does not exist.");
            return;
        }
        header(exchange, "Last-Modified",
                DateTimeFormatter.ofPattern("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US)
                .withZone(ZoneOffset.UTC).format(object.lastModified.toInstant()));
        header(exchange, "ETag", etag(object.data));
        header(exchange, "x-oss-hash-crc64ecma", crc(object.data));
        if (headOnly) {
            header(exchange, "Content-Length", String.valueOf(object.data.length));
            reply(exchange, 200, "application/octet-stream", new byte[0]);
            return;
        }
        String range = exchange.getRequestHeaders().getFirst("Range");
        Matcher bytes = Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range == null ? "" : range);
        int from = bytes.matches() ? Integer.parseInt(bytes.group(1)) : 0;
        int to = !bytes.matches() || bytes.group(2).isEmpty() ? object.data.length - 1
                : Math.min(Integer.parseInt(bytes.group(2)), object.data.length - 1);
        if (bytes.matches() && from <= to) {
            // As OSS does, a range that can't be served is ignored: the whole object comes.
            ZmServer.say("sending " + key + " from byte " + from);
            header(exchange, "Content-Range", "bytes " + from + "-" + to + "/" + object.data.length);
            reply(exchange, 206, "application/octet-stream", Arrays.copyOfRange(object.data, from, to + 1));
        } else if (breakNextAt >= 0) {
            exchange.sendResponseHeaders(200, object.data.length);
            exchange.getResponseBody().write(object.data, 0, breakNextAt);
            exchange.getResponseBody().flush();
            ZmServer.say("sending " + key + " broke off after byte " + breakNextAt);
            breakNextAt = -1;
            // Closed short of its length, the link drops.
            exchange.close();
        } else {
            byte[] sent = object.data.clone();
            if (damageNext) {
                ZmServer.say("sending " + key + " with a byte changed on the way");
                sent[sent.length / 2] ^= 1;
                damageNext = false;
            }
            reply(exchange, 200, "application/octet-stream", sent);
        }
    }

    /** A test's own call: the next download of a whole object breaks off after this many bytes. */
    public void breakNextDownload(int at) {
        synchronized (server) {
            breakNextAt = at;
        }
    }

    /** A test's own call: the next download of a whole object comes with a byte changed on the way. */
    public void damageNextDownload() {
        synchronized (server) {
            damageNext = true;
        }
    }

    /** A test's own call: uploads of this part number are refused, as a busy server does (0: none). */
    public void refusePart(int number) {
        synchronized (server) {
            refusedPart = number;
        }
    }

    /** A test's own call: downloads and part uploads wait, from now until the hold is let go. */
    public void holdTransfers(boolean hold) {
        synchronized (server) {
            held = hold;
            server.notifyAll();
        }
    }

    /** A test's own call: the heads of these objects are answered in this order, each after those before it. */
    public void answerHeadsInOrder(String... keys) {
        synchronized (server) {
            headOrder.addAll(Arrays.asList(keys));
        }
    }

    /** The time an upload's initiation named (Java's Date text, as the client sends it), else now. */
    private static Date sentTime(String text) {
        try {
            return new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US).parse(text);
        } catch (ParseException | NullPointerException e) {
            return new Date();
        }
    }

    /**
     * Sets a reply header with its name as OSS writes it. The JDK's server writes every name it is
     * given as "Last-modified", "Etag"..., but the OSS SDK looks its headers up by OSS's own names
     * ("Last-Modified", "ETag") or in lower case, so the name goes into the headers' map as it is.
     */
    @SuppressWarnings("unchecked")
    private static void header(HttpExchange exchange, String name, String value) {
        ((Map<String, List<String>>) UNSAFE.getObject(exchange.getResponseHeaders(), HEADER_MAP)).put(name, List.of(value));
    }

    private static String where(String key) {
        return "<Bucket>" + BUCKET + "</Bucket><Key>" + key + "</Key>";
    }

    private static String crc(byte[] data) {
        CRC64 crc = new CRC64();
        crc.update(data, data.length);
        return Long.toUnsignedString(crc.getValue());
    }

    private static String etag(byte[] data) {
        try {
            return "\"" + Accounts.hex(MessageDigest.getInstance("MD5").digest(data)).toUpperCase(Locale.ROOT) + "\"";
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** As HttpChannel.send, with the content type's header named as OSS names it. */
    private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        header(exchange, "Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static void xml(HttpExchange exchange, int status, String body) throws IOException {
        reply(exchange, status, "application/xml",
                ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + body).getBytes(StandardCharsets.UTF_8));
    }

    private static void error(HttpExchange exchange, int status, String code, String message) throws IOException {
        header(exchange, "x-oss-request-id", Accounts.hex(12));
        if (exchange.getRequestMethod().equals("HEAD")) {
            reply(exchange, status, "application/xml", new byte[0]);
            return;
        }
        xml(exchange, status, "<Error><Code>" + code + "</Code><Message>" + message + "</Message><RequestId>"
                + Accounts.hex(12) + "</RequestId></Error>");
    }
}
