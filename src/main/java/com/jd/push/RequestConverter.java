/*
 * Builds an anonymous volley Request whose overrides read headers, params, body, content type,
 * priority and cache key from the wrapped BaseRequest. parseNetworkResponse decodes the result by
 * BaseRequest subclass and lets the shared validator decide success. deliverResponse and the error
 * listener then hand the outcome to the request's ResponseListener, if there is one. Tag, caching
 * and retry policy are copied once, at conversion.
 */
package com.jd.push;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.jd.framework.json.FrameworkJsonObject;
import com.jd.framework.json.FrameworkJsonValue;

import java.nio.charset.Charset;
import java.util.Collections;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Turns a {@link BaseRequest} into a volley request: the response is parsed into the type of the
 * request class, checked by {@link DefaultResponseValidator} and handed to the request's listener.
 */
public final class RequestConverter {

    private static final ResponseValidator VALIDATOR = new DefaultResponseValidator();

    public static <T> Request<T> convert(final BaseRequest<T> req) {
        Request<T> request = new Request<T>(req.getMethod(), req.getUrl(), new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ResponseListener<T> listener = req.getListener();
                if (listener != null) {
                    listener.onError(error);
                }
            }
        }) {
            @Override
            protected Response<T> parseNetworkResponse(NetworkResponse response) {
                try {
                    T data = parse(req, response);
                    // Parsed data that the validator rejects becomes a VolleyError carrying the
                    // data's text, so it reaches onError, not onResponse.
                    if (!VALIDATOR.isSuccess(data)) {
                        return Response.error(new VolleyError("invalid response: " + data));
                    }
                    return Response.success(data, HttpHeaderParser.parseCacheHeaders(response));
                } catch (Exception e) {
                    // Any exception while decoding or parsing, such as malformed JSON, is
                    // delivered as a ParseError.
                    return Response.error(new ParseError(e));
                }
            }

            @Override
            protected void deliverResponse(T response) {
                // Marked before the listener runs, so the flag is set even when there is no
                // listener.
                req.setDelivered(true);
                ResponseListener<T> listener = req.getListener();
                if (listener != null) {
                    listener.onResponse(response);
                }
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // A null header map from the BaseRequest becomes an empty one for volley.
                return req.getHeaders() == null ? Collections.<String, String>emptyMap() : req.getHeaders();
            }

            @Override
            protected Map<String, String> getParams() {
                return req.getParams();
            }

            @Override
            public String getBodyContentType() {
                if (req.getBodyContentType() != null) {
                    return req.getBodyContentType();
                }
                // An explicit type wins; a string body means JSON in UTF-8; otherwise volley's own
                // default type applies.
                return req.getBody() != null ? "application/json; charset=utf-8" : super.getBodyContentType();
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                // With no string body, volley's default body is used, built from getParams.
                return req.getBody() != null ? req.getBody().getBytes(Charset.forName("UTF-8")) : super.getBody();
            }

            @Override
            public Priority getPriority() {
                // Maps by enum name, so the BaseRequest priority names must match volley's, or
                // valueOf throws IllegalArgumentException.
                return Priority.valueOf(req.getPriority().name());
            }

            @Override
            public String getCacheKey() {
                return req.getCacheKey() != null ? req.getCacheKey() : super.getCacheKey();
            }
        };
        request.setTag(req.getTag());
        request.setShouldCache(req.isShouldCache());
        // A non-positive timeout keeps volley's default policy. With timeout 5000 and max retries
        // 2, a retryable request may be sent three times, a non-retryable one once.
        if (req.getTimeoutMs() > 0) {
            request.setRetryPolicy(new DefaultRetryPolicy(req.getTimeoutMs(),
                    req.isRetryable() ? req.getMaxRetries() : 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        }
        return request;
    }

    @SuppressWarnings("unchecked")
    private static <T> T parse(BaseRequest<T> req, NetworkResponse response) throws Exception {
        if (req instanceof ByteArrayRequest) {
            return (T) response.data;
        }
        // The charset comes from the response headers, UTF-8 when none is given.
        String text = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
        Object data;
        if (req instanceof JsonObjectRequest) {
            data = new JSONObject(text);
        } else if (req instanceof JsonArrayRequest) {
            data = new JSONArray(text);
        } else if (req instanceof JsonBeanPostRequest) {
            data = new FrameworkJsonObject(text);
        } else if (req instanceof JsonValueRequest) {
            data = new FrameworkJsonValue(text);
        } else {
            // Any other request type receives the decoded text itself.
            data = text;
        }
        return (T) data;
    }
}
