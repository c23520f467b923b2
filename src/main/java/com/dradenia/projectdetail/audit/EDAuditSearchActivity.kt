/*
 * Hosts an audit search list and routes its callbacks: choosing an audit id opens the detail
 * screen for a result, and choosing an audit with a title opens a print dialog. When the detail
 * screen returns data, the returned audit is highlighted in the list. One flag is set by a
 * returned result or by a cancel callback from the list. That flag decides whether the activity
 * reports result code 7 to its caller when the user goes back.
 */
package com.dradenia.projectdetail.audit

import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import com.dradenia.edcontrols.R
import com.dradenia.projectdetail.auditdetail.EDAuditDetailActivity
import unnamed.AlertDialogHelper
import unnamed.AppUtils
import unnamed.AuditSearchFragment
import unnamed.PrintDialogPresenter
import unnamed.SessionManager

class EDAuditSearchActivity : AppCompatActivity(), AuditSearchFragment.AuditSelectionListener {

    private var searchFragment: AuditSearchFragment? = null
    private var dataChanged = false


    /**
     * Orientation is requested before super.onCreate so the window starts in it: tablets leave
     * orientation to the system, while phones stay portrait.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        lockOrientation()
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_container)
        initViews()
    }

    private fun lockOrientation() {
        requestedOrientation = if (AppUtils.getInstance().isTablet(this)) {
            ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        } else {
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }

    private fun initViews() {
        configureStatusBar()
        showSearchFragment()
    }

    /**
     * The fragment is stored and given this activity as listener before the transaction, so its
     * selection callbacks reach this activity once shown.
     */
    private fun showSearchFragment() {
        val fragment = AuditSearchFragment().also {
            searchFragment = it
            it.setListener(this)
        }
        supportFragmentManager.beginTransaction().apply {
            add(R.id.activity_search_container_frameLayout, fragment)
            commit()
        }
    }

    /**
     * On API 21 and up the status bar gets a solid app color; on older versions it is made
     * translucent instead.
     */
    private fun configureStatusBar() {
        val window = window
        if (Build.VERSION.SDK_INT >= 21) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = resources.getColor(R.color.status_bar_color)
        } else {
            window.setFlags(
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
            )
        }
    }

    /**
     * Any non-null result, whatever its request or result code, marks the data as changed and asks
     * the list to highlight the audit whose id comes back in the "audit" extra.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (data == null) return
        dataChanged = true
        searchFragment?.highlightDocument(data.extras!!.getString("audit")!!.toString())
    }

    /**
     * Result code 7 with an empty intent is set only when a result came back or the list reported
     * a cancel; otherwise no result is set.
     */
    override fun onBackPressed() {
        if (dataChanged) setResult(7, Intent())
        super.onBackPressed()
    }

    /**
     * The detail screen is opened with request code 100, and its result comes back through
     * onActivityResult above.
     */
    override fun onAuditIdSelected(auditId: String) {
        val intent = Intent(this, EDAuditDetailActivity::class.java)
        intent.putExtra("AuditID", auditId)
        startActivityForResult(intent, 100)
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
    }

    /**
     * Printing only starts when sync is ready; otherwise an alert with a single OK button is shown
     * and nothing is printed.
     */
    override fun onAuditSelected(auditId: String, auditTitle: String) {
        if (!SessionManager.getInstance().isSyncReady) {
            AlertDialogHelper.get().showDialog(
                this,
                false,
                null,
                resources.getString(R.string.m_lbl_pjt_titl),
                resources.getString(R.string.exp_net_chk),
                resources.getString(R.string.m_btn_ok),
                null, null, null
            )
        } else {
            PrintDialogPresenter().start(this, "audit", auditId)
        }
    }

    override fun onCancelled() {
        dataChanged = true
    }
}
