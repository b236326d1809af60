/*
 * Passes every argument straight to JsonArrayRequest, so the reply is parsed as a JSON array and
 * goes to the listener, or to the error listener on failure.
 */
package com.wellania.tubeapp.network;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonArrayRequest;

import org.json.JSONArray;

/**
 * A request whose reply is a JSON array: line statuses, arrivals and fares.
 */
public class LineStatusRequest extends JsonArrayRequest {

    public LineStatusRequest(int method, String url, JSONArray jsonRequest,
                             Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
    }
}
