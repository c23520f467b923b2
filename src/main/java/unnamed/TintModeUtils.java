/*
 * Translates an integer attribute value into a PorterDuff blending mode, returning the caller's
 * default for any value outside the six handled cases.
 */
package unnamed;

import android.graphics.PorterDuff;

/**
 * Maps a tintMode attribute value to its PorterDuff mode.
 */
public final class TintModeUtils {
    /**
     * For example, 14 gives MULTIPLY, while 0 or 7 give defaultMode.
     */
    public static PorterDuff.Mode parseTintMode(int value, PorterDuff.Mode defaultMode) {
        switch (value) {
            case 3: return PorterDuff.Mode.SRC_OVER;
            case 5: return PorterDuff.Mode.SRC_IN;
            case 9: return PorterDuff.Mode.SRC_ATOP;
            case 14: return PorterDuff.Mode.MULTIPLY;
            case 15: return PorterDuff.Mode.SCREEN;
            case 16: return PorterDuff.Mode.ADD;
            default: return defaultMode;
        }
    }
}
