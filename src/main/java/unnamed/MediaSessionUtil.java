/*
 * Hides android.media.session types behind Object parameters. asSessionToken checks that a value
 * is a MediaSession.Token and returns it unchanged. QueueItemHelper casts to
 * MediaSession.QueueItem to read an item's id or description.
 */
package unnamed;

import android.media.session.MediaSession;

public class MediaSessionUtil {

    public static Object asSessionToken(Object sessionToken) {
        if (!(sessionToken instanceof MediaSession.Token)) {
            throw new IllegalArgumentException("token is not a valid MediaSession.Token"
                    + " object");
        }
        return sessionToken;
    }

    public static class QueueItemHelper {
        public static long getQueueItemId(Object queueItem) {
            // Any other type throws a ClassCastException here, with no check first.
            return ((MediaSession.QueueItem) queueItem).getQueueId();
        }

        public static Object getQueueItemDescription(Object queueItem) {
            return ((MediaSession.QueueItem) queueItem).getDescription();
        }
    }
}
