/*
 * Wraps one shared OkHttp client, built once by init with a persistent cookie jar, fixed timeouts
 * and a custom TLS setup, and offers blocking and callback-based GET, POST and multipart upload
 * helpers on top of it. Every request method reads the static client, so init must run first.
 * Blocking methods report failure as an empty string or false, while asynchronous ones report
 * through ResponseListener on OkHttp's background threads. Multi-host helpers build full URLs with
 * joinUrl and then either probe all hosts in parallel with HEAD requests or try them one after
 * another until a GET succeeds. When standard hostname verification fails, the verifier falls back
 * to host lists from AcctCenterNetUtil and then to trustedIps.
 */
package com.zallarix.zmgamesdk.core.http;

import android.content.Context;
import android.text.TextUtils;

import com.zallarix.sdk.channel.compat.utils.ContextCookieStore;
import com.zallarix.zmgamesdk.account.net.AcctCenterNetUtil;
import com.zallarix.zmgamesdk.core.misc.JsonBuilder;
import com.zallarix.zmgamesdk.core.misc.log.Logger;
import com.zallarix.zmgamesdk.core.misc.log.StackLogger;
import com.zallarix.zmgamesdk.core.misc.log.ToggleLogger;

import java.io.File;
import java.io.IOException;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.CookieJar;
import okhttp3.FormBody;
import okhttp3.JavaNetCookieJar;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.internal.tls.OkHostnameVerifier;

import org.json.JSONException;
import org.json.JSONObject;

public class OkHttpUtil {

	/**
	 * onSuccess carries the body text and the URL that produced it, so multi-host callers can
	 * learn which host answered. The probe passes an empty result. onFailure carries no detail
	 * about the cause.
	 */
	public interface ResponseListener{
        public void onSuccess(String result, String url);
        public void onFailure();
    }

    /** 分隔key和value */
    private static final byte[] HEADER_SEPARATOR = {(byte) ':', (byte) ' '};
    /** 一行的结尾 */
    private final static byte[] CRLF = {(byte) '\r', (byte) '\n'};
    /** 都是两个- */
    private final static byte[] TWO_DASHES = {(byte) '-', (byte) '-'};

    /**
     * Null until init runs, then replaced by the configured instance, so all requests share its
     * connection pool, cookies and TLS settings.
     */
    private static OkHttpClient client = null;
    private static CookieJar cookieJar = null;

    /**
     * Hostnames the verifier consults last: a name in this set is accepted even when every
     * certificate check has failed. Membership is an exact string match, unlike the substring
     * checks against the AcctCenterNetUtil lists.
     */
    private static HashSet<String> trustedIps = new HashSet<>();

    /**
     * Only the first call builds anything; later calls, even with another context, keep the
     * existing client. The first OkHttpClient serves only to obtain a builder, and the built
     * client then replaces it.
     */
    public static void init(Context context){
    	if(client == null){
    		client = new OkHttpClient();
    		// Cookies go through a CookieManager backed by a store built from the context, which
    		// accepts cookies from any server; JavaNetCookieJar adapts that manager to OkHttp.
    		CookieManager cookieManager = new CookieManager(new ContextCookieStore(context), CookiePolicy.ACCEPT_ALL);
    		cookieJar = new JavaNetCookieJar(cookieManager);
    		final OkHttpClient.Builder builder = client.newBuilder();
    		//设置连接超时时间
    		builder.connectTimeout(5000, TimeUnit.MILLISECONDS);
    		//设置读超时
    		builder.readTimeout(30000, TimeUnit.MILLISECONDS);
    		//保存cookies
    		builder.cookieJar(cookieJar);
    		// Trust is configured on the builder before build, because a built OkHttpClient's SSL
    		// settings can no longer be changed.
    		configureTrust(builder);
    		client = builder.build();
    	}
    }

    // get请求
    public static String get(String url) {
        // Runs synchronously on the calling thread, so on Android it must not be called from the
        // main thread. A malformed URL makes Request.Builder throw; that exception is logged and
        // the method returns "".
        Request request = null;
        try {
            request = new Request.Builder().url(url).build();
        } catch (Exception e) {
            Logger.error("OkHttpUtil get Exception:" + e.getMessage() + " url:" + url);
        }
        if (request == null) {
            return "";
        }
        try {
            Response response = client.newCall(request).execute();
            // Only a 2xx response yields its body, and string() reads the whole body into memory
            // and closes it. A non-2xx status, an I/O error or a bad URL all return "", so callers
            // cannot tell a failure from an empty body.
            if (response.isSuccessful()) {
                return response.body().string();
            }
            response.close();
        } catch (IOException e) {
            Logger.error("OkHttpUtil get Exception:" + e.getMessage() + " url:" + url);
            e.printStackTrace();
        } catch (NoSuchElementException e) {
            Logger.error("OkHttpUtil NoSuchElementException Url:" + url);
        }
        return "";
    }

    /**
     * Sends one HEAD request to every host at once. The first 2xx response to arrive triggers
     * onSuccess with its full URL and an empty result, and later successes are ignored. onFailure
     * fires once, after every host has answered with an error or a non-2xx status and none has
     * succeeded. With an empty host list, neither callback ever fires.
     */
    public static void probeFirstReachable(final List<String> hostList, final String path, final ResponseListener responseListener) {
        final Object lock = new Object();
        final AtomicBoolean probSuccess = new AtomicBoolean(false);
        // Despite its name, this counts every completed call, successes included, and is compared
        // with hostList.size() to spot the last answer. Example: with three hosts, the first two
        // fail and the third returns 404, so respCount reaches 3, equals the size, probSuccess is
        // still false, and onFailure runs.
        final AtomicInteger failCount = new AtomicInteger(0);
        for (String host: hostList) {
            final String fullPath = joinUrl(host, path);
            Request request = new Request.Builder().head().url(fullPath).build();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // The lock makes the increment and the success check one step. Without it, the
                    // last failure could read probSuccess as false while a success is still being
                    // recorded, and both callbacks would run.
                    synchronized (lock) {
                        if (failCount.incrementAndGet() == hostList.size() && !probSuccess.get()) {
                            responseListener.onFailure();
                        }
                    }
                }

                @Override
                public void onResponse(Call call, Response response) {
                    synchronized (lock) {
                        int respCount = failCount.incrementAndGet();
                        if (response != null && response.isSuccessful()) {
                            if (!probSuccess.getAndSet(true)) {
                                responseListener.onSuccess("", fullPath);
                            }
                        } else if (respCount == hostList.size() && !probSuccess.get()) {
                            responseListener.onFailure();
                        }
                    }
                }
            });
        }
    }

    /**
     * Builds the request the same way as get but delivers the result through enqueue, so listener
     * callbacks run on OkHttp's dispatcher threads, not the main thread. A null listener is
     * allowed: the call still goes out, but its result is dropped. A bad URL reports onFailure at
     * once, on the caller's thread.
     */
    public static void getAsync(final String url, final ResponseListener listener){
    	Request request = null;
    	try {
    		request = new Request.Builder().url(url).build();
    	} catch (Exception e) {
    		Logger.error("OkHttpUtil getInEnquene Exceotion:" + e.getMessage() + " url:" + url);
    	}
		if(request == null){
			if(listener != null){
				listener.onFailure();
			}
			return;
		}
		try {
    		client.newCall(request).enqueue(new Callback() {

                @Override
                public void onFailure(Call call, IOException e) {
                	if(listener != null){
						listener.onFailure();
					}
                }

                @Override
                public void onResponse(Call call, Response response) {
                	if(listener != null){
                		// The body is read only for a 2xx response, and an IOException while
                		// reading it turns that response into onFailure. The response is closed
                		// before the listener runs, so the listener receives only the string
                		// already read.
                		boolean isSuccess = false;
                		String data = "";
                		if (response.isSuccessful()) {
	                		StackLogger.info("http return " + response.code());
	                        try {
	                            data = response.body().string();
	                            isSuccess = true;
	                        }catch(IOException e){}
                        }
                		response.close();
                		if(isSuccess) {
                    		listener.onSuccess(data, url);
                		}else{
                			listener.onFailure();
                		}
                	}
                }
            });
    	} catch(OutOfMemoryError e){
    		// Errors raised by enqueue itself also end in onFailure rather than propagating to the
    		// caller.
    		if(listener != null){
    			listener.onFailure();
    		}
    	} catch (NoSuchElementException e) {
			if(listener != null){
				listener.onFailure();
			}
		}
    	return;
    }

    /**
     * Joins with exactly one slash when each side contributes at most one. Examples: "h/" + "/p"
     * drops the leading slash to give "h/p"; "h" + "p" gets a slash inserted to give "h/p"; "h/" +
     * "p" and "h" + "/p" concatenate directly. Only one slash per side is examined, so "h//" +
     * "/p" gives "h//p". If either side is null or empty, the result is "".
     */
    public static String joinUrl(String urlPre, String urlPost) {
        if (!TextUtils.isEmpty(urlPre) && !TextUtils.isEmpty(urlPost)) {
            if (urlPre.endsWith("/")) {
                if (urlPost.startsWith("/")) {
                    urlPre += urlPost.substring(1);
                } else {
                    urlPre += urlPost;
                }
            } else {
                if (urlPost.startsWith("/")) {
                    urlPre += urlPost;
                } else {
                    urlPre += "/" + urlPost;
                }
            }
            return urlPre;
        }
        return "";
    }

    /**
     * Hosts for which joinUrl returns "" are dropped, and an empty path drops them all. The
     * remaining URLs are tried in list order, one at a time, never in parallel.
     */
    public static void getWithFallback(List<String> hostList, String pathAfterHost, final ResponseListener listener) {
        final ArrayList<String> fullUrlList = new ArrayList<>();
        for (String host: hostList) {
            String fullUrl = joinUrl(host, pathAfterHost);
            if (!TextUtils.isEmpty(fullUrl)) {
                fullUrlList.add(fullUrl);
            }
        }
        if (fullUrlList.size() == 0 && listener != null) {
            listener.onFailure();
        } else {
            getFallbackAt(fullUrlList, 0, listener);
        }
    }

    /**
     * Chains through callbacks: a failure of URL i starts URL i+1, and the first success is
     * forwarded with the URL that worked. Example: with three URLs where the first two fail, a 2xx
     * from the third reaches onSuccess with that URL; if the third also fails, i becomes 3, which
     * is not below 3, and onFailure runs once.
     */
    private static void getFallbackAt(final ArrayList<String> urls, final int i, final ResponseListener listener) {
        if (urls != null && urls.size() > 0 && i < urls.size()) {
            getAsync(urls.get(i), new ResponseListener() {
                @Override
                public void onSuccess(String result, String visitUrl) {
                    if (listener != null) {
                        listener.onSuccess(result, visitUrl);
                    }
                }

                @Override
                public void onFailure() {
                    getFallbackAt(urls, i + 1, listener);
                }
            });
        } else if (listener != null){
            listener.onFailure();
        }
    }

    /**
     * Blocking form POST that sends each map entry as a URL-encoded field. requestParams is
     * iterated directly, so it must not be null. Returns the body of a 2xx response, otherwise ""
     * after logging; like get, it must run off the main thread.
     */
    public static String postForm(String url, HashMap<String, String> requestParams){
    	FormBody.Builder builder = new FormBody.Builder ();
		for (Map.Entry<String, String> entry : requestParams.entrySet()) {
			builder.add(entry.getKey (),entry.getValue());
		}
		FormBody formBody = builder.build ();
		Request request = null;
    	try {
    		request = new Request.Builder().url(url).post(formBody).build();
    	}catch(Exception e){
    		Logger.error("OkHttpUtil postInEnquene Exceotion:" + e.getMessage() + " url:" + url);
    	}
		if(request == null){
			return "";
		}
		try {
        	Response response = client.newCall(request).execute();
            if (response.isSuccessful()) {
            	return response.body().string();
            }
            Logger.debug("fail "  + response.message ());
            response.close();
        } catch (IOException e) {
        	Logger.debug("excep " + e.getMessage() + "");
            e.printStackTrace();
        } catch (NoSuchElementException e) {
			Logger.error("OkHttpUtil NoSuchElementException Url:" + url);
		}
    	return "";
    }

    /**
     * Sends the JSON text as the body with a JSON content type and returns true only for a 2xx
     * status. A null or empty url or json returns false without sending anything. The response is
     * closed straight away because only its status is used, and any exception ends in false.
     */
    public static boolean postString(final String url, final String json){
    	boolean postResult = false;
    	if (TextUtils.isEmpty(url) || TextUtils.isEmpty(json)){
    		return postResult;
    	}
    	try {
    		MediaType mediaType = MediaType.parse("application/json;charset=UTF-8");
    		// The full URL and payload are written through ToggleLogger before the request is
    		// sent.
    		ToggleLogger.info(JsonBuilder.build(
    				"tag", "postString",
					"url", url,
					"data", json
			).toString());
    		Request request = new Request.Builder().url(url).
					post(RequestBody.create(mediaType, json)).build ();
    		Response response = client.newCall(request).execute();
    		response.close();
    		if (response.isSuccessful()){
    			return true;
    		}else{
    			Logger.error("OkHttpUtil, postString, response fail, "+response.code());
    		}
    	} catch (IOException e) {
    		e.printStackTrace();
    	} catch (NoSuchElementException e) {
    		Logger.error("OkHttpUtil NoSuchElementException Url:" + url + ", portHost:" + json);
    	} catch (Exception e){
    		e.printStackTrace();
		}
    	return postResult;
    }

    /**
     * Builds an SSL context from the platform's default trust managers and installs it together
     * with a hostname verifier that adds fallbacks to the standard check. It takes any builder, so
     * it can configure clients other than the shared one.
     */
    public static void configureTrust(OkHttpClient.Builder builder) {
		Logger.debug("initSelfSslFilter");
		SSLContext sslContext = null;
		TrustManager[] defaultTrustManagers = null;
		try {
			TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// Initialising the factory with a null KeyStore makes it use the platform's default
			// trusted certificates.
			trustManagerFactory.init((KeyStore) null);
			defaultTrustManagers = trustManagerFactory.getTrustManagers();
		} catch (Exception e) {
			Logger.debug("TrustManagerFactory " + e.getMessage());
		}
		try {
			//创建SSLContext
			sslContext = SSLContext.getInstance("SSL");
		} catch (NoSuchAlgorithmException e) {
			Logger.debug("NoSuchAlgorithmException " + e.getMessage());
		}
		try {
			sslContext.init(null, defaultTrustManagers, new SecureRandom());
		} catch (KeyManagementException e) {
			Logger.debug("KeyManagementException" + e.getMessage());
		}
		// The first default trust manager is cast to X509TrustManager and passed alongside the
		// socket factory, so OkHttp checks chains with the same manager the SSL context uses.
		builder.sslSocketFactory(sslContext.getSocketFactory(), (X509TrustManager) defaultTrustManagers[0])
				.hostnameVerifier(new HostnameVerifier() {
					@Override
					public boolean verify(String hostname, SSLSession session) {
						// Verification runs in order: first the standard check of the certificate
						// against the requested hostname, then re-checks against substitute names,
						// and finally trustedIps. An empty hostname is rejected before any of
						// these.
						if(TextUtils.isEmpty(hostname)){
							return false;
						}
						boolean isTrust = OkHostnameVerifier.INSTANCE.verify(hostname, session);
						Logger.debug("okhttp verify default hostname:" + hostname + " isTrust:" + isTrust);
						if(isTrust){
							return true;
						}else{
							// The match is by substring, so an ipHosts entry that wraps the
							// hostname with a scheme or port still counts. On a match, the
							// certificate is checked against the host part of releaseHosts[2]
							// instead, and the loop stops at the first match.
							for(String host : AcctCenterNetUtil.ipHosts){
								if(host.contains(hostname)){
									isTrust = OkHostnameVerifier.INSTANCE.verify(extractHost(AcctCenterNetUtil.releaseHosts[2]), session);
									Logger.debug("okhttp verify again hostname:" + extractHost(AcctCenterNetUtil.releaseHosts[2]) + " isTrust:" + isTrust);
									break;
								}
							}
							// Runs after the ipHosts loop and overwrites isTrust, so when a
							// hostname matches both lists, only this check decides. extractHost
							// throws on an empty entry, and that exception escapes verify.
							if(AcctCenterNetUtil.fallbackHosts[1].contains(hostname)){
								isTrust = OkHostnameVerifier.INSTANCE.verify(extractHost(AcctCenterNetUtil.fallbackHosts[0]), session);
								Logger.debug("okhttp verify again hostname:" + extractHost(AcctCenterNetUtil.fallbackHosts[0]) + " isTrust:" + isTrust);
							}
							if(isTrust){
								return true;
							}else{
								// Last resort: an exact entry in trustedIps accepts the hostname
								// whatever the certificate checks said.
								if(trustedIps.contains(hostname)){
									Logger.debug("okhttp verify success in trustAbleIpSet hostname:" + hostname);
									return true;
								}else{
									Logger.debug("okhttp verify failed in trustAbleIpSet hostname:" + hostname);
									return false;
								}
							}
						}
					}
				});
	}

    /**
     * Multipart form POST that sends params as text parts and each file as a part named "files"
     * with an octet-stream type. It is fire-and-forget: the reply is only logged. A reply whose
     * JSON "code" is anything but 1 logs its "msg". Unlike uploadLogFiles, it never deletes the
     * files.
     */
    public static void uploadNormalLog(String url, Map<String, String> params, ArrayList<File> fileList) {
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);
        // add params
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.addFormDataPart(entry.getKey(), entry.getValue());
        }

        //add files
        for (File fileObj : fileList) {
            // A File-based body reads the file's contents when the request is written, so each
            // file must still exist when the enqueued call runs.
            builder.addFormDataPart("files", fileObj.getName(), RequestBody.create(MediaType.parse("application/octet-stream"), fileObj));
        }
        MultipartBody requestBody = builder.build();
        Request request = null;
        try {
            request = new Request.Builder().url(url).post(requestBody).build();
        } catch (Exception e) {
            Logger.error("OkHttpUtil uploadNormalLog Exceotion:" + e.getMessage() + " url:" + url);
        }
        if(request != null){
            try {
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Logger.error("CCLogUploader.uploadNormalLog upload crash log catchIOExp: " + e.getMessage());
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // The whole body is read as a string. Non-JSON text or a missing "code" or
                        // "msg" ends in the JSONException branch, which only logs.
                        String res = response.body().string();
                        ToggleLogger.info("OKHttpUtil, upload log, onResponse, res=" + res);
                        try {
                            JSONObject jsonObject = new JSONObject(res);
                            if (jsonObject.getInt("code") != 1) {
                                Logger.error("CCLogUploader upload crash log fail: " + jsonObject.getString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Logger.error("CCLogUploader upload crash log catchJSONExp: " + e.getMessage());
                        }
                    }
                });
            } catch(OutOfMemoryError e){
            } catch (NoSuchElementException e) {}
        }
    }


    /**
     * Wraps the single file in a one-element list, using double-brace initialisation, which
     * creates an anonymous ArrayList subclass, and delegates. A server code of 1 therefore deletes
     * that file.
     */
    public static void uploadFile(String URL, Map<String, String> paramsMap, final File uploadfile){
        ArrayList<File> files = new ArrayList<File>(){{
            add(uploadfile);
        }};
        uploadLogFiles(URL, paramsMap, files);
    }


    /**
     * Uses the same multipart layout as uploadNormalLog, but a server code of 1 deletes the
     * uploaded files. The callback captures fileList and iterates it later on an OkHttp thread, so
     * the caller must not change the list after this call.
     */
    public static void uploadLogFiles(final String URL, Map<String, String> paramsMap, final ArrayList<File> fileList) {
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);
        // add params
        for (Map.Entry<String, String> entry : paramsMap.entrySet()) {
            builder.addFormDataPart(entry.getKey(), entry.getValue());
        }

        //add files
        for (File fileObj : fileList) {
            builder.addFormDataPart("files", fileObj.getName(), RequestBody.create(MediaType.parse("application/octet-stream"), fileObj));
        }
        MultipartBody requestBody = builder.build();
        Request request = null;
        try {
            request = new Request.Builder().url(URL).post(requestBody).build();
        } catch (Exception e) {
            Logger.error("OkHttpUtil uploadLogFile Exception:" + e.getMessage() + " url:" + URL);
        }
        if(request != null){
            try {
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Logger.error("CCLogUploader.uploadLogFile upload crash log catchIOExp: " + e.getMessage());
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String res = response.body().string();
                        try {
                            JSONObject jsonObject = new JSONObject(res);
                            int code = jsonObject.getInt("code");
                            if (code == 1) {
                                boolean isAllSuccess = true;
                                for (File item : fileList) {
                                    // Because &= does not short-circuit, deletion is attempted for
                                    // every file even after an earlier delete fails.
                                    isAllSuccess &= item.delete();
                                }
                            } else {
                                Logger.error("CCLogUploader upload crash log fail(" + code+"): " + jsonObject.getString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Logger.error("CCLogUploader upload crash log catchJSONExp: " + e.getMessage());
                        }
                    }
                });
            } catch(OutOfMemoryError e){
            } catch (NoSuchElementException e) {}
        }
    }

    private static String extractHost(String url){
		if(TextUtils.isEmpty(url)){
			throwInvalidAddress(url);
			return null;
		}
        if(url.startsWith("https://")){
			if(url.length() <= 8){
				throwInvalidAddress(url);
				return null;
			}
			url = url.substring(8);
		}
		if(url.startsWith("http://")){
			if(url.length() <= 7){
				throwInvalidAddress(url);
				return null;
			}
			url = url.substring(7);
		}
		int portIdx = url.indexOf(':');
		// A colon at index 0 is left in place, since only a positive index is treated as a port
		// separator.
		if(portIdx > 0) {
			url = url.substring(0, portIdx);
		}
		return url;
	}

    /**
     * Logs the address and throws an unchecked RuntimeException. When called from the hostname
     * verifier, that exception escapes verify instead of producing false.
     */
    private static void throwInvalidAddress(String addr) {
        Logger.error("OkhttpUtil throwIpAddressError " + addr);
        throw new RuntimeException("error ipAddress " + addr);
    }
}
