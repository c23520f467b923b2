/*
 * Shows a dialog, full-screen on phones and floating on tablets, where the user writes a ticket
 * comment, chooses public or private sharing and attaches files, then hands the finished comment
 * to the TicketFormView callback. show4 must run first: it creates the dialog, and bindViews then
 * creates the Views holder, which looks up the child views and routes their clicks to onClick and
 * text changes to updateSendButton. Attachments live in the static
 * AttachmentStore.pendingAttachments list, which is copied into a posted comment and cleared on
 * discard or back. The recipient list for private mode comes from the callback's ticket
 * participants minus the current user.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dradenia.customviews.pulsator.PulsatorLayout;
import com.dradenia.edcontrols.R;
import com.dradenia.model.ticket.EDTicketComment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class OnboardingView implements View.OnClickListener {

    public Dialog dialog;
    public Context context;
    public TicketFormView callback;
    public EmailAdapter emailAdapter;
    /**
     * Starts true to match public mode; postComment reads it as the share flag.
     */
    public boolean isPublic = true;
    /**
     * Kept in step by setAttachmentCount; updateSendButton enables Send when it is above zero.
     */
    public int attachmentCount = 0;
    /**
     * Height of the comment box measured at the first pre-draw; -1 until then. adjustHeight scales
     * from it.
     */
    public int originalHeight = -1;
    /**
     * Null until bindViews runs, so every method that touches a view requires show4 to have run
     * first.
     */
    public Views views;

    public OnboardingView(Context context, TicketFormView callback) {
        this.context = context;
        this.callback = callback;

    }

    public final void stopPulsing() {
        if (views.pulsator != null) {
            views.pulsator.stop();
        }
    }

    /**
     * Highlights the private toggle and dims the public one. The recipient list is recomputed each
     * time and shown only when at least one other participant's email exists.
     */
    public final void showPrivateMode() {
        views.privateToggle.setBackground(context.getResources().getDrawable(R.drawable.ticket_comment_private_selected_bg));
        views.privateLabel.setTextColor(context.getResources().getColor(R.color.white));
        views.publicToggle.setBackground(context.getResources().getDrawable(R.drawable.des_white));
        views.publicLabel.setTextColor(context.getResources().getColor(R.color.tool_bar_color));
        List<String> emails = collectEmailList();
        if (emails.isEmpty()) {
            views.emailList.setVisibility(View.GONE);
        } else {
            views.emailList.setVisibility(View.VISIBLE);
        }
        isPublic = false;
    }

    /**
     * Public comments show no recipient list, whatever the list holds.
     */
    public final void showPublicMode() {
        views.publicToggle.setBackground(context.getResources().getDrawable(R.drawable.ticket_comment_public_selected_bg));
        views.publicLabel.setTextColor(context.getResources().getColor(R.color.white));
        views.privateToggle.setBackground(context.getResources().getDrawable(R.drawable.asc_white));
        views.privateLabel.setTextColor(context.getResources().getColor(R.color.tool_bar_color));
        views.emailList.setVisibility(View.GONE);
        isPublic = true;
    }

    /**
     * Re-fits the comment box after a configuration or pane change; adjustHeight does nothing
     * unless the dialog is showing on a tablet.
     */
    public void refreshLayout() {
        callback.getOrientation();
        adjustHeight();

    }

    /**
     * Re-fits the comment box in the same way as refreshLayout.
     */
    public void onLayoutModeChanged(boolean enabled) {
        callback.getOrientation();
        adjustHeight();
    }

    /**
     * Builds an EDTicketComment from the trimmed text, the share flag, any selected recipients and
     * a copy of the pending attachments. It passes the comment to callback.onCommentSaved, closes
     * the dialog and asks the callback to reload the ticket. Any exception is logged and
     * swallowed, which leaves the dialog open if it occurs before dismiss.
     */
    public final void postComment() {
        try {


            // The trimmed text must be at least two characters unless the attachment badge is
            // visible. Example: "a" alone, with no attachments, only shows the toast.
            if (views.commentInput.getText().toString().trim().length() > 1 || views.attachmentCountFrame.getVisibility() == View.VISIBLE) {


                EDTicketComment comment = new EDTicketComment();
                comment.setComment(views.commentInput.getText().toString().trim());
                comment.setShare(isPublic);
                // emailAdapter exists only when setupEmailList found recipients; otherwise no
                // shared list is set.
                if (emailAdapter != null) {
                    comment.setSharedEmailList(emailAdapter.getSelectedEmails());
                }
                if (AttachmentStore.pendingAttachments != null) {
                    comment.getAttachmentList().addAll(AttachmentStore.pendingAttachments);
                }
                // The keyboard is hidden while the input still has a window token, before the
                // dialog is dismissed.
                hideKeyboard();
                callback.onCommentSaved(comment);
                dialog.dismiss();
                callback.loadTicketDetails();

            } else {
                Toast.makeText(context, R.string.m_lbl_add_comment_or_attachment, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception ex) {
            DialogHelper.getInstance().logMessage("Comment posting exception::" + ex.getMessage());


        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; ids not listed here are ignored.
        switch (v.getId()) {
            case R.id.comment_layout_close_textView:
                hideKeyboard();
                // Close asks for confirmation only when there is typed text or a pending
                // attachment.
                if (hasUnsavedContent()) {
                    confirmDiscard();
                } else {
                    discardAndDismiss();
                }
                break;

            case R.id.comment_layout_send_textView:
                // Sending ends the comment tour and stops the pulse animation before posting.
                AppHelper.getInstance().markTourEnded(context, OnboardingHelper.TourType.TICKET_DETAIL_COMMENT_TOUR.name());
                stopPulsing();
                postComment();
                break;

            case R.id.comment_layout_private_toggle_linearLayout:
                showPrivateMode();
                break;

            case R.id.comment_layout_public_toggle_linearLayout:
                showPublicMode();
                break;


            case R.id.comment_layout_camera_imageView:
                callback.openCamera();
                break;

            case R.id.comment_layout_attachment_gallery_imageView:
                callback.openGallery();
                break;

            case R.id.comment_layout_attachment_document_imageView:
                callback.openFilePicker();
                break;

            case R.id.comment_layout_attachment_count_frameLayout:
                callback.openAttachmentEditor();
                break;

        }
    }

    /**
     * Acts only on a tablet with the dialog showing. In landscape the box keeps originalHeight
     * with one pane and gets half of it otherwise, so 400 becomes 200; in portrait it returns to
     * originalHeight.
     */
    public final void adjustHeight() {

        if (dialog != null && dialog.isShowing() && AppUtils.getInstance().isTablet(context)) {

            boolean isLand = (callback.getOrientation() == Configuration.ORIENTATION_LANDSCAPE);

            if (isLand) {
                ViewGroup.LayoutParams params = views.commentInput.getLayoutParams();
                // Before the pre-draw measurement, originalHeight is -1, which LayoutParams treats
                // as MATCH_PARENT; halving it gives 0.
                params.height = callback.getPaneCount() == 1 ? originalHeight : originalHeight / 2;
                views.commentInput.setLayoutParams(params);
            } else {
                ViewGroup.LayoutParams params = views.commentInput.getLayoutParams();
                params.height = originalHeight;
                views.commentInput.setLayoutParams(params);
            }
        }
    }

    /**
     * A layout manager is always attached, but the adapter only when there is at least one
     * recipient; with none, the list shows nothing and emailAdapter stays null.
     */
    public final void setupEmailList() {
        List<String> emails = collectEmailList();
        views.emailList.setLayoutManager(new LinearLayoutManager(context));
        if (!emails.isEmpty()) {
            emailAdapter = new EmailAdapter(context, emails);
            views.emailList.setAdapter(emailAdapter);
        }
    }

    /**
     * Runs only while the comment tour should still be shown: one pulse ring with an 800 ms cycle.
     * Any failure to start the animation is ignored.
     */
    public final void startPulsing() {
        if (AppHelper.getInstance().shouldShowTour(context, OnboardingHelper.TourType.TICKET_DETAIL_COMMENT_TOUR.name())) {
            try {
                views.pulsator.setCount(1);
                views.pulsator.setDuration(800);
                views.pulsator.start();
            } catch (Exception e) {

            }
        }
    }

    /**
     * Builds and shows the comment dialog; every other method relies on the dialog and views
     * created here.
     */
    public void show4() {
        if (AppUtils.getInstance().isTablet(context)) {
            dialog = new Dialog(context);
        } else {
            // Phones get a full-screen themed dialog with a translucent status bar;
            // setupPreDrawListener pads the header by the status bar height to keep it clear.
            dialog = new Dialog(context, R.style.AppTheme);
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // The no-title feature must be requested before setContentView, because Android rejects
        // feature requests once content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(context).inflate(R.layout.comment_layout, null);
        dialog.setContentView(view);
        // Not cancelable, so touches outside the dialog do not close it; the back key is handled
        // by setupKeyListener instead.
        dialog.setCancelable(false);
        dialog.show();
        setupKeyListener();
        // bindViews must come before setupPreDrawListener and hideKeyboard, because both read
        // views.
        bindViews(view);
        setupPreDrawListener();
        hideKeyboard();
    }

    /**
     * Creates the view holder, which also wires all listeners, and then fills the recipient list.
     */
    public final void bindViews(View mainView) {
        views = new Views(mainView);
        setupEmailList();
    }

    /**
     * The listener removes itself on the first pre-draw, so originalHeight records the comment
     * box's first laid-out height only once; returning true lets that frame draw.
     */
    public final void setupPreDrawListener() {


        if (!AppUtils.getInstance().isTablet(context))
            views.headerContainer.setPadding(0, AppUtils.getInstance().getStatusBarHeight(context), 0, 0);
        views.commentInput.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                views.commentInput.getViewTreeObserver().removeOnPreDrawListener(this);
                originalHeight = views.commentInput.getHeight();
                DialogHelper.getInstance().logMessage("COMMENT size::" + originalHeight);
                adjustHeight();
                return true;
            }
        });

        startPulsing();
    }


    /**
     * Shows the badge with the count when the count is positive and hides it otherwise;
     * postComment checks the badge's visibility to decide whether attachments exist.
     */
    public void setAttachmentCount(int count) {

        attachmentCount = count;
        if (count > 0) {
            views.attachmentCountFrame.setVisibility(View.VISIBLE);
            views.attachmentCountView.setText(String.valueOf(count));
        } else {
            views.attachmentCountFrame.setVisibility(View.GONE);
        }
        updateSendButton();
    }

    /**
     * Back dismisses the dialog without confirmation, discards pending attachments and reloads the
     * ticket; returning true consumes the key. Other keys return false and get default handling.
     */
    public final void setupKeyListener() {
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    hideKeyboard();
                    if (AttachmentStore.pendingAttachments != null)
                        AttachmentStore.pendingAttachments.clear();
                    dialog.dismiss();
                    callback.loadTicketDetails();
                    // Cancel the dialog and refresh the Ticket details
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Clears the input's focus and hides the soft keyboard attached to its window; views must
     * already be set.
     */
    public final void hideKeyboard() {
        if (views.commentInput != null) {
            views.commentInput.clearFocus();
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(views.commentInput.getWindowToken(), 0);
        }
    }



    /**
     * Does nothing unless the dialog is showing. Otherwise it empties the shared pending
     * attachments so they do not carry into the next comment, closes the dialog and reloads the
     * ticket.
     */
    public final void discardAndDismiss() {
        if (dialog != null && dialog.isShowing()) {


            if (AttachmentStore.pendingAttachments != null) {
                AttachmentStore.pendingAttachments.clear();
            }
            dialog.dismiss();
            callback.loadTicketDetails();
        }
    }

    /**
     * True when the dialog is showing and either the input has non-whitespace text or pending
     * attachments exist. A single character counts here, unlike in postComment.
     */
    public final boolean hasUnsavedContent() {
        if (dialog != null && dialog.isShowing()) {

            if (views.commentInput.getText().toString().trim().length() != 0) {
                return true;
            } else if (AttachmentStore.pendingAttachments != null && !AttachmentStore.pendingAttachments.isEmpty()) {
                return true;
            }
        }
        return false;

    }


    /**
     * Send is disabled and greyed only when the trimmed text is empty and attachmentCount is 0.
     * Example: whitespace with 2 attachments keeps Send enabled.
     */
    public final void updateSendButton() {
        if (views.commentInput.getText().toString().trim().isEmpty() && attachmentCount == 0) {
            views.sendView.setEnabled(false);
            views.sendView.setBackgroundColor(context.getResources().getColor(R.color.horizontal_line_color));
            views.sendView.setTextColor(context.getResources().getColor(R.color.tool_bar_color));

        } else {
            views.sendView.setEnabled(true);
            views.sendView.setBackgroundColor(context.getResources().getColor(R.color.tool_bar_color));
            views.sendView.setTextColor(context.getResources().getColor(R.color.white));
        }
    }

    /**
     * Asks before discarding. Yes runs discardAndDismiss. No closes only this alert, because its
     * dialog parameter shadows the comment dialog field, and reloads the ticket while the comment
     * dialog stays open.
     */
    public final void confirmDiscard() {

        AlertDialog.Builder builder;
        // The themed builder constructor is used from Lollipop on.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            builder = new AlertDialog.Builder(context, R.style.AppAlertDialog);

        } else {
            builder = new AlertDialog.Builder(context);
        }
        builder.setMessage("Are you sure you want to close the comment without saving");
        builder.setCancelable(false);
        builder.setIcon(R.drawable.icon);
        builder.setTitle(context.getResources()
                .getString(com.couchbase.lite.R.string.app_name));

        builder.setPositiveButton(context.getResources().getString(R.string.m_lbl_yes),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        discardAndDismiss();
                    }
                });
        builder.setNegativeButton(context.getResources().getString(R.string.m_lbl_no),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        callback.loadTicketDetails();

                    }
                });

        builder.create();

        builder.show();
    }

    public final List<String> collectEmailList() {
        Set<String> emails = new HashSet<>();

        // Filter out current email by traversing thro the list
        if (!callback.getResponsibleEmail().isEmpty() && !callback.getResponsibleEmail().equalsIgnoreCase(SessionManager.getInstance().getCurrentUser().getUsername()))
            emails.add(callback.getResponsibleEmail());
        for (String email : callback.getConsultedEmails()) {
            if (!email.equals(SessionManager.getInstance().getCurrentUser().getUsername())) {
                emails.add(email);
            }
        }
        // Filter out current email by traversing thro the list
        for (String email : callback.getInformedEmails()) {
            if (!email.equals(SessionManager.getInstance().getCurrentUser().getUsername())) {
                emails.add(email);
            }
        }
        if (!callback.getReporterEmail().isEmpty() && !callback.getReporterEmail().equalsIgnoreCase(SessionManager.getInstance().getCurrentUser().getUsername()))
            emails.add(callback.getReporterEmail());

        return new ArrayList<>(emails);
    }

    /**
     * An inner class, so that it can register the enclosing instance as the click listener for
     * every control.
     */
    public class Views {
        public FrameLayout attachmentCountFrame;
        public TextView attachmentCountView;
        public ImageView galleryButton, documentButton, cameraButton;
        public EditText commentInput;
        public RecyclerView emailList;
        public TextView publicLabel, privateLabel, sendView, closeView;
        public LinearLayout publicToggle, privateToggle;
        public RelativeLayout headerContainer;
        public PulsatorLayout pulsator;


        /**
         * Looks up each control in the inflated comment layout, then wires clicks and the text
         * watcher; runs once per show4.
         */
        public Views(View mainView) {
            headerContainer = (RelativeLayout) mainView.findViewById(R.id.comment_layout_header_container_layout);
            TextView smsHeader = (TextView) mainView.findViewById(R.id.comment_layout_addComment_textView);
            closeView = (TextView) mainView.findViewById(R.id.comment_layout_close_textView);
            publicToggle = (LinearLayout) mainView.findViewById(R.id.comment_layout_public_toggle_linearLayout);
            publicLabel = (TextView) mainView.findViewById(R.id.comment_layout_public_textView);
            privateToggle = (LinearLayout) mainView.findViewById(R.id.comment_layout_private_toggle_linearLayout);
            privateLabel = (TextView) mainView.findViewById(R.id.comment_layout_private_textView);
            emailList = (RecyclerView) mainView.findViewById(R.id.comment_layout_emails_recyclerView);
            commentInput = (EditText) mainView.findViewById(R.id.comment_layout_addComment_editText);
            cameraButton = (ImageView) mainView.findViewById(R.id.comment_layout_camera_imageView);
            galleryButton = (ImageView) mainView.findViewById(R.id.comment_layout_attachment_gallery_imageView);
            documentButton = (ImageView) mainView.findViewById(R.id.comment_layout_attachment_document_imageView);
            attachmentCountFrame = (FrameLayout) mainView.findViewById(R.id.comment_layout_attachment_count_frameLayout);
            attachmentCountView = (TextView) mainView.findViewById(R.id.comment_layout_attachment_count_textView);

            attachmentCountView = (TextView) mainView.findViewById(R.id.comment_layout_attachment_count_textView);
            sendView = (TextView) mainView.findViewById(R.id.comment_layout_send_textView);
            pulsator = (PulsatorLayout) mainView.findViewById(R.id.comment_layout_pulsator);
            cameraButton.setOnClickListener(OnboardingView.this);
            sendView.setOnClickListener(OnboardingView.this);
            closeView.setOnClickListener(OnboardingView.this);
            publicToggle.setOnClickListener(OnboardingView.this);
            privateToggle.setOnClickListener(OnboardingView.this);
            galleryButton.setOnClickListener(OnboardingView.this);
            documentButton.setOnClickListener(OnboardingView.this);
            attachmentCountFrame.setOnClickListener(OnboardingView.this);
            // Every text change re-evaluates the Send button state; the other watcher callbacks do
            // nothing.
            commentInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before,
                                          int count) {
                    updateSendButton();


                }
            });
        }
    }
}
