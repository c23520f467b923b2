// Stand-in for androidx.databinding.adapters.TextViewBindingAdapter (the data-binding adapters
// are not served here) under the name unnamed/AttachmentItemBinding calls: android:text, set only
// when it differs, so the cursor and spans of unchanged text stay.
package unnamed;

import android.text.TextUtils;
import android.widget.TextView;

public class TextBindings {
    public static void setText(TextView view, CharSequence text) {
        CharSequence old = view.getText();
        // Span-only changes are skipped here, unlike the library, which compares Spanned text with
        // equals().
        if (text == old || (text == null && old.length() == 0) || TextUtils.equals(text, old)) {
            return;
        }
        view.setText(text);
    }
}
