/*
 * Reads the display size in pixels through the WindowManager obtained at construction.
 * getScreenSize refreshes the shared metrics object on each call and returns either the width or
 * the height, selected by key.
 */
package com.telrovik.video.widget;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class ScreenUtil {
    public ScreenUtil(Context context) {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    private WindowManager windowManager;
    private DisplayMetrics metrics = new DisplayMetrics();
    public static final String WIDTH = "width";
    public static final String HEIGHT = "height";

    public int getScreenSize(String type) {
        windowManager.getDefaultDisplay().getMetrics(metrics);
        // A null type throws NullPointerException in the string switch, and any other unknown key
        // returns 0.
        switch (type) {
            case WIDTH:
                return metrics.widthPixels;
            case HEIGHT:
                return metrics.heightPixels;
        }
        return 0;
    }
}
