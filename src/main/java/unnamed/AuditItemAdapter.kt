/*
 * Flattens the audit into one row list for a RecyclerView: each category header is followed by its
 * questions unless the category is collapsed or marked N/A, and the signatures come last.
 * refreshItems rebuilds that list from the fragment and redraws every row, and most edits end by
 * writing to the question or signature object, saving through changed, and refreshing. Edits are
 * gated by canEdit, where an explicit editable value overrides the fragment's answer. Ticket
 * linking runs in two steps: a link tap records the question and asks the fragment, and
 * setLinkedTickets later stores the result on that question.
 */
package unnamed

import android.app.AlertDialog
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dradenia.edcontrols.R
import com.dradenia.model.audits.EDAuditCategory
import com.dradenia.model.audits.EDAuditQuestion
import com.dradenia.model.audits.EDAuditSignature

/**
 * The audit's categories with the questions to answer, then its signatures. Tapping a category
 * header folds its questions away. Answers, attachments and linked tickets are kept on the
 * presenter's question objects, so saving the audit writes them.
 */
class AuditItemAdapter(private val fragment: AuditQuestionCategoryFragment) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /** Set by the audit screen after a save; until then the presenter decides. */
    var editable: Boolean? = null
    /** The question whose attachments are being picked. */
    var attachingQuestion: EDAuditQuestion? = null
    /**
     * Set by a link tap and cleared by setLinkedTickets; if it is null there, the tickets are
     * dropped but the save and refresh still run.
     */
    private var linkingQuestion: EDAuditQuestion? = null
    /**
     * Collapsed state relies on the category objects' equals and hashCode; refreshItems keeps it
     * and reloadItems clears it, which expands every category.
     */
    private val collapsed = HashSet<EDAuditCategory>()
    /**
     * Mixed rows of categories, questions and signatures; an adapter position is an index into
     * this list.
     */
    private val rows = ArrayList<Any>()
    /**
     * Kept so that a signature edit can hand the whole list back to the fragment in one call.
     */
    private var signatures: List<EDAuditSignature> = emptyList()

    init {
        // Rows are built here so getItemCount is correct before the first layout, which means the
        // fragment must already answer getCategories and getQuestionList.
        refreshItems()
    }

    private fun categories() = fragment.getCategories()?.filterIsInstance<EDAuditCategory>() ?: emptyList()

    /**
     * The fallback is asked on every call, so a change in the fragment takes effect without
     * resetting this adapter.
     */
    private fun canEdit() = editable ?: fragment.canEditAudit()

    private fun changed() = fragment.saveCategories()

    fun refreshItems() {
        rows.clear()
        for (category in categories()) {
            rows.add(category)
            // An N/A category shows only its header: one with three questions yields one row
            // instead of four.
            if (category !in collapsed && !category.isNaSelected) rows.addAll(category.getListQuestions())
        }
        signatures = fragment.getQuestionList()?.filterIsInstance<EDAuditSignature>() ?: emptyList()
        rows.addAll(signatures)
        // The whole list is rebuilt, so a full data-set change is reported rather than item
        // ranges.
        notifyDataSetChanged()
    }

    fun reloadItems() {
        collapsed.clear()
        refreshItems()
    }

    /** The tickets picked on the maps for the question that asked for them. */
    fun setLinkedTickets(linkedTickets: ArrayList<String>) {
        // The tickets are copied so later changes to the caller's list do not reach the question.
        linkingQuestion?.setListTicket(ArrayList(linkedTickets))
        linkingQuestion = null
        changed()
        refreshItems()
    }

    /**
     * Marks the unanswered questions and returns the header row of the first category holding one.
     * With every question answered the audit is completed and 0 is returned.
     */
    fun validateAndFinish(): Int {
        for (category in categories())
            for (question in category.getListQuestions())
                // Every question gets its flag reset here, so answered questions lose an old
                // highlight and all questions of an N/A category are cleared.
                question.isHighlighted = !category.isNaSelected && !AuditDocument.isAnswered(question)
        val open = categories().firstOrNull { category -> category.getListQuestions().any { it.isHighlighted == true } }
        // The open category is expanded so its highlighted questions are in the rows when its
        // header index is looked up.
        open?.let { collapsed.remove(it) }
        refreshItems()
        // The first header sits at row 0, so 0 also comes back when the first category holds the
        // open question. Completion is reported only when the activity implements the listener;
        // otherwise nothing is reported but 0 is still returned.
        if (open != null) return rows.indexOf(open)
        (fragment.activity as? AuditSectionFragment.AuditActivityListener)?.onCompleteAudit()
        return 0
    }

    /** How many questions of the category whose header is at index are still unanswered. */
    fun countUnansweredQuestions(index: Int): Int =
        (rows.getOrNull(index) as? EDAuditCategory)?.getListQuestions()?.count { !AuditDocument.isAnswered(it) } ?: 0

    override fun getItemCount() = rows.size

    /**
     * The codes 0, 1 and 2 must match the branches of onCreateViewHolder; anything that is neither
     * a category nor a question is drawn as a signature.
     */
    override fun getItemViewType(position: Int) = when (rows[position]) {
        is EDAuditCategory -> 0
        is EDAuditQuestion -> 1
        else -> 2
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            0 -> HeaderHolder(inflater.inflate(R.layout.audit_category_header, parent, false))
            1 -> QuestionHolder(inflater.inflate(R.layout.audit_question_layout, parent, false))
            else -> SignatureHolder(inflater.inflate(R.layout.audit_signature_item, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The casts hold because the holder type came from getItemViewType for the same position,
        // and rows change only together with notifyDataSetChanged.
        when (holder) {
            is HeaderHolder -> holder.bind(rows[position] as EDAuditCategory)
            is QuestionHolder -> holder.bind(rows[position] as EDAuditQuestion)
            is SignatureHolder -> holder.bind(rows[position] as EDAuditSignature)
        }
    }

    /** A fresh copy of a category the template lets the auditor repeat, without its answers. */
    private fun copyOf(category: EDAuditCategory) = EDAuditCategory().also { copy ->
        copy.categoryName = category.categoryName
        // The N/A option is carried over, but the copy starts with it unselected.
        copy.isNotApplicable = category.isNotApplicable
        copy.isNaSelected = false
        copy.removeDuplicatedCategory = true
        // Each question is rebuilt from its text, type and choices only, so the original's
        // answers, attachments and tickets are not carried over.
        copy.listQuestions = category.getListQuestions().map { question ->
            EDAuditQuestion().apply {
                questionName = question.questionName
                description = question.description
                answerType = question.answerType
                choice = question.choice
                listMultipleChoice = question.getListMultipleChoice()
                isAddingTicketMandatory = question.isAddingTicketMandatory
            }
        }
    }

    inner class HeaderHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val name = view.findViewById<TextView>(R.id.audit_category_header_textView_categoryName)
        private val duplicate = view.findViewById<ImageView>(R.id.audit_category_header_duplicateCategory_imageView)
        private val na = view.findViewById<TextView>(R.id.audit_category_header_textView_NA)
        private val dropDown = view.findViewById<ImageView>(R.id.audit_category_header_imageView_dropDown)

        fun bind(category: EDAuditCategory) {
            name.text = category.categoryName
            na.visibility = if (category.isNotApplicable) View.VISIBLE else View.GONE
            na.isSelected = category.isNaSelected
            // Listeners are replaced on every bind so each captures the category now shown by this
            // recycled holder.
            na.setOnClickListener {
                if (canEdit()) {
                    category.isNaSelected = !category.isNaSelected
                    changed()
                    refreshItems()
                }
            }
            duplicate.visibility = if (category.isDuplicateCategory && canEdit()) View.VISIBLE else View.GONE
            duplicate.setOnClickListener {
                // The copy is inserted directly after the original: an original at category index
                // 2 puts the copy at 3.
                fragment.insertCategory(categories().indexOf(category) + 1, copyOf(category))
                refreshItems()
            }
            dropDown.setImageResource(if (category in collapsed) R.drawable.audit_category_expand else R.drawable.audit_category_collapse)
            itemView.setOnClickListener {
                // remove returns false when the category was open, so one tap toggles between open
                // and collapsed.
                if (!collapsed.remove(category)) collapsed.add(category)
                refreshItems()
            }
        }
    }

    inner class QuestionHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val highlight = view.findViewById<View>(R.id.audit_question_layout_unanswered_question_highlight)
        private val questionText = view.findViewById<TextView>(R.id.audit_question_layout_textView_question)
        private val yesNoNa = view.findViewById<View>(R.id.audit_question_layout_yesNoNaTypeAnswerOption_container_layout)
        /**
         * Each option view is paired with the answer text it stores; an option is selected when
         * the first answer equals that text.
         */
        private val options = listOf(
            view.findViewById<TextView>(R.id.audit_question_layout_answerOptionYes_textView) to "yes",
            view.findViewById<TextView>(R.id.audit_question_layout_answerOptionNo_textView) to "no",
            view.findViewById<TextView>(R.id.audit_question_layout_answerOptionNa_textView) to "na")
        private val freeText = view.findViewById<EditText>(R.id.audit_question_layout_freeTextTypeAnswerOptionOrDescription_editText)
        private val choices = view.findViewById<TextView>(R.id.audit_question_layout_selectedMultipleChoiceAnswers_textView)
        private val attach = view.findViewById<TextView>(R.id.audit_question_layout_attach_textView)
        private val attachments = view.findViewById<LinearLayout>(R.id.audit_question_layout_attachments_layout)
        private val link = view.findViewById<TextView>(R.id.audit_question_layout_linkTickets_textView)
        private val tickets = view.findViewById<LinearLayout>(R.id.audit_question_layout_tickets_layout)
        /**
         * Held null while binding so the text watcher ignores the setText calls made by bind; bind
         * sets it last.
         */
        private var question: EDAuditQuestion? = null

        init {
            questionText.isFocusable = false
            freeText.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable) {
                    val current = question ?: return
                    // Only a real change is written, so refilling the same text on rebind does not
                    // trigger another save; a missing answer compares as empty text.
                    if (canEdit() && s.toString() != current.getListAnswer().firstOrNull()?.toString() ?: "") {
                        // Blank text stores an empty answer list instead of whitespace.
                        current.setListAnswer(if (s.isBlank()) ArrayList() else arrayListOf<CharSequence>(s.toString()))
                        changed()
                    }
                }

                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            })
        }

        private fun answer(question: EDAuditQuestion, values: List<CharSequence>) {
            if (!canEdit()) return
            question.setListAnswer(ArrayList(values))
            changed()
            // Refreshing rebuilds the rows so the selected option and any highlight are redrawn
            // from the new answer.
            refreshItems()
        }

        fun bind(q: EDAuditQuestion) {
            question = null
            highlight.visibility = if (q.isHighlighted == true) View.VISIBLE else View.INVISIBLE
            questionText.text = q.questionName
            // Yes/no/N/A and free-text questions use only the first stored answer.
            val answer = q.getListAnswer().firstOrNull()?.toString() ?: ""
            yesNoNa.visibility = if (q.answerType == "yesnona") View.VISIBLE else View.GONE
            for ((option, value) in options) {
                option.visibility = yesNoNa.visibility
                option.isSelected = answer == value
                option.setOnClickListener { answer(q, listOf(value)) }
            }
            freeText.visibility = if (q.answerType == "freetext") View.VISIBLE else View.GONE
            // Other types get an empty box; with question still null, this does not write an
            // answer.
            freeText.setText(if (q.answerType == "freetext") answer else "")
            freeText.isEnabled = canEdit()
            choices.visibility = if (q.answerType == "multiplechoice") View.VISIBLE else View.GONE
            choices.text = q.getListAnswer().joinToString(", ")
            choices.setOnClickListener {
                if (!canEdit()) return@setOnClickListener
                val items = q.getListMultipleChoice().toTypedArray()
                // Choices are ticked by comparing their text with each stored answer.
                val checked = BooleanArray(items.size) { q.getListAnswer().any { a -> a.toString() == items[it].toString() } }
                // Only OK writes the answers, in the order of the choice list: with choices A, B,
                // C and B then A ticked, the answer is [A, B]. Closing the dialog any other way
                // leaves the answers unchanged.
                AlertDialog.Builder(itemView.context).setTitle(q.questionName)
                    .setMultiChoiceItems(items, checked) { _, which, isChecked -> checked[which] = isChecked }
                    .setPositiveButton(R.string.m_btn_ok) { _, _ -> answer(q, items.filterIndexed { i, _ -> checked[i] }) }
                    .show()
            }
            attach.setOnClickListener {
                if (canEdit()) {
                    // The question is remembered and the shared attachment list emptied, so the
                    // dialog starts from an empty list.
                    attachingQuestion = q
                    AttachmentStore.attachmentList.clear()
                    fragment.showAttachmentDialog(adapterPosition)
                }
            }
            attachments.removeAllViews()
            for (name in q.getAttachment().filterNot { it.contains(".256x192") }) {
                attachments.addView(TextView(itemView.context).apply {
                    text = name
                    setOnClickListener { fragment.openAttachment(name) }
                })
            }
            link.setOnClickListener {
                if (canEdit()) {
                    linkingQuestion = q
                    // The current tickets go to the fragment; the picked result returns through
                    // setLinkedTickets.
                    fragment.notifyTicketsLinked(q.getListTicket())
                }
            }
            tickets.removeAllViews()
            for (id in q.getListTicket()) {
                tickets.addView(TextView(itemView.context).apply {
                    text = IdUtils.shortId(id, 6)
                    // The short id is only for display; a tap passes the full id, and does nothing
                    // unless the activity implements AuditPresenter.
                    setOnClickListener { (fragment.activity as? AuditInfoFragment.AuditPresenter)?.onMapTicketClicked(id) }
                })
            }
            question = q
        }
    }

    inner class SignatureHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val name = view.findViewById<EditText>(R.id.audit_signature_item_name_editText)
        private val pad = view.findViewById<ImageView>(R.id.audit_signature_item_pad_imageView)
        private val clear = view.findViewById<TextView>(R.id.audit_signature_item_clear_textView)
        private val paint = Paint().apply { color = Color.BLACK; strokeWidth = 4f; isAntiAlias = true }
        private var signature: EDAuditSignature? = null
        /**
         * The previous touch point, updated on every event, so each move draws a segment from
         * where the last event ended.
         */
        private var lastX = 0f
        private var lastY = 0f

        init {
            name.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable) {
                    val current = signature ?: return
                    if (canEdit() && s.toString() != current.signatureName) {
                        current.signatureName = s.toString()
                        signed()
                    }
                }

                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            })
            pad.setOnTouchListener { _, event -> draw(event) }
            clear.setOnClickListener {
                if (canEdit()) {
                    signature?.bitmapSignatureImage = null
                    pad.setImageBitmap(null)
                    signed()
                }
            }
        }

        /**
         * The whole signature list is handed back to the fragment before saving, whichever
         * signature changed.
         */
        private fun signed() {
            fragment.setSignatures(signatures)
            changed()
        }

        /** Strokes drawn on the pad go into the signature's bitmap; lifting the pen signs. */
        private fun draw(event: MotionEvent): Boolean {
            // Returning false while unbound or read-only leaves the gesture unconsumed, so its
            // later events do not arrive here.
            val current = signature ?: return false
            if (!canEdit()) return false
            if (current.bitmapSignatureImage == null) {
                // The bitmap is created on first touch at the pad's current size, clamped to at
                // least 1 by 1 because createBitmap rejects zero dimensions, and filled white.
                current.bitmapSignatureImage = Bitmap.createBitmap(maxOf(pad.width, 1), maxOf(pad.height, 1), Bitmap.Config.ARGB_8888)
                    .apply { eraseColor(Color.WHITE) }
                pad.setImageBitmap(current.bitmapSignatureImage)
            }
            // A down event draws nothing but sets the start point through the updates below.
            when (event.action) {
                MotionEvent.ACTION_MOVE -> {
                    Canvas(current.bitmapSignatureImage).drawLine(lastX, lastY, event.x, event.y, paint)
                    pad.invalidate()
                }
                MotionEvent.ACTION_UP -> signed()
            }
            lastX = event.x
            lastY = event.y
            // Returning true keeps the move and up events of this gesture coming to the pad.
            return true
        }

        fun bind(s: EDAuditSignature) {
            // Cleared first so setText does not write the shown name back as an edit.
            signature = null
            name.setText(s.signatureName)
            name.isEnabled = canEdit()
            // A null bitmap clears the pad left by the previously bound signature.
            pad.setImageBitmap(s.bitmapSignatureImage)
            signature = s
        }
    }
}
