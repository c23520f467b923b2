/*
 * Shows a list of attachments as swipeable pages: image attachments become zoomable bitmaps, and
 * document attachments become a tappable text view. Tapping a document writes its bytes into the
 * app's external documents folder, once the resolved path is confirmed to lie inside that folder,
 * then hands the file to another app through a content URI. Each page view serves as its own key
 * object, and pages are rebuilt whenever the pager asks for their positions.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.viewpager.widget.PagerAdapter;

import com.dradenia.customviews.ZoomImageView;
import com.dradenia.edcontrols.R;
import com.dradenia.model.EDAttachment;
import com.dradenia.model.ticket.EDDocAttachment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class AttachmentPagerAdapter extends PagerAdapter {

    // Declare Variables
    public Context context;
    public LayoutInflater inflater;
    public List<EDAttachment> attachments;

    public AttachmentPagerAdapter(Context context, List<EDAttachment> attachments) {
        this.context = context;
        this.attachments = attachments;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Finds the image by its structure, as the first child of the page's first child, and does
     * nothing when the view is null or holds no ZoomImageView there, as with document pages.
     */
    public void resetZoom(View view) {
        if (view != null) {
            RelativeLayout layout = (RelativeLayout) view;
            if (layout.getChildAt(0) instanceof FrameLayout && (((FrameLayout) layout.getChildAt(0)).getChildAt(0) instanceof ZoomImageView))
                ((ZoomImageView) ((FrameLayout) layout.getChildAt(0)).getChildAt(0)).resetZoom();
        }
    }

    @Override
    public int getCount() {
        return attachments.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Returning -2, the value of PagerAdapter.POSITION_NONE, makes the pager drop and re-create
     * every page on notifyDataSetChanged, so edits to the attachments list show up.
     */
    @Override
    public int getItemPosition(Object object) {
        return -2;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ZoomImageView zoomImageView;

        View itemView;
        itemView = inflater.inflate(R.layout.photo_slide_show_layout, container, false);
        // Tags the page with its position so code that holds the pager can find that page's view.
        itemView.setTag(position);
        FrameLayout frameLayout = (FrameLayout) itemView.findViewById(R.id.photoSlideShow_frameLayout);
        TextView textView = (TextView) itemView.findViewById(R.id.photoSlideShow_UnsupportedFile_textView);
        // The attachment type is matched exactly; any type other than "image" or "document" leaves
        // both views as the layout defines them.
        if (this.attachments.get(position).getAttachmentType().equals("image")) {
            frameLayout.setVisibility(View.VISIBLE);
            textView.setVisibility(View.GONE);
            zoomImageView = new ZoomImageView(context);
            // Wrapping the bitmap with the context's resources gives the drawable the display's
            // density.
            BitmapDrawable bmpDrawable = new BitmapDrawable(context.getResources(), attachments.get(position).getPhotoBitmap());
            zoomImageView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            zoomImageView.setImageDrawable(bmpDrawable);
            zoomImageView.setAdjustViewBounds(true);
            zoomImageView.setDrawingCacheEnabled(true);
            zoomImageView.getDrawingCache();
            frameLayout.addView(zoomImageView);
        } else if (this.attachments.get(position).getAttachmentType().equals("document")) {
            frameLayout.setVisibility(View.GONE);
            textView.setVisibility(View.VISIBLE);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is captured per page, so each listener opens its own
                    // attachment.
                    openDocument(position);
                }
            });
        }
        // The same view that is added is returned, which is what lets isViewFromObject match it by
        // identity.
        container.addView(itemView);
        return itemView;
    }

    public final void openDocument(int position) {
        try {
            EDDocAttachment edDocAttachment = this.attachments.get(position).getDocument();
            // The file name is the document name plus an extension looked up from its MIME type.
            String fileNameWithExt = edDocAttachment.getDocName() + AppUtils.getInstance().getExtensionForMimeType(edDocAttachment.getMimeType());
            File docsDir = context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
            File mFile = new File(docsDir, fileNameWithExt);
            // When no external documents folder is available, the check is made against the
            // process's working directory instead; any name that resolves outside the folder ends
            // the method without writing.
            if (!isInsideFolder(docsDir != null ? docsDir : new File("").getAbsoluteFile(), mFile)) {
                return;
            }
            if (!mFile.exists()) {
                try {
                    mFile.createNewFile();
                } catch (IOException e) {
                    e.getMessage();
                }
            }
            // Opening the stream replaces any earlier contents, so each tap rewrites the file with
            // the current bytes.
            FileOutputStream oStream = new FileOutputStream(mFile);
            oStream.write(edDocAttachment.getDocumentContent());
            oStream.close();
            openFile(mFile);
        }catch (Exception e) {
            e.getMessage();
        }
    }
    /**
     * Canonical paths resolve ".." and links before comparing, and the trailing separator stops a
     * sibling from matching: with folder "/a/docs", "/a/docs2/x" fails while "/a/docs/x" passes.
     */
    private static boolean isInsideFolder(File folder, File file) throws IOException {
        String folderPath = folder.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        String prefix = folderPath.endsWith(File.separator) ? folderPath : folderPath + File.separator;
        return filePath.startsWith(prefix);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Page roots are expected to be RelativeLayouts, the same cast resetZoom makes.
        container.removeView((RelativeLayout) object);
    }

    public final void openFile(File file) {
        try {
            if(file.exists()) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                Uri uri = FileProvider.getUriForFile(context, "com.dradenia.edcontrols.provider", file);
                // Names are matched with contains, so ".docx" must be tested before ".doc" and
                // ".xlsx" before ".xls"; "r.docx" would otherwise also match ".doc".
                if (file.getName().contains(".pdf")) {
                    intent.setDataAndType(uri, "application/pdf");
                } else if (file.getName().contains(".docx")) {
                    intent.setDataAndType(uri, "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
                } else if (file.getName().contains(".doc")) {
                    intent.setDataAndType(uri, "application/msword");
                } else if (file.getName().contains(".xlsx")) {
                    intent.setDataAndType(uri, "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
                } else if (file.getName().contains(".xls")) {
                    intent.setDataAndType(uri, "application/vnd.ms-excel");
                }

                // The receiving app is allowed to read the content URI only through this grant.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                context.startActivity(intent);
            } else {
                Toast.makeText(context, "File Not Found", Toast.LENGTH_SHORT).show();
            }
        }catch (ActivityNotFoundException e){
            // When no installed app handles the intent, a dialog is shown for the file instead.
            DialogHelper.getInstance().showPlayStoreDialog(context, file);
        }catch (Exception e) {
           e.printStackTrace();
        }
    }
}
