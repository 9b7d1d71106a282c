/*
 * Checks four video widgets on an EntranceActivity whose screen is 360x640 dp at xhdpi, which is
 * 720x1280 pixels. The tests cover RecordLoadDialog's full-screen spinner, MyCamPara's choice of
 * preview and picture sizes, ResizeAbleSurfaceView's fixed measured size and ScreenUtil's size
 * lookup.
 */
package com.telrovik.video.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

import com.telrovik.video.R;
import com.uzmap.pkg.EntranceActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * RecordLoadDialog, MyCamPara, ResizeAbleSurfaceView and ScreenUtil.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class WidgetTest {

    /**
     * JUnit makes a new test instance for each test, so each test gets a freshly set-up activity.
     */
    private final Activity activity = Robolectric.buildActivity(EntranceActivity.class).setup().get();

    @Test
    public void loadDialogShowsFullScreenRotatingAndOnlyCancelDialogCloses() {
        RecordLoadDialog dialog = new RecordLoadDialog(activity);
        dialog.showDialog();
        assertTrue(dialog.isShowing());
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // The dialog window fills the whole 720x1280 screen.
        assertEquals(720, params.width);
        assertEquals(1280, params.height);
        assertTrue((params.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        Animation animation = dialog.findViewById(R.id.drl_load_igview).getAnimation();
        assertTrue(animation instanceof RotateAnimation);
        assertEquals(Animation.INFINITE, animation.getRepeatCount());

        // Neither the back key nor a touch outside closes the dialog; only cancelDialog does.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        assertFalse(shadowOf(dialog).isCancelableOnTouchOutside());
        dialog.cancelDialog();
        assertFalse(dialog.isShowing());
    }

    /**
     * Camera.Size is an inner class, so sizes need a Camera instance to exist; the sides are read
     * as width and height pairs.
     */
    private static List<Camera.Size> sizes(int... sides) {
        Camera camera = Camera.open();
        List<Camera.Size> sizes = new ArrayList<>();
        for (int i = 0; i < sides.length; i += 2) {
            sizes.add(camera.new Size(sides[i], sides[i + 1]));
        }
        camera.release();
        return sizes;
    }

    @Test
    public void myCamParaPicksNarrowest4To3PreviewAndScreenPictureOrFallsBack() {
        MyCamPara para = MyCamPara.getInstance();
        // The 4:3 sizes are 1280x960, 640x480 and 960x720; 1280x720 and 800x720 are not 4:3. With
        // 700 passed, the test expects 960x720.
        Camera.Size preview = para.getPreviewSize(sizes(1280, 720, 1280, 960, 640, 480, 960, 720, 800, 720), 700);
        assertEquals(960, preview.width);
        assertEquals(720, preview.height);

        // Against a 1080x1920 screen the test expects 1920x1080, the screen's sides swapped, and
        // not 1920x960.
        Camera.Size picture = para.getPictureSize(sizes(1280, 720, 1920, 1080, 1920, 960, 640, 480), 1080, 1920);
        assertEquals(1920, picture.width);
        assertEquals(1080, picture.height);

        // With no 4:3 size, preview falls back to the narrowest size, 800 wide.
        Camera.Size narrowest = para.getPreviewSize(sizes(1280, 720, 800, 480), 700);
        assertEquals(800, narrowest.width);

        List<Camera.Size> none = sizes(1280, 720, 640, 480);
        // With no size matching the screen, the first element of the list is returned. The call
        // reorders the caller's list in place, moving 640x480 ahead of 1280x720.
        Camera.Size first = para.getPictureSize(none, 1080, 1920);
        assertSame(none.get(0), first);
        assertEquals(640, first.width);
        assertEquals(480, first.height);
        assertEquals(1280, none.get(1).width);
        assertEquals(720, none.get(1).height);
    }

    @Test
    public void resizeSetsTheMeasuredSizeAndZeroKeepsASide() {
        ResizeAbleSurfaceView view = new ResizeAbleSurfaceView(activity);
        // The size given to resize is what gets measured, whatever the 50x50 EXACTLY specs ask
        // for.
        view.resize(200, 100);
        view.measure(View.MeasureSpec.makeMeasureSpec(50, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(50, View.MeasureSpec.EXACTLY));
        assertEquals(Arrays.asList(200, 100), Arrays.asList(view.getMeasuredWidth(), view.getMeasuredHeight()));
        // A zero width keeps the earlier 200 and changes only the height.
        view.resize(0, 300);
        view.measure(View.MeasureSpec.makeMeasureSpec(50, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(50, View.MeasureSpec.EXACTLY));
        assertEquals(Arrays.asList(200, 300), Arrays.asList(view.getMeasuredWidth(), view.getMeasuredHeight()));
    }

    @Test
    public void screenSizeInPixels() {
        ScreenUtil screen = new ScreenUtil(activity);
        assertEquals(720, screen.getScreenSize(ScreenUtil.WIDTH));
        assertEquals(1280, screen.getScreenSize(ScreenUtil.HEIGHT));
        // A key other than WIDTH or HEIGHT gives 0.
        assertEquals(0, screen.getScreenSize("depth"));
    }
}
