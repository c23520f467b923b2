/*
 * Adds a tick-mark drawable to the base seek bar helper. loadFromAttributes reads the thumb, the
 * tick mark and its tint from styled attributes. setTickMark attaches the drawable to the seek bar
 * as its callback, and applyTickMarkTint wraps and tints it. The other public methods keep the
 * drawable's state in step with the seek bar, and drawTickMarks draws one mark at each progress
 * step.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

import androidx.appcompat.widget.TintTypedArray;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.ViewCompat;

public class SeekBarTintHelper extends SeekBarHelperBase {
    public final SeekBar seekBar;

    public Drawable tickMark;
    public ColorStateList tickMarkTintList = null;
    public PorterDuff.Mode tickMarkTintMode = null;
    /**
     * Each tint setting is applied only when its flag is set, so an attribute that is present but
     * resolves to null still counts as set.
     */
    public boolean hasTickMarkTint = false;
    public boolean hasTickMarkTintMode = false;

    public SeekBarTintHelper(SeekBar view) {
        super(view);
        seekBar = view;
    }

    @Override
    public void loadFromAttributes(AttributeSet attrs, int defStyleAttr) {
        super.loadFromAttributes(attrs, defStyleAttr);

        TintTypedArray typedArray = TintTypedArray.obtainStyledAttributes(seekBar.getContext(), attrs,
                StyleableAttrs.AppCompatSeekBar, defStyleAttr, 0);

        // The current thumb is replaced only when the attribute yields a drawable.
        final Drawable thumb = typedArray.getDrawableIfKnown(StyleableAttrs.AppCompatSeekBar_android_thumb);
        if (thumb != null) {
            seekBar.setThumb(thumb);
        }

        // setTickMark runs before the tint flags are read from this typed array, so the tint is
        // applied again at the end of this method.
        setTickMark(typedArray.getDrawable(StyleableAttrs.AppCompatSeekBar_tickMark));

        if (typedArray.hasValue(StyleableAttrs.AppCompatSeekBar_tickMarkTintMode)) {
            tickMarkTintMode = TintModeUtils.parseTintMode(typedArray.getInt(
                    StyleableAttrs.AppCompatSeekBar_tickMarkTintMode, -1), tickMarkTintMode);
            hasTickMarkTintMode = true;
        }

        if (typedArray.hasValue(StyleableAttrs.AppCompatSeekBar_tickMarkTint)) {
            tickMarkTintList = typedArray.getColorStateList(StyleableAttrs.AppCompatSeekBar_tickMarkTint);
            hasTickMarkTint = true;
        }

        typedArray.recycle();

        applyTickMarkTint();
    }

    public void setTickMark(final Drawable tickMark) {
        // Detaching the old drawable stops it from invalidating the seek bar after it is replaced.
        if (this.tickMark != null) {
            this.tickMark.setCallback(null);
        }

        this.tickMark = tickMark;
        if (tickMark != null) {
            tickMark.setCallback(seekBar);
            DrawableCompat.setLayoutDirection(tickMark, ViewCompat.getLayoutDirection(seekBar));
            if (tickMark.isStateful()) {
                tickMark.setState(seekBar.getDrawableState());
            }
            applyTickMarkTint();
        }
        seekBar.invalidate();
    }

    public final void applyTickMarkTint() {
        if (tickMark != null && (hasTickMarkTint || hasTickMarkTintMode)) {
            // mutate keeps the tint from reaching other drawables that share the same constant
            // state. The field then holds the wrapper, and later calls act on that wrapper.
            tickMark = DrawableCompat.wrap(tickMark.mutate());

            if (hasTickMarkTint) {
                DrawableCompat.setTintList(tickMark, tickMarkTintList);
            }

            if (hasTickMarkTintMode) {
                DrawableCompat.setTintMode(tickMark, tickMarkTintMode);
            }

            // A tint list picks its color by state, so the state is set again after tinting.
            if (tickMark.isStateful()) {
                tickMark.setState(seekBar.getDrawableState());
            }
        }
    }

    public void refreshDrawableState() {
        final Drawable tickMark = this.tickMark;
        // The seek bar is redrawn only when setState reports a change.
        if (tickMark != null && tickMark.isStateful()
                && tickMark.setState(seekBar.getDrawableState())) {
            seekBar.invalidateDrawable(tickMark);
        }
    }

    public void jumpToCurrentState() {
        final Drawable tickMark = this.tickMark;
        if (tickMark != null) {
            tickMark.jumpToCurrentState();
        }
    }

    public void drawTickMarks(final Canvas canvas) {
        if (tickMark != null) {
            final int count = seekBar.getMax();
            if (count > 1) {
                final int w = tickMark.getIntrinsicWidth();
                final int h = tickMark.getIntrinsicHeight();
                // A negative intrinsic size, which means the drawable has none, gives a 2x2 mark.
                // A 10-pixel width gives bounds -5..5, centred on the origin.
                final int halfW = w >= 0 ? w / 2 : 1;
                final int halfH = h >= 0 ? h / 2 : 1;
                tickMark.setBounds(-halfW, -halfH, halfW, halfH);

                // Example: width 220, paddings 10 each, max 4 gives 50-pixel spacing. The loop
                // then draws count + 1 = 5 marks at 0, 50, ..., 200 from the left padding, centred
                // vertically.
                final float spacing = (float)(seekBar.getWidth() - seekBar.getPaddingLeft()
                        - seekBar.getPaddingRight()) / count;
                // Restoring to the saved count undoes the translations made in the loop.
                final int saveCount = canvas.save();
                canvas.translate(seekBar.getPaddingLeft(), seekBar.getHeight() / 2);
                for (int i = 0; i <= count; i++) {
                    tickMark.draw(canvas);
                    canvas.translate(spacing, 0);
                }
                canvas.restoreToCount(saveCount);
            }
        }
    }
}
