/*
 * Static HTTP helpers share one OkHttpClient that init builds. Every request helper dereferences
 * that client, so init must run first. isUrlAvailable, postForm, postJson and postJsonCheck block
 * the calling thread and report failure as false, an empty string or null rather than throwing I/O
 * errors. uploadFiles queues a multipart upload and deletes the local files once the server's JSON
 * reply carries a true "ret". setupSsl gives the client the platform trust manager and a hostname
 * verifier that falls back to the trustedHosts set.
 */
package com.zallarix.common.feature;

import android.content.Context;
import android.text.TextUtils;

import com.zallarix.common.sys.UploadLog;

import java.io.File;
import java.io.IOException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.CookieJar;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.internal.Util;
import okhttp3.internal.tls.OkHostnameVerifier;

import org.json.JSONException;
import org.json.JSONObject;

public class OkHttpUtil {

    /**
     * This is null until init runs, and later init calls leave it unchanged.
     */
    private static OkHttpClient client;

    private static final byte[] CRLF = {'\r', '\n'};
    private static final byte[] DOUBLE_DASH = {'-', '-'};
    private static final byte[] COLON_SPACE = {':', ' '};

    private static CookieJar cookieJar = null;

    /**
     * Hostnames the verifier accepts when the standard check rejects them. They are matched as
     * exact strings.
     */
    private static HashSet<String> trustedHosts = new HashSet<String>();

    public static void init(Context context) {

        // Only the first call builds the client, with a 5 s connect timeout, a 30 s read timeout
        // and the custom TLS setup. Later calls do nothing.
        if (client == null) {
            client = new OkHttpClient();
            OkHttpClient.Builder builder = client.newBuilder();

            builder.connectTimeout(5000, TimeUnit.MILLISECONDS);
            builder.readTimeout(30000, TimeUnit.MILLISECONDS);

            setupSsl(builder);

            client = builder.build();
        }
    }

    /**
     * Sends a GET and returns true only for a 2xx status. A URL the builder rejects is logged and
     * yields false, and so does an I/O failure.
     */
    public static boolean isUrlAvailable(String url) {

        Request request = null;
        try {
            request = new Request
                    .Builder()
                    .url(url)
                    .build();
        } catch (Exception e) {
            UploadLog.error("OkHttpUtil getByKey Exception:" + e.getMessage() + " url:" + url);
        }
        if (request != null) {
            try {
                // This is a blocking call, so callers must be off Android's main thread. The
                // response is closed right after its status is read.
                Response response = client.newCall(request).execute();
                boolean isSuccessful = response.isSuccessful();
                response.close();
                return isSuccessful;
            } catch (IOException e) {
                UploadLog.error("OkHttpUtil getByKey Exception:" + e.getMessage() + " url:" + url);
                e.printStackTrace();
            } catch (NoSuchElementException e) {
                UploadLog.error("OkHttpUtil NoSuchElementException Url:" + url);
            }
        }

        return false;
    }

    /**
     * Posts the map as a URL-encoded form. A successful body is returned as a string, but a
     * successful response without a body returns null, and every failure returns "". A null map
     * throws before the try blocks.
     */
    public static String postForm(String url, HashMap<String, String> form) {
        FormBody.Builder builder = new FormBody.Builder();
        Iterator<Map.Entry<String, String>> it = form.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> entry = it.next();
            builder.add(entry.getKey(), entry.getValue());
        }
        FormBody formBody = builder.build();
        Request request = null;
        try {
            request = new Request
                    .Builder()
                    .url(url)
                    .post(formBody)
                    .build();
        } catch (Exception e) {
            UploadLog.error("OkHttpUtil postInEnquene Exceotion:" + e.getMessage() + " url:" + url);
        }
        if (request == null) {
            return "";
        }

        try {
            Response response = client.newCall(request).execute();
            if (response.isSuccessful()) {
                String responStr = null;
                if (response.body() != null) {
                    // string() reads the whole body and closes it, so a successful response needs
                    // no separate close.
                    responStr = response.body().string();
                }
                return responStr;
            } else {
                UploadLog.debug("fail " + response.message());
                // A failed response is closed here, because its body is never read.
                response.close();
            }
        } catch (IOException e) {
            UploadLog.debug("excep " + e.getMessage());
            e.printStackTrace();
        } catch (NoSuchElementException e) {
            UploadLog.error("OkHttpUtil NoSuchElementException Url:" + url);
        }

        return "";

    }

    /**
     * Blocking. body is sent verbatim, labelled form-urlencoded rather
     * than JSON. Returns null for empty arguments, for any failure, or for a successful response
     * without a body.
     */
    public static String postJson(String url, String body) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(body)) {
            return null;
        }

        try {
            // The media type is set explicitly for each request; see the method comment for how
            // the body is labelled.
            MediaType mediaType = MediaType.parse("application/x-www-form-urlencoded;charset=UTF-8");
            UploadLog.debugLog("postJson url =" + url + "; data =" + body);
            Request request = new Request
                    .Builder()
                    .url(url)
                    .post(RequestBody.create(mediaType, body))
                    .build();

            Response response = client.newCall(request).execute();

            if (response.isSuccessful()) {
                if (response.body() != null) {
                    return response.body().string();
                }
            } else {
                UploadLog.error("OkHttpUtil, postJson, response fail, " + response.code());
                response.close();
            }

        } catch (IOException e) {
            e.printStackTrace();
        } catch (NoSuchElementException e) {
            UploadLog.error("OkHttpUtil NoSuchElementException Url:" + url + ", portHost:" + body);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same request flow as postJson, but the body is labelled application/json. It returns true
     * only for a 2xx status, and false for empty arguments or any failure.
     */
    public static boolean postJsonCheck(String url, String body) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(body)) {
            return false;
        }

        try {
            MediaType mediaType = MediaType.parse("application/json;charset=UTF-8");
            UploadLog.debugLog("postJson url =" + url + "; data =" + body);
            Request request = new Request
                    .Builder()
                    .url(url)
                    .post(RequestBody.create(mediaType, body))
                    .build();

            Response response = client.newCall(request).execute();

            // Closing first is fine, because the status code stays on the Response object after
            // its body is released.
            response.close();
            if (response.isSuccessful()) {
                return true;
            } else {
                UploadLog.error("OkHttpUtil, postJson, response fail, " + response.code());
            }

        } catch (IOException e) {
            e.printStackTrace();
        } catch (NoSuchElementException e) {
            UploadLog.error("OkHttpUtil NoSuchElementException Url:" + url + ", portHost:" + body);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Builds an SSLContext over the platform's default trust manager and installs it, plus a
     * custom hostname verifier, on the given builder.
     */
    public static void setupSsl(OkHttpClient.Builder builder) {
        UploadLog.debug("initSelfSslFilter");

        X509TrustManager trustManager = Util.platformTrustManager();
        SSLContext sslContext = null;
        try {
            sslContext = SSLContext.getInstance("SSL");
        } catch (NoSuchAlgorithmException e) {
            UploadLog.debug("NoSuchAlgorithmException " + e.getMessage());
        }
        try {
            // the platform's default certificate validation; OkHttp needs the same trust manager
            sslContext.init(null, new TrustManager[]{trustManager}, new SecureRandom());
        } catch (KeyManagementException e) {
            UploadLog.debug("KeyManagementException" + e.getMessage());
        }
        SSLSocketFactory socketFactory = sslContext.getSocketFactory();
        builder.sslSocketFactory(socketFactory, trustManager).hostnameVerifier(new HostnameVerifier() {

            @Override
            public boolean verify(String hostname, SSLSession session) {
                if (!TextUtils.isEmpty(hostname)) {
                    boolean isTrust = OkHostnameVerifier.INSTANCE.verify(hostname, session);
                    UploadLog.debug("okhttp verify default hostname:" + hostname + " isTrust:" + isTrust);
                    if (isTrust) {
                        return true;
                    } else {
                        if (trustedHosts.contains(hostname)) {
                            UploadLog.debug("okhttp verify success in trustAbleIpSet hostname:" + hostname);
                            return true;
                        } else {
                            UploadLog.debug("okhttp verify failed in trustAbleIpSet hostname:" + hostname);
                        }
                    }
                }
                return false;
            }

        });
    }

    /**
     * Each params entry becomes a text part, and each file becomes a part named "picfiles" sent as
     * application/octet-stream. The method returns as soon as the call is queued, so the outcome
     * is only logged. Null params or files throw before the request is built.
     */
    public static void uploadFiles(String url, Map<String, String> params, final ArrayList<File> files) {

        MultipartBody.Builder multipartBuilder = new MultipartBody.Builder();
        multipartBuilder.setType(MultipartBody.FORM);

        for (final Map.Entry<String, String> entry : params.entrySet()) {


            multipartBuilder.addFormDataPart(entry.getKey(), entry.getValue());
        }
        for (File file : files) {
            // The file is streamed when the request is sent, so it must still exist then.
            multipartBuilder.addFormDataPart("picfiles", file.getName(), RequestBody.create(MediaType.parse("application/octet-stream"), file));
        }

        MultipartBody multipartBody = multipartBuilder.build();
        Request request = null;
        try {
            request = new Request
                    .Builder()
                    .url(url)
                    .post(multipartBody)
                    .build();
        } catch (Exception e) {
            UploadLog.error("OkHttpUtil uploadLogFile Exception:" + e.getMessage() + " url:" + url);
        }

        if (request != null) {

            try {
                // Both callbacks run on an OkHttp dispatcher thread, not on the caller's thread.
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {

                        UploadLog.error("LogUploader.uploadLogFile upload crash log catchIOExp: " + e.getMessage());
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // string() reads and closes the body.
                        String jsonString = response.body().string();

                        try {
                            JSONObject retJson = new JSONObject(jsonString);
                            // A missing or non-boolean "ret" throws JSONException, which is
                            // logged, and the files are kept.
                            boolean ret = retJson.getBoolean("ret");

                            if (ret) {
                                boolean allDeleted = true;
                                for (File file : files) {
                                    // &= does not short-circuit, so every file is deleted even
                                    // after an earlier delete fails.
                                    allDeleted &= file.delete();
                                }
                            } else {
                                UploadLog.error("LogUploader upload crash log fail(" + ret + "): "
                                        + retJson.getString("info"));
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            UploadLog.error("LogUploader upload crash log catchJSONExp: " + e.getMessage());
                        }
                    }
                });
            } catch (OutOfMemoryError | NoSuchElementException e) {

            }
        }


    }
}
