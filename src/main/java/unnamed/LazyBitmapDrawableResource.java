/*
 * Wraps a bitmap resource and builds a BitmapDrawable from it on each get, using the given
 * resources.
 */
package unnamed;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * A BitmapDrawable made from a bitmap resource only when it is asked for.
 */
public final class LazyBitmapDrawableResource implements Resource2<BitmapDrawable> {
    public final Resources resources;
    public final Resource2<Bitmap> bitmap;

    private LazyBitmapDrawableResource(Resources resources, Resource2<Bitmap> bitmap) {
        this.resources = resources;
        this.bitmap = bitmap;
    }

    public static Resource2<BitmapDrawable> obtain(Resources resources, Resource2<Bitmap> bitmap) {
        // A null bitmap resource yields null instead of a wrapper.
        return bitmap == null ? null : new LazyBitmapDrawableResource(resources, bitmap);
    }

    @Override
    public BitmapDrawable get() {
        // Each call makes a new drawable around the bitmap's current value.
        return new BitmapDrawable(resources, bitmap.get());
    }
}
