package com.telveza.internal.action;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.telveza.internal.push.WalkPushMessage;

public class WalkBottomDialog extends VerDownloadDialogImpl {

    @Override
    public View createView(Context context) {
        super.createView(context);
        mLayout.setOrientation(LinearLayout.HORIZONTAL);
        mContentView.setVisibility(View.GONE);
        return mLayout;
    }

    @Override
    public void setUpView(Context c, WalkPushMessage message) {
        super.setUpView(c, message);
        mDialog.getWindow().setGravity(Gravity.BOTTOM);
        mDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
