package com.google.android.material.internal;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.LinearLayoutCompat;

import attrs.ForegroundAttrs;

/**
 * Layout that draws one foreground drawable over its content, placed by gravity inside either the
 * whole view or the area inside padding.
 */
public class b_2 extends LinearLayoutCompat {

    private final Rect u = new Rect();
    private final Rect v = new Rect();
    private int w = 119;
    /**
     * When true the foreground is placed within the full view bounds; when false, within the
     * bounds minus padding.
     */
    protected boolean x_3 = true;
    /**
     * Set when foreground bounds must be recomputed; cleared by draw once they are.
     */
    boolean y = false;

    private Drawable t;

    public b_2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public b_2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs,
                ForegroundAttrs.ATTRS, defStyleAttr, 0);
        w = a.getInt(ForegroundAttrs.GRAVITY, w);

        final Drawable d = a.getDrawable(ForegroundAttrs.FOREGROUND);
        if (d != null) {
            setForeground(d);
        }

        x_3 = a.getBoolean(ForegroundAttrs.FILL_BOUNDS, true);
        a.recycle();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        final Drawable foreground = this.t;
        if (foreground != null) {
            // Bounds are recomputed only when flagged, so unchanged frames reuse the last
            // setBounds result.
            if (y) {
                y = false;
                final Rect selfBounds = u;
                final Rect overlayBounds = v;

                // Sizes come from the view's own edges so the rectangles are local, e.g. left 10
                // and right 110 give width 100 starting at 0.
                final int width = getRight() - getLeft();
                final int height = getBottom() - getTop();

                if (x_3) {
                    selfBounds.set(0, 0, width, height);
                } else {
                    selfBounds.set(getPaddingLeft(), getPaddingTop(), width - getPaddingRight(), height - getPaddingBottom());
                }

                // Example: centered 20x20 drawable in 0,0,100,100 gets bounds 40,40,60,60.
                Gravity.apply(w, foreground.getIntrinsicWidth(), foreground.getIntrinsicHeight(), selfBounds, overlayBounds);
                foreground.setBounds(overlayBounds);
            }
            // Drawn after super.draw so it appears on top of the children.
            foreground.draw(canvas);
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void drawableHotspotChanged(float x, float y) {
        super.drawableHotspotChanged(x, y);

        if (t != null) {
            t.setHotspot(x, y);
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (t != null && t.isStateful()) {
            t.setState(getDrawableState());
        }
    }

    @Override
    public Drawable getForeground() {
        return t;
    }

    @Override
    public int getForegroundGravity() {
        return w;
    }

    @Override
    public void jumpDrawablesToCurrentState() {
        super.jumpDrawablesToCurrentState();
        if (t != null) {
            t.jumpToCurrentState();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // OR keeps a pending recompute from being cancelled by a later unchanged layout.
        y |= changed;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        y = true;
    }

    @Override
    public void setForeground(Drawable drawable) {
        if (t != drawable) {
            if (t != null) {
                // Detach the old drawable so its invalidations and scheduled callbacks no longer
                // reach this view.
                t.setCallback(null);
                unscheduleDrawable(t);
            }
            t = drawable;
            // The new drawable has no bounds yet, so the next draw places it.
            y = true;
            if (drawable != null) {
                // Drawing is enabled only while a foreground exists.
                setWillNotDraw(false);
                drawable.setCallback(this);
                if (drawable.isStateful()) {
                    drawable.setState(getDrawableState());
                }
                if (w == Gravity.FILL) {
                    final Rect padding = new Rect();
                    drawable.getPadding(padding);
                }
            } else {
                setWillNotDraw(true);
            }
            requestLayout();
            invalidate();
        }
    }

    @Override
    public void setForegroundGravity(int gravity) {
        if (w != gravity) {
            // A gravity missing an axis gets START or TOP, e.g. CENTER_VERTICAL alone becomes
            // CENTER_VERTICAL|START.
            if ((gravity & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK) == 0) {
                gravity |= Gravity.START;
            }
            if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == 0) {
                gravity |= Gravity.TOP;
            }
            w = gravity;
            if (w == Gravity.FILL && t != null) {
                final Rect padding = new Rect();
                t.getPadding(padding);
            }
            requestLayout();
        }
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Needed so invalidations and scheduling from the foreground are accepted by this view.
        return super.verifyDrawable(who) || (who == t);
    }
}
