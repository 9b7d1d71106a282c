package com.uzmap.pkg.uzmodules.uzArcprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

/**
 * Crescent progress: a circle outlined in the background colour whose inside fills with the
 * progress colour from the bottom up, to progress / max of its height.
 */
public class OvalProgress extends ArcProgress {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path circle = new Path();
	private float progress;
	private float max = 100;

	public OvalProgress(Context context, UZModuleContext moduleContext) {
		super(context, moduleContext);
		// The stroke width matters only for the outline, which is the one part drawn with STROKE.
		paint.setStrokeWidth(mProgressWidth);
		// The clip shape, built once from the centre and radius known at construction.
		circle.addCircle(centerX, centerY, radius, Path.Direction.CW);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The clip is saved and restored around the fill so it cannot also cut the outline drawn
		// afterwards.
		canvas.save();
		canvas.clipPath(circle);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(progressColor);
		// The top edge is the bottom of the circle minus 2 * radius * progress / max, e.g. centre
		// 50, radius 40 and 25 of 100 fill y 70 to 90.
		canvas.drawRect(centerX - radius, centerY + radius - 2 * radius * progress / max,
				centerX + radius, centerY + radius, paint);
		canvas.restore();
		// The outline is drawn after the fill so it stays on top of it.
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(bgColor);
		canvas.drawCircle(centerX, centerY, radius, paint);
	}

	@Override
	public void showValue(float progress, float max, boolean valueSync) {
		this.progress = progress;
		this.max = max;
		invalidate();
	}
}
