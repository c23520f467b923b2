/*
 * Shows audits that a TaskLoader fetches page by page, with sort and filter taken from the host's
 * AuditsCallback. setupViews creates the loader, sets a result callback that switches to the UI
 * thread, and starts the first fetch in a background FetchAuditsTask; scrolling starts another
 * fetch whenever the loader reports idle. The first result builds the adapter and later results
 * are appended to it, with the count label, list and empty message updated each time. reloadAudits
 * empties the adapter and refreshes the loader with the current sort and filter.
 */
package unnamed

import android.content.Intent
import android.content.res.Configuration
import android.os.AsyncTask
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dradenia.customviews.swipeview.EDSwipeMenuRecyclerview
import com.dradenia.edcontrols.R

/**
 * Shows a paged list of audits; the scroll listener asks the model for the next page and every
 * later load result is added to the adapter.
 */
class AuditsFragment : Fragment() {

    /**
     * Stays null until the first result arrives; once it is non-null, later results go to
     * addItems.
     */
    private var adapter : AuditListAdapter? = null
    var listener : AuditsCallback? = null
    private var auditsModel : TaskLoader? = null


    fun isLastPage() : Boolean {
        // Asserts that the loader exists, so this must not be called before setupViews has run.
        return auditsModel!!.isLastPage()
    }

    fun selectAudit(auditId : String, auditTitle : String) = listener?.onAuditSelected(auditId,auditTitle)

    fun onAuditClicked(auditId : String) {
        System.out.println("Audit is clicked ... $auditId")

        listener?.openAudit(auditId)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // Re-Draw Tables
        if (adapter != null) {
            adapter?.notifyDataSetChanged()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_audits, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews(view)

    }

    fun reloadAudits() {

        // Clear the table
        adapter?.clearItems()

        // The cast throws if there is no listener or no sort; otherwise a copy built from
        // descending and sortField is handed to the loader.
        var na = listener?.getAuditSort() as AuditSort

        auditsModel?.setSort(AuditSort(na.descending, na.sortField))

        auditsModel?.criteria = listener?.getAuditFilter()
        // refresh runs on the calling thread rather than through FetchAuditsTask; the cleared
        // adapter is still non-null, so its results are appended.
        auditsModel?.refresh()
    }


    /**
     * requestCode and data are ignored, so every detail result reloads the whole list.
     */
    fun onAuditDetailResult(requestCode: Int, data: Intent?) {
        // Refresh the audit list
        reloadAudits()
    }

    fun setupViews(view: View) {
        val noAuditsText = view.findViewById<TextView>(R.id.fragment_audits_textView_no_audits)
        val dataText = view.findViewById<TextView>(R.id.textView_ToatlAuditCount)

        auditsModel = TaskLoader()
        val auditsRecyclerView = view.findViewById(R.id.fragment_audits_recyclerView) as EDSwipeMenuRecyclerview
        auditsRecyclerView.layoutManager = LinearLayoutManager(context)
        auditsRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // onScrolled fires on every scroll step; a task is started only while the loader
                // reports idle.
                if (auditsModel?.isIdle()!!) {
                    FetchAuditsTask().execute()
                }
            }
        })
        auditsModel?.callback = {results : ArrayList<*>, errorString : String ->
            activity?.runOnUiThread {
                try {
                    if (adapter == null) {
                        // The first result builds the adapter; later pages are added to it.
                        adapter = AuditListAdapter(this, results as ArrayList<AuditDocument>)
                        auditsRecyclerView.adapter = adapter

                        // For example, a first page of 150 audits shows 150 followed by the audits
                        // label.
                        if (results!!.size >0) {
                            dataText.visibility = View.VISIBLE
                            dataText.text = "" + results!!.size + " " + context?.resources?.getString(R.string.m_lbl_audts)
                        } else {
                            dataText.visibility = View.GONE
                        }

                    } else {

                        // Later pages are added, and the label counts every audit in the adapter,
                        // not just this page.
                        adapter?.addItems(results as ArrayList<AuditDocument>)

                        if (adapter!!.auditCount >0) {
                            dataText.visibility = View.VISIBLE
                            dataText.text = "" + adapter!!.auditCount + " " + context?.resources?.getString(R.string.m_lbl_audts)
                        } else {
                            dataText.visibility = View.GONE
                        }
                    }

                    // This last check settles visibility: an empty adapter hides the list and the
                    // label and shows the no-audits text; otherwise the label is rebuilt from
                    // auditCount.
                    if (adapter?.isEmpty as Boolean) {
                        auditsRecyclerView.visibility = View.GONE
                        dataText.visibility = View.GONE
                        noAuditsText.visibility = View.VISIBLE
                    } else {
                        auditsRecyclerView.visibility = View.VISIBLE
                        dataText.visibility = View.VISIBLE
                        noAuditsText.visibility = View.GONE
                        if (adapter!!.auditCount >0) {
                            dataText.visibility = View.VISIBLE
                            dataText.text = "" + adapter!!.auditCount + " " + context?.resources?.getString(R.string.m_lbl_audts)
                        } else {
                            dataText.visibility = View.GONE
                        }
                    }
                } catch (e: Exception) {
                    "auditListFetcher" + e.message
                }
            }
        }

        // Both casts share one try, so a failed sort cast also skips the filter, and the first
        // fetch still runs with whatever the loader already holds.
        try {
            auditsModel?.let {
                it.setSort(listener?.getAuditSort() as AuditSort)
            }
            auditsModel?.let {
                it.criteria = listener?.getAuditFilter() as AuditFilter
            }
        } catch (ex : Exception) {

        }


        FetchAuditsTask().execute()
    }

    interface AuditsCallback {
        fun onAuditSelected(id : String, title : String)
        fun openAudit(auditId: String)
        fun getAuditSort() :  AuditSort?
        fun getAuditFilter() :  AuditFilter?
    }

    inner class FetchAuditsTask : AsyncTask<Void, Void, Void>() {


        override fun doInBackground(vararg params: Void): Void? {
            // Runs loadNextPage off the main thread; results come back through the callback set in
            // setupViews.
            auditsModel?.loadNextPage()
            return null
        }
    }
}
