/*
 * Checks how UzArcProgress opens, tracks and draws its three progress views. Each test hosts the
 * module through ModuleHost and finds the ArcProgress views by walking the activity's decor view.
 * It then draws one view to a bitmap, with native graphics, so that pixel colours can be read.
 * answers collects the printed form of every answer, so a test can check which calls answered.
 */
package com.uzmap.pkg.uzmodules.uzArcprogress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import example.ModuleHost;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * UzArcProgress on a UZWebView on the activity; its views drawn to bitmaps.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UzArcProgressTest {

    /**
     * Centre (50, 50), radius 40 and a ring 8 wide, so the stroke covers distances 36 to 44 from
     * the centre. The background is red (#f00) and the progress blue.
     */
    private static final String COLORS = "centerX: 50, centerY: 50, radius: 40, loopWidth: 8, bgColor: '#f00', pgColor: '#0000ff'";

    private final List<String> answers = new ArrayList<>();

    private void call(UzArcProgress module, String method, String params) throws Exception {
        for (ModuleHost.Answer answer : ModuleHost.call(module, method, new JSONObject(params), 0)) {
            answers.add(answer.toString());
        }
    }

    /**
     * Walks the views depth-first in child order and does not look inside an ArcProgress, so the
     * list follows the order in which the views were added.
     */
    private static List<ArcProgress> views(View view, List<ArcProgress> found) {
        if (view instanceof ArcProgress) {
            found.add((ArcProgress) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                views(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }

    private static Bitmap draw(View view) {
        // An UNSPECIFIED measure lets the view take its own size, and the bitmap is exactly that
        // size.
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void openSetValueHideShowAndClose() throws Exception {
        UzArcProgress module = ModuleHost.module(UzArcProgress.class);
        // annular gives a SeekArc, sector a CircleDisplay, '2' an OvalProgress, and no type a
        // SeekArc; the ids count up from 1 in the order the views are opened.
        call(module, "open", "{type: 'annular'}");
        call(module, "open", "{type: 'sector'}");
        call(module, "open", "{type: '2'}");
        call(module, "open", "{}");
        assertEquals("[success {\"id\":1}, success {\"id\":2}, success {\"id\":3}, success {\"id\":4}]", answers.toString());
        List<ArcProgress> views = views(module.context().getWindow().getDecorView(), new ArrayList<>());
        assertEquals(4, views.size());
        assertTrue(views.get(0) instanceof SeekArc);
        assertTrue(views.get(1) instanceof CircleDisplay);
        assertTrue(views.get(2) instanceof OvalProgress);
        assertTrue(views.get(3) instanceof SeekArc);
        assertEquals(100 + 60 + 3, views.get(0).getMeasuredWidth());

        // hide and show switch the view between GONE and VISIBLE, and close takes it off its
        // parent.
        call(module, "hide", "{id: 2}");
        assertEquals(View.GONE, views.get(1).getVisibility());
        call(module, "show", "{id: 2}");
        assertEquals(View.VISIBLE, views.get(1).getVisibility());
        call(module, "close", "{id: 3}");
        assertNull(views.get(2).getParent());
        // An unknown id changes no view and sends no answer: three views remain, and the answers
        // are still only the four from open.
        call(module, "hide", "{id: 9}");
        call(module, "close", "{id: 9}");
        assertEquals(3, views(module.context().getWindow().getDecorView(), new ArrayList<>()).size());
        assertEquals(4, answers.size());
    }

    @Test
    public void annularDrawsTheValueClockwiseFromTheTop() throws Exception {
        UzArcProgress module = ModuleHost.module(UzArcProgress.class);
        call(module, "open", "{type: 'annular', " + COLORS + "}");
        ArcProgress view = views(module.context().getWindow().getDecorView(), new ArrayList<>()).get(0);
        // on the ring: top right (1/8 turn), bottom (1/2 turn), top left (7/8 turn)
        assertEquals(Color.RED, draw(view).getPixel(78, 22));
        // A value of 25 turns a quarter of the ring blue, which covers the eighth but not the
        // bottom at half a turn. The centre stays transparent because only the ring is stroked.
        call(module, "setValue", "{id: 1, value: 25}");
        Bitmap bitmap = draw(view);
        assertEquals(Color.BLUE, bitmap.getPixel(78, 22));
        assertEquals(Color.RED, bitmap.getPixel(50, 90));
        assertEquals(Color.TRANSPARENT, bitmap.getPixel(50, 50));
        // A value of 80 passes the bottom at 0.5 of a turn but not the top left at 0.875.
        call(module, "setValue", "{id: 1, value: 80}");
        assertEquals(Color.BLUE, draw(view).getPixel(50, 90));
        assertEquals(Color.RED, draw(view).getPixel(22, 22));
    }

    @Test
    public void sectorFillsTheDisc() throws Exception {
        UzArcProgress module = ModuleHost.module(UzArcProgress.class);
        call(module, "open", "{type: 'sector', " + COLORS + "}");
        ArcProgress view = views(module.context().getWindow().getDecorView(), new ArrayList<>()).get(0);
        // (65, 35) lies 15 right of and 15 above the centre, inside the disc at an eighth of a
        // turn; (35, 65) is at five eighths and (65, 65) at three eighths.
        assertEquals(Color.RED, draw(view).getPixel(65, 35));
        call(module, "setValue", "{id: 1, value: 25}");
        Bitmap bitmap = draw(view);
        assertEquals(Color.BLUE, bitmap.getPixel(65, 35));
        assertEquals(Color.RED, bitmap.getPixel(35, 65));
        assertEquals(Color.RED, bitmap.getPixel(65, 65));
    }

    @Test
    public void crescentFillsFromTheBottom() throws Exception {
        UzArcProgress module = ModuleHost.module(UzArcProgress.class);
        call(module, "open", "{type: 'crescent', " + COLORS + "}");
        ArcProgress view = views(module.context().getWindow().getDecorView(), new ArrayList<>()).get(0);
        Bitmap empty = draw(view);
        // With nothing filled, (50, 90) lies on the red outline, 40 below the centre, and (50, 80)
        // inside it is still empty.
        assertEquals(Color.RED, empty.getPixel(50, 90));
        assertEquals(Color.TRANSPARENT, empty.getPixel(50, 80));
        // A value of 25 fills 2 * 40 * 0.25 = 20 up from the bottom at 90, so up to y 70. (50, 75)
        // is blue, while (50, 60) is above the fill line. (12, 75) is about 45.5 from the centre,
        // beyond both the clip circle and the 44 reached by the stroke.
        call(module, "setValue", "{id: 1, value: 25}");
        Bitmap quarter = draw(view);
        assertEquals(Color.BLUE, quarter.getPixel(50, 75));
        assertEquals(Color.TRANSPARENT, quarter.getPixel(50, 60));
        assertEquals(Color.TRANSPARENT, quarter.getPixel(12, 75));
        // setValue redraws the existing view rather than replacing it.
        assertSame(view, views(module.context().getWindow().getDecorView(), new ArrayList<>()).get(0));
    }
}
