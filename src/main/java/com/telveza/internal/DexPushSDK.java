package com.telveza.internal;

import android.content.Context;
import android.view.View;

import com.telveza.internal.action.ActionConfig;
import com.telveza.internal.action.ActionLeader;
import com.telveza.internal.action.DialogCreator;
import com.telveza.internal.action.IActionDialog;
import com.telveza.internal.push.WalkPushMessage;
import com.telveza.view.CustomDialog;

public class DexPushSDK {
    public static String sUseName;

    public static void onPush(Context context, String pkgName, String json) {
        WalkApp.setApp(context);
        WalkPushMessage message = new WalkPushMessage();
        message.parseJson(context, json);
        ActionConfig.getIntance(WalkApp.getApp()).addMessage(pkgName, message);
    }

    public static void show(Context context, String useName) {
        sUseName = useName;
        WalkApp.setApp(context);
        ActionConfig config = ActionConfig.getIntance(WalkApp.getApp());
        WalkPushMessage message = config.getMessage(useName);
        if (message == null) {
            message = config.getHistoryAds();
        }
        if (message == null) {
            return;
        }
        IActionDialog actionDialog = DialogCreator.getDialog(message.actionType);
        CustomDialog dialog = new CustomDialog(context);
        actionDialog.setDialog(dialog);
        View view = actionDialog.createView(context);
        actionDialog.setUpView(context, message);
        if (!actionDialog.isDialogOk()) {
            return;
        }
        if (actionDialog.isDialogPrepared()) {
            dialog.setContentView(view, actionDialog.getViewParams(context));
            dialog.show();
        }
        ActionLeader.getInstance().action(context, message.actionType,
                message.packageName, useName, message.getBenifitInfo());
        config.addHistoryAds(message);
    }
}
