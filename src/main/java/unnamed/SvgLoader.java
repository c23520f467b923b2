package unnamed;

import android.content.Context;
import android.graphics.drawable.PictureDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.caverock.androidsvg.SVG;

import java.io.InputStream;

/**
 * Draws an SVG file into an ImageView as a picture; the view is switched to software drawing,
 * which pictures need.
 */
public final class SvgLoader {
    private SvgLoader() {
    }

    /**
     * A failure in opening the uri or in parsing the SVG leaves the view showing nothing instead
     * of throwing.
     */
    public static void load(Context context, Uri uri, ImageView view) {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            SVG svg = SVG.getFromInputStream(in);
            // Set only after parsing succeeds, so a failed open or parse leaves the layer type as
            // it was.
            view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            view.setImageDrawable(new PictureDrawable(svg.renderToPicture()));
        } catch (Exception e) {
            view.setImageDrawable(null);
        }
    }
}
