/*
 * Shows one ticket, named by the TICKET_ID argument, and lets the user edit it within the limits
 * of their role. onCreate wires ticketModel and the host activity as presenter; onCreateView binds
 * the layout into TicketDetailViews, creates the main-thread handler and starts loadTicket, whose
 * background thread fills ticketModel before the main thread binds the role rules, fields, token
 * fields, timeline and attachments and fades the content in over the shimmer skeleton. Field edits
 * call ticketModel.setLoading(true), and that flag later decides whether saveDraft writes and
 * whether leaving asks to save or discard. Saves go through ticketModel and answer through
 * onSaveSuccess or onSaveFailed, while picked files collect in the shared
 * AttachmentStore.pendingAttachments list.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.KeyListener;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.couchbase.lite.util.IOUtils;
import com.dradenia.attachmenteditor.EDAttachmentEditorActivity;
import com.dradenia.attachmentpreview.EDAttachmentPreviewActivity;
import com.dradenia.camera.CustomCameraActivity;
import com.dradenia.camera.EDCameraActivity;
import com.dradenia.customviews.AutoCompleteTokenTagView;
import com.dradenia.customviews.AutoCompleteTokenTextView;
import com.dradenia.customviews.pulsator.PulsatorLayout;
import com.dradenia.edcontrols.R;
import com.dradenia.gallery.EdPhotoGalleryActivity;
import com.dradenia.model.EDAttachment;
import com.dradenia.model.EDTimeline;
import com.dradenia.model.UserContactInfoModel;
import com.dradenia.model.ticket.EDDocAttachment;
import com.dradenia.model.ticket.EDTicketComment;
import com.dradenia.projectdetail.auditdetail.EDAuditDetailActivity;
import com.dradenia.projectdetail.container.EDProjectDetailActivity;
import com.dradenia.projectdetail.ticketdetail.EDDashboardTicketDetailActivity;
import com.dradenia.projectdetail.ticketdetail.EDSearchTicketDetailActivity;
import com.dradenia.projectdetail.ticketdetail.EDTicketModuleTicketDetailActivity;
import com.dradenia.projectdetail.timeline.EDTimelineActivity;
import com.google.android.material.textfield.TextInputLayout;
import com.tokenautocomplete.CharacterTokenizer;
import com.tokenautocomplete.TokenCompleteTextView;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TicketDetailFragment extends Fragment implements TicketFormView, AttachmentRemovedListener,DateSetListener, View.OnClickListener{
    /**
     * Request code for the audit detail screen opened by openAuditDetail; when that screen
     * returns, onActivityResult reloads the linked audit list.
     */
    private static final int REQUEST_CODE_ANSWERS_GALLERY =5;
    /**
     * Request code for the file picker of openFilePicker; onActivityResult turns the picked file
     * into a pending attachment under this code.
     */
    private static final int REQUEST_CODE = 6;

    /**
     * Created in onCreate with this fragment as its view. It loads the ticket data off the main
     * thread and holds the edit flag that isLoading reports and setLoading changes.
     */
    public TicketDataManager ticketModel;

    public TicketDetailViews views;

    /**
     * Snapshot from ticketModel.getTicketState(), replaced after each load. The binders read it,
     * and the title and description watchers compare the field text against it to decide whether
     * an edit happened.
     */
    public TicketRecord ticket;
    /**
     * Archive state shown by the archive icon. It starts from the loaded ticket and is flipped by
     * an archive tap before the save runs.
     */
    public boolean archived ;
    /**
     * Status text last set by setStatusSelection, which reads positions 0, 1 and 2 as created,
     * started and completed. The spinner listener uses it to pick the row to return to when a
     * change back to created is refused.
     */
    public String status ;
    /**
     * Raw due date as stored on the ticket or as chosen in the picker. It is formatted only for
     * display and handed back to the picker as its start date.
     */
    public String dueDate ;
    public String ticketId;
    /**
     * Whether the consulted/informed block is open. setLoading(expanded) flips it: from the
     * initial true, the first load collapses the block and the next dropdown tap opens it again.
     */
    public boolean expanded =true;
    /**
     * Kept up to date by the layout listener in TicketDetailViews; true while the visible window
     * is more than 15 percent shorter than the root view.
     */
    public boolean keyboardVisible;
    /**
     * Set by closeTicket. Once true, a later onSaveSuccess no longer makes this ticket the host's
     * selected ticket.
     */
    public boolean pendingNavigation = false;
    /**
     * Key listener of the tags field, captured at the end of setupTokenListeners. It is put back
     * while fewer than 15 tags are present and replaced by null at 15 or more.
     */
    public KeyListener keyListener;
    /**
     * Host activity, cast in onCreate; the activity must implement TicketDetailHost or the cast
     * throws.
     */
    public TicketDetailHost presenter;
    public ProgressDialog progressDialog;
    public TimelineAdapter timelineAdapter;
    public PhotoAttachmentAdapter photoAdapter;
    /**
     * Copied from SessionManager.isAutoSyncEnabled() when the ticket loads; it gates opening
     * audits and showing the timeline's more link.
     */
    public boolean auditsAvailable;
    public DatePickerFragment2 datePicker;
    public OnboardingView onboardingView;
    public ExecutorService executor;
    /**
     * Main-looper handler built in onCreateView. The loader threads post their results through it,
     * so it must exist before loadTicket starts them.
     */
    public Handler handler;

    /**
     * Runs after ticketModel reports a written save. Focus leaves the tags field and the keyboard
     * closes before loadTicketAsync rebinds the screen, the host hears that the ticket changed,
     * and the saving dialog closes. The ticket becomes the host's selected ticket unless
     * closeTicket has already set pendingNavigation.
     */
    @Override
    public void onSaveSuccess() {
        if (!isAdded()) return; // the screen was left while saving
        if (TicketDetailViews.getTagsField(views).hasFocus())
            TicketDetailViews.getTagsField(views).clearFocus();
        Toast.makeText(getActivity(), getResources().getString(R.string.m_inf_svd_aud),Toast.LENGTH_SHORT).show();
        hideKeyboard();
        // A focusable container can take focus from the fields just cleared, so no field stays
        // focused through the reload.
        TicketDetailViews.getContainerLayout(views).setFocusable(true);
        TicketDetailViews.getContainerLayout(views).setFocusableInTouchMode(true);
        loadTicketAsync();
        presenter.notifyTicketChanged();
        dismissProgressDialog();
        if(!pendingNavigation)
            presenter.setSelectedTicketId(ticketId);
        // The general tour is offered after a save; showOnboarding does nothing if that tour was
        // already marked done.
        showOnboarding(OnboardingHelper.TourType.TOUR);

        // A standalone host refreshes its session here, as closeTicket and discardChanges also do
        // on their way out.
        if(presenter.isStandalone())
            AppUtils.getInstance().refreshSession(getActivity());
    }

    /** A save that was not written: the edits stay on screen, unsaved, for another try. */
    @Override
    public void onSaveFailed() {
        if (!isAdded()) return; // the screen was left while saving
        dismissProgressDialog();
        Toast.makeText(getActivity(), getResources().getString(R.string.m_err_try_again), Toast.LENGTH_SHORT).show();
    }

    /**
     * The wildcard type lets every document provider answer, and EXTRA_MIME_TYPES narrows the
     * choice to images, PDF and the listed Word and Excel formats. The picker is started from the
     * host activity with REQUEST_CODE, the code whose branch in onActivityResult builds the
     * attachment.
     */
    @Override
    public void openFilePicker(){
        // Let the user pick an image or a document
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        String[] mimetypes = {"image/*",
                "application/pdf",//pdf
                "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",//xlsx
                "application/vnd.openxmlformats-officedocument.wordprocessingml.document",//docx
                "application/msword",//doc
                "application/vnd.ms-excel",};//xls
        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimetypes);
        getActivity().startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * Plays one pulse ring with an 800 ms cycle, if the layout has a pulsator. showOnboarding
     * calls it after adding a tour overlay, and stopPulsatorAndHide ends it.
     */
    public final void showPulsator(){
        if(TicketDetailViews.getPulsator(views) != null){
            TicketDetailViews.getPulsator(views).setCount(1);
            TicketDetailViews.getPulsator(views).setDuration(800);
            TicketDetailViews.getPulsator(views).start();
        }
    }

    /**
     * Reads TICKET_ID from the fragment arguments and returns at once without one, which leaves
     * the shimmer skeleton on screen. Margins for the current orientation are set before the
     * background load starts; any orientation other than landscape or portrait keeps the layout's
     * own margins.
     */
    public final void loadTicket() {
        ticketId = getArguments().getString("TICKET_ID");

        if(ticketId == null)
            return;

        auditsAvailable = SessionManager.getInstance().isAutoSyncEnabled();

        if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE)
            applyLandscapeMargins();
        else if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT)
            applyPortraitMargins();

        loadTicketDetails();

        // Clears any focus the tags field took while the views were being built.
        if(TicketDetailViews.getTagsField(views).hasFocus())
            TicketDetailViews.getTagsField(views).clearFocus();
    }

    /**
     * Full first load. Host navigation is off until the load completes. The background thread
     * fills ticketModel in a fixed order, binding to the ticket id first, then contacts, ticket,
     * linked summaries, attachments and timeline, all before the main thread reads any of them.
     */
    public final void loadTicketDetails() {
        presenter.setNavigationEnabled(false);

        new Thread(new Runnable() {
            @Override
            public void run() {
                ticketModel.bind(ticketId, getActivity());
                ticketModel.loadContacts();
                ticketModel.loadTicket();
                ticketModel.loadTicketSummaries();
                ticketModel.loadAttachments();
                ticketModel.buildTimeline();

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The user may have left the screen while the thread ran; getResources
                        // throws on a detached fragment, so the posted block stops here instead.
                        if (!isAdded()) return; // the screen was left while loading
                        ticket = ticketModel.getTicketState();
                        archived = ticket.isArchivedTicket();

                        // The role rules run before applyPermissions because setupTokenField and
                        // setupTokenFields read the enabled state they set when choosing the token
                        // click style.
                        updateArchiveIconState();
                        applyStatusEnablement();
                        updateLayoutForRole();
                        applyPermissions();

                        setupTimelineList(ticketModel.getTimelineItems());

                        setupPhotoAttachments();
                        hideArchiveIfInformed();
                        observeKeyboard();


                        // Each call flips the consulted/informed block; from the initial true it
                        // collapses it.
                        setLoading(expanded);
                        showOnboarding(OnboardingHelper.TourType.TICKET_DETAIL_TOUR);

                        // Cleared after all binding, so nothing set on the fields during the load
                        // counts as an edit.
                        ticketModel.setLoading(false);
                        presenter.onTicketReady();
                        presenter.setNavigationEnabled(true);
                        // Hides the shimmer skeleton and fades the bound content in.
                        setContentVisibility(false);
                    }
                });
            }
        }).start();
    }
    /**
     * Hides the comment bar for the informed and unknown roles, compared without case.
     */
    public final void hideArchiveIfInformed() {
        if (ticketModel.getUserRole().equalsIgnoreCase("informed")
                || ticketModel.getUserRole().equalsIgnoreCase("unknown")) {
            TicketDetailViews.getCommentRoot(views).setVisibility(View.GONE);
        }
    }

    /**
     * Each call builds a new dialog into progressDialog, and dismissProgressDialog closes only the
     * most recent one.
     */
    @Override
    public  void showSavingDialog(){
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getResources().getText(R.string.m_ldng_save));
        progressDialog.show();
    }

    /**
     * Acts only when some view in the activity has focus: that view loses focus and the soft
     * keyboard is closed for its window.
     */
    public void hideKeyboard() {
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            view.clearFocus();
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
    /**
     * Builds the tags field from the project's tag list: getTagsList supplies the suggestions and
     * the ticket's tag names pick the tokens. A ticket tag missing from that list is not shown,
     * because only matching TagItem objects are collected. Typing or touching the field reopens
     * the suggestion drop-down.
     */
    public final void setupTokenFields() {
        final ArrayList<TagItem> tags = getTagsList();
        final ArrayList<TagItem> tagsToShow = new ArrayList<>();
        final ArrayAdapter2<TagItem> tagAdapter = createTagAdapter(tags);

        TicketDetailViews.getTagsField(views).performBestGuess( false);
        TicketDetailViews.getTagsField(views).performCollapse( true);
        TicketDetailViews.getTagsField(views).preventFreeFormText( false);

        // A single separator character ends a tag token, so spaces can stay inside tag names; the
        // contact fields split on a space instead.
        TicketDetailViews.getTagsField(views).setTokenizer(new CharacterTokenizer(Arrays.asList('\u203a'), ""));
        TicketDetailViews.getTagsField(views).setThreshold(1);
        TicketDetailViews.getTagsField(views).setAdapter(tagAdapter);
        TicketDetailViews.getTagsField(views).setSingleLine(false);

        // Tap-to-delete is given only to an enabled field, so a field disabled by
        // applyStatusEnablement does not get delete-on-tap tokens.
        if (TicketDetailViews.getTagsField(views).isEnabled())
            TicketDetailViews.getTagsField(views).setTokenClickStyle(TokenCompleteTextView.TokenClickStyle.Delete);


        TicketDetailViews.getTagsField(views).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // While the field has focus, each edit refreshes the adapter and closes then
                // reopens the drop-down, so the suggestions follow the text.
                if (TicketDetailViews.getTagsField(views).hasFocus()) {
                    TicketDetailViews.getTagsField(views).setThreshold(1);
                    tagAdapter.notifyDataSetChanged();
                    TicketDetailViews.getTagsField(views).dismissDropDown();
                    TicketDetailViews.getTagsField(views).showDropDown();
                }
            }

        });

        TicketDetailViews.getTagsField(views).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                TicketDetailViews.getTagsField(views).showDropDown();
                // Returning false lets the field handle the touch as usual after the drop-down
                // opens.
                return(false);
            }
        });

        ProjectSync project = AppConfig.getInstance().getCurrentProject();

        // Tags can be removed only when canEditTicket is false for the project, the ticket is not
        // archived and the role is accountable.
        boolean canRemove = !TicketRepository.getInstance().canEditTicket(project)
                && !ticket.isArchivedTicket()
                && (ticketModel.getUserRole().equalsIgnoreCase("accountable"));



        // May set the key listener to null; setupTokenListeners below then captures that null into
        // keyListener, so the field stays locked.
        restrictEditing("tags", TicketDetailViews.getTagsField(views), project);


        // Keeps the ticket's tag order. The inner loop takes the first list entry with exactly the
        // same name, so each ticket tag yields at most one token.
        for (String tag : ticket.getTags()) {
            for (TagItem item : tags) {
                if (item.getName().equals(tag)) {
                    item.setRemovable( canRemove);
                    tagsToShow.add(item);
                    break;
                }
            }
        }
        // The limit is at least 15 and grows to fit a ticket that already has more: 20 tags give a
        // limit of 20, 3 tags give 15.
        TicketDetailViews.getTagsField(views).setMaximumNumberOfTag(tagsToShow.size() > 15 ? tagsToShow.size() : 15);
        addTags(TicketDetailViews.getTagsField(views), tagsToShow);
        setupTokenListeners();

        // Installed after setupTokenListeners, so this listener replaces the one set there; the 1
        // ms delay reopens the drop-down after the item click has been handled.
        TicketDetailViews.getTagsField(views).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                TicketDetailViews.getTagsField(views).postDelayed(
                        new Runnable() {
                            public void run() {
                                TicketDetailViews.getTagsField(views).showDropDown();
                            }
                        }, 1);
            }
        });
    }
    /**
     * False until ticketModel exists, otherwise the reporter check decides. A read-only ticket
     * skips the token and search setup in applyPermissions and gets the compact layout of
     * updateLayoutForRole.
     */
    public boolean isReadOnly(){

        return ticketModel==null?false:ticketModel.isReporter();

    }

    /** The ticket screen fills its host activity. */
    @Override
    public int getPaneCount() {
        return 1;
    }

    @Override
    public int getOrientation() {
        return getResources().getConfiguration().orientation;
    }

    /**
     * Empty string when the responsible field has no token, else its first token; setupTokenField
     * limits that field to one token.
     */
    @Override
    public String getResponsibleEmail() {
        return TicketDetailViews.getResponsibleField(views).getTokens().isEmpty()
                ?"" : TicketDetailViews.getResponsibleField(views).getTokens().get(0);
    }

    @Override
    public List<String> getConsultedEmails() {
        return TicketDetailViews.getConsultedField(views).getTokens();
    }

    @Override
    public List<String> getInformedEmails() {
        return TicketDetailViews.getInformedField(views).getTokens();
    }

    @Override
    public String getTitleText() {
        // Trimmed, so whitespace around the text is dropped from what this returns;
        // getDescriptionText does the same.
        return TicketDetailViews.getTitleField(views).getText().toString().trim();
    }

    @Override
    public String getDescriptionText() {
        return TicketDetailViews.getDescriptionField(views).getText().toString().trim();
    }

    @Override
    public String getDueDateText() {
        // Returns the displayed, formatted text, not the raw dueDate value that the picker works
        // with.
        return TicketDetailViews.getDueDateField(views).getText().toString();
    }

    @Override
    public String getStatusSelection() {
        // Goes through statusFromPosition, so the answer depends on whether the adapter holds two
        // or three rows.
        return statusFromPosition(TicketDetailViews.getStatusSpinner(views).getSelectedItemPosition());
    }

    @Override
    public List<String> getTagTokens() {
        return TicketDetailViews.getTagsField(views).getTokens();
    }

    /**
     * Re-adds the field's current objects through addTags, which empties the field first and adds
     * tags back after 250 ms.
     */
    public void reloadTags() {
        addTags(TicketDetailViews.getTagsField(views), TicketDetailViews.getTagsField(views).getObjects());
    }

    @Override
    public boolean isKeyboardVisibleValue() {
        return keyboardVisible;
    }

    @Override
    public boolean isArchiveSelected() {
        return archived;
    }

    @Override
    public String getReporterEmail() {
        return ticketModel.getReporterEmail();
    }

    /**
     * Without camera permission this only asks for it and returns, so the user has to start the
     * camera again after granting. A device with a back camera gets EDCameraActivity, any other
     * gets CustomCameraActivity.
     */
    @Override
    public void openCamera() {

        if (!AppUtils.getInstance().hasCameraPermission()) {
            AppUtils.getInstance().requestCameraPermission(getActivity());
            return;
        }
        Intent intent;

        if (AppHelper.getInstance().hasBackCamera(getActivity()))
            intent = new Intent(getActivity(), EDCameraActivity.class);
        else
            intent = new Intent(getActivity(), CustomCameraActivity.class);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    public void openGallery() {
        Intent intent = new Intent(getActivity(), EdPhotoGalleryActivity.class);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    public void openAttachmentEditor() {
        // Opens the editor on the first attachment and allows that attachment to be deleted.
        Intent intent = new Intent(getActivity(), EDAttachmentEditorActivity.class);
        intent.putExtra("selectedAttachmentPosition", 0);
        intent.putExtra("canDeleteFirstAttachment", true);
        getActivity().startActivity(intent);
        getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    public void showAttachmentPreview(int position) {
        // The preview finds the ticket by DocumentId and starts at the tapped position.
        Intent intent = new Intent(getActivity(), EDAttachmentPreviewActivity.class);
        intent.putExtra("SelectedAttachmentPosition", position);
        intent.putExtra("DocumentId", ticketId);
        getActivity().startActivity(intent);
        AppUtils.getInstance().animateSlideIn(getActivity());
    }

    /**
     * Does nothing when auto sync is off. Otherwise the audit opens only if the current project's
     * database already holds its document, and its result comes back with
     * REQUEST_CODE_ANSWERS_GALLERY so the linked audit list is reloaded.
     */
    @Override
    public void openAuditDetail(String docId) {
        if (auditsAvailable) {
            ProjectSync project = AppConfig.getInstance().getCurrentProject();
            if (project != null && project.getDatabase() != null
                    && project.getDatabase().getExistingDocument(docId) != null) {
                Intent intent = new Intent(getActivity(), EDAuditDetailActivity.class);
                intent.putExtra("AuditID", docId);
                startActivityForResult(intent, REQUEST_CODE_ANSWERS_GALLERY);
                getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            } else
                Toast.makeText(getActivity(), "Document is not available locally", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns false and shows the save-or-discard dialog when ticketModel.isLoading() is set; true
     * lets the caller leave at once.
     */
    public boolean confirmDiscard() {
        if (ticketModel.isLoading()) {
            showUnsavedDialog(getResources().getString(R.string.m_wrn_chngs));
            return false;
        }
        return true;
    }

    /**
     * pendingNavigation is set before anything else, so a save started from the dialog does not
     * reselect this ticket in onSaveSuccess. With no edit flagged, the search and ticket module
     * hosts get result code 3 carrying the map id, name, ticket id, archive state and zoom; the
     * search host's intent also names the project detail screen with single top. A dashboard host
     * gets no result.
     */
    public void closeTicket() {
        pendingNavigation = true;

        if (ticketModel.isLoading())
            showUnsavedDialog(getResources().getString(R.string.m_wrn_chngs));
        else {
            if (getActivity() instanceof EDSearchTicketDetailActivity) {
                Intent intent = new Intent(getActivity(), EDProjectDetailActivity.class);
                intent.putExtra("mapID", ticket.getMapLink());
                // A ticket without a name falls back to the generic map label.
                intent.putExtra("mapname", ticketModel.getTicketName() == null ? getString(R.string.m_lbl_geomap) : ticketModel.getTicketName());
                intent.putExtra("ticket", ticketId);
                intent.putExtra("archived", ticket.isArchivedTicket());
                intent.putExtra("zoom", ticket.getZoom());
                intent.putExtra("fromSearchView", true);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                getActivity().setResult(3, intent);
            } else if (getActivity() instanceof EDTicketModuleTicketDetailActivity) {
                Intent intent = new Intent();
                intent.putExtra("mapID", ticket.getMapLink());
                intent.putExtra("mapname", ticketModel.getTicketName() == null ? getString(R.string.m_lbl_geomap) : ticketModel.getTicketName());
                intent.putExtra("ticket", ticketId);
                intent.putExtra("archived", ticket.isArchivedTicket());
                intent.putExtra("zoom", ticket.getZoom());
                intent.putExtra("fromSearchView", false);
                getActivity().setResult(3, intent);
            } else if (getActivity() instanceof EDDashboardTicketDetailActivity) {
            }
            AppUtils.getInstance().refreshSession(getActivity());
        }
    }

    /**
     * Saves only when ticketModel.isLoading() is set; otherwise a one-button information dialog
     * appears and nothing is written.
     */
    public void saveDraft() {

        if (ticketModel.isLoading()) {
            ticketModel.saveTicket();
            TicketDetailViews.getContainerLayout(views).setFocusable(true);
            TicketDetailViews.getContainerLayout(views).setFocusableInTouchMode(true);
        }
        else
            AlertDialogHelper.get().showDialog(getActivity(), false, null, "", getString(R.string.m_inf_no_chngs), getString(R.string.m_btn_ok), null, null, null);

    }

    /**
     * Turns navigation back on and clears the edit flag before leaving, so confirmDiscard no
     * longer holds the user on the screen. A standalone host refreshes its session; any other host
     * is asked to go back.
     */
    public final void discardChanges() {
        presenter.setNavigationEnabled(true);
        ticketModel.setLoading(false);

        if (presenter.isStandalone())
            AppUtils.getInstance().refreshSession(getActivity());
        else
            presenter.navigateBack();
    }

    /**
     * The dialog cannot be dismissed by back or an outside tap, so the user must choose. Save
     * hands off to ticketModel.saveTicket, whose outcome reaches onSaveSuccess or onSaveFailed;
     * discard runs discardChanges.
     */
    public final void showUnsavedDialog(String message) {
        AlertDialog.Builder alertDialogBuilder;

        // The themed builder is used from API 21 up; older devices get the default dialog style.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            alertDialogBuilder = new AlertDialog.Builder(getActivity(), R.style.AppAlertDialog);
        else
            alertDialogBuilder = new AlertDialog.Builder(getActivity());

        // set dialog message
        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setIcon(R.drawable.icon);
        alertDialogBuilder.setTitle(getString(R.string.m_lbl_pjt_titl));

        alertDialogBuilder.setPositiveButton(getResources().getString(R.string.m_btn_save),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        ticketModel.saveTicket();
                    }
                });

        alertDialogBuilder.setNegativeButton(getResources().getString(R.string.m_btn_discard),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        discardChanges();
                    }
                });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();

    }

    /**
     * Makes a new picker on each call and keeps it in datePicker so onConfigurationChanged can
     * show it again. It starts from the raw dueDate and answers through onDateSet.
     */
    public void showDatePicker() {
        datePicker = new DatePickerFragment2();
        datePicker.setListenerAndDate(this, dueDate);
        datePicker.show(getActivity().getFragmentManager(), "datePicker");
    }

    /**
     * Does nothing when no dialog was created or the last one is already closed.
     */
    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    @Override
    public void onArchiveChanged(boolean isArchived) {
        archived = isArchived;
        updateArchiveIconState();
    }

    @Override
    public void setNavigationEnabled(boolean enabled) {
        presenter.setNavigationEnabled(enabled);
    }



    /**
     * true hides the consulted and informed block and sets the collapse icon; false shows it with
     * the expand icon. expanded records the new state, so passing expanded toggles: true collapses
     * and leaves expanded false.
     */
    public final void setLoading( boolean collapse) {

        if (collapse) {
            TicketDetailViews.getConsultedInformedContainer(views).setVisibility(View.GONE);
            TicketDetailViews.getDropdownImage(views).setImageResource(R.drawable.collapse);
            expanded = false;
        }
        else{
            TicketDetailViews.getConsultedInformedContainer(views).setVisibility(View.VISIBLE);
            TicketDetailViews.getDropdownImage(views).setImageResource(R.drawable.expand);
            expanded = true;
        }
    }

    /**
     * An empty title sets empty text; getTitle must not return null, since isEmpty is called on
     * it. bindDescription follows the same rule.
     */
    public final void bindTitle() {
        if (ticket.getTitle().isEmpty())
            TicketDetailViews.getTitleField(views).setText("");
        else
            TicketDetailViews.getTitleField(views).setText(ticket.getTitle());
    }

    public final void bindDescription() {
        if (ticket.getDescription().isEmpty())
            TicketDetailViews.getDescriptionField(views).setText("");
        else
            TicketDetailViews.getDescriptionField(views).setText(ticket.getDescription());
    }

    /**
     * Keeps the raw date in dueDate for the picker and shows the formatted form. An empty date, or
     * one the formatter renders as N/A in any case, leaves the field blank.
     */
    public final void bindDueDate() {

        dueDate = ticket.getDueDate();

        if (ticket.getDueDate().isEmpty() ||
                AppHelper.getInstance().formatDisplayDate(ticket.getDueDate()).equalsIgnoreCase("N/A"))
            TicketDetailViews.getDueDateField(views).setText("");
        else
            TicketDetailViews.getDueDateField(views).setText(AppHelper.getInstance().formatDisplayDate(ticket.getDueDate()));


    }

    /**
     * Sets to zero every margin that applyLandscapeMargins changes, on the shimmer skeleton and on
     * the live layout alike, so turning back to portrait removes the landscape insets. Each view
     * gets its changed params set back, which also requests a new layout.
     */
    public void applyPortraitMargins() {
        RelativeLayout.LayoutParams shimmerAttachmentContainerParams = (RelativeLayout.LayoutParams)TicketDetailViews.getShimmerAttachmentContainer(views).getLayoutParams();
        RelativeLayout.LayoutParams shimmerTopInnerViewParams = (RelativeLayout.LayoutParams)TicketDetailViews.getShimmerTopView(views).getLayoutParams();
        RelativeLayout.LayoutParams shimmerBottomInnerViewParams = (RelativeLayout.LayoutParams)TicketDetailViews.getShimmerBottomView(views).getLayoutParams();
        LinearLayout.LayoutParams shimmerArcviveViewParams = (LinearLayout.LayoutParams)TicketDetailViews.getShimmerArchiveView(views).getLayoutParams();
        RelativeLayout.LayoutParams shimmerContentBodyParams = (RelativeLayout.LayoutParams)TicketDetailViews.getShimmerContentView(views).getLayoutParams();

        shimmerAttachmentContainerParams.setMargins(0, 0, 0, 0);
        TicketDetailViews.getShimmerAttachmentContainer(views).setLayoutParams(shimmerAttachmentContainerParams);
        shimmerTopInnerViewParams.setMargins(0, 0, 0, 0);
        TicketDetailViews.getShimmerTopView(views).setLayoutParams(shimmerTopInnerViewParams);
        shimmerBottomInnerViewParams.setMargins(0, 0, 0, 0);
        TicketDetailViews.getShimmerBottomView(views).setLayoutParams(shimmerBottomInnerViewParams);
        shimmerArcviveViewParams.setMargins(0, 0, 0, 0);
        TicketDetailViews.getShimmerArchiveView(views).setLayoutParams(shimmerArcviveViewParams);
        shimmerContentBodyParams.setMargins(0, 0, 0, 0);
        TicketDetailViews.getShimmerContentView(views).setLayoutParams(shimmerContentBodyParams);

        RelativeLayout.LayoutParams attachmentContainerLayoutParams = (RelativeLayout.LayoutParams)TicketDetailViews.getAttachmentsContainer(views).getLayoutParams();
        attachmentContainerLayoutParams.setMargins(0, 0, 0, 0);
        TicketDetailViews.getAttachmentsContainer(views).setLayoutParams(attachmentContainerLayoutParams);

        RelativeLayout.LayoutParams firstLayoutChilParams = (RelativeLayout.LayoutParams)TicketDetailViews.getFirstLayoutChild(views).getLayoutParams();
        RelativeLayout.LayoutParams secondLayoutChilParams = (RelativeLayout.LayoutParams)TicketDetailViews.getSecondLayoutChild(views).getLayoutParams();
        LinearLayout.LayoutParams archiveImageParams = (LinearLayout.LayoutParams)TicketDetailViews.getArchiveImage(views).getLayoutParams();
        firstLayoutChilParams.setMargins(0, 0, 0, 0);
        secondLayoutChilParams.setMargins(0, 0, 0, 0);
        archiveImageParams.setMargins(0, 0, 0, 0);
        TicketDetailViews.getFirstLayoutChild(views).setLayoutParams(firstLayoutChilParams);
        TicketDetailViews.getSecondLayoutChild(views).setLayoutParams(secondLayoutChilParams);
        TicketDetailViews.getArchiveImage(views).setLayoutParams(archiveImageParams);

        RelativeLayout.LayoutParams responsibleContainerParams = (RelativeLayout.LayoutParams)TicketDetailViews.getResponsibleContainer(views).getLayoutParams();
        responsibleContainerParams.setMargins(0, 0, 0, 0);
        TicketDetailViews.getResponsibleContainer(views).setLayoutParams(responsibleContainerParams);

        RelativeLayout.LayoutParams timelineContainerParams = (RelativeLayout.LayoutParams)TicketDetailViews.getTimelineContainer(views).getLayoutParams();
        timelineContainerParams.setMargins(0, 0, 0, 0);
        TicketDetailViews.getTimelineContainer(views).setLayoutParams(timelineContainerParams);

        RelativeLayout.LayoutParams commentLinearParams = (RelativeLayout.LayoutParams)TicketDetailViews.getCommentRoot(views).getLayoutParams();
        commentLinearParams.setMargins(0, 0, 0, 0);
        TicketDetailViews.getCommentRoot(views).setLayoutParams(commentLinearParams);
    }

    /**
     * Insets the shimmer skeleton and the live content by the landscape side dimension on both
     * sides. The attachment rows, real and shimmer, also get the landscape top dimension, the
     * archive views get only a right margin, and the timeline gets no side margin and a fixed top
     * margin of 20 pixels. getDimension returns pixels and the casts drop the fraction, so 24.6 px
     * becomes 24.
     */
    public void applyLandscapeMargins() {

        RelativeLayout.LayoutParams shimmerAttachmentContainerParams = (RelativeLayout.LayoutParams)TicketDetailViews.getShimmerAttachmentContainer(views).getLayoutParams();
        RelativeLayout.LayoutParams shimmerTopInnerViewParams = (RelativeLayout.LayoutParams)TicketDetailViews.getShimmerTopView(views).getLayoutParams();
        RelativeLayout.LayoutParams shimmerBottomInnerViewParams = (RelativeLayout.LayoutParams)TicketDetailViews.getShimmerBottomView(views).getLayoutParams();
        LinearLayout.LayoutParams shimmerArcviveViewParams = (LinearLayout.LayoutParams)TicketDetailViews.getShimmerArchiveView(views).getLayoutParams();
        RelativeLayout.LayoutParams shimmerContentBodyParams = (RelativeLayout.LayoutParams)TicketDetailViews.getShimmerContentView(views).getLayoutParams();
        RelativeLayout.LayoutParams attachmentContainerLayoutParams = (RelativeLayout.LayoutParams)TicketDetailViews.getAttachmentsContainer(views).getLayoutParams();
        RelativeLayout.LayoutParams firstLayoutChilParams = (RelativeLayout.LayoutParams)TicketDetailViews.getFirstLayoutChild(views).getLayoutParams();
        RelativeLayout.LayoutParams secondLayoutChilParams = (RelativeLayout.LayoutParams)TicketDetailViews.getSecondLayoutChild(views).getLayoutParams();
        LinearLayout.LayoutParams archiveImageParams =(LinearLayout.LayoutParams)TicketDetailViews.getArchiveImage(views).getLayoutParams();
        RelativeLayout.LayoutParams responsibleContainerParams = (RelativeLayout.LayoutParams)TicketDetailViews.getResponsibleContainer(views).getLayoutParams();
        RelativeLayout.LayoutParams timelineContainerParams = (RelativeLayout.LayoutParams)TicketDetailViews.getTimelineContainer(views).getLayoutParams();
        RelativeLayout.LayoutParams commentLinearParams = (RelativeLayout.LayoutParams)TicketDetailViews.getCommentRoot(views).getLayoutParams();

        //set shimmer margins for landscape
        shimmerAttachmentContainerParams.setMargins((int)getResources().getDimension(R.dimen.ticket_details_land_leftAndRight_padding),
                (int)getResources().getDimension(R.dimen.ticket_details_padding_top_land),
                (int)getResources().getDimension(R.dimen.ticket_details_land_leftAndRight_padding),
                0);

        TicketDetailViews.getShimmerAttachmentContainer(views).setLayoutParams(shimmerAttachmentContainerParams);

        shimmerTopInnerViewParams.setMargins((int)getResources().getDimension(R.dimen.ticket_details_land_leftAndRight_padding),
                0,
                (int)getResources().getDimension(R.dimen.ticket_details_land_leftAndRight_padding),
                0);
        TicketDetailViews.getShimmerTopView(views).setLayoutParams(shimmerTopInnerViewParams);

        shimmerBottomInnerViewParams.setMargins((int)getResources().getDimension(R.dimen.ticket_details_land_leftAndRight_padding),
                0,
                (int)getResources().getDimension(R.dimen.ticket_details_land_leftAndRight_padding),
                0);

        TicketDetailViews.getShimmerBottomView(views).setLayoutParams(shimmerBottomInnerViewParams);
        shimmerArcviveViewParams.setMargins(0,
                0,
                (int)getResources().getDimension(R.dimen.ticket_details_land_leftAndRight_padding),
                0);

        TicketDetailViews.getShimmerArchiveView(views).setLayoutParams(shimmerArcviveViewParams);
        shimmerContentBodyParams.setMargins((int)getResources().getDimension(R.dimen.ticket_details_land_leftAndRight_padding),
                0,
                (int)getResources().getDimension(R.dimen.ticket_details_land_leftAndRight_padding),
                0);
        TicketDetailViews.getShimmerContentView(views).setLayoutParams(shimmerContentBodyParams);

        //set Attachment margins for landscape
        attachmentContainerLayoutParams.setMargins((int) getResources().getDimension(R.dimen.ticket_details_land_leftAndRight_padding),
                (int) getResources().getDimension(R.dimen.ticket_details_padding_top_land),
                (int) getResources().getDimension(R.dimen.ticket_details_land_leftAndRight_padding),
                0);
        TicketDetailViews.getAttachmentsContainer(views).setLayoutParams(attachmentContainerLayoutParams);

        //set the layout children and archive margins for landscape
        firstLayoutChilParams.setMargins((int)getResources().getDimension(R.dimen.ticket_details_land_leftAndRight_padding),
                0,
                (int)getResources().getDimension(R.dimen.ticket_details_land_leftAndRight_padding),
                0);

        secondLayoutChilParams.setMargins((int)getResources().getDimension(R.dimen.ticket_details_land_leftAndRight_padding),
                0,
                (int)getResources().getDimension(R.dimen.ticket_details_land_leftAndRight_padding),
                0);

        archiveImageParams.setMargins(0,
                0,
                (int) getResources().getDimension(R.dimen.ticket_details_land_leftAndRight_padding),
                0);

        TicketDetailViews.getFirstLayoutChild(views).setLayoutParams(firstLayoutChilParams);
        TicketDetailViews.getSecondLayoutChild(views).setLayoutParams(secondLayoutChilParams);
        TicketDetailViews.getArchiveImage(views).setLayoutParams(archiveImageParams);


        responsibleContainerParams.setMargins((int)getResources().getDimension(R.dimen.ticket_details_land_leftAndRight_padding),
                0,
                (int)getResources().getDimension(R.dimen.ticket_details_land_leftAndRight_padding),
                0);
        TicketDetailViews.getResponsibleContainer(views).setLayoutParams(responsibleContainerParams);

        //set the timeline margins for landscape

        timelineContainerParams.setMargins(0,
                20,
                0,
                0);
        TicketDetailViews.getTimelineContainer(views).setLayoutParams(timelineContainerParams);


        //set the comment margins for landscape
        commentLinearParams.setMargins((int)getResources().getDimension(R.dimen.ticket_details_land_leftAndRight_padding),
                0,
                (int)getResources().getDimension(R.dimen.ticket_details_land_leftAndRight_padding),
                0);
        TicketDetailViews.getCommentRoot(views).setLayoutParams(commentLinearParams);
    }
    /**
     * Picks the spinner row for the stored status. The responsible role's adapter has no created
     * row, so its rows shift up by one: started maps to row 0 and completed to row 1 for that
     * role, and to 1 and 2 for every other role. Any other stored status leaves the selection
     * untouched.
     */
    public final void bindStatusSpinner() {
        switch (ticket.getStatus()) {
            case "created":
                setStatusSelection(0);
                break;
            case "started":

                setStatusSelection( !ticketModel.getUserRole().equalsIgnoreCase("responsible")?1:0);
                break;
            case "completed":

                setStatusSelection(  ticketModel.getUserRole().equalsIgnoreCase("responsible")?1:2);
                break;
        }
    }
    /**
     * Selects the row and sets status by the three-row order, 0 created, 1 started, 2 completed;
     * any other position selects the row but leaves status as it was.
     */
    @Override
    public void setStatusSelection(int position) {
        TicketDetailViews.getStatusSpinner(views).setSelection(position);

        switch (position){
            case 0: status = "created"; break;
            case 1: status = "started"; break;
            case 2: status = "completed"; break;
        }
    }

    /**
     * The adapter fills its own list from the role, two or three rows, before bindStatusSpinner
     * selects one. The listener is attached only after that initial selection.
     */
    public final void setupStatusSpinner() {
        TicketDetailViews.getStatusSpinner(views).setAdapter(
                new StatusSpinnerAdapter(
                        getActivity(),
                        R.layout.ticket_details_spinner_item,
                        new ArrayList<String>()));

        bindStatusSpinner();

        TicketDetailViews.getStatusSpinner(views).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                                       long id) {
                if (view == null)
                    return;

                String selectedStatus = statusFromPosition(position);

                switch (selectedStatus) {
                    case "created":
                        // A reporter's choice is applied as is, with no check on the responsible
                        // field.
                        if(isReadOnly())
                            setStatusSelection(position);
                        else{
                            // Going back to created is refused while a responsible person is set:
                            // a dialog explains, and the spinner returns to row 1 if status was
                            // started, otherwise to row 2.
                            if(!getResponsibleEmail().isEmpty()){
                                AlertDialogHelper.get().showDialog(getActivity(), false, null, "", getResources().getString(R.string.m_inf_rm_resp), getString(R.string.m_btn_ok), null, null, null);
                                setStatusSelection(status.equalsIgnoreCase("started")? 1 : 2);
                            }
                            else
                                setStatusSelection(position);
                        }
                        break;

                    case "started":
                    case "completed":
                        if(isReadOnly())
                            setStatusSelection(position);
                        else{
                            // Started or completed needs a responsible person; without one the
                            // spinner falls back to row 0 and the method returns before the edit
                            // flag is set.
                            if(getResponsibleEmail().isEmpty()){
                                AlertDialogHelper.get().showDialog(getActivity(), false, null, "", getResources().getString(R.string.m_inf_add_resp), getString(R.string.m_btn_ok), null, null, null);

                                setStatusSelection(0);
                                return;
                            }
                            else
                                setStatusSelection(position);
                        }
                        // Only a status different from the stored one, compared without case,
                        // counts as an edit.
                        if(!selectedStatus.equalsIgnoreCase(ticket.getStatus()))
                            ticketModel.setLoading(true);
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

    }

    /**
     * Attaches the listener for one contact field, chosen by name without case; an unknown name
     * attaches nothing. Each listener forwards additions and removals to ticketModel, and ignored
     * tokens are only printed.
     */
    public final void setupTokenField(String fieldName) {
        if(fieldName.equalsIgnoreCase("responsible")){
            TicketDetailViews.getResponsibleField(views).setTokenListener(new TokenCompleteTextView.TokenListener<UserContactInfoModel>() {
                @Override
                public void onTokenIgnored(UserContactInfoModel completionView) {
                    System.out.println("Ignored: " + completionView);
                }


                @Override
                public void onTokenRemoved(UserContactInfoModel completionView) {
                    ticketModel.onContactRemoved(completionView);
                    // Removing the responsible person also moves the spinner to row 0, since
                    // started and completed need a responsible person.
                    setStatusSelection(0);
                }

                @Override
                public void onTokenAdded(UserContactInfoModel completionView) {
                    ticketModel.onResponsibleSelected(completionView);
                }
            });
        }

        else if(fieldName.equalsIgnoreCase("consulted")){
            TicketDetailViews.getConsultedField(views).setTokenListener(new TokenCompleteTextView.TokenListener<UserContactInfoModel>() {
                @Override
                public void onTokenIgnored(UserContactInfoModel completionView) {
                    System.out.println("Ignored: " + completionView);
                }

                @Override
                public void onTokenRemoved(UserContactInfoModel completionView) {
                    ticketModel.onContactRemoved(completionView);
                }

                @Override
                public void onTokenAdded(UserContactInfoModel completionView) {
                    ticketModel.onConsultedSelected(completionView);
                }
            });
        }
        else if(fieldName.equalsIgnoreCase("informed")){
            TicketDetailViews.getInformedField(views).setTokenListener(new TokenCompleteTextView.TokenListener<UserContactInfoModel>() {
                @Override
                public void onTokenIgnored(UserContactInfoModel completionView) {
                    System.out.println("Ignored: " + completionView);
                }


                @Override
                public void onTokenRemoved(UserContactInfoModel completionView) {
                    ticketModel.onContactRemoved(completionView);
                }

                @Override
                public void onTokenAdded(UserContactInfoModel completionView) {
                    ticketModel.onInformedSelected(completionView);
                }
            });
        }
    }



    /**
     * Reads the archived field, not the ticket, so the icon shows a pending archive change before
     * it is saved.
     */
    public final void updateArchiveIconState() {
        if (archived)
            TicketDetailViews.getArchiveImage(views).setImageResource(R.drawable.archive_selected);
        else
            TicketDetailViews.getArchiveImage(views).setImageResource(R.drawable.archive_unselected);
    }

    /**
     * Gives the title and description fields auto-complete lists from the current project's
     * tickets, filtered from the first character. Their watchers flag an edit whenever the text
     * differs from the stored ticket text, and when a focused field is emptied they install a
     * fresh adapter and reopen the drop-down so the whole list shows again.
     */
    public final void setupSearchFields() {
        final ProjectSync project = AppConfig.getInstance().getCurrentProject();

        ArrayAdapter<String> titleSearchAdapter = new ArrayAdapter<String>(getActivity(), R.layout.search_ticket_or_audit, new ArrayList<String>(TicketRepository.getInstance().getDescriptionListFor(project)));
        TicketDetailViews.getTitleField(views).setThreshold(1);
        TicketDetailViews.getTitleField(views).setAdapter(titleSearchAdapter);

        titleSearchAdapter.notifyDataSetChanged();

        TicketDetailViews.getDescriptionField(views).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                TicketDetailViews.getDescriptionField(views).showDropDown();
                return false;
            }
        });
        TicketDetailViews.getTitleField(views).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                TicketDetailViews.getTitleField(views).showDropDown();
                return false;
            }
        });

        // Filtering with the text already in the field primes the adapter, so the first drop-down
        // matches it.
        titleSearchAdapter.getFilter().filter(TicketDetailViews.getTitleField(views).getText(), null);

        ArrayAdapter<String> descriptionSearchAdapter = new ArrayAdapter<String>(getActivity(), R.layout.search_ticket_or_audit, new ArrayList<String>(TicketRepository.getInstance().getTitleListFor(project)));
        TicketDetailViews.getDescriptionField(views).setThreshold(1);
        TicketDetailViews.getDescriptionField(views).setAdapter(descriptionSearchAdapter);

        descriptionSearchAdapter.getFilter().filter(TicketDetailViews.getDescriptionField(views).getText(), null);

        TicketDetailViews.getTitleField(views).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {

                // The comparison is exact, so a change of case or spacing alone counts as an edit.
                if (!ticket.getTitle().equals(editable.toString()))
                    ticketModel.setLoading(true);

                if (editable.toString().length() == 0 && TicketDetailViews.getTitleField(views).hasFocus()) {
                    ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(), R.layout.search_ticket_or_audit, new ArrayList<String>(TicketRepository.getInstance().getDescriptionListFor(project)));
                    TicketDetailViews.getTitleField(views).setThreshold(1);
                    TicketDetailViews.getTitleField(views).setAdapter(arrayAdapter);
                    TicketDetailViews.getTitleField(views).dismissDropDown();
                    TicketDetailViews.getTitleField(views).showDropDown();
                }
            }

        });

        TicketDetailViews.getDescriptionField(views).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {

                if (!ticket.getDescription().equals(editable.toString()))
                    ticketModel.setLoading(true);

                if (editable.toString().length() == 0 && TicketDetailViews.getDescriptionField(views).hasFocus()) {
                    ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(), R.layout.search_ticket_or_audit, new ArrayList<String>(TicketRepository.getInstance().getTitleListFor(project)));
                    TicketDetailViews.getDescriptionField(views).setThreshold(1);
                    TicketDetailViews.getDescriptionField(views).setAdapter(arrayAdapter);
                    TicketDetailViews.getDescriptionField(views).dismissDropDown();
                    TicketDetailViews.getDescriptionField(views).showDropDown();
                }
            }

        });


    }


    /**
     * Shows the horizontal linked audit list only when ticketModel has at least one summary;
     * otherwise the whole section is hidden. The adapter gets this fragment along with the
     * summaries.
     */
    public final void setupLinkedAuditList() {
        if (ticketModel.getTicketSummaries().size() > 0) {
            TicketDetailViews.getLinkedAuditsContainer(views).setVisibility(View.VISIBLE);
            TicketDetailViews.getLinkedAuditList(views).setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
            TicketDetailViews.getLinkedAuditList(views).setAdapter(new LinkedAuditAdapter(getActivity(), this, ticketModel.getTicketSummaries()));
        } else {
            TicketDetailViews.getLinkedAuditsContainer(views).setVisibility(View.GONE);
        }
    }

    /**
     * The horizontal layout manager is set on every call, but an adapter is made only when there
     * are attachments, so a ticket without any shows an empty list.
     */
    public void setupPhotoAttachments() {
        TicketDetailViews.getPhotoAttachmentList(views).setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));

        if (ticketModel.getAttachments().size() != 0) {
            photoAdapter = new PhotoAttachmentAdapter(getActivity(), this, ticketModel.getAttachments());
            TicketDetailViews.getPhotoAttachmentList(views).setAdapter(photoAdapter);
        }
    }

    /**
     * With no items the timeline is hidden, and 60 dp of bottom padding goes to the linked audit
     * section if it is visible, else to the tags wrapper. With items, any role but reporter shows
     * the timeline and that padding becomes 20 dp. The more link appears only when auto sync is
     * on.
     */
    public final void setupTimelineList(List<EDTimeline> timelineItems) {
        if (timelineItems.size() == 0) {
            TicketDetailViews.getTimelineContainer(views).setVisibility(View.GONE);

            if(TicketDetailViews.getLinkedAuditsContainer(views).getVisibility() == View.VISIBLE)
                TicketDetailViews.getLinkedAuditsContainer(views).setPadding(0, AppHelper.getInstance().dpToPx(12), 0, AppHelper.getInstance().dpToPx(60));
            else
                TicketDetailViews.getTagsWrapper(views).setPadding(0, AppHelper.getInstance().dpToPx(12), 0, AppHelper.getInstance().dpToPx(60));
            return;
        }

        if (!ticketModel.getUserRole().equalsIgnoreCase("reporter")) {
            TicketDetailViews.getTimelineContainer(views).setVisibility(View.VISIBLE);

            if(TicketDetailViews.getLinkedAuditsContainer(views).getVisibility() == View.VISIBLE)
                TicketDetailViews.getLinkedAuditsContainer(views).setPadding(0, AppHelper.getInstance().dpToPx(12), 0, AppHelper.getInstance().dpToPx(20));
            else
                TicketDetailViews.getTagsWrapper(views).setPadding(0, AppHelper.getInstance().dpToPx(12), 0, AppHelper.getInstance().dpToPx(20));
        }

        TicketDetailViews.getTimelineList(views).setLayoutManager(new LinearLayoutManager(getActivity()));

        timelineAdapter = new TimelineAdapter(getActivity(), this, timelineItems);

        TicketDetailViews.getTimelineList(views).setAdapter(timelineAdapter);

        if (auditsAvailable)
            TicketDetailViews.getTimelineMoreText(views).setVisibility(View.VISIBLE);
        else
            TicketDetailViews.getTimelineMoreText(views).setVisibility(View.GONE);
    }

    /**
     * Read-only users lose the print/archive row, and the title, description, status and due date
     * wrappers move from the second layout child into the responsible container. Other users keep
     * the wrappers in place, chained below the consulted/informed block as due date, status,
     * title, then description.
     */
    public final void updateLayoutForRole() {

        if (isReadOnly()) {

            TicketDetailViews.getPrintArchiveContainer(views).setVisibility(View.GONE);

            // Removing all views first keeps the moved wrappers from being added twice; the first
            // time, they leave the second layout child they were inflated in.
            TicketDetailViews.getResponsibleContainer(views).removeAllViews();
            TicketDetailViews.getSecondLayoutChild(views).removeView(TicketDetailViews.getTitleWrapper(views));
            TicketDetailViews.getSecondLayoutChild(views).removeView(TicketDetailViews.getDescriptionWrapper(views));
            TicketDetailViews.getSecondLayoutChild(views).removeView(TicketDetailViews.getStatusContainer(views));
            TicketDetailViews.getSecondLayoutChild(views).removeView(TicketDetailViews.getDueDateWrapper(views));
            TicketDetailViews.getResponsibleContainer(views).addView(TicketDetailViews.getTitleWrapper(views));

            // Each BELOW rule names a sibling already added to the responsible container, so the
            // title goes in first and each later wrapper refers to the one placed before it.
            RelativeLayout.LayoutParams descriptionWrapperParams = (RelativeLayout.LayoutParams) TicketDetailViews.getDescriptionWrapper(views).getLayoutParams();
            descriptionWrapperParams.addRule(RelativeLayout.BELOW, R.id.ticket_detail_layout_title_wrapper);
            TicketDetailViews.getDescriptionWrapper(views).setLayoutParams(descriptionWrapperParams);
            TicketDetailViews.getResponsibleContainer(views).addView(TicketDetailViews.getDescriptionWrapper(views));

            RelativeLayout.LayoutParams statusWrapperParams = (RelativeLayout.LayoutParams) TicketDetailViews.getStatusContainer(views).getLayoutParams();
            statusWrapperParams.addRule(RelativeLayout.BELOW, R.id.ticket_detail_layout_description_wrapper);
            TicketDetailViews.getStatusContainer(views).setLayoutParams(statusWrapperParams);
            TicketDetailViews.getResponsibleContainer(views).addView(TicketDetailViews.getStatusContainer(views));

            RelativeLayout.LayoutParams dueDateWrapperParams = (RelativeLayout.LayoutParams) TicketDetailViews.getDueDateWrapper(views).getLayoutParams();
            dueDateWrapperParams.addRule(RelativeLayout.BELOW, R.id.ticket_detail_layout_status_wrapper);
            TicketDetailViews.getDueDateWrapper(views).setLayoutParams(dueDateWrapperParams);
            TicketDetailViews.getResponsibleContainer(views).addView(TicketDetailViews.getDueDateWrapper(views));
        }
        else{
            RelativeLayout.LayoutParams dueDateWrapperParams = (RelativeLayout.LayoutParams) TicketDetailViews.getDueDateWrapper(views).getLayoutParams();
            dueDateWrapperParams.addRule(RelativeLayout.BELOW, R.id.ticket_detail_layout_consultedAndInformed_container);
            TicketDetailViews.getDueDateWrapper(views).setLayoutParams(dueDateWrapperParams);

            RelativeLayout.LayoutParams statusWrapperParams = (RelativeLayout.LayoutParams) TicketDetailViews.getStatusContainer(views).getLayoutParams();
            statusWrapperParams.addRule(RelativeLayout.BELOW, R.id.ticket_detail_layout_duedate_wrapper);
            TicketDetailViews.getStatusContainer(views).setLayoutParams(statusWrapperParams);

            RelativeLayout.LayoutParams titleWrapperParams = (RelativeLayout.LayoutParams) TicketDetailViews.getTitleWrapper(views).getLayoutParams();
            titleWrapperParams.addRule(RelativeLayout.BELOW,R.id.ticket_detail_layout_status_wrapper);
            TicketDetailViews.getTitleWrapper(views).setLayoutParams(titleWrapperParams);

            RelativeLayout.LayoutParams descWrapperParams=(RelativeLayout.LayoutParams)TicketDetailViews.getDescriptionWrapper(views).getLayoutParams();
            descWrapperParams.addRule(RelativeLayout.BELOW,R.id.ticket_detail_layout_title_wrapper);
            TicketDetailViews.getDescriptionWrapper(views).setLayoutParams(descWrapperParams);



        }
    }


    /**
     * Enables controls by role. Accountable users can change archive, responsible, due date,
     * status and comment when canEditTicket returns false, and all but archive also need an
     * unarchived ticket; title and description further need status created. Responsible users keep
     * only status and comment under those conditions. Consulted users keep the comment bar;
     * informed users and unknown roles get nothing. The switch matches the role with case, so
     * another spelling falls to the default branch.
     */
    public final void applyStatusEnablement() {
        ProjectSync project = AppConfig.getInstance().getCurrentProject();

        boolean canEdit = TicketRepository.getInstance().canEditTicket(project);

        final String userRole = ticketModel.getUserRole();

        switch (userRole) {
            case "accountable": {

                TicketDetailViews.getArchiveImage(views).setEnabled(!canEdit);

                TicketDetailViews.getResponsibleField(views).setEnabled(
                        !canEdit && !ticket.isArchivedTicket());

                TicketDetailViews.getDueDateField(views).setEnabled(
                        !canEdit && !ticket.isArchivedTicket());

                TicketDetailViews.getCalendarImage(views).setEnabled(
                        !canEdit && !ticket.isArchivedTicket());

                TicketDetailViews.getStatusSpinner(views).setEnabled(
                        !canEdit && !ticket.isArchivedTicket());

                TicketDetailViews.getTitleField(views).setEnabled(!canEdit
                        && !ticket.isArchivedTicket()
                        && ticket.getStatus().equalsIgnoreCase("created"));

                TicketDetailViews.getDescriptionField(views).setEnabled(
                        !canEdit && !ticket.isArchivedTicket()
                                && ticket.getStatus().equalsIgnoreCase(
                                "created"));

                TicketDetailViews.getCommentRoot(views).setEnabled(
                        !canEdit && !ticket.isArchivedTicket());
                break;
            }

            case "responsible": {

                TicketDetailViews.getArchiveImage(views).setEnabled(false);

                TicketDetailViews.getResponsibleField(views).setEnabled(false);

                TicketDetailViews.getDueDateField(views).setEnabled(false);

                TicketDetailViews.getCalendarImage(views).setEnabled(false);

                TicketDetailViews.getStatusSpinner(views).setEnabled(
                        !canEdit && !ticket.isArchivedTicket());

                TicketDetailViews.getTitleField(views).setEnabled(false);

                TicketDetailViews.getDescriptionField(views).setEnabled(false);

                TicketDetailViews.getTagsField(views).setEnabled(false);

                TicketDetailViews.getCommentRoot(views).setEnabled(
                        !canEdit && !ticket.isArchivedTicket());
                break;
            }

            case "consulted": {
                TicketDetailViews.getArchiveImage(views).setEnabled(false);

                TicketDetailViews.getResponsibleField(views).setEnabled(false);

                TicketDetailViews.getDueDateField(views).setEnabled(false);

                TicketDetailViews.getCalendarImage(views).setEnabled(false);

                TicketDetailViews.getStatusSpinner(views).setEnabled(false);

                TicketDetailViews.getTitleField(views).setEnabled(false);

                TicketDetailViews.getTagsField(views).setEnabled(false);

                TicketDetailViews.getDescriptionField(views).setEnabled(false);

                TicketDetailViews.getCommentRoot(views).setEnabled(true);
                break;
            }

            case "informed": {
                TicketDetailViews.getArchiveImage(views).setEnabled(false);

                TicketDetailViews.getResponsibleField(views).setEnabled(false);

                TicketDetailViews.getDueDateField(views).setEnabled(false);

                TicketDetailViews.getCalendarImage(views).setEnabled(false);

                TicketDetailViews.getStatusSpinner(views).setEnabled(false);

                TicketDetailViews.getTitleField(views).setEnabled(false);

                TicketDetailViews.getTagsField(views).setEnabled(false);

                TicketDetailViews.getDescriptionField(views).setEnabled(false);

                TicketDetailViews.getCommentRoot(views).setEnabled(false);
                break;
            }

            case "reporter": {
                TicketDetailViews.getArchiveImage(views).setEnabled(false);

                TicketDetailViews.getResponsibleField(views).setEnabled(false);

                TicketDetailViews.getDueDateField(views).setEnabled(false);

                TicketDetailViews.getCalendarImage(views).setEnabled(false);

                TicketDetailViews.getStatusSpinner(views).setEnabled(false);

                TicketDetailViews.getTitleField(views).setEnabled(false);

                TicketDetailViews.getDescriptionField(views).setEnabled(false);

                // Enabled, but the visibility changes below hide the comment bar for reporters.
                TicketDetailViews.getCommentRoot(views).setEnabled(true);

                TicketDetailViews.getTagsField(views).setEnabled(false);

                // Reporters only see the ticket content
                TicketDetailViews.getResponsibleWrapper(views).setVisibility(View.GONE);
                TicketDetailViews.getDropdownImage(views).setVisibility(View.GONE);
                TicketDetailViews.getConsultedInformedContainer(views).setVisibility(View.GONE);
                TicketDetailViews.getDueDateWrapper(views).setVisibility(View.GONE);
                TicketDetailViews.getCalendarImage(views).setVisibility(View.GONE);
                TicketDetailViews.getLinkedAuditsContainer(views).setVisibility(View.GONE);
                TicketDetailViews.getTagsWrapper(views).setVisibility(View.GONE);
                TicketDetailViews.getTimelineContainer(views).setVisibility(View.GONE);
                TicketDetailViews.getCommentRoot(views).setVisibility(View.GONE);
                break;
            }

            default: {
                TicketDetailViews.getArchiveImage(views).setEnabled(false);

                TicketDetailViews.getResponsibleField(views).setEnabled(false);

                TicketDetailViews.getDueDateField(views).setEnabled(false);

                TicketDetailViews.getCalendarImage(views).setEnabled(false);

                TicketDetailViews.getStatusSpinner(views).setEnabled(false);

                TicketDetailViews.getTitleField(views).setEnabled(false);

                TicketDetailViews.getDescriptionField(views).setEnabled(false);

                TicketDetailViews.getCommentRoot(views).setEnabled(false);
                break;
            }
        }

    }


    /**
     * Adds a layout listener to the container that treats a visible window more than 15 percent
     * shorter than the root as an open keyboard. For roles other than reporter the comment bar
     * hides while the keyboard is open and returns, with 50 dp of timeline padding below, when it
     * closes; reporters never see the bar. Example: a 2000 px root with the frame ending at 1200
     * gives 800 px, above 300, so the bar hides.
     */
    public final void observeKeyboard() {
        TicketDetailViews.getContainerLayout(views).getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                TicketDetailViews.getContainerLayout(views).getWindowVisibleDisplayFrame(r);
                int screenHeight = TicketDetailViews.getContainerLayout(views).getRootView().getHeight();
                int keypadHeight = screenHeight - r.bottom;
                try {
                    if(!(ticketModel.getUserRole().equals("REPORTER") || ticketModel.getUserRole().equals("reporter"))){
                        if (keypadHeight > screenHeight * 0.15) {
                            //hide the comment linear
                            TicketDetailViews.getCommentRoot(views).setVisibility(View.GONE);
                            TicketDetailViews.getTimelineContainer(views).setPadding(20, 0, 20, 20);
                        } else {
                            //set visibility to VISIBLE
                            TicketDetailViews.getCommentRoot(views).setVisibility(View.VISIBLE);
                            // Converts 50 dp to pixels with rounding: at density 2.0 the sum 100.5
                            // truncates to 100.
                            int bottomPadding = (int) (getActivity().getResources().getDisplayMetrics().density * 50.0f + 0.5f);
                            TicketDetailViews.getTimelineContainer(views).setPadding(20, 0, 20, bottomPadding);
                        }
                    }else{
                        TicketDetailViews.getCommentRoot(views).setVisibility(View.GONE);
                    }
                }catch (Exception e){

                }
            }
        });


    }

    /**
     * Looks only at the text after the last dot, compared without case: scan.v2.JPG counts as an
     * image, report.pdf does not, and a name without a dot never does. Only png and jpg are
     * treated as images.
     */
    public final boolean isImageFile(String filePath){
        if(filePath.contains(".")){
            String ext = filePath.substring(filePath.lastIndexOf(".") + 1);
            return (ext.equalsIgnoreCase("png") || ext.equalsIgnoreCase("jpg"));
        }
        else
            return false;
    }
    /**
     * Passes the ticket id and the current project's id; a current project must be set, since
     * getProjectId is called on it.
     */
    public final void openTimeline() {
        Intent timelineIntent = new Intent(getActivity(), EDTimelineActivity.class);
        timelineIntent.putExtra("DOCUMENT_ID", ticketId);
        timelineIntent.putExtra("DATABASE_ID", AppConfig.getInstance().getCurrentProject().getProjectId());
        startActivity(timelineIntent);
        getActivity().overridePendingTransition(R.anim.slide_in_right,
                R.anim.slide_out_left);
    }

    /**
     * Contact suggestions match a case-insensitive substring of either name or email. getView
     * shows the contacts header on a row whose availability flag is set when it is the first row
     * or the row before it has no flag, so the header marks the start of each run of flagged
     * contacts.
     */
    public final ArrayAdapter2<UserContactInfoModel> createContactAdapter(List<UserContactInfoModel> contacts) {
        ArrayAdapter2<UserContactInfoModel> arrayAdapter = new ArrayAdapter2<UserContactInfoModel>(getActivity(), R.layout.email_list_layout, contacts) {

            @Override
            public boolean matches(UserContactInfoModel item, String filter) {
                String lowerCaseFilter = filter.toLowerCase();
                return item.getName().toLowerCase().contains(lowerCaseFilter) || item.getEmail().toLowerCase().contains(lowerCaseFilter);
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                // Reuses the recycled row when one is given and inflates a new one otherwise.
                View view = convertView;
                if (view == null) {
                    LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    view = vi.inflate(R.layout.email_list_layout, parent, false);
                }

                UserContactInfoModel contact = getItem(position);


                TextView nameView = view.findViewById(R.id.name);
                nameView.setText(contact.getName());

                TextView emailView = view.findViewById(R.id.email);
                emailView.setText(contact.getEmail());

                return view;
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                View view = convertView;
                if (view == null) {
                    LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    view = vi.inflate(R.layout.email_list_layout, parent, false);
                }

                TextView contactTileTextView = view.findViewById(R.id.contacts);

                UserContactInfoModel currentContact = getItem(position);

                if (currentContact.getIsContactsAvailable() != null) {
                    if (position != 0) {
                        UserContactInfoModel prevContact = getItem(position - 1);
                        if (prevContact.getIsContactsAvailable() == null)
                            contactTileTextView.setVisibility(View.VISIBLE);
                        else
                            contactTileTextView.setVisibility(View.GONE);
                    } else
                        contactTileTextView.setVisibility(View.VISIBLE);
                } else
                    contactTileTextView.setVisibility(View.GONE);

                TextView nameView = view.findViewById(R.id.name);
                nameView.setText(currentContact.getName());

                TextView emailView = view.findViewById(R.id.email);
                emailView.setText(currentContact.getEmail());

                return view;
            }

        };

        arrayAdapter.setDropDownViewResource(R.layout.email_list_layout);

        return arrayAdapter;
    }

    /**
     * Tags match a case-insensitive substring of the name, so the filter fl finds both Floor and
     * Airflow.
     */
    public final ArrayAdapter2<TagItem> createTagAdapter(List<TagItem> tags) {
        ArrayAdapter2<TagItem> tagsAdapter = new ArrayAdapter2<TagItem>(getActivity(), R.layout.tag_list_layout, tags) {

            @Override
            public boolean matches(TagItem item, String filter) {
                return item.getName().toLowerCase().contains(filter.toLowerCase());
            }

            @Override
            public View getDropDownView(int position, View convertView,
                                        ViewGroup parent) {
                View view = convertView;
                if (view == null) {
                    LayoutInflater vi = (LayoutInflater) getContext()
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    view = vi.inflate(R.layout.tag_list_layout, parent, false);
                }
                TagItem tag = getItem(position);

                TextView nameView = view.findViewById(R.id.tag);
                nameView.setText(tag.getName());
                return view;
            }

            @Override
            public View getView(final int position, View convertView,
                                ViewGroup parent) {
                View view = convertView;
                if (view == null) {
                    LayoutInflater vi = (LayoutInflater) getContext()
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    view = vi.inflate(R.layout.tag_list_layout, parent, false);
                }
                TagItem tag = getItem(position);

                TextView nameView = view.findViewById(R.id.tag);
                nameView.setText(tag.getName());

                return view;
            }

        };

        tagsAdapter.setDropDownViewResource(R.layout.email_list_layout);

        return tagsAdapter;
    }

    /**
     * Attaches the tag listener and records the field's current key listener in keyListener. At 15
     * or more tags typing is turned off by removing the key listener, and the keyboard closes when
     * an added tag reaches that count; below 15 the saved listener is put back. Every addition and
     * removal is passed to ticketModel by tag name.
     */
    public final void setupTokenListeners() {

        TicketDetailViews.getTagsField(views).setTokenListener(new TokenCompleteTextView.TokenListener<TagItem>() {


            @Override
            public void onTokenIgnored(TagItem item) {
                System.out.println("Ignored: " + item);
            }

            @Override
            public void onTokenRemoved(final TagItem tag) {
                final String tagName = tag.getName();
                ticketModel.onNoteChanged(tagName);
                if(TicketDetailViews.getTagsField(views).getObjects().size()>=15)
                {TicketDetailViews.getTagsField(views).setKeyListener(null);}
                else
                {TicketDetailViews.getTagsField(views).setKeyListener(keyListener);}
            }

            @Override
            public void onTokenAdded(TagItem tag) {
                final String tagName = tag.getName();
                TicketDetailViews.getTagsField(views).addObjectSync(tag);
                ticketModel.onTagSelected(tagName);
                if(TicketDetailViews.getTagsField(views).getObjects().size()>=15)
                {
                    TicketDetailViews.getTagsField(views).setKeyListener(null);
                    hideKeyboard();
                }
                else
                {
                    TicketDetailViews.getTagsField(views).setKeyListener(keyListener);
                }

            }

        });

        TicketDetailViews.getTagsField(views).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                TicketDetailViews.getTagsField(views).showDropDown();
            }
        });
        // Read after restrictEditing has run, so a field locked there records null and is never
        // unlocked by the token callbacks.
        keyListener = TicketDetailViews.getTagsField(views).getKeyListener();

    }
    /**
     * true restores touch focus only on fields that are enabled, so disabled fields stay out of
     * focus; false removes focus from all five fields. The tags field is not among them.
     */
    public final void setTokenFieldsFocusable(boolean focusable){
        if(focusable){
            if(TicketDetailViews.getResponsibleField(views).isEnabled())
                TicketDetailViews.getResponsibleField(views).setFocusableInTouchMode(true);
            if(TicketDetailViews.getConsultedField(views).isEnabled())
                TicketDetailViews.getConsultedField(views).setFocusableInTouchMode(true);
            if(TicketDetailViews.getInformedField(views).isEnabled())
                TicketDetailViews.getInformedField(views).setFocusableInTouchMode(true);
            if(TicketDetailViews.getTitleField(views).isEnabled())
                TicketDetailViews.getTitleField(views).setFocusableInTouchMode(true);
            if(TicketDetailViews.getDescriptionField(views).isEnabled())
                TicketDetailViews.getDescriptionField(views).setFocusableInTouchMode(true);
        }
        else{
            TicketDetailViews.getResponsibleField(views).setFocusable(false);
            TicketDetailViews.getConsultedField(views).setFocusable(false);
            TicketDetailViews.getInformedField(views).setFocusable(false);
            TicketDetailViews.getTitleField(views).setFocusable(false);
            TicketDetailViews.getDescriptionField(views).setFocusable(false);
        }
    }

    /**
     * A null list is ignored; each contact is added as a token through addObjectSync. removeTokens
     * mirrors this for removal.
     */
    public final void addContacts(AutoCompleteTokenTextView tokenTextView, List<UserContactInfoModel> contacts) {
        if (contacts == null)
            return;

        for (UserContactInfoModel contact : contacts)
            tokenTextView.addObjectSync(contact);
    }

    public final void removeTokens(AutoCompleteTokenTextView tokenTextView, List<UserContactInfoModel> contacts) {
        if (contacts == null)
            return;

        for (UserContactInfoModel contact : contacts)
            tokenTextView.removeObjectSync(contact);
    }

    /**
     * Replaces the field's tags with the given list; a null or empty list leaves the field
     * unchanged. The other fields lose focus while the tags field takes it, the tag listener is
     * detached while old tokens are removed so those removals do not reach ticketModel, and the
     * listeners are attached again. After 250 ms the new tags are added, reaching onTokenAdded,
     * and the other fields get touch focus back.
     */
    public final void addTags(final AutoCompleteTokenTagView tokenTagView, final List<TagItem> tags) {
        if (tags != null && !tags.isEmpty()) {
            setTokenFieldsFocusable(false);
            TicketDetailViews.getTagsField(views).setFocusable(true);
            TicketDetailViews.getTagsField(views).requestFocus();
            TicketDetailViews.getTagsField(views).setTokenListener(null);
            for (TagItem tag : TicketDetailViews.getTagsField(views).getObjects())
                TicketDetailViews.getTagsField(views).removeObjectSync(tag);
            // Moves the cursor to the end of whatever text remains.
            TicketDetailViews.getTagsField(views).setSelection(TicketDetailViews.getTagsField(views).getEditableText().length());
            setupTokenListeners();

            // Add the tags after a short delay, then make the fields focusable again
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    for (TagItem tag : tags)
                        tokenTagView.addObjectSync(tag);
                    setTokenFieldsFocusable(true);
                }
            }, 250L);
        }
    }

    /**
     * Prepares one contact field: a name-or-email adapter over clones of ticketModel's contacts, a
     * space tokenizer, and the ticket's stored people as tokens. The responsible field takes one
     * token. A stored address not among the contacts becomes a new contact named by the text
     * before its @, while a value without @ is dropped. Entries are added once per email, ignoring
     * case.
     */
    public final void setupTokenField(String fieldName, AutoCompleteTokenTextView field) {
        List<UserContactInfoModel> contacts = new ArrayList<>();
        for (UserContactInfoModel contact : ticketModel.getContacts())
            contacts.add((UserContactInfoModel) contact.clone());

        final ArrayAdapter2<UserContactInfoModel> adapter = createContactAdapter(contacts);

        List<String> emails = new ArrayList<>();

        for (UserContactInfoModel contact : ticketModel.getContacts())
            emails.add(contact.getEmail());

        if (fieldName.equalsIgnoreCase("responsible")) {
            field.setTokenLimit(1); // Responsible field can only have an user, rest can have multiple users.
        }

        field.performBestGuess( false);
        field.performCollapse( true);
        field.preventFreeFormText( false);

        field.setTokenizer(new CharacterTokenizer(Arrays.asList(' '), ""));
        field.setThreshold(1);
        field.setSingleLine(false);
        field.setAdapter(adapter);
        if (field.isEnabled())
            field.setTokenClickStyle(TokenCompleteTextView.TokenClickStyle.Delete);

        AppHelper.getInstance().disableActionMode(field);

        ProjectSync project = AppConfig.getInstance().getCurrentProject();
        boolean isEditMode = TicketRepository.getInstance().canEditTicket(project);

        // containsEmail checks each candidate by email without case before it is added, so the set
        // never holds two entries for one address.
        Set<UserContactInfoModel> selectedContacts = new HashSet<>();

        if (fieldName.equalsIgnoreCase("responsible")) {

            if(ticket.getResponsibleEmail() != null && !ticket.getResponsibleEmail().isEmpty()){
                if (emails.contains(ticket.getResponsibleEmail())) {
                    for (UserContactInfoModel contact : contacts)
                        if (contact.getEmail().equalsIgnoreCase(ticket.getResponsibleEmail()) && !containsEmail(selectedContacts, contact))
                            selectedContacts.add(contact);
                }
                else if(!ticket.getResponsibleEmail().isEmpty() && ticket.getResponsibleEmail().contains("@")){
                    UserContactInfoModel contact = new UserContactInfoModel();
                    contact.setEmail(ticket.getResponsibleEmail());
                    // The name is the part before the first @, so a value of the form name@host
                    // gives name.
                    contact.setName(ticket.getResponsibleEmail().substring(0, ticket.getResponsibleEmail().indexOf("@")));

                    if(!containsEmail(selectedContacts, contact))
                        selectedContacts.add(contact);
                }
            }
        } else {
            // The consulted field reads getConsultedRecipients; any other name, informed included,
            // reads getInformedEmails.
            List<String> targetEmails = fieldName.equalsIgnoreCase("consulted")
                    ? ticket.getConsultedRecipients()
                    : ticket.getInformedEmails();

            for (String email : targetEmails) {
                if (emails.contains(email)) {
                    for (UserContactInfoModel contact : contacts) {
                        if (contact.getEmail().equalsIgnoreCase(email)) {
                            if (fieldName.equals("consulted")) {
                                // && binds tighter than ||: accountable users can remove a
                                // consulted person only while canEditTicket is false, the ticket
                                // is unarchived and not completed, but for responsible users the
                                // last term alone makes every consulted person removable.
                                contact.setRemovable(
                                        !isEditMode && !ticket.isArchivedTicket() && !ticket.getStatus().equals("completed") && (ticketModel.getUserRole().equalsIgnoreCase("accountable"))
                                        || (ticketModel.getUserRole().equalsIgnoreCase("responsible")));

                                if (!containsEmail(selectedContacts, contact))
                                    selectedContacts.add(contact);
                            } else {
                                // Informed people are removable only by accountable users under
                                // the same three conditions.
                                contact.setRemovable(
                                        !isEditMode && !ticket.isArchivedTicket() && !ticket.getStatus().equals("completed")
                                                && (ticketModel.getUserRole().equalsIgnoreCase("accountable")));
                                if (!containsEmail(selectedContacts, contact))
                                    selectedContacts.add(contact);
                            }
                        }

                    }
                } else if (!email.isEmpty() && email.contains("@")) {
                    UserContactInfoModel contact = new UserContactInfoModel();
                    contact.setEmail(email);
                    contact.setName(email.substring(0, email.indexOf("@")));
                    contact.setRemovable(
                            !isEditMode && !ticket.isArchivedTicket() && !ticket.getStatus().equals("completed") && (ticketModel.getUserRole().equalsIgnoreCase("accountable")));
                    if (!containsEmail(selectedContacts, contact))
                        selectedContacts.add(contact);
                }
            }

            // Only consulted and informed pass through restrictEditing here; the responsible field
            // is not restricted by it.
            restrictEditing(fieldName, field, project);
        }

        // The field's tokens are replaced by the ticket's contacts. The token listener is detached
        // first, so removing them is not taken for an edit.
        field.setTokenListener(null);
        removeTokens(field, field.getObjects());
        addContacts(field, new ArrayList<>(selectedContacts));

        // The listener is attached after the tokens are in place, so the ticket's stored people
        // are not reported to ticketModel as new selections.
        setupTokenField(fieldName);
    }

    /**
     * Locks a field by setting its key listener to null and turning off text selection. When
     * canEditTicket is true or the ticket is archived, every field passed in is locked. Otherwise
     * only non-accountable users are limited: responsible users keep typing in the consulted
     * field, other roles lose it there, and the informed and tags fields lock for everyone but
     * accountable users.
     */
    public final void restrictEditing(String fieldName, AutoCompleteTextView field, ProjectSync project) {
        if (!TicketRepository.getInstance().canEditTicket(project) && !ticket.isArchivedTicket()) {
            if (fieldName.equalsIgnoreCase("consulted")) {
                if (!ticketModel.getUserRole().equalsIgnoreCase("accountable")) {
                    if (ticketModel.getUserRole().equalsIgnoreCase("responsible"))
                        field.setTextIsSelectable(false);

                    else {
                        field.setTextIsSelectable(false);
                        field.setKeyListener(null);
                    }
                }
            } else if (fieldName.equalsIgnoreCase("informed")) {
                if (!ticketModel.getUserRole().equalsIgnoreCase("accountable")) {
                    field.setTextIsSelectable(false);
                    field.setKeyListener(null);
                }
            } else if (fieldName.equalsIgnoreCase("tags")) {
                if (!ticketModel.getUserRole().equalsIgnoreCase("accountable")) {
                    field.setTextIsSelectable(false);
                    field.setKeyListener(null);
                }
            }
        } else {
            field.setTextIsSelectable(false);
            field.setKeyListener(null);
        }
    }

    /**
     * Clears the shared pending attachments and tells the host, then flags an edit and hands the
     * comment to ticketModel.
     */
    @Override
    public void onCommentSaved(EDTicketComment comment) {
        // Clear the pending attachments list
        if (AttachmentStore.pendingAttachments != null)
            AttachmentStore.pendingAttachments.clear();

        presenter.onCommentPosted();

        ticketModel.setLoading(true);
        ticketModel.setComment(comment);
    }

    @Override
    public void onTourComplete() {

    }

    /**
     * Dropping the reference stops onResume and onConfigurationChanged from updating an overlay
     * that is gone.
     */
    @Override
    public void onOnboardingDismissed() {
        onboardingView = null;
    }

    /**
     * The session refresh runs before super.onCreate. ticketModel takes this fragment as its view
     * and presenter is the host activity, so both exist before onCreateView starts the load.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppUtils.getInstance().refreshSession((Context) getActivity());
        super.onCreate(savedInstanceState);
        ticketModel = new TicketPresenter(this);
        presenter = (TicketDetailHost) getActivity();
    }

    /**
     * Inflates without a parent, binds all views, and builds the executor and main-thread handler
     * before loadTicket, whose worker posts through handler. The shimmer skeleton shows first and
     * stays until the first load finishes.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ticket_detail_layout, null);

        views = new TicketDetailViews(view);
        executor = Executors.newSingleThreadExecutor();
        handler = new Handler(Looper.getMainLooper());

        setupStatusBar();
        setContentVisibility(true);

        loadTicket();

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the single-thread executor created in onCreateView; the ticket loads run on their
        // own threads rather than on it.
        executor.shutdownNow();
    }

    /**
     * From API 21 the window draws the system bar background in the status bar color. Older
     * devices get a translucent status bar, so the container is padded down by the status bar
     * height to sit below it.
     */
    public final void setupStatusBar() {
        Window window = getActivity().getWindow();
        if (Build.VERSION.SDK_INT >= 21) {
            // Colored status bar
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.status_bar_color));
        } else {
            // Translucent status bar
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            TicketDetailViews.getContainerLayout(views).setPadding(0, AppUtils.getInstance().getStatusBarHeight(getActivity()), 0, 0);
        }
    }

    /**
     * Reload used after a save. It repeats the background load of loadTicketDetails without
     * contacts, and on the main thread skips the photo attachments, the ticket tour and the
     * shimmer fade. It ends by making the container focusable again.
     */
    public final void loadTicketAsync() {
        presenter.setNavigationEnabled(false);

        new Thread(() -> {
            ticketModel.bind(ticketId, getActivity());
            ticketModel.loadTicket();
            ticketModel.loadTicketSummaries();
            ticketModel.loadAttachments();
            ticketModel.buildTimeline();

            handler.post(() -> {
                if (!isAdded()) return; // the screen was left while loading
                ticket = ticketModel.getTicketState();
                archived = ticket.isArchivedTicket();

                updateArchiveIconState();
                applyStatusEnablement();
                updateLayoutForRole();
                applyPermissions();
                setupTimelineList(ticketModel.getTimelineItems());
                hideArchiveIfInformed();
                observeKeyboard();
                setLoading(expanded);

                ticketModel.setLoading(false);
                presenter.onTicketReady();
                presenter.setNavigationEnabled(true);
                TicketDetailViews.getContainerLayout(views).setFocusable(true);
                TicketDetailViews.getContainerLayout(views).setFocusableInTouchMode(true);
            });
        }).start();
    }

    /**
     * For REQUEST_CODE the picked file becomes a pending attachment: file URIs take the name from
     * the last path segment, content URIs from the provider's display name. Names ending in png or
     * jpg are decoded to a bitmap; other files need a MIME type with a known extension, and then
     * their bytes are read. Any failure shows a toast and adds nothing, and a null intent adds
     * nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE) {
            if (data != null) {
                Uri uri = data.getData();

                String docName = "";
                String path = null;

                // Schemes other than file and content match no case and add nothing.
                switch (uri.getScheme()) {
                    case "file":
                        try {
                            path = uri.getLastPathSegment();
                            if (path == null)
                                Toast.makeText(getActivity(), "Unable to attach file", Toast.LENGTH_LONG).show();
                            else {
                                if (isImageFile(path)) {
                                    Bitmap image = null;
                                    try {
                                        image = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), uri);
                                    } catch (FileNotFoundException e) {
                                        Toast.makeText(getActivity(), "Unable to attach file", Toast.LENGTH_LONG).show();
                                        // break inside the catch leaves the whole switch, so
                                        // nothing is added after a failed read.
                                        break;
                                    } catch (IOException e) {
                                        Toast.makeText(getActivity(), "Unable to attach file", Toast.LENGTH_LONG).show();
                                        break;
                                    }

                                    // The shared list is created on first use; onCommentSaved
                                    // clears it and onResume reports its size.
                                    if (AttachmentStore.pendingAttachments == null)
                                        AttachmentStore.pendingAttachments = new ArrayList<>();

                                    AttachmentStore.pendingAttachments.add(new EDAttachment("image", "cloud", image));
                                } else {
                                    // A file whose MIME type maps to no known extension gets the
                                    // file type warning instead of being attached.
                                    String extension = AppUtils.getInstance().getExtensionForMimeType(getMimeType(uri));

                                    if (extension != null) {
                                        EDDocAttachment attachment = new EDDocAttachment();

                                        try {
                                            // The whole file is read into memory as the document
                                            // content.
                                            attachment.setDocumentContent(IOUtils.toByteArray(getActivity().getContentResolver().openInputStream(uri)));
                                        } catch (FileNotFoundException e) {
                                            Toast.makeText(getActivity(), "Unable to attach file", Toast.LENGTH_LONG).show();
                                            break;
                                        } catch (IOException e) {
                                            Toast.makeText(getActivity(), "Unable to attach file", Toast.LENGTH_LONG).show();
                                            break;
                                        } catch (Exception e) {
                                            Toast.makeText(getActivity(), "Unable to attach file", Toast.LENGTH_LONG).show();
                                            break;
                                        }

                                        String name = uri.getLastPathSegment();
                                        // Everything before the last dot becomes the document
                                        // name: plan.v2.pdf gives plan.v2.
                                        docName = name.substring(0, name.lastIndexOf("."));
                                        attachment.setDocName(docName);
                                        attachment.setMimeType(getMimeType(uri));

                                        if (AttachmentStore.pendingAttachments == null)
                                            AttachmentStore.pendingAttachments = new ArrayList<>();

                                        AttachmentStore.pendingAttachments.add(new EDAttachment("document", "cloud", attachment));
                                    } else {// SHOW WARNING FOR FILE TYPE
                                        Toast.makeText(getActivity(), getResources().getString(R.string.m_wrn_file_type), Toast.LENGTH_LONG).show();
                                    }

                                }
                            }
                        } catch (Exception e) {
                            Toast.makeText(getActivity(), "Unable to attach file", Toast.LENGTH_LONG).show();
                        }
                        break;
                    case "content":

                        try {
                            // Only the display name column is needed, read from the first row.
                            Cursor returnCursor = getActivity().getContentResolver().query(uri, null, null, null, null, null);
                            try {
                                if (returnCursor != null && returnCursor.moveToFirst()) {
                                    int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);

                                    path = returnCursor.getString(nameIndex);
                                }
                            } finally {
                                returnCursor.close();
                            }

                            if (path == null)
                                Toast.makeText(getActivity(), "Unable to attach file", Toast.LENGTH_LONG).show();
                            else {
                                if (isImageFile(path)) {
                                    Bitmap image = null;

                                    try {
                                        image = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), uri);
                                    } catch (IOException e) {
                                        Toast.makeText(getActivity(), "Unable to attach file", Toast.LENGTH_LONG).show();
                                        break;
                                    } catch (Exception e) {
                                        Toast.makeText(getActivity(), "Unable to attach file", Toast.LENGTH_LONG).show();
                                        break;
                                    }

                                    if (AttachmentStore.pendingAttachments == null)
                                        AttachmentStore.pendingAttachments = new ArrayList<>();

                                    AttachmentStore.pendingAttachments.add(new EDAttachment("image", "cloud", image));
                                } else {
                                    String extension = AppUtils.getInstance().getExtensionForMimeType(getMimeType(uri));

                                    if (extension != null) {
                                        EDDocAttachment attachment = new EDDocAttachment();

                                        try {
                                            attachment.setDocumentContent(IOUtils.toByteArray(getActivity().getContentResolver().openInputStream(uri)));
                                        } catch (FileNotFoundException e) {
                                            Toast.makeText(getActivity(), "Unable to attach file", Toast.LENGTH_LONG).show();
                                            break;
                                        } catch (IOException e) {
                                            Toast.makeText(getActivity(), "Unable to attach file", Toast.LENGTH_LONG).show();
                                            break;
                                        } catch (NullPointerException e) {
                                            Toast.makeText(getActivity(), "Unable to attach file", Toast.LENGTH_LONG).show();
                                            break;
                                        } catch (Exception e) {
                                            Toast.makeText(getActivity(), "Unable to attach file", Toast.LENGTH_LONG).show();
                                            break;
                                        }

                                        // A name without a dot is used whole as the document name.
                                        if (path.contains(".")) {
                                            docName = path.substring(0, path.lastIndexOf("."));
                                            attachment.setDocName(docName);
                                        } else
                                            attachment.setDocName(path);

                                        attachment.setMimeType(getMimeType(uri));

                                        if (AttachmentStore.pendingAttachments == null)
                                            AttachmentStore.pendingAttachments = new ArrayList<>();

                                        AttachmentStore.pendingAttachments.add(new EDAttachment("document", "cloud", attachment));
                                    } else {// SHOW WARNING FOR FILE TYPE
                                        Toast.makeText(getActivity(), getResources().getString(R.string.m_wrn_file_type), Toast.LENGTH_LONG).show();
                                    }

                                }
                            }

                        } catch (Exception e) {
                            Toast.makeText(getActivity(), "Unable to attach file", Toast.LENGTH_LONG).show();
                        }

                        break;
                }

            }

        } else if (requestCode == REQUEST_CODE_ANSWERS_GALLERY) {
            // After an audit returns, the linked summaries reload off the main thread behind the
            // saving dialog, and the list is rebuilt on the main thread.
            showSavingDialog();

            // Reload the linked audits
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ticketModel.loadTicketSummaries();

                    handler.post(() -> {
                        if (!isAdded()) return; // the screen was left while loading
                        // Old rows are removed before setupLinkedAuditList sets a new adapter or
                        // hides the section.
                        TicketDetailViews.getLinkedAuditList(views).removeAllViews();
                        setupLinkedAuditList();
                        dismissProgressDialog();
                    });
                }
            }).start();
        }
    }

    /**
     * Gives focus to the container so no field is focused on return, and updates an open comment
     * overlay with the number of pending attachments.
     */
    @Override
    public void onResume() {
        super.onResume();
        TicketDetailViews.getContainerLayout(views).requestFocus();
        TicketDetailViews.getContainerLayout(views).setFocusable(true);
        TicketDetailViews.getContainerLayout(views).setFocusableInTouchMode(true);

        // Update the attachment count of the open comment view
        if (onboardingView != null && AttachmentStore.pendingAttachments != null)
            onboardingView.setAttachmentCount(AttachmentStore.pendingAttachments.size());
    }

    /**
     * Stops and hides the pulse animation when the screen goes to the background.
     */
    @Override
    public void onPause() {
        super.onPause();
        stopPulsatorAndHide();
    }

    /**
     * Removes the overlay and redraws the layout without it.
     */
    public final void removeOnboardingView() {
        View onboardingView = TicketDetailViews.getContentLayout(views).findViewById(R.id.onboarding_layout_root_view);

        if (onboardingView != null)
            TicketDetailViews.getContentLayout(views).removeView(onboardingView);
    }
    /**
     * Builds the chosen day at the current time of day and accepts it only if it is not before the
     * moment today is taken. An accepted date is stored raw in dueDate, shown formatted and
     * flagged as an edit; an earlier date opens an invalid date dialog and changes nothing.
     */
    @Override
    public void onDateSet(String value, int year, int monthOfYear, int dayOfMonth) {
        Calendar cal = Calendar.getInstance();
        cal.set(year, monthOfYear, dayOfMonth);

        Date selectedDate = new Date(cal.getTimeInMillis());
        Date today = new Date();

        if (selectedDate.compareTo(today) >= 0 && !selectedDate.before(today)) {
            this.dueDate = value;
            TicketDetailViews.getDueDateField(views).setText(AppHelper.getInstance().formatDisplayDate(this.dueDate));
            ticketModel.setLoading(true);
        }
        else {
            AlertDialog.Builder builder;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                builder = new AlertDialog.Builder(getActivity(), R.style.AppAlertDialog);
            else
                builder = new AlertDialog.Builder(getActivity());

            builder.setTitle(R.string.m_lbl_invalid_date)
                    .setMessage(R.string.m_inf_fut_dte)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    })
                    .setIcon(R.drawable.icon)
                    .show();
        }
    }


    /**
     * Handles the six views that TicketDetailViews registers with this fragment, told apart by
     * view id.
     */
    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.ticket_detail_layout_archive_imageView:
                // Navigation is turned off here; the reload after the save turns it back on, as
                // does cancelling the unarchive dialog.
                presenter.setNavigationEnabled(false);

                // For an archived ticket, a true ticketModel.isArchived() sends the user to the
                // confirmation dialog and stops; otherwise the tap clears archived.
                if(ticket.isArchivedTicket()){
                    if (ticketModel.isArchived()) {
                        showErrorDialog(getString(R.string.m_wrn_unarch_tkt));
                        return;
                    }

                    archived = false;
                }
                else
                    archived = true;

                // The archive change is flagged, shown, reflected in the host menu and saved at
                // once, without waiting for an explicit save.
                ticketModel.setLoading(true);
                onArchiveChanged(archived);
                presenter.refreshMenu();
                ticketModel.saveTicket();
                TicketDetailViews.getContainerLayout(views).setFocusable(true);
                TicketDetailViews.getContainerLayout(views).setFocusableInTouchMode(true);

                break;
            case R.id.ticket_detail_layout_print_imageView:
                // Printing needs SessionManager.isSyncReady(); without it a network dialog
                // appears. The print request covers this ticket sorted by last-modified,
                // ascending.
                if(!SessionManager.getInstance().isSyncReady()){
                    AlertDialogHelper.get().showDialog(getActivity(), false, null, getResources().getString(R.string.m_lbl_pjt_titl), getResources().getString(R.string.exp_net_chk), getResources().getString(R.string.m_btn_ok), null, null, null);
                }
                else
                    new PrintDialogPresenter().startWithMessage(getActivity(), "ticket", ticketId,"last-modified","asc");
                break;
            case R.id.ticket_detail_layout_dropdown_imageView:
               // Toggles the consulted/informed block, since setLoading(expanded) flips expanded.
               setLoading(expanded);
                break;
            case R.id.ticket_detail_layout_calendar_imageView:
                showDatePicker();
                break;
            case R.id.ticket_details_timeline_more_textView:
                openTimeline();
                break;
            case R.id.comment_root_linearLayout:
                // Tapping the comment bar marks the ticket tour ended, removes any tour overlay
                // and pulse, then opens the comment overlay, kept in onboardingView for onResume
                // and configuration changes.
                AppHelper.getInstance().markTourEnded(getActivity(), OnboardingHelper.TourType.TICKET_DETAIL_TOUR.name());
                removeOnboardingView();
                stopPulsatorAndHide();

                onboardingView = new OnboardingView(getActivity(), this);
                onboardingView.show4();

                break;
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // An open date picker is dismissed and shown again, margins follow the new orientation,
        // and an open overlay refreshes its layout.
        super.onConfigurationChanged(newConfig);

        if (datePicker != null && datePicker.isResumed()) {
            datePicker.dismiss();
            datePicker.show(getActivity().getFragmentManager(), "datePicker");
        }

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
            applyLandscapeMargins();

        else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
            applyPortraitMargins();

        if (onboardingView != null) {
            onboardingView.refreshLayout();
        }
    }

    /**
     * Turns the repository's tag names into TagItem objects, skipping any longer than 100
     * characters, so a 101-character name is left out and a 100-character one kept. An empty
     * repository list or any exception gives an empty list.
     */
    public final ArrayList<TagItem> getTagsList()
    {
        try {
            ArrayList<String> emails = new ArrayList<>(TicketRepository.getInstance().getTags());
            if (!emails.isEmpty()) {
                ArrayList<TagItem> emailTags = new ArrayList<>();
                for (String email : emails) {
                    if (email.length() <= 100) {
                        TagItem emailTag = new TagItem();
                        emailTag.setName(email);
                        emailTags.add(emailTag);
                    }
                }
                return emailTags;
            }
        } catch (Exception e) {
            return new ArrayList<>();
        }
        return  new ArrayList<>();
    }

    /**
     * Linear scan comparing emails without case, so two spellings that differ only in case count
     * as one.
     */
    public final boolean containsEmail(Set<UserContactInfoModel> contacts, UserContactInfoModel contact) {
        for (UserContactInfoModel existingContact : contacts) {
            if (existingContact.getEmail().equalsIgnoreCase(contact.getEmail()))
                return true;
        }

        return false;
    }

    /**
     * OK here unarchives through ticketModel, not just closes the dialog. Cancel (or back) gives
     * navigation back, which the archive tap turned off.
     */
    public void showErrorDialog(String message) {
        AlertDialog.Builder alertDialogBuilder;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            alertDialogBuilder = new AlertDialog.Builder(getActivity(), R.style.AppAlertDialog);
        else
            alertDialogBuilder = new AlertDialog.Builder(getActivity());

        // set dialog message
        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.setCancelable(true);
        alertDialogBuilder.setIcon(R.drawable.icon);
        alertDialogBuilder.setTitle(getString(R.string.m_lbl_pjt_titl));

        alertDialogBuilder.setPositiveButton(getResources().getString(R.string.m_btn_ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // dismiss rather than cancel, so OK does not run the cancel listener and
                        // navigation stays off.
                        dialog.dismiss();
                        ticketModel.unarchive();
                    }
                });
        alertDialogBuilder.setOnCancelListener(dialog -> presenter.setNavigationEnabled(true));

        alertDialogBuilder.setNegativeButton(getResources().getString(R.string.m_btn_cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // cancel rather than dismiss, so the Cancel button also reaches the cancel
                        // listener above.
                        dialog.cancel();
                    }
                });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();

    }

    /**
     * Non-read-only users get the three contact fields, the tags field, the title and description
     * suggestions and the linked audit list. Every user then gets the due date, status spinner,
     * title and description bound; for non-read-only users the title and description watchers are
     * already attached when their text is set, so that text is compared with the stored ticket
     * text.
     */
    public final void applyPermissions() {

        if (!isReadOnly()) {
            setupTokenField("responsible", TicketDetailViews.getResponsibleField(views));
            setupTokenField("consulted", TicketDetailViews.getConsultedField(views));
            setupTokenField("informed", TicketDetailViews.getInformedField(views));

            setupTokenFields();

            setupSearchFields();
            setupLinkedAuditList();
        }

        bindDueDate();
        setupStatusSpinner();
        bindTitle();
        bindDescription();
    }

    /**
     * content URIs ask the content resolver; file URIs look up the lowercased extension of the URI
     * text in MimeTypeMap; any other scheme gives null.
     */
    public String getMimeType(Uri uri) {
        String mimeType = null;
        if (uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
            ContentResolver cr = getActivity().getContentResolver();
            mimeType = cr.getType(uri);
        } else if (uri.getScheme().equals(ContentResolver.SCHEME_FILE)) {
            String fileExtension = MimeTypeMap.getFileExtensionFromUrl(uri
                    .toString());
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                    fileExtension.toLowerCase());
        }
        return mimeType;
    }
    /**
     * Reads positions against the adapter's size: with three rows 0 is created, 1 started and
     * anything else completed; with two rows, as for the responsible role, 0 is started and
     * anything else completed. Example: position 1 is started with three rows but completed with
     * two.
     */
    public final String statusFromPosition(int position) {
        String statusFromPosition ;
        if (TicketDetailViews.getStatusSpinner(views).getCount() == 3) {
            switch (position) {
                case 0:
                    statusFromPosition = "created";
                    break;
                case 1:
                    statusFromPosition = "started";
                    break;
                default:
                    statusFromPosition = "completed";
                    break;
            }
        } else {
            switch (position) {
                case 0:
                    statusFromPosition = "started";
                    break;
                default:
                    statusFromPosition = "completed";
                    break;
            }
        }

        return statusFromPosition;
    }

    /**
     * Fills the caller's list with the status titles and keeps a parallel icon list in the same
     * order: created first unless the role is responsible, then started and completed. Each icon
     * has an archived variant chosen from the ticket, so ticket must be loaded before
     * construction.
     */
    public class StatusSpinnerAdapter extends ArrayAdapter {

        public List<String> statusTitles;
        public List<Drawable> dropdownIcons = new ArrayList<>();

        public StatusSpinnerAdapter(Context context, int textViewResourceId, List<String> objects) {
            super(context, textViewResourceId, objects);

            if (!ticketModel.getUserRole().equalsIgnoreCase("responsible")) {
                objects.add(getResources().getString(R.string.m_lbl_create));

                dropdownIcons.add(ticket.isArchivedTicket() ?
                        getResources().getDrawable(R.drawable.ticket_status_yellow_archive) :
                        getResources().getDrawable(R.drawable.ticket_status_yellow)
                );
            }
            objects.add(getResources().getString(R.string.m_lbl_start));
            dropdownIcons.add(ticket.isArchivedTicket() ?
                    getResources().getDrawable(R.drawable.ticket_status_red_archive) :
                    getResources().getDrawable(R.drawable.ticket_status_red)
            );
            objects.add(getResources().getString(R.string.m_lbl_cmpltd));
            dropdownIcons.add(ticket.isArchivedTicket() ?
                    getResources().getDrawable(R.drawable.ticket_status_green_archive) :
                    getResources().getDrawable(R.drawable.ticket_status_green)
            );

            statusTitles = objects;
        }

        /**
         * Inflates a new row on each call, ignoring convertView, and shows the title and icon at
         * the same index; both the closed spinner and the drop-down use it.
         */
        public View createItemView(int position, View convertView, ViewGroup parent) {
            final LayoutInflater inflater = (LayoutInflater) getActivity().getLayoutInflater();
            final View view = inflater.inflate(R.layout.ticket_details_spinner_item, parent, false);

            TextView titleTextView = view.findViewById(R.id.ticket_details_spinner_item_ticketStatus_textView);
            titleTextView.setText(statusTitles.get(position));

            ImageView dropdownImage = view.findViewById(R.id.ticket_details_spinner_item_ticketStatus_imageView);
            dropdownImage.setImageDrawable(dropdownIcons.get(position));

            return view;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return createItemView(position, convertView, parent);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return createItemView(position, convertView, parent);
        }
    }

    /**
     * Acts only when the pulsator exists and has an animator; it then stops the pulse and hides
     * the view.
     */
    public final void stopPulsatorAndHide(){
        if(TicketDetailViews.getPulsator(views) != null && TicketDetailViews.getPulsator(views).animator != null){
            TicketDetailViews.getPulsator(views).stop();
            TicketDetailViews.getPulsator(views).setVisibility(View.GONE);
        }
    }

    /**
     * Runs only when AppHelper says this tour should show. Any earlier overlay and pulse are
     * removed first so overlays do not stack; the new overlay goes on top of the content layout,
     * and both of its callbacks remove it again. An exception while building it is ignored and the
     * screen stays as it was.
     */
    public final void showOnboarding(OnboardingHelper.TourType tourType) {
        if (AppHelper.getInstance().shouldShowTour(getActivity(), tourType.name())) {
            try {
                removeOnboardingView();
                stopPulsatorAndHide();

                View onboarding = OnboardingHelper.getInstance().createView(getActivity(), tourType, new OnboardingHelper.Callback2() {
                    @Override
                    public void onDismiss() {
                        stopPulsatorAndHide();
                        removeOnboardingView();
                    }

                    @Override
                    public void onStopTour() {
                        stopPulsatorAndHide();
                        removeOnboardingView();
                    }
                });


                TicketDetailViews.getContentLayout(views).addView(onboarding);
                showPulsator();
            } catch (Exception e) {
            }
        }
    }

    /**
     * true shows the shimmer skeleton and leaves the content as it is; false hides the skeleton
     * and fades the content from transparent to opaque over one second.
     */
    public final void setContentVisibility(boolean state){
        if(state){
            TicketDetailViews.getShimmerLayout(views).setVisibility(View.VISIBLE);
        }
        else{
            TicketDetailViews.getShimmerLayout(views).setVisibility(View.GONE);
            TicketDetailViews.getContentLayout(views).setVisibility(View.VISIBLE);
            TicketDetailViews.getContentLayout(views).setAlpha(0.0f);
            TicketDetailViews.getContentLayout(views).animate().alpha(1.0f).setDuration(1000L).start();
        }
    }

    /**
     * Holds every view of the ticket layout, looked up once by id in the constructor. It makes the
     * fragment the click listener of the archive, print, dropdown, calendar, more and comment
     * views and tracks the soft keyboard on the root view. The static getters take an instance and
     * return its field, and the fragment reads every view through them.
     */
    public class TicketDetailViews {
        public FrameLayout rootView;
        public RelativeLayout containerLayout;
        public LinearLayout shimmerLayout;
        public RelativeLayout shimmerAttachmentContainer;
        public View shimmerTopView;
        public View shimmerBottomView;
        public View shimmerArchiveView;
        public LinearLayout shimmerContentView;
        public FrameLayout contentLayout;
        public RelativeLayout attachmentsContainer;
        public RecyclerView photoAttachmentList;
        public RelativeLayout firstLayoutChild;
        public RelativeLayout secondLayoutChild;
        public ImageView printImage;
        public ImageView archiveImage;
        public LinearLayout printArchiveContainer;
        public RelativeLayout responsibleContainer;
        public TextInputLayout responsibleWrapper;
        public AutoCompleteTokenTextView responsibleField;
        public AutoCompleteTokenTextView consultedField;
        public AutoCompleteTokenTextView informedField;
        public TextInputLayout tagsWrapper;
        public AutoCompleteTokenTagView tagsField;
        public LinearLayout consultedInformedContainer;
        public LinearLayout linkedAuditsContainer;
        public RecyclerView linkedAuditList;
        public RelativeLayout timelineContainer;
        public RecyclerView timelineList;
        public RelativeLayout commentRoot;
        public ImageView dropdownImage;
        public TextView timelineMoreText;
        public EditText dueDateField;
        public ImageView calendarImage;
        public TextInputLayout dueDateWrapper;
        public Spinner statusSpinner;
        public TextInputLayout titleWrapper;
        public AutoCompleteTextView titleField;
        public TextInputLayout descriptionWrapper;
        public AutoCompleteTextView descriptionField;
        public PulsatorLayout pulsator;
        public LinearLayout statusContainer;

        public TicketDetailViews(View view) {
            rootView = view.findViewById(R.id.ticket_detail_layout_root_view);
            shimmerLayout = view.findViewById(R.id.ticket_detail_shimmer_skeleton_layout);
            shimmerAttachmentContainer = view.findViewById(R.id.ticket_detail_shimmer_skeleton_layout_attachmentInnerContainer);
            shimmerTopView = view.findViewById(R.id.ticket_detail_shimmer_skeleton_layout_printArchiveTopInnerView);
            shimmerBottomView = view.findViewById(R.id.ticket_detail_shimmer_skeleton_layout_printArchiveBottomInnerView);
            shimmerArchiveView = view.findViewById(R.id.ticket_detail_shimmer_skeleton_layout_archiveView);
            shimmerContentView = view.findViewById(R.id.ticket_detail_shimmer_skeleton_layout_ticketContentInnerView);
            contentLayout = view.findViewById(R.id.ticket_detail_layout_root_layout);
            containerLayout = view.findViewById(R.id.ticket_detail_layout_container_layout);
            attachmentsContainer = view.findViewById(R.id.ticket_detail_attachments_container_layout);
            photoAttachmentList = view.findViewById(R.id.ticket_detail_layout_photo_attachment_recyclerView);
            firstLayoutChild = view.findViewById(R.id.first_layout_child);
            secondLayoutChild = view.findViewById(R.id.second_layout_child);
            printArchiveContainer = view.findViewById(R.id.ticket_detail_layout_printAndArchive_container_view);
            archiveImage = view.findViewById(R.id.ticket_detail_layout_archive_imageView);
            printImage = view.findViewById(R.id.ticket_detail_layout_print_imageView);
            responsibleContainer = view.findViewById(R.id.ticket_detail_layout_responsible_container);
            responsibleWrapper = view.findViewById(R.id.ticket_detail_layout_responsible_wrapper);
            responsibleField = view.findViewById(R.id.ticket_detail_layout_responsible_autoCompleteTokenTextView);
            TextInputLayout consultedWrapper = view.findViewById(R.id.ticket_detail_layout_consulted_wrapper);
            consultedField = view.findViewById(R.id.ticket_detail_layout_consulted_autoCompleteTokenTextView);
            TextInputLayout informedWrapper = view.findViewById(R.id.ticket_detail_layout_informed_wrapper);
            informedField = view.findViewById(R.id.ticket_detail_layout_informed_autoCompleteTokenTextView);
            consultedInformedContainer = view.findViewById(R.id.ticket_detail_layout_consultedAndInformed_container);
            dropdownImage = view.findViewById(R.id.ticket_detail_layout_dropdown_imageView);
            dueDateWrapper = view.findViewById(R.id.ticket_detail_layout_duedate_wrapper);
            dueDateField = view.findViewById(R.id.ticket_detail_layout_dueDate_editText);
            calendarImage = view.findViewById(R.id.ticket_detail_layout_calendar_imageView);
            statusContainer=view.findViewById(R.id.ticket_detail_layout_status_wrapper);
            statusSpinner = view.findViewById(R.id.ticket_detail_layout_ticketStatus_spinner);
            titleWrapper = view.findViewById(R.id.ticket_detail_layout_title_wrapper);
            titleField = view.findViewById(R.id.ticket_detail_layout_title_editText);
            descriptionWrapper = view.findViewById(R.id.ticket_detail_layout_description_wrapper);
            descriptionField = view.findViewById(R.id.ticket_detail_layout_description_editText);
            linkedAuditsContainer = view.findViewById(R.id.ticket_detail_layout_linkedAudits_container_layout);
            tagsWrapper=view.findViewById(R.id.ticket_detail_layout_tags_wrapper);
            tagsField = view.findViewById(R.id.ticket_detail_layout_tags_editText);
            linkedAuditList = view.findViewById(R.id.ticket_detail_layout_linkedAudit_recyclerView);
            timelineContainer = view.findViewById(R.id.ticket_detail_timeline_container_layout);
            timelineList = view.findViewById(R.id.ticket_details_timeline_recyclerView);
            commentRoot=view.findViewById(R.id.comment_root_linearLayout);
            timelineMoreText = view.findViewById(R.id.ticket_details_timeline_more_textView);
            pulsator = view.findViewById(R.id.ticket_detail_pulsator);

            // These six views reach the fragment's onClick, which tells them apart by id.
            archiveImage.setOnClickListener(TicketDetailFragment.this);
            printImage.setOnClickListener(TicketDetailFragment.this);
            dropdownImage.setOnClickListener(TicketDetailFragment.this);
            calendarImage.setOnClickListener(TicketDetailFragment.this);
            timelineMoreText.setOnClickListener(TicketDetailFragment.this);
            commentRoot.setOnClickListener(TicketDetailFragment.this);

            // Same 15 percent rule as observeKeyboard: a 2000 px root with the visible frame
            // ending at 1600 gives 400 px, above 300, so the keyboard counts as shown.
            rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                public void onGlobalLayout(){


                    Rect r = new Rect();
                    getRootView2(TicketDetailViews.this).getWindowVisibleDisplayFrame(r);
                    int screenHeight = getRootView2(TicketDetailViews.this).getRootView().getHeight();
                    int keypadHeight = screenHeight - r.bottom;
                    boolean wasKeyboardVisible = keyboardVisible;

                    if (keypadHeight > screenHeight * 0.15) {
                        keyboardVisible = true;
                    } else {
                        keyboardVisible = false;
                    }

                    // The overlay hears about a change only when the state flips, not on every
                    // layout pass.
                    if (wasKeyboardVisible != keyboardVisible && onboardingView != null) {
                        onboardingView.onLayoutModeChanged(keyboardVisible);
                    }

                }
            });
        }

        public static RecyclerView getTimelineList(TicketDetailViews ticketDetailViews) {
            return ticketDetailViews.timelineList;
        }

        public static TextView getTimelineMoreText(TicketDetailViews ticketDetailViews) {
            return ticketDetailViews.timelineMoreText;
        }

        public static RelativeLayout getShimmerAttachmentContainer(TicketDetailViews ticketDetailViews) {
            return ticketDetailViews.shimmerAttachmentContainer;
        }

        public static View getShimmerTopView(TicketDetailViews ticketDetailViews) {
            return ticketDetailViews.shimmerTopView;
        }

        public static View getShimmerBottomView(TicketDetailViews ticketDetailViews) {
            return ticketDetailViews.shimmerBottomView;
        }

        public static View getShimmerArchiveView(TicketDetailViews ticketDetailViews) {
            return ticketDetailViews.shimmerArchiveView;
        }

        public static LinearLayout getShimmerContentView(TicketDetailViews ticketDetailViews) {
            return ticketDetailViews.shimmerContentView;
        }

        public static RelativeLayout getAttachmentsContainer(TicketDetailViews ticketDetailViews) {
            return ticketDetailViews.attachmentsContainer;
        }

        public static RelativeLayout getFirstLayoutChild(TicketDetailViews ticketDetailViews) {
            return ticketDetailViews.firstLayoutChild;
        }

        public static RelativeLayout getSecondLayoutChild(TicketDetailViews ticketDetailViews) {
            return ticketDetailViews.secondLayoutChild;
        }

        public static ImageView getCalendarImage(TicketDetailViews ticketDetailViews) {
            return ticketDetailViews.calendarImage;
        }

        public static TextInputLayout getResponsibleWrapper(TicketDetailViews ticketDetailViews) {
            return ticketDetailViews.responsibleWrapper;
        }

        public static PulsatorLayout getPulsator(TicketDetailViews ticketDetailViews) {
            return ticketDetailViews.pulsator;
        }

        public static FrameLayout getRootView2(TicketDetailViews ticketDetailViews) {
            return ticketDetailViews.rootView;
        }

        public static RelativeLayout getContainerLayout(TicketDetailViews ticketDetailViews) {
            return ticketDetailViews.containerLayout;
        }

        public static LinearLayout getShimmerLayout(TicketDetailViews ticketDetailViews) {
            return ticketDetailViews.shimmerLayout;
        }

        public static FrameLayout getContentLayout(TicketDetailViews ticketDetailViews) {
            return ticketDetailViews.contentLayout;
        }

        public static RelativeLayout getCommentRoot(TicketDetailViews ticketDetailViews) {
            return ticketDetailViews.commentRoot;
        }

        public static RelativeLayout getTimelineContainer(TicketDetailViews ticketDetailViews) {
            return ticketDetailViews.timelineContainer;
        }

        public static LinearLayout getConsultedInformedContainer(TicketDetailViews ticketDetailViews) {
            return ticketDetailViews.consultedInformedContainer;
        }

        public static ImageView getDropdownImage(TicketDetailViews ticketDetailViews) {
            return ticketDetailViews.dropdownImage;
        }

        public static AutoCompleteTokenTextView getResponsibleField(TicketDetailViews ticketDetailViews) {
            return ticketDetailViews.responsibleField;
        }

        public static AutoCompleteTokenTextView getConsultedField(TicketDetailViews ticketDetailViews) {
            return ticketDetailViews.consultedField;
        }

        public static AutoCompleteTokenTextView getInformedField(TicketDetailViews ticketDetailViews) {
            return ticketDetailViews.informedField;
        }

        public static EditText getDueDateField(TicketDetailViews ticketDetailViews) {
            return ticketDetailViews.dueDateField;
        }

        public static AutoCompleteTokenTagView getTagsField(TicketDetailViews ticketDetailViews) {
            return ticketDetailViews.tagsField;
        }

        public static AutoCompleteTextView getTitleField(TicketDetailViews ticketDetailViews) {
            return ticketDetailViews.titleField;
        }

        public static AutoCompleteTextView getDescriptionField(TicketDetailViews ticketDetailViews) {
            return ticketDetailViews.descriptionField;
        }

        public static Spinner getStatusSpinner(TicketDetailViews ticketDetailViews) {
            return ticketDetailViews.statusSpinner;
        }

        public static RecyclerView getLinkedAuditList(TicketDetailViews ticketDetailViews) {
            return ticketDetailViews.linkedAuditList;
        }

        public static RecyclerView getPhotoAttachmentList(TicketDetailViews ticketDetailViews) {
            return ticketDetailViews.photoAttachmentList;
        }

        public static ImageView getArchiveImage(TicketDetailViews ticketDetailViews) {
            return ticketDetailViews.archiveImage;
        }

        public static LinearLayout getPrintArchiveContainer(TicketDetailViews ticketDetailViews) {
            return ticketDetailViews.printArchiveContainer;
        }

        public static RelativeLayout getResponsibleContainer(TicketDetailViews ticketDetailViews) {
            return ticketDetailViews.responsibleContainer;
        }

        public static TextInputLayout getTitleWrapper(TicketDetailViews ticketDetailViews) {
            return ticketDetailViews.titleWrapper;
        }
        public static TextInputLayout getDescriptionWrapper(TicketDetailViews ticketDetailViews){return ticketDetailViews.descriptionWrapper;}
        public static LinearLayout getStatusContainer(TicketDetailViews ticketDetailViews){return ticketDetailViews.statusContainer;}
        public  static TextInputLayout getDueDateWrapper(TicketDetailViews ticketDetailViews){return ticketDetailViews.dueDateWrapper;}
        public static LinearLayout getLinkedAuditsContainer(TicketDetailViews ticketDetailViews){return ticketDetailViews.linkedAuditsContainer;}
        public static TextInputLayout getTagsWrapper(TicketDetailViews ticketDetailViews){return ticketDetailViews.tagsWrapper;}
    }

}
