/*
 * A LinearLayoutCompat that draws one optional foreground drawable over its children after the
 * normal draw pass. The drawable and its gravity come from XML attributes or from the setters.
 * onLayout, onSizeChanged and setForeground mark the bounds as stale, and draw recomputes them
 * with Gravity.apply only while that flag is set. State, hotspot and jump-to-current-state events
 * are passed on to the drawable so it reacts as a view background does, and verifyDrawable lets it
 * schedule its own invalidations.
 */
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

import com.weldatia.R;

public class ForegroundLinearLayout extends LinearLayoutCompat {

    /**
     * Both rectangles are reused between draws: selfBounds holds the container rectangle and
     * overlayBounds receives the placed result.
     */
    private final Rect selfBounds = new Rect();
    private final Rect overlayBounds = new Rect();
    private int foregroundGravity = Gravity.FILL;
    /**
     * When true, draw places the foreground against the full view size; when false, the rectangle
     * is inset by the padding on each side.
     */
    protected boolean foregroundInsidePadding = true;
    /**
     * Set by layout, size and drawable changes, and cleared by draw once the bounds have been
     * recomputed.
     */
    boolean foregroundBoundsChanged = false;

    private Drawable foreground;

    public ForegroundLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ForegroundLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.ForegroundLinearLayout, defStyleAttr, 0);
        // Keeps the FILL default when the attribute is absent. The value is stored directly, so
        // the START/TOP completion done in setForegroundGravity does not apply here.
        foregroundGravity = a.getInt(R.styleable.ForegroundLinearLayout_android_foregroundGravity, foregroundGravity);

        final Drawable d = a.getDrawable(R.styleable.ForegroundLinearLayout_android_foreground);
        if (d != null) {
            // This only marks the bounds stale. Draw reads foregroundInsidePadding later, so
            // assigning that flag below still affects placement.
            setForeground(d);
        }

        foregroundInsidePadding = a.getBoolean(R.styleable.ForegroundLinearLayout_foregroundInsidePadding, true);
        a.recycle();
    }

    @Override
    public void draw(Canvas canvas) {
        // Children and background are drawn first so the foreground lands on top of them.
        super.draw(canvas);

        if (foreground != null) {
            if (foregroundBoundsChanged) {
                foregroundBoundsChanged = false;

                // Width and height are in the view's own coordinates, so the rectangle starts at
                // 0,0 wherever the parent placed the view.
                final int width = getRight() - getLeft();
                final int height = getBottom() - getTop();

                if (foregroundInsidePadding) {
                    selfBounds.set(0, 0, width, height);
                } else {
                    selfBounds.set(getPaddingLeft(), getPaddingTop(), width - getPaddingRight(), height - getPaddingBottom());
                }

                // FILL stretches the drawable to the whole rectangle. For example, with CENTER, a
                // 40x40 intrinsic size inside 200x100 gives overlayBounds of 80,30 to 120,70.
                Gravity.apply(foregroundGravity, foreground.getIntrinsicWidth(), foreground.getIntrinsicHeight(), selfBounds, overlayBounds);
                foreground.setBounds(overlayBounds);
            }
            foreground.draw(canvas);
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void drawableHotspotChanged(float x, float y) {
        super.drawableHotspotChanged(x, y);

        if (foreground != null) {
            // Hotspot coordinates position touch effects such as ripples on drawables that support
            // them.
            foreground.setHotspot(x, y);
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (foreground != null && foreground.isStateful()) {
            // Copies the view's pressed, focused and other states so a state-list foreground shows
            // the matching image.
            foreground.setState(getDrawableState());
        }
    }

    @Override
    public Drawable getForeground() {
        return foreground;
    }

    @Override
    public int getForegroundGravity() {
        return foregroundGravity;
    }

    @Override
    public void jumpDrawablesToCurrentState() {
        super.jumpDrawablesToCurrentState();
        if (foreground != null) {
            foreground.jumpToCurrentState();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // OR-ing keeps a recompute that is still pending from an earlier size or drawable change,
        // even when this layout pass reports no change.
        foregroundBoundsChanged |= changed;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A size change always needs new bounds, even if onLayout later runs with changed set to
        // false.
        foregroundBoundsChanged = true;
    }

    @Override
    public void setForeground(Drawable drawable) {
        // Setting the same instance again does nothing, so the callback and state are not
        // reapplied.
        if (foreground != drawable) {
            if (foreground != null) {
                foreground.setCallback(null);
                // Detaching the old drawable stops its animation callbacks from reaching this
                // view.
                unscheduleDrawable(foreground);
            }
            foreground = drawable;
            // The new drawable has no bounds yet, so the next draw places it.
            foregroundBoundsChanged = true;
            if (drawable != null) {
                // Turning off willNotDraw lets the overridden draw paint the foreground. It is
                // switched back on when the foreground is cleared.
                setWillNotDraw(false);
                drawable.setCallback(this);
                if (drawable.isStateful()) {
                    drawable.setState(getDrawableState());
                }
                if (foregroundGravity == Gravity.FILL) {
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
        if (foregroundGravity != gravity) {
            // Missing axes are filled in. For example, CENTER_VERTICAL alone becomes
            // CENTER_VERTICAL|START, and 0 becomes START|TOP.
            if ((gravity & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK) == 0) {
                gravity |= Gravity.START;
            }
            if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == 0) {
                gravity |= Gravity.TOP;
            }
            foregroundGravity = gravity;
            if (foregroundGravity == Gravity.FILL && foreground != null) {
                final Rect padding = new Rect();
                foreground.getPadding(padding);
            }
            requestLayout();
        }
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Accepts invalidations and scheduled frames coming from the foreground as well as the
        // inherited drawables.
        return super.verifyDrawable(who) || (who == foreground);
    }
}
