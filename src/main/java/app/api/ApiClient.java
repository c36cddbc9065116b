package app.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tortaren.sdk.tool.model.req.QfqReqBaseConvertJs;
import com.tortaren.sdk.tool.model.req.QfqReqInfo;

import app.http.core.ApiError;
import app.http.core.ApiRequest;
import app.init.AdSdkManager;
import ad.manager.Md5Util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's HTTP client. Sends JSON to the backend at the base URL off the main thread and
 * delivers every answer on the main looper: a parsed JSON body to the ResponseListener (whatever
 * its status), a transport, HTTP or parse failure to the ErrorListener. Listeners may be null.
 */
public class ApiClient {

    private static final ApiClient INSTANCE = new ApiClient();

    private final ExecutorService executor = Executors.newFixedThreadPool(4, r -> {
        Thread thread = new Thread(r, "ApiClient");
        thread.setDaemon(true);
        return thread;
    });
    private volatile String baseUrl;

    public static ApiClient getInstance() {
        return INSTANCE;
    }

    /** The backend root, ending with "/"; every path is appended to it. */
    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public Context getContext() {
        return AdSdkManager.getInstance().getContext();
    }

    /** POST of params plus the signed common fields. The context is not used. */
    public void post(Context context, String path, JSONObject params, ApiRequest.ResponseListener<JSONObject> listener, ApiRequest.ErrorListener errorListener) {
        send("POST", path, signed(params), listener, errorListener);
    }

    /** GET with params plus the signed common fields in the query string. */
    public void get(Context context, String path, JSONObject params, ApiRequest.ResponseListener<JSONObject> listener, ApiRequest.ErrorListener errorListener) {
        send("GET", path, signed(params), listener, errorListener);
    }

    /** Same as post. */
    public void request(Context context, String path, JSONObject params, ApiRequest.ResponseListener<JSONObject> listener, ApiRequest.ErrorListener errorListener) {
        post(context, path, params, listener, errorListener);
    }

    /** The ad config; the request object signs its own body. */
    public void getAdConfig(QfqReqInfo req, ApiRequest.ResponseListener<JSONObject> listener, ApiRequest.ErrorListener errorListener) {
        send("POST", "adconfig", req.toJsonObj(), listener, errorListener);
    }

    /** Attribution state {status, model{turn, interval}}. */
    public void refreshAttribution(ApiRequest.ResponseListener<JSONObject> listener, ApiRequest.ErrorListener errorListener) {
        send("POST", "attribution", signed(null), listener, errorListener);
    }

    /** Server time {status, model{ts}} with ts in epoch ms. */
    public void requestServerTime(ApiRequest.ResponseListener<JSONObject> listener, ApiRequest.ErrorListener errorListener) {
        send("GET", "servertime", null, listener, errorListener);
    }

    /** Ad event report. */
    public void sendRequest(QfqReqBaseConvertJs req, ApiRequest.ResponseListener<JSONObject> listener, ApiRequest.ErrorListener errorListener) {
        send("POST", "adevent", req.toJsonObj(), listener, errorListener);
    }

    /** Sensors event report. */
    public void sendReport(QfqReqBaseConvertJs req, ApiRequest.ResponseListener<JSONObject> listener, ApiRequest.ErrorListener errorListener) {
        send("POST", "sensors/report", req.toJsonObj(), listener, errorListener);
    }

    /** Fire-and-forget Adjust event report. */
    public void reportAdjustEvent(JSONObject params) {
        send("POST", "adjustevent", signed(params), null, null);
    }

    /** Generic GET; a non-empty versionName is sent as the parameter "versionName". */
    public void getData(String versionName, String path, JSONObject param, ApiRequest.ResponseListener<JSONObject> listener, ApiRequest.ErrorListener errorListener) {
        send("GET", path, withVersion(versionName, param), listener, errorListener);
    }

    /** Generic POST, see getData. */
    public void postData(String versionName, String path, JSONObject param, ApiRequest.ResponseListener<JSONObject> listener, ApiRequest.ErrorListener errorListener) {
        send("POST", path, withVersion(versionName, param), listener, errorListener);
    }

    /** Generic PUT, see getData. */
    public void putData(String versionName, String path, JSONObject param, ApiRequest.ResponseListener<JSONObject> listener, ApiRequest.ErrorListener errorListener) {
        send("PUT", path, withVersion(versionName, param), listener, errorListener);
    }

    /** A copy of params (or a new object) with the common fields and signature added. */
    private JSONObject signed(JSONObject params) {
        return withVersion(null, params);
    }

    /** As signed, with a non-empty versionName added first, so the signature covers it. */
    private JSONObject withVersion(String versionName, JSONObject param) {
        JSONObject body = new JSONObject();
        try {
            if (param != null) {
                body = new JSONObject(param.toString());
            }
            if (versionName != null && !versionName.isEmpty()) {
                body.put("versionName", versionName);
            }
        } catch (JSONException e) {
        }
        Md5Util.appendSign(body);
        return body;
    }

    /** Builds the request on the calling thread, runs it on the executor, answers on the main looper. */
    private void send(String method, String path, JSONObject body, ApiRequest.ResponseListener<JSONObject> listener, ApiRequest.ErrorListener errorListener) {
        String url = baseUrl + path;
        String payload = null;
        if ("GET".equals(method)) {
            if (body != null && body.length() > 0) url += "?" + toQuery(body);
        } else {
            payload = body == null ? "{}" : body.toString();
        }
        final String target = url;
        final String data = payload;
        executor.execute(() -> {
            try {
                JSONObject response = new JSONObject(call(method, target, data));
                if (listener != null) deliver(() -> listener.onResponse(response));
            } catch (Exception e) {
                ApiError error = new ApiError(e.getMessage() != null ? e.getMessage() : e.toString());
                if (errorListener != null) deliver(() -> errorListener.onErrorResponse(error));
            }
        });
    }

    private static void deliver(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static String call(String method, String url, String payload) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod(method);
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(15000);
            connection.setRequestProperty("Accept", "application/json");
            if (payload != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(payload.getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code + " " + method + " " + url);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                byte[] chunk = new byte[4096];
                for (int n; (n = in.read(chunk)) != -1; ) buffer.write(chunk, 0, n);
                return buffer.toString("UTF-8");
            }
        } finally {
            connection.disconnect();
        }
    }

    private static String toQuery(JSONObject params) {
        StringBuilder query = new StringBuilder();
        try {
            for (Iterator<String> keys = params.keys(); keys.hasNext(); ) {
                String key = keys.next();
                if (query.length() > 0) query.append('&');
                query.append(URLEncoder.encode(key, "UTF-8")).append('=')
                        .append(URLEncoder.encode(params.optString(key), "UTF-8"));
            }
        } catch (IOException e) {
        }
        return query.toString();
    }
}
