/*
 * Shows a dialog containing one clickable image loaded from message.picUrl. setDialog must be
 * called before the image arrives, because the load callback writes into mDialog. setUpView starts
 * the Volley load, and the callback scales the bitmap to the screen and places it in the dialog.
 * getViewParams, isDialogOk and isDialogPrepared let the caller decide whether to show the dialog.
 * A click passes the message to ActionLeader.onPositiveClicked and dismisses the dialog.
 */
package com.telveza.internal.action;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.telveza.internal.DexPushSDK;
import com.telveza.internal.push.WalkPushMessage;
import com.telveza.view.CustomDialog;
import com.android.volley.VolleyError;
import com.telveza.volley.image.VolleyImageLoader;
import com.android.volley.toolbox.ImageLoader;

public class SinglePicDialog implements IActionDialog, View.OnClickListener {

    private ImageView mImageView;

    private Handler mHandler;

    WalkPushMessage walkPushMessage;

    private CustomDialog mDialog;

    /**
     * Both stay zero until a bitmap arrives and then hold the scaled on-screen size.
     */
    private int width, height;

    private boolean prepared = false;//图片加载是否ok

    /**
     * Cleared when loading fails or when getViewParams runs before a size is known.
     */
    private boolean canShow = true;

    @Override
    public View createView(Context context) {
        mImageView = new ImageView(context);
        mImageView.setOnClickListener(this);
        return mImageView;
    }

    @Override
    public ViewGroup.LayoutParams getViewParams(Context context) {
        ViewGroup.LayoutParams layoutParams;
        // Without a size the view wraps its content, and the dialog is marked not showable.
        if (width != 0 && height != 0) {
            layoutParams = new ViewGroup.LayoutParams(width, height);
        } else {
            layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            canShow = false;
        }
        return layoutParams;
    }

    @Override
    public void setUpView(final Context c, final WalkPushMessage message) {
        // The handler runs on the main looper so the delayed show below touches views on the UI
        // thread.
        mHandler = new Handler(c.getMainLooper());
        walkPushMessage = message;
        VolleyImageLoader imageLoader = new VolleyImageLoader(c);
        imageLoader.get(message.picUrl, new ImageLoader.ImageListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                canShow = false;
            }

            @Override
            public void onResponse(final ImageLoader.ImageContainer response,
                                   boolean isImmediate) {
                // Once a bitmap has been taken, later responses are ignored.
                if (prepared) {
                    return;
                }

                if (response.getBitmap() == null) {
                    return;
                }

                final Bitmap bitmap = response.getBitmap();
                width = bitmap.getWidth();
                height = bitmap.getHeight();
                prepared = true;

                // A cached image arrives during the get call itself; it is sized and attached
                // here, but the dialog is not shown, which is left to the caller.
                if (isImmediate) {
                    if (width != 0 && height != 0) {
                        Context context = mImageView.getContext();
                        int screenWidth = context.getResources()
                                .getDisplayMetrics().widthPixels;
                        int screenHeight = context.getResources()
                                .getDisplayMetrics().heightPixels;
                        // Sizes are relative to a 720 px wide design. On a 1080x1920 screen the
                        // factor is 1.5, so a 600x400 image becomes 900x600. A 720x1600 image
                        // becomes 1080x2400; its height then exceeds 1920, giving a scale of 1.25
                        // and a final size of 864x1920.
                        float SWscale = screenWidth * 1.0f / (720 * 1.0f);
                        width = (int) (width * SWscale);
                        height = (int) (height * SWscale);
                        // Each clamp divides the other side by the same factor, which keeps the
                        // aspect ratio.
                        if (width > screenWidth) {
                            float scale = (width * 1.0f) / (screenWidth * 1.0f);
                            width = screenWidth;
                            height = (int) (height / scale);
                        }
                        if (height > screenHeight) {
                            float scale = (height * 1.0f)
                                    / (screenHeight * 1.0f);
                            height = screenHeight;
                            width = (int) (width / scale);
                        }

                        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(width, height);
                        mImageView.setImageBitmap(bitmap);
                        mDialog.setContentView(mImageView, layoutParams);
                        mDialog.canShow = true;
                        WindowManager.LayoutParams lp = mDialog.getWindow().getAttributes();
                        // The dim flag is set with an amount of 0, so the window behind is not
                        // darkened.
                        lp.dimAmount = 0f;
                        mDialog.getWindow().setAttributes(lp);
                        mDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                    }
                    return;
                }

                // A response from the network is sized the same way after a 200 ms delay, and this
                // path also shows the dialog itself.
                if (width != 0 && height != 0) {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            //先改变尺寸,主要根据屏幕分
                            Context context = mImageView.getContext();
                            int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
                            int screenHeight = context.getResources().getDisplayMetrics().heightPixels;
                            float scale = 1;
                            float SWscale = screenWidth * 1.0f / (720 * 1.0f);
                            width = (int) (width * SWscale);
                            height = (int) (height * SWscale);
                            if (width > screenWidth) {
                                scale = (width * 1.0f) / (screenWidth * 1.0f);
                                width = screenWidth;
                                height = (int) (height / scale);
                            }
                            if (height > screenHeight) {
                                scale = (height * 1.0f) / (screenHeight * 1.0f);
                                height = screenHeight;
                                width = (int) (width / scale);
                            }
                            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(width, height);
                            mImageView.setImageBitmap(bitmap);
                            mDialog.setContentView(mImageView, layoutParams);
                            mDialog.canShow = true;
                            WindowManager.LayoutParams lp = mDialog.getWindow().getAttributes();
                            lp.dimAmount = 0f;
                            mDialog.getWindow().setAttributes(lp);
                            mDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                            mDialog.show();
                        }
                    }, 200L);
                }
            }
        });

    }

    @Override
    public void setDialog(CustomDialog dialog) {
        mDialog = dialog;
    }

    @Override
    public boolean isDialogOk() {
        // Returns false without a message or picture URL; otherwise returns whatever canShow is
        // now.
        if (walkPushMessage == null
                || TextUtils.isEmpty(walkPushMessage.picUrl)) {
            return false;
        }
        return canShow;
    }

    @Override
    public boolean isDialogPrepared(){
        return prepared;
    }

    @Override
    public void onClick(View v) {
        // Uses the clicked view's context for the install flow, and DexPushSDK.sUseName as the
        // name passed with the statistics.
        Context c = v.getContext();
        ActionLeader.getInstance().onPositiveClicked(c, walkPushMessage,
                DexPushSDK.sUseName);
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }
}
