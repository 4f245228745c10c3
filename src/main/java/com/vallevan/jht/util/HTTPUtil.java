/*
 * Wraps an AsyncHttpClient for form posts, file uploads, GETs and binary downloads, and also
 * offers an HttpURLConnection download that runs on its own thread. Results are packed into a
 * Bundle and posted as a Message to one Handler, whose switch calls the single OnHttpListener. All
 * requests made on one instance therefore report to the same listener, with nothing to tell them
 * apart. The request methods first use setClient to build parameters and to set headers and
 * timeout on the shared client.
 */
package com.vallevan.jht.util;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.Header;

/**
 * HTTP访问
 */
public class HTTPUtil {
    private static final String TAG = "HTTP";
    /**
     * Used when a caller passes a timeout of 0; passed straight to client.setTimeout.
     */
    private static final int TIMEOUT = 30;
    /**
     * These are Message.what values; the handler switch routes each one to the matching listener
     * method.
     */
    private static final int ONFAILURE = 0;
    private static final int ONSUCCESS = 1;
    private static final int ONPROGRESS = 2;
    private static final int ONFINISH = 3;
    /**
     * Bundle keys shared by the code that sends each message and the handler that reads it back.
     */
    private static final String STATUSCODE = "STATUSCODE";
    private static final String RESPONSEBODY = "RESPONSEBODY";
    private static final String RESPONSEERROR = "RESPONSEERROR";
    private static final String BYTESWRITTEN = "BYTESWRITTEN";
    private static final String TOTALSIZE = "TOTALSIZE";
    private static final String COUNT = "COUNT";
    /**
     * One client per instance; headers and timeout set on it apply to every later request made
     * through it.
     */
    private AsyncHttpClient client;
    private OnHttpListener httpListener;
    private Context context;

    /**
     * Created with no Looper argument, so it is bound to the Looper of the thread that constructs
     * HTTPUtil. Constructing on a thread without a Looper throws, and every listener callback runs
     * on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle bundle = msg.getData();

            switch (msg.what) {
                case ONSUCCESS:
                    // The status was stored as an int; going through toString and parseInt gives
                    // back the same number.
                    int statusCodeS = Integer.parseInt(bundle.get(STATUSCODE)
                            .toString());
                    String result = new String(bundle.get(RESPONSEBODY)
                            .toString());
                    // The listener is read when the message is handled, so a listener set after a
                    // request starts still receives the result. With no listener, the message is
                    // dropped.
                    if (httpListener != null) {
                        httpListener.onSuccess(statusCodeS, result);
                    }
                    break;
                case ONFAILURE:
                    int statusCodeF = Integer.parseInt(bundle.get(STATUSCODE)
                            .toString());
                    // The failure message carries only the status code, so every failure reaches
                    // the listener with an empty body and the same fixed error text.
                    String failResult = "";
                    String error = "请求错误";
                    if (httpListener != null) {
                        httpListener.onFailure(statusCodeF, failResult, error);
                    }
                    break;
                case ONPROGRESS:
                    int count = Integer.parseInt(bundle.get(COUNT).toString());
                    int bytesWritten = Integer.parseInt(bundle.get(
                            BYTESWRITTEN).toString());
                    int totalSize = Integer.parseInt(bundle.get(TOTALSIZE)
                            .toString());
                    if (httpListener != null) {
                        httpListener.onProgress(bytesWritten, totalSize, count);
                    }
                    break;
                case ONFINISH:
                    if (httpListener != null) {
                        httpListener.onFinish();
                    }
                    break;
            }
        }
    };

    public HTTPUtil() {
        if (client == null) {
            client = new AsyncHttpClient();
        }
    }

    public HTTPUtil(Context context) {
        if (client == null) {
            client = new AsyncHttpClient();
        }
        this.context = context;
    }

    public HTTPUtil(Context context, OnHttpListener httpListener) {
        if (client == null) {
            client = new AsyncHttpClient();
        }
        this.context = context;
        this.httpListener = httpListener;
    }

    public void setHttpListener(OnHttpListener httpListener) {
        this.httpListener = httpListener;
    }

    public void setClient(AsyncHttpClient client) {
        this.client = client;
    }

    /**
     * 上传文件
     *
     * @param path     上传文件的路径
     * @param url      路径
     * @param files    文件集合
     * @param params   自定义参数
     * @param heads    自定义请求头
     * @param timeOut  超时时间
     * @return
     */
    public RequestHandle uploadFile(String path, String url,
                                    Map<String, File> files, Map<String, Object> params,
                                    Map<String, String> heads, int timeOut) {
        // Returns null, with no listener callback, for an empty path or url or for a file that is
        // missing or empty.
        if (path == null || path.equals("")) {
            logger("路径为空,请选择上传的文件");
            return null;
        }

        if (url == null || url.equals("")) {
            logger("url为空");
            return null;
        }

        // The file at path is only checked here; the parts actually sent are the entries of files.
        File file = new File(path);

        if (!file.exists() || file.length() <= 0) {
            logger("文件不存在");
            return null;
        }

        RequestParams requestParams = setClient(params, heads, timeOut);

        // 增加上传文件
        if (files != null) {
            Iterator<String> iterator = files.keySet().iterator();

            while (iterator.hasNext()) {
                String key = iterator.next().toString();
                try {
                    // A file that cannot be opened is logged and skipped, and the request is still
                    // sent with the other parts.
                    requestParams.put(key, files.get(key));
                } catch (FileNotFoundException e) {
                    logger("文件不存在");
                }
            }
        }

        return client.post(url, requestParams, new HttpHandler());
    }

    /**
     * Sends params as form fields built by setClient. Returns null for an empty url; otherwise
     * returns the client's handle, which can cancel the request.
     */
    public RequestHandle doPost(String url, Map<String, Object> params,
                                Map<String, String> heads, int timeOut) {
        if (url == null || url.equals("")) {
            logger("url为空");
            return null;
        }

        RequestParams requestParams = setClient(params, heads, timeOut);

        return client.post(url, requestParams, new HttpHandler());
    }

    /**
     * params is appended after '?' exactly as given, so the caller must supply an already-encoded
     * query; url "a/b" with params "x=1&y=2" gives "a/b?x=1&y=2".
     */
    public RequestHandle doGet(String url, String params,
                               Map<String, String> heads, int timeOut) {
        if (url == null || url.equals("")) {
            logger("url为空");
            return null;
        }

        String newUrl = "";
        if (params == null || params.equals("")) {
            newUrl = url;
        } else {
            newUrl = url + "?" + params;
        }
        // Called only to apply headers and timeout; the empty RequestParams it returns is not
        // used.
        setClient(null, heads, timeOut);
        return client.get(newUrl, new HttpHandler());
    }

    /**
     * 下载文件
     *
     * @param url               网络链接
     * @param params            参数
     * @param allowedTypes      允许更新的类型
     * @param downloadPath      下载文件路径
     */
    public void downLoad(String url, String params, String[] allowedTypes,
                         final String downloadPath) {
        // Unlike the other requests, this one skips setClient, so it uses whatever headers and
        // timeout the client already holds.
        if (url == null || url.equals("")) {
            logger("url为空");
            return;
        }

        String newUrl = "";
        if (params == null || params.equals("")) {
            newUrl = url;
        } else {
            newUrl = url + "?" + params;
        }

        // allowedTypes goes to BinaryHttpResponseHandler as the accepted content types; a response
        // of any other type arrives through onFailure.
        client.get(newUrl, new BinaryHttpResponseHandler(allowedTypes) {
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  byte[] binaryData) {
                // Only a 200 with a non-empty body is written. Any other success still falls
                // through and sends the same success message without writing a file.
                if (statusCode == 200 && binaryData != null
                        && binaryData.length > 0) {
                    File file = new File(downloadPath);
                    // Any file already at downloadPath is removed first, so the new bytes replace
                    // it.
                    if (file.exists()) {
                        file.delete();
                    }
                    InputStream inputstream = new ByteArrayInputStream(
                            binaryData);
                    try {
                        FileOutputStream outStream = new FileOutputStream(file);
                        // A ByteArrayInputStream reports its full remaining length through
                        // available(), so one read copies the whole body.
                        byte[] inOutb = new byte[inputstream.available()];
                        inputstream.read(inOutb);
                        outStream.write(inOutb);
                        inputstream.close();
                        outStream.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A write error is reported as a failure carrying the HTTP status, and the
                        // return stops the success message from being sent.
                        onFailure(statusCode, headers, binaryData, e);
                        return;
                    }
                }
                Bundle bundle = new Bundle();
                bundle.putInt(STATUSCODE, statusCode);
                // The listener gets this fixed JSON text, not the downloaded bytes.
                String result = "{\"code\":0,\"msg\":\"下载成功\"}";
                bundle.putString(RESPONSEBODY, result);
                Message message = new Message();
                message.what = ONSUCCESS;
                message.setData(bundle);
                handler.sendMessage(message);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] binaryData, Throwable error) {
                Bundle bundle = new Bundle();
                bundle.putInt(STATUSCODE, statusCode);
                Message message = new Message();
                message.what = ONFAILURE;
                message.setData(bundle);
                handler.sendMessage(message);
            }

            @Override
            public void onProgress(int bytesWritten, int totalSize) {
                super.onProgress(bytesWritten, totalSize);
                // Percent done, truncated toward zero: 512 of 2048 bytes gives 25, and 2047 of
                // 2048 gives 99.
                int count = (int) ((bytesWritten * 1.0 / totalSize) * 100);
                logger("下载进度>>>>>>" + bytesWritten + " / " + totalSize);
                Bundle bundle = new Bundle();
                bundle.putInt(COUNT, count);
                bundle.putInt(BYTESWRITTEN, bytesWritten);
                bundle.putInt(TOTALSIZE, totalSize);
                Message message = new Message();
                message.what = ONPROGRESS;
                message.setData(bundle);
                handler.sendMessage(message);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                Message message = new Message();
                message.what = ONFINISH;
                handler.sendMessage(message);
            }
        });
    }

    /**
     * Builds the request body from params and applies headers and timeout to the shared client.
     * Headers are added to the client rather than to this request, so they stay for later calls on
     * this instance.
     */
    private RequestParams setClient(Map<String, Object> params,
                                    Map<String, String> heads, int timeOut) {
        RequestParams requestParams = new RequestParams();

        if (params != null) {
            Iterator<String> iterator = params.keySet().iterator();

            while (iterator.hasNext()) {
                String key = iterator.next().toString();
                requestParams.put(key, params.get(key));
            }
        }

        if (heads != null) {
            Iterator<String> iterator = heads.keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next().toString();
                client.addHeader(key, heads.get(key));
            }
        }

        // A timeout of 0 means use TIMEOUT; any other value, negative ones included, is passed
        // through.
        if (timeOut == 0) {
            timeOut = TIMEOUT;
        }
        client.setTimeout(timeOut);
        return requestParams;
    }

    /**
     * 打印日志
     *
     * @param content
     */
    private void logger(String content) {
        Log.d(TAG, content);
    }

    /**
     * Turns client callbacks into messages for the handler. onFinish is not overridden here, so
     * uploads, posts and GETs never send ONFINISH.
     */
    private class HttpHandler extends AsyncHttpResponseHandler {
        @Override
        public void onSuccess(int statusCode, Header[] headers,
                              byte[] responseBody) {
            Bundle bundle = new Bundle();
            bundle.putInt(STATUSCODE, statusCode);
            // Decoded with the platform default charset.
            String result = new String(responseBody);
            bundle.putString(RESPONSEBODY, result);
            Message message = new Message();
            message.what = ONSUCCESS;
            message.setData(bundle);
            handler.sendMessage(message);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers,
                              byte[] responseBody, Throwable error) {
            Bundle bundle = new Bundle();
            bundle.putInt(STATUSCODE, statusCode);
            Message message = new Message();
            message.what = ONFAILURE;
            message.setData(bundle);
            handler.sendMessage(message);
        }

        @Override
        public void onProgress(int bytesWritten, int totalSize) {
            super.onProgress(bytesWritten, totalSize);
            int count = (int) ((bytesWritten * 1.0 / totalSize) * 100);
            logger("上传进度>>>>>>" + bytesWritten + " / " + totalSize);
            Bundle bundle = new Bundle();
            bundle.putInt(COUNT, count);
            bundle.putInt(BYTESWRITTEN, bytesWritten);
            bundle.putInt(TOTALSIZE, totalSize);
            Message message = new Message();
            message.what = ONPROGRESS;
            message.setData(bundle);
            handler.sendMessage(message);
        }
    }


    /**
     * Runs downLoadFile on a new thread and returns at once. Results come back through the handler
     * as onFinish on success or onFailure with status 0 on an I/O error, never as onSuccess or
     * onProgress.
     */
    public void downLoadApk(String url, String downLoadRealPath) {
        DownLoadTask downLoadTask = new DownLoadTask(url, downLoadRealPath);
        Thread thread = new Thread(downLoadTask);
        thread.start();
    }

    protected void downLoadFile(String httpUrl, String downLoadRealPath) {
        // Any existing file is deleted before the connection is made, so a failed download leaves
        // no earlier copy behind.
        File file = new File(downLoadRealPath);
        if (file.exists()) {
            file.delete();
        }
        URL url;
        try {
            url = new URL(httpUrl);
            try {
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                InputStream is = conn.getInputStream();
                FileOutputStream fos = new FileOutputStream(file);
                byte[] buf = new byte[256];
                conn.connect();
                double count = 0;
                // Codes of 400 and above skip the copy loop. The steps after this if run in both
                // cases, so ONFINISH is sent either way.
                if (conn.getResponseCode() >= 400) {
                    Log.e("TAG", "连接超时");
                } else {
                    // count stays 0, so the loop ends only through a break: a read of 0 or fewer
                    // bytes at the end of the stream, or a null stream.
                    while (count <= 100) {
                        if (is != null) {
                            int numRead = is.read(buf);
                            if (numRead <= 0) {
                                break;
                            } else {
                                fos.write(buf, 0, numRead);
                            }
                        } else {
                            break;
                        }
                    }
                }
                conn.disconnect();
                fos.close();
                is.close();

                Message message = new Message();
                message.what = ONFINISH;
                handler.sendMessage(message);

            } catch (IOException e) {
                // An I/O error reaches the listener as a failure with status code 0.
                e.printStackTrace();
                Bundle bundle = new Bundle();
                bundle.putInt(STATUSCODE, 0);
                Message message = new Message();
                message.what = ONFAILURE;
                message.setData(bundle);
                handler.sendMessage(message);
            }
        } catch (MalformedURLException e) {
            // A malformed URL is only printed; no message reaches the handler, so the listener
            // hears nothing.
            e.printStackTrace();
        }

    }


    // 线程下载任务
    private class DownLoadTask implements Runnable {

        private String url;
        private String downloadPath;

        public DownLoadTask(String url, String downloadPath) {
            super();
            this.url = url;
            this.downloadPath = downloadPath;
        }

        @Override
        public void run() {
            // Runs on the background thread started by downLoadApk.
            downLoadFile(url, downloadPath);
        }

    }
}
