/*
 * Casts an Object to the platform PlaybackState and returns its extras Bundle; any other type
 * throws ClassCastException.
 */
package unnamed;

import android.media.session.PlaybackState;
import android.os.Bundle;

public class PlaybackExtras {
    public static Bundle getExtras2(Object playbackState) {
        return ((PlaybackState) playbackState).getExtras();
    }

}
