/*
 * Searches a document list taken from AppUtils.items and opens, downloads or deletes local copies
 * of the results. As the user types, onTextChanged sets the keyboard action to search once the
 * trimmed text has three or more characters, and to next below that. onEditorAction then builds a
 * SearchResultAdapter over files and filters it. openFile sends document metadata to
 * EDFileViewActivity, and downloadFile asks the server for a URL that DownloadTask streams into
 * the public Downloads folder. The fields selectedIndex, silentDownload, fileSize and version hold
 * the latest download's values, which the task's callbacks read later on the main thread.
 */
package com.dradenia.projectdetail.edlibrary

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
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

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import retrofit.Callback
import retrofit.RestAdapter
import retrofit.RetrofitError
import retrofit.client.Response

import unnamed.AppConfig
import unnamed.AppContext
import unnamed.AppUtils
import unnamed.DialogHelper
import unnamed.DocumentItem
import unnamed.ResourceIds
import unnamed.SearchResultAdapter
import unnamed.SessionManager

/**
 * Handles text changes and keyboard actions for the search field itself, so both listeners are
 * registered with this in onCreate.
 */
class EDFileSearchActivity : AppCompatActivity(), TextWatcher, TextView.OnEditorActionListener  {

    lateinit var searchRecyclerView : RecyclerView
    lateinit var noFileTextView : TextView

    /**
     * Stays null until the first search action. Every later refresh goes through ?. and does
     * nothing before then.
     */
    var searchAdapter    : SearchResultAdapter? = null
    /**
     * Holds -1 until downloadFile runs. onProgressUpdate skips all progress work while it is -1.
     */
    var selectedIndex     = -1
    /**
     * When true, downloadFile shows no dialog, and onProgressUpdate reports bytes to the adapter
     * row instead.
     */
    var silentDownload    = false
    /**
     * Expected size in bytes, as passed to downloadFile. It starts at 1, so a division by it can
     * never hit zero before a download sets it.
     */
    var fileSize          = 1L
    /**
     * Assigned only in deleteFile. The calls in downloadFile and DownloadTask use ?. and do
     * nothing while it is still null.
     */
    var progressDialog    : ProgressDialog? = null
    /**
     * Written by DownloadTask from its second argument and used to key progress updates to the
     * adapter.
     */
    var version           = ""
    /**
     * Assigned in onCreate by casting AppUtils.items. The cast throws if that list is not an
     * ArrayList of DocumentItem.
     */
    lateinit var files : ArrayList<DocumentItem>
    private val fileList = ArrayList<File>()

    /**
     * Showing the results also rebinds and refreshes the adapter. Hiding them only swaps
     * visibility with the empty-result text.
     */
    fun showSearchResults(show: Boolean) {
        if (show) {
            noFileTextView.visibility = View.GONE
            searchRecyclerView.visibility = View.VISIBLE
            refreshAdapter()
        } else {
            searchRecyclerView.visibility = View.GONE
            noFileTextView.visibility = View.VISIBLE
        }
    }

    /**
     * Android calls this only for configuration changes the activity declares it handles. In
     * either orientation it reattaches the same adapter and refreshes it, which keeps the current
     * filtered results.
     */
    override fun onConfigurationChanged(newConfig : Configuration) {
        super.onConfigurationChanged(newConfig)
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            searchRecyclerView.adapter = searchAdapter
            searchAdapter?.refresh()
        } else {
            searchRecyclerView.adapter = searchAdapter
            searchAdapter?.refresh()
        }
    }

    override fun onCreate(savedInstanceState : Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_e_d_file_search)

        files = AppUtils.items as ArrayList<DocumentItem>

        applyWindowStyle()

        val searchEditText = findViewById<View>(R.id.fragment_file_search_editText) as EditText
        searchEditText.addTextChangedListener(this)
        searchEditText.setOnEditorActionListener(this)
        searchRecyclerView = findViewById<View>(R.id.recyclerview_searchResult) as RecyclerView
        searchRecyclerView.setHasFixedSize(true)
        noFileTextView = findViewById(R.id.tv_no_file_found)

        // The value 1 is LinearLayoutManager.VERTICAL, and false means the list is not reversed.
        searchRecyclerView.layoutManager = LinearLayoutManager(this, 1, false)

        // Clearing the text fires onTextChanged with an empty string, which drops the keyboard
        // action back to next.
        val lbCancel = findViewById<ImageView>(ResourceIds.fragment_file_search_close_imageView)
        lbCancel?.setOnClickListener {
            searchEditText.text?.clear()
            searchRecyclerView.visibility = View.GONE
        }
        // Focus must be on the field before showSoftInput, because the input method only opens for
        // the focused view.
        searchEditText.requestFocus()
        //Opens keyboard programmatically
        val imm = this.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(searchEditText, InputMethodManager.SHOW_IMPLICIT)

    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    /**
     * Example: "ab " trims to 2 characters and keeps the next action, while "abc" switches the
     * action to search. The check at the inner if skips reapplying settings when the action is
     * already next, so short input does not reset the field on every keystroke.
     */
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        val typedChars = s.toString()
        if (typedChars.trim().length >= 3) {
            findViewById<EditText>(ResourceIds.fragment_file_search_editText)?.imeOptions = (EditorInfo.IME_ACTION_SEARCH)
            findViewById<EditText>(ResourceIds.fragment_file_search_editText)?.inputType = InputType.TYPE_CLASS_TEXT
            findViewById<EditText>(ResourceIds.fragment_file_search_editText)?.isSingleLine = true
        } else {
            if(findViewById<EditText>(ResourceIds.fragment_file_search_editText)?.imeOptions != EditorInfo.IME_ACTION_NEXT) {
                findViewById<EditText>(ResourceIds.fragment_file_search_editText)?.imeOptions = (EditorInfo.IME_ACTION_NEXT)
                findViewById<EditText>(ResourceIds.fragment_file_search_editText)?.inputType = InputType.TYPE_CLASS_TEXT
                findViewById<EditText>(ResourceIds.fragment_file_search_editText)?.isSingleLine = true
            }
        }
    }

    override fun afterTextChanged(s: Editable?) {
    }

    /**
     * On Lollipop and later it paints the status bar with status_bar_color. Older versions only
     * get a translucent status bar.
     */
    fun applyWindowStyle() {
        val window = this.window
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            // finally change the color
            window.statusBarColor = this.resources.getColor(R.color.status_bar_color)
        } else {
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }
    }

    /**
     * IME_ACTION_SEARCH builds a fresh adapter over the full files list on every press and filters
     * it by the current text. It returns false so the default action handling still runs.
     * IME_ACTION_NEXT shows the minimum-length message and returns true, which consumes the action
     * so focus does not move.
     */
    override fun onEditorAction(view: TextView?, actionId: Int, event: KeyEvent?): Boolean{
        return when(actionId) {
            EditorInfo.IME_ACTION_SEARCH -> {
                AppUtils.getInstance().hideKeyboard(this)
                searchAdapter = SearchResultAdapter(this, files)
                searchAdapter!!.getFilter().filter(view?.text.toString())
                searchRecyclerView.adapter = searchAdapter
                return false
            }
            EditorInfo.IME_ACTION_NEXT -> {
                // search term is too short yet
                Toast.makeText(this, getString(R.string.m_lbl_search_min_char), Toast.LENGTH_SHORT).show()
                return true
            }
            else -> {
                return false
            }
        }
    }

    /**
     * notifyDataSetChanged, rebinding and refresh are done together so the list redraws whether or
     * not the adapter was already attached.
     */
    fun refreshAdapter() {
        searchAdapter?.notifyDataSetChanged()
        searchRecyclerView.adapter = searchAdapter
        searchAdapter?.refresh()
    }

    /**
     * contentType is reduced to "image", "video" or "other" by substring match. For example,
     * "image/png" gives "image" and "video/mp4" gives "video". documentid is the fileUrl of the
     * first item whose fileId equals versionId, or null if there is none.
     */
    fun openFile(
            fileName: String,
            position: Int,
            operation: JSONArray,
            versionId: String,
            contentType: String,
            versions: JSONArray,
            fileSize: String,
            status: String
    ) {
        val intent = Intent(this, EDFileViewActivity::class.java)
        val extension: String = AppUtils.getInstance().convertValue(fileName)
        if (contentType.contains("image")) {
            intent.putExtra("contentType", "image")
        } else if (contentType.contains("video")) {
            intent.putExtra("contentType", "video")
        } else {
            intent.putExtra("contentType", "other")
        }
        intent.putExtra("operation", operation.toString())
        intent.putExtra("filename", fileName)
        intent.putExtra("versionId", versionId)
        intent.putExtra("extention", extension)
        intent.putExtra("versions", versions.toString())
        intent.putExtra("fileSize", fileSize)
        intent.putExtra("status", status)
        intent.putExtra("documentid", files.firstOrNull { it.fileId == versionId }?.fileUrl)
        val dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        // Uses the same Downloads/<version>.<extension> naming that DownloadTask writes. This lets
        // a copy downloaded for this versionId be opened without a connection.
        val file1 = File(dir, "$versionId.$extension")
        // When sync is ready the viewer starts whatever the status is. Otherwise it starts only if
        // the local copy exists.
        if (SessionManager.getInstance().isSyncReady()) {
            if (status == "false") {
                startActivity(intent)
            } else {
                startActivity(intent)
            }
        } else {
            if (file1.exists()) {
                startActivity(intent)
            } else {
                //Please make sure you are connect to internet to download the file.
                Toast.makeText(this, getString(R.string.m_txt_there_is_no_conncection_so_cant_open_document), Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Stores position, silent and fileSize in fields before the request, because the asynchronous
     * callbacks and DownloadTask read them later.
     */
    fun downloadFile(
            key: String,
            version: String,
            filename: String,
            position: Int,
            fileSize: Long,
            silent: Boolean,
    ) {
        selectedIndex = position
        silentDownload = silent
        this.fileSize = fileSize
        if (!silentDownload) {
            progressDialog?.setMessage(getString(R.string.m_lbl_file_is_downloading))
            progressDialog?.show()
        }
        // A new RestAdapter is built on every call against the files endpoint.
        val restAdapter = RestAdapter.Builder().setEndpoint(unnamed.ServerUrls.files()).build()
        val endPointInterFace = restAdapter.create(EndPointInterFace::class.java)
        endPointInterFace.downloadSingleFile(
                AppConfig.getInstance().session.userId,
                key,
                version,
                filename,
                "Bearer " + SessionManager.getInstance().accessToken,
                object : Callback<Any> {
                    override fun success(`object`: Any, response: Response) {
                        try {
                            // The response arrives as Any, so Gson re-serialises it into JSON in
                            // order to read the "url" key. A missing key raises JSONException and
                            // shows the error alert.
                            val responseObject = JSONObject(Gson().toJson(`object`))
                            // The argument order is url, version, filename, which doInBackground
                            // reads as urls[0], urls[1] and urls[2].
                            DownloadTask().execute(responseObject["url"].toString(), version ,filename)
                        } catch (e: JSONException) {
                            e.printStackTrace()
                            DialogHelper.getInstance().showAlertDialog(this@EDFileSearchActivity, resources.getString(R.string.m_lbl_error_download_file))
                        }
                    }

                    // Dismisses the dialog only for non-silent downloads, matching where
                    // downloadFile showed it.
                    override fun failure(error: RetrofitError) {
                        if (!silentDownload) {
                            progressDialog?.dismiss()
                        }
                        DialogHelper.getInstance().showAlertDialog(this@EDFileSearchActivity, resources.getString(R.string.m_lbl_error_download_file))
                    }
                },
        )

    }

    /**
     * Runs the byte copy off the main thread. onProgressUpdate and onPostExecute run back on the
     * main thread, where the views can be touched.
     */
    inner class DownloadTask : AsyncTask<String, Int?, String>() {

        override fun onPreExecute() {}
        override fun doInBackground(vararg urls: String): String {
            var outputFile: File? = null
            try {
                val url = URL(urls[0])
                val connection = url.openConnection()

                connection.connect()

                val nameParts = urls[2].split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                val extension: String = AppUtils.getInstance().convertValue(urls[2])

                version = urls[1]
                val dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                // The file is named after the version rather than the original filename, with only
                // the extension taken from the filename.
                outputFile = File(dir, "${urls[1]}.$extension")
                val fos = FileOutputStream(outputFile)
                val iss = BufferedInputStream(url.openStream())
                // Reads in 2048-byte chunks and publishes the running total. Example: reads of
                // 2048, 2048 and 1000 bytes publish 2048, 4096 and 5096. toInt truncates totals
                // above Int.MAX_VALUE.
                val data = ByteArray(2048)
                var total: Long = 0
                var count: Int
                while (iss.read(data).also { count = it } != -1) {
                    total += count.toLong()
                    fos.write(data, 0, count)
                    publishProgress(total.toInt())
                }
                iss.close()
                fos.close()
            } catch (e: MalformedURLException) {
                e.printStackTrace()
            } catch (e: IOException) {
                e.printStackTrace()
                outputFile?.delete()
            }
            return "Download complete."
        }

        /**
         * Only silent downloads report progress. The raw byte total is passed to the adapter,
         * keyed by the version field.
         */
        override fun onProgressUpdate(vararg values: Int?) {
            super.onProgressUpdate(*values)
            if (selectedIndex != -1) {
                if (silentDownload) {
                    values[0] as Int
                    val progress = (values[0] as Int) * 100 / fileSize
                    searchAdapter?.updateProgressForFile(version, values[0] as Int)
                }
            }
        }

        /**
         * Refreshes the list so the row reflects the newly written local file, then dismisses the
         * dialog for non-silent downloads.
         */
        override fun onPostExecute(result: String) {
            refreshAdapter()
            searchAdapter?.notifyDataSetChanged()
            searchRecyclerView.adapter = searchAdapter
            searchAdapter?.refresh()
            if (!silentDownload) {
                progressDialog?.dismiss()
            }
        }
    }

    /**
     * The dialog is dismissed after a fixed 1000 ms via a Handler on the current thread, however
     * long the delete takes. The list is refreshed whether or not file.delete() succeeded.
     */
    fun deleteFile(file: File, position: Int) {
        progressDialog = ProgressDialog(this)
        progressDialog?.setMessage(getString(R.string.m_lbl_remove_file_local_storage))
        progressDialog?.show()
        Handler().postDelayed({ progressDialog?.dismiss() }, 1000)
        val result = file.delete()
        if (result) {
            searchAdapter?.notifyDataSetChanged()
            searchRecyclerView.adapter = searchAdapter
            searchAdapter?.refresh()
        } else {
            searchAdapter?.notifyDataSetChanged()
            searchRecyclerView.adapter = searchAdapter
            searchAdapter?.refresh()
        }
    }
}
