// Stand-in for androidx.databinding.adapters.ViewBindingAdapter (the data-binding adapters are
// not served here) under the name unnamed/AttachmentItemBinding calls: android:background.
package unnamed;

import android.graphics.drawable.Drawable;
import android.view.View;

public class BackgroundBindings {
    public static void setBackground(View view, Drawable drawable) {
        view.setBackground(drawable);
    }
}
