package com.telveza.internal;

import android.content.Context;

import java.io.File;

public class DexConstants {
    // the stats server: no real address is known, so it points at this machine
    public static String sServerUrl = "http://localhost:8080";

    public static String getDownloadPath(Context context, String action) {
        File dir = new File(context.getFilesDir(), "download/" + action);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
