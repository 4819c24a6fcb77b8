package com.telveza.internal.request;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonRequest;
import com.android.volley.toolbox.Volley;
import com.telveza.internal.DexConstants;
import com.telveza.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class StatManager {
    private static StatManager sStatManager;

    private final RequestQueue mQueue;

    private StatManager(Context c) {
        mQueue = Volley.newRequestQueue(c.getApplicationContext());
    }

    public static synchronized StatManager getInstance(Context c) {
        if (sStatManager == null) {
            sStatManager = new StatManager(c);
        }
        return sStatManager;
    }

    public RequestQueue getRequestQueue() {
        return mQueue;
    }

    public void sendDialogEvent(Context context, final String eventId,
            String pkgName, String useName, BenifitParams params) {
        JSONObject event = new JSONObject();
        try {
            event.put("eventId", eventId).put("pkgName", pkgName)
                    .put("useName", useName)
                    .put("benifit", params == null ? null : params.info);
        } catch (JSONException e) {
            LogUtil.d("walkfree_stat", "bad event: " + e);
        }
        mQueue.add(new JsonRequest<String>(Request.Method.POST,
                DexConstants.sServerUrl + "/stat", event.toString(), null,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        LogUtil.d("walkfree_stat", eventId + " not sent: " + error);
                    }
                }) {
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                return Response.success(eventId, null);
            }
        }.setShouldCache(false));
    }

    public static class BenifitParams {
        public final JSONObject info;

        public BenifitParams(JSONObject info) {
            this.info = info;
        }
    }
}
