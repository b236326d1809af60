/*
 * A Volley string request whose parse step ignores any charset in the response headers and decodes
 * the raw bytes as UTF-8.
 */
package com.wellania.tubeapp.network;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;

import java.nio.charset.StandardCharsets;

/**
 * Fetches the weekend XML feed as text. The body is always decoded as UTF-8, which parseXml in
 * WeekendStatusFragment expects.
 */
public class XmlStatusRequest extends StringRequest {

    public XmlStatusRequest(int method, String url, Response.Listener<String> listener,
                            Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        // The cache entry is still built from the response headers, so Volley caches this response
        // the same way as any StringRequest.
        return Response.success(new String(response.data, StandardCharsets.UTF_8),
                HttpHeaderParser.parseCacheHeaders(response));
    }
}
