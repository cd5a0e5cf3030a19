/*
 * A SurfaceView whose measured size can be pinned to exact pixel values through resize. Until
 * resize is called it measures like a normal SurfaceView.
 */
package com.velnotra.sshare.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * 自定义SurfaceView
 *
 */
public class ResizeAbleSurfaceView extends SurfaceView {
    /**
     * -1 means no forced size; onMeasure uses the pair only when both differ from -1.
     */
    private int mWidth = -1;
    private int mHeight = -1;

    public ResizeAbleSurfaceView(Context context) {
        super(context);
    }

    public ResizeAbleSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ResizeAbleSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // When a size is pinned, the parent's measure specs are ignored. For example, after
        // resize(1280, 720) the view measures 1280x720 whatever the layout offers.
        if ((-1 != mWidth) && (-1 != mHeight)) {
            setMeasuredDimension(mWidth, mHeight);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public void resize(int width, int height) {
        mWidth = width;
        mHeight = height;
        // setFixedSize sets the surface buffer size, requestLayout makes onMeasure apply the new
        // dimensions, and invalidate redraws.
        getHolder().setFixedSize(mWidth, mHeight);
        requestLayout();
        invalidate();
    }
}
