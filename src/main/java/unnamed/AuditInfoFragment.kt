/*
 * Shows and edits the information section of an audit: its title, the linked maps or ticket
 * attachments, the responsible and informed contacts, the due date, and the files attached to its
 * comments. All audit data is read and written through an AuditPresenter, which must be set before
 * the view is created because refresh dereferences it with !!. When the view is created, bindViews
 * builds an AuditInfoViews holder. refresh then loads comment attachments from the local document
 * database and binds each section, passing one editability flag from the presenter to each binder.
 * Contacts are cached lazily in one list shared by both token fields, and taps on attachments open
 * a preview activity keyed by document id and position.
 */
package unnamed

import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dradenia.attachmentpreview.EDAttachmentPreviewActivity
import com.dradenia.customviews.AutoCompleteTokenTextView
import com.dradenia.edcontrols.R
import com.dradenia.model.EDAttachment
import com.dradenia.model.UserContactInfoModel
import com.dradenia.model.audits.EDAuditMap
import com.dradenia.model.ticket.EDDocAttachment
import com.tokenautocomplete.CharacterTokenizer
import com.tokenautocomplete.TokenCompleteTextView
import java.util.Arrays
import java.util.Calendar
import java.util.Date

/**
 * Implements AttachmentListener so the adapters built here can send attachment taps back through
 * onTicketAttachmentClicked and onAuditAttachmentClicked.
 */
class AuditInfoFragment : Fragment(), AttachmentListener {
    /**
     * Assigned in bindViews; any binder that runs before onViewCreated would throw because this
     * lateinit holder is not yet set.
     */
    lateinit var initViews : AuditInfoViews
    /**
     * Must be non-null once the view exists: refresh, loadAttachments, setEditable and several
     * click handlers use !! on it, while the ?. calls elsewhere skip silently when it is null.
     */
    var presenter : AuditPresenter? = null
    /**
     * Lazy cache filled by the first getContacts call; null means not loaded yet.
     */
    private var contacts : ArrayList<UserContactInfoModel>? = null
    /**
     * On the first call, takes the repository's contacts and then merges address-book entries into
     * the same list through loadContacts; later calls return the cached list. The cast requires
     * the repository to return an ArrayList.
     */
    fun getContacts() : ArrayList<UserContactInfoModel> {
        if (contacts == null) {
            contacts = ArrayList(3)
            contacts = TicketRepository.getInstance().getContacts() as ArrayList<UserContactInfoModel>
            // Runs after contacts is set, so the getContacts calls inside loadContacts return this
            // same list and append to it instead of loading again.
            loadContacts()
        }
        return contacts!!
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Inflated without a parent, so the container's layout parameters are not applied to the
        // root view.
        val v = inflater.inflate(R.layout.audit_info_layout, null)
        return v
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindViews(view)
    }
    /**
     * Builds the view holder first because refresh and both click handlers read from it, then
     * fills every section and connects the add-attachment and print buttons to the presenter.
     */
    fun bindViews(view: View) {
        initViews = AuditInfoViews(view)
        refresh()
        initViews.nextText.setOnClickListener {
            presenter?.onAddAttachment()
        }
        initViews.printIcon.setOnClickListener {
            presenter?.onPrintClicked()
        }
    }

    /**
     * Rebinds every section from the presenter. Editability is read once with canEditAudit(false)
     * and handed to the token and due-date binders, while setEditable may still enable the title
     * through canEditAudit(true). checkResponsibles runs right after the responsible field is
     * filled, so it sees the tokens just added.
     */
    fun refresh() {
        loadAttachments()
        val editabled = presenter!!.canEditAudit(false)
        bindTitle()
        bindAttachments()
        bindResponsibleTokens(editabled)
        checkResponsibles()
        bindInformedTokens(editabled)
        bindDueDate(editabled)
        setEditable(editabled)
    }

    /**
     * Builds the horizontal strip of files attached to audit comments, reading the audit's
     * document directly. For each operation whose changedProperties include comment, the comment
     * with the same time supplies attachment names, and each name becomes its own AuditListItem
     * carrying that operation's date and author. Names for which convertValue yields jpg or png
     * become decoded bitmaps; every other name is stored as a Base64 document with its content
     * type.
     */
    fun loadAttachments() {
        // Does nothing when the audit id is null or empty, because the elvis turns a null id into
        // length 0; the strip then keeps its previous visibility.
        if (presenter!!.getAuditId()?.length ?: 0 > 0) {
            val declarations = arrayListOf<AuditListItem>()
            var mapItem: AuditListItem
            try {
                val database = AppConfig.getInstance().getAppSession().getDatabaseManager().getDatabase()
                val doc = database.getDocument(presenter!!.getAuditId())
                // Both properties are cast to lists of maps; a missing or differently typed
                // property throws, and the outer catch swallows it, leaving the strip unchanged.
                val operation = doc.getCurrentRevision().getProperty("operation") as ArrayList<HashMap<Any, Any>>
                val comments = doc.getCurrentRevision().getProperty("comments") as ArrayList<HashMap<Any, Any>>
                // With no comments or no operations nothing can match, so the strip is hidden and
                // the method returns before building anything.
                if (comments.isEmpty() || operation.isEmpty()) {
                    initViews.attachmentsRecyclerView.visibility = View.GONE
                    return
                }
                for (decl in operation) {
                    val changedProperties: ArrayList<String> = decl.get("changedProperties") as ArrayList<String>
                    for (item in changedProperties) {
                        // Only operations that changed the comment contribute attachments.
                        if (item == "comment") {
                            comments.forEach {
                                var attachments = arrayListOf<String>()
                                // Comments are paired with the operation by the string form of
                                // their time values, so the two must print identically; a comment
                                // at any other time gives an empty list and is skipped.
                                if ("${it.get("time")}" == "${decl.get("time")}") {
                                    attachments = it.get("attachments") as ArrayList<String>
                                }
                                if (attachments.size > 0) {
                                    attachments.forEach {
                                        if (!AppUtils.getInstance().convertValue(it).equals("jpg", true) && !AppUtils.getInstance().convertValue(it).equals("png", true)) {
                                            try {
                                                // A new item is created for each attachment, so a
                                                // comment with three files yields three entries that
                                                // share one date and author.
                                                mapItem = AuditListItem()
                                                mapItem.setDate(AppHelper.getInstance().formatDisplayDate("${decl.get("time")}"))
                                                "${decl.get("author")}"?.let{mapItem.setAuthor(it)}
                                                val rev = doc.getCurrentRevision()
                                                val att = rev.getAttachment(it)
                                                val attch : EDDocAttachment = EDDocAttachment()
                                                attch.setDocName(it)
                                                attch.setMimeType("${att.getMetadata().get("content_type")}")
                                                // The whole attachment content is read and encoded
                                                // in memory at this point.
                                                attch.setDocumentContent(Base64Encoder.encode(att.getContent()))
                                                mapItem.addAttachment(EDAttachment("document", "unknown", attch))
                                                declarations.add(mapItem)
                                            } catch (e: Exception) {
                                                // Fallback: retry with the attachment name's first letter in lower case.
                                                if (e.message.equals("attachmentBytes must not be null")) {
                                                    // Only that exact exception message triggers the
                                                    // retry; the second lookup uses the lower-cased
                                                    // first letter, so Report.pdf is tried as
                                                    // report.pdf. Any failure of the retry drops the
                                                    // file silently.
                                                    try {
                                                        mapItem = AuditListItem()
                                                        mapItem.setDate(AppHelper.getInstance().formatDisplayDate("${decl.get("time")}"))
                                                        "${decl.get("author")}"?.let{mapItem.setAuthor(it)}
                                                        val rev = doc.getCurrentRevision()
                                                        // substring(0,1) needs a non-empty name; an empty
                                                        // name throws here and is swallowed by the
                                                        // surrounding catch.
                                                        val att2 = rev.getAttachment("${it.substring(0,1).toLowerCase()}${it.substring(1)}")
                                                        val attch2 : EDDocAttachment = EDDocAttachment()
                                                        attch2.setDocName("${it.substring(0,1).toLowerCase()}${it.substring(1)}")
                                                        attch2.setMimeType("${att2.getMetadata().get("content_type")}")
                                                        attch2.setDocumentContent(Base64Encoder.encode(att2.getContent()))
                                                        mapItem.addAttachment(EDAttachment("document", "unknown", attch2))
                                                        declarations.add(mapItem)
                                                    } catch(e: Exception) {
                                                    }
                                                }
                                            }
                                        } else {
                                            try {
                                                mapItem = AuditListItem()
                                                mapItem.setDate(AppHelper.getInstance().formatDisplayDate("${decl.get("time")}"))
                                                "${decl.get("author")}"?.let{mapItem.setAuthor(it)}
                                                val rev = doc.getCurrentRevision()
                                                val att = rev.getAttachment(it)
                                                // Image branch: the content stream is decoded with
                                                // BitmapFactory, which returns null when it cannot
                                                // decode the data.
                                                val attch = BitmapFactory.decodeStream(att.getContent())
                                                mapItem.addAttachment(EDAttachment("image", it, "unknown", attch))
                                                declarations.add(mapItem)
                                            } catch (ignored: Exception) {}
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // Reversing shows the last-collected item first, the opposite of the order in
                // which operations and comments were walked.
                declarations.reverse()
                if (declarations.size == 0) {
                    initViews.attachmentsRecyclerView.visibility = View.GONE
                } else {
                    initViews.attachmentsRecyclerView.visibility = View.VISIBLE
                    // Horizontal strip; the adapter gets this fragment as its listener, so taps
                    // come back through the AttachmentListener methods below.
                    initViews.attachmentsRecyclerView?.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
                    initViews.attachmentsRecyclerView?.adapter = AttachmentAdapter2(activity, this, declarations)
                }
            } catch (e: Exception) {
                " " + e.message
            }
        }
    }
    /**
     * Shows the presenter's title and sends every keystroke back through setAuditTitle. setText
     * runs before the watcher is added, so the initial load is not reported as an edit by this
     * watcher.
     */
    fun bindTitle() {
        val title = presenter?.getAuditTitle()
        initViews.titleEditText.setText(title)
        initViews.titleEditText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable) {

            }

            override fun beforeTextChanged(charSequence: CharSequence, start: Int,
                                           count: Int, after: Int) {

            }

            override fun onTextChanged(charSequence: CharSequence, start: Int,
                                       before: Int, count: Int) {
                presenter?.setAuditTitle(charSequence.toString())
            }
        })
    }

    /**
     * Fills the second section according to the audit type. For type area, it shows the maps label
     * and the linked-map list, switches between that list and the add-maps prompt, and the button
     * opens map selection. Any other type shows the ticket-id label followed by IdUtils.shortId of
     * the object id with 6, lists the presenter's attachments, and the button opens the ticket.
     */
    fun bindAttachments() {
        // The string template turns a null presenter or type into text that is not area, so such a
        // case takes the ticket branch.
        var isArea = "${presenter?.getAuditType()}" == "area"
        if (isArea) {
            initViews?.mapsLabel?.text = resources.getString(R.string.m_lbl_maps)
            initViews?.addOrRemoveMapsIcon?.setImageResource(R.drawable.audit_add_map)
            // on an area audit the button adds or removes maps, so its word is Edit (Open opens the ticket)
            (initViews.addOrRemoveMapsIcon.parent as View).findViewById<TextView>(R.id.audit_info_layout_addOrRemoveMaps_word).setText(R.string.m_btn_edit)
            initViews?.addOrRemoveMapsIcon?.setOnClickListener {
                // canEditAudit(true) is checked at tap time, so the button stays clickable but
                // does nothing when the presenter refuses the change.
                if (presenter!!.canEditAudit(true)) {
                    presenter?.showMapSelection(true)
                }
            }
            val audits = presenter?.getLinkedMaps()
            // A null map list leaves both views as they were; an empty list hides the list and
            // shows the add-maps prompt; a non-empty list does the reverse. INVISIBLE keeps the
            // hidden view's space reserved.
            if (audits != null) {
                if (audits.isEmpty()) {
                    initViews?.addedItemsRecyclerView?.visibility = View.INVISIBLE
                    initViews?.addMapsLayout?.visibility = View.VISIBLE
                } else {
                    initViews?.addedItemsRecyclerView?.visibility = View.VISIBLE
                    initViews?.addMapsLayout?.visibility = View.INVISIBLE

                }
            }
            // A null audits list is bound as an empty list.
            initViews.addedItemsRecyclerView.adapter = AuditAdapter(activity!!, this, audits ?: ArrayList<EDAuditMap>(), null)
        } else {
            initViews?.addOrRemoveMapsIcon?.setImageResource(R.drawable.audit_move_to_ticket)
            initViews.mapsLabel.text = "${resources.getString(R.string.m_lbl_tktid)} - ${IdUtils.shortId(presenter!!.getObjectId(),6)}"
            initViews?.addOrRemoveMapsIcon?.setOnClickListener {
                presenter?.let {
                    it.onMapTicketClicked(it.getObjectId())
                }
            }
            val attachments = presenter?.getPresenterAttachments()
            initViews.addedItemsRecyclerView.visibility = View.VISIBLE
            // Passing null maps and an attachment list puts the adapter in attachment mode, the
            // reverse of the area branch, which passes maps and null attachments.
            initViews.addedItemsRecyclerView.adapter = AuditAdapter(activity!!, this, null, (attachments ?: ArrayList<Any>()) as List<EDAttachment>)
        }
    }

    /**
     * Rebinds only the linked-map list, with the same visibility rules as the area branch of
     * bindAttachments; it leaves the label, icon and click handler unchanged.
     */
    fun bindMaps() {
        val audits = presenter?.getLinkedMaps()
        if (audits != null) {
            if (audits.isEmpty()) {
                initViews.addedItemsRecyclerView.visibility = View.INVISIBLE
                initViews.addMapsLayout.visibility = View.VISIBLE
            } else {
                initViews.addMapsLayout.visibility = View.INVISIBLE
                initViews.addedItemsRecyclerView.visibility = View.VISIBLE

            }
        }
        initViews.addedItemsRecyclerView.adapter = AuditAdapter(activity!!, this, audits ?: ArrayList<EDAuditMap>(), null)
    }

    /**
     * Shows the due date and, when editable, opens a date picker on tap. A chosen day that falls
     * before now is rejected with an alert. Otherwise the label is updated and the presenter
     * receives the picker's day string with T00:00:00.000Z appended, so a day string D is stored
     * as DT00:00:00.000Z.
     */
    fun bindDueDate(editable: Boolean) {
        val dueDate = presenter?.getDueDate()
        var dueDateFormatted: String? = null
        if (dueDate!= null) dueDateFormatted = AppHelper.getInstance().formatDisplayDate(dueDate)
        initViews.dueDateText.text = dueDateFormatted
        initViews.dueDateText.setOnClickListener { dueDateView ->
            if (editable) {
                val newFragment = DatePickerFragment2()
                var listener = object : DateSetListener {
                    override fun onDateSet(date: String?, year: Int,
                                           month: Int, day: Int) {
                        val cal = Calendar.getInstance()
                        // The month is zero-based, as Calendar expects, and the time of day stays
                        // that of the moment cal was created, so any earlier calendar day is
                        // always less than now.
                        cal.set(year, month, day)
                        if (Date(cal.getTimeInMillis()) < Date())
                        {
                            AlertDialogHelper.get().showDialog(activity, false, null,
                                    resources.getString(R.string.m_lbl_invalid_date),
                                    resources.getString(R.string.m_inf_fut_dte),
                                    resources.getString(R.string.m_btn_ok),
                                    null, null, null)
                        }
                        else {
                            (dueDateView as TextView).text = if (date == null) null else AppHelper.getInstance().formatDisplayDate(date)
                            // The suffix turns the picker's day string into a midnight UTC
                            // timestamp in ISO form.
                            presenter?.setDueDate("${date}T00:00:00.000Z")
                        }
                    }

                    override fun onDatePickerDismissed() {

                    }
                }
                // The picker opens on the date currently shown, converted back to ISO form by
                // toIsoDate.
                newFragment.setListenerAndDate(listener, AppUtils.getInstance().toIsoDate((dueDateView as TextView).text.toString()))
                // Uses the activity's platform fragment manager, not the support one.
                newFragment.show(activity!!.fragmentManager, "datePicker")
            }
        }
    }

    /**
     * Fills the single responsible field. The presenter's email passes through a string template,
     * so a null presenter yields text without @, which produces no token. Adding a token calls
     * setResponsibleEmail with true, and removing one calls it with false.
     */
    fun bindResponsibleTokens(editable: Boolean) {
        var responsibles: Any? = "${presenter?.getResponsibleEmail()}"
        // setRemovable is later applied to these copies rather than to the cached contacts given
        // to the suggestion adapter.
        val clonedContacts = ArrayList<UserContactInfoModel>()
        for (m in getContacts()) {
            clonedContacts.add(m.clone() as UserContactInfoModel)
        }
        val adapter = createContactAdapter(getContacts())
        bindTokens(initViews.responsibleTokenTextView, 1 , responsibles, clonedContacts, adapter, editable)

        initViews.responsibleTokenTextView.setTokenListener(object : TokenCompleteTextView.TokenListener<UserContactInfoModel> {
            override fun onTokenAdded(contactTokenObject: UserContactInfoModel) {
                presenter?.let { it.setResponsibleEmail(contactTokenObject.getEmail(), true) }
            }

            override fun onTokenRemoved(contactTokenObject: UserContactInfoModel) {
                presenter?.let { it.setResponsibleEmail(contactTokenObject.getEmail(), false) }
            }

            override fun onTokenIgnored(contactTokenObject: UserContactInfoModel) {
                println("Ignored: $contactTokenObject")
            }
        })
    }

    /**
     * Asks the presenter to update the audit status once the responsible field holds at least one
     * token; an empty field changes nothing.
     */
    fun checkResponsibles() {
        var responsibles = initViews.responsibleTokenTextView.getTokens()
        if (responsibles.isNotEmpty()) {
            presenter?.setAuditStatus()
        }
    }

    /**
     * Same flow as the responsible field, but for a list of informed emails, and with no token cap
     * because limit 2 is not applied.
     */
    fun bindInformedTokens(editable: Boolean) {
        val informed = presenter?.getInformedEmails() as Any
        val clonedContacts = ArrayList<UserContactInfoModel>()
        for (m in getContacts()) {
            clonedContacts.add(m.clone() as UserContactInfoModel)
        }
        val adapter = createContactAdapter(getContacts())
        bindTokens(initViews.informedTokenView, 2, informed, clonedContacts, adapter, editable)
        initViews.informedTokenView.setTokenListener(object :
            TokenCompleteTextView.TokenListener<UserContactInfoModel> {
            override fun onTokenAdded(contactTokenObject: UserContactInfoModel) {
                presenter?.let { it.setInformedEmail(contactTokenObject.getEmail(), true) }
            }

            override fun onTokenRemoved(contactTokenObject: UserContactInfoModel) {
                presenter?.let { it.setInformedEmail(contactTokenObject.getEmail(), false) }
            }

            override fun onTokenIgnored(contactTokenObject: UserContactInfoModel) {
                println("Ignored: $contactTokenObject")
            }
        })
    }

    /**
     * Turns stored emails into tokens. An email found in the contact cache adds the clone of each
     * contact whose email matches it ignoring case. Any other value containing @ becomes a new
     * contact whose name is the text before the @, so name@domain yields name, and values without
     * @ are dropped. A String is treated as one value; anything else must be a list of strings.
     * removable, which is the caller's editable flag, is set on every token.
     */
    fun bindTokens(autoCompleteTokenTextView: AutoCompleteTokenTextView, limit: Int, modelValues: Any?, clonedContacts: ArrayList<UserContactInfoModel>, adapter: ArrayAdapter2<UserContactInfoModel>, removable: Boolean) {
        configureTokenView(autoCompleteTokenTextView, limit,  adapter)
        var contactList = ArrayList<String>()
        for (c in getContacts()) {
            contactList.add(c.getEmail())
        }
        // The HashSet drops duplicates only as far as UserContactInfoModel's equality allows, and
        // its iteration order decides the order of the tokens.
        var finalList : HashSet<UserContactInfoModel> = HashSet()
        if (modelValues is String) {
            if (modelValues.length > 0) {
                if (contactList.contains(modelValues)) {
                    for (i in clonedContacts) {
                        if (i.getEmail().equals(modelValues, true)) {
                            i.setRemovable(removable)
                            finalList.add(i)
                        }
                    }
                } else {
                    if ("${modelValues}".contains("@")) {
                        var u = UserContactInfoModel()
                        u.setEmail("${modelValues}")
                        u.setName("${modelValues}".substring(0, "${modelValues}".indexOf("@")))
                        u.setRemovable(removable)
                        finalList.add(u)
                    }
                }
            }
        } else {
            for (informedEmail in (modelValues as ArrayList<String>)) {
                if (contactList.contains(informedEmail)) {
                    for (i in clonedContacts) {
                        if (i.getEmail().equals(informedEmail, true)) {
                            i.setRemovable(removable)
                            finalList.add(i)
                        }
                    }
                } else {
                    if (informedEmail.length > 0) {
                        if ("${informedEmail}".contains("@")) {
                            var u = UserContactInfoModel()
                            u.setEmail("${informedEmail}")
                            u.setName("${informedEmail}".substring(0, "${informedEmail}".indexOf("@")))
                            u.setRemovable(removable)
                            finalList.add(u)
                        }
                    }
                }
            }
        }
        addTokens(autoCompleteTokenTextView, ArrayList(finalList))
    }

    /**
     * Configures a token field: best guess is off, the field collapses when not focused, a space
     * separates tokens, suggestions appear after one typed character, text can span several lines,
     * and tapping a token deletes it. Only limit 1 is applied as a cap; any other value leaves the
     * field's default.
     */
    fun configureTokenView(autoCompleteTokenTextView: AutoCompleteTokenTextView, limit: Int, adapter: ArrayAdapter2<UserContactInfoModel>) {
        autoCompleteTokenTextView.performBestGuess(false)
        autoCompleteTokenTextView.performCollapse(true)
        autoCompleteTokenTextView.setTokenizer(CharacterTokenizer(Arrays.asList(' '), ""))
        autoCompleteTokenTextView.setThreshold(1)
        autoCompleteTokenTextView.setSingleLine(false)
        autoCompleteTokenTextView.setTokenClickStyle(TokenCompleteTextView.TokenClickStyle.Delete)
        autoCompleteTokenTextView.setAdapter(adapter)
        if (limit == 1) {
            autoCompleteTokenTextView.setTokenLimit(limit)
        }
        AppHelper.getInstance().disableActionMode(autoCompleteTokenTextView)
    }

    /**
     * addObjectSync places each token before the method returns, so checkResponsibles, which runs
     * next in refresh, can read it through getTokens.
     */
    fun addTokens(autoCompleteTokenTextView: AutoCompleteTokenTextView, tokens: List<UserContactInfoModel>?) {
        if (tokens == null) return
        for (t in tokens) {
            autoCompleteTokenTextView?.addObjectSync(t)
        }
    }

    /**
     * Wraps the list in a ContactAdapter that uses the email row layout for its drop-down;
     * filtering is done by ContactAdapter.matches.
     */
    fun createContactAdapter(mBaseList: List<UserContactInfoModel>): ArrayAdapter2<UserContactInfoModel> {
        var ca  = ContactAdapter (mBaseList , activity)
        ca.setDropDownViewResource(R.layout.email_list_layout)
        return ca
    }

    /**
     * Adds each address-book entry that contains @ and is not n/a to the cached contacts and to
     * the repository, with the email lower-cased and the lower-cased text before @ as the name. A
     * null entry list adds nothing.
     */
    fun loadContacts() {
        val mailList = AppConfig.getInstance().getAppSession().getAddressBook().getEntries()
        if (mailList != null) {
            for (eMail in mailList) {
                // The comparison ignores case, so both n/a and N/A are skipped.
                if ((!eMail.equals("n/a", true)) && (eMail.length > 0) && (eMail.contains("@"))) {
                    val uc = UserContactInfoModel()
                    uc.setEmail("${eMail}".lowercase())
                    uc.setName("${eMail}".substring(0, "${eMail}".indexOf("@")).lowercase())
                    var v = getContacts() as ArrayList<UserContactInfoModel>
                    v.add(uc)
                    TicketRepository.getInstance().addContact(uc)
                }
            }
            val contacts = getContacts()
            createContactAdapter(contacts)
        }
    }

    /**
     * Applies editability. The title is enabled when editable is true or, failing that, when
     * canEditAudit(true) allows the change. The token fields are enabled in edit mode; otherwise
     * their key listeners are removed and text selection is turned off. The due date follows the
     * flag directly, and the print icon is shown only when hasPrevious returns true.
     */
    fun setEditable(editable: Boolean) {
        var v = editable
        if (!editable) v = presenter!!.canEditAudit(true)
        initViews.titleEditText.setEnabled(v)
        if (editable) {
            initViews.responsibleTokenTextView.setEnabled(editable)
            initViews.informedTokenView.setEnabled(editable)
        } else {
            initViews.responsibleTokenTextView.setKeyListener(null)
            initViews.informedTokenView.setKeyListener(null)
            initViews.responsibleTokenTextView.setTextIsSelectable(editable)
            initViews.informedTokenView.setTextIsSelectable(editable)
        }
        initViews.dueDateText.setEnabled(editable)
        if (!presenter!!.hasPrevious()){
            initViews.printIcon.visibility = View.GONE
        } else {
            initViews.printIcon.visibility = View.VISIBLE
        }
    }

    /**
     * Opens the preview at the tapped position for a ticket attachment, identifying the document
     * by the object id.
     */
    override fun onTicketAttachmentClicked(index: Int) {
        val i = Intent(activity, EDAttachmentPreviewActivity::class.java)
        i.putExtra("SelectedAttachmentPosition", index)
        i.putExtra("DocumentId", presenter!!.getObjectId())
        activity!!.startActivity(i)
        AppUtils.getInstance().animateSlideIn(activity)
    }

    /**
     * Same as the ticket case, but the document is identified by the audit id, which may be null.
     */
    override fun onAuditAttachmentClicked(index: Int) {
        val i = Intent(activity, EDAttachmentPreviewActivity::class.java)
        i.putExtra("SelectedAttachmentPosition", index)
        i.putExtra("DocumentId", presenter?.getAuditId())
        activity!!.startActivity(i)
        AppUtils.getInstance().animateSlideIn(activity)
    }

    /**
     * Suggestion adapter for the token fields. getView shows the contacts header above an item
     * whose isContactsAvailable is non-null when that item is first or follows one where it is
     * null; for items whose values are null, set, set, the header shows only at position 1.
     */
    class ContactAdapter(mBaseList: List<UserContactInfoModel>?, activity: FragmentActivity?) : ArrayAdapter2<UserContactInfoModel>(activity, R.layout.email_list_layout, mBaseList) {
        override fun getDropDownView(position: Int, view: View?, parent: ViewGroup): View {
            var v : View? = view
            if (v == null) {
                // A recycled row is reused; only a missing row is inflated.
                val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                v = inflater.inflate(R.layout.email_list_layout, parent, false)
            }
            val contact = getItem(position)
            v!!.findViewById<TextView>(R.id.name).setText(contact!!.getName())
            v.findViewById<TextView>(R.id.email).setText(contact.getEmail())
            return v
        }

        override fun getView(position: Int, view: View?, parent: ViewGroup): View {
            var v : View? = view
            if (v == null) {
                val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                v = inflater.inflate(R.layout.email_list_layout, parent, false)
            }
            val contactTitle = v!!.findViewById<TextView>(R.id.contacts)
            val contact = getItem(position)
            if (contact?.getIsContactsAvailable() != null) {
                if (position != 0) {
                    val prevConctact = getItem(position - 1)
                    if (prevConctact!!.getIsContactsAvailable() == null) {
                        contactTitle.visibility = View.VISIBLE
                    } else {
                        contactTitle.visibility = View.GONE
                    }
                } else {
                    contactTitle.visibility = View.VISIBLE
                }
            } else {
                contactTitle.visibility = View.GONE
            }
            v.findViewById<TextView>(R.id.name).setText(contact!!.getName())
            v.findViewById<TextView>(R.id.email).setText(contact.getEmail())
            return v
        }

        /**
         * Filter test: a case-insensitive substring match on name or email, so typing smi matches
         * any name or email containing Smi or SMI.
         */
        override fun matches(obj: UserContactInfoModel, mask: String): Boolean {
            var maskLowercased = mask.toLowerCase()
            return ((obj.getName().toLowerCase().contains(maskLowercased)) || (obj.getEmail().toLowerCase().contains(maskLowercased)))
        }
    }

    /**
     * Holds every view the fragment binds, each found once per view and given the medium or
     * regular typeface. As an inner class, it uses the fragment's activity to load the fonts and
     * to build the layout manager.
     */
    inner class AuditInfoViews(view: View){
        val attachmentsRecyclerView: RecyclerView
        val mapsLabel: TextView
        val titleEditText: EditText
        val noMapsYetText: TextView
        val addRequiredMapsText: TextView
        val addMapsLayout: LinearLayout
        val addOrRemoveMapsIcon: ImageView
        val responsibleTokenTextView: AutoCompleteTokenTextView
        val informedTokenView: AutoCompleteTokenTextView
        val dueDateText: TextView
        val nextText: TextView
        val printIcon: ImageView
        val addedItemsRecyclerView: RecyclerView
        init {
            val boldFont = AppUtils.getInstance().loadTypeface(activity, "Roboto-Medium.ttf")
            val regularFont = AppUtils.getInstance().loadTypeface(activity, "Roboto-Regular.ttf")
            attachmentsRecyclerView = view.findViewById<RecyclerView>(R.id.audit_info_layout_attachments_recyclerview)
            view.findViewById<TextView>(R.id.audit_info_layout_name_static_textView).setTypeface(boldFont)
            mapsLabel = view.findViewById<TextView>(R.id.audit_info_layout_maps_static_textView)
            mapsLabel.setTypeface(boldFont)
            view.findViewById<TextView>(R.id.audit_info_layout_responsible_static_textView).setTypeface(boldFont)
            view.findViewById<TextView>(R.id.audit_info_layout_informed_static_textView).setTypeface(boldFont)
            view.findViewById<TextView>(R.id.audit_info_layout_dueDateLabel_textView).setTypeface(boldFont)
            titleEditText = view.findViewById<EditText>(R.id.audit_info_layout_title_editText)
            titleEditText.setTypeface(regularFont)
            noMapsYetText = view.findViewById<TextView>(R.id.audit_info_layout_noMapsYet_static_textView)
            noMapsYetText.setTypeface(regularFont)
            addRequiredMapsText = view.findViewById<TextView>(R.id.audit_info_layout_addRequiredMaps_static_textView)
            addRequiredMapsText.setTypeface(regularFont)
            addMapsLayout = view.findViewById<LinearLayout>(R.id.audit_info_layout_addRequiredMaps_root_linearLayout)
            addOrRemoveMapsIcon = view.findViewById<ImageView>(R.id.audit_info_layout_addOrRemoveMaps_imageView)
            responsibleTokenTextView = view.findViewById<AutoCompleteTokenTextView>(R.id.audit_info_layout_responsible_tokenTextView)
            responsibleTokenTextView.setTypeface(regularFont)
            informedTokenView = view.findViewById<AutoCompleteTokenTextView>(R.id.audit_info_layout_informed_tokenTextView)
            informedTokenView.setTypeface(regularFont)
            dueDateText = view.findViewById<TextView>(R.id.audit_info_layout_dueDate_TextView)
            dueDateText.setTypeface(regularFont)
            nextText = view.findViewById<TextView>(R.id.audit_info_layout_next_textView)
            printIcon = view.findViewById<ImageView>(R.id.audit_info_layout_print_imageView)
            addedItemsRecyclerView = view.findViewById<RecyclerView>(R.id.audit_info_layout_addedMapsOrTicketAttachment_recyclerView)
            // The maps-or-attachments list scrolls horizontally, like the comment attachment
            // strip.
            addedItemsRecyclerView?.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        }
    }

    /**
     * Source and sink of all audit data for this fragment. Its canEditAudit is called with true
     * for the title fallback and the map button, and with false for the main edit flag.
     */
    interface AuditPresenter {
        fun getLinkedMaps() : ArrayList<EDAuditMap>?
        fun onMapTicketClicked(documentId: String)
        fun showMapSelection(isEditable: Boolean)
        fun getAuditType(): String
        fun getAuditId(): String?
        fun setAuditTitle(title: String)
        fun getAuditTitle(): String
        fun getPresenterAttachments(): ArrayList<Any>?
        fun canEditAudit(minorChange: Boolean): Boolean
        fun onAddAttachment()
        /**
         * getDueDate returns a string that is passed to formatDisplayDate; setDueDate receives the
         * day string with T00:00:00.000Z appended.
         */
        fun getDueDate(): String?
        fun setDueDate(date: String?)
        fun hasPrevious(): Boolean
        fun onPrintClicked()
        fun getResponsibleEmail(): String
        /**
         * isAdd is true when a token is added and false when one is removed; setInformedEmail
         * below follows the same rule.
         */
        fun setResponsibleEmail(email: String, isAdd: Boolean)
        fun getObjectId(): String
        fun getInformedEmails(): ArrayList<String>
        fun setInformedEmail(email: String, isAdd: Boolean)
        fun setAuditStatus()
    }
}
