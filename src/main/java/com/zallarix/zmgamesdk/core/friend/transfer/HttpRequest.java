/*
 * Wraps one HttpURLConnection for a single GET (open) or POST (post), then reads the reply as text
 * (readResponse) or into a file (downloadToFile), followed by close. The read methods return null
 * or false unless the preceding call got HTTP 200 and stored the input stream. The constructor
 * also keeps a static Apache HttpClient and writes connection and socket timeouts onto its
 * parameters, taking the connect value from AudioUploader's static fields.
 */
package com.zallarix.zmgamesdk.core.friend.transfer;

import android.annotation.SuppressLint;

import com.zallarix.zmgamesdk.core.misc.MapFile;
import com.zallarix.zmgamesdk.core.misc.log.Logger;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;

class HttpRequest {
    private String url = "";
    private int readTimeout = 0;
    /**
     * Stays -1 until a 200 reply arrives, and also when the server gives no length. In that case
     * downloadToFile reads until the end of the stream.
     */
    private int contentLength = -1;
    /**
     * Reused for every read. Its size, fixed at construction, bounds how many bytes each read
     * returns.
     */
    private byte[] buffer = null;
    
    private BufferedInputStream inputStream = null;
    private HttpURLConnection connection = null;
    /**
     * Created by the first constructor and shared by every instance. Each later constructor
     * overwrites its timeouts, so the values from the most recently built request apply.
     */
    private static HttpClient sharedClient = null;


    public HttpRequest(String url, int bufferSize, int readTimeout, boolean addUid) {
        this.url = url;
        if (addUid) {
            // Appends a fixed uid and sKey query to the URL as given.
            this.url += ("?uid=&sKey=");
        }
        this.readTimeout = readTimeout;
        buffer = new byte[bufferSize];
        if (sharedClient == null) {
            HttpParams params = new BasicHttpParams();
            SchemeRegistry schemeRegistry = new SchemeRegistry();
            schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));

            SSLSocketFactory sslSocketFactory = SSLSocketFactory.getSocketFactory();
            schemeRegistry.register(new Scheme("https", sslSocketFactory, 443));
            ClientConnectionManager manager = new ThreadSafeClientConnManager(params, schemeRegistry);
            sharedClient = new DefaultHttpClient(manager, params);
        }
        Integer setSoTimeOut = this.readTimeout;
        int setConnectionTimeOut = AudioUploader.defaultConnectTimeout;
        // A positive override replaces the default connect timeout only on the shared client. open
        // and post set defaultConnectTimeout on their own connections.
        if (AudioUploader.connectTimeoutOverride > 0) {
            setConnectionTimeOut = AudioUploader.connectTimeoutOverride;
        }
        Logger.debug("CCHttp setConnectionTimeOut = " + setConnectionTimeOut + ", setSoTimeOut = " + setSoTimeOut);
        sharedClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, setConnectionTimeOut);
        sharedClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, setSoTimeOut);
    }

    @SuppressLint("UseValueOf")
	public boolean open(int startPos) {
        boolean isOK = false;
        if (url.length() == 0) {
            return isOK;
        }
        try {
            URL theUrl = new URL(url);
            connection = (HttpURLConnection) theUrl.openConnection();
            // A nonzero start adds a Range header that requests the file from that byte onward.
            if (startPos != 0) {
                connection.setRequestProperty("Range", "bytes=" + startPos + "-");
            }
            connection.setConnectTimeout(AudioUploader.defaultConnectTimeout);
            connection.setReadTimeout(readTimeout);
            connection.setUseCaches(false);
            connection.connect();
            // Only status 200 counts as success. Any other status leaves the stream unset and
            // returns false, while the connection stays open until close.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                contentLength = connection.getContentLength();
                inputStream = new BufferedInputStream(connection.getInputStream());
                isOK = true;
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (java.lang.IllegalStateException e) {
            e.printStackTrace();
            Logger.error("IllegalStateException in AndroidHttpOpenGet");
        } catch (Exception ex) {
            Logger.error("AndroidHttpOpenGet Exception e:" + ex.getMessage());
        }
        return isOK;
    }

    boolean post(byte[] content, String dataType) {
        boolean isOK = false;
        if (url == null || url.length() == 0) {
            return isOK;
        }
        Logger.debug("http get post " + url);
        try {
            URL theUrl = new URL(url);
            connection = (HttpURLConnection) theUrl.openConnection();
            connection.setConnectTimeout(AudioUploader.defaultConnectTimeout);
            connection.setReadTimeout(readTimeout);
            connection.setUseCaches(false);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-type", dataType);
            connection.setRequestProperty("Connection", "Keep-Alive");
            connection.connect();
            // The whole body is written in one call and the stream is closed before
            // getResponseCode waits for the server's reply.
            OutputStream os = connection.getOutputStream();
            os.write(content);
            os.flush();
            os.close();
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                contentLength = connection.getContentLength();
                inputStream = new BufferedInputStream(connection.getInputStream());
                isOK = true;
            }
        } catch (UnknownHostException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return isOK;
    }

    public void close() {
        contentLength = -1;
        try {
            // Each field is checked for null, so close may follow a failed open or post. The
            // connection is disconnected before the stream is closed, and an IOException here is
            // only logged.
            if (connection != null) {
                connection.disconnect();
            }
            if (inputStream != null) {
                inputStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            Logger.debug("close http link error");
        }
    }

    public String readResponse() {
        String feedback = null;

        // Returns null when no 200 reply was received.
        if (inputStream == null) {
            return feedback;
        }
        try {
            int byteReads = 0;
            while ((byteReads = inputStream.read(buffer)) != -1) {
                // Bytes from each read are decoded with the platform default charset and appended.
                // A stream that ends at once leaves the result null.
                String temp = new String(buffer, 0, byteReads);
                if (feedback == null) {
                	feedback = temp;
                } else {
                	feedback += temp;
                }
                
                // 读到 "\r\n\r\n" 结尾时结束
                if (byteReads >= 4 && buffer[byteReads - 1] == '\n' && buffer[byteReads - 2] == '\r'
                        && buffer[byteReads - 3] == '\n' && buffer[byteReads - 4] == '\r') {
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            Logger.debug("RetuenResponse失败");
            // A read error discards the text gathered so far and returns null.
            feedback = null;
        }
        return feedback;
    }

    public boolean downloadToFile(String path, int startPos, MapFile map, PairMatcher matcher) {
        boolean ret = false;
        // totalDownload is the absolute file position. Writing begins at startPos, so the bytes
        // before it are kept.
        int totalDownload = startPos;
        boolean cancel = false;
        if (inputStream == null) {
            return ret;
        }
        RandomAccessFile file = null;
        try {
            // Mode "rw" opens the file without truncating it, so existing content beyond the
            // written range remains.
            file = new RandomAccessFile(path, "rw");
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
            return ret;
        }
        try {
            // With a known length the loop stops at contentLength; with -1 it runs until the end
            // of the stream. Example: a length of 20,000 with an 8,192-byte buffer takes reads of
            // up to 8,192 bytes until the total reaches 20,000.
            while (contentLength < 0 || totalDownload < contentLength) {
                int byteReads = inputStream.read(buffer);
                if (byteReads == -1) {
                    break;
                }

                file.seek(totalDownload);
                file.write(buffer, 0, byteReads);

                totalDownload += byteReads;
                if (map != null) {
                    // The stored offset is the byte position reached so far, counted from the
                    // file's start, including startPos.
                    map.putAndSave("offset", String.valueOf(totalDownload));
                }
                if (matcher != null) {
                    // The matcher gets the byte position so far and the expected length, which may
                    // be -1. Returning false cancels the download.
                    cancel = !matcher.matches(totalDownload, contentLength);
                    if (cancel) {
                        Logger.debug("取消Http下载");
                        break;
                    }
                }

            }
            file.close();
            // Success requires no cancel and either an unknown length or an exact match. Reaching
            // the end of the stream early counts as failure.
            if ((contentLength < 0 || totalDownload == contentLength) && cancel == false) {
                ret = true;
            } else {
                Logger.debug("下载Http失败");
            }
        } catch (IOException e) {
            e.printStackTrace();
            Logger.debug("下载Http失败");
            // On an I/O error the file is closed and false is returned; any partial data stays on
            // disk.
            ret = false;
            try {
                file.close();
            } catch (IOException e2) {
                e2.printStackTrace();
            }
        }
        return ret;

    }
}
