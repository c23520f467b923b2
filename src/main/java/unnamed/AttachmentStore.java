package unnamed;

import android.graphics.Bitmap;

import com.dradenia.model.EDAttachment;

import java.util.ArrayList;
import java.util.List;

/**
 * What the screens hand each other in passing: the attachments being edited, previewed or waiting
 * to be saved, the map snapshot and its position for a new ticket, and the signed-in user's e-mail.
 */
public class AttachmentStore {
    /**
     * One list under the three names the screens use: the camera and the gallery add to it, the
     * ticket and audit screens count, save and clear it, the editor and the preview read it.
     */
    public static ArrayList<EDAttachment> attachmentList = new ArrayList<>();
    /**
     * These are aliases of attachmentList. Clear it or add to it, but never assign a new list to
     * one name, or the three stop sharing.
     */
    public static List<EDAttachment> attachments = attachmentList;
    public static ArrayList<EDAttachment> pendingAttachments = attachmentList;

    /**
     * Static, so these bitmaps stay in memory until a screen sets them to null.
     */
    public static Bitmap snapshot;
    public static Bitmap markedMapBitmap;
    public static String zoomLevel;
    public static String pointRef;
    public static Double latitude;
    public static Double longitude;
    public static Double myLatitude;
    public static Double myLongitude;
    public static Double targetLatitude;
    public static Double targetLongitude;
    public static double mapX;
    public static double mapY;
    public static double offsetX;
    public static double offsetY;
    public static double positionX;
    public static double positionY;
    public static String cachedFirstName;
    public static String cachedLastName;

    /** The signed-in user's e-mail (the user document's name), or null before login. */
    public static String getUserEmail() {
        UserDocumentStore user = SessionManager.getInstance().getCurrentUser();
        return user == null ? null : user.getUsername();
    }

    public static String getCurrentUserEmail() {
        return getUserEmail();
    }

    public static String getCurrentEmail() {
        return getUserEmail();
    }

    public static String currentUserEmail() {
        return getUserEmail();
    }

    public static String getEmail() {
        return getUserEmail();
    }
}
