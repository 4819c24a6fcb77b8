package com.telveza.internal;

import android.content.SharedPreferences;

import com.telveza.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class SharedPreferencedSets {

    public List<String> getStringSet(SharedPreferences sp, String key) {
        ArrayList<String> list = new ArrayList<String>();
        try {
            JSONArray array = new JSONArray(sp.getString(key, "[]"));
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getString(i));
            }
        } catch (JSONException e) {
            LogUtil.d("walkfree_sets", "bad list " + key + ": " + e);
        }
        return list;
    }

    public SharedPreferences.Editor putStringSet(SharedPreferences.Editor editor,
            String key, List<String> list) {
        return editor.putString(key, new JSONArray(list).toString());
    }
}
