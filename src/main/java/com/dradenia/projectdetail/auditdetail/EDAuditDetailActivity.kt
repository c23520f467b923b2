/*
 * Shows one audit for viewing or editing and saves it to the current connection's database. The
 * audit comes from the intent: the "AuditID" extra loads a stored one, and without it a new
 * unsaved one is built. Two fragments, an info page and a question category page, call back into
 * the activity through presenter and listener interfaces. A hasChanges flag decides whether save
 * does anything and whether back asks to save. Saving runs on an IO coroutine and then calls
 * onSaveFinished on the main thread, which finishes the screen. An AuditState, worked out from
 * session roles and the audit's responsible and informed emails, sets which menu items show and
 * whether editing is allowed. Files picked in the document picker go into the shared
 * AttachmentStore list.
 */
package com.dradenia.projectdetail.auditdetail

import android.content.ContentResolver
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.view.Menu
import android.view.MenuItem
import android.view.WindowManager
import android.webkit.MimeTypeMap
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.couchbase.lite.CouchbaseLiteException
import com.couchbase.lite.Document
import com.couchbase.lite.UnsavedRevision
import com.couchbase.lite.util.IOUtils
import com.dradenia.camera.CustomCameraActivity
import com.dradenia.camera.EDCameraActivity
import com.dradenia.edcontrols.BaseActivity
import com.dradenia.edcontrols.R
import com.dradenia.gallery.EdPhotoGalleryActivity
import com.dradenia.model.EDAttachment
import com.dradenia.model.audits.EDAuditMap
import com.dradenia.model.audits.EDAuditQuestion
import com.dradenia.model.audits.EDAuditSignature
import com.dradenia.model.ticket.EDDocAttachment
import com.dradenia.projectdetail.ticketdetail.EDAuditModuleTicketDetailActivity
import com.dradenia.projectdetail.timeline.EDTimelineActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.util.UUID
import unnamed.AlertDialogHelper
import unnamed.AppConfig
import unnamed.AppHelper
import unnamed.AppUtils
import unnamed.AttachmentStore
import unnamed.AuditDocument
import unnamed.AuditLinkManager
import unnamed.AuditSectionFragment
import unnamed.DebugLogger
import unnamed.DocumentRepository
import unnamed.AuditQuestionCategoryFragment
import unnamed.AuditInfoFragment
import unnamed.PrintDialogPresenter
import unnamed.SessionManager

class EDAuditDetailActivity : BaseActivity(), AuditInfoFragment.AuditPresenter,
    AuditQuestionCategoryFragment.QuestionPresenter, AuditQuestionCategoryFragment.LinkedTicketsListener,
    AuditSectionFragment.AuditActivityListener, AuditQuestionCategoryFragment.NavigationListener,
    AuditQuestionCategoryFragment.AttachmentListener {
    /**
     * Filled in lazily by getToolbarHolder. ToolbarHolder looks up its views as it is built, so
     * the first call must come after setContentView.
     */
    private var toolbarHolder: ToolbarHolder? = null
    /**
     * Created on first use by getIntroFragment, which also sets this activity as its presenter.
     */
    private var introFragment: AuditInfoFragment? = null
    /**
     * Created on first use by getCategoryFragment. It stays null until something asks for it, even
     * while only the info page is shown.
     */
    internal var categoryFragment: AuditQuestionCategoryFragment? = null
    /**
     * The four menu items below stay null until onCreateOptionsMenu runs, which is why
     * updateMenuItems reaches them through safe calls.
     */
    var readOnlyMenuItem : MenuItem? = null
    var timelineMenuItem : MenuItem? = null
    var archiveMenuItem : MenuItem? = null
    var saveMenuItem : MenuItem? = null
    /**
     * Assigned only inside the saveAudit and onAttachmentsUpdated coroutines. Reading it before
     * either of them has run throws UninitializedPropertyAccessException.
     */
    lateinit var auditDocument: Document
    var audit: AuditDocument? = null
    /**
     * Set by every edit callback from the fragments and cleared only in onSaveFinished. The save
     * action and onBackPressed both read it.
     */
    private var hasChanges : Boolean = false
    /**
     * When true, setResultIfChanged returns result code 7 with the audit id to the caller.
     */
    internal var resultPending : Boolean = false
    private val infoFragmentTag = "AuditInformationFragment"
    private val CategoryFragmentTag = "CategoryInfoFragment"
    val auditUuid: UUID = UUID.randomUUID()
    /**
     * Id of the document that onAttachmentsUpdated stores early for a new audit. The discard
     * button only deletes a document when this is not empty.
     */
    var attachedAuditDoc: String = ""
    /**
     * Set to the same id as attachedAuditDoc.
     */
    var attachedAuditId: String = ""

    /**
     * Caches the toolbar views of activity_audit_layout. The lookups run in the property
     * initializers, so the holder is only valid once the layout is set.
     */
    inner class ToolbarHolder{
        private  val toolbar:Toolbar =findViewById(R.id.activity_audit_layout_toolbar)
        private  val titleView: TextView = findViewById(R.id.audit_app_bar_title)
        private val statusImage: ImageView = findViewById(R.id.audit_app_bar_status_imageView)
        private val rootLayout: LinearLayout = findViewById(R.id.activity_new_area_audit_root_LinearLayout)
        private val container: FrameLayout = findViewById(R.id.activity_audit_layout_container_FrameLayout)

        fun getRootLayout(): LinearLayout {
            return rootLayout
        }
        fun getStatusImage(): ImageView {
            return statusImage
        }

        fun getContainer(): FrameLayout {
            return container
        }

        fun getTitleView(): TextView {
            return titleView
        }
        fun getToolbar() : Toolbar{
            return  toolbar
        }
    }
    /**
     * Phones are locked to portrait, while tablets leave the orientation to the system. onCreate
     * calls this before super.onCreate.
     */
    fun updateOrientation() {
        if (!AppUtils.getInstance().isTablet(this)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } else {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        }
    }
    /**
     * On Lollipop and later the status bar is colored directly. On older versions it is made
     * translucent, so content draws under it, and the root layout is padded by the status bar
     * height to keep the toolbar below it.
     */
    fun applyStatusBarStyle(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val window = window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = resources.getColor(R.color.status_bar_color)
        }
        else {
            // Android v 4.4 and below can use this code
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            val holder = this.getToolbarHolder()
            holder?.getRootLayout()?.setPadding(0, AppUtils.getInstance().getStatusBarHeight(this), 0, 0)
        }
    }
    /**
     * The toolbar's up arrow goes through onBackPressed instead of finishing. This way the
     * unsaved-changes prompt also runs for the arrow, and the keyboard is hidden first.
     */
    fun setupActionBar(){
        val holder = this.getToolbarHolder()
        setSupportActionBar(holder?.getToolbar())
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        this.getToolbarHolder()?.getToolbar()?.setNavigationOnClickListener {
            AppUtils.getInstance().hideKeyboard(this)
            this.onBackPressed()
        }
    }
    /**
     * An "AuditID" extra loads the stored audit. Without it, a new audit with an empty id is
     * built. Its type and template are set only when "auditType" is present, and in that case
     * "selectedTemplateId" must be present as well, or the !! throws. A new audit counts as
     * changed from the start, so backing out of it always offers to save.
     */
    fun loadAuditFromIntent(){
        val documentId = intent.getStringExtra("AuditID")
        if(documentId != null){
            this.audit = AuditDocument(documentId)
            this.audit?.load()
        }else{
            this.audit = AuditDocument("")
            val type = intent.getStringExtra("auditType")
            if (type != null) {
                audit?.setTypeAndTemplate(type,intent.getStringExtra("objectId"), intent.getStringExtra("selectedTemplateId")!!)
            }
            this.hasChanges = true
        }
    }
    /**
     * The order matters. The layout must be set before applyStatusBarStyle and setupActionBar,
     * because both build the ToolbarHolder. The audit must be loaded before the status icon, the
     * title and the intro fragment, because all three read it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        val str = AttachmentStore.getEmail().toString()
        DebugLogger.getInstance().put("Email", str)
        val str1 = AppConfig.getSharedInstance().currentConnection.project.projectName.toString()
        DebugLogger.getInstance().put("ProjectName", str1)
        DebugLogger.getInstance().put("CurrentActivity", "EDAuditDetailsActivity")
        this.updateOrientation()
        super.onCreate(savedInstanceState)
        this.setContentView(R.layout.activity_audit_layout)
        this.applyStatusBarStyle()
        this.setupActionBar()
        this.loadAuditFromIntent()
        this.updateStatusIcon(false)
        this.updateTitle()
        this.showIntroFragment()
        // Auto-sync stays off while the audit is open (onDestroy turns it on again). Opening a map
        // ticket turns it off again.
        SessionManager.getSharedInstance().setAutoSyncEnabled(false)
    }
    /**
     * action_done is always hidden. The other items are kept so that updateMenuItems can show or
     * hide them by audit state. Passing true there lets a read-only warning snackbar appear when
     * the screen opens.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_new_audit,menu)
        menu.findItem(R.id.action_done).isVisible = false
        readOnlyMenuItem = menu.findItem(R.id.action_readonly)
        timelineMenuItem = menu.findItem(R.id.action_timeline)
        archiveMenuItem = menu.findItem(R.id.action_archive)
        saveMenuItem = menu.findItem(R.id.action_save)
        this.updateMenuItems(true)
        return  super.onCreateOptionsMenu(menu)
    }

    /**
     * Archive saves only when the session may edit, and it passes true as saveAudit's
     * completeAudit flag. onSaveFinished receives that same flag and shows the archive or
     * unarchive message. Save with nothing changed shows a "no changes" dialog instead of saving.
     * Timeline needs a stored document id, because the !! throws for a new audit.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        var consumed = true
        val _item_id = item.itemId
        if(_item_id == R.id.action_archive){
            val isAuthoData = SessionManager.getSharedInstance().canEdit()
            if(isAuthoData) {
                val timestamp = AppUtils.getInstance().utcTimestamp
                this.saveAudit(timestamp, true)
            }
        }else if(_item_id == R.id.action_save){
            if(hasChanges){
                val timestamp = AppUtils.getInstance().utcTimestamp
                this.saveAudit(timestamp, false)
            }else {
                val dialogHelper = AlertDialogHelper.get()
                val _title = resources.getString(R.string.m_lbl_pjt_titl)
                val message = resources.getString(R.string.m_inf_no_chngs)
                val btn_ok = resources.getString(R.string.m_btn_ok)
                dialogHelper.showDialog(this, false,null, _title, message, btn_ok, null,null,null)
            }
        }else if(_item_id == R.id.action_timeline){
            val intent = Intent(this, EDTimelineActivity::class.java)
            intent.putExtra("DOCUMENT_ID",audit?.documentID!!)
            intent.putExtra("DATABASE_ID",AppConfig.getSharedInstance().currentConnection.databaseId)
            this.startActivity(intent)
            this.overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left)
        }
        else {
            consumed = super.onOptionsItemSelected(item)
        }

        return  consumed
    }
    /**
     * Closes any progress dialog still shown by saveAudit or clearCacheAndExit. It also turns
     * auto-sync back on, which onCreate and onMapTicketClicked turned off.
     */
    override fun onDestroy() {
        super.onDestroy()
        AlertDialogHelper.get().dismissProgress()
        SessionManager.getSharedInstance().setAutoSyncEnabled(true)
    }
    /**
     * Whenever the shared AttachmentStore list holds items on return to this screen, the category
     * fragment reloads its attachments. getCategoryFragment creates the fragment if it does not
     * exist yet.
     */
    override fun onResume() {
        super.onResume()
        val attachments = AttachmentStore.attachmentList
        if (!attachments.isNullOrEmpty() && AttachmentStore.attachmentList.size > 0) {
            getCategoryFragment()?.refreshAttachments()
        }
    }
    /**
     * With unsaved changes, a dialog offers two choices. Save runs saveAudit, which finishes the
     * screen through onSaveFinished. Discard deletes any document stored early for attachments and
     * finishes without a result. Without changes, the pending result is set and the screen
     * finishes. This override never calls super, so the back key never pops the fragment back
     * stack.
     */
    override fun onBackPressed() {
        if(hasChanges){
            val dialogHelper = AlertDialogHelper.get()
            val _title = resources.getString(R.string.m_lbl_pjt_titl)
            val message = resources.getString(R.string.m_wrn_chngs)
            val btn_yes = resources.getString(R.string.m_btn_save)
            dialogHelper.showAlert(this, false,null, _title, message, true,btn_yes,object :AlertDialogHelper.PositiveListener{
                override fun onClick() {
                    val timestamp = AppUtils.getInstance().utcTimestamp
                    saveAudit(timestamp, false)
                }
            }, resources.getString(R.string.m_btn_discard),object :AlertDialogHelper.NegativeListener{
                override fun onClick() {
                    if (!attachedAuditDoc.isNullOrEmpty()) {
                        AppConfig.getSharedInstance().currentConnection.database.getDocument(attachedAuditDoc)
                            .delete()
                    }
                    AppUtils.getInstance().finishWithSlideAnimation(this@EDAuditDetailActivity)
                }
            })
        }else{
            this.setResultIfChanged()
            AppUtils.getInstance().finishWithSlideAnimation(this)
        }
        // Runs in both branches, as soon as the dialog is shown, so the informed-email warning
        // toast can appear again the next time.
        AppUtils.informedWarningStatus = true
    }
    /**
     * Any title edit from the info fragment counts as a change.
     */
    override fun setAuditTitle(title: String) {
        hasChanges = true
        audit?.setName(title)
    }
    override fun getAuditTitle(): String = audit?.getName() ?: ""
    /**
     * Acts only on a new audit, where the id is empty. It marks the audit "started" and shows the
     * red status icon.
     */
    override fun setAuditStatus() {
        val isEmpty = this.audit?.isIdEmpty() as Boolean
        if(isEmpty){
            this.audit?.setStatus("started")
            updateStatusIcon(true)
        }
    }
    /**
     * isNew true means assigning a responsible person. A change is flagged only if nobody was set
     * yet, but the email is written either way. isNew false means removal: the change is flagged
     * and the email is cleared, whatever value was passed. Unless the audit is completed, its
     * status becomes "started" on assignment and "In Progress" on removal. For example, assigning
     * someone to an "In Progress" audit sets it back to "started".
     */
    override fun setResponsibleEmail(responsible: String, isNew: Boolean) {
        println("Responsible Field = " + audit?.getResponsibleEmail())
        val currentResponsible: CharSequence? = audit?.getResponsibleEmail()
        var responsibleEmail = responsible
        if (audit != null) {
            if (isNew) {
                if (currentResponsible.isNullOrEmpty()) {
                    hasChanges = true
                }
            } else {
                hasChanges = true
                responsibleEmail = ""
            }
            audit!!.setResponsibleEmail(responsibleEmail)
        }
        audit?.setStatus(if (audit?.getStatus() != "completed") (if (isNew) "started" else "In Progress") else "completed")
        updateStatusIcon(isNew)
    }
    /**
     * The status and the completed date share one timestamp. The save passes false as
     * completeAudit, so it takes the normal saved-and-finish path in onSaveFinished, not the
     * archive message path.
     */
    override fun onCompleteAudit() {
        val currentDate = AppUtils.getInstance().utcTimestamp
        audit?.setStatus("completed")
        audit?.setCompletedDate(currentDate)
        this.saveAudit(currentDate, false)
    }
    /**
     * The "done" callback only marks the audit as changed. It does not save.
     */
    override fun onDone() {
        this.hasChanges = true
    }
    override fun markChanged() {
        this.hasChanges = true
    }
    override fun getPresenterAttachments(): ArrayList<Any>? {
        return this.audit?.getAttachments()
    }
    /**
     * toString on the nullable result gives the text "null" when the audit or its object id is
     * null.
     */
    override fun getObjectId(): String {
        return this.audit?.getObjectID().toString()
    }
    override fun getTemplateId(): String {
        return this.audit?.getTemplateID().toString()
    }
    /**
     * True once the audit has a stored id, that is, it has been saved at least once.
     */
    override fun hasPrevious() : Boolean {
        val isEmpty = this.audit?.isIdEmpty() as Boolean
        return !isEmpty
    }
    /**
     * Printing needs the session to be ready to sync. Otherwise a network dialog is shown and
     * nothing is printed. The cast throws if the audit has no document id.
     */
    override fun onPrintClicked() {
        if (!SessionManager.getSharedInstance().isSyncReady()) {
            val dialogHelper = AlertDialogHelper.get()
            val _title = resources.getString(R.string.m_lbl_pjt_titl)
            val message = resources.getString(R.string.exp_net_chk)
            val btn_ok = resources.getString(R.string.m_btn_ok)
            dialogHelper.showDialog(this, false, null, _title, message, btn_ok, null, null, null)
            return
        }
        val presenter = PrintDialogPresenter()
        presenter.start(this, "audit", audit?.documentID as String)
    }
    override fun getAuditId(): String{
        return this.audit?.documentID!!
    }
    override fun setSignatures(signatures: List<EDAuditSignature>) {
        this.audit?.setSignatures(signatures)
    }
    /**
     * Falls back to the audit's default signatures when none are stored.
     */
    override fun getSignatures(): ArrayList<Any> {
        return if (audit?.getSignatures() != null) {
            audit?.getSignatures() as ArrayList<Any>
        } else {
            audit?.getDefaultSignatures() as ArrayList<Any>
        }
    }
    /**
     * Puts the category fragment on top of the info fragment with a slide-in, using
     * switchFragment's add path.
     */
    override fun onAddAttachment() {
        AppUtils.getInstance().hideKeyboard(this)
        this.switchFragment(this.getCategoryFragment() as Fragment,true)
    }
    /**
     * Removes the category fragment through switchFragment's remove path, which shows the info
     * fragment again.
     */
    override fun onFinish() {
        AppUtils.getInstance().hideKeyboard(this)
        this.switchFragment(this.getCategoryFragment(),false)
    }
    /**
     * Throws if no audit has been loaded.
     */
    override fun getAuditType(): String {
        return this.audit!!.getType()
    }
    /**
     * When adding, a duplicate email is ignored. A new one is added to the audit's own list, since
     * getInformedEmails returns that list, and is also recorded in the shared
     * AppUtils.informedEmailList. The warning toast shows at most once, until onBackPressed or
     * clearCacheAndExit resets informedWarningStatus. Removal touches only the audit's list, not
     * the shared one.
     */
    override fun setInformedEmail(informed: String, isNew: Boolean) {
        if (isNew) {
            val alreadyInformed = audit?.getInformedEmails()?.contains(informed)!!
            if (!alreadyInformed) {
                hasChanges = true
                audit?.getInformedEmails()?.add(informed)
                if (AppUtils.informedWarningStatus) {
                    Toast.makeText(
                        this,
                        resources.getString(R.string.m_lbl_informed_warning),
                        Toast.LENGTH_SHORT
                    ).show()
                    AppUtils.informedWarningStatus = false
                }
                AppUtils.informedEmailList.add(informed)
            }
        } else {
            hasChanges = true
            audit?.getInformedEmails()?.remove(informed)
        }
    }

    /**
     * Any due date change counts as a change.
     */
    override fun setDueDate(date: String?) {
        hasChanges = true
        audit?.setDueDate(date.toString())
    }
    override fun getResponsibleEmail(): String {
        return audit?.getResponsibleEmail().toString()
    }
    /**
     * minorChange only matters for the responsible user; see resolveAuditState.
     */
    override fun canEditAudit(minorChange: Boolean): Boolean {
        return isEditableState(minorChange)
    }
    /**
     * Shows how many items the shared AttachmentStore list holds right now, not only the newly
     * added ones.
     */
    override fun onAttachmentsAdded() {
        if (AttachmentStore.attachmentList.size > 0) {
            Toast.makeText(this, "attachment added " + AttachmentStore.attachmentList.size, Toast.LENGTH_SHORT).show()
        }
    }
    override fun refreshData() {
    }
    /**
     * Adds the intro fragment with its tag but no back stack entry, so it stays as the base page
     * under the category fragment.
     */
    fun showIntroFragment(){
        val transaction = this.getSupportFragmentManager().beginTransaction()
        transaction.add(
            R.id.activity_audit_layout_container_FrameLayout,
            this.getIntroFragment() as Fragment,infoFragmentTag
        )
        transaction.commit()
    }

    /**
     * With addFragment true, the fragment is added under CategoryFragmentTag with the slide
     * animations. With false, the fragment is removed, and it must not be null or the !! throws.
     * Both paths record a back stack entry, but onBackPressed never pops these entries; onFinish
     * removes the fragment instead.
     */
    fun switchFragment(
        fragment: Fragment?,
        addFragment: Boolean
    ) {
        val transaction = this.getSupportFragmentManager().beginTransaction()
        if (addFragment) {
            transaction.setCustomAnimations(
                R.anim.slide_in_right,
                R.anim.slide_out_left,
                R.anim.slide_in_left,
                R.anim.slide_out_right
            )
            transaction.add(
                R.id.activity_audit_layout_container_FrameLayout,
                fragment!!,CategoryFragmentTag
            )
        } else {
            transaction.setCustomAnimations(
                R.anim.slide_out_left,
                R.anim.slide_out_right,
                R.anim.slide_out_right,
                R.anim.slide_out_left
            )
            transaction.remove(fragment!!)
        }
        transaction.addToBackStack(null)
        transaction.commit()
    }
    /**
     * Handles three kinds of results. Request 6 is the document picker, whose file becomes an
     * image or document attachment in AttachmentStore. Request 4 is map selection. Result codes 4
     * and 5 update the linked maps, and 5 also updates the linked tickets. Any failure while
     * attaching a file shows a toast and stops, and nothing is added.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Result of the document picker started with request code 6.
        if (requestCode == 6 && data != null) {
            val uri_mimetype: Uri = data.data!!

            // Only content and file schemes are handled. Any other scheme attaches nothing and
            // shows no message.
            val scheme = uri_mimetype.scheme
            if (scheme != null) {
                if (scheme == ContentResolver.SCHEME_CONTENT) {
                    try {
                        var displayName: String? = null

                        val cursor = contentResolver.query(
                            uri_mimetype, null, null,
                            null, null, null
                        )!!
                        try {
                            // Only the first row is read. It holds the display name used both for
                            // the image check and for the document name.
                            if (cursor.moveToFirst()) {
                                displayName = cursor.getString(
                                    cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                                )
                            }
                        } finally {
                            cursor.close()
                        }

                        // Without a display name, the file's type cannot be judged, so attaching
                        // stops here.
                        if (displayName == null) {
                            Toast.makeText(this, "Unable to attach file", Toast.LENGTH_LONG).show()
                            return
                        }
                        // Images are recognized by the file name extension, not by the mime type.
                        // A png or jpg is decoded into a Bitmap; any other image type goes down
                        // the document path.
                        if (isImageFileName(displayName)) {
                            var bitmap: Bitmap? = null
                            try {
                                bitmap = MediaStore.Images.Media.getBitmap(contentResolver, uri_mimetype)
                            } catch (e: IOException) {
                                Toast.makeText(this, "Unable to attach file", Toast.LENGTH_LONG).show()
                                return
                            } catch (e: Exception) {
                                Toast.makeText(this, "Unable to attach file", Toast.LENGTH_LONG).show()
                                return
                            }

                            val attachment_img = EDAttachment("image", "cloud", bitmap!!)
                            // The shared list may not exist yet, so it is created on first use.
                            if (AttachmentStore.attachmentList == null) {
                                AttachmentStore.attachmentList = ArrayList()
                            }
                            AttachmentStore.attachmentList.add(attachment_img)
                        } else if (AppUtils.getInstance().getExtensionForMimeType(getMimeType(uri_mimetype)) != null) {
                            val document =
                                EDDocAttachment()
                            try {
                                // The whole file is read into memory as one byte array.
                                val inputStream =
                                    contentResolver.openInputStream(uri_mimetype)!!
                                document
                                    .setDocumentContent(IOUtils.toByteArray(inputStream))
                            } catch (e: FileNotFoundException) {
                                Toast.makeText(this, "Unable to attach file", Toast.LENGTH_LONG).show()
                                return
                            } catch (e: IOException) {
                                Toast.makeText(this, "Unable to attach file", Toast.LENGTH_LONG).show()
                                return
                            } catch (e: NullPointerException) {
                                Toast.makeText(this, "Unable to attach file", Toast.LENGTH_LONG).show()
                                return
                            } catch (e: Exception) {
                                Toast.makeText(this, "Unable to attach file", Toast.LENGTH_LONG).show()
                                return
                            }

                            // Only the last extension is removed. For example, "report.v2.pdf"
                            // becomes "report.v2", and "notes" stays as it is.
                            if (displayName.contains(".")) {
                                val doc_name = displayName.substring(
                                    0, displayName.lastIndexOf(".")
                                )
                                document.setDocName(doc_name)
                            } else {
                                document.setDocName(displayName)
                            }
                            document.setMimeType(getMimeType(uri_mimetype))

                            val attachment =
                                EDAttachment("document", "cloud", document)
                            if (AttachmentStore.attachmentList == null) {
                                AttachmentStore.attachmentList = ArrayList()
                            }
                            AttachmentStore.attachmentList.add(attachment)
                        } else {
                            Toast.makeText(this, resources.getString(R.string.m_wrn_file_type), Toast.LENGTH_LONG).show()
                        }
                    } catch (e: Exception) {
                        Toast.makeText(this, "Unable to attach file", Toast.LENGTH_LONG).show()
                    }
                } else if (scheme == "file") {
                    try {
                        if (uri_mimetype.lastPathSegment == null) {
                            Toast.makeText(this, "Unable to attach file", Toast.LENGTH_LONG).show()
                            return
                        }

                        val file_name = uri_mimetype.lastPathSegment!!
                        if (isImageFileName(file_name)) {
                            var bitmap: Bitmap? = null
                            try {
                                bitmap = MediaStore.Images.Media.getBitmap(contentResolver, uri_mimetype)
                            } catch (e: IOException) {
                                Toast.makeText(this, "Unable to attach file", Toast.LENGTH_LONG).show()
                                return
                            }

                            val attachment_img = EDAttachment("image", "cloud", bitmap!!)
                            if (AttachmentStore.attachmentList == null) {
                                AttachmentStore.attachmentList = ArrayList()
                            }
                            AttachmentStore.attachmentList.add(attachment_img)
                        } else if (AppUtils.getInstance().getExtensionForMimeType(getMimeType(uri_mimetype)) != null) {
                            val document =
                                EDDocAttachment()
                            try {
                                val inputStream =
                                    contentResolver.openInputStream(uri_mimetype)!!
                                document
                                    .setDocumentContent(IOUtils.toByteArray(inputStream))
                            } catch (e: FileNotFoundException) {
                                Toast.makeText(this, "Unable to attach file", Toast.LENGTH_LONG).show()
                                return
                            } catch (e: IOException) {
                                Toast.makeText(this, "Unable to attach file", Toast.LENGTH_LONG).show()
                                return
                            } catch (e: Exception) {
                                Toast.makeText(this, "Unable to attach file", Toast.LENGTH_LONG).show()
                                return
                            }

                            // Cuts the name at the last dot. A name with no dot makes lastIndexOf
                            // return -1, so substring throws and the outer catch shows the failure
                            // toast.
                            document.setDocName(
                                uri_mimetype.lastPathSegment!!.substring(
                                    0, uri_mimetype.lastPathSegment!!.lastIndexOf(".")
                                )
                            )
                            document.setMimeType(getMimeType(uri_mimetype))

                            val attachment = EDAttachment("document", "cloud", document)
                            if (AttachmentStore.attachmentList == null) {
                                AttachmentStore.attachmentList = ArrayList()
                            }
                            AttachmentStore.attachmentList.add(attachment)
                        } else {
                            Toast.makeText(this, resources.getString(R.string.m_wrn_file_type), Toast.LENGTH_LONG).show()
                        }
                    } catch (e: Exception) {
                        Toast.makeText(this, "Unable to attach file", Toast.LENGTH_LONG).show()
                    }
                }
            }
        }
        // The map and ticket results below all read extras, so they need data.
        if (data == null) return
        // The result from map selection, started by showMapSelection. Because this branch is
        // checked first, its result code is never tested below. updateLinkedMaps also marks the
        // audit as changed.
        if (requestCode == 4) {
            val updatedMaps = data.getParcelableArrayListExtra<EDAuditMap>("linkedMaps")
            if (updatedMaps != null) {
                updateLinkedMaps(updatedMaps)
            }
            getIntroFragment()?.refresh()
        } else if (resultCode == 4) {
            val isMapChanged = data.getBooleanExtra("isUpdateMaps", false)
            if (isMapChanged) {
                hasChanges = true
                val updatedMaps = data.getParcelableArrayListExtra<EDAuditMap>("linkedMaps")
                if (updatedMaps != null) {
                    updateLinkedMaps(updatedMaps)
                }
                getIntroFragment()?.refresh()
            }
        } else if (resultCode == 5) {
            val updatedMaps = data.getParcelableArrayListExtra<EDAuditMap>("linkedMaps")
            if (updatedMaps != null) {
                updateLinkedMaps(updatedMaps)
            }
            getIntroFragment()?.refresh()
            val linkedTickets = data.getStringArrayListExtra("updatedLinkedTickets")
            if (linkedTickets != null) {
                getCategoryFragment()?.setLinkedTickets(linkedTickets)
            }
        }
    }

    //Get mime type of uri
    fun getMimeType(uri: Uri): String? {
        // Content URIs ask the ContentResolver for the type. File URIs map their lowercased URL
        // extension through MimeTypeMap. Any other scheme, or an unknown extension, returns null.
        var mimeType: String? = null

        if (uri.scheme == ContentResolver.SCHEME_CONTENT) {
            val cr = contentResolver
            mimeType = cr.getType(uri)
        } else if (uri.scheme == "file") {
            val fileExtension = MimeTypeMap.getFileExtensionFromUrl(
                uri
                    .toString()
            )
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                fileExtension
                    .toLowerCase())
        }

        return mimeType
    }
    //Match supported types
    fun isImageFileName(name: String?): Boolean {
        // Takes the text after the last dot and ignores case. For example, "Site.JPG" is an image,
        // while "site.jpeg", "scan.tif" and a name with no dot are not.
        if (name != null && name.contains(".")) {
            val ext = name.substring(name.lastIndexOf(".") + 1)

            return ext.equals("png", ignoreCase = true) || ext.equals(
                "jpg",
                ignoreCase = true
            )
        }
        return false
    }
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // After a configuration change the question list is rebuilt to fit the new layout.
        this.getCategoryFragment()?.refreshQuestionList()
    }
    override fun getDueDate() : String? {
        // A new audit always reports an empty due date, whatever has been set on it.
        val isNew = this.audit?.isIdEmpty()!!
        return if(isNew) "" else this.audit?.getDueDate()
    }
    override fun getInformedEmails() : ArrayList<String> {
        val informedEmails = this.audit?.getInformedEmails()
        // An empty list is replaced with a fresh list of capacity 3 that is not tied to the audit.
        // A non-empty list is the audit's own, so a caller's edits change the audit.
        return if (informedEmails?.isEmpty()!!) ArrayList(3) else informedEmails!!
    }
    override fun getLinkedMaps() : ArrayList<EDAuditMap>? = this.audit?.getMaps()
    override fun getCategories(): ArrayList<Any> {
        // Falls back to the audit's tickets when it has no categories. The !! throws when the
        // audit or its categories are null.
        return if (audit?.getCategories()?.isNotEmpty()!!) {
            audit?.getCategories() as ArrayList<Any>
        } else {
            audit?.getTickets() as ArrayList<Any>
        }
    }

    /**
     * Opens map selection only when editing is allowed, passing the current maps. Its result comes
     * back as request 4 in onActivityResult. Any exception here is swallowed.
     */
    override fun showMapSelection(isEditable: Boolean) {
        if (isEditable) {
            try {
                val linkedMaps = this.getLinkedMaps() as ArrayList<EDAuditMap>
                val intent = Intent(this, EDAuditMapSelectionActivity::class.java)
                intent.putParcelableArrayListExtra("linkedMaps", linkedMaps)
                this.startActivityForResult(intent, 4)
                this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
            } catch (e: Exception) {
            }
        }
    }

    /**
     * With linked maps, the map navigation screen opens for request 5, together with the linked
     * tickets and edit rights computed with minorChanges true. Without maps, map selection opens,
     * but only when editing is allowed.
     */
    override fun onNavigationLinkedTickets(linkedTickets: List<String>) {
        val audits = this.getLinkedMaps()!!
        if(!audits.isEmpty()){
            // The ticket screens read the audit type from the session, as after creating an audit.
            SessionManager.getSharedInstance().setArea(getAuditType())
            // The linked tickets are cast to java.util.ArrayList because putStringArrayListExtra
            // needs that type.
            val intent: Intent = Intent(this, EDQuestionMapNavigationActivity::class.java)
            intent.putParcelableArrayListExtra("linkedMaps", audits)
            intent.putStringArrayListExtra("linkedTickets",linkedTickets as java.util.ArrayList<String>)
            intent.putExtra("isAuditEditable", this.isEditableState(true))
            intent.putExtra("isAuditMapsEditable", isEditableState(true))
            this.startActivityForResult(intent, 5)
            this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
        }else{
            this.showMapSelection(this.isEditableState(true))
        }
    }

    override fun onAttachmentsUpdated(mEDAttachmentList: java.util.ArrayList<EDAttachment>, edAuditQuestion: EDAuditQuestion) {
        // A new audit must be stored before files can be attached to it. So this writes the
        // document, its signatures and its links, just as saveAudit does for a new audit, and
        // reloads the audit from the stored id. For an audit that is already stored, the existing
        // document is only fetched. The attachments are then saved on the main thread.
        CoroutineScope(Dispatchers.IO).launch {
            var question = edAuditQuestion
            if (this@EDAuditDetailActivity.audit?.isIdEmpty()!!) {

                val database = AppConfig.getSharedInstance().currentConnection.database
                auditDocument = database.createDocument()
                // Discard in onBackPressed deletes this early-saved document by attachedAuditDoc.
                attachedAuditId = auditDocument.id
                attachedAuditDoc = auditDocument.id
                val props = audit?.buildProperties(
                    AppUtils.getInstance().utcTimestamp,
                    resources
                )
                // The properties are built from the audit's current fields, with the current UTC
                // timestamp as the modified date.
                auditDocument.putProperties(props)

                //Save any signatures.
                saveSignatures(
                    auditDocument,
                    audit?.getSignatures())

                // An object audit links just its object and passes the informed emails. Any other
                // type links every participant found in the new properties.
                if (getAuditType() == "object") {
                    if (audit?.getInformedEmails()?.size!! > 0) {
                        for (email in audit?.getInformedEmails()!!) {
                        }
                    }
                    AuditLinkManager.getInstance().addLink(
                        getObjectId(), auditDocument.id,
                        audit?.getInformedEmails()
                    )
                } else {
                    val linkedIds = audit?.buildParticipants(props as Any)
                    syncLinkedDocuments(null, linkedIds, auditDocument.id)
                }
                // reload rebuilds the categories, so the files go to the same question of the new ones
                val category = audit!!.getCategories().indexOfFirst { c -> c.getListQuestions().any { it === edAuditQuestion } }
                // Both positions are found by identity before the reload. For example, if the
                // question is the third one in the second category, category is 1 and index is 2,
                // and after the reload the question at [1][2] of the rebuilt lists is used.
                val index = audit!!.getCategories()[category].getListQuestions().indexOfFirst { it === edAuditQuestion }
                audit?.reload(auditDocument.id)
                question = audit!!.getCategories()[category].getListQuestions()[index]
                // Tells the repository listener, if one is set, that this document now exists.
                DocumentRepository.getInstance().listener?.onMessage(audit?.documentID!!)
            } else {
                auditDocument = AppConfig.getSharedInstance().currentConnection.database.getDocument(audit?.documentID)
            }
            // From here on the audit is stored, so the new-audit flag that updateMenuItems set is
            // cleared.
            AppUtils.getInstance().isNewAudit = false
            withContext(Dispatchers.Main) {
                saveAttachments(
                    mEDAttachmentList,
                    this@EDAuditDetailActivity,
                    question)
            }
        }
    }

    override fun onMapTicketClicked(documentId: String) {
        // Looks in database2. A null result is treated as the user lacking permission for that
        // ticket.
        var ticket = DocumentRepository.getInstance()
            .getExistingDocument(documentId, DocumentRepository.getInstance().database2)
        if (ticket == null) {
            AppUtils.getInstance().showSnackbar(
                getToolbarHolder()?.getContainer(),
                resources.getString(R.string.m_inf_no_permission)
            )
        } else {
            SessionManager.getSharedInstance().setAutoSyncEnabled(false)
            val intent: Intent = Intent(this, EDAuditModuleTicketDetailActivity::class.java)
            intent.putExtra("TICKET_ID", documentId)
            intent.putExtra("TICKET_POSITION", 0)
            // Request 100 is not tested in onActivityResult. Only the result codes 4 and 5 that
            // the ticket screen may return are acted on.
            startActivityForResult(intent, 100)
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
        }
    }

    override fun onAttachmentSourceSelected(source: String?, requestCode: Int) {
        // The source is matched by prefix, and an unknown source does nothing. Without camera
        // permission, only the request is made; the user has to choose the camera again after
        // granting it.
        if (source!!.startsWith("camera")) {
            if (!AppUtils.getInstance().hasCameraPermission()) {
                AppUtils.getInstance().requestCameraPermission(this)
            } else {
                // The camera screen depends on whether a back camera exists. Camera and gallery
                // start without a result, so their output is not read in onActivityResult.
                val intent: Intent =
                    if (AppHelper.getInstanceLazy().hasBackCamera(this))
                        Intent(
                            this, EDCameraActivity::class.java
                        )
                    else Intent(
                            this, CustomCameraActivity::class.java
                        )
                startActivity(intent)
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
            }
        } else if (source.startsWith("gallery")) {
            val intent = Intent(this, EdPhotoGalleryActivity::class.java)

            startActivity(intent)
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
        } else if (source.startsWith("document")) {
            val intent = Intent(Intent.ACTION_GET_CONTENT)
            intent.addCategory(Intent.CATEGORY_OPENABLE)
            intent.setType("*/*")
            intent.putExtra(
                Intent.EXTRA_MIME_TYPES, arrayOf(
                    "image/*",
                    "application/pdf",
                    "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
                    "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
                    "application/msword",
                    "application/vnd.ms-excel"
                )
            )
            startActivityForResult(intent, 6)
        }
    }

    /**
     * Replacing the linked maps always counts as a change, even if the list is the same.
     */
    fun updateLinkedMaps(linkedMaps: ArrayList<EDAuditMap>) {
        hasChanges = true
        audit?.setLinkedMaps(linkedMaps)
    }

    /**
     * Adds every signature image to one new revision of the document and saves it once. A
     * signature without a bitmap is skipped. Images are stored as PNG, which is lossless, so the
     * quality value of 90 has no effect. If anything throws, the message is printed and the
     * revision is not saved. Nothing happens when either the document or the signatures are null.
     */
    fun saveSignatures(doc:Document?, signatures: List<EDAuditSignature>?){
        signatures?.let{
            doc?.let {
                try {
                    val emptyRev: UnsavedRevision = doc.getCurrentRevision().createRevision()
                    for(signature in signatures){
                        val bitmap = signature.getBitmapSignatureImage() ?: continue
                        val stream = ByteArrayOutputStream()
                        bitmap.compress(Bitmap.CompressFormat.PNG, 90, stream)
                        val bytes = stream.toByteArray()
                        val inputStream = ByteArrayInputStream(bytes)
                        emptyRev.setAttachment(signature.getSignatureImageName(),"image/png",inputStream)
                    }
                    // save(true) is the Couchbase Lite revision save that allows a conflicting
                    // revision.
                    emptyRev.save(true)
                } catch (ex: java.lang.Exception) {
                  println("Error in uploading attachments = "+ex.localizedMessage)
                }
            }
        }
    }
    /**
     * Writes the current signature images, then removes stored images that no longer belong to a
     * signature. The old names come from the "image" entry of each map in the document's earlier
     * "signature" property. For example, if "a.png" and "b.png" are stored and only the signature
     * named "a.png" still has a bitmap, "b.png" is removed. When signatures is null, the whole
     * step is skipped, so no old image is removed.
     */
    fun saveAttachments(
        doc:Document?,
        attachments: List<Map<String, Any>>?,
        signatures: List<EDAuditSignature>?){
        signatures?.let {
            doc?.let{
                try {
                    val emptyRev: UnsavedRevision = doc.getCurrentRevision().createRevision()

                    //Store the signatures.
                    for(signature in signatures){

                        val bitmap = signature.getBitmapSignatureImage() ?: continue
                        val stream = ByteArrayOutputStream()
                        bitmap.compress(Bitmap.CompressFormat.PNG, 90, stream)
                        val bytes = stream.toByteArray()
                        val inputStream = ByteArrayInputStream(bytes)

                        emptyRev.setAttachment(signature.getSignatureImageName(),"image/png",inputStream)
                    }

                    //Remove any other attachments!
                    if(attachments != null) {

                        // Collect the names of previously stored signature images.
                        val list: MutableList<String> = ArrayList<String>()
                        for (attachment in attachments) {

                            try {

                                // Entries without an "image" key, or with a null value, are left
                                // out, so only named images can be removed.
                                if (attachment.containsKey("image") && attachment.get("image") != null) {
                                    list.add(attachment.get("image").toString())
                                }
                            } catch (ex: java.lang.Exception) {
                            }
                        }

                        //Check attachments.
                        for (name in list) {

                            //Find attachment
                            var found = false
                            for (signature in signatures) {
                                // A signature that has a name but no bitmap does not count as a
                                // match, so its old image is removed.
                                if(signature.getBitmapSignatureImage() != null && signature.getSignatureImageName() == name)
                                {
                                    found = true
                                    break
                                }
                            }
                            if(!found){

                                //Old signature to delete.
                                emptyRev.removeAttachment(name)
                            }
                        }
                    }

                   emptyRev.save(true)


                } catch (ex: java.lang.Exception) {
                    println("Error in uploading attachments = "+ex.localizedMessage)

                }
            }
        }
    }
    /**
     * Only a new audit, an administrator with full access on an open audit, or the responsible
     * user making minor changes may edit.
     */
    fun isEditableState(minorChanges: Boolean): Boolean {
        val state = this.resolveAuditState(minorChanges)
        return when(state){
            AuditState.NEW_AUDIT, AuditState.ADMIN_PERMISSIABLE, AuditState.RESPONSIBLE -> true
            else -> false
        }
    }
    /**
     * A new audit is always NEW_AUDIT. A project administrator without full access gets
     * ADMIN_NON_PERMISSIABLE. Otherwise, the administrator with full access or the responsible
     * user gets ARCHIVED or COMPLETED for closed audits, archive taking precedence. On an open
     * audit, the administrator gets ADMIN_PERMISSIABLE, and the responsible user gets RESPONSIBLE
     * only when minorChanges is true, else NONE. Other users get INFORMED if their email is in the
     * informed list, else NONE.
     */
    fun resolveAuditState(minorChanges: Boolean): AuditState {
        val audit = this.audit
        val isNew = audit?.isIdEmpty() as Boolean
        var state:AuditState
        if(isNew){
            state = AuditState.NEW_AUDIT
            return  state
        }else{
            val project = AppConfig.getSharedInstance().currentConnection.project
            val isProjectAdmin: Boolean = SessionManager.getSharedInstance().hasAccountableRole(
                project.roles
            )
            if (isProjectAdmin) {
                val hasFullAccess: Boolean = SessionManager.getSharedInstance().hasAccessFor(
                    AppConfig.getSharedInstance().currentConnection.project.projectId
                )
                if (hasFullAccess) {
                    val isArchived = audit?.isArchived()!!
                    if (isArchived) {
                        state =
                            AuditState.ARCHIVED
                    } else {
                        val status = audit?.getStatus()
                        if (status == "completed") {
                            state =
                                AuditState.COMPLETED
                        } else {
                            state = AuditState.ADMIN_PERMISSIABLE
                            return state
                        }
                    }
                } else {
                    state = AuditState.ADMIN_NON_PERMISSIABLE
                    return state
                }
            } else {
                // Compares the responsible email with the current user's email, which is a
                // case-sensitive match.
                if (audit?.getResponsibleEmail() == SessionManager.getSharedInstance().getCurrentUser().getEmail()) {
                    val isArchived = audit?.isArchived()!!
                    if (isArchived) {
                        state = AuditState.ARCHIVED
                    } else {
                        val status = audit?.getStatus()
                        if (status == "completed") {
                            state = AuditState.COMPLETED
                        } else {
                            state = if(minorChanges) AuditState.RESPONSIBLE else AuditState.NONE
                            return state
                        }
                    }
                } else {
                    if (audit?.getInformedEmails()!!
                            .contains(SessionManager.getSharedInstance().getCurrentUser().getEmail())
                    ) {
                        state = AuditState.INFORMED
                        return state
                    } else {
                        state = AuditState.NONE
                        return state
                    }
                }
            }
            // Only the ARCHIVED and COMPLETED assignments reach this point; every other state
            // returned earlier.
            return state
        }
    }

     /**
      * The states resolveAuditState can give. isEditableState and updateMenuItems decide from them
      * what the user may do.
      */
     enum class AuditState  {
        NEW_AUDIT,
        ARCHIVED,
        COMPLETED,
        ADMIN_PERMISSIABLE,
        ADMIN_NON_PERMISSIABLE,
        RESPONSIBLE,
        INFORMED,
        NONE
     }
    /**
     * The current document id is published to AppUtils before the fragment is created, so the new
     * fragment can read it.
     */
    fun getIntroFragment() : AuditInfoFragment?{
        if (this.introFragment == null) {
            AppUtils.getInstance().currentDocumentId = this.audit?.documentID
            this.introFragment = AuditInfoFragment()
            (this.introFragment as AuditInfoFragment).presenter = this
        }
        return introFragment
    }
    /**
     * The fragment gets this activity in all four listener roles, so questions, linked tickets,
     * map navigation and attachments all call back here.
     */
    fun getCategoryFragment() : AuditQuestionCategoryFragment? {
        if (this.categoryFragment == null) {
            AppUtils.getInstance().currentDocumentId = this.audit?.documentID
            this.categoryFragment = AuditQuestionCategoryFragment()
            (this.categoryFragment as AuditQuestionCategoryFragment).presenter = this
            (this.categoryFragment as AuditQuestionCategoryFragment).ticketsListener = this
            (this.categoryFragment as AuditQuestionCategoryFragment).navigationListener = this
            (this.categoryFragment as AuditQuestionCategoryFragment).attachmentListener = this
        }
        return categoryFragment
    }
    /**
     * The archive icon shows whether the audit is archived. The state is computed with
     * minorChanges true, and isEditBlocked is reset first. showMessage controls whether the
     * read-only snackbar appears and whether isEditBlocked becomes true. onSaveFinished passes
     * false, so saving shows no warning. The state is returned so callers can decide whether
     * editing is allowed.
     */
    fun updateMenuItems(showMessage: Boolean): AuditState {
        archiveMenuItem?.setIcon(
            if (audit?.isArchived()!!) R.drawable.audit_archive_selected
            else R.drawable.ticket_details_archieve
        )
        val auditState  =  resolveAuditState(true)

        AppUtils.getInstance().isEditBlocked = false
        when(auditState){
            AuditState.NEW_AUDIT -> {
                readOnlyMenuItem?.setVisible(false)
                timelineMenuItem?.setVisible(audit?.isEditableState()!!)
                archiveMenuItem?.setVisible(false)
                saveMenuItem?.setVisible(true)
                // Marks a new audit in AppUtils. onAttachmentsUpdated and clearCacheAndExit clear
                // this mark again.
                AppUtils.getInstance().isNewAudit = true
            }
            AuditState.ARCHIVED, AuditState.COMPLETED -> {
                readOnlyMenuItem?.setVisible(false)
                timelineMenuItem?.setVisible(audit?.isEditableState()!!)
                archiveMenuItem?.setVisible(true)
                saveMenuItem?.setVisible(false)

                // For example, opening a completed audit with showMessage true blocks editing and
                // shows the "completed" warning. Archived audits get their own warning text.
                if (showMessage) {
                    AppUtils.getInstance().isEditBlocked = true
                    val msg = resources.getString(
                        if (auditState === AuditState.ARCHIVED) R.string.m_wrn_aud_edt
                        else R.string.m_wrn_cmplted_aud_edt
                    )
                    AppUtils.getInstance().showSnackbar(
                        getToolbarHolder()?.getContainer(),
                        msg
                    )
                } else {
                    AppUtils.getInstance().isEditBlocked = false
                }
            }
            AuditState.ADMIN_PERMISSIABLE -> {
                //Administrative Project role, with Project role or contract administrator.
                try {
                    readOnlyMenuItem?.setVisible(false)
                    timelineMenuItem?.setVisible(audit?.isEditableState()!!)
                    archiveMenuItem?.setVisible(true)
                    saveMenuItem?.setVisible(true)
                } catch (ex: Exception) {
                    "operation key is not there " + ex.message
                }
            }
            // An administrator without full access sees the read-only item, with no save or
            // archive.
            AuditState.ADMIN_NON_PERMISSIABLE -> {
                //Administrative Project role.

                readOnlyMenuItem?.setVisible(true)
                timelineMenuItem?.setVisible(audit?.isEditableState()!!)
                archiveMenuItem?.setVisible(false)
                saveMenuItem?.setVisible(false)

                if (showMessage) {
                    AppUtils.getInstance().isEditBlocked = true
                    AppUtils.getInstance().showSnackbar(
                        getToolbarHolder()?.getContainer(),
                        resources.getString(R.string.m_inf_no_permission)
                    )
                } else {
                    AppUtils.getInstance().isEditBlocked = false
                }
            }
            AuditState.RESPONSIBLE -> {
                //Project Team, responsible member.
                readOnlyMenuItem?.setVisible(false)
                timelineMenuItem?.setVisible(audit?.isEditableState()!!)
                archiveMenuItem?.setVisible(false)
                saveMenuItem?.setVisible(true)
            }
            // Informed users see neither save nor archive, and get the no-permission snackbar when
            // showMessage is true.
            AuditState.INFORMED -> {
                //Project team, informed member.

                readOnlyMenuItem?.setVisible(false)
                timelineMenuItem?.setVisible(audit?.isEditableState()!!)
                archiveMenuItem?.setVisible(false)
                saveMenuItem?.setVisible(false)

                if (showMessage) {
                    AppUtils.getInstance().isEditBlocked = true
                    AppUtils.getInstance().showSnackbar(
                        getToolbarHolder()?.getContainer(),
                        resources.getString(R.string.m_inf_no_permission)
                    )
                } else {
                    AppUtils.getInstance().isEditBlocked = false
                }
            }

            // No warning is shown here; the read-only item is the only sign that the user may not
            // edit.
            AuditState.NONE  -> {
                //No responsible/informed access.

                readOnlyMenuItem?.setVisible(true)
                timelineMenuItem?.setVisible(audit?.isEditableState()!!)
                archiveMenuItem?.setVisible(false)
                saveMenuItem?.setVisible(false)
            }
        }
        return auditState
    }
    fun updateTitle(){
        this.getToolbarHolder()?.let{
            // A stored audit shows its name. A new audit shows the "new audit" label.
            val title = if(audit!!.isIdEmpty().not()) audit?.getName() else resources.getString(R.string.m_lbl_nw_adt)
            it.getTitleView().text = title
        }
        val titleView = getToolbarHolder()?.getTitleView()!!
        // The informed warning shows only for a new area audit when the shared informed list is
        // not empty. It appears once, until informedWarningStatus is reset.
        if (titleView.getText() == resources.getString(R.string.m_lbl_nw_adt)
            && intent.getStringExtra("auditType") == "area" && AppUtils.informedEmailList.size > 0){
            if(AppUtils.informedWarningStatus) {
                Toast.makeText(
                        this@EDAuditDetailActivity,
                        resources.getString(R.string.m_lbl_informed_warning),
                        Toast.LENGTH_SHORT
                ).show()
                AppUtils.informedWarningStatus = false
            }
        }
    }

    /**
     * Clears the database's document cache and returns the audit id as the result. It does not
     * finish the screen itself. It also resets the new-audit flag, the progress dialog and the
     * informed warning.
     */
    fun clearCacheAndExit(){
        AppConfig.getSharedInstance().currentConnection.database.clearDocumentCache()
        AppUtils.getInstance().isNewAudit = false
        this.resultPending = true
        this.setResultIfChanged()
        AlertDialogHelper.get().dismissProgress()
        AppUtils.informedWarningStatus = true
    }
    /**
     * Sets a result only after resultPending was set. Result code 7 carries the audit's document
     * id under "audit".
     */
    fun setResultIfChanged(){
        if(this.resultPending){
            val resultIntent  = Intent()
            resultIntent.putExtra("audit",this.audit?.documentID)
            setResult(7,resultIntent)
        }
    }
    /**
     * success is the completeAudit flag passed to saveAudit, which the archive action sets to
     * true. In that case the toast depends on the archived state, and onBackPressed finishes with
     * the result. Because hasChanges was just cleared, it takes the no-prompt branch. Otherwise a
     * "saved" toast appears and the screen finishes with result 7. Both paths refresh the title,
     * the icon and the menu, without a warning snackbar.
     */
    fun onSaveFinished(success: Boolean){
        this.hasChanges = false
        this.updateTitle()
        this.updateStatusIcon(false)
        val auditState = this.updateMenuItems(false)
        if (success)
        {
            DocumentRepository.getInstance().listener?.onMessage(this.audit?.documentID!!)

            val strMessage =
                resources.getString(
                    if (this.audit?.isArchived()!!) R.string.m_inf_arch_success
                    else R.string.m_inf_unarch_success
                )
            Toast.makeText(this, strMessage, Toast.LENGTH_SHORT).show()

            // Fragments stay editable only if the audit is neither archived nor completed.
            getIntroFragment()?.setEditable(!audit?.isArchived()!! && auditState != AuditState.COMPLETED)
            getCategoryFragment()?.setEditable(!audit?.isArchived()!! && auditState != AuditState.COMPLETED)

            resultPending = true
            onBackPressed()

        }
        else
        {
            val strMessage = resources.getString(R.string.m_inf_svd_aud)
            Toast.makeText(this, strMessage, Toast.LENGTH_SHORT).show()

            AppUtils.getInstance().currentDocumentId = this.audit?.documentID

            resultPending = true
            setResultIfChanged()
            AppUtils.getInstance().finishWithSlideAnimation(this)

            getIntroFragment()?.setEditable(auditState != AuditState.COMPLETED)
            getCategoryFragment()?.setEditable(auditState != AuditState.COMPLETED)
        }
        resultPending = true
    }

    /**
     * Builds the holder only once. Calls made before setContentView would fail, because its views
     * are looked up as it is built.
     */
    fun getToolbarHolder(): ToolbarHolder? {
        if (this.toolbarHolder == null) {
            this.toolbarHolder = ToolbarHolder()
        }

        return this.toolbarHolder
    }
    /**
     * A new audit is red when isNew is true and yellow otherwise. A stored audit follows its
     * status: "started" is red, "completed" is green and "In Progress" is yellow, each with an
     * archive variant. Any other status is plain yellow. For example, an archived completed audit
     * shows the green archive icon.
     */
    fun updateStatusIcon(isNew: Boolean){
        val holder = this.getToolbarHolder()
        holder?.let {
            val imageView = it.getStatusImage()
            val imageID = if(audit?.isIdEmpty()!!){
                if(isNew) R.drawable.ticket_status_red else R.drawable.ticket_status_yellow
            }else {
                val isArchived = this.audit?.isArchived()!!
                when (audit?.getStatus()) {
                    "started" -> if (isArchived) R.drawable.ticket_status_red_archive else R.drawable.ticket_status_red
                    "completed" -> if (isArchived) R.drawable.ticket_status_green_archive else R.drawable.ticket_status_green
                    "In Progress" -> if (isArchived) R.drawable.ticket_status_yellow_archive else R.drawable.ticket_status_yellow
                    else -> R.drawable.ticket_status_yellow
                }
            }
            imageView.setImageResource(imageID)
        }

    }
    // Links the newly added documents to the audit and unlinks the removed ones.
    @Throws(CouchbaseLiteException::class)
    fun syncLinkedDocuments(ticketDocs: Set<String>?, dest: Set<String>?, documentID:String){
        // Set differences decide the links. With old {A, B} and new {B, C}, C is linked and A is
        // unlinked, while B is left as it is. When the old set is null or empty, every new
        // document is linked. Each link carries the audit's current informed emails.
        val hasLinkedTickets = ticketDocs != null && !ticketDocs.isEmpty()
        val removeDocs = if(hasLinkedTickets && ticketDocs != null)
            ticketDocs.minus(dest?.toTypedArray()!!) else null
        var addDocs = dest
        if (hasLinkedTickets) {
            addDocs = dest?.minus(ticketDocs?.toTypedArray()!!)
        }
        addDocs?.map {
            AuditLinkManager.getInstance().addLink(
                it,
                documentID,
                audit?.getInformedEmails()
            )
        }
        removeDocs?.map {
            AuditLinkManager.getInstance().removeLink(it, documentID)
        }
    }

    /**
     * Shows a progress dialog, then writes on an IO coroutine. A new audit gets a new document
     * with its signatures and links, and is reloaded from the stored id. An existing audit is
     * rebuilt from its stored properties, its signature images are brought in line, and its links
     * are updated. onSaveFinished then runs on the main thread. completeAudit is passed both to
     * buildUpdatedProperties and to onSaveFinished.
     */
    fun saveAudit(modifiedDate:String, completeAudit:Boolean){

        val dialogHelper =AlertDialogHelper.get()
        val strSaving = resources.getString(R.string.m_ldng_save)
        dialogHelper.restartProgress(this,strSaving)
        CoroutineScope(Dispatchers.IO).launch {
            val isNewItem = this@EDAuditDetailActivity.audit?.isIdEmpty()!!
            if (isNewItem) {
                this@EDAuditDetailActivity.auditDocument =
                    AppConfig.getSharedInstance().currentConnection.database.createDocument()
                // The new audit's properties are built with the given modifiedDate as the modified
                // date.
                val props = this@EDAuditDetailActivity.audit?.buildProperties(modifiedDate, resources)
                auditDocument.putProperties(props)
                this@EDAuditDetailActivity.saveSignatures(
                    this@EDAuditDetailActivity.auditDocument,
                    this@EDAuditDetailActivity.audit?.getSignatures()
                )
                // As in onAttachmentsUpdated, an object audit links its object, and other types
                // link every participant in the new properties.
                if (getAuditType() == "object") {
                    if (audit?.getInformedEmails()?.size!! > 0) {
                        for (email in audit?.getInformedEmails()!!) {
                        }
                    }
                    AuditLinkManager.getInstance().addLink(
                        getObjectId(), auditDocument.id,
                        this@EDAuditDetailActivity.audit?.getInformedEmails()
                    )
                } else {
                    val details = this@EDAuditDetailActivity.audit?.buildParticipants(props as Any)
                    syncLinkedDocuments(
                        null,
                        details,
                        auditDocument.id
                    )
                }
                // After the reload the audit has a stored id, so later calls treat it as existing.
                this@EDAuditDetailActivity.audit?.reload(auditDocument.id)
                DocumentRepository.getInstance().listener?.onMessage(
                    this@EDAuditDetailActivity.audit?.documentID!!
                )
            } else {
                this@EDAuditDetailActivity.auditDocument =
                    AppConfig.getSharedInstance().currentConnection.database.getDocument(audit?.documentID)
                // The old properties are read before putProperties replaces them. Both the
                // participant diff and the list of old signature images need the state from before
                // the save.
                val oldDocumentProperties = this@EDAuditDetailActivity.auditDocument.properties
                val auditSignature =
                    this@EDAuditDetailActivity.auditDocument.properties["signature"] as List<Map<String, Any>>
                val props = this@EDAuditDetailActivity.audit?.buildUpdatedProperties(modifiedDate, resources,
                    oldDocumentProperties,
                    completeAudit)
                auditDocument.putProperties(props)
                this@EDAuditDetailActivity.saveAttachments(
                    this@EDAuditDetailActivity.auditDocument,
                    auditSignature,
                    this@EDAuditDetailActivity.audit?.getSignatures()
                )

                // Only area audits compare participants: old participants no longer listed are
                // unlinked, and new ones are linked. Object audits link their object again with
                // the current informed emails.
                if (getAuditType() == "area") {
                    val operations = this@EDAuditDetailActivity.audit?.buildParticipants(oldDocumentProperties)
                    val updatedList = this@EDAuditDetailActivity.audit?.buildParticipants(props as Any)
                    this@EDAuditDetailActivity.syncLinkedDocuments(
                        operations,
                        updatedList,
                        this@EDAuditDetailActivity.audit?.documentID!!
                    )
                    // After syncing, every current participant is linked again with the current
                    // informed emails; the ones just unlinked stay unlinked.
                    for(item in updatedList!!){
                        AuditLinkManager.getInstance().addLink(item, this@EDAuditDetailActivity.auditDocument.id, this@EDAuditDetailActivity.audit?.getInformedEmails())
                    }
                } else if (getAuditType() == "object") {
                    AuditLinkManager.getInstance().addLink(this@EDAuditDetailActivity.getObjectId(), this@EDAuditDetailActivity.auditDocument.id, this@EDAuditDetailActivity.audit?.getInformedEmails())
                }
            }
            // Closing the dialog and updating the screen must happen on the main thread, after all
            // the writes.
            withContext(Dispatchers.Main) {
                dialogHelper.dismissProgress()
                onSaveFinished(completeAudit)
            }
        }
    }

}
