/*
 * Shows a file's history in a bottom sheet. onCreateView inflates the sheet, gives its history
 * list a vertical LinearLayoutManager, and builds a VersionHistoryAdapter from the "details" and
 * "versions" arguments parsed as JSON arrays, plus the "versionId" string.
 */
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

/** The bottom sheet of a viewed file: its history, newest first, against its versions (arguments "details", "versionId", "versions"). */
class FileDetailsDialog : BottomSheetDialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.file_details_bottom_sheet, container, false)
        val history = view.findViewById<RecyclerView>(R.id.file_details_history)!!
        history.layoutManager = LinearLayoutManager(context)
        val args = requireArguments()
        // Both JSONArray constructors throw JSONException when their argument is not a JSON array,
        // and !! throws when "versionId" is missing. The sheet therefore needs all three arguments
        // set before it is shown.
        history.adapter = VersionHistoryAdapter(JSONArray(args.getString("details")), args.getString("versionId")!!, JSONArray(args.getString("versions")))
        return view
    }
}
