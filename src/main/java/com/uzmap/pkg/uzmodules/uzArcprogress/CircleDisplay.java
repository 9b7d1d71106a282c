package com.uzmap.pkg.uzmodules.uzArcprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

/**
 * Sector progress: a disc of the background colour with a filled sector of the progress colour
 * from the top, clockwise, progress / max of the disc. The value shows at once; the inner circle,
 * text, touch and animation settings are kept as given, and the module turns them all off.
 */
public class CircleDisplay extends ArcProgress {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval;
	private float progress;
	/**
	 * 100 until showValue first runs, so a draw before then shows 0 of 100, an empty sector.
	 */
	private float max = 100;
	private int animDuration;
	private boolean drawInnerCircle;
	private boolean drawText;
	private boolean touchEnabled;

	public CircleDisplay(Context context, UZModuleContext moduleContext) {
		super(context, moduleContext);
		// Built once from the centre and radius the superclass set while constructing, so the
		// sector's bounds stay fixed after that.
		oval = new RectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
	}

	public void setAnimDuration(int durationMillis) {
		animDuration = durationMillis;
	}

	public void setDrawInnerCircle(boolean enabled) {
		drawInnerCircle = enabled;
	}

	public void setDrawText(boolean enabled) {
		drawText = enabled;
	}

	public void setTouchEnabled(boolean enabled) {
		touchEnabled = enabled;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The full disc goes first so the sector painted next covers its share of it.
		paint.setColor(bgColor);
		canvas.drawCircle(centerX, centerY, radius, paint);
		paint.setColor(progressColor);
		// -90 degrees starts at the top, and the sweep is 360 * progress / max, e.g. 25 of 100
		// sweeps 90 degrees to the right. useCenter true joins the arc to the centre, which makes
		// a filled wedge.
		canvas.drawArc(oval, -90, 360 * progress / max, true, paint);
	}

	@Override
	public void showValue(float progress, float max, boolean valueSync) {
		this.progress = progress;
		this.max = max;
		// Only asks for a redraw; valueSync is not read.
		invalidate();
	}
}
