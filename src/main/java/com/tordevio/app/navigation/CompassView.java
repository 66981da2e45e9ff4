/*
 * Draws a needle of two triangles centred in the view and rotated by the last heading given to
 * setHeading. Each setHeading call invalidates the view, so onDraw runs again with the new angle.
 */
package com.tordevio.app.navigation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * A compass needle that points north for the map's heading (north red, south grey).
 */
public class CompassView extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private float mHeading;

    public CompassView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The map's orientation in degrees clockwise from north. */
    public void setHeading(float heading) {
        mHeading = heading;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The radius fits the smaller half-side; for example, a 200 by 100 px view gives r 50 and
        // triangle bases 25 px wide.
        float r = Math.min(cx, cy);
        // Rotating by minus the heading keeps the red tip on north: with heading 90 the canvas
        // turns 90 degrees counterclockwise and the tip points left.
        canvas.rotate(-mHeading, cx, cy);
        mPath.reset();
        mPath.moveTo(cx, cy - r);
        mPath.lineTo(cx + r / 4, cy);
        mPath.lineTo(cx - r / 4, cy);
        mPath.close();
        mPaint.setColor(0xffd32f2f);
        canvas.drawPath(mPath, mPaint);
        mPath.reset();
        mPath.moveTo(cx, cy + r);
        mPath.lineTo(cx + r / 4, cy);
        mPath.lineTo(cx - r / 4, cy);
        mPath.close();
        mPaint.setColor(0xff9e9e9e);
        canvas.drawPath(mPath, mPaint);
    }
}
