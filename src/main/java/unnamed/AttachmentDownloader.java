/*
 * Runs on its own thread, reading the ticket document from the project's database and taking the
 * ids listed under its content's "attachments". For the first two ids that lead to a document with
 * files, it decodes that document's first file into a bitmap. Each bitmap is handed to its
 * ImageView through view.post, so the view is set on the thread that owns it.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.couchbase.lite.Attachment;
import com.couchbase.lite.Database;
import com.couchbase.lite.Document;

import java.util.List;
import java.util.Map;

/** Shows the first two photos of a ticket (the attachment documents named in its content) in a dashboard row. */
public class AttachmentDownloader extends Thread {
    private final String projectId;
    private final String ticketId;
    private final ImageView[] views;

    public AttachmentDownloader(String projectId, String ticketId, ImageView first, ImageView second) {
        this.projectId = projectId;
        this.ticketId = ticketId;
        this.views = new ImageView[]{first, second};
    }

    @Override
    public void run() {
        try {
            Database db = AppConfig.getInstance().findProject(projectId).getDatabase();
            List<String> ids = (List<String>) ((Map<String, Object>) db.getExistingDocument(ticketId).getProperty("content")).get("attachments");
            // Stops at two views or at the end of the id list, whichever comes first. Views pair
            // with ids by index, so an id whose document is missing or has no files leaves its own
            // view unchanged and does not shift the others.
            for (int i = 0; i < views.length && i < ids.size(); i++) {
                Document doc = db.getExistingDocument(ids.get(i));
                List<Attachment> files = doc == null ? null : doc.getCurrentRevision().getAttachments();
                if (files == null || files.isEmpty()) continue;
                final Bitmap bitmap = BitmapFactory.decodeStream(files.get(0).getContent());
                final ImageView view = views[i];
                view.post(() -> view.setImageBitmap(bitmap));
            }
        } catch (Exception e) {
            // a ticket without photos, or not on this device, keeps its placeholders
        }
    }
}
