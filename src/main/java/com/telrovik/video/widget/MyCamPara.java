/*
 * Picks camera preview and picture sizes from lists of supported sizes, through one lazily created
 * shared instance. getPreviewSize sorts the caller's list by width in place and returns the first
 * size wider than a threshold whose width/height ratio is near 4:3. getPictureSize sorts by width
 * and then by height, and scans from the tallest entry for a size whose width equals the given
 * height. Both methods fall back to index 0 when nothing matches.
 */
package com.telrovik.video.widget;

import android.hardware.Camera;
import android.util.Log;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MyCamPara {

    private CameraSizeComparator sizeComparator = new CameraSizeComparator();
    private CameraHeightComparator heightComparator = new CameraHeightComparator();
    private static final String tag = "123";

    private static MyCamPara myCamPara;
    private MyCamPara(){};

    /**
     * Creates the instance on the first call; every later call returns that same object.
     */
    public static MyCamPara getInstance(){
        if (myCamPara == null){
            myCamPara = new MyCamPara();
        }
        return myCamPara;
    }

    public Camera.Size getPreviewSize(List<Camera.Size> list, int th){
        Collections.sort(list, sizeComparator);

        // i counts the entries passed over, so it stays equal to list.size() when the loop ends
        // without a break.
        int i = 0;
        for(Camera.Size s:list){
            // The width test is strict. For example, 1280x960 (ratio 1.333) passes with th = 1000,
            // but 1280x720 (ratio 1.78) is rejected.
            if(s.width > th && equalRate(s, 1.33f)){
                Log.i(tag, "最终设置预览尺寸:w = " + s.width + "h = " + s.height);
                break;
            }
            i++;
        }
        // No size matched: fall back to the narrowest size
        if (i == list.size()) {
            i = 0;
        }
        // An empty list reaches here with i == 0, and get then throws IndexOutOfBoundsException.
        return list.get(i);
    }

    public Camera.Size getPictureSize(List<Camera.Size> list, int width, int height){
        Collections.sort(list, sizeComparator);
        // Collections.sort is stable, so sizes of equal height keep the width order from the
        // previous sort.
        Collections.sort(list, heightComparator);
        Log.i(tag, "最终设置图片尺寸--当前手机屏幕:w = " + width + "，h = " + height);
        //验证最终图片尺寸
        for (int i = list.size()-1; i >= 0 ; i--){
            Log.i(tag, "最终设置图片尺寸--当前有哪些类型:w = " + list.get(i).height + "，h = " + list.get(i).width);
        }
        int i = list.size()-1;
        for(; i >= 0; i--){
            // Width is compared with the screen height, which matches a landscape sensor size to a
            // portrait screen. For example, a screen of 1080x1920 selects a 1920x1080 size, and
            // the logs print the two values swapped.
            if(list.get(i).width == height){
                Log.i(tag, "最终设置图片尺寸:w = " + list.get(i).height + "，h = " + list.get(i).width);
                break;
            }
        }
        // No size matched: fall back to the first entry, a size the camera supports, left as it is
        if (i < 0){
            i = 0;
        }
        return list.get(i);
    }

    public class CameraSizeComparator implements Comparator<Camera.Size> {
        public int compare(Camera.Size lhs, Camera.Size rhs) {
            if (lhs.width == rhs.width) {
                return 0;
            } else if (lhs.width > rhs.width) {
                return 1;
            } else {
                return -1;
            }
        }
    }

    public class CameraHeightComparator implements Comparator<Camera.Size> {

        @Override
        public int compare(Camera.Size a, Camera.Size b) {
            if(a.height==b.height){
                return 0;
            }
            return a.height>b.height?1:-1;
        }
    }

    public boolean equalRate(Camera.Size s, float rate){
        // A zero height gives Infinity rather than an exception, so the check returns false.
        float r = (float) s.width / s.height;
        // A tolerance of 0.2 around 1.33 accepts ratios from about 1.13 to 1.53.
        if(Math.abs(r - rate) <= 0.2)
        {
            return true;
        }
        else{
            return false;
        }
    }
}
