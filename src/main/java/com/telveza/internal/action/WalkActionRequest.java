package com.telveza.internal.action;

public class WalkActionRequest {
    static boolean sLastShowOften;

    public static void setLastShowInfo(boolean isOften) {
        sLastShowOften = isOften;
    }
}
