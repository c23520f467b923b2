/*
 * Shows an audit template's categories and questions in a swipe-menu recycler view, reading them
 * from a database document. onCreateView builds the list and its adapter, and onViewCreated then
 * tells listener the view is ready, the point at which displayTemplate can fill the adapter.
 * Called earlier, displayTemplate still loads the questions, but the result is dropped because
 * adapter is still null.
 */
package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.couchbase.lite.Document
import com.dradenia.customviews.swipeview.EDSwipeMenuRecyclerview
import com.dradenia.edcontrols.R
import com.dradenia.model.audits.EDAuditCategory
import com.dradenia.model.audits.EDAuditQuestion

class TemplateAuditsFragment : Fragment() {

	interface LoadedListener {
		fun onViewReady()
	}

	//listener on the view lifecycle of the fragment to start process on view created
	var listener: LoadedListener? = null
	var adapter: AuditCategoryAdapter? = null

	/**
	 * Loading runs synchronously on the calling thread before the categories reach the adapter.
	 */
	fun displayTemplate(templateInfo: TemplateRef) {
		val questions = loadQuestions(templateInfo)
		adapter?.setCategories(questions)
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		val view = inflater.inflate(R.layout.fragment_audits, null)
		setupRecyclerView(view)
		return view
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		// setupRecyclerView has already created adapter by now, so listener may call
		// displayTemplate from here.
		listener?.onViewReady()
	}

	fun setupRecyclerView(view: View?) {
		val recyclerView = view?.findViewById<EDSwipeMenuRecyclerview>(R.id.fragment_audits_recyclerView) as EDSwipeMenuRecyclerview
		recyclerView.setLayoutManager(LinearLayoutManager(context))
		adapter = AuditCategoryAdapter(this)
		recyclerView.setAdapter(adapter)
	}

	/**
	 * Builds one EDAuditCategory per entry of the document's "questions" array, each holding one
	 * EDAuditQuestion per entry of its own "questions" list. A missing document or property fails
	 * the casts and throws.
	 */
	fun loadQuestions(templateInfo: TemplateRef?): ArrayList<EDAuditCategory> {
		val categories = ArrayList<EDAuditCategory>()
		val document = DatabaseManager.instance.getExistingDocument(templateInfo?.documentId, DatabaseManager.instance.database2) as Document
		val questionsResume = document.run {
			currentRevision.getProperty("questions")
		} as ArrayList<HashMap<String, Any>>

		for(questionCategory: HashMap<String, Any> in questionsResume) {
			val auditCategory = EDAuditCategory()
			auditCategory.isNaSelected = false
			auditCategory.categoryName = questionCategory.get("categoryName").toString()

			//Check if it's a duplicate category
			try {
				// Only a NullPointerException is caught; in that case setDuplicateCategory is
				// never called.
				val settingsCategory = questionCategory.get("settings") as HashMap<String, Any>
				val bool = settingsCategory.get("duplicate") as Boolean
				auditCategory.setDuplicateCategory(bool)
			}catch (e: NullPointerException) {
				//No duplicate setting
			}

			val questions = questionCategory.get("questions") as List<HashMap<String, Any>> // get the questions object

			val questionsArray = ArrayList<EDAuditQuestion>()
			for(question: HashMap<String, Any> in questions) { // for each question
				val auditQuestion = EDAuditQuestion()
				// A missing key gives the text "null", because toString on a null value returns
				// "null".
				auditQuestion.questionName = question.get("question").toString()
				auditQuestion.description = question.get("description").toString()
				auditQuestion.listAnswer = ArrayList()

				var settings: HashMap<String, Any>? = null

				if(question.containsKey("settings")) {
					settings = question.get("settings") as HashMap<String, Any>
					// A missing "answertype" defaults to "yesnona", and a missing "ticketRequired"
					// leaves the ticket optional.
					auditQuestion.answerType = (if (settings.containsKey("answertype")) settings.get("answertype") else "yesnona") as String
					auditQuestion.setAddingTicketMandatory(if (settings.containsKey("ticketRequired")) settings.get("ticketRequired") as Boolean else false)
				} else {
					auditQuestion.answerType = "yesnona"
				}

				// Any unknown type, for example "rating", falls to the else branch, becomes
				// "yesnona" and marks the question as the default type.
				var isDefaultAnswerType = false
				when(auditQuestion.answerType) {

					"multiplechoice"-> {
						// settings cannot be null here, since "multiplechoice" can only come from
						// the settings map.
						auditQuestion.choice = settings!!.get("choice").toString()
						auditQuestion.listMultipleChoice = settings.get("answer") as MutableList<CharSequence>?
					}

					"freetext" -> { }

					else -> {
						isDefaultAnswerType = true
						auditQuestion.answerType = "yesnona"

					}
				}
				// This is set again for every question, so only the last one counts: questions
				// [yesnona, freetext] give false.
				auditCategory.isNotApplicable = isDefaultAnswerType

				questionsArray.add(auditQuestion)
			}
			auditCategory.listQuestions = questionsArray
			// Categories keep the order they have in the document.
			categories.add(auditCategory)
		}
		return categories
	}

}
