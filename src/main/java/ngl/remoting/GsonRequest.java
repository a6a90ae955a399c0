/*
 * Sends a POST request through Volley with form parameters and turns the response body into an
 * instance of clazz using Gson. Volley asks getHeaders and getParams while building the request
 * and runs parseNetworkResponse on its worker thread. If parsing succeeds, it passes the result to
 * deliverResponse, which forwards it to listener. If parsing fails, it returns a ParseError, which
 * Volley routes to the errorListener given to the constructor.
 */
package ngl.remoting;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * GSON can be used with volley easily. Here is a normal post request which sends and recieves json.
 */

public final class GsonRequest<T> extends Request<T> {
    private final Gson gson;
    private final Class<T> clazz;
    private final Map<String, String> headers;
    private final Map<String, String> params;
    private final Response.Listener<T> listener;

    public GsonRequest(
            final String url,
            final Class<T> clazz,
            final Map<String, String> params,
            final Response.Listener<T> listener,
            final Response.ErrorListener errorListener) {

        super(Request.Method.POST, url, errorListener);
        final GsonBuilder gsonBuilder = new GsonBuilder();
        gson = gsonBuilder.create();

        this.clazz = clazz;
        // Headers are never supplied, so getHeaders always falls back to Volley's defaults.
        this.headers = null;
        this.params = params;
        this.listener = listener;
    }

    /**
     * Passing some request headers
     * */
    @Override
    public final Map<String, String> getHeaders() throws AuthFailureError {
        return headers != null ? headers : super.getHeaders();
    }

    /**
     * Post params
     */
    @Override
    protected final Map<String, String> getParams() throws AuthFailureError {
        // When the caller passes null params, Volley's own default body parameters are used
        // instead.
        return params != null ? params : super.getParams();
    }

    @Override
    protected final void deliverResponse(T response) {
        // Volley calls this only for successful parses, on its delivery thread.
        listener.onResponse(response);
    }

    @Override
    protected final Response<T> parseNetworkResponse(final NetworkResponse response) {
        try {
            // The charset comes from the response's Content-Type header, with Volley's default
            // used when none is declared.
            final String json = new String(
                    response.data, HttpHeaderParser.parseCharset(response.headers));
            System.out.print("Network Response:" + json);
            // The cache entry is built from the response headers, so Volley can serve this result
            // from its cache later.
            return Response.success(
                    gson.fromJson(json, clazz),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (final UnsupportedEncodingException e) {
            // Both encoding and malformed-JSON failures become a ParseError, so they reach
            // errorListener rather than listener.
            return Response.error(new ParseError(e));
        } catch (final JsonSyntaxException e) {
            return Response.error(new ParseError(e));
        }
    }
}
