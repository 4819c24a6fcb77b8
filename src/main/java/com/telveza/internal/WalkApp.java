package com.telveza.internal;

import android.content.Context;

public class WalkApp {
    private static Context sApp;

    public static Context getApp() {
        return sApp;
    }

    public static void setApp(Context context) {
        sApp = context.getApplicationContext();
    }
}
