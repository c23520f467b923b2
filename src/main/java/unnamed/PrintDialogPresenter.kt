/*
 * Runs a modal dialog where the user picks a print or export layout and recipient email addresses,
 * then hands the request to a PrintController. `start` or `startWithMessage` stores the activity,
 * request type and documents, then calls `showDialog`. `showDialog` builds and shows the dialog,
 * then `initViews` binds the views, creates the controller with this presenter, fills the token
 * fields and asks the controller to load layouts from the server. The controller calls back
 * through `PrintDialogContract`: `showLayouts` and `onLayoutsReady` when layouts arrive, getters
 * to read recipients, subject, message and documents, and `onPrintSuccess`, `onPrintError` or
 * `onPluginPrintDone` to close the dialog.
 */
package unnamed

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Typeface
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dradenia.customviews.AutoCompleteTokenTextView
import com.dradenia.edcontrols.R
import com.dradenia.model.UserContactInfoModel
import com.dradenia.model.networkapi.PrintLayout
import com.tokenautocomplete.CharacterTokenizer
import com.tokenautocomplete.TokenCompleteTextView
import java.util.Locale

/**
 * Most fields are lateinit and are filled by `start`/`startWithMessage` and `initViews`, so
 * contract callbacks must not arrive before `showDialog` has run.
 */
class PrintDialogPresenter : View.OnClickListener, PrintDialogContract {

    private lateinit var activity: Activity
    /**
     * Null until `showDialog` runs. The dismiss paths use `!!`, so they require the dialog to have
     * been created.
     */
    private var dialog: Dialog? = null

    /**
     * The value "ticket" selects the ticket layout lists; any other value selects the audit lists.
     */
    private lateinit var printRequestType: String

    private lateinit var views: PrintDialogViews
    private lateinit var layoutAdapter: PrintLayoutAdapter
    private lateinit var dataSource: PrintContract

    /**
     * Null until `onLayoutsReady` or `onLayoutSelected` sets it. While it is null, Send does
     * nothing.
     */
    private var printLayout: PrintLayout ?=  null
    /**
     * Kept opaque and handed back unchanged through `getItemIds`.
     */
    private lateinit var docsForPrint: Any

    /**
     * `subject` and `message` are set only by `startWithMessage` and are returned by `getSortBy`
     * and `getSortOrder`.
     */
    private var subject: String? = null
    private var message: String? = null

    /**
     * Declared inner because its init block reads the presenter's `activity`, so `activity` must
     * be assigned before construction; `start` and `startWithMessage` do that before `initViews`.
     */
    inner class PrintDialogViews (view: View) {
        val cancelTextView: TextView
        val sendTextView: TextView
        val toEmailView: AutoCompleteTokenTextView
        val ccEmailView: AutoCompleteTokenTextView
        val headerContainer: RelativeLayout
        val selectedLayoutName: TextView
        val layoutSuggestions: RecyclerView
        val dropDownImage: ImageView
        val selectedLayoutContainer: RelativeLayout

        init {
            cancelTextView = view.findViewById(R.id.print_dialog_layout_cancel_textView)
            sendTextView = view.findViewById(R.id.print_dialog_layout_send_textView)

            toEmailView = view.findViewById(R.id.print_dialog_layout_ToEmail_autoCompleteTextView)
            ccEmailView = view.findViewById(R.id.print_dialog_layout_CcEmail_autoCompleteTextView)

            headerContainer = view.findViewById(R.id.print_dialog_layout_header_container_view)

            selectedLayoutName = view.findViewById(R.id.print_dialog_layout_selectedLayoutName_textView)
            layoutSuggestions = view.findViewById(R.id.print_dialog_layout_layoutNameSuggestions_recyclerView)
            dropDownImage = view.findViewById(R.id.print_dialog_layout_dropDown_imageView)
            selectedLayoutContainer = view.findViewById(R.id.print_dialog_layout_selectedLayoutContainerView)

            val utils = AppUtils.getInstance()
            // On phones `showDialog` uses a full-screen theme with a translucent status bar. The
            // header is padded down by the status bar height so it is not drawn beneath the bar.
            if(!utils.isTablet(activity))  { //if phone
                headerContainer.setPadding(0,AppUtils.getInstance().getStatusBarHeight(activity),0,0); //add status bar height to header's top padding
            }

            // Each of the seven labels gets its own `Typeface.createFromAsset` call on the same
            // font file, so the asset is loaded once per label.
            cancelTextView.typeface = Typeface.createFromAsset(activity.assets,
                "Roboto-Regular.ttf")
            view.findViewById<TextView>(R.id.print_dialog_layout_export_title_textView).typeface = Typeface.createFromAsset(activity.assets,
                "Roboto-Regular.ttf")

            sendTextView.typeface = Typeface.createFromAsset(activity.assets,
                "Roboto-Regular.ttf")
            view.findViewById<TextView>(R.id.print_dialog_layout_selectLayoutLabel_textView).typeface = Typeface.createFromAsset(activity.assets,
                "Roboto-Regular.ttf")
            view.findViewById<TextView>(R.id.print_dialog_layout_SendExportToLabel_textView).typeface = Typeface.createFromAsset(activity.assets,
                "Roboto-Regular.ttf")
            view.findViewById<TextView>(R.id.print_dialog_layout_ToLabel_textView).typeface = Typeface.createFromAsset(activity.assets,
                "Roboto-Regular.ttf")
            view.findViewById<TextView>(R.id.print_dialog_layout_CcLabel_textView).typeface = Typeface.createFromAsset(activity.assets,
                "Roboto-Regular.ttf")
        }
    }

    /**
     * Stores the layout first and then dereferences it with `!!`, so a null argument throws after
     * the field is already overwritten. Known names map to localized labels. "detailed" depends on
     * the module: with module "ticket" it shows `m_btn_det`, otherwise `m_txt_adt_detld`. Any
     * other name is shown raw.
     */
    override fun onLayoutSelected(printLayout: PrintLayout?) {
        this.printLayout = printLayout

        val name = printLayout!!.name

        when(name) {

            "standard" -> {
                views.selectedLayoutName.text = activity.resources.getString(R.string.m_txt_adt_std)
            }

            "excel" -> {
                views.selectedLayoutName.text = activity.resources.getString(R.string.m_btn_exl)
            }

            "detailed" -> {
                views.selectedLayoutName.text =
                        if(printLayout.module == "ticket")
                            activity.resources.getString(R.string.m_btn_det)
                        else
                            activity.resources.getString(R.string.m_txt_adt_detld)
            }

            "compact" -> {
                views.selectedLayoutName.text = activity.resources.getString(R.string.m_lbl_cmpct)
            }

            else -> views.selectedLayoutName.text = printLayout.name
        }

        // This toggles rather than hides, so it assumes the list is open when a row is picked. If
        // the list were gone, picking would open it.
        toggleLayoutList()
    }

    /**
     * Clears the recycler's child views before handing the new list to the adapter.
     */
    override fun showLayouts(layouts: List<PrintLayout>) {
        views.layoutSuggestions.removeAllViews();
        layoutAdapter.setItems(layouts)
    }

    /**
     * Defaults to the first layout of the list for the request type; an empty list throws
     * `IndexOutOfBoundsException`. The label mapping matches `onLayoutSelected`, but the list's
     * visibility is left untouched.
     */
    override fun onLayoutsReady() {
        printLayout = if (printRequestType == "ticket") {
            dataSource.getTicketLayoutList()[0]
        } else {
            dataSource.getAuditLayoutList()[0]
        }
        val name = printLayout!!.name
        when(name) {

            "standard" -> {
                views.selectedLayoutName.text = activity.resources.getString(R.string.m_txt_adt_std)
            }

            "excel" -> {
                views.selectedLayoutName.text = activity.resources.getString(R.string.m_btn_exl)
            }

            "compact" -> {
                views.selectedLayoutName.text = activity.resources.getString(R.string.m_lbl_cmpct)
            }

            "detailed" -> {
                views.selectedLayoutName.text =
                    if(printLayout!!.module == "ticket")
                        activity.resources.getString(R.string.m_btn_det)
                    else
                        activity.resources.getString(R.string.m_txt_adt_detld)
            }

            else -> views.selectedLayoutName.text = printLayout!!.name
        }
    }

    /**
     * Throws if no layout was chosen or loaded yet, so callers must run after onLayoutSelected or
     * onLayoutsReady.
     */
    override fun getCurrentLayout(): PrintLayout {
        return printLayout!!
    }

    // Start the dialog for the provided docs for printing
    fun start(activity: Activity, printRequestType: String, docsForPrint: Any) {
        this.activity = activity
        this.printRequestType = printRequestType
        this.docsForPrint = docsForPrint

        showDialog()
    }

    // Start the dialog for the provided docs for printing, with the sort field and order the tickets are printed in
    fun startWithMessage(activity: Activity, printRequestType: String, docsForPrint: Any,subject: String?, message: String?) {
        this.activity = activity
        this.printRequestType = printRequestType
        this.docsForPrint = docsForPrint
        this.subject = subject
        this.message = message

        showDialog()
    }

    /**
     * Wraps the contact list in an `EmailContactAdapter` and sets the same row layout for
     * drop-down rows.
     */
    private fun createAdapter(userContacts: List<UserContactInfoModel>): ArrayAdapter2<UserContactInfoModel> {
        val emailContactAdapter = EmailContactAdapter(userContacts, activity)
        emailContactAdapter.setDropDownViewResource(R.layout.email_list_layout)
        return emailContactAdapter
    }

    private fun showDialog() {
        // Tablets get a default floating dialog. Phones get an `AppTheme`-styled dialog with a
        // translucent status bar, which `PrintDialogViews` offsets with header padding.
        dialog = if(AppUtils.getInstance().isTablet(activity)) {
            Dialog(activity)
        }
        else {
            Dialog(activity, R.style.AppTheme).apply {
                window?.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            }
        }
        // Android requires window features to be requested before `setContentView`; calling them
        // in the other order throws.
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val layout =
            LayoutInflater.from(activity).inflate(R.layout.print_dialog_layout, null);

        dialog?.setContentView(layout)
        // Not cancelable, so outside touches and back do not close it by themselves. Back is
        // handled in `onKeyBack` instead.
        dialog?.setCancelable(false)
        dialog?.show()

        // The listener is set after `show`. It applies to key events that reach the dialog from
        // then on.
        dialog?.setOnKeyListener(::onKeyBack)

        // Views are bound from the inflated layout after the dialog is shown.
        initViews(layout)
    }

    // Handle back button press event
    private fun onKeyBack(dialogInterface: DialogInterface, keycode: Int, event: KeyEvent): Boolean {
        // Back dismisses directly and consumes the key, without hiding the keyboard as `onCancel`
        // does. Other keys return false and pass through to default handling.
        if(keycode == KeyEvent.KEYCODE_BACK ) {
            dialogInterface.dismiss()
            return true
        }
        return false
    }

    /**
     * The order matters. `views` must exist before the controller and token setup use it. The
     * controller must exist before `setupTokenView` reads its contacts. `setupRecyclerView` reads
     * the current lists before `loadLayoutsFromServer`, whose results return through `showLayouts`
     * and `onLayoutsReady`.
     */
    private fun initViews(view: View) {
        views = PrintDialogViews(view)
        dataSource = PrintController(this@PrintDialogPresenter, printRequestType)
        setupTokenView("To", views.toEmailView)
        setupTokenView("Cc", views.ccEmailView)
        setupRecyclerView()

        dataSource.loadLayoutsFromServer()

        bindClickListeners()
    }

    private fun bindClickListeners() {
        views.cancelTextView.setOnClickListener(this)
        views.sendTextView.setOnClickListener(this)
        views.selectedLayoutContainer.setOnClickListener(this)
    }

    private fun setupRecyclerView() {
        val initialLayoutList = if (printRequestType == "ticket") {
            dataSource.getTicketLayoutList()
        } else {
            dataSource.getAuditLayoutList()
        }
        layoutAdapter = PrintLayoutAdapter(activity, this, initialLayoutList)
        views.layoutSuggestions.layoutManager =
            LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        views.layoutSuggestions.adapter = layoutAdapter
    }

    /**
     * Shows or hides the layout list and swaps the drop-down arrow icon to match the new state.
     */
    private fun toggleLayoutList() {
        if (views.layoutSuggestions.visibility == View.VISIBLE) {
            views.layoutSuggestions.visibility = View.GONE
            views.dropDownImage.setImageDrawable(activity.resources.getDrawable(R.drawable.ticket_groupmap_dropdown))
        } else {
            views.layoutSuggestions.visibility = View.VISIBLE
            views.dropDownImage.setImageDrawable(activity.resources.getDrawable(R.drawable.ticket_dropdown))
        }
    }

    /**
     * Send requires at least one To token, otherwise it shows a toast and stops. It then forwards
     * the current layout to the controller; with no layout yet nothing happens and the dialog
     * stays open. The dialog closes only when the controller reports back.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.print_dialog_layout_cancel_textView -> onCancel()
            R.id.print_dialog_layout_send_textView -> {
                if(views.toEmailView.tokens.isEmpty()) {
                    Toast.makeText(activity, "Please enter recipient email address", Toast.LENGTH_LONG).show()
                    return
                }
                printLayout?.let {
                    dataSource.printSelectedLayout(it)
                }
            }
            R.id.print_dialog_layout_selectedLayoutContainerView -> toggleLayoutList()
        }
    }

    /**
     * Hides the keyboard before dismissing, because `hideKeyboard` reads the dialog's current
     * focus.
     */
    private fun onCancel() {

        hideKeyboard()
        dialog!!.dismiss()
    }

    /**
     * Acts only when a view in the dialog has focus. It clears that focus and asks the input
     * method manager to hide the soft keyboard for that view's window.
     */
    private fun hideKeyboard() {
        val view = dialog!!.currentFocus

        if (view != null) {
            view.clearFocus()
            val inputManager =
                activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputManager.hideSoftInputFromWindow(
                view.windowToken,
                InputMethodManager.RESULT_UNCHANGED_SHOWN
            )
        }
    }

    /**
     * Builds the suggestion list from `clone()` results of the controller's contacts, plus a
     * parallel list of their emails used to check whether the current user is among them.
     */
    private fun setupTokenView(tag: String, autoCompleteTokenTextView: AutoCompleteTokenTextView) {

        val contacts = arrayListOf<UserContactInfoModel>().apply {
            dataSource.getContacts().forEach {
                add(it.clone() as UserContactInfoModel)
            }
        }
        val emailIds = arrayListOf<String>().apply {
            dataSource.getContacts().forEach {
                add(it.email)
            }
        }
        // The To field is limited to one token and has no key listener, so the user cannot type
        // into it. It holds only the current-user token added below.
        if (tag == "To") {
            autoCompleteTokenTextView.setTokenLimit(1)
            autoCompleteTokenTextView.setTextIsSelectable(false)
            autoCompleteTokenTextView.keyListener = null
        }

        // Best guess is off, tokens collapse when unfocused, and free-form text is not prevented.
        autoCompleteTokenTextView.performBestGuess(false)

        autoCompleteTokenTextView.performCollapse(true)

        autoCompleteTokenTextView.preventFreeFormText(false)

        //Set tokenizer to split by space
        autoCompleteTokenTextView.setTokenizer(CharacterTokenizer(listOf(' '), ""))
        // Suggestions start appearing after one typed character.
        autoCompleteTokenTextView.threshold = 1
        autoCompleteTokenTextView.setSingleLine(false)
        autoCompleteTokenTextView.setAdapter(createAdapter(contacts))
        // The delete-on-click style is applied only when the view is enabled at setup time.
        if (autoCompleteTokenTextView.isEnabled) {
            autoCompleteTokenTextView.setTokenClickStyle(TokenCompleteTextView.TokenClickStyle.Delete)
        }
        AppHelper.getInstanceLazy().disableActionMode(autoCompleteTokenTextView)
        // If the current user's email is among the contacts, each matching clone is marked
        // non-removable and added as a token. Otherwise a new contact is built from the email,
        // with the name taken from the text before the first "@": "jo@host" gives "jo". An email
        // with no "@" makes `indexOf` return -1, and `substring` then throws.
        if (tag == "To") {
            if (emailIds.contains(SessionManager.getInstance().currentUser.email)) {
                contacts.forEach {
                    if (it.email == SessionManager.getInstance().currentUser.email) {
                        it.isRemovable = false
                        addToken(autoCompleteTokenTextView, it)
                    }
                }
            } else {
                val selfUserEmailContact = UserContactInfoModel().apply {
                    email = SessionManager.getInstance().currentUser.email
                    name = SessionManager.getInstance().currentUser.email.substring(
                        0,
                        SessionManager.getInstance().currentUser.email.indexOf("@")
                    )
                    isRemovable = false
                    addToken(autoCompleteTokenTextView, this)
                }
            }
        }
        // Only Cc receives a token listener; To tokens are added in code.
        setTokenListener2(tag)
    }

    /**
     * A token added to Cc is registered with the controller through `addContact`. Removed and
     * ignored tokens are not reported.
     */
    private fun setTokenListener2(tag: String) {

        when (tag) {
            "Cc" -> {
                views.ccEmailView.setTokenListener(object :
                    TokenCompleteTextView.TokenListener<UserContactInfoModel> {

                    override fun onTokenAdded(token: UserContactInfoModel) {
                        dataSource.addContact(token)
                    }

                    override fun onTokenRemoved(token: UserContactInfoModel?) {

                    }

                    override fun onTokenIgnored(token: UserContactInfoModel) {

                    }
                })
            }
        }
    }

    /**
     * A null contact is skipped. Otherwise the contact is added to the view synchronously and
     * registered with the controller.
     */
    private fun addToken(
        autoCompleteTokenTextView: AutoCompleteTokenTextView,
        it: UserContactInfoModel?
    ) {
        if (it == null) {
            return
        } else {
            autoCompleteTokenTextView.addObjectSync(it)
            dataSource.addContact(it)
        }
    }


    /**
     * Renders contacts as name/email rows for the token views and filters them by name or email.
     */
    internal class EmailContactAdapter : ArrayAdapter2<UserContactInfoModel> {

        constructor(userContacts: List<UserContactInfoModel>, activity: Activity?) : super(
            activity,
            R.layout.email_list_layout,
            userContacts
        )

        /**
         * Reuses `convertView` when given and inflates the row layout only when it is null.
         */
        override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
            var convertView = convertView
            if (convertView == null) {
                val inflater = context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                convertView = inflater.inflate(R.layout.email_list_layout, parent, false)
            }
            val userContactInfo = getItem(position)
            val view = convertView!!
            (view.findViewById<View>(R.id.name) as TextView).text = userContactInfo!!.name
            (view.findViewById<View>(R.id.email) as TextView).text = userContactInfo.email
            return view
        }

        /**
         * The "contacts" header is shown on a row whose `isContactsAvailable` is non-null when it
         * is the first row or the previous row's value is null. For example, with values `[null,
         * null, X, X]` the header appears only at position 2.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var convertView = convertView
            if (convertView == null) {
                val inflater = context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                convertView = inflater.inflate(R.layout.email_list_layout, parent, false)
            }
            val contactsTextView =
                convertView!!.findViewById<View>(R.id.contacts) as TextView
            val userContactInfo = getItem(position)
            if (userContactInfo!!.isContactsAvailable != null) {
                if (position != 0) {
                    val previousUserContactInfo = getItem(
                        position - 1
                    )
                    if (previousUserContactInfo!!.isContactsAvailable == null) contactsTextView.visibility =
                        View.VISIBLE else contactsTextView.visibility = View.GONE
                } else contactsTextView.visibility = View.VISIBLE
            } else {
                contactsTextView.visibility = View.GONE
            }
            (convertView.findViewById<View>(R.id.name) as TextView).text = userContactInfo.name
            (convertView.findViewById<View>(R.id.email) as TextView).text = userContactInfo.email
            return convertView
        }

        /**
         * Case-insensitive substring match, trying the name first and then the email. For example,
         * mask "JO" matches name "john".
         */
        override fun matches(obj: UserContactInfoModel, mask: String): Boolean {
            var isAvailable = obj.name.lowercase(Locale.getDefault())
                .contains(mask.lowercase(Locale.getDefault()))
            if (!isAvailable) {
                isAvailable = obj.email.lowercase(Locale.getDefault())
                    .contains(mask.lowercase(Locale.getDefault()))
            }
            return isAvailable
        }
    }

    /**
     * Returns the To field's current tokens for the controller to read.
     */
    override fun getToEmails(): List<String> {
        return views.toEmailView.tokens
    }

    /**
     * Returns the Cc field's current tokens for the controller to read.
     */
    override fun getCcEmails(): List<String> {
        return views.ccEmailView.tokens
    }

    /**
     * Closes the dialog without a toast, hiding the keyboard first.
     */
    override fun onPluginPrintDone() {
        hideKeyboard()
        dialog!!.dismiss()
    }

    /**
     * Returns the subject passed to `startWithMessage`. The `!!` throws if it is null, as after
     * `start`.
     */
    override fun getSortBy(): String {
        return subject!!
    }

    /**
     * Returns the message passed to `startWithMessage`. The `!!` throws if it is null.
     */
    override fun getSortOrder(): String {
        return message!!
    }

    /**
     * Returns the object given to `start` or `startWithMessage`, unchanged.
     */
    override fun getItemIds(): Any {
        return docsForPrint
    }

    /**
     * onPrintError and onPrintSuccess both close the dialog after the toast, so every finished request
     * ends the dialog.
     */
    override fun onPrintError() {
        // Shows the toast before dismissing, using the activity as context so it outlives the
        // dialog.
        Toast.makeText(activity, "Unable to place your request", Toast.LENGTH_LONG).show()
        hideKeyboard()
        dialog!!.dismiss()
    }

    override fun onPrintSuccess() {
        // Same closing sequence as `onPrintError`, with a success message.
        Toast.makeText(activity, "Your request has been placed successfully", Toast.LENGTH_LONG)
            .show()
        hideKeyboard()
        dialog!!.dismiss()
    }
}
