/*
 * Declares the callbacks an attachment screen can invoke: show photos from an index, report added,
 * renamed or changed attachments, resolve names, print, claim licenses and refresh cloud status.
 */
package unnamed;

import java.util.ArrayList;

// Callbacks for attachment events
public interface AttachmentEventListener {


    void showAttachments(ArrayList<String> photos, int index);

    void notifyAttachmentAdded(int adapterPosition, String name, String uri);

    void notifyChanged(String name);

    String resolveAttachmentName(String data);

    void claimProjectLicense(String projectId);

    void notifyAttachmentRenamed(String attachmentName, String data, int position);

    void showPrintDialog(String itemId, String type);

    void updateCloudStatusIcon();
}
