package com.telveza.view;

import android.app.Dialog;
import android.content.Context;
import android.view.WindowManager;

public class CustomDialog extends Dialog {
    public boolean canShow = false;

    public CustomDialog(Context context) {
        super(context);
        getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
    }

    @Override
    public void show() {
        if (canShow) {
            super.show();
        }
    }
}
