/*
 * Lets the user pick which tickets are linked to one map of an audit and hands the chosen ticket
 * ids back to the caller. The launching intent supplies the linked ids, the maps, the selected map
 * position and the editable flag; after recreation, the saved ids replace the intent's ids. A
 * ticket container fragment gets a map resolver, the selected map, and a selection listener that
 * edits the same live id list; the fragment is added once under a tag. Fragment results and local
 * "Refresh-Ticket-On-Save" broadcasts are forwarded to that fragment. The Done action returns the
 * ids and maps with result code 5 before closing.
 */
package com.dradenia.projectdetail.auditdetail

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.dradenia.edcontrols.R
import com.dradenia.model.audits.EDAuditMap
import com.dradenia.projectdetail.ticket.EDTicketContainerFragment
import unnamed.AppConfig
import unnamed.AppHelper
import unnamed.AppUtils
import unnamed.AttachmentStore
import unnamed.SubGroup
import unnamed.TicketRecord

class EDAreaAuditTicketActivity : AppCompatActivity() {

    /**
     * Created lazily by getToolbarHolder, which must run after the layout is set because the
     * holder looks up its views on construction.
     */
    private var toolbarHolder: ToolbarHolder? = null
    /**
     * Either the fragment restored by tag or one made by ensureTicketFragment; every listener,
     * result and broadcast goes to this instance.
     */
    private var ticketFragment: EDTicketContainerFragment? = null
    private var linkedMaps: ArrayList<EDAuditMap>? = null
    /**
     * Index into linkedMaps of the map whose tickets are shown, read from the intent with -1 when
     * absent.
     */
    private var selectedPosition = -1
    /**
     * The live list that selection callbacks add to and remove from; this same list is saved on
     * instance state and returned on Done.
     */
    private var linkedTicketIds: MutableList<String> = ArrayList()
    /**
     * Controls both whether Done is shown in the menu and whether the fragment allows selecting
     * tickets.
     */
    private var auditEditable = false

    /**
     * Orientation is requested before super.onCreate, and the layout is set before the toolbar and
     * fragment steps that look up views in it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        lockOrientation()
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_audit_layout)
        registerUpdateReceiver()
        readIntentExtras()
        // After recreation the saved ids replace those read from the intent just above, keeping
        // selections made before the restart.
        savedInstanceState?.getStringArrayList("linkedTickets")?.let { linkedTicketIds = it }
        configureStatusBar()
        setupToolbar()
        setupTicketFragment()
    }

    /**
     * Below API 21 the window is left unchanged.
     */
    private fun configureStatusBar() {
        val window = window
        if (Build.VERSION.SDK_INT >= 21) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = resources.getColor(R.color.status_bar_color)
        }
    }

    private fun lockOrientation() {
        requestedOrientation = if (AppUtils.getInstance().isTablet(this)) {
            ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        } else {
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }

    /**
     * The built-in title is hidden so the custom title view shows the add-tickets label; the
     * navigation arrow goes through handleNavigationClick.
     */
    private fun setupToolbar() {
        setSupportActionBar(getToolbarHolder()?.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        getToolbarHolder()?.toolbar?.setNavigationOnClickListener { handleNavigationClick(this, it) }
        getToolbarHolder()?.titleView?.text = resources.getString(R.string.m_lbl_add_tks)
    }

    /**
     * Only the result code and data are forwarded; the fragment never sees the request code.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        ensureTicketFragment()?.handleActivityResult(resultCode, data)
    }

    /**
     * Of the inflated items only Done can be visible, and only for an editable audit; timeline and
     * archive use safe calls, so the menu works whether or not it contains them.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val menuInflater = menuInflater
        menuInflater.inflate(R.menu.menu_new_audit, menu)
        menu.findItem(R.id.action_readonly).isVisible = false
        menu.findItem(R.id.action_timeline)?.isVisible = false
        menu.findItem(R.id.action_archive)?.isVisible = false
        menu.findItem(R.id.action_save).isVisible = false
        menu.findItem(R.id.action_done).isVisible = auditEditable
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Back delegates to AppHelper.finishWithTransition instead of the default handling; this
     * method itself sets no result.
     */
    override fun onBackPressed() {
        AppHelper.getInstance().finishWithTransition(this)
    }

    /**
     * The ids are copied into a new ArrayList because the Bundle stores an ArrayList<String> while
     * linkedTicketIds is typed as a MutableList.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putStringArrayList("linkedTickets", ArrayList(linkedTicketIds))
    }

    /**
     * Unregisters the receiver added in onCreate, so broadcasts stop reaching a destroyed
     * activity.
     */
    override fun onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(updateTicketOnSaveReceiver)
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val itemId = item.itemId
        // The result is set before onBackPressed closes the activity, so the caller receives it.
        if (itemId == R.id.action_done) {
            returnUpdatedTickets()
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Returns the current live id list and the maps as received from the intent.
     */
    private fun returnUpdatedTickets() {
        val returnIntent = Intent().apply {
            putStringArrayListExtra("updatedLinkedTickets", ArrayList(linkedTicketIds))
            putParcelableArrayListExtra("linkedMaps", linkedMaps)
        }
        setResult(5, returnIntent)
    }

    private fun getToolbarHolder(): ToolbarHolder? {
        if (toolbarHolder == null) toolbarHolder = ToolbarHolder()
        return toolbarHolder
    }

    private fun getTicketFragmentOf(activity: EDAreaAuditTicketActivity): EDTicketContainerFragment? {
        return activity.ensureTicketFragment()
    }

    /**
     * Creates the fragment on first use, so callers get the same instance afterwards unless
     * setupTicketFragment swaps in a restored one.
     */
    private fun ensureTicketFragment(): EDTicketContainerFragment? {
        if (ticketFragment == null) ticketFragment = EDTicketContainerFragment()
        return ticketFragment
    }

    /**
     * The receiver property is initialized during construction, so it already exists when this
     * runs from onCreate.
     */
    private fun registerUpdateReceiver() {
        LocalBroadcastManager.getInstance(this).registerReceiver(
            updateTicketOnSaveReceiver,
            IntentFilter("Refresh-Ticket-On-Save")
        )
    }

    private val updateTicketOnSaveReceiver = object : BroadcastReceiver() {
        // Each broadcast is handed to the fragment as a result with code 2, the same route that
        // onActivityResult uses.
        override fun onReceive(context: Context, intent: Intent) {
            getTicketFragmentOf(this@EDAreaAuditTicketActivity)?.handleActivityResult(2, intent)
        }
    }

    /**
     * The linkedTickets list and the extras bundle are asserted non-null, while linkedMaps may be
     * null and the position defaults to -1.
     */
    private fun readIntentExtras() {
        linkedMaps = intent.getParcelableArrayListExtra("linkedMaps")
        selectedPosition = intent.getIntExtra("selectedPosition", -1)
        linkedTicketIds = intent.getStringArrayListExtra("linkedTickets")!!
        auditEditable = intent.extras!!.getBoolean("isAuditEditable")
    }

    /**
     * A fragment found under the tag, as after recreation, is reused and not added again; the
     * listeners and map are set on whichever instance is used.
     */
    private fun setupTicketFragment() {
        val restoredFragment = supportFragmentManager.findFragmentByTag("TicketContainerFragment") as EDTicketContainerFragment?
        if (restoredFragment != null) ticketFragment = restoredFragment
        val edAuditMap = linkedMaps?.get(selectedPosition) as EDAuditMap
        // The resolver is only installed when there is more than one map; it returns the map after
        // the given id, wrapping to the first.
        if (linkedMaps!!.size > 1) getTicketFragmentOf(this@EDAreaAuditTicketActivity)?.setMapResolver(object : EDTicketContainerFragment.MapResolver {
            override fun findMapById(mapId: String): SubGroup {
                // position counts maps visited and stops on a match; without a match it ends at
                // size - 1.
                var position = -1
                for (map in getLinkedMaps(this@EDAreaAuditTicketActivity)!!) {
                    position++
                    if (mapId == map.mapId) {
                        break
                    }
                }
                // With maps A, B, C: id B stops at 1 and moves to 2, giving C; id C reaches 3,
                // which wraps to 0, giving A; an unknown id also reaches 3 and gives A.
                position++
                if (position == getLinkedMaps(this@EDAreaAuditTicketActivity)!!.size) position = 0
                return SubGroup(
                    getLinkedMaps(this@EDAreaAuditTicketActivity)!![position].mapId,
                    getLinkedMaps(this@EDAreaAuditTicketActivity)!![position].mapName
                )
            }
        })
        getTicketFragmentOf(this@EDAreaAuditTicketActivity)?.setSelectionListener(object : EDTicketContainerFragment.SelectionListener {
            // Each callback reads or changes the activity's live list through the companion
            // helpers, so every change shows up in the saved state and in the Done result.
            override fun getSelectedTickets(): List<String> {
                return getLinkedTicketIds(this@EDAreaAuditTicketActivity)
            }

            override fun onTicketDeselected(ticketPushId: String) {
                getLinkedTicketIds(this@EDAreaAuditTicketActivity).remove(ticketPushId)
            }

            override fun isSelectionEnabled(): Boolean {
                return isAuditEditable(this@EDAreaAuditTicketActivity)
            }

            override fun onTicketSelected(ticketPushId: String) {
                getLinkedTicketIds(this@EDAreaAuditTicketActivity).add(ticketPushId)
            }

            // Rebuilds the shown tickets from the linked ids; a ticket is kept only if
            // loadFromDocument returns true.
            override fun onSelectionReset() {
                val filteredTicketList: MutableList<TicketRecord> = ArrayList()
                var property: Any?
                var participants: HashMap<String?, Any>
                var responsible: HashMap<String?, Any>
                var alreadyAdded: Boolean
                for (ticketPushId in getLinkedTicketIds(this@EDAreaAuditTicketActivity)) {
                    // A reporter only gets the tickets in which the current user is a participant
                    if (AppConfig.getInstance().session == null || AppConfig.getInstance().session.user.isReporter) {
                        alreadyAdded = false
                        if (AppConfig.getInstance().session != null && AppConfig.getInstance().session.database != null) {
                            // A reporter keeps a ticket if the user email matches,
                            // case-insensitively, the responsible email, any consulted or informed
                            // email, or the reporter email; one match is enough.
                            property = AppConfig.getInstance().session.database.getDocument(ticketPushId).getProperty("participants")
                            if (property != null) {
                                participants = property as HashMap<String?, Any>
                                if (participants.containsKey("responsible")) {
                                    responsible = (participants["responsible"] as HashMap<String?, Any>?)!!
                                    if (responsible.containsKey("email")) {
                                        if ((responsible["email"]!! as String).equals(AttachmentStore.getUserEmail(), true)) {
                                            alreadyAdded = true
                                        }
                                    }
                                }
                                if (participants.containsKey("consulted")) {
                                    val consulted =
                                        (participants["consulted"] as ArrayList<HashMap<String, String>>?)!!
                                    for (consult in consulted) {
                                        if (consult.containsKey("email")) {
                                            if (consult["email"]!!.equals(AttachmentStore.getUserEmail(), true)) {
                                                alreadyAdded = true
                                            }
                                        }
                                    }
                                }
                                if (participants.containsKey("informed")) {
                                    val informed =
                                        (participants["informed"] as ArrayList<HashMap<String, String>>?)!!
                                    for (inform in informed) {
                                        if (inform.containsKey("email")) {
                                            if (inform["email"]!!.equals(AttachmentStore.getUserEmail(), true)) {
                                                alreadyAdded = true
                                            }
                                        }
                                    }
                                }
                                if (participants.containsKey("reporter")) {
                                    responsible = (participants["reporter"] as HashMap<String?, Any>?)!!
                                    if (responsible.containsKey("email")) {
                                        if ((responsible["email"]!! as String).equals(AttachmentStore.getUserEmail(), true)) {
                                            alreadyAdded = true
                                        }
                                    }
                                }
                            }
                        }
                        if (alreadyAdded) {
                            val tr = TicketRecord(ticketPushId)
                            if (tr.loadFromDocument()) filteredTicketList.add(tr)
                        }
                    } else {
                        // Users who are not reporters see every linked ticket that loads, with no
                        // participant check.
                        val tr = TicketRecord(ticketPushId)
                        if (tr.loadFromDocument()) filteredTicketList.add(tr)
                    }
                }
                getTicketFragmentOf(this@EDAreaAuditTicketActivity)?.showSelectedTicketsForAudit(filteredTicketList)
            }
        })
        // The fragment is told which map it shows, taken from linkedMaps at selectedPosition.
        getTicketFragmentOf(this@EDAreaAuditTicketActivity)?.setMapIdAndName(
            edAuditMap.mapId,
            edAuditMap.mapName
        )
        // Only a newly created fragment is added, under the tag that the lookup above searches for
        // on recreation.
        if (restoredFragment == null) supportFragmentManager.beginTransaction().apply {
            add(
                R.id.activity_audit_layout_container_FrameLayout,
                getTicketFragmentOf(this@EDAreaAuditTicketActivity)
                    ?: throw NullPointerException(),
                "TicketContainerFragment"
            )
            commit()
        }
    }

    /**
     * These helpers read the activity's fields at call time, so the listeners always see the
     * current list, maps and flag.
     */
    companion object {
        private fun isAuditEditable(activity: EDAreaAuditTicketActivity): Boolean {
            return activity.auditEditable
        }

        private fun getLinkedMaps(activity: EDAreaAuditTicketActivity): ArrayList<EDAuditMap>? {
            return activity.linkedMaps
        }

        private fun getLinkedTicketIds(activity: EDAreaAuditTicketActivity): MutableList<String> {
            return activity.linkedTicketIds
        }

        /**
         * The keyboard is hidden before going back; the view argument is not used.
         */
        private fun handleNavigationClick(activity: EDAreaAuditTicketActivity, view: View) {
            AppUtils.getInstance().hideKeyboard(activity)
            activity.onBackPressed()
        }
    }

    /**
     * Both views are looked up once in init, so an instance must only be built after
     * setContentView.
     */
    private inner class ToolbarHolder {
        val toolbar: Toolbar
        val titleView: TextView

        init {
            toolbar = findViewById(R.id.activity_audit_layout_toolbar)
            titleView = findViewById(R.id.audit_app_bar_title)
        }
    }
}
