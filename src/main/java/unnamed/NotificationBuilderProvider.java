/*
 * Single-method interface that supplies a Notification.Builder to its caller.
 */
package unnamed;

import android.app.Notification;

public interface NotificationBuilderProvider {

	Notification.Builder createBuilder();
}
