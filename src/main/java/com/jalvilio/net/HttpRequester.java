/*
 * Sends HTTP requests through one shared OkHttpClient and reports each outcome to an HttpCallback.
 * Every request is built and run on a cached thread pool, so the public methods return at once.
 * sendRequest puts params in the query string for GET or in a form body otherwise, then blocks on
 * execute; doUpload builds a multipart body holding the file and enqueues it. A 200 response goes
 * to onSuccess with the body text, and when saveheaders is set its headers go to
 * UserSession.saveHeaders. Any other status, or a failure, goes to onError; callbacks run on
 * background threads.
 */
package com.jalvilio.net;

import android.net.Uri;
import android.util.Log;

import com.jalvilio.util.LogUtils;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpRequester {

    /**
     * Shared client, null until the first getClient call builds it through createClient; being
     * public, another value assigned here replaces it for all later requests.
     */
    public static OkHttpClient client;
    /**
     * A cached pool starts threads on demand and reuses idle ones, so each request gets its own
     * task and slow requests do not queue behind one another.
     */
    static Executor executor = Executors.newCachedThreadPool();
    /**
     * errorCode is the HTTP status for a non-200 response (exception is null then), 1000 for an
     * exception while building, running or enqueuing a request, and 2000 when an enqueued upload
     * fails.
     */
    public interface HttpCallback {
        void onError(int errorCode, Exception exception, String errorMsg);


        void onSuccess(int code, String data);

    }

    public static final MediaType jsonMediaType = MediaType.parse("application/json;charset=utf-8");

    /**
     * Builds the client only when the field is still null, then returns the same instance on later
     * calls.
     */
    public static OkHttpClient getClient() {
        if (client == null) {
            client = createClient();
        }
        return client;
    }

    public enum HttpMethod {GET, POST, PUT, DELETE}

    /**
     * The MIME type becomes the content type of the file part in doUpload.
     */
    public enum FileType {MP3("audio/mpeg3"), JPG("image/jpg");

        private String mimeType;

        FileType(String mimeType) {
            this.mimeType = mimeType;
        }

        public String getMimeType() {
            return mimeType;
        }
    }

    /**
     * Never asks for response headers to be saved; it passes saveheaders as false and returns
     * before the upload starts.
     */
    public static void uploadFile(final HttpMethod method, final String url,final String filePath,final String fileName, final FileType fileType, final String fieldName, final Map<String, String> params, final Map<String, String> customHeader, final HttpCallback callback) {
        doUpload(method, url, filePath,fileName, fileType, fieldName, params, customHeader, false, callback);
    }


    /**
     * The file at filePath is sent as a form part named fieldName with the file name fileName; the
     * log line is written on the caller's thread before the task is queued.
     */
    private static void doUpload(final HttpMethod method, final String url, final String filePath, final String fileName, final FileType fileType, final String fieldName, final Map<String, String> params, final Map<String, String> customHeader, final boolean saveheaders, final HttpCallback callback) {
        LogUtils.logError("uploadFileName--"+fileName);
        getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                String requestUrl = url;

                // The file is not read here; OkHttp streams it from disk when the request is
                // written, so a missing file shows up later as a request failure.
                RequestBody fileBody = RequestBody.create(MediaType.parse(fileType.getMimeType()), new File(filePath));
                RequestBody requestBody = null;
                // For GET, params go into the query string as key=value pairs, each followed by
                // '&' (e.g. a=1&b=2&). Values are URL-encoded.
                if (method == HttpMethod.GET) {
                    if (params != null) {
                        StringBuffer urlBuilder = new StringBuffer();
                        for (String key : params.keySet()) {
                            urlBuilder.append(key).append("=").append(Uri.encode(params.get(key)));
                            urlBuilder.append("&");
                        }
                        requestUrl = requestUrl + "?" + urlBuilder.toString();
                    }
                    // In the GET branch params only go into the URL, so the multipart body holds
                    // just the file part.
                    MultipartBody.Builder bodyBuilder = new MultipartBody.Builder();
                    bodyBuilder.addFormDataPart(fieldName, fileName, fileBody);
                    bodyBuilder.setType(MultipartBody.FORM);
                    requestBody = bodyBuilder.build();
                } else {
                    // Other methods send each param as a text part, added before the file part.
                    MultipartBody.Builder bodyBuilder = new MultipartBody.Builder();
                    if (params != null) {
                        for (String key : params.keySet()) {
                            bodyBuilder.addFormDataPart(key, params.get(key));
                        }
                    }
                    bodyBuilder.addFormDataPart(fieldName, fileName, fileBody);
                    bodyBuilder.setType(MultipartBody.FORM);
                    requestBody = bodyBuilder.build();
                }

                Request.Builder builder = new Request.Builder().url(requestUrl);
                if (customHeader != null) {
                    for (String key : customHeader.keySet()) {
                        // A null header value is sent as an empty string, because OkHttp's
                        // addHeader does not accept null.
                        builder.addHeader(key, customHeader.get(key) == null ? "" : customHeader.get(key));
                    }
                }
                // At most one of these checks matches, and that call sets the request method on
                // the builder.
                if (method == HttpMethod.PUT) {
                    builder.put(requestBody);
                }
                if (method == HttpMethod.POST) {
                    builder.post(requestBody);
                }
                if (method == HttpMethod.GET) {
                    builder.get();
                }
                if (method == HttpMethod.DELETE) {
                    builder.delete(requestBody);
                }
                Request request = builder.build();
                Call call = getClient().newCall(request);

                // enqueue returns at once and OkHttp calls back on its own dispatcher thread; this
                // catch only sees exceptions thrown while enqueuing.
                try {
                    call.enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            e.printStackTrace();
                            callback.onError(2000, e, "网络请求失败");
                        }

                        @Override
                        public void onResponse(final Call call, final Response response) throws IOException {
                            // Only 200 counts as success; other 2xx codes such as 201 or 204 are
                            // reported through onError.
                            if (response.code() == 200) {
                                if (saveheaders) {
                                    UserSession.saveHeaders(response.headers());
                                }
                                // string() reads the whole body into memory and closes the
                                // response.
                                callback.onSuccess(response.code(), response.body().string());
                            } else {
                                // The body is not read on this path, so the response is closed
                                // here to release its connection.
                                response.close();
                                callback.onError(response.code(), null, "网络请求失败");

                            }
                        }
                    });
                } catch (Exception e) {
                    Log.e("mHttpResponse", e.toString());
                    e.printStackTrace();
                    callback.onError(1000, e, "网络请求失败");
                }
            }
        });
    }

    /**
     * Same as the full overload with saveheaders set to false.
     */
    public static void sendRequest(final HttpMethod method, final String url, final Map<String, String> params, final Map<String, String> customHeader, final HttpCallback callback) {
        sendRequest(method, url, params, customHeader, false, callback);
    }

    /**
     * Passing saveheaders as true makes a 200 response replace the headers and cookies held by
     * UserSession.
     */
    public static void sendRequest(final HttpMethod method, final String url, final Map<String, String> params, final Map<String, String> customHeader, final boolean saveheaders, final HttpCallback callback) {
        getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                Request.Builder builder = null;
                RequestBody body = null;
                if (method == HttpMethod.GET) {
                    String requestUrl = url;
                    if (params != null) {
                        StringBuffer urlBuilder = new StringBuffer();
                        for (String key : params.keySet()) {
                            urlBuilder.append(key).append("=").append(Uri.encode(params.get(key)));
                            urlBuilder.append("&");
                        }
                        requestUrl = requestUrl + "?" + urlBuilder.toString();
                    }
                    builder = new Request.Builder().url(requestUrl);
                } else {
                    builder = new Request.Builder().url(url);
                    // An empty form body is used when params is null, since OkHttp rejects POST
                    // and PUT without a body.
                    if (params != null) {
                        FormBody.Builder bodyBuilder = new FormBody.Builder();
                        for (String key : params.keySet()) {
                            bodyBuilder.add(key, params.get(key));
                        }
                        body = bodyBuilder.build();
                    } else {
                        body = new FormBody.Builder().build();
                    }
                }

                if (customHeader != null) {
                    for (String key : customHeader.keySet()) {
                        builder.addHeader(key, customHeader.get(key) == null ? "" : customHeader.get(key));
                    }
                }
                if (method == HttpMethod.PUT) {
                    builder.put(body);
                }
                if (method == HttpMethod.POST) {
                    builder.post(body);
                }
                if (method == HttpMethod.GET) {
                    builder.get();
                }
                if (method == HttpMethod.DELETE) {
                    builder.delete(body);
                }
                Request request = builder.build();

                try {
                    // execute blocks this pool thread until the response headers arrive or a
                    // timeout fires, which is why the whole method runs on the executor.
                    Response response = getClient().newCall(request).execute();
                    if (response.code() == 200) {
                        if (saveheaders) {
                            UserSession.saveHeaders(response.headers());
                        }
                        callback.onSuccess(response.code(), response.body().string());
                    } else {
                        response.close();
                        callback.onError(response.code(), null, "网络请求失败");

                    }
                } catch (Exception e) {
                    Log.e("mHttpResponse", e.toString());
                    e.printStackTrace();
                    callback.onError(1000, e, "网络请求失败");
                }
            }
        });

    }


    /**
     * Read and connect time out after 30 seconds and writes after 60; the method also stores the
     * result in the static field as well as returning it.
     */
    private static OkHttpClient createClient() {
        client = new OkHttpClient.Builder()
                .readTimeout(30, TimeUnit.SECONDS)
                .connectTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .build();
        return client;
    }

    /**
     * Builds a new pool if the package-visible field was set to null.
     */
    private static Executor getExecutor(){
        if(executor  == null){
            executor = Executors.newCachedThreadPool();
        }
        return executor;
    }
}
