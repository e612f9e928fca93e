/*
 * Performs an HTTP request on a new thread and reports the result to native code through
 * HttpClientNative.setResponse, keyed by the caller's native handle. Given body data is written as
 * the request body. The request follows up to five 302, 301 or 303 redirects, then reads the whole
 * response body into memory. Malformed URLs and I/O failures report 9999 with null data.
 */
package com.selrarix.http_client;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

class HttpClient
{
	private static final int MaxRedirectTries = 5;

	public static void startRequest(final long nativeInstance, final String urlString, final byte[] postData, final String contentType)
	{
		Runnable runnable = new Runnable()
		{
			@Override
			public void run()
			{
				HttpURLConnection urlConnection = null;
				Boolean retry = true;
				int redirectCount = 0;
				try
				{
					URL url;
					String urlComponent = urlString;
					// Each redirect opens a fresh connection and resends the content type and
					// body. The loop ends on a non-redirect code or after five redirects.
					while (retry && redirectCount < MaxRedirectTries)
					{
						url = new URL(urlComponent);
						urlConnection = (HttpURLConnection) url.openConnection();

						if (contentType != null)
							urlConnection.setRequestProperty("Content-Type", contentType);

						if (postData != null)
						{
							urlConnection.setDoOutput(true);
							urlConnection.getOutputStream().write(postData);
						}

						int responseCode = urlConnection.getResponseCode();
						if (responseCode == HttpURLConnection.HTTP_MOVED_TEMP || responseCode == HttpURLConnection.HTTP_MOVED_PERM || responseCode == HttpURLConnection.HTTP_SEE_OTHER)
						{
							retry = true;
							// Location is resolved against the current URL, so relative redirects
							// such as /path also work.
							urlComponent = new URL(url, urlConnection.getHeaderField("Location")).toString();
							urlConnection.disconnect();
							++redirectCount;
						}
						else
							retry = false;
					}

					ByteArrayOutputStream input = new ByteArrayOutputStream();
					// Read errors, including the IOException getInputStream throws for error
					// status codes, are only logged. The status code is still reported with
					// whatever bytes were read.
					try
					{
						InputStream urlconnIs = urlConnection.getInputStream();
						int bytesRead;
						byte[] buffer = new byte[4096];
						while ((bytesRead = urlconnIs.read(buffer)) > 0)
						{
							input.write(buffer, 0, bytesRead);
						}
					}
					catch (IOException e)
					{
						Log.d("keen", "[http_client] Url connection (" + urlComponent + ") failed");
					}
					int responseCode = urlConnection.getResponseCode();
					HttpClientNative.setResponse(nativeInstance, responseCode, input.toByteArray());
				}
				catch (MalformedURLException e)
				{
					Log.d("keen", "[http_client] malformed url: " + e);
					HttpClientNative.setResponse(nativeInstance, 9999, null);
				}
				catch (IOException e)
				{
					Log.d("keen", "[http_client] io exception: " + e);
					HttpClientNative.setResponse(nativeInstance, 9999, null);
				}
				finally
				{
					if (urlConnection != null)
						urlConnection.disconnect();
				}
			}
		};
		new Thread(runnable).start();
	}
}
