/*
 * Shows one downloaded document version, choosing an inline image or an icon tile that opens the
 * file elsewhere. onCreate reads the intent extras and targets a file named versionId plus
 * extension in the public Downloads folder. Extensions starting with lowercase "ifc" go straight
 * to showFile. Other extensions are polled once a second by FileCheckTask on the shared timer's
 * background thread until the file reaches the expected size. The task then calls showFile on the
 * UI thread, which branches on contentType and extension to showImage, showVideo or
 * showNonSupportedFile.
 */
package com.dradenia.projectdetail.edlibrary

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import com.dradenia.edcontrols.R
import java.io.File
import java.util.Timer
import java.util.TimerTask
import kotlinx.android.synthetic.main.activity_edfile_view.*
import org.json.JSONArray
import unnamed.AppConfig
import unnamed.AppContext
import unnamed.AppUtils
import unnamed.AttachmentStore
import unnamed.DebugLogger
import unnamed.DialogHelper
import unnamed.FileDetailsDialog
import unnamed.FileJob
import unnamed.ImageLoader
import unnamed.SessionManager
import unnamed.SvgLoader

class EDFileViewActivity: AppCompatActivity() {
    /**
     * Holds the parsed "operation" extra, which showBottomSheet sends to the details dialog as a
     * string; it is assigned in onCreate and again in showFile.
     */
    lateinit var details: JSONArray
    /**
     * Holds the parsed "versions" extra, which is passed to the details dialog as a string
     * alongside details.
     */
    lateinit var fileVersion: JSONArray
    private var job: FileJob? = null
    /**
     * Set from the "filename" extra and used for the toolbar title, the tile caption and the
     * not-downloaded message.
     */
    private var fileName: String = ""
    /**
     * Names the local file as versionId.extension, names the converted TIFF output, and is passed
     * to the details dialog and WebViewActivity.
     */
    private var versionID: String = ""
    private var fileId: String = ""
    /**
     * Shared with FileCheckTask, which cancels it once the file is complete, and cancelled again
     * in onDestroy so polling stops when the screen closes.
     */
    val timer: Timer = Timer()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edfile_view)
        val intent = intent
        val operation = intent.getStringExtra("operation")
        val vers = intent.getStringExtra("versions")

        versionID = intent.getStringExtra("versionId").toString()
        fileId = intent.getStringExtra("documentid").toString()
        // JSONArray throws JSONException if the extra is missing or is not a JSON array, so the
        // caller must supply both "operation" and "versions".
        details = JSONArray(operation)
        fileVersion = JSONArray(vers)
        fileName = intent.getStringExtra("filename").toString()
        val contentType = intent.getStringExtra("contentType")
        val extenTation = intent.getStringExtra("extention")
        var fileSize = intent.getStringExtra("fileSize")
        val status = intent.getStringExtra("status")
        // The file is resolved before any check; whether it exists is decided later by showFile or
        // FileCheckTask.
        val file = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), versionID + "." + extenTation)
        // The waiting screen stays visible until FileCheckTask hides it; on the ifc path nothing
        // here hides it.
        layout_waiting_screen.visibility = View.VISIBLE
        layout_image_video.visibility = View.GONE

        // Only a lowercase prefix matches, so an "IFC" extension takes the polling branch and
        // reaches showFile through FileCheckTask.
        if (extenTation!!.startsWith("ifc")) {
            showFile(file)
        }else{
            // Polls every second until the download has reached the expected size
            val ft = FileCheckTask(file, fileSize, this)
            // The delay is 0 and the period is 1000 ms, so the first check runs right away and
            // then once a second.
            timer.schedule(ft, 0, (1 * 1000).toLong())
        }

        setSupportActionBar(file_view_toolbar)
        setSupportActionBar(file_view_toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        file_view_toolbar.setNavigationOnClickListener {
            onBackPressed()
        }
        applyStatusBarStyle()
        file_view_toolbar.title = fileName
        // Records the user and project context in DebugLogger so later log entries can be tied to
        // this screen.
        DebugLogger.getInstance().put("Email", AttachmentStore.getEmail() + "")
        DebugLogger.getInstance().put("ProjectName", AppConfig.getInstance().getProject().getPresenter().getProjectName() + "")
        DebugLogger.getInstance().put("CurrentActivity", "EDFileViewActivity")
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.file_detail_view, menu)
        return true
    }
    override fun onBackPressed() {
        // The caller receives RESULT_OK together with the same intent this activity was started
        // with.
        setResult(RESULT_OK, intent)
        super.onBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels the job before the timer, so neither can touch this activity's views after it is
        // destroyed.
        cancelJob()
        timer.cancel()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if (id == R.id.botoom_sheet_view) {
            showBottomSheet()
        }
        // Returning false even after the bottom sheet opens leaves the event unconsumed, so other
        // handlers can still see it.
        return false
    }

    /**
     * Cancels, disposes and clears the job, so a second call does nothing.
     */
    fun cancelJob() {
        if (job != null) {

            job?.cancel()
            job?.dispose()
            job = null
        }
    }

    @Suppress("DEPRECATION")
    fun applyStatusBarStyle() {
        val window = window
        // On API 21 and later the window draws its own status bar background in status_bar_color;
        // older versions get a translucent status bar instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = resources.getColor(R.color.status_bar_color)
        } else {
            window.setFlags(
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
            )
        }
    }

    fun showBottomSheet() {
        val dialog = FileDetailsDialog()
        // Each value is passed as a string, with the JSON arrays serialised through toString.
        dialog.arguments = Bundle().apply { putString("details", details.toString()); putString("versionId", versionID); putString("versions", fileVersion.toString()) }
        dialog.show(supportFragmentManager, dialog.tag)
    }

    /**
     * Hides the image area and reuses the non-supported tile with a video icon; tapping the tile
     * opens the path in an external player.
     */
    fun showVideoFallback(path: String) {
        layout_image_video.visibility = View.GONE
        layout_non_supported.visibility = View.VISIBLE
        docfile_uploaded.visibility = View.VISIBLE
        image_view_non_supportedfile.setImageResource(R.drawable.ic_icon_video)
        image_view_non_supportedfile.visibility = View.VISIBLE
        textview_non_supported_file.visibility = View.VISIBLE
        textview_non_supported_file.text = fileName
        docfile_uploaded.setOnClickListener { openInVideoPlayer(path) }
    }

    fun openInVideoPlayer(path: String) {
        val pm = packageManager
        try
        {
            // Throws when the player is not installed, which leads to the store page
            pm.getLaunchIntentForPackage("com.mxtech.videoplayer.ad")!!
            val intent = Intent(Intent.ACTION_VIEW)
            // The FileProvider authority must match the provider declared for this app, and the
            // read grant lets the player open the content URI.
            intent.setDataAndType(FileProvider.getUriForFile(this, "com.dradenia.edcontrols.provider", File(path)), "video/*")
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            startActivity(intent)
        }
        catch (e: Exception) {
            try{
                // A market: URI needs a store app; if none can handle it, the second catch opens
                // the web store page instead.
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.mxtech.videoplayer.ad")))

            }
            catch (e1: Exception){
                startActivity(Intent(Intent.ACTION_VIEW,Uri.parse("https://play.google.com/store/apps/details?id=com.mxtech.videoplayer.ad")))
            }
        }
    }

    @SuppressLint("SetTextI18n")
    fun showFile(file: File) {
        val intent = intent
        val operation = intent.getStringExtra("operation")
        val version_array = intent.getStringExtra("versions")
        versionID= intent.getStringExtra("versionId").toString()
        details = JSONArray(operation)
        fileVersion = JSONArray(version_array)
        fileName = intent.getStringExtra("filename").toString()
        val contentType = intent.getStringExtra("contentType")
        val extenTation = intent.getStringExtra("extention")
        val fileSize = intent.getStringExtra("fileSize")
        val status = intent.getStringExtra("status")
        if (extenTation!!.startsWith("ifc")) {
            if (extenTation != null) {
                showNonSupportedFile(extenTation, file)

            }
        }else{
        if (file.exists()) {
            // For example, with fileSize "2048", a 1500-byte file shows the not-downloaded text,
            // while a 2048-byte file moves on to the content-type checks. fileSize must parse as
            // an Int.
            if (file.length() <= fileSize?.toInt()!! && fileSize != file.length().toString()) {
                showNotDownloadedFile()
            } else if (contentType!!.startsWith("image")) {

                showImage(file, extenTation)
            } else if (contentType.startsWith("video")) {

                showVideo(file)
            } else if (contentType.startsWith("other")) {
                if (extenTation != null) {
                    showNonSupportedFile(extenTation, file)
                }
            }
        } else {
            // Reached only when the file is absent at display time.
            Toast.makeText(this, "File Not Downloaded", Toast.LENGTH_SHORT).show()
        }
    }}

    @SuppressLint("SetTextI18n")
    private fun showNotDownloadedFile() {
        not_downloaded_file.visibility = View.VISIBLE
        not_downloaded_file.text = fileName + "\n" + "file not downloaded completely"
    }
    private fun showVideo(file: File) {
        // The file is checked again here; nothing is played inline, and the fallback tile hands
        // the path to an external player.
        if (file.exists()) {
            showVideoFallback(file.path)
        } else {
            Toast.makeText(this, "File Not Downloaded", Toast.LENGTH_SHORT).show()

        }

    }
    @Suppress("DEPRECATION")
    private fun showImage(file: File, extenTation: String?) {
        val uri = Uri.fromFile(file)
        if(file.exists()) {
            try {
            // TIFF is converted first. The result is read from <externalFilesDir>/<versionId>.png,
            // where AppUtils writes it, and nothing is shown if the conversion returns false.
            if(file.name.contains(".tiff")|| file.name.contains(".TIFF")){

                var path = file.toString()
                val bl = AppUtils.getInstance().convertTiffToJpg(path, versionID)
                if( bl){
                    layout_image_video.visibility = View.VISIBLE
                    imageview_file.setVisibility(View.VISIBLE)
                    // The converted PNG is read from the app's external files directory, not from
                    // the Downloads folder that holds the original.
                    val imageUri = Uri.fromFile(File(getExternalFilesDir(null), versionID + "." + "png"))
                    ImageLoader.with(this).load(imageUri).into(imageview_file)
                }

            }else{
                layout_image_video.visibility = View.VISIBLE
                imageview_file.visibility = View.VISIBLE

                // SVG files go through SvgLoader, and every other image type is loaded from the
                // file URI by ImageLoader.
                if (extenTation!!.startsWith("svg")||extenTation.startsWith("SVG")) {
                    SvgLoader.load(this, uri, imageview_file)


                } else {


                    ImageLoader.with(this).load(uri).into(imageview_file)

                }}
            }catch (e: Exception){
                var msg = e.message.toString() +"------"+e.toString()
            }
        }
    }


    fun showNonSupportedFile(extenTation: String, file: File) {
        layout_non_supported.visibility = View.VISIBLE
        docfile_uploaded.visibility = View.VISIBLE
        image_view_non_supportedfile.visibility = View.VISIBLE
        textview_non_supported_file.visibility = View.VISIBLE
        // Matches are exact and case-sensitive, apart from "IFC", so "PDF" or "xls" fall to the
        // default icon.
        if (extenTation == "pdf") {

            image_view_non_supportedfile.setImageResource(R.drawable.ic_icon_pdf)
        } else if (extenTation == "ppt" || extenTation == "pptx") {

            image_view_non_supportedfile.setImageResource(R.drawable.ic_icon_word)
        } else if (extenTation == "docx" || extenTation == "doc") {

            image_view_non_supportedfile.setImageResource(R.drawable.ic_icon_word)
        } else if (extenTation == "xlsx") {

            image_view_non_supportedfile.setImageResource(R.drawable.ic_icon_excel)
        } else if (extenTation == "ifc" || extenTation == "IFC") {

            image_view_non_supportedfile.setImageResource(R.drawable.icon_ifc)
        }
        else {

            image_view_non_supportedfile.setImageResource(R.drawable.ic_icon_word)
        }
        docfile_uploaded.visibility = View.VISIBLE
        image_view_non_supportedfile.visibility = View.VISIBLE
        textview_non_supported_file.visibility = View.VISIBLE
        textview_non_supported_file.text = fileName
        // The extension, not a path, is passed as openFile's second argument and drives its ifc
        // check.
        docfile_uploaded.setOnClickListener(View.OnClickListener { openFile(file, extenTation) })
    }

    fun openFile(file: File, filePath: String) {
        try {
            // IFC models are opened in WebViewActivity by version and document ID rather than from
            // the local file, and only when SessionManager reports sync as ready; otherwise a
            // no-network alert is shown.
            if(filePath =="ifc" || filePath == "IFC") {
                if (SessionManager.getInstance().isSyncReady) {
                    Intent(this, WebViewActivity::class.java).putExtra("versionid",versionID).putExtra("documentid",fileId).also { startActivity(it) }
                }
                else {
                    DialogHelper.getInstance().showAlertDialog(
                        AppContext.instance,
                        AppContext.instance.getString(R.string.m_err_no_nw)
                    )
                }
            }
            else{
            if (file.exists()) {
                val reportIntent = Intent(Intent.ACTION_VIEW)
                val path = FileProvider.getUriForFile(this, "com.dradenia.edcontrols.provider", file)
                // The checks use contains and run in order, so each newer extension (".docx",
                // ".pptx", ".xlsx") is checked before the older one it contains. A name with none
                // of these extensions is sent with no data set.
                if (file.name.contains(".pdf")) {
                    reportIntent.setDataAndType(path, "application/pdf")
                } else if (file.name.contains(".docx")) {
                    reportIntent.setDataAndType(
                        path,
                        "application/vnd.openxmlformats-officedocument.wordprocessingml.document"
                    )
                } else if (file.name.contains(".doc")) {
                    reportIntent.setDataAndType(path, "application/msword")
                } else if (file.name.contains(".pptx")) {
                    reportIntent.setDataAndType(path, "application/vnd.openxmlformats-officedocument.presentationml.presentation")
                } else if (file.name.contains(".ppt")) {
                    reportIntent.setDataAndType(path, "application/vnd.ms-powerpoint")
                } else if (file.name.contains(".xlsx")) {
                    reportIntent.setDataAndType(
                        path,
                        "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"
                    )
                } else if (file.name.contains(".xls")) {
                    reportIntent.setDataAndType(path, "application/vnd.ms-excel")
                }
                reportIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                startActivity(reportIntent)
            } else {
                Toast.makeText(this, "File Not Downloaded", Toast.LENGTH_SHORT).show()
            }
        }
        } catch (e: ActivityNotFoundException) {
            // Raised when no installed app handles the intent; DialogHelper then offers the store
            // for this file.
            DialogHelper.getInstance().showPlayStoreDialog(this, file)
        } catch (e: Exception) {
            // Any other failure is only printed, and the screen stays as it is.
            e.printStackTrace()
        }
    }

    /**
     * Runs on the Timer thread, so every view change and the call to showFile are posted to the UI
     * thread.
     */
    private class FileCheckTask(
        private val file: File,
        private val fileSize: String?,
        private val activity: EDFileViewActivity,
   ) : TimerTask() {


        override fun run() {
            if (file.exists()) {
                // A file larger than the expected size also counts as complete. For example, with
                // fileSize "2048", 1500 bytes waits another tick, while 2100 bytes shows the file.
                if (file.length() > fileSize?.toInt()!!) {
                    activity.runOnUiThread {
                        activity.showFile(file)
                        activity.layout_waiting_screen.visibility = View.GONE
                        // Cancelling from inside a running task stops further runs, and purge
                        // drops the cancelled task from the timer's queue.
                        activity.timer.cancel()
                        activity.timer.purge()
                    }
                }
                else if (fileSize == file.length().toString()){
                    activity.runOnUiThread{
                        activity.showFile(file)
                        activity.layout_waiting_screen.visibility = View.GONE
                        activity.timer.cancel()
                        activity.timer.purge()

                    }
                }
            }
        }
    }
}
