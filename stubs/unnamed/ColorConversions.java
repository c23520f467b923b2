// Stand-in for androidx.databinding.adapters.Converters (the data-binding adapters are not served
// here) under the name unnamed/AttachmentItemBinding calls: a colour used where a drawable goes.
package unnamed;

import android.graphics.drawable.ColorDrawable;

public class ColorConversions {
    public static ColorDrawable toDrawable(int color) {
        return new ColorDrawable(color);
    }
}
