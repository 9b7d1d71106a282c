package com.uzmap.pkg.uzmodules.uzArcprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

/**
 * Annular progress: a ring of the background colour and, over it, an arc of the progress colour
 * from the top, clockwise, progress / max of the full turn.
 */
public class SeekArc extends ArcProgress {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval;
	private float progress;
	private float max = 100;

	public SeekArc(Context context, UZModuleContext moduleContext) {
		super(context, moduleContext);
		oval = new RectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
		// STROKE turns both the full circle and the arc into rings of width mProgressWidth.
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(mProgressWidth);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		paint.setColor(bgColor);
		// The full ring goes first so the arc covers part of it.
		canvas.drawCircle(centerX, centerY, radius, paint);
		paint.setColor(progressColor);
		// useCenter false keeps only the stroked arc with no wedge. Starting at -90 puts the start
		// at the top, so 25 of 100 ends at three o'clock.
		canvas.drawArc(oval, -90, 360 * progress / max, false, paint);
	}

	@Override
	public void showValue(float progress, float max, boolean valueSync) {
		this.progress = progress;
		this.max = max;
		invalidate();
	}
}
