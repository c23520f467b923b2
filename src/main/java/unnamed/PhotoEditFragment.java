/*
 * Shows the attachment at currentIndex either as an editable photo canvas or, for documents, as a
 * placeholder that exports the file and opens it in another app. When the view is created,
 * initViews looks up the widgets, wires the listeners, builds one PageItem per entry of
 * AttachmentStore.attachments and shows the current page. Clicks on the tool buttons come back to
 * onClick, which changes the color, stroke thickness or text labels on the current page's
 * PhotoEditView and remembers paintColor and thickness so later pages get the same settings.
 * saveEdits writes each canvas's drawing cache back into the attachment at the same index, so
 * pages and attachments must stay aligned one to one.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.dradenia.attachmenteditor.EDAttachmentEditorActivity;
import com.dradenia.customviews.PhotoEditView;
import com.dradenia.edcontrols.R;
import com.dradenia.model.EDAttachment;
import com.dradenia.model.ticket.EDDocAttachment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class PhotoEditFragment extends Fragment implements View.OnClickListener {

    /**
     * Holds the widgets looked up once from the inflated layout so the rest of the fragment can
     * reach them without repeated findViewById calls; the eraser and selected-color entries are
     * ImageViews even though their ids end in radioButton, so they must not be cast to
     * RadioButton.
     */
    public class EditViews {
        public RadioGroup colorGroup, penBrushGroup;
        public ImageView selectedColorImage, eraserImage;

        public LinearLayout colorOptionsLayout, optionsLayout;

        public RadioButton redButton, greenButton, blueButton, yellowButton, greyButton, blackButton, whiteButton, addTextButton, penButton, brushButton;

        public RelativeLayout photoContainer;

        public TextView unsupportedText;

        public EditViews(View view) {
            colorGroup = (RadioGroup) view.findViewById(R.id.fragment_attachment_photoEdit_colorOprions_radioGroup);
            penBrushGroup = (RadioGroup) view.findViewById(R.id.fragment_attachment_photoEdit_penBrushAndText_radioGroup);

            selectedColorImage = (ImageView) view.findViewById(R.id.fragment_attachment_photoEdit_selectedColor_radioButton);

            colorOptionsLayout = (LinearLayout) view.findViewById(R.id.fragment_attachment_photoEdit_colorOptions_container);

            redButton = (RadioButton) view.findViewById(R.id.fragment_attachment_photoEdit_colorRed_radioButton);
            greenButton = (RadioButton) view.findViewById(R.id.fragment_attachment_photoEdit_colorGreen_radioButton);
            blueButton = (RadioButton) view.findViewById(R.id.fragment_attachment_photoEdit_colorBlue_radioButton);
            yellowButton = (RadioButton) view.findViewById(R.id.fragment_attachment_photoEdit_colorYellow_radioButton);
            greyButton = (RadioButton) view.findViewById(R.id.fragment_attachment_photoEdit_colorGrey_radioButton);
            blackButton = (RadioButton) view.findViewById(R.id.fragment_attachment_photoEdit_colorBlack_radioButton);
            whiteButton = (RadioButton) view.findViewById(R.id.fragment_attachment_photoEdit_colorWhite_radioButton);
            addTextButton = (RadioButton) view.findViewById(R.id.fragment_attachment_photoEdit_addTextOption_radioButton);

            penButton = (RadioButton) view.findViewById(R.id.fragment_attachment_photoEdit_penOption_radioButton);
            brushButton = (RadioButton) view.findViewById(R.id.fragment_attachment_photoEdit_brushOption_radioButton);
            eraserImage = (ImageView) view.findViewById(R.id.fragment_attachment_photoEdit_eraserOption_radioButton);

            photoContainer = (RelativeLayout) view.findViewById(R.id.fragment_attachment_photoEdit_photo_container);

            optionsLayout = (LinearLayout) view.findViewById(R.id.fragment_attachment_photoEditOptions_container);

            unsupportedText = (TextView) view.findViewById(R.id.fragment_attachment_editing_UnsupportedFile_textView);
        }
    }

    /**
     * One page per attachment: type is "image", "PDF" or "NOTPDF", and view is a PhotoEditView
     * only for "image" pages and null for the other two, so any code that calls getView() must
     * first know the page is an image.
     */
    public class PageItem {
        public final String type;
        public final PhotoEditView view;

        public PageItem(String type, PhotoEditView view) {
            this.type = type;
            this.view = view;
        }

        public String getType() {
            return type;
        }

        public PhotoEditView getView() {
            return view;
        }
    }

    /**
     * Index into both pages and AttachmentStore.attachments; setCurrentIndex must run before
     * onCreateView for the first page shown to use it.
     */
    public int currentIndex;
    public EditViews views;
    public List<PageItem> pages;
    /**
     * Last chosen color and stroke width, reapplied by showPhotoEditor to each page's view;
     * thickness starts at 10 and is later set from the button tags 4, 7 or 13.
     */
    public int paintColor = Color.RED, thickness = 10;
    public Animation popOutAnimation, popInAnimation;
    public Dialog textDialog;
    public AlertDialog alertDialog;
    /**
     * Tablet text dialog size in pixels, set in onCreateView and updated on rotation.
     */
    public int dialogWidth, dialogHeight;

    /**
     * Shown for document pages: hides the canvas and the tool row, shows the unsupported-file text
     * and turns editing off in the host activity. The host activity must be an
     * EDAttachmentEditorActivity and must hold an AttachmentViewerFragment in its container,
     * because both casts are unchecked.
     */
    public final void showViewer() {
        if (views.photoContainer == null)
            return;

        views.photoContainer.removeAllViews();
        views.photoContainer.removeAllViewsInLayout();
        views.optionsLayout.setVisibility(View.GONE);
        views.photoContainer.setVisibility(View.GONE);
        views.unsupportedText.setVisibility(View.VISIBLE);

        // Keeps the viewer fragment's index and arrows in step with this fragment's currentIndex.
        AttachmentViewerFragment fragment = (AttachmentViewerFragment) (getActivity()).getSupportFragmentManager().findFragmentById(R.id.activity_attachment_viewer_container_frameLayout);
        fragment.setIndexSilently(currentIndex);
        fragment.updateArrowVisibility();

        ((EDAttachmentEditorActivity) getActivity()).setEditingEnabled(false);

        // Tapping the placeholder text writes the document out and opens it with exportDocument.
        views.unsupportedText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exportDocument();
            }
        });
    }

    /**
     * Shown for image pages: empties the container, turns editing on and attaches the current
     * page's PhotoEditView. Each page owns its own view, so the remembered color, thickness and
     * paint state are pushed into it here; otherwise a page would keep whatever settings it had
     * when last shown.
     */
    public final void showPhotoEditor() {
        if (views.photoContainer == null)
            return;

        // A view can have only one parent, so the previous page's canvas is removed before the new
        // one is added.
        views.photoContainer.removeAllViews();
        views.photoContainer.removeAllViewsInLayout();

        AttachmentViewerFragment fragment = (AttachmentViewerFragment) (getActivity()).getSupportFragmentManager().findFragmentById(R.id.activity_attachment_viewer_container_frameLayout);
        fragment.setIndexSilently(currentIndex);

        fragment.updateArrowVisibility();

        views.unsupportedText.setVisibility(View.GONE);

        views.photoContainer.setVisibility(View.VISIBLE);
        views.optionsLayout.setVisibility(View.VISIBLE);

        ((EDAttachmentEditorActivity) getActivity()).setEditingEnabled(true);

        PhotoEditView view = pages.get(currentIndex).getView();

        // Drawing is on only while the pen or the brush is checked, so a page opened after the
        // text tool was used does not start in paint mode.
        view.setEnablePaint(views.penButton.isChecked() || views.brushButton.isChecked());
        view.setPaintColor(paintColor);
        view.setThickness(thickness);

        views.photoContainer.addView(view);
    }

    /**
     * Rebuilds pages from AttachmentStore.attachments in the same order. Attachments whose type is
     * neither "image" nor "document" get no page, which would shift every later index relative to
     * the attachment list, so the index alignment used by saveEdits and exportDocument holds only
     * when every attachment is one of those two types.
     */
    public final void buildPages() {
        pages = new ArrayList<>();

        for (EDAttachment attachment : AttachmentStore.attachments) {
            if (attachment.getAttachmentType().equals("image")) {
                PhotoEditView photoView = createPage(attachment.getPhotoBitmap());

                pages.add(new PageItem("image", photoView));

            } else if (attachment.getAttachmentType().equals("document")) {
                // PDFs and other documents get different type strings, but showCurrentPage treats
                // both the same way, as non-image pages.
                if (attachment.getDocument().getMimeType().equals("application/pdf"))
                    pages.add(new PageItem("PDF", null));
                else
                    pages.add(new PageItem("NOTPDF", null));
            }
        }
    }

    /**
     * Picks the editor or the viewer by page type; it needs a non-empty pages list and
     * currentIndex within range, or get throws.
     */
    public void showCurrentPage() {
        if (pages.get(currentIndex).getType().equals("image")) showPhotoEditor();
        else showViewer();
    }

    /**
     * Tablets get an AlertDialog sized to dialogWidth by dialogHeight, and phones get a
     * full-screen Dialog in the app theme. In both branches the window size and the view setup are
     * applied after show() so they act on the created window and its inflated content, and the
     * keyboard is then set to stay hidden until the text field is tapped.
     */
    public void showAddTextDialog() {
        if (AppUtils.getInstance().isTablet(getActivity())) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setView(getActivity().getLayoutInflater().inflate(R.layout.photo_edit_add_text_dialog, null));
            builder.setCancelable(false);

            alertDialog = builder.create();
            alertDialog.show();
            alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            alertDialog.getWindow().setLayout(dialogWidth, dialogHeight);
            setupAddTextDialog(alertDialog);
            alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        } else {
            textDialog = new Dialog(getActivity(), R.style.AppTheme);
            textDialog.setContentView(R.layout.photo_edit_add_text_dialog);
            textDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

            // setStatusBarColor exists only from API 21 (Lollipop), so older devices keep the
            // default status bar.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                textDialog.getWindow().setStatusBarColor(getResources().getColor(R.color.status_bar_color));
            }

            textDialog.show();
            setupAddTextDialog(textDialog);
            textDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
    }

    /**
     * Writes the current attachment's document bytes to the app's external Documents directory
     * under its name plus the extension for its MIME type, then opens that file. FileOutputStream
     * truncates an existing file, so a second export replaces the earlier copy instead of
     * appending to it.
     */
    public final void exportDocument() {
        try {
            EDDocAttachment attachment = AttachmentStore.attachments.get(currentIndex).getDocument();
            String fileName = attachment.getDocName() + AppUtils.getInstance().getExtensionForMimeType(attachment.getMimeType());

            File file = new File(Objects.requireNonNull(getContext()).getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), fileName);

            if (!file.exists()) {
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.getMessage();
                }
            }

            FileOutputStream outputStream = new FileOutputStream(file);
            outputStream.write(attachment.getDocumentContent());
            outputStream.close();

            openFile(file);

        } catch (Exception ex) {
            ex.getMessage();
        }
    }

    /**
     * Copies the drawing cache of each image page into the attachment at the same index, so
     * annotations become the attachment's photo bitmap; pages whose cache is null are skipped and
     * keep their old bitmap.
     */
    public void saveEdits() {
        for (int i = 0; i < pages.size(); i++) {
            if (pages.get(i).getType().equals("image") && pages.get(i).getView().getDrawingCache() != null)
                AttachmentStore.attachments.get(i).setPhotoBitmap(Bitmap.createBitmap(pages.get(i).getView().getDrawingCache()));
        }
    }

    /**
     * Plays the close animation while the whole window ignores touches, then after 500 ms hides
     * the palette and accepts touches again, so taps cannot land on the palette while it is still
     * animating.
     */
    public void hidePaletteAnimated() {
        views.colorOptionsLayout.startAnimation(popInAnimation);

        // Block touches while the palette animates out
        getActivity().getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        views.colorOptionsLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                views.colorOptionsLayout.setVisibility(View.GONE);
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            }
        }, 500);
    }

    /**
     * Clears the touch block first in case a hide is still pending, then shows the palette and
     * plays its open animation.
     */
    public void showPalette() {
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        views.colorOptionsLayout.setVisibility(View.VISIBLE);
        views.colorOptionsLayout.startAnimation(popOutAnimation);
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; setupListeners registers this fragment only on the color, text,
        // pen, brush, eraser and selected-color views. Every branch except the palette toggle
        // works on the current page's PhotoEditView, so it expects currentIndex to point at an
        // image page, which holds while the tool row is visible only for images.
        switch (v.getId()) {
            //region C  O  L  O  R  T  O  O  L  S
            case R.id.fragment_attachment_photoEdit_selectedColor_radioButton:
                // The selected-color swatch toggles the palette open or closed.
                if (views.colorOptionsLayout.getVisibility() == View.VISIBLE) {
                    hidePaletteAnimated();
                } else {
                    showPalette();
                }
                break;

            // Each color button checks itself, sets the paint color from its tag, shows the
            // matching swatch and closes the palette.
            case R.id.fragment_attachment_photoEdit_colorYellow_radioButton:
                selectColor(v);
                views.selectedColorImage.setImageResource(R.drawable.yellowselected);
                hidePaletteAnimated();
                break;

            case R.id.fragment_attachment_photoEdit_colorWhite_radioButton:
                selectColor(v);
                views.selectedColorImage.setImageResource(R.drawable.whiteselected);
                hidePaletteAnimated();
                break;

            case R.id.fragment_attachment_photoEdit_colorBlack_radioButton:
                selectColor(v);
                views.selectedColorImage.setImageResource(R.drawable.blackselected);
                hidePaletteAnimated();
                break;

            case R.id.fragment_attachment_photoEdit_colorGrey_radioButton:
                selectColor(v);
                views.selectedColorImage.setImageResource(R.drawable.greyselected);
                hidePaletteAnimated();
                break;

            case R.id.fragment_attachment_photoEdit_colorBlue_radioButton:
                selectColor(v);
                views.selectedColorImage.setImageResource(R.drawable.blueselected);
                hidePaletteAnimated();
                break;

            case R.id.fragment_attachment_photoEdit_colorGreen_radioButton:
                selectColor(v);
                views.selectedColorImage.setImageResource(R.drawable.greenselected);
                hidePaletteAnimated();
                break;

            case R.id.fragment_attachment_photoEdit_colorRed_radioButton:
                selectColor(v);
                views.selectedColorImage.setImageResource(R.drawable.redselected);
                hidePaletteAnimated();
                break;

            // Pen and brush differ only in their tag thickness (7 and 13) and both turn painting
            // back on after the text tool turned it off.
            case R.id.fragment_attachment_photoEdit_penOption_radioButton:
                selectThickness(v);
                pages.get(currentIndex).getView().setEnablePaint(true);
                break;

            case R.id.fragment_attachment_photoEdit_eraserOption_radioButton:
                // Clears the current page's whole drawing instead of switching to an erase stroke.
                pages.get(currentIndex).getView().clearDrawing();
                break;

            case R.id.fragment_attachment_photoEdit_brushOption_radioButton:
                selectThickness(v);
                pages.get(currentIndex).getView().setEnablePaint(true);
                break;

            //endregion
            //region TEXT
            case R.id.fragment_attachment_photoEdit_addTextOption_radioButton:
                // The text button's tag (4) becomes the thickness, and clearing the clicked view
                // makes the dialog open empty for a new label instead of prefilled from an
                // existing one.
                int th = (Integer) v.getTag();
                pages.get(currentIndex).getView().setThickness(th);
                thickness = th;

                pages.get(currentIndex).getView().setCurrentClickedView(null);

                showAddTextDialog();
                break;
            //endregion
        }
    }

    /**
     * Only tablets resize the text dialog: 60% of the screen width in landscape and 80% in
     * portrait, with height always 40%. For example a 1200 by 1920 pixel portrait screen gives 960
     * by 768. An open dialog is resized at once, and later dialogs use the stored values.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (AppUtils.getInstance().isTablet(getActivity())) {
                dialogWidth = (int) (getResources().getDisplayMetrics().widthPixels * 0.6);
                dialogHeight = (int) (getResources().getDisplayMetrics().heightPixels * 0.4);

                if (alertDialog != null)
                    alertDialog.getWindow().setLayout(dialogWidth, dialogHeight);
            }
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (AppUtils.getInstance().isTablet(getActivity())) {
                dialogWidth = (int) (getResources().getDisplayMetrics().widthPixels * 0.8);
                dialogHeight = (int) (getResources().getDisplayMetrics().heightPixels * 0.4);

                if (alertDialog != null)
                    alertDialog.getWindow().setLayout(dialogWidth, dialogHeight);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Defaults to the landscape ratios until the first configuration change, whatever the
        // starting orientation.
        View view = inflater.inflate(R.layout.fragment_attachment_edit_layout, null);

        initViews(view);

        dialogWidth = (int) (getResources().getDisplayMetrics().widthPixels * 0.6);
        dialogHeight = (int) (getResources().getDisplayMetrics().heightPixels * 0.4);

        return view;
    }

    /**
     * Tags carry the data onClick needs: color buttons hold their Color int for selectColor, and
     * the text, pen and brush buttons hold their thickness for selectThickness and the text
     * branch.
     */
    public final void setupListeners() {
        views.redButton.setOnClickListener(this);
        views.redButton.setTag(Color.RED);

        views.greenButton.setOnClickListener(this);
        views.greenButton.setTag(Color.GREEN);

        views.blueButton.setOnClickListener(this);
        views.blueButton.setTag(Color.BLUE);

        views.yellowButton.setOnClickListener(this);
        views.yellowButton.setTag(Color.YELLOW);

        views.greyButton.setOnClickListener(this);
        views.greyButton.setTag(Color.GRAY);

        views.blackButton.setOnClickListener(this);
        views.blackButton.setTag(Color.BLACK);

        views.whiteButton.setOnClickListener(this);
        views.whiteButton.setTag(Color.WHITE);

        views.addTextButton.setOnClickListener(this);
        views.addTextButton.setTag(4);

        views.penButton.setOnClickListener(this);
        views.penButton.setTag(7);

        views.brushButton.setOnClickListener(this);
        views.brushButton.setTag(13);

        views.eraserImage.setOnClickListener(this);

        views.selectedColorImage.setOnClickListener(this);
    }

    /**
     * Wraps the bitmap in an ImageView inside a new PhotoEditView. Drawing cache is enabled on the
     * PhotoEditView so that saveEdits can later read the rendered image together with the drawing
     * and labels on top of it.
     */
    public final PhotoEditView createPage(Bitmap bitmap) {
        ImageView imageView = new ImageView(getActivity());
        RelativeLayout.LayoutParams imageLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        imageView.setLayoutParams(imageLP);
        imageView.setImageDrawable(new BitmapDrawable(getResources(), bitmap));
        imageView.setAdjustViewBounds(true);
        imageView.getDrawingCache();
        // FIT_XY stretches the bitmap to the view bounds, which adjustViewBounds sizes to the
        // bitmap's aspect ratio.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);

        PhotoEditView view = new PhotoEditView(getActivity());
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(lp);
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache(true);
        view.setGravity(Gravity.CENTER);
        view.getDrawingCache(true);

        view.addView(imageView);

        return view;
    }

    /**
     * Order matters: views must exist before listeners are set, and pages must be built before
     * showCurrentPage reads them.
     */
    public final void initViews(View view) {
        views = new EditViews(view);

        popOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.pop_out);
        popInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.pop_in);

        setupListeners();
        buildPages();
        showCurrentPage();
    }

    /**
     * Checks the tapped button and unchecks the rest by hand, so every child of colorGroup must be
     * a RadioButton or the cast fails. The color is applied to the current page and also stored in
     * paintColor so later pages receive it.
     */
    public final void selectColor(View view) {
        for (int i = 0; i < views.colorGroup.getChildCount(); i++) {
            RadioButton button = (RadioButton) views.colorGroup.getChildAt(i);

            if (button.getId() == view.getId()) {
                button.setChecked(true);

                int color = (int) view.getTag();
                pages.get(currentIndex).getView().setPaintColor(color);

                paintColor = (int) button.getTag();
            } else {
                button.setChecked(false);
            }
        }
    }

    /**
     * Same single-selection pass over penBrushGroup for thickness: the tapped button's tag goes to
     * the current page, and the stored thickness is reused by showPhotoEditor.
     */
    public final void selectThickness(View view) {
        for (int i = 0; i < views.penBrushGroup.getChildCount(); i++) {
            RadioButton button = (RadioButton) views.penBrushGroup.getChildAt(i);

            if (button.getId() == view.getId()) {
                button.setChecked(true);

                int th = (int) view.getTag();
                pages.get(currentIndex).getView().setThickness(th);

                thickness = (int) button.getTag();
            } else {
                button.setChecked(false);
            }
        }
    }

    /**
     * Drops a page and picks the page to show next, then tells the host activity the new position
     * and asks it to refresh. With currentIndex 0, removing the last page leaves the index and
     * display unchanged, while removing any other page shows page 0 again. With currentIndex 3,
     * removing any page moves to index 2 and redisplays, whichever page was removed.
     */
    public void removePage(int pageIndex) {
        if (currentIndex == 0) {
            if (pageIndex == pages.size() - 1) {
                pages.remove(pageIndex);
            } else {
                pages.remove(pageIndex);
                currentIndex = 0;
                showCurrentPage();
            }
        } else {
            pages.remove(pageIndex);
            currentIndex--;
            showCurrentPage();
        }

        ((EDAttachmentEditorActivity) getActivity()).setCurrentPosition(currentIndex);
        ((EDAttachmentEditorActivity) getActivity()).refreshAttachments();
    }

    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }

    /**
     * Clears focus and hides the soft keyboard through the view's window token; a null view is
     * ignored.
     */
    public void hideKeyboard(View view) {
        if (view != null) {
            view.clearFocus();
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Finds the dialog's views, pads the top more on phones than on tablets, and prefills the text
     * field from the page's currently clicked label if there is one. The three listeners read the
     * same EditText, whose size is in pixels throughout.
     */
    public final void setupAddTextDialog(Dialog dialog) {
        RelativeLayout root = dialog.findViewById(R.id.photoedit_addtext_relativeLayout);
        TextView done = dialog.findViewById(R.id.photoedit_addtext_done_textView);
        TextView increase = dialog.findViewById(R.id.photoedit_addtext_sizeincrease_textView);
        TextView decrease = dialog.findViewById(R.id.photoedit_addtext_sizedecrease_textView);
        EditText editText = dialog.findViewById(R.id.photoedit_addtext_photoText_textView);

        if (AppUtils.getInstance().isTablet(getActivity()))
            root.setPadding(20, 20, 20, 20);
        else
            root.setPadding(20, 80, 20, 20);

        editText.setTypeface(AppUtils.getInstance().loadTypeface(getActivity(), "Roboto-Regular.ttf"));

        if (pages.get(currentIndex).getView().getCurrentClickedView() != null) {
            editText.setText(((TextView) pages.get(currentIndex).getView().getCurrentClickedView()).getText());
            // Reads and sets the size in pixels so an edited label keeps its exact size instead of
            // being read as sp.
            editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ((TextView) pages.get(currentIndex).getView().getCurrentClickedView()).getTextSize());
        }

        Typeface tf = Typeface.createFromAsset(dialog.getContext().getAssets(), "Roboto-Regular.ttf");

        done.setTypeface(tf);
        increase.setTypeface(tf);
        decrease.setTypeface(tf);
        editText.setTypeface(tf);

        // Done hides the keyboard and dismisses whichever dialog is showing; empty text adds
        // nothing, otherwise a label is added at the field's pixel size and painting is turned
        // off.
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(editText);
                String s = editText.getText().toString();

                if (textDialog != null && textDialog.isShowing())
                    textDialog.dismiss();
                else if (alertDialog != null && alertDialog.isShowing())
                    alertDialog.dismiss();

                if (editText.getText().length() == 0)
                    return;

                pages.get(currentIndex).getView().addLabel(getActivity(), s, editText.getTextSize());
                pages.get(currentIndex).getView().setEnablePaint(false);
            }
        });

        // Grows the text by 2 px while it is below 70 and the field is not empty; from 69 it goes
        // to 71 and then stops.
        increase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editText.getText().length() == 0)
                    return;

                if (editText.getTextSize() >= 70)
                    return;

                float size = editText.getTextSize();
                size += 2;
                editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            }
        });

        // Shrinks the text by 2 px while it is above 13; from 14 it goes to 12 and then stops.
        decrease.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editText.getText().length() == 0)
                    return;

                if (editText.getTextSize() <= 13)
                    return;

                float size = editText.getTextSize();
                size -= 2;
                editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            }
        });
    }

    /**
     * Opens the file through a FileProvider content URI with a MIME type guessed from its name,
     * and grants read permission so the receiving app can open the URI. Names are matched by
     * substring, so ".docx" is tested before ".doc" and ".xlsx" before ".xls", since the shorter
     * string is contained in the longer one. When no installed app handles the intent, a helper
     * dialog is shown for the file, and a missing file shows a short toast.
     */
    public final void openFile(File url) {
        try {
            if (url.exists()) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                Uri uri = FileProvider.getUriForFile(getActivity(), "com.dradenia.edcontrols.provider", url);
                if (url.getName().contains(".pdf")) {
                    intent.setDataAndType(uri, "application/pdf");
                } else if (url.getName().contains(".docx")) {
                    intent.setDataAndType(uri, "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
                } else if (url.getName().contains(".doc")) {
                    intent.setDataAndType(uri, "application/msword");
                } else if (url.getName().contains(".xlsx")) {
                    intent.setDataAndType(uri, "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
                } else if (url.getName().contains(".xls")) {
                    intent.setDataAndType(uri, "application/vnd.ms-excel");
                }

                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                getActivity().startActivity(intent);
            } else
                Toast.makeText(getActivity(), "File Not Found", Toast.LENGTH_SHORT).show();
        } catch (ActivityNotFoundException e) {
            DialogHelper.getInstance().showPlayStoreDialog(getActivity(), url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
