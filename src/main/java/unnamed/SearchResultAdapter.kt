/*
 * Shows document items in a RecyclerView and lets the user narrow them by a case-insensitive name
 * match, open them, download them or delete their local copies. Every row is indexed by position
 * into filteredFiles, which the filter replaces and the click handlers, progress updates and
 * binding all read. Binding decides each row's state from a local file named by fileId and an
 * extension in the public Downloads folder, comparing its length with fileSize. Clicks and swipe
 * actions call back into EDFileSearchActivity to open, download or delete. Download progress comes
 * in through updateProgressForFile and is stored as a percentage, and binding shows the bar
 * whenever that value is nonzero.
 */
package unnamed

import android.app.Dialog
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chauthai.swipereveallayout.SwipeRevealLayout
import com.chauthai.swipereveallayout.ViewBinderHelper
import com.dradenia.edcontrols.R
import com.dradenia.projectdetail.edlibrary.EDFileSearchActivity
import java.io.File
import java.util.Locale

/**
 * originalFiles is the unfiltered source for every filter pass; when it is null the list starts
 * empty and any non-empty query also yields an empty list.
 */
class SearchResultAdapter(
    var searchFile: EDFileSearchActivity,
    val originalFiles: ArrayList<DocumentItem>?
) : RecyclerView.Adapter<SearchResultAdapter.DocumentViewHolder>(), Filterable {

    /**
     * Every position-based method reads this list, so positions handed out by the RecyclerView are
     * only valid against its current contents.
     */
    var filteredFiles: ArrayList<DocumentItem> = ArrayList()
    /**
     * Keeps each row's swipe open or closed state keyed by fileId, so a recycled view shows the
     * state of the item now bound to it rather than the previous one.
     */
    private var swipeManager: ViewBinderHelper = ViewBinderHelper()

    init {
        // Assigns the same list object, not a copy, so until the first filter result arrives both
        // properties refer to one list.
        filteredFiles = originalFiles ?: filteredFiles
    }

    override fun getItemCount(): Int {
        return filteredFiles.size
    }

    override fun getFilter(): Filter {
        return object : Filter() {
            override fun performFiltering(input: CharSequence?): FilterResults {
                // A null input becomes the text "null" here, so only an empty query restores the
                // full list.
                val text = input.toString()
                // Starts from the current list, so an empty query with a null originalFiles, or an
                // exception below, leaves the shown items unchanged.
                var result: ArrayList<DocumentItem> = filteredFiles

                if (text.isEmpty()) {
                    if (originalFiles != null) {
                        result = originalFiles
                    }
                } else {
                    try {
                        val filteredList = ArrayList<DocumentItem>()

                        originalFiles?.forEach { ticket ->
                            val documentTitle = ticket.fileName.toString()
                            // The title is trimmed and lowercased but the query is only
                            // lowercased; for example " Report.PDF " becomes "report.pdf" and
                            // matches "pdf" but not "pdf ". A null fileName becomes "null" and can
                            // match queries such as "nul".
                            if (documentTitle.trim().lowercase(Locale.ROOT)
                                    .contains(text.lowercase(Locale.ROOT))
                            ) {
                                filteredList.add(ticket)
                            }
                        }
                        result = filteredList
                    } catch (e: Exception) {
                        e.message
                    }
                }

                // The results carry the list chosen above, and publishResults assigns it to
                // filteredFiles on the main thread.
                val filterResults = FilterResults()
                filterResults.values = result
                return filterResults
            }

            override fun publishResults(input: CharSequence?, filterResults: FilterResults?) {
                try {
                    // If values is null the cast throws, the catch keeps the old list, and the
                    // list is still redrawn below.
                    filteredFiles = filterResults?.values as ArrayList<DocumentItem>

                    // Tells the activity whether at least one item matched, so it can switch
                    // between showing results and showing none.
                    if (filteredFiles.size > 0) {
                        searchFile.showSearchResults(true)
                    } else {
                        searchFile.showSearchResults(false)
                    }
                } catch (e: Exception) {
                    e.message
                }
                // Runs even when the cast failed, so the RecyclerView always redraws after a
                // filter pass.
                notifyDataSetChanged()
            }
        }
    }

    /**
     * For callers that changed item data themselves and need every row redrawn.
     */
    fun refresh() {
        notifyDataSetChanged()
    }

    /**
     * Inner class so the click handlers can read the adapter's filteredFiles and searchFile
     * directly.
     */
    inner class DocumentViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var swipelayout: SwipeRevealLayout = view.findViewById(R.id.swipelayout)
        var DocumentTitle: TextView = view.findViewById(R.id.document_title)
        var DocumentDetails: TextView = view.findViewById(R.id.document_details)
        var deleteText: TextView = view.findViewById(R.id.txtDelete)
        var documentThumbnail: ImageView = view.findViewById(R.id.imageview_thumbnail)
        var foregroundContainerView: LinearLayout = view.findViewById(R.id.parentLayout)
        var progressbar: ProgressBar = view.findViewById(R.id.progressBar)
        var documentError: ImageView = view.findViewById(R.id.imageview_error)

        init {
            // The swipe-revealed action; its label and color are set in onBindViewHolder to
            // download or to delete.
            deleteText.setOnClickListener {
                handleDownloadClick(it)
            }
            foregroundContainerView.setOnClickListener {
                handleItemClick(it)
            }
        }

        /**
         * Picks one of three actions from the visibility that onBindViewHolder gave the progress
         * bar and the error icon, checked in that order.
         */
        private fun handleItemClick(view: View) {
            val pos = layoutPosition
            // A visible bar means the item's progress is nonzero; the file is opened and progress
            // is set to 1, which keeps the bar visible at the next bind.
            if (progressbar.visibility == View.VISIBLE) {
                // If ticketList, mimeType or zoneList is null the click does nothing.
                val ticketArrayList = filteredFiles[pos].ticketList
                        ?: return
                val fileType = filteredFiles[pos].mimeType
                        ?: return
                val zoneName = filteredFiles[pos].zoneList ?: return
                searchFile.openFile(
                    filteredFiles[pos].fileName.toString(),
                    pos,
                    ticketArrayList,
                    filteredFiles[pos].fileId.toString(),
                    fileType,
                    zoneName,
                    filteredFiles[pos].fileSize.toString(),
                    "true"
                )

                filteredFiles[pos].progress = 1
                notifyDataSetChanged()
            } else if (documentError.visibility == View.VISIBLE) {
                // The dialog is shown only when the session reports sync ready; otherwise a
                // no-network alert is shown instead.
                if (SessionManager.getInstance().isSyncReady()) {
                    val dialog = Dialog(AppContext.instance!!)
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                    // Not cancelable, so only the OK or cancel text closes it.
                    dialog.setCancelable(false)
                    dialog.setContentView(R.layout.download_conformation)
                    val dialogOk = dialog.findViewById<TextView>(R.id.textview_ok)
                    val dialogCancel = dialog.findViewById<TextView>(R.id.textview_cancel)

                    dialogOk.setOnClickListener { v: View? ->
                        dialog.dismiss()
                        // Position is read again when OK is tapped, because the list may have been
                        // filtered while the dialog was open.
                        val pos = layoutPosition

                        val itemSize = filteredFiles[pos].fileSize
                        // Without a fileSize no download starts, but the list is still redrawn.
                        if (itemSize != null) {
                            searchFile.downloadFile(
                                filteredFiles[pos].fileUrl.toString(),
                                filteredFiles[pos].fileId.toString(),
                                filteredFiles[pos].fileName.toString(),
                                adapterPosition,
                                itemSize,
                                true
                            )
                            filteredFiles[pos].progress = 1
                        }
                        notifyDataSetChanged()
                    }
                    dialogCancel.setOnClickListener { v: View? -> dialog.dismiss() }
                    dialog.show()
                } else {
                    val host = AppContext.instance!!
                    DialogHelper.getInstance().showAlertDialog(host,
                        host.getString(R.string.m_err_no_nw)
                    )
                }
            } else {
                // A complete local copy with no active progress is opened directly, with no change
                // to progress.
                val ticketArrayList = filteredFiles[pos].ticketList
                        ?: return
                val fileType = filteredFiles[pos].mimeType
                        ?: return
                val zoneName = filteredFiles[pos].zoneList ?: return
                searchFile.openFile(
                    filteredFiles[pos].fileName.toString(),
                    pos,
                    ticketArrayList,
                    filteredFiles[pos].fileId.toString(),
                    fileType,
                    zoneName,
                    filteredFiles[pos].fileSize.toString(),
                    "true"
                )

            }
        }

        /**
         * Starts a download when the error icon is visible; otherwise deletes the local copy,
         * whose path is built the same way as in onBindViewHolder.
         */
        private fun handleDownloadClick(view: View) {
            val pos = layoutPosition

            if (documentError.visibility == View.VISIBLE) {
                val itemSize = filteredFiles[pos].fileSize
                if (itemSize != null) {
                    searchFile.downloadFile(
                        filteredFiles[pos].fileUrl.toString(),
                        filteredFiles[pos].fileId.toString(),
                        filteredFiles[pos].fileName.toString(),
                        adapterPosition,
                        itemSize,
                        true
                    )
                    filteredFiles[pos].progress = 1
                }
                notifyDataSetChanged()
            } else {
                // The local name is fileId plus "." plus this converted value, matching the file
                // that binding checks.
                val thumbnailStr =
                    AppUtils.getInstance().convertValue(filteredFiles[pos].fileName)

                val pathExternal = File(
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                    filteredFiles[pos].fileId.toString() + "." + thumbnailStr
                )
             // Deletion is requested only when the file exists, so a missing file leaves nothing
             // to do.
             if (pathExternal.exists()) {
                    searchFile.deleteFile(pathExternal, adapterPosition)
                }

            }

            // The swipe row is closed with animation after either action, and the list is redrawn.
            swipelayout.close(true)
            notifyDataSetChanged()
        }
    }


    /**
     * Despite the parameter name, items are matched by fileId; each match is updated separately
     * and each update redraws the whole list.
     */
    fun updateProgressForFile(filename: String, progress: Int) {
        val size = filteredFiles.size
        for (i in 0 until size) {
            if (filename == filteredFiles[i].fileId) {
                updateDownloadProgress(progress, i)
            }
        }
    }

    /**
     * Updates and displays the download progress for a specific item in the list.
     * The progress is calculated as a percentage of the total file size and updated
     * in the `filteredFiles` array at the specified `adapterPosition`.
     * A finished download (100 percent) resets the progress to 0.
     *
     * This method also notifies the adapter so the list shows the updated progress.
     *
     * @param progresskb The amount that has been downloaded so far.
     * @param adapterPosition The position of the item in the adapter that is being updated.
     */
    fun updateDownloadProgress(
        progresskb: Int?,
        adapterPosition: Int
    ) {
        val sizeFU =
            filteredFiles[adapterPosition].fileSize

        // Computed in Long so the multiplication by 100 does not overflow Int; for example 512 of
        // 2048 gives 25, and a zero fileSize counts as 100.
        val currentProgress = if (sizeFU == 0L) 100L else progresskb!!.toLong() * 100 / sizeFU!!

        // Exactly 100 resets progress to 0, which hides the bar at the next bind; the 1 set when a
        // download starts is overwritten by the first update.
        if (currentProgress.toInt() == 100) {
            filteredFiles[adapterPosition].progress = 0
        } else {
            filteredFiles[adapterPosition].progress = currentProgress.toInt()
        }

        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DocumentViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.document_list, parent, false)
        return DocumentViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: DocumentViewHolder, position: Int) {
        // Only one row can be swiped open at a time; opening another closes the previous one.
        swipeManager.setOpenOnlyOne(true)
        try {
            // Binding by fileId ties the saved swipe state to the item rather than to the recycled
            // view.
            swipeManager.bind(
                holder.swipelayout,
                filteredFiles[position].fileId
            )
            holder.DocumentTitle.text =
                filteredFiles[position].fileName.toString()
            val formattedDate = AppUtils.getInstance()
                .formatDate(filteredFiles[position].createdAt)

            val uploadedBy = TicketRepository.getInstance()
                .getContactLabel(filteredFiles[position].createdBy)

            val size = AppUtils.getInstance().formatFileSize(
                filteredFiles[position].fileSize.toString()
            )

            // Joins the formatted size, creation date and uploader label into one details line.
            holder.DocumentDetails.text = "$size . $formattedDate by $uploadedBy"
            val mimeType = filteredFiles[position].mimeType
            // Any other MIME type, including null, falls back to the generic image icon.
            when (mimeType) {
                "application/pdf" -> holder.documentThumbnail.setImageResource(R.drawable.ic_icon_pdf)
                "image/jpeg", "image/png", "image/svg+xml" -> holder.documentThumbnail.setImageResource(
                    R.drawable.ic_icon_image
                )
                "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet" -> holder.documentThumbnail.setImageResource(
                    R.drawable.ic_icon_excel
                )
                "application/msword", "application/vnd.openxmlformats-officedocument.wordprocessingml.document" -> holder.documentThumbnail.setImageResource(
                    R.drawable.ic_icon_word
                )
                "video/mp4", "video/x-ms-wmv", "video/quicktime" -> holder.documentThumbnail.setImageResource(
                    R.drawable.ic_icon_video
                )
                else -> holder.documentThumbnail.setImageResource(R.drawable.ic_icon_image)
            }
            val thumbnailStr =
                AppUtils.getInstance().convertValue(filteredFiles[position].fileName)

            val dirs: File = File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                "${filteredFiles[position].fileId}.$thumbnailStr"
            )


            // A local file whose length equals fileSize counts as downloaded; a null fileSize
            // never equals the length, so such items always show the error icon.
            if (dirs.exists()) {
                val originalLength: Long? = filteredFiles[position].fileSize
                val newLength: Long = dirs.length()

                // Downloaded rows hide the error icon and label the swipe action for removing the
                // local copy.
                if (originalLength == newLength) {
                    holder.documentError.visibility = View.GONE
                    holder.deleteText.setBackgroundColor(
                        searchFile.resources
                            .getColor(R.color.ticket_status_started_color)
                    )
                    holder.deleteText.setText(R.string.m_lbl_make_online_avelable)
                } else {
                    // A partial or differently sized file is treated like a missing one, with the
                    // error icon shown and the swipe action offering the download.
                    holder.documentError.visibility = View.VISIBLE
                    holder.deleteText.setBackgroundColor(
                        searchFile.resources
                            .getColor(R.color.file_download_background_color)
                    )
                    holder.deleteText.setText(R.string.m_lbl_offline_available)
                }
            } else {
                holder.documentError.visibility = View.VISIBLE
                holder.deleteText.setBackgroundColor(
                    searchFile.resources
                        .getColor(R.color.file_download_background_color)
                )
                holder.deleteText.setText(R.string.m_lbl_offline_available)
            }
            // Progress 0 means no download in progress; any other value, including the 1 set when
            // a download starts, shows the bar at that value.
            if (filteredFiles[position].progress == 0) {
                holder.progressbar.visibility = View.GONE
            } else {
                holder.progressbar.visibility = View.VISIBLE
                holder.progressbar.progress = filteredFiles[position].progress
            }


            val type: Array<String>? =
                filteredFiles[position].fileName?.split(".")?.toTypedArray()
            val revisionName =
                filteredFiles[position].fileId.toString() + "." + type!![1]
            val mediaStorageDir = AppContext.instance?.getExternalFilesDir(
                Environment.DIRECTORY_PICTURES
            )

        } catch (e: Exception) {
            e.message
        }
    }
}
