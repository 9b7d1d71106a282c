/*
 * Uses ScreenUtil to read the screen's pixel width and height together: width at index 0, height
 * at index 1.
 */
package com.telrovik.video.utils;

import android.content.Context;

import com.telrovik.video.widget.ScreenUtil;

public class DevUtils {

    /**
     * {width, height} of the screen in pixels.
     */
    public static int[] getScreenWidthHeight(Context context) {
        ScreenUtil screenUtil = new ScreenUtil(context);
        return new int[]{screenUtil.getScreenSize(ScreenUtil.WIDTH), screenUtil.getScreenSize(ScreenUtil.HEIGHT)};
    }
}
