/*
 * Wraps an OSS client that uploads, downloads and checks archive objects in one bucket, shared
 * through a singleton created on first request. The client is built lazily by getClient and
 * initClient; its first credential provider asks CredentialCache for a credential and polls the
 * volatile credentialJson field until updateCredentials fills it. updateCredentials also records
 * the endpoint and bucket name, replaces the provider with fixed STS keys and posts an event. The
 * bucket name is read on every request, but the endpoint only counts when the client is first
 * built. Each async operation forwards progress, success and failure to a non-null caller callback
 * and returns the SDK task, while detectObjectExist blocks and returns an integer code.
 */
package com.zallarix.zmgamesdk.archive;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.alibaba.sdk.android.oss.model.HeadObjectRequest;
import com.alibaba.sdk.android.oss.model.HeadObjectResult;
import com.alibaba.sdk.android.oss.model.OSSRequest;
import com.alibaba.sdk.android.oss.model.ObjectMetadata;
import com.alibaba.sdk.android.oss.model.Range;
import com.alibaba.sdk.android.oss.model.ResumableUploadRequest;
import com.alibaba.sdk.android.oss.model.ResumableUploadResult;
import com.zallarix.zmgamesdk.ZMGameSDK;
import com.zallarix.zmgamesdk.archive.response.ArchiveResponse;
import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.protocol.CredentialCache;
import com.zallarix.zmgamesdk.core.misc.log.DebugStackLogger;
import com.zallarix.zmgamesdk.core.misc.log.Logger;
import com.zallarix.zmgamesdk.core.misc.FileUtils;
import com.zallarix.zmgamesdk.core.misc.UrlConfig;

import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class OssArchive {
  /**
   * Built once by initClient and never rebuilt, so its endpoint is whatever getEndpoint returned
   * at that moment.
   */
  private OSS client;
  private String endpoint;
  /**
   * Volatile so the polling loop in getFederationToken, running on whichever thread the SDK uses,
   * sees the write made by updateCredentials on another thread.
   */
  private volatile JSONObject credentialJson;
  private String bucketName;
  /**
   * Shared by both getInstance overloads, so the context from whichever overload runs first is the
   * one kept.
   */
  private static OssArchive instance;
  private Context context;

  /**
   * Used by headObject; its members match ServerFileHeadCallback, which getServerFileHead uses
   * instead.
   */
  public interface HeadObjectCallback {
    /**
     * 成功
     *
     * @param request
     * @param result
     */
    void onSuccess(HeadObjectRequest request, HeadObjectResult result);

    /**
     * 失败
     *
     * @param request
     * @param clientExcepion
     * @param serviceException
     */
    void onFailure(HeadObjectRequest request, ClientException clientExcepion, ServiceException serviceException);
  }

  public interface ServerFileHeadCallback {
    /**
     * 成功
     *
     * @param request
     * @param result
     */
    void onSuccess(HeadObjectRequest request, HeadObjectResult result);

    /**
     * 失败
     *
     * @param request
     * @param clientExcepion
     * @param serviceException
     */
    void onFailure(HeadObjectRequest request, ClientException clientExcepion, ServiceException serviceException);
  }

  /**
   * Used by download and downloadRange; onProgress may fire many times before exactly one of
   * onSuccess or onFailure.
   */
  public interface DownloadCallback {
    /**
     * @param request
     * @param currentSize 已完成的size
     * @param totalSize
     */
    void onProgress(GetObjectRequest request, long currentSize, long totalSize);

    /**
     * 成功
     *
     * @param request
     * @param result  获取objectKey对应的ossObject
     */
    void onSuccess(GetObjectRequest request, GetObjectResult result);

    /**
     * 失败
     *
     * @param archiveRequest
     * @param clientExcepion
     * @param serviceException
     */
    void onFailure(GetObjectRequest archiveRequest, ClientException clientExcepion, ServiceException serviceException);
  }

  /**
   * Shared by resumableUpload and resumableUploadFile.
   */
  public interface ResumableUploadCallback {
    /**
     * @param request
     * @param currentSize 已完成的size
     * @param totalSize
     */
    void onProgress(ResumableUploadRequest request, long currentSize, long totalSize);

    /**
     * 成功
     *
     * @param request
     * @param result  上传的result
     */
    void onSuccess(ResumableUploadRequest request, ResumableUploadResult result);

    /**
     * 失败
     *
     * @param request
     * @param clientExcepion
     * @param serviceException
     */
    void onFailure(ResumableUploadRequest request, ClientException clientExcepion, ServiceException serviceException);
  }

  /**
   * Later calls ignore their context argument once an instance exists; a null context builds an
   * instance whose null context is later handed to OSSClient.
   */
  public static OssArchive getInstance(Context context) {
    if (instance == null) {
      instance = new OssArchive(context != null ? context.getApplicationContext() : null);
    }
    return instance;
  }

  public static OssArchive getInstance() {
    if (instance == null) {
      // Takes the application context of the SDK's current activity when no caller has supplied one yet.
      Context activity = ZMGameSDK.defaultSDK().getActivity();
      instance = new OssArchive(activity != null ? activity.getApplicationContext() : null);
    }
    return instance;
  }

  private OssArchive(Context context) {
    this.context = context;
  }


  private void initClient() {
    // The SDK calls getFederationToken whenever it needs a token, so each call triggers a new
    // credential request and blocks that calling thread while it waits.
    OSSFederationCredentialProvider comProvider = new OSSFederationCredentialProvider() {
      @Override
      public OSSFederationToken getFederationToken() {
        DebugStackLogger.info("archive AliYunSDK getFederationToken Thread.currentThread().getId()=" + Thread.currentThread().getId());
        // Clearing first makes the loop wait for a credential set after this request, rather than
        // returning the one left from an earlier update.
        credentialJson = null;
        CredentialCache.requestCredential(SDKCore.getInstance());
        OSSFederationToken token = null;
        // 50 rounds of 100 ms give a wait of about 5 seconds before giving up with null; an
        // interrupt is only logged and the loop carries on counting.
        int i = 0;
        // 等待凭证返回，最多50次，每次100毫秒
        while (i++ < 50) {
          try {
            Thread.sleep(100);
          } catch (InterruptedException e) {
            e.printStackTrace();
          }
          DebugStackLogger.info("AliYunSDK mCredentialProviderJson != null =" + (credentialJson != null));
          if (credentialJson != null) {
            try {

              // All four keys must be present: if any one is missing, the JSONException is logged,
              // token stays null, and null is returned at once without further polling.
              String AccessKeyId = credentialJson.getString("AccessKeyId");
              String AccessKeySecret = credentialJson.getString("AccessKeySecret");
              String SecurityToken = credentialJson.getString("SecurityToken");
              String Expiration = credentialJson.getString("Expiration");
              token = new OSSFederationToken(AccessKeyId, AccessKeySecret, SecurityToken, Expiration);

            } catch (JSONException e) {
              Logger.error("AliYunSDK OSSFederationCredentialProvider e.getMessage()=" + e.getMessage());
            }
            return token;
          }
        }
        DebugStackLogger.info("archive AliYunSDK getFederationToken");
        return null;
      }
    };
    ClientConfiguration conf = new ClientConfiguration();
    conf.setConnectionTimeout(15 * 1000); // 连接超时15秒
    conf.setSocketTimeout(15 * 1000); // socket超时15秒
    conf.setMaxConcurrentRequest(5); // 最大并发请求数5个
    conf.setMaxErrorRetry(2); // 失败后最大重试次数2次
    // comProvider is only the starting provider; updateCredentials swaps in an STS provider on
    // this same client.
    client = new OSSClient(context, getEndpoint(), comProvider, conf);
  }

  /**
   * Only resumableUpload uses this; resumableUploadFile builds bare metadata with no content type.
   */
  private ObjectMetadata createMetadata() {
    ObjectMetadata metadata = new ObjectMetadata();
    metadata.setContentType("application/octet-stream");
    return metadata;
  }

  /**
   * An empty or unset endpoint falls back to the default below, pointed at UrlConfig's server.
   */
  private String getEndpoint() {
    if (TextUtils.isEmpty(endpoint))
      return UrlConfig.local("https://oss-cn-hangzhou.aliyuncs.com");
    return endpoint;
  }

  /**
   * Read per request, so a bucket name set by updateCredentials applies to the next request even
   * though the client is not rebuilt.
   */
  private String getBucketName() {
    if (TextUtils.isEmpty(bucketName))
      return "testm2csm";
    return bucketName;
  }

  /**
   * Every operation goes through here, so the first operation (or the first updateCredentials)
   * pays for building the client.
   */
  private OSS getClient() {
    if (client == null)
      initClient();
    return client;
  }

  /**
   * Expects the keys Endpoint, BucketName, AccessKeyId, AccessKeySecret and SecurityToken;
   * Expiration is not read here.
   */
  public void updateCredentials(JSONObject credentialProviderJson) {
    // Stored before parsing, so a getFederationToken loop that is waiting returns on its next poll
    // even if a later key here is missing.
    credentialJson = credentialProviderJson;

    try {
      // Assigned before getClient so a client built for the first time below uses this endpoint;
      // if the client already exists it keeps its old endpoint.
      endpoint = credentialProviderJson.getString("Endpoint");
      bucketName = credentialProviderJson.getString("BucketName");
      String AccessKeyId = credentialProviderJson.getString("AccessKeyId");
      String AccessKeySecret = credentialProviderJson.getString("AccessKeySecret");
      String SecurityToken = credentialProviderJson.getString("SecurityToken");

      OSSCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(
              AccessKeyId, AccessKeySecret, SecurityToken);
      // Parsing stops at the first missing key, leaving the earlier fields updated, skipping the
      // provider swap and posting no event.
      getClient().updateCredentialProvider(credentialProvider);
      // The storage token is in force: both archive systems wait for this event to start
      // detecting.
      EventBus.getDefault().post(ArchiveResponse.createVariantThree());

    } catch (JSONException e) {
      Logger.error("updateCredentialProviderJson ");
    }

  }

  /**
   * A null callback is allowed: the request still runs and its outcome is dropped; the returned
   * task lets the caller cancel or wait.
   */
  public OSSAsyncTask headObject(final String objectKey, final HeadObjectCallback callback) {
    final HeadObjectRequest head = new HeadObjectRequest(getBucketName(), objectKey);
    return getClient().asyncHeadObject(head, new OSSCompletedCallback<HeadObjectRequest, HeadObjectResult>() {
      @Override
      public void onSuccess(HeadObjectRequest request, HeadObjectResult result) {
        notifySuccess(request, result);
      }

      public void notifySuccess(HeadObjectRequest request, HeadObjectResult result) {
        if (callback != null)
          callback.onSuccess(request, result);
      }

      @Override
      public void onFailure(HeadObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
        notifyFailure(request, clientExcepion, serviceException);
      }

      public void notifyFailure(HeadObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
        if (callback != null)
          callback.onFailure(request, clientExcepion, serviceException);
      }

    });
  }


  /**
   * recordPath is where the SDK keeps the progress of the parts it has sent, so calling again with
   * the same path resumes an interrupted upload instead of restarting it.
   */
  public OSSAsyncTask resumableUpload(final String objectKey, final String uploadFilePath, String recordPath, Date lastModified, final ResumableUploadCallback callback) {
    ResumableUploadRequest resumableUpload = new ResumableUploadRequest(getBucketName(), objectKey, uploadFilePath, recordPath);
    ObjectMetadata metadata = createMetadata();
    // lastModified is sent as object metadata, letting later head requests compare the server
    // copy's time with local files.
    metadata.setLastModified(lastModified);
    resumableUpload.setMetadata(metadata);
    // With false, cancelling leaves the parts already uploaded and the record in place, so a later
    // call with the same recordPath can continue.
    resumableUpload.setDeleteUploadOnCancelling(false);
    resumableUpload.setProgressCallback(new OSSProgressCallback<ResumableUploadRequest>() {
      @Override
      public void onProgress(ResumableUploadRequest request, long currentSize, long totalSize) {
        notifyProgress(request, currentSize, totalSize);
      }

      public void notifyProgress(ResumableUploadRequest request, long currentSize, long totalSize) {
        if (callback != null)
          callback.onProgress(request, currentSize, totalSize);
      }

    });
    // The progress listener above and this completion callback both report to the same caller
    // callback.
    return getClient().asyncResumableUpload(resumableUpload, new OSSCompletedCallback<ResumableUploadRequest, ResumableUploadResult>() {
      @Override
      public void onSuccess(ResumableUploadRequest request, ResumableUploadResult result) {
        notifySuccess(request, result);
      }

      public void notifySuccess(ResumableUploadRequest request, ResumableUploadResult result) {
        if (callback != null)
          callback.onSuccess(request, result);
      }

      @Override
      public void onFailure(ResumableUploadRequest request, ClientException clientExcepion, ServiceException serviceException) {
        notifyFailure(request, clientExcepion, serviceException);
      }

      public void notifyFailure(ResumableUploadRequest request, ClientException clientExcepion, ServiceException serviceException) {
        if (callback != null)
          callback.onFailure(request, clientExcepion, serviceException);
      }

    });
  }


  /**
   * Same as resumableUpload, except the modification time is that of the local file or folder at
   * sourcePath (the archive the zip was made from), and no content type is set.
   */
  public OSSAsyncTask resumableUploadFile(String objectKey, String uploadFilePath, String sourcePath, String recordPath, final ResumableUploadCallback callback) {
    ResumableUploadRequest resumableUpload = new ResumableUploadRequest(getBucketName(), objectKey, uploadFilePath, recordPath);
    ObjectMetadata metadata = new ObjectMetadata();
    // The time is taken when this method runs, so changes to sourcePath after this call are not
    // reflected in the upload.
    metadata.setLastModified(FileUtils.getLastModifiedDate(sourcePath));
    resumableUpload.setMetadata(metadata);
    resumableUpload.setDeleteUploadOnCancelling(false);
    resumableUpload.setProgressCallback(new OSSProgressCallback<ResumableUploadRequest>() {
      @Override
      public void onProgress(ResumableUploadRequest request, long currentSize, long totalSize) {
        notifyProgress(request, currentSize, totalSize);
      }

      public void notifyProgress(ResumableUploadRequest request, long currentSize, long totalSize) {
        if (callback != null)
          callback.onProgress(request, currentSize, totalSize);
      }

    });
    return getClient().asyncResumableUpload(resumableUpload, new OSSCompletedCallback<ResumableUploadRequest, ResumableUploadResult>() {
      @Override
      public void onSuccess(ResumableUploadRequest request, ResumableUploadResult result) {
        notifySuccess(request, result);
      }

      public void notifySuccess(ResumableUploadRequest request, ResumableUploadResult result) {
        if (callback != null)
          callback.onSuccess(request, result);
      }

      @Override
      public void onFailure(ResumableUploadRequest request, ClientException clientExcepion, ServiceException serviceException) {
        notifyFailure(request, clientExcepion, serviceException);
      }

      public void notifyFailure(ResumableUploadRequest request, ClientException clientExcepion, ServiceException serviceException) {
        if (callback != null)
          callback.onFailure(request, clientExcepion, serviceException);
      }

    });

  }


  /**
   * Both parameters are marked non-null, yet the callback is still null-checked before each call,
   * so a null callback only drops the results.
   */
  public OSSAsyncTask download(@NonNull final String objectKey, @NonNull final DownloadCallback callback) {
    DebugStackLogger.info("archive download objectKey=" + objectKey);
    // The whole object is requested; use downloadRange to fetch only a byte span.
    GetObjectRequest request = new GetObjectRequest(getBucketName(), objectKey);
    // The SDK checks the CRC64 of the received data as the caller reads it from onSuccess's
    // result: a corrupted transfer fails that read at its end.
    request.setCRC64(OSSRequest.CRC64Config.YES);
    request.setProgressListener(new OSSProgressCallback<GetObjectRequest>() {
      @Override
      public void onProgress(GetObjectRequest request, long currentSize, long totalSize) {
        notifyProgress(request, currentSize, totalSize);
      }

      public void notifyProgress(GetObjectRequest request, long currentSize,
                                 long totalSize) {
        // Logs every progress step, so large downloads produce one log line per SDK progress
        // report.
        DebugStackLogger.info("archive download currentSize =" + currentSize + ",totalSize=" + totalSize);
        if (callback != null)
          callback.onProgress(request, currentSize, totalSize);
      }
    });

    return getClient().asyncGetObject(request, new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
      @Override
      public void onSuccess(GetObjectRequest request, GetObjectResult result) {
        notifySuccess(request, result);
      }

      public void notifySuccess(GetObjectRequest request, GetObjectResult result) {
        // Only the response headers have arrived here; the body is read by the caller from
        // result's stream.
        DebugStackLogger.info("archive download (mArchiveDownloadCallBack != null) =" + (callback != null));
        if (callback != null)
          callback.onSuccess(request, result);
      }

      @Override
      public void onFailure(GetObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
        notifyFailure(request, clientExcepion, serviceException);
      }

      public void notifyFailure(GetObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
        DebugStackLogger.info("archive AliYunSDK download onFailure=" + request.toString() + ",Thread.currentThread()=" + Thread.currentThread().getId());
        if (callback != null)
          callback.onFailure(request, clientExcepion, serviceException);
      }

    });
  }

  /**
   * Like download, but only the bytes from begin to end are requested, and no CRC64 check is asked
   * for.
   */
  public OSSAsyncTask downloadRange(@NonNull final String objectKey, long begin, long end, @NonNull final DownloadCallback callback) {
    DebugStackLogger.info("archive AliYunSDK downloadRange objectKey=" + objectKey + ",begin =" + begin);
    GetObjectRequest request = new GetObjectRequest(getBucketName(), objectKey);
    // Bounds follow the HTTP Range header, both inclusive: begin 0 and end 1023 fetch 1024 bytes,
    // and resuming after 1024 received bytes means begin 1024.
    Range range = new Range(begin, end);
    request.setRange(range);
    request.setProgressListener(new OSSProgressCallback<GetObjectRequest>() {
      @Override
      public void onProgress(GetObjectRequest request, long currentSize, long totalSize) {
        notifyProgress(request, currentSize, totalSize);
      }

      public void notifyProgress(GetObjectRequest request, long currentSize,
                                 long totalSize) {
        DebugStackLogger.info("archive download currentSize =" + currentSize + ",totalSize=" + totalSize);
        if (callback != null)
          callback.onProgress(request, currentSize, totalSize);
      }
    });

    return getClient().asyncGetObject(request, new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
      @Override
      public void onSuccess(GetObjectRequest request, GetObjectResult result) {
        notifySuccess(request, result);
      }

      public void notifySuccess(GetObjectRequest request, GetObjectResult result) {
        DebugStackLogger.info("archive AliYunSDK download onSuccess=" + request.toString() + ",Thread.currentThread()=" + Thread.currentThread().getId());
        if (callback != null)
          callback.onSuccess(request, result);
      }

      @Override
      public void onFailure(GetObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
        notifyFailure(request, clientExcepion, serviceException);
      }

      public void notifyFailure(GetObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
        DebugStackLogger.info("archive AliYunSDK download onFailure=" + request.toString() + ",Thread.currentThread()=" + Thread.currentThread().getId());
        if (callback != null)
          callback.onFailure(request, clientExcepion, serviceException);
      }

    });
  }

  /**
   * Same request as headObject but logs the key, the returned metadata and both exceptions, and
   * reports to a ServerFileHeadCallback.
   */
  public OSSAsyncTask getServerFileHead(@NonNull final String objectKey, @NonNull final ServerFileHeadCallback callback) {
    HeadObjectRequest head = new HeadObjectRequest(getBucketName(), objectKey);
    DebugStackLogger.info("archive getServerFileHeadObject objectKey =" + objectKey);
    return getClient().asyncHeadObject(head, new OSSCompletedCallback<HeadObjectRequest, HeadObjectResult>() {
      @Override
      public void onSuccess(HeadObjectRequest request, HeadObjectResult result) {
        notifySuccess(request, result);
      }

      public void notifySuccess(HeadObjectRequest request, HeadObjectResult result) {
        // Logs the whole metadata, including fields such as last-modified and size, before handing
        // it on.
        DebugStackLogger.info("archive getServerFileHeadObject " + result.getMetadata().toString());
        if (callback != null)
          callback.onSuccess(request, result);
      }


      @Override
      public void onFailure(HeadObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
        notifyFailure(request, clientExcepion, serviceException);
      }

      public void notifyFailure(HeadObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
        // 两个异常通常只有一个不为空
        DebugStackLogger.info("archive getServerFileHeadObject clientExcepion =" + (clientExcepion != null ? clientExcepion.getMessage() : null));
        DebugStackLogger.info("archive getServerFileHeadObject ServiceException =" + (serviceException != null ? serviceException.getMessage() : null));
        if (callback != null)
          callback.onFailure(request, clientExcepion, serviceException);

      }

    });
  }

    // 返回值：3 objectKey为空，4 存在，5 不存在，1 本地异常，2 服务异常
    public int detectObjectExist(String objectKey) {
        if (TextUtils.isEmpty(objectKey))
            return 3;
        try {
      // The SDK turns a not-found reply into false (code 5), while other server errors arrive as
      // ServiceException (code 2).
      boolean isExist = getClient().doesObjectExist(getBucketName(), objectKey);
      Logger.debug("archive detectObjectExist objectKey =" + objectKey + ",isExist =" + isExist + "");
      return isExist ? 4 : 5;
    } catch (ClientException e) {
            Logger.error("archive detectObjectExist ClientException =" + e.getMessage());
            // 本地异常如网络异常等
            return 1;
        } catch (ServiceException e) {
            // The status code is logged so a permission error can be told apart from other server
            // failures that share code 2.
            Logger.error("archive detectObjectExist ServiceException =" + e.getMessage() + ",e.getStatusCode()=" + e.getStatusCode());
            // 服务异常
            return 2;
        }
  }


}
