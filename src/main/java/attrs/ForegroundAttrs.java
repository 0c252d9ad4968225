package attrs;

import com.weldatia.R;

/**
 * The styleable of the foreground layout (com.google.android.material.internal.b_2) and the
 * indexes of its attributes, declared in res/values/attrs.xml.
 */
public final class ForegroundAttrs {
    public static final int[] ATTRS = R.styleable.ForegroundAttrs;
    public static final int FOREGROUND = R.styleable.ForegroundAttrs_android_foreground;
    public static final int GRAVITY = R.styleable.ForegroundAttrs_android_foregroundGravity;
    public static final int FILL_BOUNDS = R.styleable.ForegroundAttrs_foregroundInsidePadding;
}
