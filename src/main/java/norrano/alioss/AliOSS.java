/*
 * Connects the app's scripts to Alibaba Cloud OSS object storage. Each exposed method reads its
 * arguments from the UZModuleContext, builds an SDK request and, except for uploadSync, answers
 * through success or error on that context. jsmethod_init must run first: it stores the endpoint,
 * default bucket, custom HTTP params and headers in fields, and creates the shared OSS client that
 * every other method dereferences. Credentials come from an STS token URL, a remote signing URL or
 * a plain access key pair, tried in that order. Most operations run asynchronously and reply from
 * SDK callback threads, passing false to success for progress events and true for the final
 * answer; uploadSync and exist block the caller, and url and previewDoc sign on a new thread.
 */
package norrano.alioss;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.HttpMethod;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSCustomSignerCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.model.CannedAccessControlList;
import com.alibaba.sdk.android.oss.model.CopyObjectRequest;
import com.alibaba.sdk.android.oss.model.CopyObjectResult;
import com.alibaba.sdk.android.oss.model.CreateBucketRequest;
import com.alibaba.sdk.android.oss.model.CreateBucketResult;
import com.alibaba.sdk.android.oss.model.DeleteObjectRequest;
import com.alibaba.sdk.android.oss.model.DeleteObjectResult;
import com.alibaba.sdk.android.oss.model.GeneratePresignedUrlRequest;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.alibaba.sdk.android.oss.model.HeadObjectRequest;
import com.alibaba.sdk.android.oss.model.HeadObjectResult;
import com.alibaba.sdk.android.oss.model.ListObjectsRequest;
import com.alibaba.sdk.android.oss.model.ListObjectsResult;
import com.alibaba.sdk.android.oss.model.OSSRequest;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.alibaba.sdk.android.oss.model.ResumableUploadRequest;
import com.alibaba.sdk.android.oss.model.ResumableUploadResult;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.ModuleResult;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzkit.request.APICloudHttpClient;
import com.uzmap.pkg.uzkit.request.HttpParams;
import com.uzmap.pkg.uzkit.request.HttpPost;
import com.uzmap.pkg.uzkit.request.HttpResult;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Module class for the web view container; its public jsmethod_ methods are the entry points
 * scripts call, and they share the configuration fields and the single OSS client below.
 */
public class AliOSS extends UZModule {

    private String endpoint, accessKeyId, accessKeySecret, bucketName, signUrl, stsUrlString;
    /**
     * Extra form values and HTTP headers added to every STS token request and every signing
     * request. They can be null when the script passes none, which is why both providers test for
     * null and for length zero before iterating.
     */
    private JSONObject customParams, customHeaders;
    /**
     * Shared client, replaced on every init that gets past its parameter checks. An init that
     * returns early with an error leaves whatever client an earlier successful init created, or
     * null if there was none.
     */
    private OSS oss;
    // One format a thread, since SDK callbacks run on several threads at once.
    ThreadLocal<SimpleDateFormat> dateFormat = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        }
    };

    public AliOSS(UZWebView webView) {
        super(webView);
    }

    /**
     * Reads all configuration into fields, then picks one credential provider, builds the client
     * configuration and creates the client. The early returns report a missing or bad parameter
     * with error and skip client creation, so the success message is only sent once a client
     * exists.
     */
    public void jsmethod_init(final UZModuleContext moduleContext) {

        endpoint        = moduleContext.optString("endpoint");
        accessKeyId     = moduleContext.optString("accessKeyId");
        accessKeySecret = moduleContext.optString("accessKeySecret");
        bucketName      = moduleContext.optString("bucketName");
        signUrl         = moduleContext.optString("signUrl");
        stsUrlString    = moduleContext.optString("stsUrl");
        customParams    = moduleContext.optJSONObject("params");
        customHeaders   = moduleContext.optJSONObject("headers");

        // defaultBucketName overrides bucketName when both are given; for example bucketName "a"
        // with defaultBucketName "b" leaves "b" as the default bucket.
        if(!"".equals(moduleContext.optString("defaultBucketName"))) {
            bucketName = moduleContext.optString("defaultBucketName");
        }

        OSSCredentialProvider credentialProvider;
        JSONObject ret = new JSONObject();

        // STS mode wins over everything else: with both stsUrl and signUrl set, signUrl is
        // ignored, and the access key fields are not checked or used.
        if(!"".equals(stsUrlString)) {
            if (!stsUrlString.toUpperCase().startsWith("HTTP://") && !stsUrlString.toUpperCase().startsWith("HTTPS://")) {
                stsUrlString = "file:///" + makeRealPath(stsUrlString);
            }
            // The SDK calls getFederationToken whenever it needs credentials; every call performs
            // a fresh POST to the STS URL with the custom params and headers, so the token source
            // must be reachable each time.
            credentialProvider = new OSSFederationCredentialProvider() {
                @Override
                public OSSFederationToken getFederationToken() {
                    try {
                        // The shared HTTP client is created again before each request, and
                        // instance() on the next lines depends on that call.
                        APICloudHttpClient.createInstance(context());
                        HttpParams params = new HttpParams();
                        // Each custom param is sent as a form value with its string value; the
                        // loop runs only for a non-null, non-empty object.
                        if (customParams!=null && customParams.length()>0) {
                            Iterator<String> iterator = customParams.keys();
                            while (iterator.hasNext()) {
                                String key = iterator.next();
                                params.addValue(key, customParams.getString(key));
                            }
                        }
                        HttpPost post = new HttpPost(stsUrlString, params);
                        if (customHeaders!=null && customHeaders.length()>0) {
                            Iterator<String> iterator = customHeaders.keys();
                            while (iterator.hasNext()) {
                                String key = iterator.next();
                                post.addHeader(key, customHeaders.getString(key));
                            }
                        }
                        // Reuses the same "timeout" option as the connection timeout below,
                        // default 15, but passes it here without the multiplication by 1000.
                        post.setTimeout(moduleContext.optInt("timeout", 15));

                        HttpResult result = APICloudHttpClient.instance().doRequest(post);
                        // The response body must be a JSON object with string fields AccessKeyId,
                        // AccessKeySecret, SecurityToken and Expiration. A missing field or a
                        // non-JSON body throws and ends in the catch below.
                        JSONObject obj = new JSONObject(result.data);
                        String ak = obj.getString("AccessKeyId");
                        String sk = obj.getString("AccessKeySecret");
                        String token = obj.getString("SecurityToken");
                        String expiration = obj.getString("Expiration");
                        return new OSSFederationToken(ak, sk, token, expiration);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Any failure in building the request, sending it or parsing the reply is
                    // printed and turned into a null token.
                    return null;
                }
            };
        }else if(!"".equals(signUrl)) {
            if (!signUrl.toUpperCase().startsWith("HTTP://") && !signUrl.toUpperCase().startsWith("HTTPS://")) {
                try {
                    ret.put("msg", "签名URL不合法！");
                    moduleContext.error(null, ret, true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return;
            }
            // Signing mode needs an endpoint and a default bucket; the access key fields are not
            // required here.
            if ("".equals(endpoint) || "".equals(bucketName)) {
                try {
                    ret.put("msg", "缺少必要参数！");
                    moduleContext.error(null, ret, true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return;
            }
            // The SDK hands each string it needs signed to signContent, and the returned string is
            // used as the signature, so every signed request costs one POST to signUrl.
            credentialProvider = new OSSCustomSignerCredentialProvider() {
                @Override
                public String signContent(String content) {
                    try {
                        APICloudHttpClient.createInstance(context());
                        HttpParams params = new HttpParams();
                        if (customParams!=null && customParams.length()>0) {
                            Iterator<String> iterator = customParams.keys();
                            while (iterator.hasNext()) {
                                String key = iterator.next();
                                params.addValue(key, customParams.getString(key));
                            }
                        }
                        // The text to sign travels as the form field "content", added after the
                        // custom params.
                        params.addValue("content", content);
                        HttpPost post = new HttpPost(signUrl, params);
                        if (customHeaders!=null && customHeaders.length()>0) {
                            Iterator<String> iterator = customHeaders.keys();
                            while (iterator.hasNext()) {
                                String key = iterator.next();
                                post.addHeader(key, customHeaders.getString(key));
                            }
                        }
                        post.setTimeout(moduleContext.optInt("timeout", 15));
                        HttpResult result = APICloudHttpClient.instance().doRequest(post);
                        // The response body is returned verbatim as the signature, so the server
                        // must reply with the bare signature text and nothing else.
                        return result.data;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // A failed request or a missing custom value yields null instead of a
                    // signature.
                    return null;
                }
            };
        }else {
            // Plain key mode needs all four values; leaving out any one of endpoint, bucket, key
            // id or secret reports an error and creates no client.
            if ("".equals(endpoint) || "".equals(bucketName) || "".equals(accessKeyId) || "".equals(accessKeySecret)) {
                try {
                    ret.put("msg", "缺少必要参数！");
                    moduleContext.error(null, ret, true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return;
            }
            credentialProvider = new OSSPlainTextAKSKCredentialProvider(accessKeyId, accessKeySecret);
        }

        // Timeouts are given in seconds by the script and converted to milliseconds; for example
        // timeout 20 gives a 20000 ms connection timeout, and an absent socketTimeout gives 15000
        // ms.
        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(moduleContext.optInt("timeout", 15) * 1000); // 连接超时，默认15秒
        conf.setSocketTimeout(moduleContext.optInt("socketTimeout", 15) * 1000); // socket超时，默认15秒
        // Concurrency defaults to 5 parallel requests and retries default to 2 after a failure.
        conf.setMaxConcurrentRequest(moduleContext.optInt("concurrent", 5)); // 最大并发请求数，默认5个
        conf.setMaxErrorRetry(moduleContext.optInt("retry", 2)); // 失败后最大重试次数，默认2次

        // Replaces any previous client, so calling init again switches endpoint and credentials
        // for all later operations.
        oss = new OSSClient(context(), endpoint, credentialProvider, conf);

        // A fresh object is used for the success reply, so nothing from the error paths above is
        // carried into it.
        ret = new JSONObject();
        try {
            ret.put("msg", "初始化成功！");
            moduleContext.success(ret, true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 文件断点续传
     * @param moduleContext
     */
    public void jsmethod_resumableUpload(final UZModuleContext moduleContext) {

        String recordDir = makeRealPath("fs://oss_record");
        File recordDirectory = new File(recordDir);// 断点记录目录
        if (!recordDirectory.exists()) recordDirectory.mkdirs();

        // The script path is resolved to a real file path before the emptiness and existence
        // checks below.
        final String path = makeRealPath(moduleContext.optString("file"));
        String objectKey  = moduleContext.optString("name");
        // Only the value "CRC", in any letter case, turns on CRC64 checking; for example "crc"
        // becomes "CRC", while "" or "md5" leaves the request unchanged.
        String crc   = moduleContext.optString("verify").toUpperCase();
        String bucket   = moduleContext.optString("bucketName");

        // An empty bucketName argument falls back to the default bucket stored by init.
        if("".equals(bucket)) {
            bucket = bucketName;
        }

        // Missing file or object name is answered with code 412 and no request is sent.
        if("".equals(path) || "".equals(objectKey)) {

            JSONObject ret = new JSONObject();
            try {
                ret.put("code", 412);
                ret.put("msg", "参数设置不正确！");
                moduleContext.error(null, ret, true);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }else {

            File file = new File(path);
            // The local file is checked before contacting OSS, so a wrong path gives code 404 at
            // once instead of an SDK failure.
            if(!file.exists()) {
                JSONObject ret = new JSONObject();
                try {
                    ret.put("code", 404);
                    ret.put("msg", "文件不存在！");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                moduleContext.error(null, ret, true);
                return;
            }

            // Passing the record directory lets the SDK store upload progress there, so repeating
            // the call with the same file and key can continue from its records.
            ResumableUploadRequest request = new ResumableUploadRequest(bucket, objectKey, path, recordDir);

            // A switch on the upper-cased string; the default branch keeps the SDK's own CRC
            // setting.
            switch (crc) {
                case "CRC":
                    request.setCRC64(OSSRequest.CRC64Config.YES);
                    break;
                default:
                    break;
            }
            // Called by the SDK as parts are sent; each call sends one progress event while
            // keeping the script callback open.
            request.setProgressCallback(new OSSProgressCallback<ResumableUploadRequest>() {
                @Override
                public void onProgress(ResumableUploadRequest uploadRequest, long currentSize, long totalSize) {

                    JSONObject ret = new JSONObject();
                    try {
                        // 计算当前已经上传的百分比
                        double percent = (double)currentSize/totalSize;
                        ret.put("oper", "progress");
                        // DecimalFormat with a percent pattern multiplies by 100 and keeps two
                        // decimals; for example 512 of 2048 bytes gives 0.25, sent as "25.00%".
                        ret.put("progress", new DecimalFormat("0.00%").format(percent));
                        moduleContext.success(ret, false);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            // Completion arrives on an SDK thread; success ends the call with oper "complete" and
            // the request id, failure ends it with code 500.
            oss.asyncResumableUpload(request, new OSSCompletedCallback<ResumableUploadRequest, ResumableUploadResult>() {
                @Override
                public void onSuccess(ResumableUploadRequest request, ResumableUploadResult result) {
                    JSONObject json = new JSONObject();
                    try {
                        json.put("oper", "complete");
                        json.put("requestId", result.getRequestId());
                        moduleContext.success(json, true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(ResumableUploadRequest request, ClientException clientException, ServiceException serviceException) {
                    // The message starts as "Error:"; a client exception replaces it and a service
                    // exception is appended. With only a service exception the result is
                    // "Error:ServiceException:" followed by its message, and with both it is
                    // "Error:clientException:…ServiceException:…".
                    String info = "Error:";
                    if (clientException != null) {
                        clientException.printStackTrace();
                        info = "Error:clientException:"+clientException.getMessage();
                    }
                    if (serviceException != null) {
                        info += "ServiceException:"+serviceException.getMessage();
                    }
                    JSONObject ret = new JSONObject();
                    try {
                        ret.put("code", 500);
                        ret.put("msg", info);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    moduleContext.error(null, ret, true);
                }
            });
        }
    }

    /**
     * 同步文件上传接口
     * @param moduleContext
     * @return
     */
    public ModuleResult jsmethod_uploadSync(final UZModuleContext moduleContext) {

        // Synchronous variant: it blocks the calling thread until the upload ends and returns the
        // JSON through ModuleResult. Here "code" is the boolean true or false, unlike the numeric
        // codes of the asynchronous methods.
        PutObjectResult result;
        JSONObject json = new JSONObject();

        final String path = makeRealPath(moduleContext.optString("file"));
        String objectKey  = moduleContext.optString("name");
        String crc   = moduleContext.optString("verify").toUpperCase();
        String bucket   = moduleContext.optString("bucketName");

        if("".equals(bucket)) {
            bucket = bucketName;
        }

        // Bad arguments are returned, not sent through error, as code false with a message.
        if("".equals(path) || "".equals(objectKey)) {
            try {
                json.put("code", false);
                json.put("msg", "参数设置不正确！");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return new ModuleResult(json);
        }

        File file = new File(path);
        // Same existence check as the asynchronous upload, reported as code false.
        if(!file.exists()) {
            try {
                json.put("code", false);
                json.put("msg", "文件不存在！");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return new ModuleResult(json);
        }

        // Uploads the whole file in one PUT request, with no progress callback and no resume
        // records.
        PutObjectRequest request = new PutObjectRequest(bucket, objectKey, path);
        switch (crc) {
            case "CRC":
                request.setCRC64(OSSRequest.CRC64Config.YES);
                break;
            default:
                break;
        }
        try {
            // putObject blocks until the server answers or the SDK gives up after its configured
            // retries.
            result = oss.putObject(request);

            try {
                json.put("code", true);
                json.put("requestId", result.getRequestId());
                // OSS returns the ETag wrapped in double quotes; they are stripped, so "\"A1B2\""
                // becomes "A1B2".
                json.put("ETag", result.getETag().replace("\"", ""));
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } catch (ClientException e) {
            // 本地异常如网络异常等
            try {
                // Client-side failures, such as network errors, carry only a message.
                json.put("code", false);
                json.put("msg", "异常：" + e.getMessage());
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            e.printStackTrace();
        } catch (ServiceException e) {
            // 服务异常
            try {
                json.put("code", false);
                // Service failures also return the server's error code and the request id so the
                // script can tell errors apart and trace them.
                json.put("serverErrorCode", e.getErrorCode());
                json.put("msg", "异常：" + e.getRawMessage());
                json.put("requestId", e.getRequestId());
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }

        return new ModuleResult(json);
    }

    /**
     * 创建文件夹
     * @param moduleContext
     */
    public void jsmethod_createFolder(final UZModuleContext moduleContext) {

        // OSS has no real folders; a folder is an object whose key ends in "/".
        String objectKey = moduleContext.optString("name");
        String bucket   = moduleContext.optString("bucketName");

        if("".equals(bucket)) {
            bucket = bucketName;
        }

        if("".equals(objectKey)) {
            JSONObject ret = new JSONObject();
            try {
                ret.put("code", 412);
                ret.put("msg", "参数设置不正确！");
                moduleContext.error(null, ret, true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return;
        }

        // Adds the trailing slash only when missing; "docs" becomes "docs/" and "docs/" stays
        // unchanged.
        objectKey = objectKey.endsWith("/") ? objectKey : objectKey + "/";
        // The folder object is created with a body of 1024 zero bytes from a fresh array.
        PutObjectRequest request = new PutObjectRequest(bucket, objectKey, new byte[1024]);

        // The reply is oper "success" with no other fields, or code 500 with the combined
        // exception message.
        oss.asyncPutObject(request, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                JSONObject ret = new JSONObject();
                try {
                    ret.put("oper", "success");
                    moduleContext.success(ret, true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                String info = "Error:";
                if (clientException != null) {
                    clientException.printStackTrace();
                    info = "Error:clientException:"+clientException.getMessage();
                }
                if (serviceException != null) {
                    info += "ServiceException:"+serviceException.getMessage();
                }
                JSONObject ret = new JSONObject();
                try {
                    ret.put("code", 500);
                    ret.put("msg", info);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                moduleContext.error(null, ret, true);
            }
        });
    }

    /**
     * 重命名文件
     * @param moduleContext
     */
    public void jsmethod_rename(final UZModuleContext moduleContext) {

        final String objectKey_old = moduleContext.optString("name");
        final String objectKey_new = moduleContext.optString("newName");
        String bucketArg   = moduleContext.optString("bucketName");
        // The chosen bucket is stored in a final variable because the nested callbacks below read
        // it after this method returns.
        final String bucket = "".equals(bucketArg) ? bucketName : bucketArg;

        // Both old and new names are required; either one empty gives code 412.
        if("".equals(objectKey_old) || "".equals(objectKey_new)) {
            JSONObject ret = new JSONObject();
            try {
                ret.put("code", 412);
                ret.put("msg", "参数设置不正确！");
                moduleContext.error(null, ret, true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return;
        }

        // Source and target use the same bucket, so a rename never moves an object across buckets.
        CopyObjectRequest request = new CopyObjectRequest(bucket, objectKey_old, bucket, objectKey_new);
        oss.asyncCopyObject(request, new OSSCompletedCallback<CopyObjectRequest, CopyObjectResult>() {
            @Override
            public void onSuccess(CopyObjectRequest request, CopyObjectResult result) {
                // 拷贝成功后，删除旧文件
                DeleteObjectRequest deleteRequest = new DeleteObjectRequest(bucket, objectKey_old);
                // The old key is deleted only after the copy has succeeded. If the copy fails, the
                // old object is untouched; if this delete fails, the object exists under both keys
                // and the script gets code 500.
                oss.asyncDeleteObject(deleteRequest, new OSSCompletedCallback<DeleteObjectRequest, DeleteObjectResult>() {
                    @Override
                    public void onSuccess(DeleteObjectRequest request, DeleteObjectResult result) {
                        JSONObject ret = new JSONObject();
                        try {
                            ret.put("oper", "success");
                            moduleContext.success(ret, true);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    @Override
                    public void onFailure(DeleteObjectRequest request, ClientException clientException, ServiceException serviceException) {
                        // Each non-null exception is reported through its own error call with code
                        // 500.
                        if (clientException != null) {
                            // 本地异常如网络异常等
                            String info = "ClientException:"+clientException.getMessage();
                            JSONObject ret = new JSONObject();
                            try {
                                ret.put("code", 500);
                                ret.put("msg", info);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            moduleContext.error(null, ret, true);
                        }
                        if (serviceException != null) {
                            String info = "ServiceException:"+serviceException.getMessage();
                            JSONObject ret = new JSONObject();
                            try {
                                ret.put("code", 500);
                                ret.put("msg", info);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            moduleContext.error(null, ret, true);
                        }
                    }
                });
            }
            @Override
            public void onFailure(CopyObjectRequest request, ClientException clientException, ServiceException serviceException) {
                // Copy failures use the same per-exception reporting as the delete failures above.
                if (clientException != null) {
                    String info = "ClientException:"+clientException.getMessage();
                    JSONObject ret = new JSONObject();
                    try {
                        ret.put("code", 500);
                        ret.put("msg", info);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    moduleContext.error(null, ret, true);
                }
                if (serviceException != null) {
                    String info = "ServiceException:"+serviceException.getMessage();
                    JSONObject ret = new JSONObject();
                    try {
                        ret.put("code", 500);
                        ret.put("msg", info);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    moduleContext.error(null, ret, true);
                }
            }
        });
    }


    /**
     * 异步文件上传接口
     * @param moduleContext
     */
    public void jsmethod_upload(final UZModuleContext moduleContext) {

        // Asynchronous single-request upload with progress; argument handling matches
        // jsmethod_resumableUpload but no checkpoint records are kept.
        final String path = makeRealPath(moduleContext.optString("file"));
        String objectKey  = moduleContext.optString("name");
        String crc   = moduleContext.optString("verify").toUpperCase();
        String bucket   = moduleContext.optString("bucketName");

        if("".equals(bucket)) {
            bucket = bucketName;
        }

        // Missing file or name gives code 412, a missing local file gives code 404, both before
        // any request.
        if("".equals(path) || "".equals(objectKey)) {
            JSONObject ret = new JSONObject();
            try {
                ret.put("code", 412);
                ret.put("msg", "参数设置不正确！");
                moduleContext.error(null, ret, true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return;
        }

        File file = new File(path);
        if(!file.exists()) {
            JSONObject ret = new JSONObject();
            try {
                ret.put("code", 404);
                ret.put("msg", "文件不存在！");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            moduleContext.error(null, ret, true);
            return;
        }

        final PutObjectRequest request = new PutObjectRequest(bucket, objectKey, path);
        switch (crc) {
            case "CRC":
                request.setCRC64(OSSRequest.CRC64Config.YES);
                break;
            default:
                break;
        }
        // Progress events repeat the percentage format used by resumable upload, e.g. 1 MB of 4 MB
        // sent becomes "25.00%".
        request.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {

                JSONObject ret = new JSONObject();
                try {
                    // 计算当前已经上传的百分比
                    double percent = (double)currentSize/totalSize;
                    ret.put("oper", "progress");
                    ret.put("progress", new DecimalFormat("0.00%").format(percent));
                    moduleContext.success(ret, false);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        oss.asyncPutObject(request, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                // result.getETag()是文件的ETag。
                // result.getRequestId()是本次操作的RequestId。
                JSONObject json = new JSONObject();
                try {
                    json.put("oper", "complete");
                    json.put("requestId", result.getRequestId());
                    // The completion event carries the request id and the quote-stripped ETag.
                    json.put("ETag", result.getETag().replace("\"", ""));
                    moduleContext.success(json, true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                // 请求异常。
                String info = "Error:";
                if (clientException != null) {
                    // 本地异常如网络异常等。
                    clientException.printStackTrace();
                    info = "Error:clientException:"+clientException.getMessage();
                }
                if (serviceException != null) {
                    // 服务异常。
                    info += "ServiceException:"+serviceException.getMessage();
                }
                JSONObject ret = new JSONObject();
                try {
                    ret.put("code", 500);
                    ret.put("msg", info);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                moduleContext.error(null, ret, true);
            }
        });
    }

    /**
     * 异步下载数据文件
     * @param moduleContext
     */
    public void jsmethod_getObject(final UZModuleContext moduleContext) {

        final String objectKey  = moduleContext.optString("objectKey");
        // The save path is kept raw here so the emptiness check sees the script's value; it is
        // resolved with makeRealPath only after that check.
        final String path       = moduleContext.optString("saveAs");
        String process    = moduleContext.optString("process");
        String crc        = moduleContext.optString("verify").toUpperCase();
        String bucket   = moduleContext.optString("bucketName");

        if("".equals(bucket)) {
            bucket = bucketName;
        }


        // Both objectKey and saveAs are required; either one empty gives code 412.
        if("".equals(objectKey) || "".equals(path)) {
            JSONObject ret = new JSONObject();
            try {
                ret.put("code", 412);
                ret.put("msg", "参数设置不正确！");
                moduleContext.error(null, ret, true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return;
        }

        final String savePath = makeRealPath(path);

        GetObjectRequest request = new GetObjectRequest(bucket, objectKey);
        switch (crc) {
            case "CRC":
                request.setCRC64(OSSRequest.CRC64Config.YES);
                break;
            default:
                break;
        }

        // A non-empty process string is sent as the OSS processing parameter, so the saved file is
        // the processed output rather than the stored object.
        if(!"".equals(process)) {
            request.setxOssProcess(process);
        }
        
        oss.asyncGetObject(request, new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
            @Override
            public void onSuccess(GetObjectRequest request, GetObjectResult result) {
                // request：请求参数。
                // result：返回结果。
                long contentLength = result.getContentLength();
                // The body stream is read on the SDK callback thread and copied to the file here,
                // so the download finishes only when this loop ends.
                InputStream in = result.getObjectContent();
                byte[] buffer = new byte[2048];
                int len;
                try {
                    File f = new File(savePath);
                    // Creating the file first is not required for the stream below, which creates
                    // or truncates the file itself, so an existing file is overwritten.
                    if(!f.exists()) f.createNewFile();
                    JSONObject ret = new JSONObject();
                    long sum = 0;
                    FileOutputStream fos = new FileOutputStream(savePath);
                    try {
                        // Copies in chunks of up to 2048 bytes and sends one progress event per
                        // chunk; for a 4096-byte object, two full reads give "50.00%" and then
                        // "100.00%".
                        while ((len = in.read(buffer)) != -1)  {
                            fos.write(buffer, 0, len);
                            sum+=len;
                            // The same JSON object is reused for every chunk, its two keys
                            // overwritten each time before it is sent.
                            ret.put("oper", "progress");
                            ret.put("progress", new DecimalFormat("0.00%").format((double)sum/contentLength));
                            moduleContext.success(ret, false);
                        }
                    } finally {
                        // The output file is closed in finally so a failed read or write still
                        // releases it before the IOException handler runs.
                        fos.close();
                    }
                    JSONObject json = new JSONObject();
                    json.put("oper", "complete");
                    json.put("path", savePath);
                    json.put("contentLength", contentLength);
                    // The completion event reports the resolved local path and the object's
                    // length, type, ETag and last-modified time from the response metadata.
                    json.put("contentType", result.getMetadata().getContentType());
                    json.put("ETag", result.getMetadata().getETag().replace("\"", ""));
                    // Dates use the yyyy/MM/dd HH:mm:ss format in the device's default time zone.
                    json.put("lastModified", dateFormat.get().format(result.getMetadata().getLastModified()));
                    moduleContext.success(json, true);
                } catch(IOException e) {
                    e.printStackTrace();
                    JSONObject json = new JSONObject();
                    try {
                        json.put("code", 500);
                        json.put("msg", e.getMessage());
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    moduleContext.error(null, json, true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(GetObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                // 请求异常。
                String info = "Error:";
                if (clientExcepion != null) {
                    // 本地异常如网络异常等。
                    clientExcepion.printStackTrace();
                    info = "Error:clientException:"+clientExcepion.getMessage();
                }
                if (serviceException != null) {
                    // 服务异常。
                    info += "ServiceException:"+serviceException.getMessage();
                }
                JSONObject ret = new JSONObject();
                try {
                    ret.put("code", 500);
                    ret.put("msg", info);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                moduleContext.error(null, ret, true);
            }
        });
    }

    /**
     * 获取文件信息
     * @param moduleContext
     */
    public void jsmethod_getHead(final UZModuleContext moduleContext) {

        // Reads object metadata without downloading the body.
        final String objectKey  = moduleContext.optString("objectKey");
        String bucket   = moduleContext.optString("bucketName");

        if("".equals(bucket)) {
            bucket = bucketName;
        }

        // An empty objectKey gives code 412 and no request.
        if("".equals(objectKey)) {
            JSONObject ret = new JSONObject();
            try {
                ret.put("code", 412);
                ret.put("msg", "参数设置不正确！");
                moduleContext.error(null, ret, true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return;
        }

        // 构造请求对象。
        HeadObjectRequest request = new HeadObjectRequest(bucket, objectKey);
        oss.asyncHeadObject(request, new OSSCompletedCallback<HeadObjectRequest, HeadObjectResult>() {
            @Override
            public void onSuccess(HeadObjectRequest request, HeadObjectResult result) {
                // result.getMetadata() 获取的是返回的header和usermeta的信息，例如获取ContentLength可以：result.getMetadata().getContentLength()
                JSONObject json = new JSONObject();
                try {
                    json.put("oper", "success");
                    // Reports length, content type, quote-stripped ETag and last-modified time
                    // formatted by the per-thread formatter.
                    json.put("contentLength", result.getMetadata().getContentLength());
                    json.put("contentType", result.getMetadata().getContentType());
                    json.put("ETag", result.getMetadata().getETag().replace("\"", ""));
                    json.put("lastModified", dateFormat.get().format(result.getMetadata().getLastModified()));
                    moduleContext.success(json, true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HeadObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                // 请求异常。
                String info = "Error:";
                // Failures are combined into one message and reported once with code 500, as in
                // the download path.
                if (clientExcepion != null) {
                    // 本地异常如网络异常等。
                    clientExcepion.printStackTrace();
                    info = "Error:clientException:"+clientExcepion.getMessage();
                }
                if (serviceException != null) {
                    // 服务异常。
                    info += "ServiceException:"+serviceException.getMessage();
                }
                JSONObject ret = new JSONObject();
                try {
                    ret.put("code", 500);
                    ret.put("msg", info);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                moduleContext.error(null, ret, true);
            }
        });
    }

    /**
     * 判断文件是否存在
     * @param moduleContext
     */
    public void jsmethod_exist(final UZModuleContext moduleContext) {
        String objectKey = moduleContext.optString("objectKey");
        String bucket = moduleContext.optString("bucketName");

        // Only the object key is validated; the bucket falls back to the default after this check.
        if("".equals(objectKey)) {
            JSONObject ret = new JSONObject();
            try {
                ret.put("code", 412);
                ret.put("msg", "参数设置不正确！");
                moduleContext.error(null, ret, true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return;
        }

        bucket = "".equals(bucket) ? bucketName : bucket;

        try {
            // doesObjectExist is a blocking call made on the caller's thread. A missing object is
            // answered as success with exist false, not as an error.
            if(oss.doesObjectExist(bucket, objectKey)) {
                JSONObject ret = new JSONObject();
                try {
                    ret.put("oper", "success");
                    ret.put("exist", true);
                    moduleContext.success(ret, true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else {
                JSONObject ret = new JSONObject();
                try {
                    ret.put("oper", "success");
                    ret.put("exist", false);
                    moduleContext.success(ret, true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (ClientException e) {
            // Client errors report the exception message; service errors report the raw server
            // message, each with code 500.
            String info = "ClientException:"+e.getMessage();
            JSONObject ret = new JSONObject();
            try {
                ret.put("code", 500);
                ret.put("msg", info);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            moduleContext.error(null, ret, true);
        } catch (ServiceException e) {
            String info = "ServiceException:"+e.getRawMessage();
            JSONObject ret = new JSONObject();
            try {
                ret.put("code", 500);
                ret.put("msg", info);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            moduleContext.error(null, ret, true);
        }
    }

    /**
     * 删除文件
     * @param moduleContext
     */
    public void jsmethod_delete(final UZModuleContext moduleContext) {

        String objectKey = moduleContext.optString("objectKey");
        String bucket = moduleContext.optString("bucketName");

        if("".equals(objectKey)) {
            JSONObject ret = new JSONObject();
            try {
                ret.put("code", 412);
                ret.put("msg", "参数设置不正确！");
                moduleContext.error(null, ret, true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return;
        }

        // Falls back to the default bucket, as the other operations do.
        bucket = "".equals(bucket) ? bucketName : bucket;

        DeleteObjectRequest request = new DeleteObjectRequest(bucket, objectKey);
        // A successful delete answers oper "success" with deleted true.
        oss.asyncDeleteObject(request, new OSSCompletedCallback<DeleteObjectRequest, DeleteObjectResult>() {
            @Override
            public void onSuccess(DeleteObjectRequest request, DeleteObjectResult result) {
                JSONObject ret = new JSONObject();
                try {
                    ret.put("oper", "success");
                    ret.put("deleted", true);
                    moduleContext.success(ret, true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(DeleteObjectRequest request, ClientException clientException, ServiceException serviceException) {
                // Each non-null exception produces its own error call with code 500.
                if (clientException != null) {
                    // 本地异常，如网络异常等
                    String info = "ClientException:"+clientException.getMessage();
                    JSONObject ret = new JSONObject();
                    try {
                        ret.put("code", 500);
                        ret.put("msg", info);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    moduleContext.error(null, ret, true);
                }
                if (serviceException != null) {
                    // 服务异常
                    String info = "ServiceException:"+serviceException.getMessage();
                    JSONObject ret = new JSONObject();
                    try {
                        ret.put("code", 500);
                        ret.put("msg", info);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    moduleContext.error(null, ret, true);
                }
            }
        });
    }

    /**
     * 获取文件列表
     * @param moduleContext
     */
    public void jsmethod_listObjects(final UZModuleContext moduleContext) {
        final String prefix = moduleContext.optString("prefix");
        // optInt returns 0 when maxKeys is absent, which the limit below turns into the default of
        // 100.
        final int maxKeys = moduleContext.optInt("maxKeys");
        final String bucket = moduleContext.optString("bucketName");
        final String marker = moduleContext.optString("marker");
        String delimiter = moduleContext.optString("delimiter");
        // current true forces the delimiter to "/", overriding any delimiter argument, so only the
        // direct children of the prefix are listed and deeper keys are grouped as common prefixes.
        if(moduleContext.optBoolean("current", false)) {
            delimiter = "/";
        }

        String bucket_name = "".equals(bucket) ? bucketName : bucket;

        // 构造请求。
        final ListObjectsRequest request = new ListObjectsRequest(bucket_name);
        // Marker, prefix and delimiter are set only when non-empty, leaving the SDK defaults
        // otherwise.
        if(!"".equals(marker)) {
            request.setMarker(marker);
        }
        if(!"".equals(prefix)) {
            request.setPrefix(prefix);
        }
        if(!"".equals(delimiter)) {
            request.setDelimiter(delimiter);
        }
        // Non-positive values fall back to 100; for example maxKeys 0 or -5 lists up to 100 keys,
        // and maxKeys 20 lists up to 20.
        request.setMaxKeys(maxKeys > 0 ? maxKeys : 100);

        // 异步获取。
        oss.asyncListObjects(request, new OSSCompletedCallback<ListObjectsRequest, ListObjectsResult>() {
            @Override
            public void onSuccess(ListObjectsRequest request, ListObjectsResult result) {
                JSONObject ret = new JSONObject();
                try {
                    ret.put("oper", "success");
                    Collection<JSONObject> collection = new ArrayList<JSONObject>();
                    // Common prefixes, the grouped subdirectories, come first in the result and
                    // carry only a key and isDir true.
                    for(String item : result.getCommonPrefixes()) {
                        JSONObject dir = new JSONObject();
                        dir.put("key", item);
                        dir.put("isDir", true);
                        collection.add(dir);
                    }
                    for (int i = 0; i < result.getObjectSummaries().size(); i++) {
                        JSONObject object = new JSONObject();
                        String key = result.getObjectSummaries().get(i).getKey();
                        object.put("key", key);

                        // An object whose key ends in "/", such as a folder made by createFolder,
                        // is marked as a directory too.
                        if(key.endsWith("/"))
                            object.put("isDir", true);
                        else
                            object.put("isDir", false);
                        object.put("size", result.getObjectSummaries().get(i).getSize());
                        // status holds the summary's object type as reported by OSS.
                        object.put("status", result.getObjectSummaries().get(i).getType());
                        object.put("ETag", result.getObjectSummaries().get(i).getETag().replace("\"", ""));
                        object.put("lastModified", dateFormat.get().format(result.getObjectSummaries().get(i).getLastModified()));
                        collection.add(object);
                    }
                    ret.put("objects", new JSONArray(collection));
                    // length counts only object summaries, not the common prefixes, so it can be
                    // smaller than the objects array.
                    ret.put("length", result.getObjectSummaries().size());
                    // Passing this marker back in a later call continues the listing after the
                    // last key returned here.
                    ret.put("marker", result.getNextMarker());
                    moduleContext.success(ret, true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(ListObjectsRequest request, ClientException clientException, ServiceException serviceException) {
                if (clientException != null) {
                    String info = "ClientException:"+clientException.getMessage();
                    JSONObject ret = new JSONObject();
                    try {
                        ret.put("code", 500);
                        ret.put("msg", info);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    moduleContext.error(null, ret, true);
                }
                if (serviceException != null) {
                    String info = "ServiceException:"+serviceException.getMessage();
                    JSONObject ret = new JSONObject();
                    try {
                        ret.put("code", 500);
                        ret.put("msg", info);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    moduleContext.error(null, ret, true);
                }
            }
        });
    }

    /**
     * 复制文件
     * @param moduleContext
     */
    public void jsmethod_copy(final UZModuleContext moduleContext) {
        String bucket = moduleContext.optString("bucketName");
        String objectKey = moduleContext.optString("objectKey");
        String toBucket = moduleContext.optString("toBucketName");
        String toObjectKey = moduleContext.optString("toObjectKey");

        // Only the source key is required; the target bucket and key are filled in from the source
        // when omitted.
        if("".equals(objectKey)) {
            JSONObject ret = new JSONObject();
            try {
                ret.put("code", 412);
                ret.put("msg", "参数设置不正确！");
                moduleContext.error(null, ret, true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return;
        }

        // Defaults chain in order: the source bucket falls back to the stored default, then the
        // target bucket falls back to the source bucket and the target key to the source key. With
        // neither target given, the request copies the object onto itself.
        bucket = "".equals(bucket) ? bucketName : bucket;
        toBucket = "".equals(toBucket) ? bucket : toBucket;
        toObjectKey = "".equals(toObjectKey) ? objectKey : toObjectKey;

        CopyObjectRequest request = new CopyObjectRequest(bucket, objectKey, toBucket, toObjectKey);
        oss.asyncCopyObject(request, new OSSCompletedCallback<CopyObjectRequest, CopyObjectResult>() {
            @Override
            public void onSuccess(CopyObjectRequest request, CopyObjectResult result) {
                JSONObject ret = new JSONObject();
                try {
                    ret.put("oper", "success");
                    ret.put("result", true);
                    moduleContext.success(ret, true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(CopyObjectRequest request, ClientException clientException, ServiceException serviceException) {
                if (clientException != null) {
                    // 本地异常，如网络异常等
                    String info = "ClientException:"+clientException.getMessage();
                    JSONObject ret = new JSONObject();
                    try {
                        ret.put("code", 500);
                        ret.put("msg", info);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    moduleContext.error(null, ret, true);
                }
                if (serviceException != null) {
                    // 服务异常
                    String info = "ServiceException:"+serviceException.getMessage();
                    JSONObject ret = new JSONObject();
                    try {
                        ret.put("code", 500);
                        ret.put("msg", info);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    moduleContext.error(null, ret, true);
                }
            }
        });
    }

    /**
     * 创建Bucket
     * @param moduleContext
     */
    public void jsmethod_createBucket(final UZModuleContext moduleContext) {
        String bucket = moduleContext.optString("bucketName");
        // The ACL is lower-cased before matching, so "PUBLIC-READ" matches "public-read".
        String bucket_acl = moduleContext.optString("acl").toLowerCase();

        // Unlike the object operations, there is no fallback to the default bucket: the new
        // bucket's name must be given.
        if("".equals(bucket)) {
            JSONObject ret = new JSONObject();
            try {
                ret.put("code", 412);
                ret.put("msg", "参数设置不正确！");
                moduleContext.error(null, ret, true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return;
        }
        CreateBucketRequest request = new CreateBucketRequest(bucket);
        // Any value other than the two public options, including an empty one, creates a private
        // bucket.
        switch (bucket_acl) {
            case "public-read":
                request.setBucketACL(CannedAccessControlList.PublicRead);
                break;
            case "public-read-write":
                request.setBucketACL(CannedAccessControlList.PublicReadWrite);
                break;
            default:
                request.setBucketACL(CannedAccessControlList.Private);
                break;
        }

        // Success answers oper "success" with result true; each non-null exception gets its own
        // error with code 500.
        oss.asyncCreateBucket(request, new OSSCompletedCallback<CreateBucketRequest, CreateBucketResult>() {
            @Override
            public void onSuccess(CreateBucketRequest request, CreateBucketResult result) {
                JSONObject ret = new JSONObject();
                try {
                    ret.put("oper", "success");
                    ret.put("result", true);
                    moduleContext.success(ret, true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(CreateBucketRequest request, ClientException clientException, ServiceException serviceException) {
                if (clientException != null) {
                    // 本地异常，如网络异常等
                    String info = "ClientException:"+clientException.getMessage();
                    JSONObject ret = new JSONObject();
                    try {
                        ret.put("code", 500);
                        ret.put("msg", info);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    moduleContext.error(null, ret, true);
                }
                if (serviceException != null) {
                    // 服务异常
                    String info = "ServiceException:"+serviceException.getMessage();
                    JSONObject ret = new JSONObject();
                    try {
                        ret.put("code", 500);
                        ret.put("msg", info);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    moduleContext.error(null, ret, true);
                }
            }
        });
    }

    /**
     * 获取文件签名URL
     * @param moduleContext
     */
    public void jsmethod_url(final UZModuleContext moduleContext) {

        final String objectKey = moduleContext.optString("objectKey");
        // expired defaults to 3600, the URL lifetime in seconds handed to the presign request.
        long timeout = moduleContext.optLong("expired", 3600);
        String process  = moduleContext.optString("process");
        final String bucket = moduleContext.optString("bucketName");

        String bucket_name = "".equals(bucket) ? bucketName : bucket;

        // 构造请求
        final GeneratePresignedUrlRequest req = new GeneratePresignedUrlRequest(bucket_name, objectKey, timeout, HttpMethod.GET);
        // A non-empty process string is built into the signed URL, so fetching it returns the
        // processed output.
        if(!"".equals(process)) {
            req.setProcess(process);
        }

        // Signing can call the credential provider, which in STS and signing-URL mode makes a
        // blocking HTTP request, so it runs on a new thread rather than the caller's.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String signedUrl = oss.presignConstrainedObjectURL(req);
                    JSONObject ret = new JSONObject();
                    try {
                        ret.put("url", signedUrl);
                        moduleContext.success(ret, true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } catch (ClientException e) {
                    String info = "ClientException:"+e.getMessage();
                    JSONObject ret = new JSONObject();
                    try {
                        ret.put("code", 500);
                        ret.put("msg", info);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    // Only client exceptions are caught here; the reply is code 500 with the
                    // message.
                    moduleContext.error(null, ret, true);
                }
            }
        }).start();
    }

    /**
     * 获取文档预览URL
     * @param moduleContext
     */
    public void jsmethod_previewDoc(final UZModuleContext moduleContext) {

        final String objectKey = moduleContext.optString("objectKey");
        // Only copy equal to 1 changes the process; any other value, including the default 0,
        // leaves it as "imm/previewdoc".
        int copy = moduleContext.optInt("copy", 0);
        long timeout = moduleContext.optLong("expired", 3600);
        String process = "imm/previewdoc";
        if(copy==1) {
            // For copy 1 the process becomes "imm/previewdoc,copy_1".
            process += ",copy_1";
        }
        final String bucket = moduleContext.optString("bucketName");
        String bucket_name = "".equals(bucket) ? bucketName : bucket;

        // 构造请求
        final GeneratePresignedUrlRequest req = new GeneratePresignedUrlRequest(bucket_name, objectKey, timeout, HttpMethod.GET);
        // The process is always set, so the signed URL always points at the document preview
        // rather than the raw object.
        req.setProcess(process);

        // Signed on a separate thread for the same reason as jsmethod_url, and answers with the
        // URL or code 500.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String signedUrl = oss.presignConstrainedObjectURL(req);
                    JSONObject ret = new JSONObject();
                    try {
                        ret.put("url", signedUrl);
                        moduleContext.success(ret, true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } catch (ClientException e) {
                    String info = "ClientException:"+e.getMessage();
                    JSONObject ret = new JSONObject();
                    try {
                        ret.put("code", 500);
                        ret.put("msg", info);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    moduleContext.error(null, ret, true);
                }
            }
        }).start();
    }

    /**
     * 识别OSS上图片的人脸信息，返回一个JSON对象
     * @param moduleContext
     */
    public void jsmethod_detectFace(final UZModuleContext moduleContext) {

        final String objectKey = moduleContext.optString("objectKey");
        final String bucket = moduleContext.optString("bucketName");

        String bucket_name = "".equals(bucket) ? bucketName : bucket;

        // 构造请求。
        final GetObjectRequest request = new GetObjectRequest(bucket_name, objectKey);
        // The processing parameter makes OSS return a JSON analysis of the image instead of the
        // image bytes, so the body is parsed as JSON below.
        request.setxOssProcess("imm/detectface");
        oss.asyncGetObject(request, new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
            @Override
            public void onSuccess(GetObjectRequest request, GetObjectResult result) {
                // request：请求参数。
                // result：返回结果。
                InputStream in = result.getObjectContent();
                byte[] buffer = new byte[4096];

                // The whole body is collected in memory before parsing, since the JSON cannot be
                // parsed in pieces.
                ByteArrayOutputStream buff = new ByteArrayOutputStream();
                try {
                    while(true){
                        int read = in.read(buffer);
                        if(read == -1){
                            break;
                        }
                        // The bytes are decoded as UTF-8 once all are read, so a multibyte
                        // character split across two reads stays whole.
                        buff.write(buffer, 0, read);
                    }
                    try {
                        JSONObject json = new JSONObject();
                        json.put("oper", "complete");
                        // The parsed object is nested under "result"; a body that is not valid
                        // UTF-8 text holding a JSON object is caught by the generic handler below.
                        json.put("result", new JSONObject(buff.toString("UTF-8")));
                        moduleContext.success(json, true);
                    }catch (Exception e) {
                        e.printStackTrace();
                        JSONObject ret = new JSONObject();
                        try {
                            ret.put("code", 500);
                            ret.put("msg", e.getMessage());
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                        moduleContext.error(null, ret, true);
                    }
                } catch(IOException e) {
                    e.printStackTrace();
                    JSONObject ret = new JSONObject();
                    try {
                        ret.put("code", 500);
                        ret.put("msg", e.getMessage());
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    moduleContext.error(null, ret, true);
                }
            }

            @Override
            public void onFailure(GetObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                // 请求异常。
                String info = "Error:";
                // Request failures combine both exception messages into one code 500 error, as in
                // getObject.
                if (clientExcepion != null) {
                    // 本地异常如网络异常等。
                    clientExcepion.printStackTrace();
                    info = "Error:clientException:"+clientExcepion.getMessage();
                }
                if (serviceException != null) {
                    // 服务异常。
                    info += "ServiceException:"+serviceException.getMessage();
                }
                JSONObject ret = new JSONObject();
                try {
                    ret.put("code", 500);
                    ret.put("msg", info);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                moduleContext.error(null, ret, true);
            }
        });
    }

    /**
     * Gets image tags for an object: like jsmethod_detectFace, it requests the object with an
     * image-analysis process, reads the JSON reply into memory and returns it under "result". No
     * argument is validated, and the bucket falls back to the default.
     */
    public void jsmethod_tagImage(final UZModuleContext moduleContext) {

        final String objectKey = moduleContext.optString("objectKey");
        final String bucket = moduleContext.optString("bucketName");
        String bucket_name = "".equals(bucket) ? bucketName : bucket;

        // 构造请求
        final GetObjectRequest request = new GetObjectRequest(bucket_name, objectKey);
        // This processing parameter makes the response body a JSON description of the image's tags
        // rather than the image itself.
        request.setxOssProcess("imm/tagimage");
        oss.asyncGetObject(request, new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
            @Override
            public void onSuccess(GetObjectRequest request, GetObjectResult result) {
                // request：请求参数。
                // result：返回结果。
                InputStream in = result.getObjectContent();
                byte[] buffer = new byte[4096];

                // Chunks of up to 4096 bytes are collected in memory and decoded as UTF-8 only
                // after the stream ends.
                ByteArrayOutputStream buff = new ByteArrayOutputStream();
                try {
                    while(true){
                        int read = in.read(buffer);
                        if(read == -1){
                            break;
                        }
                        buff.write(buffer, 0, read);
                    }
                    try {
                        JSONObject json = new JSONObject();
                        json.put("oper", "complete");
                        // A reply that is not a JSON object makes the constructor throw, which the
                        // generic catch turns into code 500 with the parser's message.
                        json.put("result", new JSONObject(buff.toString("UTF-8")));
                        moduleContext.success(json, true);
                    }catch (Exception e) {
                        e.printStackTrace();
                        JSONObject ret = new JSONObject();
                        try {
                            ret.put("code", 500);
                            ret.put("msg", e.getMessage());
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                        moduleContext.error(null, ret, true);
                    }
                } catch(IOException e) {
                    // Stream read errors end the call with code 500 and the exception message.
                    e.printStackTrace();
                    JSONObject ret = new JSONObject();
                    try {
                        ret.put("code", 500);
                        ret.put("msg", e.getMessage());
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    moduleContext.error(null, ret, true);
                }
            }

            @Override
            public void onFailure(GetObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                // 请求异常。
                String info = "Error:";
                // Same combined failure message as the other GetObject callbacks, reported once
                // with code 500.
                if (clientExcepion != null) {
                    // 本地异常如网络异常等。
                    clientExcepion.printStackTrace();
                    info = "Error:clientException:"+clientExcepion.getMessage();
                }
                if (serviceException != null) {
                    // 服务异常。
                    info += "ServiceException:"+serviceException.getMessage();
                }
                JSONObject ret = new JSONObject();
                try {
                    ret.put("code", 500);
                    ret.put("msg", info);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                moduleContext.error(null, ret, true);
            }
        });
    }
}
