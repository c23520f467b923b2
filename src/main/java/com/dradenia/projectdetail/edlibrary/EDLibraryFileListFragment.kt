package com.dradenia.projectdetail.edlibrary

import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dradenia.callback.apicallbacks.EndPointInterFace
import com.dradenia.edcontrols.R
import com.google.gson.Gson
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject
import retrofit.RestAdapter
import unnamed.AppConfig
import unnamed.AppUtils
import unnamed.DocumentItem
import unnamed.DocumentListAdapter
import unnamed.EDFileFilter
import unnamed.EDFileSort
import unnamed.FileItem
import unnamed.FileSortFilterDialog
import unnamed.SessionManager

/**
 * The files of the group tapped in the library tab, with their offline state. It takes the group
 * actions' progress and results (EDLibraryFileGroupFragment.callback), downloads single files,
 * opens them in EDFileViewActivity, sorts and filters them, and starts the file search over all
 * groups.
 */
class EDLibraryFileListFragment : Fragment(), EDLibraryFileGroupFragment.FileGroupCallback,
    FileSortFilterDialog.FileSortFilterListener {
    var group: FileItem? = null
    var groups: List<FileItem> = emptyList()
    var adapter: DocumentListAdapter? = null
    var sort = EDFileSort(true, "lastModifiedDate")
    var filter = EDFileFilter()
    private var downloadName = ""
    private lateinit var recyclerView: RecyclerView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_edlibrary_file_list, container, false)
        recyclerView = rootView.findViewById(R.id.library_file_list)!!
        recyclerView.layoutManager = LinearLayoutManager(context)
        rootView.findViewById<View>(R.id.library_file_search)!!.setOnClickListener { openSearch() }
        rootView.findViewById<View>(R.id.library_file_sort)!!.setOnClickListener {
            val tags = ArrayList(group?.files.orEmpty().flatMap { it.tags })
            FileSortFilterDialog().show2(requireActivity(), tags, filter, sort, this)
        }
        showFiles()
        return rootView
    }

    fun showFiles() {
        val files = ArrayList(group?.files.orEmpty().filter { filter.matches(it) }.sortedWith(sort.comparator()))
        adapter = DocumentListAdapter(this, files)
        recyclerView.adapter = adapter
    }

    override fun onFilterApplied(sort: EDFileSort, filter: EDFileFilter) {
        this.sort = sort
        this.filter = filter
        showFiles()
    }

    /** The search lists every file of the library, which it reads from AppUtils.items. */
    fun openSearch() {
        AppUtils.items = ArrayList(groups.flatMap { it.files.orEmpty() })
        startActivity(Intent(activity, EDFileSearchActivity::class.java))
    }

    /** Opens the viewer, which waits until a download under way is complete. */
    fun openOrDownload(fileName: String, position: Int, history: JSONArray, versionId: String, mimeType: String,
                       versions: JSONArray, fileSize: String, status: String, projectId: String) {
        val intent = Intent(activity, EDFileViewActivity::class.java)
        intent.putExtra("contentType", if (mimeType.contains("image")) "image" else if (mimeType.contains("video")) "video" else "other")
        intent.putExtra("operation", history.toString())
        intent.putExtra("filename", fileName)
        intent.putExtra("versionId", versionId)
        intent.putExtra("documentid", adapter?.documents?.getOrNull(position)?.fileUrl)
        intent.putExtra("extention", AppUtils.getInstance().convertValue(fileName))
        intent.putExtra("versions", versions.toString())
        intent.putExtra("fileSize", fileSize)
        intent.putExtra("status", status)
        startActivity(intent)
    }

    /** Fetches the version's signed link and downloads it to Downloads/<versionId>.<extension>. */
    fun downloadDocument(projectId: String, versionId: String, fileName: String, position: Int, size: Long, silent: Boolean) {
        val documentId = adapter?.documents?.getOrNull(position)?.fileUrl
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val api = RestAdapter.Builder().setEndpoint(unnamed.ServerUrls.api()).build().create(EndPointInterFace::class.java)
                val link = api.getSingeddLink(AppConfig.getInstance().getCurrentProject().getRemoteUrl().path.substringAfterLast('/'), documentId, versionId,
                    fileName, "Bearer " + SessionManager.getInstance().getAccessToken())
                DownloadFileCoroutine(arrayOf(JSONObject(Gson().toJson(link)).getString("url"), versionId, fileName), this@EDLibraryFileListFragment).download()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * The side button of a downloaded row reads "make online available": like the search's
     * deleteFile, it removes the local copy.
     */
    fun openFile(file: File, position: Int) {
        file.delete()
        refreshList()
    }

    fun setDownloadName(name: String) {
        downloadName = name
    }

    fun updateProgress(progress: Int) {
        adapter?.setProgressByName(downloadName, progress)
    }

    fun refreshList() {
        adapter?.refreshSelected()
    }

    override fun onProgress(groupId: String, progress: Int) {
        adapter?.setProgressByName(groupId, progress)
    }

    /** "remove" deletes the local copies of the group's files; every action refreshes the rows. */
    override fun onGroupUpdated(groupId: String, action: String) {
        if (action == "remove") {
            val downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
            groups.filter { it.groupId == groupId }.flatMap { it.files.orEmpty() }.forEach {
                File(downloads, it.name + "." + AppUtils.getInstance().convertValue(it.fileName)).delete()
            }
            (parentFragment as? EDLibraryFileGroupFragment)?.adapter?.resetCounts()
        }
        refreshList()
    }
}
