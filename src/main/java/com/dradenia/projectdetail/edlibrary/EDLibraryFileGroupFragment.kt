/*
 * Lists a project's file groups and downloads any missing files of a chosen group into the public
 * Downloads folder. A repository fetch fills the RecyclerView through LibraryGroupAdapter. Group
 * actions go through a confirm dialog. A confirmed download asks the server for the project's file
 * list, keeps the group's entries not yet on disk, and then fetches a signed URL and the bytes for
 * each entry on its own IO coroutine. pendingDownloads counts those jobs. Byte progress and group
 * results go to callback, which stays null until a group is selected.
 */
package com.dradenia.projectdetail.edlibrary

import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context
import android.os.Bundle
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dradenia.callback.apicallbacks.EndPointInterFace
import com.dradenia.edcontrols.R
import com.google.gson.Gson
import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.MalformedURLException
import java.net.URL
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONException
import org.json.JSONObject
import retrofit.Callback
import retrofit.RestAdapter
import retrofit.RetrofitError
import retrofit.client.Response
import unnamed.AppConfig
import unnamed.AppUtils
import unnamed.DialogHelper
import unnamed.DocumentRepository
import unnamed.FileItem
import unnamed.LibraryGroupAdapter
import unnamed.SessionManager
import unnamed.fetchFileGroups

/**
 * Open so that subclasses can override the two empty hooks that run after each successful fetch.
 */
open class EDLibraryFileGroupFragment : Fragment() {
    lateinit var recyclerView: RecyclerView
    private var progressDialog: ProgressDialog? = null
    /**
     * Receives byte progress and the "remove", "normal" and "update" results. Only onGroupSelected
     * sets it, so until a group is tapped the safe calls drop those notices.
     */
    var callback: FileGroupCallback? = null
    var adapter: LibraryGroupAdapter? = null
    private var loadingDialog: ProgressDialog? = null
    /**
     * versionId of the file whose chunk was written last, and setProgress reports progress under
     * it. With several downloads running, each chunk from any of them overwrites it just before
     * posting its progress.
     */
    var currentFileId = ""
    private var deleteDialog: ProgressDialog? = null
    /**
     * Count of started downloads not yet finished. processFileList adds one for each file it
     * starts, and onDownloadFinished takes one away and sends "update" when the count reaches 0.
     */
    var pendingDownloads: Int = 0

    var groupActionListener: GroupActionListener? = null


    /**
     * Starts a fetch as soon as the fragment is attached. onViewCreated starts another, so two
     * fetches run when the fragment first appears, and each one rebuilds the adapter when it
     * returns.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        loadFileGroups()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_edlibrary_file_group, container, false)
        progressDialog = ProgressDialog(activity)

        recyclerView = rootView.findViewById(R.id.libary_grp)
        val llManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        recyclerView.layoutManager = llManager

        return rootView
    }

    /**
     * Both pause and resume ask the adapter to reset its counts. Nothing happens while no fetch
     * has built an adapter yet.
     */
    override fun onPause() {
        super.onPause()
        releaseAdapter();
    }

    override fun onResume() {
        super.onResume()
        releaseAdapter();
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loadFileGroups()
    }

    private fun loadFileGroups() {
        loadingDialog?.show()
        refreshFileGroups(null, null) {}
    }

    /**
     * Hook for subclasses, called on the UI thread after the new adapter is set. It is empty here.
     */
    open fun validateFileGroups(fileGroups: ArrayList<FileItem>) {
    }

    private fun releaseAdapter() {
        adapter?.resetCounts()
    }

    /**
     * Hook for subclasses. Each successful fetch calls it twice, first on the thread running
     * onSuccess and then on the UI thread from applyFileGroups, so overrides must tolerate
     * repeated calls.
     */
    open fun onFileGroupsReady(fileItems: ArrayList<FileItem>) {
    }

    /**
     * Finishes a group action: it resets the adapter counts, tells the listener which group was
     * acted on, and sends "normal" for that group to the callback. type is not read.
     */
    fun onGroupActionDone(fileGroupId: String, type: Int) {
        releaseAdapter()
        groupActionListener?.onGroupActionRequested(fileGroupId)
        callback?.onGroupUpdated(fileGroupId, "normal")
    }

    /**
     * Builds a non-cancelable confirm dialog naming the group filegroup. "download" is offered
     * only when the session reports sync ready; otherwise a no-network alert shows instead of the
     * dialog. Every other action string is treated as removal. type is not read.
     */
    fun showConfirmDialog(action:String, filegroup:String, fileId: String, type:Int) {
        val dialogConfirm = Dialog(activity!!)
        dialogConfirm.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialogConfirm.setCancelable(false)
        dialogConfirm.setContentView(R.layout.file_delete_download_confrom_dialog)

        val heading = dialogConfirm.findViewById<View>(R.id.heading) as TextView
        val dialogOk = dialogConfirm.findViewById<View>(R.id.dialog_ok) as TextView
        val dialogCancel = dialogConfirm.findViewById<View>(R.id.dialog_cancel) as TextView
        heading.text="${getString(R.string.lbl_file_download_conformation_text)}"
        deleteDialog=  ProgressDialog(context)
        if(action=="download"){
            if(SessionManager.getInstance().isSyncReady())
            {
                heading.text="${getString(R.string.lbl_file_download_conformation_text)} \"${filegroup}\""
                dialogOk.setOnClickListener(View.OnClickListener {
                    onDownloadConfirmed(action, fileId, dialogConfirm)
                })
                dialogCancel.setOnClickListener {
                    dialogConfirm.dismiss()
                }
                dialogConfirm.show()

            }else{
                DialogHelper.getInstance().showAlertDialog(context, resources.getString(R.string.m_err_no_nw))

            }
        }else{
            // Removal deletes nothing here: OK only reports "remove" with fileId to the callback.
            heading.text="${getString(R.string.lbl_file_remove_conformation_text)} \"${filegroup}\""
            deleteDialog?.setMessage("Deleting the files")
            dialogOk.setOnClickListener(View.OnClickListener {
                onRemoveConfirmed( fileId, dialogConfirm)
            })
            dialogCancel.setOnClickListener {
                dialogConfirm.dismiss()
            }
            dialogConfirm.show()
        }

    }

    /**
     * action is always "download" here, because only that branch wires this handler. The dialog
     * closes right after the request is queued, not after the files arrive.
     */
    private fun onDownloadConfirmed(action:String, fileId: String, dialogConfirm: Dialog) {
        if (action == "download") {
            downloadGroupFile(fileId)
            dialogConfirm.dismiss()
        }
    }

    private fun onRemoveConfirmed(fileId: String, dialogConfirm: Dialog) {
        callback?.onGroupUpdated(fileId, "remove")
        dialogConfirm.dismiss()
    }

    /**
     * Implemented by the file list fragment that onGroupSelected installs. groupId is empty for
     * the final "update".
     */
    interface FileGroupCallback {
        fun onProgress(groupId: String, progress: Int)
        fun onGroupUpdated(groupId: String, action: String)
    }

    /**
     * Told when an action begins, before the dialog shows, and which group a finished action was
     * on.
     */
    interface GroupActionListener {
        fun onActionStarted()
        fun onGroupActionRequested(fileGroupId: String)
    }

    /**
     * Fetches the current project's groups from DocumentRepository and passes the list to
     * applyFileGroups on the UI thread. On failure only the loading dialog is dismissed, which
     * leaves any earlier list in place.
     */
    fun refreshFileGroups(onSuccess: String?, groupId: String?, onError : () -> Unit) {
        val documentRepository= DocumentRepository.getInstance();
        documentRepository.fetchFileGroups(AppConfig.getInstance().getCurrentProject().getProjectId(), true, object :
            DocumentRepository.QueryCallback {
            override fun onSuccess(result: Any) {
                val allFileGroup = result as ArrayList<FileItem>
                onFileGroupsReady(allFileGroup)
                // Skipped if the fragment was detached before the fetch returned.
                activity?.runOnUiThread {
                    applyFileGroups(allFileGroup)
                }
            }

            override fun onError(message: String) {
                loadingDialog?.dismiss()
            }
        });
    }

    /**
     * Replaces the adapter with a new one over the fresh list. stopScroll halts any fling in
     * progress before the swap.
     */
    private fun applyFileGroups(allFileGroup: ArrayList<FileItem>) {
        onFileGroupsReady(allFileGroup)
        adapter = LibraryGroupAdapter(this, allFileGroup)
        recyclerView.stopScroll()
        recyclerView.adapter = adapter
        validateFileGroups(allFileGroup)
        loadingDialog?.dismiss()
    }


    // new group file download
     fun downloadGroupFile(fileGroupId: String) {
        progressDialog?.setMessage("${getString(R.string.m_lbl_file_is_downloading)}")
        val adapter = RestAdapter.Builder()
            .setEndpoint(unnamed.ServerUrls.api() + "/api/v2/data")
            .build()
        val apiService: EndPointInterFace = adapter.create(EndPointInterFace::class.java)
        // Asks for every file of the current project by name, with the session token as a Bearer
        // header. The group filter is applied afterwards, in processFileList.
        apiService.getFileByGroup(AppConfig.getInstance().getCurrentProject().getName(), "Bearer " + SessionManager.getInstance().getAccessToken(), object: Callback<Any> {

            override fun success(o: Any, response: Response) {
                try {
                    // Gson turns the parsed response back into JSON text so that org.json can walk
                    // it. A malformed result is only logged and starts no download.
                    val jsonObject = JSONObject(Gson().toJson(o))
                    processFileList(jsonObject,fileGroupId)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }

            override fun failure(error: RetrofitError) {

            }


        })
    }

     /**
      * Expects a "results" array whose entries carry fileGroupID, name, versionId, database and
      * couchDbId. Example: a group with three entries, one of them already saved, raises
      * pendingDownloads by 2 and starts two downloads. If all entries are saved, nothing starts
      * and no "update" is sent. A missing field throws JSONException, which skips the remaining
      * entries.
      */
     fun processFileList(obj: JSONObject, fileGroupId : String) {
        try {
            val fileArray = obj.getJSONArray("results")
            var i = 0
            val total = fileArray.length()
            if (total > 0) {
                do {
                    if (fileArray.getJSONObject(i).getString("fileGroupID") == fileGroupId) {
                        val converstionUtils = AppUtils.getInstance()
                        val extension=converstionUtils.convertValue(fileArray.getJSONObject(i).get("name").toString())
                        val extPath=context?.getExternalFilesDir(null)
                        // The target path is Downloads/<versionId>.<extension>, the same path
                        // downloadFilesAsPerGroup writes, so a file saved earlier is skipped.
                        val file=   File(
                            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),

                            fileArray.getJSONObject(i).get("versionId").toString()+"."+extension)


                        if (!file.exists()) {
                                        val fsdb = fileArray.getJSONObject(i).get("database").toString()
                                        val fsg = fileArray.getJSONObject(i).get("couchDbId").toString()
                                        val file = fileArray.getJSONObject(i).get("versionId").toString()
                                        val name = fileArray.getJSONObject(i).get("name").toString()
                              // Counted before any download starts, so the group's "update" waits
                              // for all of them.
                              pendingDownloads += 1
                              getSignedUrl(fsdb, fsg, file, name)

                        }
                    }
                    i += 1
                } while (i < total)

            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Each file gets its own coroutine on a new CoroutineScope. It is not tied to the fragment's
     * lifecycle, so it keeps running if the fragment goes away.
     */
    private fun getSignedUrl(fsdb: String, fsg: String, file: String, name: String) {
        CoroutineScope(Dispatchers.IO).launch {
            fetchSignedUrl(fsdb, fsg, file, name)
        }
    }

    // Runs on the IO dispatcher
    private suspend fun fetchSignedUrl(fsdb: String, fsg: String, file: String, name: String) {
        // The outer try covers the signed-URL response. The finally below runs whether that parse
        // succeeds, fails, or the download throws, so each started file lowers pendingDownloads
        // once.
        try {
            val adapter = RestAdapter.Builder()
                .setEndpoint(unnamed.ServerUrls.api())
                .build()
            val restClient = adapter.create(EndPointInterFace::class.java)

            var signedUrlData: Any? = null
            try {
                // Blocking call, but on IO thread
                signedUrlData = restClient.getSingeddLink(fsdb, fsg, file, name, "Bearer " + SessionManager.getInstance().getAccessToken())
            } catch (e: Exception) {
                // A missing response fails the JSON parsing below
            }

            // Gson turns a null response into the text "null", and JSONObject rejects that with
            // JSONException. That file then skips the download and goes straight to the finally.
            val jsonObject = JSONObject(Gson().toJson(signedUrlData))

            // Switch to IO dispatcher for the download
            withContext(Dispatchers.IO) {
                try {
                    // The array order is URL, versionId, name, which matches the indices
                    // downloadFilesAsPerGroup reads.
                    downloadFilesAsPerGroup(
                        arrayOf(jsonObject.get("url").toString(), file, name)
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        } finally {
            // Notify on the Main thread once this file is done, downloaded or not
            withContext(Dispatchers.Main) {
                try {
                    onDownloadFinished()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }


    /**
     * Streams url[0] into Downloads/<url[1]>.<extension of url[2]> in 2 KB chunks and posts the
     * running byte total after each chunk. Progress is counted in bytes, not as a percentage.
     * Example: a 5000-byte file posts 2048, 4096 and then 5000.
     */
    suspend fun downloadFilesAsPerGroup(url: Array<String>?) {
        if (url == null) return

        val converstionUtils = AppUtils.getInstance()
        val extension=converstionUtils.convertValue(url[2])
        val file = File(
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
            url[1]+"."+extension
        )

        try {
            val u = URL(url[0])
            val conn = u.openConnection()
            conn.connect() // This is blocking, so it must be on IO thread

            val fileOutputStream = FileOutputStream(file)
            val `is` = u.openStream()
            val inputStream = BufferedInputStream(`is`)

            val data = ByteArray(1024 * 2)
            var count = inputStream.read(data)
            var total = 0

            while (count != -1) {
                total += count
                fileOutputStream.write(data, 0, count)
                count = inputStream.read(data)
                val progress = total
                currentFileId = url[1]

                // Switch to Main thread to update UI
                withContext(Dispatchers.Main) {
                    try {
                        setProgress(progress)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

            }

            inputStream.close()
            fileOutputStream.close()

        } catch (e: MalformedURLException) {
            e.printStackTrace()
        } catch (e: IOException) {
            // An IO failure deletes the partial file, so processFileList's exists check does not
            // treat it as saved on the next download.
            file.delete()
            e.printStackTrace()
        }
    }

    /**
     * Runs on the main thread once for each started file. Example: with two pending, the first
     * call leaves 1, and the second reaches 0 and sends "update" with an empty group id.
     */
    private fun onDownloadFinished() {
        adapter?.resetCounts()
        pendingDownloads -= 1
        if (pendingDownloads == 0) {
            callback?.onGroupUpdated("", "update")
        }
    }

    /**
     * Shows the tapped group's files below the groups. That list also takes the group actions'
     * progress and results.
     */
    fun onGroupSelected(groupId: String, position: Int) {
        val fileList = EDLibraryFileListFragment()
        fileList.groups = adapter?.getItems().orEmpty()
        // getOrNull leaves group null when position falls outside the adapter's list. groupId is
        // not read.
        fileList.group = fileList.groups.getOrNull(position)
        // From here on, progress and group results go to this new list, and selecting another
        // group redirects them again.
        callback = fileList
        childFragmentManager.beginTransaction().replace(R.id.library_file_list_container, fileList).commit()
    }

    fun setProgress(progress: Int) {
        callback?.onProgress(currentFileId, progress)
    }

    /**
     * The listener hears of the action before the user confirms, so it also fires when the dialog
     * is cancelled or the no-network alert shows.
     */
    fun startGroupAction(action: String, filegroup: String,fileId: String, type: Int) {
        groupActionListener?.onActionStarted()
        showConfirmDialog(action, filegroup, fileId,type)
    }
}
