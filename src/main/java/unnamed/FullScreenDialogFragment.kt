/*
 * Full-screen dialog that, once its activity is created, sends the session's custom headers to a
 * demo-user check and dismisses itself when the server reports a true result. The style is set in
 * onCreate, the layout is inflated and its three text views are captured in onCreateView, and the
 * window is stretched in onStart. The session's customHeaders are the shared state: they are
 * cleared on success and on destroy, and loadData does nothing while they are null.
 */
package unnamed

import android.app.DialogFragment
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import com.dradenia.edcontrols.R
import com.google.gson.internal.LinkedTreeMap

class FullScreenDialogFragment : DialogFragment() {

    private var viewHolder: DialogViews? = null

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val window = dialog.window

        val animations = window!!.getAttributes()
        animations.windowAnimations = R.style.FullScreenDialogStyle

        loadData()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle has to run here, before the dialog is built, for the theme to apply to it.
        setStyle(STYLE_NORMAL, R.style.FullScreenDialogStyle)
    }

    override fun onCreateView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val view = inflater!!.inflate(R.layout.demo_user_project_creation_dialog, container, false)
        setupViews(view)
        return view
    }

    override fun onDestroy() {
        super.onDestroy()
        SessionManager.getInstance().customHeaders = null
    }

    override fun onStart() {
        super.onStart()
        if (dialog != null) {
            // Match-parent in both dimensions overrides the default dialog size so it fills the
            // screen; the status bar colour can only be set from API 21 (Lollipop) on.
            dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                dialog.window!!.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                dialog.window!!.statusBarColor = resources.getColor(R.color.status_bar_color)
            }
        }


    }

    // Repeats the request until the server reports success, then dismisses the dialog
    private fun loadData() {
        val headers = SessionManager.getInstance().customHeaders
        if (headers != null) {
            ApiService.getInstanceLazy().checkDemoUser2(headers,
                object: ApiService.NetworkResponseListener {
                    override fun onSuccess(`object`: Any) {

                        println("Dismiss the dialog view ...")
                        // The response is expected as a map whose "result" entry is a Boolean; a
                        // false result calls loadData again at once, which sends another request
                        // only while the headers are still set.
                        val map = `object` as LinkedTreeMap<*, *>
                        val result = map["result"] as Boolean
                        if (result) {
                            SessionManager.getInstance().customHeaders = null // reset back the header
                            dialog?.dismiss()
                        } else {
                            loadData()
                        }

                    }
                    override fun onError(errorMessage: String, source: String) {
                        println("Show the error...")
                        // Returns before touching resources, which need the fragment to be
                        // attached to its activity.
                        if (!isAdded) return
                        // update the view title
                        viewHolder?.titleView?.text = resources.getString(R.string.m_inf_login_fail)
                        // update the subtitle
                        viewHolder?.subtitleView?.text = ""
                        // update the action text
                        viewHolder?.actionView?.text = ""
                    }
                })
        }
    }

    private fun setupViews(view: View) {
        viewHolder = DialogViews(view)
    }

    /**
     * Holds the three text views found in the inflated layout; each is null if its id is missing,
     * which the safe calls in onError tolerate.
     */
    private inner class DialogViews(view: View) {
        var titleView: TextView? = view.findViewById(R.id.demo_user_project_creation_dialog_container_view_textView1)
        var subtitleView: TextView? = view.findViewById(R.id.demo_user_project_creation_dialog_container_view_textView2)
        var actionView: TextView? = view.findViewById(R.id.demo_user_project_creation_dialog_container_view_textView3)
    }


    companion object {
        var TAG = "FullScreenDialog"
    }
}
