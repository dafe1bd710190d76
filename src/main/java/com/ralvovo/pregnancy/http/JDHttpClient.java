/*
 * Each public method packs its arguments into an ordered map and passes it through post to send,
 * which sends the request and reports the answer. send reads the current token on the calling
 * thread, then a pooled thread builds a form or multipart body, reads the reply and parses it as
 * JSON into the handler's BaseBean type. An exception anywhere in that work becomes a BaseBean
 * with code -1. Either result is then posted to the main handler for onRequestCallback.
 */
package com.ralvovo.pregnancy.http;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.ralvovo.pregnancy.MyApplication;
import com.ralvovo.pregnancy.bean.BaseBean;
import com.ralvovo.pregnancy.bean.UserBean;
import com.ralvovo.pregnancy.utils.JDUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's client for its server: each request is an HTTP POST to the base address + "api/<name>",
 * sent on a worker thread; the answer reaches the handler on the main thread.
 */
public class JDHttpClient {
    private static final String BOUNDARY = "----JDHttpClientBoundary";
    private static JDHttpClient instance;
    /**
     * Four worker threads shared by all requests, so at most four run at once and the rest queue.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(4);

    /**
     * Synchronized so that threads calling this at the same moment still share one instance and
     * one pool.
     */
    public static synchronized JDHttpClient getInstance() {
        if (instance == null) {
            instance = new JDHttpClient();
        }
        return instance;
    }

    public <T> void reqReplyList(Context context, Long consultId, JDHttpResponseHandler<T> handler) {
        post("reqReplyList", params("consultId", consultId), handler);
    }

    public <T> void setReplyStatus(Context context, Long replyId, String status, JDHttpResponseHandler<T> handler) {
        post("setReplyStatus", params("replyId", replyId, "status", status), handler);
    }

    public <T> void reqUploadPhotos(Context context, List<File> files, JDHttpResponseHandler<T> handler) {
        // The only call that sends files; params is null here, which works because the multipart
        // branch never reads params.
        send("reqUploadPhotos", null, files, handler);
    }

    public <T> void consultReply(Context context, Long consultId, String content, String imageUrls, String type, JDHttpResponseHandler<T> handler) {
        post("consultReply", params("consultId", consultId, "content", content, "imageUrls", imageUrls, "type", type), handler);
    }

    public <T> void reqCancelConsulation(Context context, String consultId, JDHttpResponseHandler<T> handler) {
        post("reqCancelConsulation", params("consultId", consultId), handler);
    }

    public <T> void reqDeleteConsultation(Context context, Long consultId, JDHttpResponseHandler<T> handler) {
        post("reqDeleteConsultation", params("consultId", consultId), handler);
    }

    public <T> void requestDocList(Context context, int page, int count, JDHttpResponseHandler<T> handler) {
        post("requestDocList", params("page", page, "count", count), handler);
    }

    public <T> void reqDocByCode(Context context, String field, String code, String page, JDHttpResponseHandler<T> handler) {
        post("reqDocByCode", params("field", field, "code", code, "page", page), handler);
    }

    public <T> void reqDoctorList(Context context, String name, String hospitalId, int page, JDHttpResponseHandler<T> handler) {
        post("reqDoctorList", params("name", name, "hospitalId", hospitalId, "page", page), handler);
    }

    public <T> void reqHospitalList(Context context, String name, JDHttpResponseHandler<T> handler) {
        post("reqHospitalList", params("name", name), handler);
    }

    public <T> void reqGetCodeList(Context context, String type, JDHttpResponseHandler<T> handler) {
        post("reqGetCodeList", params("type", type), handler);
    }

    public <T> void reqRollingPicList(Context context, JDHttpResponseHandler<T> handler) {
        // An empty map gives a body holding only the token field.
        post("reqRollingPicList", params(), handler);
    }

    public <T> void reqGoodNews(Context context, JDHttpResponseHandler<T> handler) {
        post("reqGoodNews", params(), handler);
    }

    public <T> void reqHosList(Context context, Double lng, Double lat, JDHttpResponseHandler<T> handler) {
        post("reqHosList", params("lng", lng, "lat", lat), handler);
    }

    public <T> void reqDynamicList(Context context, int page, JDHttpResponseHandler<T> handler) {
        post("reqDynamicList", params("page", page), handler);
    }

    public <T> void reqConsultList(Context context, int page, JDHttpResponseHandler<T> handler) {
        post("reqConsultList", params("page", page), handler);
    }

    public <T> void reqDoctorInfo(Context context, String doctorId, JDHttpResponseHandler<T> handler) {
        post("reqDoctorInfo", params("doctorId", doctorId), handler);
    }

    public <T> void reqBindHospital(Context context, String hospitalId, JDHttpResponseHandler<T> handler) {
        post("reqBindHospital", params("hospitalId", hospitalId), handler);
    }

    public <T> void reqPay(Context context, Long consultId, JDHttpResponseHandler<T> handler) {
        post("reqPay", params("consultId", consultId), handler);
    }

    public <T> void reqDocReview(Context context, Long consultId, int score, String content, JDHttpResponseHandler<T> handler) {
        post("reqDocReview", params("consultId", consultId, "score", score, "content", content), handler);
    }

    public <T> void reqUpdateQuestion(Context context, Long consultId, String content, JDHttpResponseHandler<T> handler) {
        post("reqUpdateQuestion", params("consultId", consultId, "content", content), handler);
    }

    /**
     * Reads alternating key and value arguments, so keys must be Strings and the count even:
     * params("page", 1, "count", 20) gives {page=1, count=20}. LinkedHashMap keeps that order in
     * the body, and a repeated key keeps its first place but takes the last value.
     */
    private static Map<String, Object> params(Object... keyValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    private <T> void post(String name, Map<String, Object> params, JDHttpResponseHandler<T> handler) {
        send(name, params, null, handler);
    }

    /** Form-encoded when files is null, multipart otherwise; the token goes with every request. */
    private <T> void send(final String name, final Map<String, Object> params, final List<File> files, final JDHttpResponseHandler<T> handler) {
        // The token is read here, on the caller's thread, so a request carries the user as of the
        // call, even if the user changes before the worker runs.
        UserBean user = MyApplication.getInstance().userManager.getUserBean();
        // No user, or a user without a token, still sends a token field, just an empty one.
        final String token = user == null || user.getToken() == null ? "" : user.getToken();
        final String address = JDUtils.getServerUrl() + "api/" + name;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                BaseBean<T> bean;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
                    // Connecting waits up to 10 s and each read up to 30 s; a timeout throws and
                    // ends as the -1 answer below.
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(30000);
                    conn.setDoOutput(true);
                    conn.setRequestMethod("POST");
                    // The whole body is built in memory before anything is sent, so an upload
                    // holds every file's bytes at once.
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    if (files == null) {
                        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                        // The token always comes first, and keys are appended as they are while
                        // only values are encoded: requestDocList with page 2 and count 20 sends
                        // token=...&page=2&count=20.
                        StringBuilder sb = new StringBuilder("token=" + URLEncoder.encode(token, "UTF-8"));
                        for (Map.Entry<String, Object> e : params.entrySet()) {
                            // A null argument is sent as an empty value, such as name=, rather
                            // than being left out.
                            String value = e.getValue() == null ? "" : String.valueOf(e.getValue());
                            sb.append('&').append(e.getKey()).append('=').append(URLEncoder.encode(value, "UTF-8"));
                        }
                        body.write(sb.toString().getBytes("UTF-8"));
                    } else {
                        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
                        // Parts go in this order: the token, then one part per file under the
                        // field name files with CRLF after its bytes, then the closing boundary
                        // with two trailing dashes.
                        body.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"token\"\r\n\r\n" + token + "\r\n").getBytes("UTF-8"));
                        for (File file : files) {
                            body.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"files\"; filename=\"" + file.getName()
                                    + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
                            // A missing or unreadable file throws here, and the whole upload ends
                            // as the -1 answer.
                            body.write(Files.readAllBytes(file.toPath()));
                            body.write("\r\n".getBytes("UTF-8"));
                        }
                        body.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
                    }
                    OutputStream out = conn.getOutputStream();
                    body.writeTo(out);
                    out.close();
                    // HttpURLConnection throws here for an error status of 400 or above, so such
                    // replies end as the -1 answer instead of being parsed.
                    InputStream in = conn.getInputStream();
                    ByteArrayOutputStream answer = new ByteArrayOutputStream();
                    byte[] buf = new byte[8192];
                    for (int n; (n = in.read(buf)) > 0; ) {
                        answer.write(buf, 0, n);
                    }
                    in.close();
                    // The handler's TypeReference supplies the full generic type despite erasure,
                    // so with BaseBean<UserBean>, for example, data is parsed as a UserBean.
                    bean = JSON.parseObject(answer.toString("UTF-8"), handler.typeReference);
                    // An empty body parses to null, and throwing sends it down the same failure
                    // path as a network error.
                    if (bean == null) {
                        throw new IllegalStateException("empty answer");
                    }
                } catch (Exception e) {
                    // The failure answer has code -1, so isSuccess is false, and its message is a
                    // fixed prefix followed by the exception's text.
                    bean = new BaseBean<>();
                    bean.setInfoCode(-1);
                    bean.setMessage("网络请求失败: " + e.getMessage());
                }
                // Copied to a final variable so the inner Runnable can capture it.
                final BaseBean<T> result = bean;
                // The callback runs on the main thread, so it may touch views; it runs once per
                // request, whether the request succeeded or failed.
                MyApplication.getInstance().getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        handler.onRequestCallback(result);
                    }
                });
            }
        });
    }
}
