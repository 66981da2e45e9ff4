/*
 * Draws a scan guide over the camera preview. It is a thin translucent frame inset 6% from each
 * edge, with thicker white corner marks sized from the frame's shorter side. setShowsCropGuide
 * turns the drawing on or off and triggers a redraw.
 */
package com.tordevio.sdk.scanning;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Drawn over the camera preview: the crop guide, a frame with corner marks that shows where to
 * place the page. Photographs are taken without it.
 */
public class Scanbox extends View {

    /** The guide's margin, as a share of the view's width and height. */
    protected static final float MARGIN = 0.06f;

    protected boolean mShowsCropGuide = true;
    protected final Paint mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint mCornerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Scanbox(Context context) {
        this(context, null);
    }

    public Scanbox(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stroke widths are scaled by density so they look the same on any screen: 1dp for the
        // frame and 4dp for the corners.
        float density = getResources().getDisplayMetrics().density;
        mFramePaint.setStyle(Paint.Style.STROKE);
        // Alpha 160 of 255 leaves the frame partly see-through over the preview.
        mFramePaint.setColor(Color.argb(160, 255, 255, 255));
        mFramePaint.setStrokeWidth(density);
        mCornerPaint.setStyle(Paint.Style.STROKE);
        mCornerPaint.setColor(Color.WHITE);
        mCornerPaint.setStrokeWidth(4 * density);
    }

    public void setShowsCropGuide(boolean showsCropGuide) {
        mShowsCropGuide = showsCropGuide;
        // invalidate makes onDraw run again, so the change shows at once.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!mShowsCropGuide) {
            return;
        }
        // Example on 1080x1920: left 64.8, top 115.2, right 1015.2, bottom 1804.8.
        float left = getWidth() * MARGIN;
        float top = getHeight() * MARGIN;
        float right = getWidth() - left;
        float bottom = getHeight() - top;
        canvas.drawRect(left, top, right, bottom, mFramePaint);

        // The shorter side sets the mark length; in the example min(950.4, 1689.6)/8 gives 118.8.
        float corner = Math.min(right - left, bottom - top) / 8;
        // Four floats make one segment, so these 32 values are 8 segments: a horizontal and a
        // vertical one leaving each corner toward the inside.
        canvas.drawLines(new float[]{
                left, top, left + corner, top, left, top, left, top + corner,
                right, top, right - corner, top, right, top, right, top + corner,
                left, bottom, left + corner, bottom, left, bottom, left, bottom - corner,
                right, bottom, right - corner, bottom, right, bottom, right, bottom - corner}, mCornerPaint);
    }
}
