/*
 * Wraps another Drawable and forwards bounds, intrinsic size, state, tint, alpha and color filter
 * to it, then can paint a filled red circle over one of its top corners. The dot's radius is fixed
 * in pixels at construction. setGravity and setShowRedPoint each call invalidateSelf so the host
 * redraws with the new corner or visibility.
 */
package com.renmevia.shangcheng.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Gravity;

/**
 * Draws a wrapped icon with a red dot in its upper corner.
 */
public class RedDotDrawable extends Drawable {
    private final Drawable mDrawable;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mRadius;
    private int mGravity = Gravity.RIGHT;
    private boolean mShowRedPoint = false;

    private RedDotDrawable(Context context, Drawable drawable) {
        mDrawable = drawable;
        mPaint.setColor(Color.RED);
        // Density converts 4dp to pixels, e.g. 4 × 3.0 gives a 12px radius.
        mRadius = 4 * context.getResources().getDisplayMetrics().density;
    }

    public static RedDotDrawable wrap(Context context, Drawable drawable) {
        return new RedDotDrawable(context, drawable);
    }

    public void setGravity(int gravity) {
        mGravity = gravity;
        invalidateSelf();
    }

    public void setShowRedPoint(boolean show) {
        mShowRedPoint = show;
        invalidateSelf();
    }

    // 1: 图标显示为选中状态
    public void setmSelected(int selected) {
        // Any value other than 1 sets an empty state array, so the wrapped drawable shows its
        // default look.
        mDrawable.setState(selected == 1 ? new int[]{android.R.attr.state_checked} : new int[0]);
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        mDrawable.draw(canvas);
        if (mShowRedPoint) {
            Rect b = getBounds();
            // The centre is inset by the radius so the whole dot stays inside the bounds. With
            // bounds 0..96 and radius 12, RIGHT puts the centre at x=84, y=12. Any gravity other
            // than LEFT uses the right corner.
            float cx = mGravity == Gravity.LEFT ? b.left + mRadius : b.right - mRadius;
            canvas.drawCircle(cx, b.top + mRadius, mRadius, mPaint);
        }
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        // Without passing the bounds on, the wrapped drawable would draw with its own bounds
        // instead of this drawable's.
        mDrawable.setBounds(bounds);
    }

    @Override
    public int getIntrinsicWidth() {
        return mDrawable.getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return mDrawable.getIntrinsicHeight();
    }

    @Override
    public void setTintList(ColorStateList tint) {
        mDrawable.setTintList(tint);
    }

    @Override
    public boolean isStateful() {
        return mDrawable.isStateful();
    }

    @Override
    protected boolean onStateChange(int[] state) {
        return mDrawable.setState(state);
    }

    @Override
    public void setAlpha(int alpha) {
        mDrawable.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mDrawable.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return mDrawable.getOpacity();
    }
}
