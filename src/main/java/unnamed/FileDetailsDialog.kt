package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dradenia.edcontrols.R
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import org.json.JSONArray

/** The bottom sheet of a viewed file: its history, newest first, against its versions. */
class FileDetailsDialog(private val details: JSONArray, private val versionId: String, private val versions: JSONArray) :
    BottomSheetDialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the dialog attaches the returned view itself.
        val view = inflater.inflate(R.layout.file_details_bottom_sheet, container, false)
        // Fails at once if the layout has no history list.
        val history = view.findViewById<RecyclerView>(R.id.file_details_history)!!
        history.layoutManager = LinearLayoutManager(context)
        // details, versionId and versions are passed to the adapter unchanged.
        history.adapter = VersionHistoryAdapter(details, versionId, versions)
        return view
    }
}
