/*
 * Shows the current project's template groups in a vertical list and passes the user's picks to a
 * listener. loadTemplateGroups shows a progress dialog and fetches the groups. On success, on the
 * UI thread, it builds a fresh adapter filled with the groups and hides the progress dialog. It
 * then subscribes to audit change messages, which update the check marks in that adapter. Group
 * and subgroup selections are passed to whatever TemplateSelectionListener was set through
 * setListener.
 */
package com.dradenia.auditgroup

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dradenia.edcontrols.R
import unnamed.AppConfig
import unnamed.AuditDocument
import unnamed.AuditGroupAdapter
import unnamed.AlertDialogHelper
import unnamed.DocumentRepository
import unnamed.FragmentLeftPanelTemplatesBinding
import unnamed.MapGroup
import unnamed.ResourceIds
import unnamed.SelectableSubGroup

class EDAuditTemplateGroupFragment : Fragment() {
    /**
     * Stays null until setListener is called; while it is null, selections are dropped without
     * notice.
     */
    private var listener: TemplateSelectionListener? = null


    interface TemplateSelectionListener {
        fun onTemplateGroupSelected(edTemplateGroup: MapGroup)
        fun onTemplateSubGroupSelected(edTemplateSubGroup: SelectableSubGroup)
    }


    /**
     * The fragment must be attached to an activity when this is called, because activity!! throws
     * otherwise.
     */
    fun loadTemplateGroups() {
        activity!!.runOnUiThread {
            AlertDialogHelper.get().restartProgress(activity!!, resources.getString(R.string.m_ldng_lding))
        }
        DocumentRepository.getInstance().fetchTemplateGroups(
            AppConfig.getInstance().session.projectId,
            true,
            object : DocumentRepository.QueryCallback {
                override fun onSuccess(result: Any) {
                    // The callback delivers the result untyped, so it is cast to the list of
                    // groups that the adapter expects.
                    val templateGroup = result as ArrayList<MapGroup>
                    this@EDAuditTemplateGroupFragment.activity?.runOnUiThread {
                        // The view may have been destroyed while the fetch ran. In that case only
                        // the progress dialog is dismissed, and no adapter is built and no
                        // observing starts.
                        if (this@EDAuditTemplateGroupFragment.view == null) {
                            AlertDialogHelper.get().dismissProgress()
                            return@runOnUiThread
                        }
                        this@EDAuditTemplateGroupFragment.getTemplateAdapter().setGroups(templateGroup)
                        AlertDialogHelper.get().dismissProgress()
                        // Observing starts only after a successful load, so change messages always
                        // find an adapter to update.
                        this@EDAuditTemplateGroupFragment.startObservingAudits()
                    }
                }

                // On failure the progress dialog is dismissed, the list is left unchanged and
                // audits are not observed.
                override fun onError(errorMessage: String) {
                    AlertDialogHelper.get().dismissProgress()
                }

            })
    }

    fun startObservingAudits() {
        DocumentRepository.getChangeNotifier().setListener(object : DocumentRepository.MessageCallback {
            override fun onMessage(auditId: String) {
                // Loads the audit named in the message to read its template, group and archive
                // state.
                val updatedAudit = AuditDocument(auditId).auditInfo
                // Messages that arrive after the fragment's view is destroyed are ignored.
                val adapter = view?.findViewById<RecyclerView>(ResourceIds.fragment_left_panel_template_recyclerView)?.adapter as? AuditGroupAdapter ?: return
                // The entry is checked only when the audit is not archived. For example, an
                // archived audit clears the check on its template and group pair.
                adapter.updateCheckState(updatedAudit.templateId, updatedAudit.groupId, !updatedAudit.isArchived)
            }
        })
    }

    /**
     * Needs a created view with an adapter already set by a successful load, or the !! and the
     * cast throw.
     */
    fun refreshTemplateList() {
        (view?.findViewById<RecyclerView>(ResourceIds.fragment_left_panel_template_recyclerView)!!.adapter as AuditGroupAdapter).refreshSelectedHeader()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = DataBindingUtil.inflate<FragmentLeftPanelTemplatesBinding>(inflater, R.layout.fragment_left_panel_templates, container, false)
        binding.recyclerView!!.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        return binding.root
    }

    /**
     * Each call builds a new adapter and puts it on the RecyclerView, replacing any earlier
     * adapter and its groups.
     */
    fun getTemplateAdapter(): AuditGroupAdapter {
        val auditGroupAdapter = AuditGroupAdapter(this)
        val recyclerView = view?.findViewById<RecyclerView>(ResourceIds.fragment_left_panel_template_recyclerView)!!
        recyclerView.adapter = auditGroupAdapter
        return auditGroupAdapter
    }

    fun setListener(listener: TemplateSelectionListener?) {
        this.listener = listener
    }

    fun onTemplateGroupSelected(edTemplateGroup: MapGroup) {
        listener?.onTemplateGroupSelected(edTemplateGroup)
    }

    fun onTemplateSubGroupSelected(edTemplateSubGroup: SelectableSubGroup) {
        listener?.onTemplateSubGroupSelected(edTemplateSubGroup)
    }
}
