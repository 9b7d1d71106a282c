/*
 * Abstract base view for arc-style progress indicators, with subclasses doing the drawing and
 * implementing showValue. The module constructor reads colors, center, radius and loop width from
 * the module call and converts the sizes from dp to pixels. onMeasure then sizes the view to fit
 * the circle. The AttributeSet constructors skip init, so moduleContext and the style fields stay
 * unset there.
 */
package com.uzmap.pkg.uzmodules.uzArcprogress;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzkit.UZUtility;

public abstract class ArcProgress extends View {

	protected UZModuleContext moduleContext;
	public ArcProgress(Context context,UZModuleContext moduleContext) {
		super(context);
		this.moduleContext=moduleContext;
		init();
	}
	/**
	 *判断是否为空
	 */
	public boolean isBlank(CharSequence cs) {
		 // For example, null, "" and "  " are blank, while " a" is not.
		 int strLen;
		 if (cs == null || (strLen = cs.length()) == 0) {
		  return true;
		 }
		 for (int i = 0; i < strLen; i++) {
		  if (!Character.isWhitespace(cs.charAt(i))) {
		   return false;
		  }
		 }
		 return true;
	}
	protected int bgColor;
	protected int progressColor;
	protected int centerX, centerY, radius;
	protected int mProgressWidth;

	public ArcProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ArcProgress(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private void init() {
		// Forces software rendering on API 11 and later; earlier versions have no layer types.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		// A missing, empty or whitespace-only color falls back to a grey background and a green
		// progress color.
		String b = moduleContext.optString("bgColor");
		bgColor = UZUtility.parseCssColor(isBlank(b) ? "#C0C0C0" : b);
		String c=moduleContext.optString("pgColor");
		progressColor = UZUtility.parseCssColor(isBlank(c) ? "#2e8b57":c);

		int cx=moduleContext.optInt("centerX");
		int cy=moduleContext.optInt("centerY");
		// optInt yields 0 for a missing key, so 0 and absent both mean the 100 dp default; an
		// explicit 0 cannot be asked for.
		cy=cy==0?100:cy;
		cx=cx==0?100:cx;
		centerX = UZUtility.dipToPix(cx);
		centerY=UZUtility.dipToPix(cy);
		radius=moduleContext.optInt("radius");
		// The same zero rule gives a 60 dp radius and, below, a 3 dp loop width.
		radius=radius==0?60:radius;
		radius=UZUtility.dipToPix(radius);
		int loopwidth=moduleContext.optInt("loopWidth");
		loopwidth=loopwidth==0?3:loopwidth;
		mProgressWidth=UZUtility.dipToPix(loopwidth);
	}
	
	/**
	 * Big enough to hold the circle, with its loop, at (centerX, centerY).
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// With all defaults both sides are 100 + 60 + 3 = 163 dp, in pixels; the parent's measure
		// specs are not consulted.
		setMeasuredDimension(centerX + radius + mProgressWidth, centerY + radius + mProgressWidth);
	}

	/**
	 * Set the progress to a specific value
	 * progress 当前进度
	 * max  进度最大值
	 */
	
	public abstract void showValue(float progress,float max,boolean valueSync);

}
