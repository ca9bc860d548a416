/*
 * Builds form parameters for named server paths and sends them through request. request POSTs on a
 * new thread, reads the JSON envelope, and posts the parsed data or an error message to the main
 * thread. Each call returns an OpenCmsClient at once, and a client cancelled before delivery has
 * its answer dropped. baseUrl is shared state that is read when a request starts, so it must be
 * set before requests go out.
 */
package com.drabetro.ctmediacloud;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;
import com.cmstopcloud.librarys.utils.FastJsonTools;
import com.drabetro.ctmediacloud.base.CmsSubscriber;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Requests to the content server: form POSTs on a background thread, answered on the main thread.
 * The server answers {"state":true,"data":...} or {"state":false,"error":"..."}.
 */
public class CTMediaCloudRequest {
    /**
     * Created lazily. getInstance is synchronized, so two threads cannot each create an instance.
     */
    private static CTMediaCloudRequest instance;
    /**
     * Bound to the main looper, so subscriber callbacks run on the main thread whichever thread
     * started the request.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Starts empty. Paths are appended with no separator added, so a base ending in "/" gives a
     * URL such as base + "consult/detail".
     */
    private String baseUrl = "";

    public static synchronized CTMediaCloudRequest getInstance() {
        if (instance == null) {
            instance = new CTMediaCloudRequest();
        }
        return instance;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public <T> OpenCmsClient requestConsultDetailData(String contentId, String memberId, Class<T> cls, CmsSubscriber<T> subscriber) {
        Map<String, String> params = new HashMap<>();
        params.put("contentid", contentId);
        params.put("memberid", memberId);
        // Sends contentid and memberid to consult/detail and parses the answer's data into cls.
        return request("consult/detail", params, cls, subscriber);
    }

    public OpenCmsClient consultFollow(String contentId, String memberId, CmsSubscriber<String> subscriber) {
        Map<String, String> params = new HashMap<>();
        params.put("contentid", contentId);
        params.put("memberid", memberId);
        return request("consult/follow", params, String.class, subscriber);
    }

    public OpenCmsClient consultDigg(String contentId, CmsSubscriber<String> subscriber) {
        Map<String, String> params = new HashMap<>();
        params.put("contentid", contentId);
        return request("consult/digg", params, String.class, subscriber);
    }

    public <T> OpenCmsClient requestNewsLocalListData(String menuId, int page, int pageSize, String siteId, String sliderId, String recommendId,
                                                      String longitude, String latitude, Class<T> cls, CmsSubscriber<T> subscriber) {
        // Both overloads post to news/local with the same paging and id params. This one adds
        // coordinates, and the other adds a city name.
        Map<String, String> params = localParams(menuId, page, pageSize, siteId, sliderId, recommendId);
        params.put("longitude", longitude);
        params.put("latitude", latitude);
        return request("news/local", params, cls, subscriber);
    }

    public <T> OpenCmsClient requestNewsLocalListData(String menuId, int page, int pageSize, String siteId, String sliderId, String recommendId,
                                                      String cityName, Class<T> cls, CmsSubscriber<T> subscriber) {
        Map<String, String> params = localParams(menuId, page, pageSize, siteId, sliderId, recommendId);
        params.put("cityname", cityName);
        return request("news/local", params, cls, subscriber);
    }

    public <T> OpenCmsClient requestSpecialListData(String specialId, String siteId, Class<T> cls, CmsSubscriber<T> subscriber) {
        Map<String, String> params = new HashMap<>();
        params.put("specialid", specialId);
        params.put("siteid", siteId);
        return request("special/list", params, cls, subscriber);
    }

    private Map<String, String> localParams(String menuId, int page, int pageSize, String siteId, String sliderId, String recommendId) {
        // Any of these values may be null; post then leaves that key out of the form.
        Map<String, String> params = new HashMap<>();
        params.put("menuid", menuId);
        params.put("page", String.valueOf(page));
        params.put("pagesize", String.valueOf(pageSize));
        params.put("siteid", siteId);
        params.put("sliderid", sliderId);
        params.put("recommendid", recommendId);
        return params;
    }

    /**
     * POSTs the params (null values left out) to baseUrl + path and parses the answer's data into
     * cls (String.class gives the data's JSON text, or the string itself). A null subscriber drops the answer.
     */
    public <T> OpenCmsClient request(final String path, final Map<String, String> params, final Class<T> cls, final CmsSubscriber<T> subscriber) {
        final OpenCmsClient client = new OpenCmsClient();
        // The URL is fixed here, so a later setBaseUrl does not affect a request already started.
        final String url = baseUrl + path;
        // Each request gets its own new thread, with no pool or limit on how many run at once.
        new Thread(new Runnable() {
            @Override
            public void run() {
                T result = null;
                String error = null;
                try {
                    result = post(url, params, cls);
                } catch (Exception e) {
                    // Some exceptions carry no message. toString still gives at least the class
                    // name, so the error string is never null and the failure is always delivered.
                    error = e.getMessage() == null ? e.toString() : e.getMessage();
                }
                // Runs on the worker thread but only posts to the main handler. The subscriber is
                // never called from this thread.
                deliver(client, subscriber, result, error);
            }
        }, "cms-request").start();
        return client;
    }

    @SuppressWarnings("unchecked")
    private static <T> T parseData(Object data, Class<T> cls) throws Exception {
        if (data == null) {
            return null;
        }
        // For String.class, data that is already a string is returned as is, and any other value
        // is serialised back. For example, data {"id":1} becomes the text {"id":1}.
        if (cls == String.class) {
            return (T) (data instanceof String ? data : JSON.toJSONString(data));
        }
        // For other types, the data is serialised to JSON and FastJsonTools binds that text to
        // cls.
        return FastJsonTools.createJsonBean(JSON.toJSONString(data), cls);
    }

    private <T> void deliver(final OpenCmsClient client, final CmsSubscriber<T> subscriber, final T result, final String error) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The cancel flag is checked on the main thread at delivery time. Cancelling drops
                // the answer, but the network call has already finished.
                if (client.isCancelled() || subscriber == null) {
                    return;
                }
                // error is set only when post threw. A null result with no error, for example when
                // the envelope has no data, still goes to onSuccess.
                if (error != null) {
                    subscriber.onFailure(error);
                } else {
                    subscriber.onSuccess(result);
                }
            }
        });
    }

    private <T> T post(String url, Map<String, String> params, Class<T> cls) throws Exception {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // A null value is left out of the form entirely, not sent as an empty value.
            if (entry.getValue() != null) {
                if (form.length() > 0) {
                    form.append('&');
                }
                // Key and value are encoded as UTF-8 form text. For example, cityname with value
                // "São Paulo" becomes cityname=S%C3%A3o+Paulo.
                form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
        }
        // The length is taken from the encoded bytes, not from the characters, so the fixed
        // streaming length matches what is written.
        byte[] body = form.toString().getBytes("UTF-8");
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            // The connect timeout is 15 s and the read timeout is 30 s. A timeout throws, and
            // request turns it into a failure.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // Streams the body without buffering it. Writing a different number of bytes than
            // body.length would make the request fail.
            conn.setFixedLengthStreamingMode(body.length);
            OutputStream out = conn.getOutputStream();
            out.write(body);
            out.close();
            return readData(conn, cls);
        } finally {
            // Runs even when reading or parsing throws, so the connection is always released.
            conn.disconnect();
        }
    }

    /**
     * Reads the server's JSON envelope, also from an error status, and parses its data into cls;
     * a refusal is thrown with the server's message.
     */
    public static <T> T readData(HttpURLConnection conn, Class<T> cls) throws Exception {
        int code = conn.getResponseCode();
        // For status 400 and above, the body is read from the error stream so the server's
        // envelope can still be parsed. When that stream is null, nothing is read.
        InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        if (in != null) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            in.close();
        }
        JSONObject answer = null;
        try {
            answer = JSON.parseObject(bytes.toString("UTF-8"));
        } catch (Exception e) {
            // not JSON: reported by the status below
        }
        // When the body did not parse to an object, the failure reports the HTTP status instead,
        // for example "HTTP 502 Bad Gateway".
        if (answer == null) {
            throw new Exception("HTTP " + code + " " + conn.getResponseMessage());
        }
        // A missing state reads as false and counts as a refusal. If the error text is also
        // missing, the exception has no message, so request reports it as "java.lang.Exception".
        if (!answer.getBooleanValue("state")) {
            throw new Exception(answer.getString("error"));
        }
        // A missing data field yields a null result, not an error.
        return parseData(answer.get("data"), cls);
    }
}
