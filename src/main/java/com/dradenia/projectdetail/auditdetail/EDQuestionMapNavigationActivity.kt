package com.dradenia.projectdetail.auditdetail

import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.dradenia.edcontrols.R
import com.dradenia.model.audits.EDAuditMap
import unnamed.AppHelper
import unnamed.AppUtils
import unnamed.AuditAddedMapFragment
import java.util.ArrayList

/**
 * An activity that hosts the [AuditAddedMapFragment] listing the maps linked to an audit
 *
 * @property addedMapFragment The [AuditAddedMapFragment] that shows the maps linked to the audit
 * @property auditEditable Boolean that notifies whether the audit is editable or not
 * @property auditMapsEditable Boolean that notifies whether the audit maps are editable or not
 * @property linkedTickets List of linked ticket IDs
 * @property isUpdateMaps Boolean that notifies whether the maps are going to be updated or not
 */
class EDQuestionMapNavigationActivity : AppCompatActivity(), AuditAddedMapFragment.Listener {

    private var addedMapFragment: AuditAddedMapFragment? = null
    private var auditEditable: Boolean = false
    private var auditMapsEditable: Boolean = false
    private var linkedTickets: ArrayList<String>? = null

    private var isUpdateMaps = false

    /**
     * Back navigation implementation of the [Toolbar] back arrow
     *
     * @receiver Toolbar back arrow
     */
    private fun View.navigateBack() {
        AppUtils.getInstance().hideKeyboard(this@EDQuestionMapNavigationActivity)
        onBackPressed()
    }

    override fun isMapsEditable() = auditMapsEditable

    override fun onBackPressed() {
        if (isUpdateMaps) {
            val intent = Intent()
            intent.putParcelableArrayListExtra("linkedMaps", getAddedMapFragment().linkedMaps)
            intent.putExtra("isUpdateMaps", isUpdateMaps)
            // Result code 4 tells the caller to read the edited "linkedMaps"; without a change no
            // result is set and the caller gets the default.
            setResult(4, intent)
        }
        AppHelper.getInstance().finishWithTransition(this)
    }

    override fun onMapClicked(i: Int, list: ArrayList<EDAuditMap>) {
        val intent = Intent(this, EDAreaAuditTicketActivity::class.java)
        intent.putParcelableArrayListExtra("linkedMaps", list)
        intent.putExtra("selectedPosition", i)
        intent.putStringArrayListExtra("linkedTickets", linkedTickets)
        intent.putExtra("isAuditEditable", auditEditable)

        val isMapLinkOtherThanMapBoard = !"".equals(AppUtils.getInstance().loaded)

        this.startActivityForResult(intent, 6)
        this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
    }

    override fun onAddMapsClicked(list: ArrayList<EDAuditMap>) {
        val intent = Intent(this, EDAuditMapSelectionActivity::class.java)
        intent.putParcelableArrayListExtra("linkedMaps", list)
        startActivityForResult(intent, 4)
        this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        data ?: return

        // Request code 4 is the map selection started in onAddMapsClicked; any other request is
        // only acted on when the result code is 5, which comes back from the area ticket screen.
        if (requestCode == 4) {
            val list = data.getParcelableArrayListExtra<EDAuditMap>("linkedMaps")
            if (list != null) {
                val oldMaps = this.getAddedMapFragment().linkedMaps
                // linkedMaps is asserted non-null here, so the fragment must already hold a list,
                // which showAddedMapFragment sets from the launching intent.
                compareMapLists(list = oldMaps!!, newList = list)
            }

            getAddedMapFragment().let {
                // A null list from the selection screen still replaces the fragment's maps, while
                // compareMapLists is skipped, so isUpdateMaps keeps its previous value.
                it.linkedMaps = list
                it.refreshMaps()
            }
        } else if (resultCode == 5) {
            val selectedLinkedTickets = data.getStringArrayListExtra("updatedLinkedTickets")
            val selectedLinkedMaps = data.getParcelableArrayListExtra<EDAuditMap>("linkedMaps")
            val intent = Intent()
            intent.putStringArrayListExtra("updatedLinkedTickets", selectedLinkedTickets)
            intent.putParcelableArrayListExtra("linkedMaps", selectedLinkedMaps)
            setResult(5, intent)
            // Finishes directly rather than through onBackPressed, which would replace this result
            // with result code 4 when isUpdateMaps is set.
            AppHelper.getInstance().finishWithTransition(this)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Orientation is requested before super.onCreate so the activity starts in the right
        // orientation instead of rotating after the first layout.
        lockOrientation()
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_audit_layout)
        readIntentExtras()
        setupStatusBar()
        setupToolbar()
        showAddedMapFragment()
    }

    fun showAddedMapFragment() {
        val linkedMaps = intent.getParcelableArrayListExtra<EDAuditMap>("linkedMaps")
        val restored = supportFragmentManager.findFragmentByTag("AuditAddedMapFragment") as? AuditAddedMapFragment
        if (restored != null) {
            restored.listener = this
            addedMapFragment = restored
            if (restored.linkedMaps == null) restored.linkedMaps = linkedMaps
            return
        }
        // Must run before the add transaction, because the fragment reads linkedMaps when it
        // builds its list.
        getAddedMapFragment()?.linkedMaps = linkedMaps
        supportFragmentManager.beginTransaction().run {
            add(R.id.activity_audit_layout_container_FrameLayout, getAddedMapFragment() as Fragment, "AuditAddedMapFragment")
            commit()
        }
    }

    /**
     * Reads and gets all the passed data to this Activity
     *
     */
    fun readIntentExtras() {
        linkedTickets = intent.getStringArrayListExtra("linkedTickets")
        // extras is asserted non-null, so this activity must be started with at least one extra.
        auditEditable = intent.extras!!.getBoolean("isAuditEditable")
        auditMapsEditable = intent.extras!!.getBoolean("isAuditMapsEditable")
    }

    fun getAddedMapFragment(): AuditAddedMapFragment {
        // The fragment is created lazily and reused, so every caller shares one instance and its
        // listener is always this activity.
        if (addedMapFragment == null) {
            addedMapFragment = AuditAddedMapFragment()
            addedMapFragment?.listener = this
        }
        return addedMapFragment as AuditAddedMapFragment
    }

    /**
     * Locks screen orientation to portrait if required
     *
     */
    fun lockOrientation() {
        if(!AppUtils.getInstance().isTablet(this)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } else {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        }
    }

    /**
     * Sets which [Toolbar] to be used on the activity, how the navigation back is done and which title is shown on the activity
     *
     */
    fun setupToolbar() {
        val toolbar: Toolbar = findViewById(R.id.activity_audit_layout_toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        toolbar.setNavigationOnClickListener {
            it.navigateBack()
        }
        val toolbarTitle = toolbar.findViewById<TextView>(R.id.audit_app_bar_title)
        toolbarTitle.text = resources.getString(R.string.m_lbl_select_map)
    }

    /**
     * Method that colors the system status bar with the status bar color set in the resources
     *
     */
    @Suppress("DEPRECATION")
    fun setupStatusBar() {
        val window = this.window
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = resources.getColor(R.color.status_bar_color)
        }
    }

    /**
     * Sets isUpdateMaps when the two lists differ by size or by the set of mapIds; order and
     * duplicate ids are ignored. For example, ids [a, b] against [b, a] gives no update, while [a,
     * b] against [a, c] does.
     */
    fun compareMapLists(list: ArrayList<EDAuditMap>, newList: ArrayList<EDAuditMap>) {
        val oldListSize = list.size
        val newListSize = newList.size

        if( oldListSize != newListSize)
            isUpdateMaps = true
        else{
            val oldMaps = list.map { it.mapId }
            val newMaps = newList.map { it.mapId }

            val differences = newMaps.subtract(oldMaps)
            val differences2 = oldMaps.subtract(newMaps)

            // Both set differences must be empty for the lists to count as equal, since a one-way
            // difference misses maps removed from the old list.
            isUpdateMaps = isUpdateMaps || !(differences.isEmpty() && differences2.isEmpty())
        }

    }

}
