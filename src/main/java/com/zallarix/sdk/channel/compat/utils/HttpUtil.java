/*
 * Shared HTTP helper built around one static OkHttpClient that persists cookies through
 * ContextCookieStore and checks host names with a custom verifier. init must run before any
 * request, because getAsync dereferences the static client directly. getAsync issues a single
 * asynchronous GET and reports through ResponseListener. getFromAnyHost builds full URLs with
 * joinUrl and hands them to tryHostAt, which chains getAsync calls so that each failure moves on
 * to the next host.
 */
package com.zallarix.sdk.channel.compat.utils;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.CookieJar;
import okhttp3.JavaNetCookieJar;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.Util;
import okhttp3.internal.tls.OkHostnameVerifier;

/**
 * 网络访问的Http库
 */
public class HttpUtil {

	private static final byte[] headerSeparator = new byte[]{(byte) ':', (byte) 0x20};
	private static final byte[] lineEnd = new byte[]{(byte) 0x0d, (byte) 0x0a};
	private static final byte[] dashes = new byte[]{(byte) '-', (byte) '-'};

	/**
	 * Builds the client only while it is still null, so later calls keep the first client and its
	 * cookie store. Every cookie is accepted, connecting times out after 5 s and reading after 30
	 * s.
	 */
	public static void init(Context context) {
		if (client == null) {
			client = new OkHttpClient();

			CookieManager cookieManager = new CookieManager(new ContextCookieStore(context), CookiePolicy.ACCEPT_ALL);
			cookieJar = new JavaNetCookieJar(cookieManager);

			okhttp3.OkHttpClient.Builder builder = client.newBuilder();
			builder.connectTimeout(5000, TimeUnit.MILLISECONDS);
			builder.readTimeout(30000, TimeUnit.MILLISECONDS);
			builder.cookieJar(cookieJar);
			configureSsl(builder);

			client = builder.build();
		}
	}

    /**
     * Asynchronous Get request
     */
    public static void getAsync(String url, final ResponseListener listener) {
        SdkLog.logMessage("getInEnqueneForHosts url =" + url);
        Request request = null;

        // Request.Builder rejects a malformed URL with an exception; the request then stays null
        // and is reported as a failure below.
        try {
            request = new Request.Builder().url(url).build();
        } catch (Exception e) {
            SdkLog.logError("OkHttpUtil getInEnquene Exceotion:" + e.getMessage() + " url:" + url);
        }

        // This failure path runs synchronously on the caller's thread, while the enqueue path
        // calls back later on OkHttp's dispatcher thread.
        if (request == null) {
            if (null != listener) {
                listener.onFailure();
            }
        } else {
            try {
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        if (null != listener) {
                            listener.onFailure();
                        }
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        if (null != listener) {
                            boolean success = false;
                            String content = "";
                            // A non-2xx status counts as failure, and its body is never read.
                            if (response.isSuccessful()) {
                                try {
                                    // If reading the body fails, success stays false and the
                                    // listener gets onFailure instead.
                                    content = response.body().string();
                                    success = true;
                                } catch (IOException e) {
                                }
                            }

                            if (success) {
                                listener.onSuccess(content);
                            } else {
                                listener.onFailure();
                            }
                        }
                        // The response is closed even when there is no listener, which releases
                        // the connection.
                        response.close();
                    }
                });
            } catch (OutOfMemoryError ex) {
                if (null != listener) {
                    listener.onFailure();
                }
            } catch (NoSuchElementException ex) {
                if (null != listener) {
                    listener.onFailure();
                }
            }
        }
    }


    /**
     * Callback for getAsync: onSuccess receives the body text of a 2xx response, and onFailure
     * carries no detail about the cause.
     */
    public interface ResponseListener {
        public void onFailure();

        public void onSuccess(String content);
    }

    /**
     * Joins a base url and a path with exactly one '/' between them;
     * returns an empty string if either part is empty
     */
    public static String joinUrl(String url, String paramUrl) {
        String ret = "";
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(paramUrl)) {
            if (url.endsWith("/")) {
                if (paramUrl.startsWith("/")) {
                    ret = url + paramUrl.substring(1);
                } else {
                    ret = url + paramUrl;
                }
            } else {
                if (paramUrl.startsWith("/")) {
                    ret = url + paramUrl;
                } else {
                    ret = url + "/" + paramUrl;
                }
            }
        }
        return ret;
    }

    /**
     * try all server one by one, stop for first success
     */
    public static void getFromAnyHost(List<String> servers, final String path, final ResponseListener listener) {
        // Servers whose joined URL is empty are skipped, for example a null or empty server
        // string.
        ArrayList<String> fullUrls = new ArrayList<String>();
        for (String server : servers) {
            String fullUrl = joinUrl(server, path);
            if (!TextUtils.isEmpty(fullUrl)) {
                fullUrls.add(fullUrl);
            }
        }

        // When no URL remains and the listener is null, control falls through to tryHostAt, which
        // then has nothing to call.
        if (fullUrls.size() == 0 && listener != null) {
            listener.onFailure();
        } else {
            tryHostAt(fullUrls, 0, listener);
        }
    }

    /**
     * Tries the URLs in list order. Each failure retries from its own callback with the next
     * index. Running past the end calls onFailure once, and the first success ends the chain.
     */
    private static void tryHostAt(final ArrayList<String> servers, final int index, final ResponseListener listener) {
        // Example with three URLs that all fail: indexes 0, 1 and 2 are tried, index 3 fails this
        // check and the caller's listener is told once. If a URL is malformed, getAsync fails
        // synchronously, so the next attempt runs on the same stack.
        if (servers != null && servers.size() > 0 && index < servers.size()) {
            getAsync(servers.get(index), new ResponseListener() {
                public void onSuccess(String content) {
                    if (listener != null) {
                        listener.onSuccess(content);
                    }
                }

                public void onFailure() {
                    tryHostAt(servers, index + 1, listener);
                }
            });
        } else {
            if (listener != null) {
                listener.onFailure();
            }
        }
    }


    /**
     * Stays null until init runs; getAsync and tryHostAt rely on it.
     */
    private static OkHttpClient client = null;
    /**
     * Holds the cookie jar that init gives to the client.
     */
    private static CookieJar cookieJar = null;

    /**
     * Host names that the verifier still accepts after the default hostname check rejects them.
     */
    private static HashSet<String> trustedHosts = new HashSet<String>();

    /**
     * Wires the platform's default trust manager into both the SSLContext and the builder, because
     * OkHttp needs the same instance for both. It then installs a hostname verifier that tries the
     * standard check first and the trustedHosts set second.
     */
    public static void configureSsl(OkHttpClient.Builder builder) {
        SdkLog.logDebug("initSelfSslFilter");

        // 配置SSLContext
        X509TrustManager trustManager = Util.platformTrustManager();
        SSLContext sslContext = null;
        try {
            sslContext = SSLContext.getInstance("SSL");
        } catch (NoSuchAlgorithmException e) {
            SdkLog.logDebug("NoSuchAlgorithmException " + e.getMessage());
        }
        try {
            // 使用系统默认的证书校验；OkHttp 需要同一个 trust manager
            sslContext.init(null, new TrustManager[]{trustManager}, new SecureRandom());
        } catch (KeyManagementException e) {
            SdkLog.logDebug("KeyManagementException" + e.getMessage());
        }

        // okhttp config
        builder.sslSocketFactory(sslContext.getSocketFactory(), trustManager).hostnameVerifier(new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                // An empty or null hostname is always rejected.
                if (!TextUtils.isEmpty(hostname)) {
                    boolean isTrust = OkHostnameVerifier.INSTANCE.verify(hostname, session);
                    SdkLog.logDebug("okhttp verify default hostname:" + hostname + " isTrust:" + isTrust);
                    if (isTrust) {
                        return true;
                    }

                    // 默认校验失败时，放行信任列表中的主机
                    if (trustedHosts.contains(hostname)) {
                        SdkLog.logDebug("okhttp verify success in trustAbleIpSet hostname:" + hostname);
                        return true;
                    } else {
                        SdkLog.logDebug("okhttp verify failed in trustAbleIpSet hostname:" + hostname);
                    }
                }
                return false;
            }
        });

        SdkLog.logDebug("initSelfSslFilter end");
    }
}
