/*
 * Hosts the ticket search fragment and acts as its listener, locking phones to portrait while
 * tablets follow the sensor. A flag read once from SessionManager at setup decides what a ticket
 * tap does: either open EDSearchTicketDetailActivity with request code 100, or return the chosen
 * id to the caller with result 8. Search requests are checked for sync readiness before
 * PrintDialogPresenter starts. Results 2 and 3 from child activities go to the fragment. Any
 * ticket change leads to result 4 when the user presses back.
 */
package com.dradenia.projectdetail.ticket

import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.view.WindowManager

import androidx.appcompat.app.AppCompatActivity

import com.dradenia.edcontrols.R
import com.dradenia.projectdetail.ticketdetail.EDSearchTicketDetailActivity

import unnamed.AppUtils
import unnamed.AlertDialogHelper
import unnamed.PrintDialogPresenter
import unnamed.SessionManager

class EDTicketSearchActivity : AppCompatActivity(), EDTicketSearchFragment.TicketSearchListener {

    private lateinit var searchFragment: EDTicketSearchFragment
    private var ticketUpdated = false
    private var useDetailPane: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate, so the orientation request is in place before the content
        // view is set.
        lockOrientation()
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_container)

        setupScreen()
    }

    private fun lockOrientation() {
        if (!AppUtils.instance.isTablet(this)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } else {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        }
    }

    private fun setupScreen() {
        // Read only here: later calls to setAutoSyncEnabled in onTicketClicked change the session
        // value but not this field, so the tap behaviour stays fixed for this activity instance.
        useDetailPane = SessionManager.instance.isAutoSyncEnabled()
        configureStatusBar()
        addSearchFragment()
    }

    private fun addSearchFragment() {
        // After recreation the fragment manager has already restored the fragment, so it is reused
        // and not added a second time. Its listener field is not restored, so it is set again in
        // both cases.
        val existing = supportFragmentManager
            .findFragmentById(R.id.activity_search_container_frameLayout) as? EDTicketSearchFragment
        searchFragment = (existing ?: EDTicketSearchFragment()).apply {
            listener = this@EDTicketSearchActivity
        }

        if (existing == null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.activity_search_container_frameLayout, searchFragment)
                .commit()
        }
    }

    private fun configureStatusBar() {
        val window = this.window
        // Lollipop and later colour the status bar directly; older versions only get a translucent
        // status bar.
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

    override fun onTicketClicked(ticketIds: ArrayList<String>, position: Int) {
        if (useDetailPane) {
            SessionManager.instance.setAutoSyncEnabled(true)
            Intent(this, EDSearchTicketDetailActivity::class.java).apply {
                putExtra("TICKET_ID", ticketIds)
                putExtra("TICKET_POSITION", position)
                // The detail activity's result arrives in onActivityResult below, which does not
                // check this request code.
                startActivityForResult(this, 100)
            }
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
        } else {
            SessionManager.instance.setAutoSyncEnabled(false)

            // Only when the session area differs from the literal "area" is the tapped id
            // (ticketIds[position]) returned with result 8 and the activity closed. Otherwise the
            // tap does nothing visible.
            if (SessionManager.instance.getArea() != "area") {
                Intent().apply {
                    putExtra("ticket", ticketIds[position])
                    setResult(8, this)
                }
                finish()
            }
        }
    }

    override fun onTicketsModified() {
        ticketUpdated = true
    }

    override fun onSearchRequested(ticketId: String, sortBy: String, sortOrder: String) {
        // With sync not ready, an alert with only an OK button is shown and no search starts.
        if (!SessionManager.instance.isSyncReady()) {
            AlertDialogHelper.get().showDialog(
                this,
                false,
                null,
                resources.getString(R.string.m_lbl_pjt_titl),
                resources.getString(R.string.exp_net_chk),
                resources.getString(R.string.m_btn_ok),
                null,
                null,
                null
            )
            return
        }

        val ticketPresenter = PrintDialogPresenter()
        ticketPresenter.startWithMessage(this, "ticket", ticketId, sortBy, sortOrder)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A result without data is dropped whatever its code, so a result 2 without an intent does
        // not set ticketUpdated.
        data ?: return

        when (resultCode) {
            2 -> {
                ticketUpdated = true
                searchFragment.handleActivityResult(resultCode, data)
            }
            3 -> searchFragment.handleActivityResult(resultCode, data)
        }
    }

    override fun onBackPressed() {
        // Result 4 is set only if a change was reported. Otherwise the caller gets whatever result
        // was set before, if any.
        if (ticketUpdated) {
            Intent().apply {
                putExtra("ticket", "true")
                setResult(4, this)
            }
        }
        super.onBackPressed()
    }
}
