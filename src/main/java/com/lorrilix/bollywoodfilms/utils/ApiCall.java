/*
 * Builds Volley string requests of three kinds: GET with query parameters, form POST, and
 * multipart POST. Each goes to send, which tags it, turns off caching and retries, and queues it
 * on the application's shared request queue. Every request is an ApiRequest, which drops null keys
 * and values from its parameters and headers. It routes success, listener failures and Volley
 * errors to one ApiResponseListener under the caller's request code. The shorter GET and the
 * multipart call add the stored session id as the authorization header; the longer GET and POST
 * use the headers passed in.
 */
package com.lorrilix.bollywoodfilms.utils;

import android.content.Context;
import android.net.Uri;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.lorrilix.bollywoodfilms.application.NexgTvApplication;
import com.lorrilix.bollywoodfilms.interfaces.ApiResponseListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Every call to the server goes through here, on Volley. The answer comes back on the main thread
 * to the listener, with the caller's request code.
 */
public class ApiCall {

    private static final int TIMEOUT_MS = 30000;
    private static ApiCall instance;

    /**
     * Created on the first call and shared after that.
     */
    public static ApiCall getInstance() {
        if (instance == null)
            instance = new ApiCall();
        return instance;
    }

    public void makeGetRequest(Context context, String url, HashMap<String, String> params, ApiResponseListener listener, String tag, int requestCode) {
        makeGetRequest(context, url, params, sessionHeader(context), listener, tag, requestCode);
    }

    public void makeGetRequest(Context context, String url, HashMap<String, String> params, Map<String, String> headers, ApiResponseListener listener, String tag, int requestCode) {
        // An empty url falls back to BASE_URL. Parameters are encoded into the query, so {q=a b}
        // gives ?q=a%20b, and no body is sent.
        Uri.Builder builder = Uri.parse(url.length() > 0 ? url : ApiConstants.BASE_URL).buildUpon();
        for (Map.Entry<String, String> entry : withoutNulls(params).entrySet())
            builder.appendQueryParameter(entry.getKey(), entry.getValue());
        send(new ApiRequest(Request.Method.GET, builder.build().toString(), null, headers, listener, requestCode), tag);
    }

    public void makePostRequest(Context context, String url, HashMap<String, String> params, Map<String, String> headers, ApiResponseListener listener, String tag, int requestCode) {
        // Volley form-encodes the map from getParams into the body. A null headers map becomes an
        // empty one, so no authorization is sent unless the caller supplies it.
        send(new ApiRequest(Request.Method.POST, url, params, headers, listener, requestCode), tag);
    }

    public void makeMultiPartRequest(Context context, String url, final File file, HashMap<String, String> params, ApiResponseListener listener, String tag, int requestCode) {
        // The timestamp makes the boundary differ per call, and it must match the one named in the
        // content type below.
        final String boundary = "nexgtv" + System.currentTimeMillis();
        final Map<String, String> fields = withoutNulls(params);
        send(new ApiRequest(Request.Method.POST, url, params, sessionHeader(context), listener, requestCode) {
            @Override
            public String getBodyContentType() {
                return "multipart/form-data; boundary=" + boundary;
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                try {
                    // Each text field becomes its own part. Then the file, if any, follows as one
                    // JPEG part named user_image, and the closing boundary ends with its two extra
                    // dashes.
                    for (Map.Entry<String, String> entry : fields.entrySet())
                        body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
                                + "\"\r\n\r\n" + entry.getValue() + "\r\n").getBytes(StandardCharsets.UTF_8));
                    if (file != null) {
                        body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"user_image\"; filename=\""
                                + file.getName() + "\"\r\nContent-Type: image/jpeg\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                        InputStream in = new FileInputStream(file);
                        byte[] buffer = new byte[8192];
                        for (int n; (n = in.read(buffer)) > 0; )
                            body.write(buffer, 0, n);
                        in.close();
                        body.write("\r\n".getBytes(StandardCharsets.UTF_8));
                    }
                    body.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
                } catch (IOException e) {
                    e.printStackTrace();
                    // An unreadable file becomes a VolleyError, so the listener's onError receives
                    // the message instead of a body being sent.
                    throw new AuthFailureError(e.getMessage());
                }
                return body.toByteArray();
            }
        }, tag);
    }

    private void send(Request<String> request, String tag) {
        // The tag lets callers cancel their pending requests with the queue's cancelAll(tag).
        request.setTag(tag);
        request.setShouldCache(false);
        // Thirty seconds per attempt, zero retries and a backoff multiplier of 1, so each request
        // gets a single try.
        request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, 0, 1f));
        NexgTvApplication.getInstance().getRequestQueue().add(request);
    }

    private static Map<String, String> sessionHeader(Context context) {
        Map<String, String> header = new HashMap<>();
        // The enum-key getter returns null when nothing is stored; ApiRequest then drops the
        // entry, so a signed-out user sends no authorization header.
        header.put("authorization", AppSharedPrefrence.getString(context, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));
        return header;
    }

    /**
     * Copies into a new map, and a null map gives an empty one.
     */
    private static Map<String, String> withoutNulls(Map<String, String> map) {
        Map<String, String> result = new HashMap<>();
        if (map != null)
            for (Map.Entry<String, String> entry : map.entrySet())
                if (entry.getKey() != null && entry.getValue() != null)
                    result.put(entry.getKey(), entry.getValue());
        return result;
    }

    private static class ApiRequest extends StringRequest {

        private final Map<String, String> params;
        private final Map<String, String> headers;

        ApiRequest(int method, String url, Map<String, String> params, Map<String, String> headers,
                   final ApiResponseListener listener, final int requestCode) {
            super(method, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        // The listener may throw IOException while handling the body; that is
                        // reported through onError with the same request code.
                        listener.onResponse(response, requestCode);
                    } catch (IOException e) {
                        listener.onError(e.getMessage(), requestCode);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A Volley error may carry no message, so its toString is used instead.
                    listener.onError(error.getMessage() != null ? error.getMessage() : error.toString(), requestCode);
                }
            });
            this.params = withoutNulls(params);
            this.headers = withoutNulls(headers);
        }

        @Override
        protected Map<String, String> getParams() {
            return params;
        }

        @Override
        public Map<String, String> getHeaders() {
            return headers;
        }

        @Override
        protected Response<String> parseNetworkResponse(NetworkResponse response) {
            // Decodes the body as UTF-8 whatever charset the headers name. The parsed cache entry
            // goes unused, since send turns caching off.
            return Response.success(new String(response.data, StandardCharsets.UTF_8), HttpHeaderParser.parseCacheHeaders(response));
        }
    }
}
