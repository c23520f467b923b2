/*
 * Shows a file's change history in a RecyclerView, in reverse order of the details array. Each row
 * reads one JSONObject with author, time, changedProperties, newValues and oldValues, and shows
 * the author's contact label, the formatted time, and an action plus detail text. When more than
 * one property changed, the first of "added", "updated" or "replaced" found in newValues picks the
 * wording. In that case, file names come from the objects in versio whose id appears in newValues.
 * When exactly one property changed, its name (tags, archived or tile) picks the wording, and tag
 * changes are found by comparing sets of old and new values.
 */
package unnamed

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dradenia.edcontrols.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone
import org.json.JSONArray
import org.json.JSONObject

/**
 * versionId is compared with the ids in newValues. versio holds version objects with an id and
 * optional uploadedName and fileName, and an object's index plus one is used as its version
 * number.
 */
class VersionHistoryAdapter(private val details : JSONArray , private var versionId : String , private var versio : JSONArray) :
    RecyclerView.Adapter<VersionHistoryAdapter.VersionViewHolder>() {

    /**
     * Drops everything but ASCII letters, digits and spaces, so the JSON text ["tags"] of a
     * one-element array becomes tags.
     */
    val tagPattern = Regex("[^A-Za-z0-9 ]")
    /**
     * Also keeps commas (the backslash only escapes one), so ["a","b"] becomes a,b, ready to
     * split. Any other character inside a value is dropped as well.
     */
    val valuePattern = Regex("[^A-Za-z0-9 \\, ]")
    /**
     * Starts at 1 and is decremented on each bind of an "updated" row whose newValues contain
     * versionId.
     */
    var unreadCount = 1

    /**
     * Each position gets its own view type, so a recycled holder is only ever rebound to the same
     * position.
     */
    override fun getItemViewType(position : Int) : Int {
        return position
    }

    override fun onBindViewHolder(holder : VersionViewHolder , position : Int) {

        // Reverse indexing: with 3 entries, position 0 reads index 2 and position 2 reads index 0.
        val detail = details[details.length() - 1 - position] as JSONObject
        // JSONObject.get throws JSONException for a missing key, so every entry needs author, time
        // and the three arrays.
        holder.actorView.text = TicketRepository.getInstance().getContactLabel(detail["author"].toString())

        // parseDate throws on a time in any other format, and the exception leaves this bind.
        val date = parseDate(detail["time"].toString())
        holder.modifiedDateView.text = AppUtils.getInstance().formatDate(date)

        // A value that is not a JSONArray makes these casts throw ClassCastException.
        val versionDetails = detail["changedProperties"] as JSONArray
        val newValues = detail["newValues"] as JSONArray
        val oldValues = detail["oldValues"] as JSONArray

        // Several properties changed. The first marker string found in newValues decides the row,
        // and each branch ends the scan with break.
        if (versionDetails.length() > 1){

            for (index in 0 until newValues.length()){
                val parameter = newValues.getString(index)
                if (parameter == "added") {

                    var flag = 0
                    for (valueIndex in 0 until newValues.length()){
                        if (newValues.getString(valueIndex) == versionId ){
                            flag = 1
                        }
                    }

                    // Every version whose id appears in newValues overwrites both texts, so the
                    // last match in versio wins.
                    for (i in 0 until versio.length()){
                        val file = versio.getJSONObject(i)
                        val id = file.getString("id")
                        for (j in 0 until newValues.length()){
                            if (id == newValues.getString(j)){
                                holder.actionView.setText(R.string.m_lbl_uploaded)
                                if (file.has("uploadedName")){
                                    // uploadedName is preferred, and the text "null" counts as no
                                    // name. fileName is the fallback, then the unknown-file label.
                                    if (file.getString("uploadedName") == null || file.getString("uploadedName") == "null"){
                                        if (!file.has("fileName") || file.getString("fileName") == null || file.getString("fileName") == "null"){
                                            holder.versionDetailsView.setText(R.string.m_lbl_unknown_file)
                                        }
                                        else {
                                            holder.versionDetailsView.setText(file.getString("fileName"))
                                        }
                                    }
                                    else {
                                        holder.versionDetailsView.setText(file.getString("uploadedName"))
                                    }
                                } else{
                                    if (file.has("fileName")){
                                        holder.versionDetailsView.setText(file.getString("fileName"))
                                    } else{
                                        holder.versionDetailsView.setText(R.string.m_lbl_unknown_file)
                                    }
                                }
                            }
                        }
                    }
                    break
                }
                else if (parameter == "updated") {

                    var flag = 0
                    for (valueIndex in 0 until newValues.length()){
                        if (newValues.getString(valueIndex) == versionId ){
                            flag = 1
                        }
                    }

                    // unreadCount drops by one only when versionId is among newValues.
                    if (flag == 1){
                        unreadCount --
                    }

                    for (i in 0 until versio.length()){
                        val file = versio.getJSONObject(i)
                        val id = file.getString("id")
                        for (j in 0 until newValues.length()){
                            if (id == newValues.getString(j)){
                                holder.actionView.setText(R.string.m_lbl_uploaded)
                                if (file.has("uploadedName")){
                                    // Unlike the added case, a missing or "null" uploadedName
                                    // shows the unknown-file label without trying fileName.
                                    if (file.getString("uploadedName") == null || file.getString("uploadedName") == "null"){
                                        holder.versionDetailsView.setText(R.string.m_lbl_unknown_file)
                                    }
                                    else {
                                        holder.versionDetailsView.setText(file.getString("uploadedName"))
                                    }
                                } else{
                                    holder.versionDetailsView.setText(R.string.m_lbl_unknown_file)
                                }
                            }
                        }
                    }
                    break
                }
                else if (parameter == "replaced") {

                    for (i in 0 until versio.length()){
                        val file = versio.getJSONObject(i)
                        val id = file.getString("id")
                        for (j in 0 until newValues.length()){
                            if (id == newValues.getString(j)){

                                // The matched version that is versionId names the restored file in
                                // actionView and marks the detail text as the current version.
                                if (newValues.getString(j) == versionId){
                                    val version = (i + 1).toString()

                                    val restore = AppContext.instance.resources.getString(R.string.m_lbl_restore_file_version)
                                    val restored = AppContext.instance.resources.getString(R.string.m_lbl_restore_file)
                                    val fileName = AppContext.instance.resources.getString(R.string.m_lbl_unknown_file)

                                    // Any exception is swallowed, for example getString throwing
                                    // for a missing uploadedName key. The holder then keeps
                                    // whatever text it had.
                                    try {
                                        if (file.getString("uploadedName") == null || file.getString("uploadedName") == "null"){
                                            // Without an uploadedName, only version 1 (index 0)
                                            // uses fileName, and a "null" fileName sets no text.
                                            // Later versions get a literal text instead of a
                                            // resource.
                                            if (version.toInt() == 1){
                                                if (file.getString("fileName") == null || file.getString("fileName") == "null"){

                                                } else {
                                                    holder.actionView.setText(restored + " " + file.getString("fileName").toString() + " ")
                                                }
                                            } else {
                                                holder.actionView.setText("Restored : unknown file name ")
                                            }
                                        }
                                        else {
                                            holder.actionView.setText(restored + " " + file.getString("uploadedName").toString() + " ")
                                        }
                                        holder.versionDetailsView.setText(R.string.m_lbl_current_version)
                                    } catch (e : Exception){

                                    }

                                } else{
                                    // Other matched versions get the restore label, plus the
                                    // uploadedName. Only version 1 falls back to fileName, and any
                                    // other version without a name shows the unknown-file label.
                                    holder.actionView.setText(R.string.m_lbl_restore_file)
                                    if (file.has("uploadedName")){
                                        if (file.getString("uploadedName") == null || file.getString("uploadedName") == "null"){
                                            var version = i + 1
                                            if (version == 1){
                                                holder.versionDetailsView.setText(file.getString("fileName"))
                                            } else {
                                                holder.versionDetailsView.setText(R.string.m_lbl_unknown_file)
                                            }
                                        }
                                        else {
                                            holder.versionDetailsView.setText(file.getString("uploadedName"))
                                        }
                                    } else{
                                        holder.versionDetailsView.setText(R.string.m_lbl_unknown_file)
                                    }
                                }
                            }
                        }
                    }
                    break
                }
            }
        }

        else if (versionDetails.length() == 1){
            // Exactly one property changed, and its name stripped by tagPattern selects the
            // wording.
            var changes = versionDetails.toString()
            var removedChars = tagPattern.replace(changes, "")
        var newValue = newValues.toString()
            var new = valuePattern.replace(newValue, "")

        var oldValue = oldValues.toString()
            var old = valuePattern.replace(oldValue, "")

        // Example: oldValues ["a","b"] and newValues ["a","b","c"] give old a,b and new a,b,c, so
        // oldSet is {a,b} and newSet is {a,b,c}. An empty array flattens to "", which splits into
        // the single element "".
        var oldDetails = old.split(",").toTypedArray()
        var newDetails = new.split(",").toTypedArray()

        var added : ArrayList<String> = ArrayList()
        var removed : ArrayList<String> = ArrayList()
        var oldSet : MutableSet<String> =  HashSet(oldDetails.size)
        var newSet : MutableSet<String> =  HashSet(newDetails.size)

        for (i in oldDetails.indices){
            added.add(oldDetails[i])
            oldSet.add(oldDetails[i])
        }
        for (i in newDetails.indices){
            newSet.add(newDetails[i])
        }

        // Branch order matters: an empty old value means every new tag is added, before any set
        // comparison.
        if (removedChars == "tags"){

            if (old.isEmpty()){
                holder.versionDetailsView.setText(new)
                holder.versionDetailsView.setTextColor(Color.parseColor("#A0A0A0"))
                holder.actionView.setText(R.string.m_lbl_added_tag)
            }
            else if ((newSet - oldSet).isEmpty()){
                var set : Set<String> = oldSet
                set = set - newSet
                var removedString = valuePattern.replace(set.toString(), "")

                holder.actionView.setText(R.string.m_lbl_removed_tag)
                holder.versionDetailsView.setTextColor(Color.parseColor("#A0A0A0"))
                holder.versionDetailsView.setText(removedString)
            }
            else if (new.isEmpty()){
                holder.actionView.setText(R.string.m_lbl_removed_tag)
                holder.versionDetailsView.setText(old)
                holder.versionDetailsView.setTextColor(Color.parseColor("#A0A0A0"))
            }
            else if (!(newSet - oldSet).isEmpty()){
                var addedString = valuePattern.replace((newSet - oldSet).toString(), "")

                holder.actionView.setText(R.string.m_lbl_added_tag)
                holder.versionDetailsView.setText(addedString)
                holder.versionDetailsView.setTextColor(Color.parseColor("#A0A0A0"))
            }
        }
        else if (removedChars == "archived"){
            // A JSON null old value flattens from [null] to null and reads as archiving. Any other
            // old value reads as de-archiving.
            if (old == "null"){
                holder.actionView.setText(R.string.m_lbl_archive_file)
            } else{
                holder.actionView.setText(R.string.m_lbl_dearchive_file)
            }
        }
        else if (removedChars == "tile"){
            holder.actionView.setText(R.string.m_lbl_convert_file_drawing)
        }
    }
}

    /**
     * One row per entry in details.
     */
    override fun getItemCount() : Int {
        return details.length()
    }

    override fun onCreateViewHolder(parent : ViewGroup , viewType : Int) : VersionViewHolder {
        val view : View = LayoutInflater.from(parent.context).inflate(R.layout.filedetails_bottom_item, parent, false)
        return VersionViewHolder(view)
    }

    fun parseDate(lastModified : String) : Date {
        // The pattern treats Z as a literal and the time is read in UTC; parse throws on other
        // formats.
        val format : SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
        format.timeZone = TimeZone.getTimeZone("UTC")
        return format.parse(lastModified)
    }

    /**
     * Looks up the four row views once per holder, so each bind only sets text.
     */
    class VersionViewHolder(itemView : View) : RecyclerView.ViewHolder(itemView) {
        val actorView : TextView = itemView.findViewById(R.id.actor)
        val modifiedDateView : TextView = itemView.findViewById(R.id.textview_modefied_date)
        val versionDetailsView : TextView = itemView.findViewById(R.id.textviewVersionDetails)
        val actionView : TextView = itemView.findViewById(R.id.action)
    }
}
