/*
 * Turns a Bitmap resource into a BitmapDrawable resource by wrapping it, lazily, with the
 * Resources supplied at construction.
 */
package unnamed;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * An {@link ResourceTranscoder} that converts {@link Bitmap Bitmaps} into {@link
 * android.graphics.drawable.BitmapDrawable BitmapDrawables}.
 */
public class BitmapDrawableTranscoder implements ResourceTranscoder<Bitmap, BitmapDrawable> {
  public final Resources resources;

  public BitmapDrawableTranscoder(Resources resources) {
    // Rejects null Resources up front rather than failing later at transcode time.
    Checks.requireNonNull(resources);
    this.resources = resources;
  }

  @Override
  public Resource2<BitmapDrawable> transcode(Resource2<Bitmap> toTranscode, Options options) {
    // The options argument is ignored.
    return LazyBitmapDrawableResource.obtain(resources, toTranscode);
  }
}
