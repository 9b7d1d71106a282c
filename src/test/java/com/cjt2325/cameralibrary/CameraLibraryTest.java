/*
 * Checks CameraPreviewUtils' size pickers, the CameraSDKManager singleton and PageParam's
 * defaults. Each size test loads the preview, picture and video size lists from one
 * comma-separated string, then compares the Point each picker returns. JCameraView's surface size
 * is static and the pickers take it into account, so resetSurface sets it back to zero after every
 * test; without that, theSurfaceSizeStopsTheSearch would change what later tests expect.
 */
package com.cjt2325.cameralibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.view.View;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * CameraPreviewUtils and CameraSDKManager with PageParam.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraLibraryTest {

    /**
     * A portrait screen of 1080 by 1920, so its long side over its short side is 1920 / 1080,
     * about 1.78.
     */
    private static final Point PORTRAIT = new Point(1080, 1920);

    @After
    public void resetSurface() {
        JCameraView.mSurfaceWidth = 0;
        JCameraView.mSurfaceHeight = 0;
    }

    /**
     * Gives every parameter set a current preview size of 352x288 and a picture size of 2048x1536,
     * which the fallback test expects back, and either writes the same size string into all three
     * lists or, for null, removes the lists.
     */
    private static Camera.Parameters parameters(String sizes) {
        // The camera is only opened to get a Parameters object, and it is released at once; the
        // test goes on to use the parameters after the release.
        Camera camera = Camera.open();
        Camera.Parameters parameters = camera.getParameters();
        camera.release();
        parameters.setPreviewSize(352, 288);
        parameters.setPictureSize(2048, 1536);
        // Android's Camera.Parameters keys for the supported preview, picture and video size
        // lists.
        for (String key : new String[]{"preview-size-values", "picture-size-values", "video-size-values"}) {
            if (sizes == null) {
                parameters.remove(key);
            } else {
                parameters.set(key, sizes);
            }
        }
        return parameters;
    }

    @Test
    public void bestSizesTakeTheNearestRatioWithTiesToTheSmaller() {
        // Against the screen's 1.78: 1280x720 and 1920x1080 are both 1.78, 800x480 is 1.67 and
        // 640x480 is 1.33. The tie goes to the smaller size, 1280x720, and a 1200x1600 screen
        // (1.33) takes 640x480.
        Camera.Parameters parameters = parameters("1280x720,800x480,1920x1080,640x480");
        assertEquals(new Point(1280, 720), CameraPreviewUtils.getBestPreview(parameters, PORTRAIT));
        assertEquals(new Point(1280, 720), CameraPreviewUtils.getBestPicture(parameters, PORTRAIT));
        assertEquals(new Point(1280, 720), CameraPreviewUtils.getBestVideo(parameters, PORTRAIT));
        assertEquals(new Point(640, 480), CameraPreviewUtils.getBestPreview(parameters, new Point(1200, 1600)));
    }

    @Test
    public void theSurfaceSizeStopsTheSearch() {
        // With the surface at 1080x1920, the camera size 1920x1080, whose sides match it swapped,
        // wins over the smaller 1280x720 that the tie rule would give.
        Camera.Parameters parameters = parameters("1280x720,1920x1080");
        JCameraView.mSurfaceWidth = 1080;
        JCameraView.mSurfaceHeight = 1920;
        assertEquals(new Point(1920, 1080), CameraPreviewUtils.getBestPreview(parameters, PORTRAIT));
        assertEquals(new Point(1920, 1080), CameraPreviewUtils.getBestPicture(parameters, PORTRAIT));
        assertEquals(new Point(1920, 1080), CameraPreviewUtils.getBestVideo(parameters, PORTRAIT));
    }

    @Test
    public void fallbacksWhenNothingFitsOrNoSizesAreKnown() {
        // Both sizes are 1.33, far from 1.78, so each picker falls back: preview to the current
        // 352x288, picture to the current 2048x1536, video to a fixed 1280x720.
        Camera.Parameters far = parameters("640x480,1440x1080");
        assertEquals(new Point(352, 288), CameraPreviewUtils.getBestPreview(far, PORTRAIT));
        assertEquals(new Point(2048, 1536), CameraPreviewUtils.getBestPicture(far, PORTRAIT));
        assertEquals(new Point(1280, 720), CameraPreviewUtils.getBestVideo(far, PORTRAIT));

        // With no size lists at all, the pickers give the same three fallbacks.
        Camera.Parameters unknown = parameters(null);
        assertEquals(new Point(352, 288), CameraPreviewUtils.getBestPreview(unknown, PORTRAIT));
        assertEquals(new Point(2048, 1536), CameraPreviewUtils.getBestPicture(unknown, PORTRAIT));
        assertEquals(new Point(1280, 720), CameraPreviewUtils.getBestVideo(unknown, PORTRAIT));
    }

    @Test
    public void videoDropsSizesUnder640x120() {
        // Both sizes are 1.78, so preview takes the smaller 320x180. Video passes it over and
        // takes 1920x1080.
        Camera.Parameters parameters = parameters("1920x1080,320x180");
        assertEquals(new Point(320, 180), CameraPreviewUtils.getBestPreview(parameters, PORTRAIT));
        assertEquals(new Point(1920, 1080), CameraPreviewUtils.getBestVideo(parameters, PORTRAIT));
    }

    @Test
    public void managerKeepsOneInstanceUntilReleaseThenStartsOverWithDefaults() {
        // After release, getInstance builds a new manager with a new PageParam whose record info
        // is empty, so nothing set before the release carries over.
        CameraSDKManager manager = CameraSDKManager.getInstance();
        assertSame(manager, CameraSDKManager.getInstance());
        PageParam param = new PageParam();
        param.setRecordInfo(new JSONObject());
        manager.setPageParam(param);
        CameraSDKManager.release();
        CameraSDKManager fresh = CameraSDKManager.getInstance();
        assertNotSame(manager, fresh);
        assertNotSame(param, fresh.getPageParam());
        assertEquals(0, fresh.getPageParam().getRecordInfo().length());
    }

    @Test
    public void pageParamFallsBackToEmptyJsonAndDefaultsUntilSet() throws Exception {
        // Each getter returns the default it is given until the value is set. A stored 0 comes
        // back as 0, not as the default.
        PageParam param = new PageParam();
        assertEquals(15000, param.getMaxRecordTime(15000));
        assertEquals(View.GONE, param.getBackShow(View.GONE));
        assertEquals(View.INVISIBLE, param.getCameraShow(View.INVISIBLE));
        param.setMaxRecordTime(0);
        param.setBackShow(View.VISIBLE);
        assertEquals(0, param.getMaxRecordTime(15000));
        assertEquals(View.VISIBLE, param.getBackShow(View.GONE));
        // Unset JSON values come back as empty objects. A put into the returned object is not
        // kept, because the next call still gives length 0.
        JSONObject[] unset = {param.getRecordInfo(), param.getCameraInfo(), param.getFoucsInfo(),
                param.getConfirmInfo(), param.getCancelInfo(), param.getVideoInfo()};
        for (JSONObject json : unset) {
            assertEquals(0, json.length());
        }
        param.getRecordInfo().put("kept", false);
        assertEquals(0, param.getRecordInfo().length());
        JSONObject video = new JSONObject("{quality: 'high'}");
        param.setVideoInfo(video);
        assertSame(video, param.getVideoInfo());

        Drawable def = new ColorDrawable();
        Drawable icon = new ColorDrawable();
        assertSame(def, param.getBackIcon(def));
        assertSame(def, param.getCameraIcon(def));
        param.setCameraIcon(icon);
        assertSame(icon, param.getCameraIcon(def));
        // Setting an icon to null brings the default back.
        param.setCameraIcon(null);
        assertSame(def, param.getCameraIcon(def));
    }
}
