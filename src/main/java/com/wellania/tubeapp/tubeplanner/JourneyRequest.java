/*
 * Adds nothing to Volley's JsonObjectRequest: its one constructor hands the method, URL, optional
 * JSON body and both listeners straight to the superclass, so each reply is parsed as a
 * JSONObject.
 */
package com.wellania.tubeapp.tubeplanner;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

/**
 * A request whose reply is a JSON object: journey results and nearby stop points.
 */
public class JourneyRequest extends JsonObjectRequest {

    public JourneyRequest(int method, String url, JSONObject jsonRequest,
                          Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
    }
}
