// Stand-in for the SVG renderer the file viewer loads SVG files with (no renderer is served here):
// it names the file on the ImageView and draws nothing.
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

public final class SvgLoader {
    private SvgLoader() {
    }

    public static void load(Context context, Uri uri, ImageView view) {
        view.setImageDrawable(null);
        view.setContentDescription(uri.getLastPathSegment());
    }
}
