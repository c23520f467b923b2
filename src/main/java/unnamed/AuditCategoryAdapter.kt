/*
 * Shows audit categories as collapsible header rows in a RecyclerView, each followed, when open,
 * by read-only rows for its questions. The flat items list is all the adapter draws. A closed
 * category keeps its question rows in its own children list. Opening it splices them into items
 * right after the header and sets children to null, and closing moves them back. setCategories
 * loads the data and opens the first category, while taps on a header's drop-down icon go through
 * toggleCategory, which first closes another open category. Each question row shows only the
 * answer widget that fits its answer type.
 */
package unnamed

import android.view.LayoutInflater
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

/**
 * The fragment passed as context is used only to reach resources for colours and drawables.
 */
class AuditCategoryAdapter internal constructor(
    private var context: TemplateAuditsFragment
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Header row. Each bind sets item so toggleCategory can find the row's current position in
     * items. The findViewById results are cast to non-null types, so a layout missing one of these
     * ids fails when the holder is created.
     */
    inner class CategoryViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var item: AuditListItem? = null
        var categoryNameView =
            itemView.findViewById<TextView>(
                ResourceIds.audit_category_header_textView_categoryName
            ) as TextView
        var duplicateIcon =
            itemView.findViewById<ImageView>(
                ResourceIds.audit_category_header_duplicateCategory_imageView
            ) as ImageView
        var naTextView =
            itemView.findViewById<TextView>(
                ResourceIds.audit_category_header_textView_NA
            ) as TextView
        var dropDownIcon =
            itemView.findViewById<ImageView>(
                ResourceIds.audit_category_header_imageView_dropDown
            ) as ImageView

        /**
         * The N/A label and the duplicate icon only show state, so they are disabled.
         */
        init {
            naTextView.isEnabled = false
            duplicateIcon.isEnabled = false
        }
    }

    /**
     * Question row holding a widget for every answer type; bindQuestionAnswer shows the one that
     * matches and hides most of the rest.
     */
    inner class QuestionViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val unansweredHighlight =
            itemView.findViewById<View>(
                ResourceIds.audit_question_layout_unanswered_question_highlight
            ) as View
        var questionText =
            itemView.findViewById<EditText>(
                ResourceIds.audit_question_layout_textView_question
            ) as EditText
        val yesNoNaContainer =
            itemView.findViewById<LinearLayout>(
                ResourceIds.audit_question_layout_yesNoNaTypeAnswerOption_container_layout
            ) as LinearLayout
        val yesOptionView =
            itemView.findViewById<TextView>(
                ResourceIds.audit_question_layout_answerOptionYes_textView
            ) as TextView
        val noOptionView =
            itemView.findViewById<TextView>(
                ResourceIds.audit_question_layout_answerOptionNo_textView
            ) as TextView
        val naOptionView =
            itemView.findViewById<TextView>(
                ResourceIds.audit_question_layout_answerOptionNa_textView
            ) as TextView
        val freeTextEdit =
            itemView.findViewById<EditText>(
                ResourceIds.audit_question_layout_freeTextTypeAnswerOptionOrDescription_editText
            ) as EditText
        val multipleChoiceList =
            itemView.findViewById<RecyclerView>(
                ResourceIds.audit_question_layout_multipleChoiceTypeAnswerOption_recyclerView
            ) as RecyclerView
        val selectedChoicesText =
            itemView.findViewById<TextView>(
                ResourceIds.audit_question_layout_selectedMultipleChoiceAnswers_textView
            ) as TextView
        val dateText =
            itemView.findViewById<TextView>(
                ResourceIds.audit_question_layout_dateTypeAnswerOption_textView
            ) as TextView
        val numericEdit =
            itemView.findViewById<EditText>(
                ResourceIds.audit_question_layout_numericTypeAnswerOption_editText
            ) as EditText
        /**
         * Every answer widget is disabled, so answers are shown but cannot be changed from this
         * list. The highlight starts hidden and nothing in this adapter shows it again.
         */
        init {
            unansweredHighlight.visibility = View.GONE

            yesOptionView.isEnabled = false
            noOptionView.isEnabled = false
            naOptionView.isEnabled = false

            freeTextEdit.isEnabled = false

            dateText.isEnabled = false

            numericEdit.isEnabled = false
        }
    }

    /**
     * These are the values returned by getItemViewType; onCreateViewHolder treats any value other
     * than CATEGORY_TYPE as a question row.
     */
    object ViewTypes {
        val CATEGORY_TYPE = 1
        val QUESTION_TYPE = 2
    }

    /**
     * One row of the flat list: category is set only for headers and question only for question
     * rows, so reading the other lateinit field throws.
     */
    class AuditListItem {
        lateinit var category: EDAuditCategory
        lateinit var question: EDAuditQuestion
        /**
         * For question rows, true hides the multiple-choice list when bound; both construction and
         * expanding set it to true.
         */
        var expanded: Boolean = false
        /**
         * For a header, non-null means closed with its questions held here, and null means they
         * sit in items right after the header. Question rows never set it, so it stays null for
         * them.
         */
        var children: MutableList<AuditListItem>? = null
        val viewType: Int

        constructor(viewType: Int, edAuditCategory: EDAuditCategory) {
            this.viewType = viewType
            this.category = edAuditCategory
        }

        constructor(viewType: Int, edAuditQuestion: EDAuditQuestion, expanded: Boolean,
                    children: Boolean) {
            this.viewType = viewType
            this.question = edAuditQuestion
            this.expanded = expanded
        }
    }

    /**
     * The flat list the RecyclerView draws, in display order: headers, each followed by its
     * questions only while that header is open.
     */
    val items: MutableList<AuditListItem> = ArrayList()

    /**
     * Rebuilds items with every category closed. Nothing is notified here, so a caller has to call
     * notifyDataSetChanged afterwards, as setCategories does.
     */
    fun replaceCategories(categoryList: ArrayList<EDAuditCategory>) {
        if(items.isNotEmpty()) {
            items.clear()
        }
        for(category in categoryList) {
            val item = AuditListItem(ViewTypes.CATEGORY_TYPE, category)
            // Questions go into children rather than items, so each category starts closed; a
            // category with no questions gets an empty list.
            item.children = ArrayList()
            for(question in category.listQuestions) {
                val question = AuditListItem(ViewTypes.QUESTION_TYPE,
                    question, true, false)
                item.children!!.add(question)
            }
            items.add(item)
        }
    }

    /**
     * Inflates the header layout for CATEGORY_TYPE and the question layout for every other type.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        var view: View?
        if (viewType == ViewTypes.CATEGORY_TYPE) {
            view = inflater.inflate(R.layout.audit_category_header, parent, false)
        } else {
            view = inflater.inflate(R.layout.audit_question_layout, parent, false)
        }
        return if (viewType == ViewTypes.CATEGORY_TYPE) {
            CategoryViewHolder(view)
        } else {
            QuestionViewHolder(view)
        }
    }

    override fun getItemViewType(position: Int): Int = items[position].viewType

    override fun getItemCount(): Int = items.size

    /**
     * Opens the header at position by inserting its children right after it. An out-of-range
     * position, or a row whose children are already null, throws inside the try before items is
     * touched, and the exception is swallowed. An empty category list passed to setCategories ends
     * here.
     */
    fun expandCategory(position: Int) {
            try {
                // Add any children it has.
                val item = items[position]
                // Example: a header at 2 with three questions inserts them at 3, 4 and 5, leaving
                // i at 6, so the insert notice covers 6 - 2 - 1 = 3 rows from index 3.
                var i = position + 1
                val endIndex = i
                for (t in item.children!!) {
                    items.add(i++, t)
                }
                item.children = null
                // The header itself is refreshed so its drop-down icon is rebound to match the new
                // open state.
                notifyItemChanged(position)
                notifyItemRangeInserted(endIndex, i - position - 1)
            } catch (e: Exception) {
            }
    }

    // Collapses the first expanded category by moving its questions back into its children.
    fun collapseOthers() {
        // Open headers have null children, and so do question rows. An open header always comes
        // before its own questions, so the first null found is an open header. When all are
        // closed, items holds only headers and nothing changes.
        for(item in items) {
            if (item.children == null) {
                val pos = items.indexOf(item)
                item.children = ArrayList()
                var i = pos + 1
                var iMAX = 0
                // Moves rows after the header back into children until the next header or the end
                // of the list. Removing at i shifts the next row into i, so i never advances.
                loop@ while (items.size > i) {
                    val child = items[i]
                    when(child.viewType) {
                        ViewTypes.QUESTION_TYPE -> {
                            item.children!!.add(items.removeAt(i))
                            iMAX += 1
                        }
                        else -> {
                            break@loop
                        }
                    }
                }
                // i is still pos + 1 here, the first removed index, and iMAX counts the rows
                // moved.
                notifyItemRangeRemoved(i, iMAX)
                // Returning at once stops the for-loop before its iterator steps over the list
                // just changed, and limits the work to one category.
                return
            }
        }
    }


    /**
     * Binds a header's name, icons and click handler, or a question's text and answer widgets.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        when (getItemViewType(position)) {
            ViewTypes.CATEGORY_TYPE -> {
                val catHolder = holder as CategoryViewHolder
                catHolder.item = item
                catHolder.categoryNameView.text = item.category.categoryName
                // The N/A label appears only when every question in the category is of the
                // yes/no/N-A type.
                catHolder.naTextView.visibility =
                    if(isYesNoNaCategory(item.category)) View.VISIBLE else View.GONE
                catHolder.duplicateIcon.visibility =
                    if(item.category.isDuplicateCategory) View.VISIBLE else View.GONE
                // Null children (open) picks audit_category_expand; non-null (closed) picks
                // audit_category_collapse.
                catHolder.dropDownIcon.setImageResource(
                    if(item.children == null) R.drawable.audit_category_expand
                    else R.drawable.audit_category_collapse
                )


                // The listener is replaced on each bind and captures this bind's item, so a
                // recycled holder toggles the row it now shows.
                catHolder.dropDownIcon.setOnClickListener {
                    toggleCategory(catHolder, item)
                }
            }
            ViewTypes.QUESTION_TYPE -> {
                val questionHolder = holder as QuestionViewHolder
                questionHolder.questionText.setText(item.question.questionName)
                // The description is set in the free-text field whatever the answer type.
                questionHolder.freeTextEdit.setText(item.question.description.toString())

                bindQuestionAnswer(questionHolder, position)

                // This runs after bindQuestionAnswer and so overrides its choice for the list:
                // rows marked expanded hide it and others show it.
                questionHolder.multipleChoiceList.visibility = if(item.expanded) View.GONE else View.VISIBLE
            }
        }
    }

    /**
     * Opens or closes the tapped header. It finds the header through holder.item, so the position
     * reflects any rows inserted or removed since the holder was bound.
     */
    fun toggleCategory(holder: CategoryViewHolder, item: AuditListItem) {
        // Null children means the header is open, so this branch closes it with the same loop as
        // collapseOthers.
        if (item.children == null) { // Collapse
            val pos = items.indexOf(holder.item)
            item.children = ArrayList()
            var i = pos + 1
            var iMAX = 0
            loop@ while (items.size > i) {
                val child = items[i]
                when(child.viewType) {
                    ViewTypes.QUESTION_TYPE -> {
                        item.children!!.add(items.removeAt(i))
                        iMAX += 1
                    }
                    else -> {
                        break@loop
                    }
                }
            }
            notifyItemRangeRemoved(i, iMAX)
            // After the range notice, this rebinds every row, which also refreshes the header's
            // icon.
            notifyDataSetChanged()
        } else { // Expand
            // Closing another open category first keeps a single one open. It can shift rows, so
            // the position is looked up only afterwards.
            collapseOthers()
            // If an earlier category just closed, this header has moved up by that category's
            // question count.
            val pos = items.indexOf(holder.item)
            var i = pos + 1
            val endPos = i
            for (t in item.children!!) {
                items.add(i++, t)
                // Marking each question expanded makes onBindViewHolder hide its multiple-choice
                // list.
                t.expanded = true
            }
            item.children = null
            // Example: a header at 4 with two questions inserts them at 5 and 6, and i ends at 7,
            // so the notice covers 7 - 4 - 1 = 2 rows from 5.
            notifyItemRangeInserted(endPos, i - pos - 1)
            notifyDataSetChanged()
        }
    }

    /**
     * Loads a fresh list, redraws everything, then opens the first category. An empty list leaves
     * nothing open because expandCategory swallows the failure.
     */
    fun setCategories(categoryList: ArrayList<EDAuditCategory>) {
        replaceCategories(categoryList)
        notifyDataSetChanged()
        this.expandCategory(0)
    }

    /**
     * True only when every question's answerType is "yesnona"; a category with no questions also
     * returns true, since the loop never runs.
     */
    fun isYesNoNaCategory(category: EDAuditCategory): Boolean {
        for (question in category.getListQuestions()) {
            if(question.answerType != "yesnona") {
                return false
            }
        }
        return true
    }

    /**
     * Shows the widget for the question's answer type and hides others; a type matching none of
     * the five branches changes no visibility.
     */
    fun bindQuestionAnswer(holder: QuestionViewHolder, position: Int) {
        val question = items[position].question
        val answerType = question.answerType

        when(answerType) {

            "yesnona" -> {
                holder.selectedChoicesText.visibility = View.GONE
                holder.multipleChoiceList.visibility = View.GONE
                holder.selectedChoicesText.visibility = View.GONE
                holder.dateText.visibility = View.GONE
                holder.numericEdit.visibility = View.GONE
                holder.yesNoNaContainer.visibility = View.VISIBLE

                // With no answer yet, the "yesnona" string falls into the else branch of
                // styleAnswerButtons, so all three options look unselected.
                if(question.listAnswer.isEmpty()) {
                    styleAnswerButtons(holder,
                        "yesnona"
                    )
                }
                else {
                    // Only the first answer decides the styling, and its toString must be exactly
                    // "YES", "NO" or "N/A" to highlight an option.
                    styleAnswerButtons(holder, question.listAnswer[0].toString() )
                }
            }

            "date" -> {

                holder.freeTextEdit.visibility = View.GONE
                holder.selectedChoicesText.visibility = View.GONE
                holder.yesNoNaContainer.visibility = View.GONE
                holder.multipleChoiceList.visibility = View.GONE
                holder.numericEdit.visibility = View.GONE
                holder.dateText.visibility = View.VISIBLE
            }

            "numeric" -> {

                holder.freeTextEdit.visibility = View.GONE
                holder.selectedChoicesText.visibility = View.GONE
                holder.yesNoNaContainer.visibility = View.GONE
                holder.multipleChoiceList.visibility = View.GONE
                holder.dateText.visibility = View.GONE
                holder.numericEdit.visibility = View.VISIBLE
            }

            "multiplechoice" -> {

                holder.selectedChoicesText.visibility = View.VISIBLE
                holder.multipleChoiceList.visibility = View.GONE
                holder.yesNoNaContainer.visibility = View.GONE
                // An empty answer list shows an empty label in a different colour from a filled
                // one.
                if(question.listAnswer.isEmpty()) {
                    holder.selectedChoicesText.text = ""
                    holder.selectedChoicesText.setTextColor(
                        context.resources.getColor(
                            R.color.show_all_tickets_text_color
                        )
                    )
                }
                else {
                    // All selected answers are shown, separated by ", ".
                    holder.selectedChoicesText.text = question.listAnswer.joinToString(", ")
                    holder.selectedChoicesText.setTextColor(
                        context.resources.getColor(
                            R.color.dialog_cancel_text_color
                        )
                    )
                }
                holder.dateText.visibility = View.GONE
                holder.numericEdit.visibility = View.GONE
            }

            "freetext" -> {
                holder.freeTextEdit.visibility = View.VISIBLE
                holder.selectedChoicesText.visibility = View.GONE
                holder.yesNoNaContainer.visibility = View.GONE
                holder.multipleChoiceList.visibility = View.GONE

                holder.selectedChoicesText.visibility = View.GONE
                holder.dateText.visibility = View.GONE
                holder.numericEdit.visibility = View.GONE
            }
        }
    }

    /**
     * Highlights the option named by answer with a solid colour and white text, and gives the
     * other two a drawable background and tool-bar-coloured text. Matching is exact and
     * case-sensitive.
     */
    fun styleAnswerButtons(holder: QuestionViewHolder, answer: String) {
        when(answer) {
            "YES" -> {
                holder.yesOptionView.setBackgroundColor(
                    context.resources.getColor(
                        R.color.audit_yes_selected_txt_color
                    )
                )
                holder.yesOptionView.setTextColor(
                    context.resources.getColor(
                        R.color.white
                    )
                )
                holder.noOptionView.background = context.resources.getDrawable(
                    R.drawable.audit_rectangle_bg
                )
                holder.noOptionView.setTextColor(
                    context.resources.getColor(
                        R.color.tool_bar_color
                    )
                )
                holder.naOptionView.background = context.resources.getDrawable(
                    R.drawable.audit_ans_des_rectangle
                )
                holder.naOptionView.setTextColor(
                    context.resources.getColor(
                        R.color.tool_bar_color
                    )
                )
            }

            "NO" -> {
                holder.yesOptionView.background = context.resources.getDrawable(
                    R.drawable.audit_ans_des_rectangle
                )
                holder.yesOptionView.setTextColor(
                    context.resources.getColor(
                        R.color.tool_bar_color
                    )
                )
                holder.noOptionView.setBackgroundColor(
                    context.resources.getColor(
                        R.color.audit_no_selected_txt_color
                    )
                )
                holder.noOptionView.setTextColor(
                    context.resources.getColor(
                        R.color.white
                    )
                )
                holder.naOptionView.background = context.resources.getDrawable(
                    R.drawable.audit_rectangle_bg
                )
                holder.naOptionView.setTextColor(
                    context.resources.getColor(
                        R.color.tool_bar_color
                    )
                )
            }

            "N/A" -> {
                holder.yesOptionView.background = context.resources.getDrawable(
                    R.drawable.audit_ans_des_rectangle
                )
                holder.yesOptionView.setTextColor(
                    context.resources.getColor(
                        R.color.tool_bar_color
                    )
                )
                holder.noOptionView.background = context.resources.getDrawable(
                    R.drawable.audit_rectangle_bg
                )
                holder.noOptionView.setTextColor(
                    context.resources.getColor(
                        R.color.tool_bar_color
                    )
                )
                holder.naOptionView.setBackgroundColor(
                    context.resources.getColor(
                        R.color.audit_na_selected_txt_color
                    )
                )
                holder.naOptionView.setTextColor(
                    context.resources.getColor(
                        R.color.white
                    )
                )
            }
            else -> {
                // This branch is reached with no answer and with any unrecognised value, and gives
                // every option the same audit_rectangle_bg drawable.
                holder.yesOptionView.background = context.resources.getDrawable(
                    R.drawable.audit_rectangle_bg
                )
                holder.yesOptionView.setTextColor(
                    context.resources.getColor(
                        R.color.tool_bar_color
                    )
                )
                holder.noOptionView.background = context.resources.getDrawable(
                    R.drawable.audit_rectangle_bg
                )
                holder.noOptionView.setTextColor(
                    context.resources.getColor(
                        R.color.tool_bar_color
                    )
                )
                holder.naOptionView.background = context.resources.getDrawable(
                    R.drawable.audit_rectangle_bg
                )
                holder.naOptionView.setTextColor(
                    context.resources.getColor(
                        R.color.tool_bar_color
                    )
                )
            }
        }
    }
}
