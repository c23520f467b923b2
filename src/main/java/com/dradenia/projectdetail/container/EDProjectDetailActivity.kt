/*
 * Hosts the tabs of the current project: a pager that always holds the tickets fragment, plus
 * audits and library fragments when the contract's modules and the session's licenses allow them.
 * Tab selection keeps the pager page, the session's tickets-tab flag, AppUtils' loaded state and
 * the ticket refresh receiver in step. Results from child screens come back here and are routed by
 * result code to the ticket or audit fragment. Ticket container callbacks are passed on to the map
 * group panel inside the ticket fragment, and audit callbacks show or hide the template group
 * panel. A sync status listener is added in onCreate and removed in onBackPressed under the same
 * key.
 */
package com.dradenia.projectdetail.container

import android.annotation.SuppressLint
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
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.slidingpanelayout.widget.SlidingPaneLayout
import androidx.viewpager.widget.ViewPager
import com.dradenia.customviews.CustomViewPager
import com.dradenia.auditgroup.EDAuditTemplateGroupFragment
import com.dradenia.edcontrols.BaseActivity
import com.dradenia.edcontrols.R
import com.dradenia.project.ProjectListActivity
import com.dradenia.projectdetail.audit.EDAuditContainerFragment
import com.dradenia.projectdetail.edlibrary.EDLibraryFileGroupFragment
import com.dradenia.projectdetail.mapgroup.EDTicketMapGroupFragment
import com.dradenia.projectdetail.ticket.EDTicketContainerFragment
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import org.json.JSONObject
import unnamed.AppConfig
import unnamed.AppHelper
import unnamed.AppUtils
import unnamed.DialogHelper
import unnamed.OnboardingHelper
import unnamed.ProjectPagerAdapter
import unnamed.SessionManager
import unnamed.TicketRepository

/**
 * A [BaseActivity] that hosts the tickets, audits and library fragments of a project and contains the [TabLayout] used to switch between them.
 *
 * @property ticketFragment A [EDTicketContainerFragment] responsible for handling the Ticket list fragment
 * @property auditFragment A [EDAuditContainerFragment] responsible for handling the Audit list fragment
 * @property libraryFragment A [EDLibraryFileGroupFragment] responsible for handling the Library list fragment
 * @property registeredUpdateReceiver Boolean that notifies whether [updateReceiver] is registered
 */
class EDProjectDetailActivity : BaseActivity(), TabLayout.OnTabSelectedListener, EDAuditContainerFragment.Callback2, EDTicketContainerFragment.ContainerListener {
    /**
     * The cloud status item from the options menu, whose icon shows sync status; until
     * onCreateOptionsMenu sets it, status updates change nothing.
     */
    private var addNewTicket: MenuItem? = null
    private var ticketFragment: EDTicketContainerFragment? = null
    private var auditFragment: EDAuditContainerFragment? = null
    private var libraryFragment: EDLibraryFileGroupFragment? = null
    /**
     * Created on the first slide request from the audits tab and reused for all later show and
     * hide toggles.
     */
    private var templatePanel: EDAuditTemplateGroupFragment? = null
    /**
     * Guards registerUpdateReceiver so that repeated calls from onResume and tab selection
     * register the receiver only once.
     */
    private var registeredUpdateReceiver = false
    /**
     * Broadcast Receiver that forwards saved ticket broadcasts to the Ticket list fragment
     *
     */
    private val updateReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Tickets are refreshed only while the session allows ticket refresh; the broadcast is
            // handed on as result code 2.
            if(SessionManager.getInstance().isTicketRefreshEnabled()){
                getTicketsFragment()?.handleActivityResult(2, intent)
            }
        }
    }
    /**
     * Set the first time position 1 is selected, so the audit list is reloaded only on that first
     * visit.
     */
    private var isFirstTimeLoadAudit = false

    override fun onCreate(savedInstanceState: Bundle?) {
        // The requested orientation is set before super.onCreate and the layout are built.
        lockOrientation()
        super.onCreate(savedInstanceState)

        setupLayout()
        // The key must match the one removed in onBackPressed, or updateStatusIcon stays
        // registered.
        AppConfig.getInstance().addStatusListener("MainActivityId", ::updateStatusIcon)
    }

    /**
     * Method that locks the Activity orientation to portrait if it isn't allowed to change
     *
     */
    fun lockOrientation() {
        // Phones are held in portrait, while tablets follow the device.
        if(!AppUtils.getInstance().isTablet(this)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } else {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        }
    }

    override fun onResume() {
        // Called on every resume; the registration flag turns repeat calls into no-ops.
        registerUpdateReceiver()
        super.onResume()
    }

    override fun refreshStatusIcon() {
        // Reads the current sync status from the session, unlike updateStatusIcon, which is given
        // it by the listener.
        addNewTicket?.icon = updateStatusIconDrawable(SessionManager.getInstance().getSyncStatus())
    }

    fun setupLayout() {
        setContentView(R.layout.activity_main)
        setupStatusBar()
        setupToolbar()

        val viewPager: CustomViewPager = findViewById(R.id.ticketsAndAudits_viewpager)
        // the screen opens on the tickets tab, which the tab listener is not told of
        SessionManager.getInstance().setTicketsTabActive(true)
        // The adapter must be set before setupWithViewPager, so that the tabs are built from its
        // page titles.
        setupViewPager(viewPager)

        val tabLayout: TabLayout? = findViewById(R.id.tabLayout_activity_main)
        tabLayout?.setupWithViewPager(viewPager)
        tabLayout?.setOnTabSelectedListener(this)

    }

    private fun setupToolbar() {
        val toolbar: Toolbar? = findViewById(R.id.activityMain_toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // With no current project, the toolbar keeps its default title.
        if(AppConfig.getInstance().currentProject != null){
            supportActionBar?.title = AppConfig.getInstance().currentProject.presenter.projectName
        }
        toolbar?.setNavigationOnClickListener {
            navigateBack(it)
        }
    }

    @Suppress("DEPRECATION")
    fun setupStatusBar() {
        val window = this.window
        // From API 21 the status bar is colored directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = resources.getColor(R.color.status_bar_color)
        } else {
            // Older versions make the status bar translucent, and the app bar is padded by the
            // status bar height so the toolbar is not drawn under it.
            window.setFlags(
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            val windowLayout: AppBarLayout = findViewById(R.id.appBarLayout_activity_main)
            windowLayout.setPadding(0, AppUtils.getInstance().getStatusBarHeight(this), 0, 0)
        }
    }

    override fun onTabUnselected(g1: TabLayout.Tab) {
        println("not implemented")
    }

    override fun onTabReselected(g1: TabLayout.Tab) {
        println("not implemented")
    }

    @SuppressLint("MissingSuperCall")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A null result is ignored, and super is deliberately not called, so fragments only
        // receive results through this routing.
        // Audit screens leave their type as the session's area; back here it is the project's again.
        SessionManager.getInstance().setArea(AppConfig.getInstance().currentProject.presenter.projectName)
        data ?: return

        // Result codes up to 4 and the ticket search's 8 belong to ticket screens and go to the
        // ticket fragment; other codes are routed to the audit fragment with the request code.
        if(resultCode <= 4 || resultCode == 8) {
            ticketFragment?.handleActivityResult(resultCode, data)
        } else {
            auditFragment?.onActivityResult(requestCode, resultCode, data)
        }
    }

    fun logout() {
        // Replaces this activity's intent with one for the project list that carries a logout
        // extra, then finishes this screen.
        intent = Intent(this, ProjectListActivity::class.java)
        intent.putExtra("logout","logout")
        startActivity(intent)
        finish()
    }

    override fun onTabSelected(g1: TabLayout.Tab?) {
        val viewPager: CustomViewPager = findViewById(R.id.ticketsAndAudits_viewpager)
        // Keeps the pager page in step with the chosen tab; a null tab throws here.
        viewPager.currentItem = g1!!.position
        SessionManager.getInstance().setTicketsTabActive(g1!!.position == 0)
        // the audits tab's template panel lies over the other tabs: hidden when one of them is chosen
        if (g1.position != 1) templatePanel?.let { supportFragmentManager.beginTransaction().hide(it).commit() }
        if(g1.position == 0) {
            // Returning to the tickets tab resets AppUtils: loaded false, enabled true and
            // pathList emptied.
            AppUtils.getInstance().loaded = false
            AppUtils.enabled = true
            AppUtils.pathList.clear()
        } else if(g1.position == 1){
            // Position 1 is the audits tab when that tab was added; otherwise it is the library
            // tab.
            AppUtils.getInstance().loaded = true
        }
        // Saved-ticket broadcasts are received on every position except 1.
        if (g1.position == 1) {
            unregisterUpdateReceiver()
        } else {
            registerUpdateReceiver()
        }
        // For example, the first selection of position 1 reloads the audits; later selections of
        // it leave the list as it is.
        if(g1.position == 1 && !isFirstTimeLoadAudit){
            isFirstTimeLoadAudit = true
            auditFragment?.getOrCreateListFragment()?.reloadAudits()
        }else{
            if(g1.position == 0){
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_main_activity, menu)
        addNewTicket = menu.findItem(R.id.action_status_cloud)
        val sessionManager = SessionManager.getInstance()
        val currentProject = AppConfig.getInstance().currentProject.presenter
        // Licensed projects show the read-only badge when the project is not editable, and a
        // message tells whether the license is unclaimed or not available.
        val hasLic = sessionManager.hasLicense(currentProject.contract)!!
        if (hasLic) {
            val isReadOnly = !sessionManager.isProjectEditable(currentProject.projectId)
            if (isReadOnly) {
                menu.findItem(R.id.action_status_readonly).isVisible = true
                if (!sessionManager.isLicenseUnavailable()) {
                    AppHelper.getInstance().showMessage(this.findViewById(R.id.ticketsAndAudits_viewpager), resources.getString(
                        R.string.m_inf_proj_lic_not_claimed))
                } else {
                    AppHelper.getInstance().showMessage(this.findViewById(R.id.ticketsAndAudits_viewpager), resources.getString(
                        R.string.m_inf_proj_no_lic))
                }
            } else
                menu.findItem(R.id.action_status_readonly).isVisible = false

        } else {
            // Without a license, the repository decides whether the badge is hidden; project info
            // is hidden only when the badge is hidden too.
            if(TicketRepository.getInstance().shouldHideReadOnly()){
                menu.findItem(R.id.action_status_readonly).isVisible = false
                if(TicketRepository.getInstance().shouldHideProjectInfo()){
                    menu.findItem(R.id.action_project_info).isVisible = false
                }
            }
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onDestroy() {
        // Also runs when the receiver is already unregistered from the audits tab;
        // unregisterUpdateReceiver does not check the flag.
        unregisterUpdateReceiver()
        super.onDestroy()
    }

    override fun onBackPressed() {
        // Clears the session's project and drops the status listener before the transition finish;
        // the toolbar's back arrow comes here through navigateBack.
        SessionManager.getInstance().clearProject()
        AppConfig.getInstance().removeStatusListener("MainActivityId")
        AppHelper.getInstance().finishWithTransition(this)
    }

    private fun navigateBack(view: View) {
        onBackPressed()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.home -> {
                // Consumed with no action.
                true
            }

            R.id.action_project_info -> {
                // Marks the project notification as read in preferences before the project info
                // dialog is shown.
                val pref = this.getSharedPreferences("NotificationPrefrence", Context.MODE_PRIVATE)
                pref.edit().apply() {
                    putBoolean("read", true)
                    apply()
                }
                DialogHelper.getInstance().showProjectInfo(this)
                true
            }

            else -> {
                super.onOptionsItemSelected(item)
            }
        }
    }

    /** The audits tab's slide button shows or hides the left panel of template groups, which selects for the audit list. */
    override fun onSlideRequested() {
        // The first request creates the panel, wires it to the audit fragment, attaches it with
        // commitNow so it is added before loadTemplateGroups runs, and returns with it shown.
        val panel = templatePanel ?: EDAuditTemplateGroupFragment().also {
            templatePanel = it
            it.setListener(auditFragment)
            supportFragmentManager.beginTransaction().add(R.id.audits_left_panel, it).commitNow()
            it.loadTemplateGroups()
            return
        }
        // Later requests toggle it: for example, the second tap hides it and the third shows it
        // again.
        supportFragmentManager.beginTransaction().apply { if (panel.isHidden) show(panel) else hide(panel) }.commit()
    }

    override fun onFilterCleared() {
        // Does nothing if the template panel has not been created yet.
        templatePanel?.refreshTemplateList()
    }

    /** The tickets tab's left panel of map groups, which its map buttons and tours move through. */
    private fun mapPanel() = ticketFragment?.childFragmentManager?.findFragmentById(R.id.activityMain_slidingPaneLayout_ticket_leftPane) as EDTicketMapGroupFragment?

    override fun onMapAndGroupChanged(mapId: String, groupId: String) { mapPanel()?.selectNextMap(mapId, groupId) }

    override fun onMapGroupSelected(mapId: String, groupId: String) { mapPanel()?.selectPreviousMap(mapId, groupId) }

    /**
     * Null when the ticket fragment or its map panel is not present.
     */
    override fun getMapIndex(mapId: String): Int? = mapPanel()?.indexOfMap(mapId)

    // a ticket added to or archived from a map changes the count on its panel row
    override fun onMapSelected(mapId: String, groupId: String, isSVG: Boolean) { mapPanel()?.setMapChecked(mapId, groupId, isSVG) }

    // a searched ticket on a map not open yet: the panel opens that map (anew, when the reset filter had tags)
    override fun onMapModeSelected(mapId: String, hasTags: Boolean) { mapPanel()?.selectMap(mapId, hasTags) }

    // a map marker's details open the ticket as a click on its row in the list does
    override fun showTicketDetail(ticketId: String?) { ticketFragment?.onTicketListUpdated(ticketId ?: return, 0) }

    /**
     * Reloads the rows of the map group panel after the ticket list asks for a refresh.
     */
    override fun onRefreshRequested() { mapPanel()?.refreshMapList() }

    /**
     * Nothing to do here when the ticket search opens.
     */
    override fun onSearchOpened() {}

    /** Shows the tour step over the screen, as the project list does, and lets the left panel point at its rows. */
    override fun showTour(tourScreenName: OnboardingHelper.TourType) {
        // Shown only when the helper says this tour is due for this screen name.
        if (!AppHelper.getInstance().shouldShowTour(this, tourScreenName.name)) return
        mapPanel()?.selectTour(tourScreenName)
        val content: ViewGroup = findViewById(android.R.id.content)
        // The tour sits in its own frame over the whole content view and is removed on dismiss or
        // on stop.
        val tour = FrameLayout(this).also { content.addView(it) }
        tour.addView(OnboardingHelper.getInstance().createView(this, tourScreenName, object : OnboardingHelper.Callback2 {
            override fun onDismiss() = content.removeView(tour)
            override fun onStopTour() = content.removeView(tour)
        }))
    }

    override fun onSlideClicked(show: Boolean) {
        val pane: SlidingPaneLayout = findViewById(R.id.activityMain_slidingPaneLayout_ticket)
        // Opens only when show is true and the pane is closed; in every other case it closes, so
        // show true on an open pane closes it.
        if (show && !pane.isOpen) pane.openPane() else pane.closePane()
    }

    fun getTicketsFragment(): EDTicketContainerFragment? {
        return ticketFragment
    }

    private fun updateStatusIcon(h1: SessionManager.SyncStatus) {
        // Listener callback given the new status by AppConfig; a call before the menu exists is
        // ignored.
        addNewTicket?.icon = updateStatusIconDrawable(h1)
    }


    fun setupViewPager(viewPager: ViewPager) {
        // The tickets tab is always first; the audits and library tabs follow only when their
        // checks pass.
        val pref = getSharedPreferences("toggle_feature",Context.MODE_PRIVATE)
        val adapter = ProjectPagerAdapter(supportFragmentManager)

        this.ticketFragment = EDTicketContainerFragment()
        this.ticketFragment!!.setContainerListener(this)
        adapter.addFragment(this.ticketFragment!!, resources.getString(R.string.m_lbl_tkts))
        try {
            val userProjects = SessionManager.getInstance().currentUser.contracts

            // The user's contracts map is read as JSON, and the current contract's module entry is
            // looked up under "contracts".
            val projects = JSONObject(userProjects as HashMap<*, *>).getJSONObject("contracts")

            // The audits module counts as on only when its value prints as the string "true" and
            // the session has the audit license.
            if(projects.getJSONObject(AppConfig.getInstance().currentProject.presenter.contract).getJSONObject("module").get("audits").toString()=="true") {

                val hasAuditLicense = SessionManager.getInstance().isAuditModuleAvailable
                if (hasAuditLicense) {
                    this.auditFragment = EDAuditContainerFragment()
                    this.auditFragment!!.setCallback(this)
                    adapter.addFragment(this.auditFragment!!, resources.getString(R.string.m_lbl_audts))
                }
            }
            val syncModel = AppConfig.getInstance().currentProject.presenter


            val libraryMapFlag = syncModel.isLibraryRestricted()
            val onlyAuditFlag = syncModel.isLibraryEnabled()
            // The library is allowed unless it is restricted and not enabled: restricted true with
            // enabled false gives no library tab, and any other pair allows it.
            val projectListFlag = if (libraryMapFlag) {
                if (onlyAuditFlag) {
                    true
                } else {
                    false
                }
            } else {
                true
            }
            if (projectListFlag) {
                val hasLibraryLicense = SessionManager.getInstance().isDocumentModuleAvailable
                if (hasLibraryLicense) {
                    this.libraryFragment = EDLibraryFileGroupFragment()
                    adapter.addFragment(this.libraryFragment!!, resources.getString(R.string.m_lbl_library))
                }
            }

        }catch (exception:Exception){
            "loginUser".plus(exception.message)
        }

        viewPager.adapter = adapter
        // A limit equal to the page count keeps every tab's fragment alive, so the fragment fields
        // stay in use while the user switches tabs.
        viewPager.offscreenPageLimit = adapter.pageCount()

    }


    /**
     * Registers for "Refresh-Ticket-On-Save" through LocalBroadcastManager, only once while the
     * flag is set.
     */
    fun registerUpdateReceiver() {
        try {
            if (!registeredUpdateReceiver) {
                LocalBroadcastManager.getInstance(this)
                    .registerReceiver(updateReceiver,
                        IntentFilter("Refresh-Ticket-On-Save"))
                registeredUpdateReceiver = true
            }
        } catch (iae: IllegalArgumentException) {

        }
    }

    fun unregisterUpdateReceiver() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(updateReceiver)

        // Reset so the next resume or selection of a ticket tab registers again.
        registeredUpdateReceiver = false
    }

    fun requestContactsPermission(contactsSwitch: SwitchCompat) {
        // Asks for READ_CONTACTS under request code 3.
        ActivityCompat.requestPermissions(
            this,
            (arrayOf("android.permission.READ_CONTACTS")),
            3
        )
    }
}
