/*
 * Republishes appcompat's seek bar styleable array and its attribute indexes as constants, so
 * callers read seek bar attributes through this class.
 */
package unnamed;

import androidx.appcompat.R;

/**
 * The seek bar's styleable attributes (appcompat's).
 */
public final class StyleableAttrs {
    /**
     * The index constants below are positions in this array, used on a TypedArray obtained with
     * it.
     */
    public static final int[] AppCompatSeekBar = R.styleable.AppCompatSeekBar;
    public static final int AppCompatSeekBar_android_thumb = R.styleable.AppCompatSeekBar_android_thumb;
    public static final int AppCompatSeekBar_tickMark = R.styleable.AppCompatSeekBar_tickMark;
    public static final int AppCompatSeekBar_tickMarkTint = R.styleable.AppCompatSeekBar_tickMarkTint;
    public static final int AppCompatSeekBar_tickMarkTintMode = R.styleable.AppCompatSeekBar_tickMarkTintMode;
}
