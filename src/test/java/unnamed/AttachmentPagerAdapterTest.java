/*
 * Drives the attachment pages with two PDF documents. One has a name with a parent-directory step
 * and one has a plain name. After each openDocument call the test checks the file system and the
 * next started activity.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;

import com.dradenia.model.EDAttachment;
import com.dradenia.model.ticket.EDDocAttachment;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A document page writes its bytes to the documents folder and opens them, but never outside that folder. */
@RunWith(RobolectricTestRunner.class)
public class AttachmentPagerAdapterTest {
    /**
     * Wraps a PDF document in an attachment of type document; the content is the eight bytes of
     * the %PDF-1.4 header string.
     */
    static EDAttachment document(String name) {
        EDDocAttachment doc = new EDDocAttachment();
        doc.setDocName(name);
        doc.setMimeType("application/pdf");
        doc.setDocumentContent("%PDF-1.4".getBytes());
        return new EDAttachment("document", "cloud", doc);
    }

    @Test
    public void aDocumentOpensFromTheDocumentsFolderOnly() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File docs = activity.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
        AttachmentPagerAdapter pages = new AttachmentPagerAdapter(activity, List.of(document("../escape"), document("plan")));

        // The name ../escape would resolve beside the documents folder, so the test expects no
        // file there and no viewer started.
        pages.openDocument(0);
        assertFalse(new File(docs.getParentFile(), "escape.pdf").exists());
        assertNull(shadowOf(activity).getNextStartedActivity());

        pages.openDocument(1);
        // The written file holds exactly the eight content bytes, and the view intent carries the
        // document's mime type.
        assertEquals(8, new File(docs, "plan.pdf").length());
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals("application/pdf", view.getType());
    }
}
