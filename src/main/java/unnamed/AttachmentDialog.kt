package unnamed

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import com.dradenia.edcontrols.R

/** Asks where an audit question's attachment comes from: the camera, the gallery or a document (argument "index": the question's). */
class AttachmentDialog : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val sources = arrayOf("camera", "gallery", "document")
        return AlertDialog.Builder(requireActivity())
            .setItems(R.array.audit_attachment_sources) { _, which ->
                (activity as? AuditSectionFragment.AuditActivityListener)?.onAttachmentSourceSelected(sources[which], requireArguments().getInt("index"))
            }
            .create()
    }
}
