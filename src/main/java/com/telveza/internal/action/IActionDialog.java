package com.telveza.internal.action;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.telveza.internal.push.WalkPushMessage;
import com.telveza.view.CustomDialog;

public interface IActionDialog {

    View createView(Context context);

    ViewGroup.LayoutParams getViewParams(Context context);

    void setUpView(Context c, WalkPushMessage message);

    void setDialog(CustomDialog dialog);

    boolean isDialogOk();

    boolean isDialogPrepared();
}
