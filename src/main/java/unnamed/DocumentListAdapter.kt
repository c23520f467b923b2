/*
 * Binds a list of documents to swipeable RecyclerView rows. Each row shows a type icon, the file
 * size, the date, the author and whether a complete copy exists in the public Downloads folder.
 * Each bind compares that local file's length with the document's expected size, and the result
 * chooses the row colours, the error icon and the label on the revealed swipe action. Transfer
 * progress comes in by document name through updateProgress, which stores a percentage on the
 * document and redraws the list; any nonzero progress shows the row's bar. Taps on a row or its
 * swipe action call back into the owning fragment to open or download the file, and documents must
 * be non-null before any count, bind or progress call.
 */
package unnamed

import android.app.Dialog
import android.app.ProgressDialog
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chauthai.swipereveallayout.SwipeRevealLayout
import com.chauthai.swipereveallayout.ViewBinderHelper
import com.dradenia.edcontrols.R
import com.dradenia.projectdetail.edlibrary.EDLibraryFileListFragment
import java.io.File
import java.text.SimpleDateFormat

/**
 * Holds the fragment that performs opening and downloading, and changes the progress of the
 * documents' items in place rather than working on a copy.
 */
class DocumentListAdapter(private val fileListFragment: EDLibraryFileListFragment,
                          val documents: ArrayList<DocumentItem>?) : RecyclerView.Adapter<DocumentListAdapter.DocumentViewHolder>() {
    /**
     * Keeps each row's swipe open or closed state between binds, keyed by document name at the
     * bind call below, so two documents with the same name share one state.
     */
    private val viewBinderHelper = ViewBinderHelper()
    /**
     * Compares against name, not fileName, and updates every matching document; each match
     * triggers its own full redraw through updateProgress.
     */
    fun setProgressByName(name: String, progress: Int) {
        for (z in documents!!.indices) {
            if (name == documents[z].name) {
                updateProgress(progress, z)
            }
        }
    }

    override fun getItemCount(): Int {
        // Throws when documents is null.
        return documents!!.size
    }

    private var openedPosition = -1
    fun refreshSelected() {
        notifyItemChanged(openedPosition)
        // The full redraw rebinds every visible row, so all state derived from the documents is
        // refreshed.
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: DocumentViewHolder, position: Int) {
        // Opening one row's swipe action closes any other open row.
        viewBinderHelper.setOpenOnlyOne(true)
        val document = documents?.get(position)
        // Restores this holder's swipe state for the document it now shows.
        viewBinderHelper.bind(holder.swipelayout, document?.name)
        val context = fileListFragment.context
        val dialog = ProgressDialog(context)
        var formattedDate = ""
        val outputFormat = SimpleDateFormat("dd-MMM-yyyy")
        holder.DocumentTitle.text = document?.fileName.toString()
        formattedDate = AppUtils.instance.formatDate(document?.date)
        val contactName = TicketRepository.instance.getContactLabel(document?.author)
        val updatedBy = contactName
        val file_size = AppUtils.instance.formatFileSize(document?.size.toString())
        // Reads as the formatted size, a dot, the formatted date, "by" and the contact label for
        // the author.
        holder.DocumentDetails.text = "$file_size . $formattedDate by $updatedBy"
        val mimeType = document?.mimeType
        // Matches the exact MIME string; octet-stream gets the IFC icon, and unknown or null types
        // fall through to the image icon.
        if (mimeType == "application/pdf") {
            holder.documentThumbnail.setImageResource(R.drawable.ic_icon_pdf)
        } else if (mimeType == "image/jpeg" || mimeType == "image/png" || mimeType == "image/svg+xml") {
            holder.documentThumbnail.setImageResource(R.drawable.ic_icon_image)
        } else if (mimeType == "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet") {
            holder.documentThumbnail.setImageResource(R.drawable.ic_icon_excel)
        } else if (mimeType == "application/msword" || mimeType == "application/vnd.openxmlformats-officedocument.wordprocessingml.document") {
            holder.documentThumbnail.setImageResource(R.drawable.ic_icon_word)
        } else if (mimeType == "video/mp4" || mimeType == "video/x-ms-wmv" || mimeType == "video/quicktime") {
            holder.documentThumbnail.setImageResource(R.drawable.ic_icon_video)
        } else if (mimeType == "application/octet-stream") {
            holder.documentThumbnail.setImageResource(R.drawable.icon_ifc)
        } else {
            holder.documentThumbnail.setImageResource(R.drawable.ic_icon_image)
        }
        // A null entry throws here; the extension from convertValue builds the local path below.
        val ext = AppUtils.instance.convertValue(document!!.fileName)

        // The click handlers show dialogs and alerts on AppContext.instance, which this bind fills
        // from the fragment's activity if it is still unset.
        if (AppContext.instance == null) AppContext.instance = fileListFragment.activity
        val root = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS)
        // The local copy is Downloads/<name>.<ext> and uses name, not fileName; for example, name
        // "plan" with ext "pdf" gives Downloads/plan.pdf.
        val p_filename = File(root, document.name + "." + ext)
        if (p_filename.exists()) {
            val p_file = document.size
            val length = p_filename.length()
            val fileSize = p_filename.length()
            // The local copy counts as complete once it reaches the expected size
            if (p_file != null && fileSize >= p_file) {
                // A complete copy hides the error icon, colours the row as started and labels the
                // swipe action with the make-online text.
                holder.documentError.visibility = View.GONE
                holder.deleteText.setBackgroundColor(fileListFragment.resources.getColor(R.color.ticket_status_started_color))
                holder.layoutsideBar.setBackgroundColor(fileListFragment.resources.getColor(R.color.ticket_status_started_color))
                holder.deleteText.setText(R.string.m_lbl_make_online_avelable)
            } else {
                // A partial file is shown the same way as a missing one, with the error icon, the
                // download colour and the offline label.
                holder.documentError.visibility = View.VISIBLE
                holder.deleteText.setBackgroundColor(fileListFragment.resources.getColor(R.color.file_download_background_color))
                holder.layoutsideBar.setBackgroundColor(fileListFragment.resources.getColor(R.color.file_download_background_color))
                holder.deleteText.setText(R.string.m_lbl_offline_available)
            }
        } else {
            holder.documentError.visibility = View.VISIBLE
            holder.deleteText.setBackgroundColor(fileListFragment.resources.getColor(R.color.file_download_background_color))
            holder.layoutsideBar.setBackgroundColor(fileListFragment.resources.getColor(R.color.file_download_background_color))
            holder.deleteText.setText(R.string.m_lbl_offline_available)
        }


        // A progress of 0 means no transfer is running, and updateProgress also resets it to 0 at
        // 100%, so the bar hides; any other value shows it at that percentage.
        if (document.progress == 0) {
            holder.progressbar.visibility = View.GONE
        } else {
            holder.progressbar.visibility = View.VISIBLE
            holder.progressbar.progress = document.progress
        }
        // Element 1 of the split is null when the file name has no dot; a name like "a.b.c"
        // yields "b", not the last extension.
        val name = document.fileName?.split(".")?.toTypedArray()
        val namess = document.name.toString() + "." + name?.getOrNull(1)

        AppContext.instance?.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        // IFC rows cannot be swiped open and never show the error icon, so a tap on them reaches
        // the last branch of onForegroundClick and opens or downloads directly.
        if (AppUtils.instance.convertValue(document.fileName.toString()) == "ifc") {
            holder.swipelayout.setLockDrag(true)
            holder.documentError.visibility = View.GONE
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DocumentViewHolder {
        return DocumentViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.document_list, parent, false))
    }

    /**
     * Matches on name in the same way as setProgressByName.
     */
    fun setProgressByFilename(filename: String, integer: Int) {
        for (i in documents!!.indices) {
            if (filename == documents[i].name) {
                updateProgress(integer, i)
            }
        }
    }

    // Turns the transferred amount into a percentage of the file size; a finished transfer resets it to 0
    fun updateProgress(integer: Int?, index: Int) {
        // Example: 300 of a 1000-sized file gives 30000 / 1000 = 30; passing 1000 gives 100, which
        // resets progress to 0. A null amount throws at the next line.
        val p_file = documents?.get(index)?.size
        val ids = (integer!! * 100).toLong()
        // A null size throws here, so only documents with a known size may be passed in; a size
        // of 0 counts as a finished transfer.
        val intvalue = if (p_file?.toLong() == 0L) 100 else (ids / documents?.get(index)?.size!!).toInt()
        // Any value of 100 or more is stored as 0, which hides the bar at the next bind.
        if (intvalue >= 100) {
            documents?.get(index)?.progress = 0
        } else {
            documents?.get(index)?.progress = intvalue
        }
        // Every progress update redraws the whole list, not just the changed row.
        notifyDataSetChanged()
    }

    override fun getItemViewType(position: Int): Int {
        // Giving each position its own view type means RecyclerView only reuses a holder for that
        // same position, so per-row settings such as the drag lock stay with that position.
        return position
    }

    /**
     * Looks up the row's views once and wires the row tap and the swipe action tap to the handlers
     * below.
     */
    inner class DocumentViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        lateinit var foregroundContainerView: LinearLayout
        lateinit var DocumentTitle: TextView
        lateinit var DocumentDetails: TextView
        lateinit var documentThumbnail: ImageView
        lateinit var documentError: ImageView
        lateinit var swipelayout: SwipeRevealLayout
        lateinit var deleteText: TextView
        lateinit var layoutsideBar: LinearLayout
        lateinit var progressbar: ProgressBar
        /**
         * The branch is chosen by what bind made visible: a running transfer, then a missing or
         * partial copy, then otherwise a complete copy or an IFC row.
         */
        private fun onForegroundClick(holder: DocumentViewHolder, adapter: DocumentListAdapter, view: View) {
            if (holder.progressbar.getVisibility() == View.VISIBLE) {
                val document = adapter.documents?.get(holder.adapterPosition)
                if (document != null) {
                    val urlArray = document.urlArray
                    if (urlArray != null) {
                        val mimeType = document.mimeType
                        if (mimeType != null) {
                            val pathArray = document.pathArray
                            if (pathArray != null) {
                                adapter.fileListFragment.openOrDownload(document.fileName.toString(),
                                        holder.adapterPosition, urlArray,
                                        document.name.toString(), mimeType,
                                        pathArray, document.size.toString(), "true", document.projectId.toString())
                                // A progress of 1 keeps the bar visible after the redraw, before
                                // any real progress arrives.
                                document.progress = 1
                                adapter.notifyDataSetChanged()
                            }
                        }
                    }
                }
            } else if (holder.documentError.getVisibility() == View.VISIBLE) {
                val document = adapter.documents!![holder.adapterPosition]
                val ext = AppUtils.instance.convertValue(document.fileName.toString())
                // IFC files go straight to openOrDownload without the confirmation dialog.
                if (ext == "ifc") {
                    val p_url = document.urlArray
                    val mimeType = document.mimeType
                    val p_filename = document.pathArray
                    if (p_url != null && mimeType != null && p_filename != null) adapter.fileListFragment.openOrDownload(document.fileName.toString(),
                            holder.adapterPosition, p_url, document.name.toString(), mimeType, p_filename, document.size.toString(), "true", document.projectId.toString())
                } else {
                    // Downloads only start when sync is ready; otherwise an alert is shown and the
                    // list redraws.
                    val isNwAvel = SessionManager.instance.isSyncReady
                    if (isNwAvel) {
                        val p_dialog = Dialog(AppContext.instance!!)
                        p_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                        // The dialog cannot be cancelled, so only its OK and cancel buttons close
                        // it.
                        p_dialog.setCancelable(false)
                        p_dialog.setContentView(R.layout.download_conformation)
                        val download = p_dialog.findViewById<View>(R.id.textview_ok) as TextView
                        val cancel = p_dialog.findViewById<View>(R.id.textview_cancel) as TextView
                        // The confirm handler reads the holder's position when pressed, not when
                        // the dialog opened.
                        download.setOnClickListener { onConfirmClick(p_dialog, adapter, holder, it) }
                        cancel.setOnClickListener { onCancelClick(p_dialog, it) }
                        p_dialog.show()
                    } else {
                        DialogHelper.getInstance().showAlertDialog(AppContext.instance, AppContext.instance.getString(R.string.m_err_no_nw))
                        adapter.notifyDataSetChanged()
                    }
                }
            } else {
                val document = adapter.documents?.get(holder.adapterPosition)
                if (document != null) {
                    val p_filename = document.urlArray
                    val mimeType = document.mimeType
                    val p_url = document.pathArray
                    if (p_filename != null && mimeType != null && p_url != null) {
                        adapter.fileListFragment.openOrDownload(document.fileName.toString(),
                                holder.adapterPosition, p_filename,
                                document.name.toString(), mimeType,
                                p_url, document.size.toString(), "true", document.projectId.toString())
                    }
                }
            }
        }

        /**
         * The swipe action downloads a missing or partial copy without asking for confirmation, or
         * opens the complete local copy. It reads the document at layoutPosition but passes
         * adapterPosition to the fragment.
         */
        private fun onDeleteClick(holder: DocumentViewHolder, adapter: DocumentListAdapter, view: View) {
            if (holder.documentError.getVisibility() == View.VISIBLE) {
                val isNwAvel = SessionManager.instance.isSyncReady
                if (isNwAvel) {
                    // With no known size nothing is downloaded and progress stays unchanged, but
                    // the list still redraws.
                    val file_size = adapter.documents!![holder.layoutPosition].size
                    if (file_size != null) {
                        adapter.fileListFragment.downloadDocument(adapter.documents[holder.layoutPosition].projectId.toString(),
                                adapter.documents[holder.layoutPosition].name.toString(),
                                adapter.documents[holder.layoutPosition].fileName.toString(), holder.adapterPosition, file_size, true)
                        adapter.documents[holder.layoutPosition].progress = 1
                    }
                } else {
                    DialogHelper.getInstance().showAlertDialog(AppContext.instance, AppContext.instance.getString(R.string.m_err_no_nw))
                }
                adapter.notifyDataSetChanged()
            } else {
                val ext = AppUtils.instance.convertValue(adapter.documents?.get(holder.layoutPosition)?.fileName)
                val root = Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_DOWNLOADS)
                // Uses the same Downloads/<name>.<ext> path rule as the bind, so a row labelled as
                // complete finds its file here.
                val file = File(root, adapter.documents?.get(holder.layoutPosition)?.name + "." + ext)
                if (file.exists()) {
                    adapter.fileListFragment.openFile(file, holder.adapterPosition)
                }
            }
            // Closes the revealed action with animation after either branch, then redraws the
            // list.
            holder.swipelayout.close(true)
            adapter.notifyDataSetChanged()
        }

        private fun onConfirmClick(p_dialog: Dialog, adapter: DocumentListAdapter, holder: DocumentViewHolder, v: View) {
            // Dismisses the dialog first, then starts the download and sets progress to 1 only
            // when the size is known.
            p_dialog.dismiss()
            val document = adapter.documents!![holder.adapterPosition]
            val file_size = document.size
            if (file_size != null) {
                adapter.fileListFragment.downloadDocument(document.projectId.toString(), document.name.toString(), document.fileName.toString(), holder.adapterPosition, file_size, true)
                document.progress = 1
            }
            adapter.notifyDataSetChanged()
        }

        private fun onCancelClick(p_dialog: Dialog, v: View) {
            // Cancelling only closes the dialog and leaves the row and its progress unchanged.
            p_dialog.dismiss()
        }

        init {
            foregroundContainerView = view.findViewById(R.id.parentLayout)
            DocumentTitle = view.findViewById(R.id.document_title)
            DocumentDetails = view.findViewById(R.id.document_details)
            documentThumbnail = view.findViewById(R.id.imageview_thumbnail)
            documentError = view.findViewById(R.id.imageview_error)
            swipelayout = view.findViewById(R.id.swipelayout)
            deleteText = view.findViewById(R.id.txtDelete)
            layoutsideBar = view.findViewById(R.id.layout_sidebar)
            progressbar = view.findViewById(R.id.progressBar)
            // The listeners are set once per holder and resolve the document from the holder's
            // position each time they fire.
            deleteText.setOnClickListener { v -> onDeleteClick(this, this@DocumentListAdapter, v) }
            foregroundContainerView.setOnClickListener { v -> onForegroundClick(this, this@DocumentListAdapter, v) }
        }
    }
}
