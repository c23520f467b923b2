/*
 * Hosts the question and category list of an audit, while the data itself sits behind a
 * QuestionPresenter that the owner assigns. The presenter must be set before the view is created,
 * because setupViews reads it with non-null assertions to choose button visibility. Category edits
 * change the list returned by the presenter in place and then call markChanged, and one
 * AuditItemAdapter draws both questions and categories. Attachment, linked-ticket and navigation
 * events go out through optional listener fields, so each does nothing while its listener is
 * unset.
 */
package unnamed

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.couchbase.lite.util.Log
import com.dradenia.edcontrols.R
import com.dradenia.model.EDAttachment
import com.dradenia.model.audits.EDAuditCategory
import com.dradenia.model.audits.EDAuditQuestion
import com.dradenia.model.audits.EDAuditSignature
import com.dradenia.projectdetail.auditdetail.EDAttachmentFileViewActivity

class AuditQuestionCategoryFragment : Fragment() {
    var views : QuestionViews? = null
    var presenter : QuestionPresenter? = null
    /**
     * Created on first use with this fragment, so every refresh method below works on the same
     * adapter instance.
     */
    val questionAdapter by lazy { AuditItemAdapter(this) }

    var attachmentListener : AttachmentListener? = null
    var ticketsListener : LinkedTicketsListener? = null

    var navigationListener : NavigationListener? = null

    fun getCategories() = presenter?.getCategories()
    fun getQuestionList() = presenter?.getSignatures()
    fun getTitle() = presenter?.getAuditType()
    fun canEditAudit() : Boolean {
        // Asks with minorChange true; the cast throws if presenter is unset, because the safe call
        // then yields null.
        return presenter?.canEditAudit(true) as Boolean
    }

    fun saveCategories() = presenter?.markChanged()

    fun isLandscape() : Boolean {
        when (resources.configuration.orientation) {
            Configuration.ORIENTATION_PORTRAIT -> return false
            Configuration.ORIENTATION_LANDSCAPE -> return true
        }
        return false
    }

    fun refreshViews() {
        presenter?.refreshData()
    }

    fun refreshQuestionList() {
        questionAdapter.refreshItems()
    }

    /**
     * This is the same call as refreshQuestionList, because categories and questions are rows of
     * one adapter.
     */
    fun refreshCategoryList() {
        questionAdapter.refreshItems()
    }

    fun setFinishVisible(visible : Boolean) {
        views?.finishButton?.visibility = if (visible) View.VISIBLE else View.GONE

        // Update List
        questionAdapter?.refreshItems()
    }

    fun showAttachmentDialog(index: Int) {
        val dialog = AttachmentDialog()
        // The position is passed in the dialog arguments under the key index; nothing is shown
        // while fragmentManager is null.
        dialog.arguments = Bundle().apply { putInt("index", index) }
        fragmentManager?.let { dialog.show(it, dialog.tag) }

    }


    fun removeCategory(index: Int) {
        try {
            // An unset presenter or a null category list throws at the assertion, and an
            // out-of-range index throws in removeAt; both are logged, and markChanged is then
            // skipped.
            presenter?.getCategories()!!.removeAt(index)
            presenter?.markChanged()
        } catch (e : Exception) {
            Log.d("removeCategory", "removeCategory" + e.message)
        }
    }

    /**
     * Only scrolls to the position; the adapter itself is not notified here.
     */
    fun notifyItemChanged(position : Int) = views?.recyclerView?.scrollToPosition(position)

    fun notifyItemInserted(position: Int) = views?.recyclerView?.scrollToPosition(position)

    fun openAttachment(position: String) {
        val intent = Intent(activity, EDAttachmentFileViewActivity::class.java)
        // The position is sent as a String extra, and the AppUtils timestamp goes out as
        // DocumentId.
        intent.putExtra("SelectedAttachmentPosition", position)
        intent.putExtra("DocumentId", AppUtils.getInstance().timestamp)

        // Requires an attached activity; the slide animation is applied after the launch.
        activity!!.startActivity(intent)
        AppUtils.getInstance().animateSlideIn(activity)

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.audit_question_category_layout, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews(view)

    }

    interface QuestionPresenter {
        /**
         * insertCategory and removeCategory edit the returned list in place and then call
         * markChanged.
         */
        fun getCategories() : ArrayList<Any>?
        fun getSignatures() : ArrayList<Any>?
        fun setSignatures(signatures : List<EDAuditSignature>)
        fun canEditAudit(minorChange: Boolean) : Boolean
        fun getAuditType() : String?
        fun hasPrevious() : Boolean
        fun onPrintClicked()
        fun markChanged()
        fun onFinish()

        fun refreshData()
        fun onAttachmentsAdded()
    }

    interface AttachmentListener {
        fun onAttachmentsUpdated(attachments: ArrayList<EDAttachment>, question: EDAuditQuestion)
    }

    interface LinkedTicketsListener {
        fun onNavigationLinkedTickets(linkedTickets : List<String>)
    }

    interface NavigationListener {
        fun onDone()
    }

    fun reloadQuestions() {

        questionAdapter?.reloadItems()
    }

    fun onSaveRequested(save: Boolean) {
        if (save) {
            navigationListener?.onDone()
        }
    }

    fun setSignatures(signatures : List<EDAuditSignature>) {
        presenter?.setSignatures(signatures)
    }

    inner class QuestionViews(view: View) {

        /**
         * Each view is cast to its concrete type, so a missing id or a wrong type fails when
         * QuestionViews is built.
         */
        val recyclerView = view.findViewById(R.id.audit_questionAndCategory_recyclerView) as RecyclerView
        val previousButton = view.findViewById(R.id.audit_question_category_layout_previous_textView) as TextView
        val finishButton = view.findViewById(R.id.audit_question_category_layout_finish_textView) as TextView
        val printButton = view.findViewById(R.id.audit_question_category_layout_print_imageView) as ImageView

        init {
            recyclerView.layoutManager = LinearLayoutManager(activity)
        }
    }

    fun setupViews(view: View) {
        views = QuestionViews(view)

        // The print button's visibility follows hasPrevious, while the previous button keeps its
        // layout visibility and calls onFinish when clicked.
        val hasPrevious = presenter!!.hasPrevious()
        views!!.printButton.visibility = if (hasPrevious) View.VISIBLE else View.GONE
        views?.previousButton?.setOnClickListener {
            // Hide Keyboard
            AppUtils.getInstance().hideKeyboard(activity)
            presenter?.onFinish()
        }

        // The finish button is shown only when the audit can be edited; setFinishVisible can
        // change this later.
        val validated = presenter?.canEditAudit(true)!!
        views?.finishButton?.visibility = if (validated) View.VISIBLE else View.GONE
        views?.finishButton?.setOnClickListener {
            // Hide Keyboard
            AppUtils.getInstance().hideKeyboard(activity)

            // validateAndFinish returns an index, and the count taken from it is added before
            // scrolling; an index of 4 with 2 counted scrolls to position 6.
            val index = questionAdapter.validateAndFinish()

            val amountCollapsed = questionAdapter.countUnansweredQuestions(index)

            views?.recyclerView?.scrollToPosition(index + amountCollapsed)
        }

        views?.printButton?.setOnClickListener {
            // Hide Keyboard
            AppUtils.getInstance().hideKeyboard(activity)
            presenter!!.onPrintClicked()
        }
        views?.recyclerView?.adapter = questionAdapter
    }

    fun notifyTicketsLinked(linkedTickets: List<String>) {
        ticketsListener?.onNavigationLinkedTickets(linkedTickets)
    }

    fun setLinkedTickets(linkedTickets: ArrayList<String>) {
        questionAdapter.setLinkedTickets(linkedTickets)
    }

    fun insertCategory(i: Int, category: EDAuditCategory) {
        // Unlike removeCategory, this has no try, so a bad index or an unset presenter throws to
        // the caller.
        presenter?.getCategories()!!.add(i, category)
        presenter?.markChanged()
    }

    /** The photos and files picked for a question (camera, gallery or document picker) are saved to it. */
    fun refreshAttachments() {
        // Returns at once when no question is waiting for attachments; clearing the field first
        // makes a repeated call do nothing.
        val question = questionAdapter.attachingQuestion ?: return
        questionAdapter.attachingQuestion = null
        presenter?.onAttachmentsAdded()
        presenter?.markChanged()
        // The shared AttachmentStore list is forwarded together with the question to
        // attachmentListener.
        notifyAttachmentsChanged(AttachmentStore.attachmentList, question)
    }

    fun setEditable(editable: Boolean) {
        questionAdapter.editable = editable
        questionAdapter.refreshItems()
    }

    fun notifyAttachmentsChanged(attachments: ArrayList<EDAttachment>, question: EDAuditQuestion) {
        attachmentListener?.onAttachmentsUpdated(attachments, question)
    }
}
