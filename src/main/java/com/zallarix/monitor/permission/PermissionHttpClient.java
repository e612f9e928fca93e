/*
 * Posts a JSON config request to the MonitorApi issueProfile endpoint and returns the first line
 * of a 200 response. setDebugMode must run first. It fills the per-instance url builder with
 * either a fixed plain-HTTP debug address on port 8080 or the configured host over HTTPS on port
 * 38433, and it sets the shared static debugMode flag. requestWithFallback then sends one request
 * in debug mode, or tries each entry of hosts in turn by swapping the host part of url, and
 * reports the outcome through ResultCallback. postRequest first normalizes the URL with encodeUrl,
 * which rebuilds it from its parsed parts and percent-encodes path segments and query values.
 */
package com.zallarix.monitor.permission;

import android.text.TextUtils;

import com.zallarix.common.feature.GlobalConfig;
import com.zallarix.monitor.log.LogUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

public class PermissionHttpClient {
    /**
     * Holds the connection of the current postRequest so that the finally block can disconnect it.
     */
    private HttpURLConnection connection = null;
    /** The config server, on the host that GlobalConfig.serverHost names. */
    public static final String[] hosts = {GlobalConfig.serverHost()};
    private StringBuilder url = new StringBuilder();
    /**
     * Static, so every instance shares it: the latest setDebugMode call on any client decides
     * which branch requestWithFallback takes.
     */
    private static boolean debugMode = false;

    public void setDebugMode(boolean debug){
        debugMode = debug;

        if(debug){
            url.append("http://");
            url.append("10.17.65.42");
            url.append(":8080/api");
        } else {
            url.append("https://");
            url.append(hosts[0]);
            url.append(":38433/api");
        }

        url.append("/MonitorApi/issueProfile");
    }

    public String requestWithFallback(String param, ResultCallback callback){

        String result = "";

        // Debug mode makes a single attempt at the debug URL, with no host substitution.
        if(debugMode){
            result = postRequest(param);
            LogUtils.logDebug( "request result =" + result);

            if (!TextUtils.isEmpty(result)) {
                notifyResult(result, callback);
            }else {
                callback.onFail();
                result = null;
            }

        }else {
            // hosts has one entry, so this loop makes one attempt. For each entry the host inside
            // url is replaced in place, while scheme, port and path are kept.
            for(int i = 0; i < hosts.length; i++){
                try {
                    // Finds the current host's position so that only that span is replaced. An
                    // empty or malformed url throws here, and the catch moves on to the next host.
                    String host = new URL(url.toString()).getHost();
                    int start = url.indexOf(host);
                    url.replace(start, start + host.length(), hosts[i]);

                    result = postRequest(param);
                    LogUtils.logDebug( "request result =" + result);

                    // An empty or null response counts as a failure, and the next host is tried.
                    if (!TextUtils.isEmpty(result)) {
                        notifyResult(result, callback);
                        return result;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            // 所有尝试都失败
            callback.onFail();
            result = null;
        }

        // Holds the response text on success and null on failure, matching what the callback was
        // told.
        return result;
    }

    private void notifyResult(String result, ResultCallback callback){
        callback.onSuccess(result);
    }
    /**
     * 把数据发送到服务端
     * @param param 发送的数据
     * @return String 服务器返回请求数据
     */
    public String postRequest(String param) {
        String response = null;
        try {

            LogUtils.logDebug( "try Url =" + url);
            // encodeUrl returns "" when it cannot parse the URL. new URL("") then throws
            // MalformedURLException, which is an IOException, so the method returns null.
            String encodedUrl = encodeUrl(url.toString());
            URL requestUrl = new URL(encodedUrl);// 创建URL对象
            this.connection = (HttpURLConnection)requestUrl.openConnection();// 根据URL初始化HttpURLConnection
            this.connection.setDoOutput(true);// 设置是否向connection输出
            this.connection.setDoInput(true);// 设置是否从connection读入
            this.connection.setUseCaches(false);// 设置是否使用缓存
            this.connection.setConnectTimeout(10 * 1000);// 设置连接超时
            this.connection.setReadTimeout(30 * 1000);// 读取超时

            // A chunk length of 0 asks HttpURLConnection for its default chunk size, so the body
            // is streamed without a Content-Length.
            this.connection.setChunkedStreamingMode(0);

            this.connection.setRequestMethod( "POST");// 设置请求方式
            this.connection.setRequestProperty( "Content-Type",  "application/json;charset=UTF-8");// 设置文档内容类型,采用json格式
            this.connection.setRequestProperty( "Accept",  "application/json");
            this.connection.connect();// 连接
            // getBytes below uses the platform default charset, which on Android is UTF-8,
            // matching the declared content type.
            OutputStream out = this.connection.getOutputStream();// 准备输出
            // 写入请求参数
            out.write(param.getBytes());
            out.flush();// 刷新
            out.close();// 关闭

            // 判断连接状态
            if (this.connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                // Only HTTP 200 is read; any other status leaves response null.
                InputStreamReader in = new InputStreamReader(this.connection.getInputStream(), "utf-8");
                BufferedReader reader = new BufferedReader(in);
                // Only the first line of the body is returned; anything after the first line break
                // is dropped.
                response = reader.readLine();// 读取
                in.close();
            }
        } catch (IOException e) {
            LogUtils.logDebug( "HttpClient(checkUploadPermission) : IOException ");
            e.printStackTrace();
        } finally {
            // Runs on success, on failure and on a non-200 status alike, so each call releases its
            // connection.
            if (this.connection != null) {
                this.connection.disconnect();
            }
        }
        return response;
    }

    /**
     * Rebuilds url from its scheme, host, port, path, fragment and query, percent-encoding the
     * path segments, the fragment and the query values. Returns "" when the URL cannot be parsed.
     */
    public static String encodeUrl(String url)
    {
        URL parsedUrl;

        String result = "";

        if (url.startsWith("https")) {
            try {
                parsedUrl = new URL(url);
            } catch (MalformedURLException e) {
                e.printStackTrace();
                return "";
            }
            result = "https://" + parsedUrl.getHost() + (parsedUrl.getPort() == -1 ? "" : ":" + parsedUrl.getPort());

        } else if (!url.startsWith("http://")) {
            try{
                url = "http://" + url;
                parsedUrl = new URL(url);
            } catch (MalformedURLException e) {
                e.printStackTrace();
                return "";
            }
            result = "http://" + parsedUrl.getHost() + ":" + parsedUrl.getPort();
        } else {
            try{
                parsedUrl = new URL(url);
            } catch (MalformedURLException e) {
                e.printStackTrace();
                return "";
            }
            result = "http://" + parsedUrl.getHost() + ":" + parsedUrl.getPort();
        }



        try
        {
            // The leading "/" yields an empty first segment, so "/api/MonitorApi/issueProfile"
            // splits into "", "api", "MonitorApi" and "issueProfile" and rejoins as
            // "/api/MonitorApi/issueProfile".
            String[] pathSegments = parsedUrl.getPath().split("/");

            for (int i = 0; i < pathSegments.length; ++i)
            {
                // URLEncoder uses form encoding, which turns spaces into "+", so "+" is swapped
                // for "%20" to suit a path: "a b" becomes "a%20b".
                result += URLEncoder.encode(pathSegments[i], "UTF-8").replaceAll(
                        "\\+", "%20");
                if (i != pathSegments.length - 1)
                {
                    result += "/";
                }
            }
            // handle Fragment
            {
                // split drops a trailing empty segment, so a "/" right before "#" is lost from the
                // path; it is restored here from the raw string.
                boolean bHasSlashBeforeFragment = false;
                int nHashIndex = url.indexOf('#');
                if (nHashIndex != -1 && nHashIndex - 1 < url.length())
                {
                    if (url.charAt(nHashIndex - 1) == '/')
                    {
                        bHasSlashBeforeFragment = true;
                    }
                }
                String fragment = parsedUrl.getRef();
                if (fragment != null)
                {
                    if (bHasSlashBeforeFragment)
                    {
                        result += "/";
                    }
                    result += URLEncoder.encode("#" + fragment, "UTF-8");
                }
            }
            // handle params
            {
                String params = parsedUrl.getQuery();
                if (params != null && params.length() > 0)
                {
                    result += "?";
                    String[] splitParamGroups = params.split("&");
                    for (int i = 0; i < splitParamGroups.length; ++i)
                    {
                        String[] splitTwoPart = splitParamGroups[i].split("=");
                        // Only exact key=value pairs get their value encoded, e.g. "q=a b" becomes
                        // "q=a+b". "flag", "k=" and "k=a=b" are copied unchanged and logged.
                        if (splitTwoPart.length == 2)
                        {
                            result += splitTwoPart[0] + "="
                                    + URLEncoder.encode(splitTwoPart[1], "UTF-8");
                        } else
                        {
                            result += splitParamGroups[i];
                            LogUtils.logError("CCURLEncoder params without value");
                        }
                        if (i != splitParamGroups.length - 1)
                        {
                            result += "&";
                        }
                    }
                }
            }
        } catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
            return "";
        }
        return result;

    }

    /**
     * Callback for requestWithFallback, invoked on the thread that called requestWithFallback.
     */
    public interface ResultCallback {
        // 请求失败
        void onFail();

        // 请求成功，返回服务器结果
        void onSuccess(String response);
    }
}
