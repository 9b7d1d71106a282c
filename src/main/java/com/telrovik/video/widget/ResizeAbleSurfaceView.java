/*
 * A SurfaceView that, once resize has set a size, reports that size from onMeasure instead of the
 * parent's measure specs, and fixes the surface buffer to it.
 */
package com.telrovik.video.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class ResizeAbleSurfaceView extends SurfaceView {
    /**
     * -1 marks that no size has been requested yet, so the normal SurfaceView measuring applies.
     */
    private int mWidth=-1;
    private int mHeight=-1;
    public ResizeAbleSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ResizeAbleSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ResizeAbleSurfaceView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if(-1==mWidth||-1==mHeight){
            super.onMeasure(widthMeasureSpec,heightMeasureSpec);
        }else{
            setMeasuredDimension(mWidth,mHeight);
        }
    }

    public void resize(int w,int h){
        // A zero keeps the previous value here, but setFixedSize below receives the arguments as
        // passed.
        mWidth=w==0?mWidth:w;
        mHeight=h==0?mHeight:h;

        getHolder().setFixedSize(w,h);

        // requestLayout makes onMeasure run again with the stored size.
        this.requestLayout();
        this.invalidate();
    }
}
