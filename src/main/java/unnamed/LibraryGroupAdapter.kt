/*
 * Binds a list of file groups to RecyclerView rows, showing how many of each group's files are
 * present locally and enabling the download and remove controls to match. onBindViewHolder asks
 * DocumentRepository for the group's entries and tallies them into totalCounts and
 * downloadedCounts at the row's position. It then styles the row from those tallies and from the
 * expandedPosition and selectedPosition fields. Click handlers update those position fields, call
 * notifyDataSetChanged so every row is rebound, and pass group actions to the owning fragment
 * through startGroupAction or onGroupSelected.
 */
package unnamed

import android.graphics.Color
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.dradenia.edcontrols.R
import com.dradenia.projectdetail.edlibrary.EDLibraryFileGroupFragment
import java.io.File

class LibraryGroupAdapter(
    private val fileListFragment: EDLibraryFileGroupFragment,
    private val items: ArrayList<FileItem>?,
) : RecyclerView.Adapter<LibraryGroupAdapter.GroupViewHolder>() {

    /**
     * A value of -1 means no row. The click handlers set these positions; onBindViewHolder reads
     * expandedPosition and selectedPosition, and the download and remove handlers read
     * actionPosition.
     */
    var selectedPosition = -1
    var expandedPosition = -1
    var actionPosition = -1

    /**
     * Both lists are indexed by adapter position. Each bind rewrites the entry at its own
     * position with the group's summed tallies, and resetCounts is the only thing that empties them.
     */
    private var totalCounts: ArrayList<Int> = ArrayList()
    private var downloadedCounts: ArrayList<Int> = ArrayList()

    fun getItems() =
        items

    /**
     * After clearing, notifyDataSetChanged rebinds the rows, and each bind pads the lists with
     * zeros up to its own position again before recounting.
     */
    fun resetCounts() {
        totalCounts.clear()
        downloadedCounts.clear()
        notifyDataSetChanged()
    }

    /**
     * Looks up all row views once per holder. cardView is null when linearlayout_parent is not a
     * CardView, and the background color calls then do nothing.
     */
    class GroupViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val groupLayout: LinearLayout = itemView.findViewById(R.id.layout_document_group)
        val downloadLayout: LinearLayout = itemView.findViewById(R.id.layout_download_document)
        val downloadRemoveLayout: LinearLayout =
            itemView.findViewById(R.id.layout_document_download_remove)
        val removeLayout: LinearLayout = itemView.findViewById(R.id.layout_remove_document)
        val categoryHeading: TextView = itemView.findViewById(R.id.document_category_heading)
        val totalFileText: TextView = itemView.findViewById(R.id.documnet_total_file)
        val downloadIcon: ImageView = itemView.findViewById(R.id.image_download)
        val removeIcon: ImageView = itemView.findViewById(R.id.image_remove)
        val cardView = itemView.findViewById<View>(R.id.linearlayout_parent) as? CardView
        val moreLayout: LinearLayout = itemView.findViewById(R.id.layout_more)
        val downloadText: TextView = itemView.findViewById(R.id.textview_download)
        val removeText: TextView = itemView.findViewById(R.id.textview_remove)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GroupViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.library_group_item, parent, false)
        return GroupViewHolder(view)
    }

    override fun onBindViewHolder(holder: GroupViewHolder, position: Int) {
        try {
            // A null items list or a null groupId leaves listFiles null. The padding and zeroing
            // below still run, and the non-null assertion on listLength then throws into the
            // catch, so the row is shown as 0/0.
            val listFiles = position.let {
                items?.get(it)?.groupId?.let { it1 ->
                    DocumentRepository.getInstance()
                        .getGroupFiles(
                            it1
                        )
                }
            }
            val listLength = listFiles?.size
            // Padding with zeros lets the code index by position even when rows bind out of order.
            // For example, binding position 3 into empty lists adds four zeros, covering positions
            // 0..3.
            while (downloadedCounts.size <= position) downloadedCounts.add(0)
            while (totalCounts.size <= position) totalCounts.add(0)
            // The tallies are reset first because a rebind of the same position would otherwise
            // add onto the previous tally.
            downloadedCounts[position] = 0
            totalCounts[position] = 0

            // counts the files of each entry that are already available locally
            if (listLength!! > 0) {
                for (index in 0 until listLength) {
                    var downloadedFiles = 0
                    // A name counts as available when convertValue of it equals "ifc" or a file of
                    // that name exists in the public Downloads directory. For example, an entry
                    // listing [a, b] where only a exists adds 1 to downloaded and 2 to total.
                    if (listFiles!![index].list.isNotEmpty()) {
                        val arrayLength = listFiles[index].list.size
                        for (index2 in 0 until arrayLength) {
                            val fileExtension = listFiles[index].list[index2]
                            val file: File = File(
                                Environment.getExternalStoragePublicDirectory(
                                    Environment.DIRECTORY_DOWNLOADS
                                ),
                                listFiles[index].list[index2]
                            )
                            if (AppUtils.getInstance()
                                    .convertValue(fileExtension).equals("ifc") || file.exists()
                            ) {
                                downloadedFiles += 1
                            }
                        }
                    }
                    downloadedCounts[position] += downloadedFiles
                    totalCounts[position] += listFiles[index].list.size
                }
            }
        } catch (ex: Exception) {
            "groupcoun" + ex.message
        }
        try {
            // A complete group such as 3/3 disables download and leaves remove enabled. A partial
            // group such as 1/3 enables both. A 0/0 group also matches this first branch.
            if (downloadedCounts[position] == totalCounts[position]) {
                holder.totalFileText.setText(fileListFragment.resources.getString(R.string.lbl_download_file) + " " + downloadedCounts[position] + "/" + totalCounts[position])
                holder.downloadLayout.isEnabled = false
                holder.removeLayout.isEnabled = true
                holder.removeText.setTextColor(Color.parseColor("#FFFFFF"))
                holder.removeIcon.setColorFilter(Color.parseColor("#FFFFFF"))
                holder.downloadText.setTextColor(Color.parseColor("#707070"))
                holder.downloadIcon.setColorFilter(Color.parseColor("#707070"))
            } else {
                holder.downloadLayout.isEnabled = true
                holder.removeLayout.isEnabled = true
                holder.downloadText.setTextColor(Color.parseColor("#FFFFFF"))
                holder.removeText.setTextColor(Color.parseColor("#FFFFFF"))
                holder.downloadIcon.setColorFilter(Color.parseColor("#FFFFFF"))
                holder.removeIcon.setColorFilter(Color.parseColor("#FFFFFF"))
                holder.totalFileText.setText(
                    fileListFragment.resources.getString(R.string.lbl_download_file) + " " + downloadedCounts[position] + "/" + totalCounts[position]
                )
            }
        } catch (ex: Exception) {
            ex.message
        }
        // A null items list, or null files for this group, throws here, outside any try block.
        val arrayLength = items?.get(position)?.files?.size!!
        if (arrayLength > 0) {
            for (index in 0 until arrayLength) {
                if (items!![position].files!![index].filePath.equals(
                        "null"
                    )
                ) {
                    val fileExtension =
                        AppUtils.getInstance().convertValue(items[position].files!![index].fileName)

                    val file: File = File(
                        Environment.getExternalStorageDirectory(),
                        items[position].files!![index].fileId
                            .toString() + "." + fileExtension
                    )
                    file.exists()
                }
            }
        }
        try {
            // This runs after the block above, so it overrides it whenever nothing is downloaded.
            // A 0/0 group therefore ends with download enabled and remove disabled.
            if (downloadedCounts[position] == 0) {
                holder.removeText.setTextColor(Color.parseColor("#707070"))
                holder.removeIcon.setColorFilter(Color.parseColor("#707070"))
                holder.downloadText.setTextColor(Color.parseColor("#FFFFFF"))
                holder.downloadIcon.setColorFilter(Color.parseColor("#FFFFFF"))
                holder.removeLayout.isEnabled = false
                holder.downloadLayout.isEnabled = true
            }
        } catch (e: Exception) {
            "downloadedfile" + e.message
        }
        // A null groupName is shown as the text "null" because of toString.
        holder.categoryHeading.text = items?.get(position)?.groupName.toString()
        holder.moreLayout.tag = position
        val document = items?.get(position)
        // The listener captures position and document at bind time. It is replaced on every bind,
        // so it stays current after each notifyDataSetChanged.
        holder.moreLayout.setOnClickListener(View.OnClickListener {
            onSelectClick(position, document, it)
        })

        // The action panel shows only on the row stored in expandedPosition, and only while that
        // item's expanded flag is true, so at most one row shows it at a time.
        if (expandedPosition == position) {
            if (items?.get(position)?.expanded == true) {
                holder.downloadRemoveLayout.visibility = View.VISIBLE
            } else {
                holder.downloadRemoveLayout.visibility = View.GONE
            }
        } else {
            holder.downloadRemoveLayout.visibility = View.GONE
        }
        holder.downloadLayout.setOnClickListener(View.OnClickListener {
            onDownloadClick(position, it)
        })

        holder.removeLayout.setOnClickListener(View.OnClickListener {
            onRemoveClick(position, it)
        })
        holder.groupLayout.setOnClickListener(View.OnClickListener {
            onGroupClick(position, it)
        })
        if (selectedPosition == position) {
            holder.cardView?.setBackgroundColor(Color.parseColor("#ecf1f5"))
        } else {
            holder.cardView?.setBackgroundColor(Color.parseColor("#e7e7e7"))
        }
    }

    /**
     * The group name and id come from the clicked row, but the position passed on is
     * actionPosition, which is the row last chosen through onGroupClick.
     */
    private fun onRemoveClick(position: Int, it: View) {
        fileListFragment.startGroupAction(
            "remove",
            items!![position].groupName.toString(),
            items[position].groupId.toString(),
            actionPosition
        )
    }


    private fun onSelectClick(
        position: Int,
        document: FileItem?,
        it: View,
    ) {
        // The expanded flag is toggled, so a second click on the same row hides the panel, and a
        // click on another row moves expandedPosition there. document!! throws if the item
        // captured at bind time was null.
        expandedPosition = position
        val item = document
        if (item != null) {
            item.expanded = !(item.expanded == true)
        }
        this.items?.set(position, document!!)
        notifyDataSetChanged()
    }

    private fun onDownloadClick(position: Int, it: View) {
        fileListFragment.startGroupAction(
            "download",
            items!![position].groupName.toString(),
            items[position].groupId.toString(),
            actionPosition
        )
    }


    /**
     * This throws when the adapter was built with a null list.
     */
    override fun getItemCount(): Int {
        return items!!.size
    }

    private fun onGroupClick(position: Int, it: View) {
        // Marks this row as both the expanded and the action target and closes its panel if it was
        // open. It then selects the row, rebinds all rows, and only then tells the fragment which
        // group was chosen.
        expandedPosition = position
        actionPosition = position
        if (items!![position].expanded == true) {
            items[position].expanded = false
        }
        selectedPosition = position
        notifyDataSetChanged()
        fileListFragment.onGroupSelected(
            items[position].groupId.toString(),
            position
        )
    }
}
