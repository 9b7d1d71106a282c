/*
 * Shows a full-screen, modal loading dialog. The constructor applies the theme, the layout and the
 * screen-sized window once. showDialog starts the loading animation on the image and then shows
 * the dialog, and cancelDialog dismisses it.
 */
package com.telrovik.video.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.telrovik.video.R;
import com.telrovik.video.utils.DevUtils;

public class RecordLoadDialog extends Dialog {
    public RecordLoadDialog(Context context) {
        super(context, R.style.Theme_Light_FullScreenDialogOperate);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.mo_zysmallvideo_dialog_record_load);
        mContext = context;

        drl_load_igview = findViewById(R.id.drl_load_igview);

        Window mWindow = getWindow();
        WindowManager.LayoutParams mParams = mWindow.getAttributes();
        // A failure while reading the screen size is swallowed, so the window keeps the size set
        // by its theme.
        try {
            int[] widthHeight = DevUtils.getScreenWidthHeight(mContext);
            mParams.width = widthHeight[0];
            mParams.height = widthHeight[1];
            mParams.gravity = Gravity.CENTER;
            mWindow.setAttributes(mParams);
        } catch (Exception e) {
        }
        // Neither the back key nor an outside touch can dismiss the dialog; only cancelDialog or a
        // direct cancel ends it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    ImageView drl_load_igview;
    Context mContext;

    /**
     * 取消弹出框
     */
    public void cancelDialog() {
        // The isShowing check skips the cancel when the dialog is not on screen.
        if (isShowing()) cancel();
    }

    /**
     * 显示弹出框
     */
    public void showDialog() {
        // The animation is loaded and started again on each show.
        drl_load_igview.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.mo_zysmallvideo_anim_record_loading));
        show();
    }
}
