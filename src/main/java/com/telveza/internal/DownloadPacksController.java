package com.telveza.internal;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.List;

public class DownloadPacksController {
    public static final String KEY_SP_DOWNLOAD = "sp_key_download_packs";
    public static final String KEY_DIALOG_INSTALL = "key_dialog_install_pkgs";

    private static DownloadPacksController sController;

    private final SharedPreferencedSets mSharedPreferencedSets = new SharedPreferencedSets();

    public static synchronized DownloadPacksController getInstance(Context c) {
        if (sController == null) {
            sController = new DownloadPacksController();
        }
        return sController;
    }

    public void addDialogToInstallPkgName(Context context, String packageName) {
        SharedPreferences sp = context.getSharedPreferences(KEY_SP_DOWNLOAD,
                Context.MODE_PRIVATE);
        List<String> pkgs = mSharedPreferencedSets.getStringSet(sp, KEY_DIALOG_INSTALL);
        if (!pkgs.contains(packageName)) {
            pkgs.add(packageName);
            mSharedPreferencedSets.putStringSet(sp.edit(), KEY_DIALOG_INSTALL, pkgs).commit();
        }
    }
}
