/*
 * Stores push messages in one SharedPreferences file under two slots: one for packages on the
 * "often" list and one for all other packages. Each slot holds a single JSON string, so a later
 * write replaces the earlier one. Reads parse that JSON back into WalkPushMessage objects. The
 * often list and the ad history list are read and written through SharedPreferencedSets. Writes
 * from addMessage and addHistoryAds run on one background thread, so they apply in the order they
 * were submitted, but a read made right after submitting a write may still see the old value.
 */
package com.telveza.internal.action;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.telveza.internal.SharedPreferencedSets;
import com.telveza.internal.WalkApp;
import com.telveza.internal.push.WalkPushMessage;
import com.telveza.util.ApkUtils;
import com.telveza.util.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class ActionConfig {
    public static final String KEY_SP_ACTIONCONFIG = "sp_key_action_data";

    public final String KEY_MESSAGE_OFTEN = "key_actionconfig_messageofen";
    public final String KEY_MESSAGE_NORMAL = "key_actionconfig_messagenormal";
    public final String KEY_OFTEN_USE = "key_often_use";

    public final String splite = "@@#@";

    /**
     * Created lazily by getIntance without locking; the Context passed by the first caller is kept
     * for the instance's whole life, and Context arguments on later calls are ignored.
     */
    private static ActionConfig sActionConfig;

    private Context mContext;

    public SharedPreferences mPref;
    SharedPreferencedSets mSharedPreferencedSets;

    public ExecutorService mExecutorService = null;

    private ActionConfig(Context c) {
        mContext = c;
        mSharedPreferencedSets = new SharedPreferencedSets();
        // A single thread runs the queued preference writes one at a time, so two history updates
        // cannot interleave their read-modify-write steps with each other.
        mExecutorService = Executors.newSingleThreadExecutor();
    }

    public static ActionConfig getIntance(Context c) {
        if (sActionConfig == null) {
            sActionConfig = new ActionConfig(c);
        }
        return sActionConfig;
    }

    public void removePkg(String pkgName, boolean needRemoveFile) {
        // 去除配置数据
        boolean isOften = isUseOften(pkgName);
        String splitKey = isOften ? KEY_MESSAGE_OFTEN : KEY_MESSAGE_NORMAL;
        String messageJson = getSharedPreferences().getString(splitKey, "");
        if (!TextUtils.isEmpty(messageJson)) {
            // The slot is blanked first, and the file path is then taken from the JSON that was
            // read before blanking.
            getSharedPreferences().edit().putString(splitKey, "").commit();

            WalkPushMessage message = new WalkPushMessage();
            message.parseJson(mContext, messageJson);
            // The local file is deleted only when the caller asks for it and the parsed message
            // yields a non-empty path.
            if (needRemoveFile
                    && !TextUtils.isEmpty(message.getFilePath(mContext))) {
                new File(message.getFilePath(mContext)).delete();
            }
        }

    }

    /**
     * Returns without queueing anything when the message, its packageName or its jsonString is
     * empty; the slot is chosen from the pkgName argument, not from message.packageName.
     */
    public void addMessage(final String pkgName, final WalkPushMessage message) {
        if (message == null || TextUtils.isEmpty(message.packageName)
                || TextUtils.isEmpty(message.jsonString)) {
            return;
        }
        mExecutorService.execute(new Runnable() {

            @Override
            public void run() {
                SharedPreferences sp = getSharedPreferences();
                List<String> oftenList = getOftenPkgs();
                boolean isOften = oftenList.contains(pkgName);
                String splitKey = isOften ? KEY_MESSAGE_OFTEN
                        : KEY_MESSAGE_NORMAL;
                // commit overwrites whatever message was in this slot before.
                sp.edit().putString(splitKey, message.jsonString).commit();
            }
        });
    }

    public boolean isUseOften(String pkgName) {
        List<String> oftenList = getOftenPkgs();
        return oftenList.contains(pkgName);
    }

    /**
     * Index 0 holds the often-slot message and index 1 the normal-slot message; an empty slot
     * leaves its entry null.
     */
    public WalkPushMessage[] getAllMessage() {
        WalkPushMessage[] res = new WalkPushMessage[2];
        SharedPreferences sp = getSharedPreferences();

        String oftenJson = sp.getString(KEY_MESSAGE_OFTEN, "");
        String normalJson = sp.getString(KEY_MESSAGE_NORMAL, "");

        Context c = WalkApp.getApp();

        if (!TextUtils.isEmpty(oftenJson)) {
            WalkPushMessage walkPushMessageOften = new WalkPushMessage();
            walkPushMessageOften.parseJson(c, oftenJson);
            res[0] = walkPushMessageOften;
        }

        if (!TextUtils.isEmpty(normalJson)) {
            WalkPushMessage walkPushMessageNormal = new WalkPushMessage();
            walkPushMessageNormal.parseJson(c, normalJson);
            res[1] = walkPushMessageNormal;
        }
        return res;
    }

    /**
     * Picks the slot for useName and returns null when that slot is empty.
     */
    public WalkPushMessage getMessage(String useName) {
        SharedPreferences sp = getSharedPreferences();
        Context c = WalkApp.getApp();
        boolean isOften = isUseOften(useName);
        String splitKey = isOften ? KEY_MESSAGE_OFTEN : KEY_MESSAGE_NORMAL;
        String jo = sp.getString(splitKey, "");
        WalkPushMessage walkPushMessage = null;
        if (!TextUtils.isEmpty(jo)) {
            walkPushMessage = new WalkPushMessage();
            walkPushMessage.parseJson(c, jo);
        }
        return walkPushMessage;
    }

    /**
     * Called on every access and refetches the preferences each time. It uses MODE_MULTI_PROCESS
     * on API 11 and later and the world-readable mode on older versions, and it also updates mPref
     * as a side effect.
     */
    private SharedPreferences getSharedPreferences() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mPref = mContext.getSharedPreferences(KEY_SP_ACTIONCONFIG,
                    Context.MODE_MULTI_PROCESS);
        } else {
            mPref = mContext.getSharedPreferences(KEY_SP_ACTIONCONFIG,
                    Context.MODE_WORLD_READABLE);
        }

        return mPref;
    }

    public List<String> getOftenPkgs() {
        SharedPreferences sp = getSharedPreferences();
        List<String> pkgNames = mSharedPreferencedSets.getStringSet(sp,
                KEY_OFTEN_USE);
        return pkgNames;
    }

    public boolean isOftenEmpty() {
        SharedPreferences sp = getSharedPreferences();
        List<String> pkgNames = mSharedPreferencedSets.getStringSet(sp,
                KEY_OFTEN_USE);

        return pkgNames.isEmpty();
    }

    public void addOftenPkgs(List<String> list) {
        SharedPreferences sp = getSharedPreferences();
        SharedPreferences.Editor editor = sp.edit();
        mSharedPreferencedSets.putStringSet(editor, KEY_OFTEN_USE, list)
                .commit();
    }

    /**
     * Scans stored history ads from newest to oldest. It returns the first one whose package name
     * is set, whose package is not installed, and whose APK file passes isApkNormal. The result
     * gets actionType 10001, which DialogCreator maps to WalkBottomDialog. Any exception ends the
     * scan and returns null.
     */
    public WalkPushMessage getHistoryAds() {
        if (mSharedPreferencedSets == null) {
            mSharedPreferencedSets = new SharedPreferencedSets();
        }

        try {
            // The cast expects getStringSet to return an ArrayList; any other list type throws
            // here and is caught below.
            ArrayList<String> jsonList = (ArrayList<String>) mSharedPreferencedSets
                    .getStringSet(getSharedPreferences(),
                            "append_history_ads");

            // 从最新加入的开始查找
            int size = jsonList.size();
            for (int i = size - 1; i >= 0; i--) {
                String jsonString = jsonList.get(i);
                WalkPushMessage message = new WalkPushMessage();
                message.parseJson(mContext, jsonString);
                if (!TextUtils.isEmpty(message.packageName)
                        && !ApkUtils.isInstalled(mContext, message.packageName)
                        && ApkUtils.isApkNormal(mContext,
                                message.getFilePath(mContext))) {
                    message.actionType = 10001;
                    return message;
                }
            }
        } catch (Exception e) {
        }
        return null;

    }

    /**
     * 历史广告存储,最多保留5条
     *
     * @param message
     */
    public void addHistoryAds(final WalkPushMessage message) {
        // The read, de-duplication, trim and write all happen on the executor, so the caller
        // returns before the history changes.
        mExecutorService.execute(new Runnable() {

            @Override
            public void run() {
                // Messages with empty JSON leave the history untouched.
                if (TextUtils.isEmpty(message.jsonString)) {
                    return;
                }

                ArrayList<String> jsonList = (ArrayList<String>) mSharedPreferencedSets
                        .getStringSet(getSharedPreferences(),
                                "append_history_ads");

                String pkgName = message.packageName;

                // 去除相同广告
                for (int i = 0; i < jsonList.size(); i++) {
                    try {
                        String historyJson = jsonList.get(i);
                        String historyPkgName = new JSONObject(historyJson)
                                .getString("packageName");

                        if (TextUtils.equals(historyPkgName, pkgName)) {
                            jsonList.remove(i);
                            break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Example: with five stored ads and a new package, index 0 (the oldest) is dropped
                // and the new JSON is appended, keeping five. If a duplicate was just removed,
                // four remain and nothing is trimmed.
                if (jsonList.size() >= 5) {
                    jsonList.remove(0);
                }
                LogUtil.d("walkfree_download", "addHistoryAds");
                jsonList.add(message.jsonString);
                mSharedPreferencedSets.putStringSet(getSharedPreferences()
                        .edit(), "append_history_ads", jsonList).commit();

            }
        });

    }
}
