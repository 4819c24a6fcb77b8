package com.telveza.internal.action;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telveza.internal.DexPushSDK;
import com.telveza.internal.push.WalkPushMessage;
import com.telveza.view.CustomDialog;

public class VerDownloadDialogImpl implements IActionDialog, View.OnClickListener {

    WalkPushMessage walkPushMessage;

    CustomDialog mDialog;

    LinearLayout mLayout;

    TextView mTitleView, mContentView;

    private boolean prepared = false;

    @Override
    public View createView(Context context) {
        mLayout = new LinearLayout(context);
        mLayout.setOrientation(LinearLayout.VERTICAL);
        mTitleView = new TextView(context);
        mContentView = new TextView(context);
        Button button = new Button(context);
        button.setText("安装");
        button.setOnClickListener(this);
        mLayout.addView(mTitleView);
        mLayout.addView(mContentView);
        mLayout.addView(button);
        return mLayout;
    }

    @Override
    public ViewGroup.LayoutParams getViewParams(Context context) {
        return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void setUpView(Context c, WalkPushMessage message) {
        walkPushMessage = message;
        mTitleView.setText(message.title);
        mContentView.setText(message.content);
        mDialog.canShow = isDialogOk();
        prepared = true;
    }

    @Override
    public void setDialog(CustomDialog dialog) {
        mDialog = dialog;
    }

    @Override
    public boolean isDialogOk() {
        return walkPushMessage != null
                && !TextUtils.isEmpty(walkPushMessage.title);
    }

    @Override
    public boolean isDialogPrepared() {
        return prepared;
    }

    @Override
    public void onClick(View v) {
        Context c = v.getContext();
        ActionLeader.getInstance().onPositiveClicked(c, walkPushMessage,
                DexPushSDK.sUseName);
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }
}
