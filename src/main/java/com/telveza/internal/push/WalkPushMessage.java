package com.telveza.internal.push;

import android.content.Context;

import com.telveza.internal.DexConstants;
import com.telveza.internal.request.StatManager;
import com.telveza.util.LogUtil;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class WalkPushMessage {
    public String packageName;
    public String jsonString;
    public int actionType;
    public String action;
    public String picUrl;
    public String title;
    public String content;

    private JSONObject benifit;

    public void parseJson(Context context, String json) {
        try {
            JSONObject jo = new JSONObject(json);
            packageName = jo.optString("packageName");
            actionType = jo.optInt("actionType");
            action = jo.optString("action");
            picUrl = jo.optString("picUrl");
            title = jo.optString("title");
            content = jo.optString("content");
            benifit = jo.optJSONObject("benifit");
            jsonString = json;
        } catch (JSONException e) {
            LogUtil.d("walkfree_push", "bad push: " + e);
        }
    }

    public String getFileName() {
        return packageName;
    }

    public String getFilePath(Context context) {
        return new File(DexConstants.getDownloadPath(context, action),
                getFileName() + ".apk").getAbsolutePath();
    }

    public StatManager.BenifitParams getBenifitInfo() {
        return new StatManager.BenifitParams(benifit);
    }
}
