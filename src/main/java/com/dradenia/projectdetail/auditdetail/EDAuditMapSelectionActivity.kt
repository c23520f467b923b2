/*
 * Shows a map-selection fragment and hands the chosen maps back to the caller. The starting
 * selection comes from the "linkedMaps" intent extra. It is also written to the saved state under
 * the same key, so a recreated activity keeps it. Back, and the toolbar's up arrow, return the
 * fragment's current selection with result code 4 and finish with a transition.
 */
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
import com.dradenia.edcontrols.R
import com.dradenia.model.audits.EDAuditMap
import unnamed.AppHelper
import unnamed.AppUtils
import unnamed.AuditAllMapsFragment

class EDAuditMapSelectionActivity : AppCompatActivity() {

    private var mapFragment: AuditAllMapsFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Orientation is requested before super.onCreate and before the layout is set.
        lockOrientation()
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_audit_layout)
        setTransparentStatusBar()
        setupToolbar()
        showMapFragment()
        // A restored map fragment gets back the selection saved with the activity.
        savedInstanceState?.let { mapFragment?.selectedMaps = it.getParcelableArrayList("linkedMaps") }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelableArrayList("linkedMaps", mapFragment?.selectedMaps)
    }

    /**
     * Phones are held in portrait, while tablets leave orientation to the system.
     */
    fun lockOrientation() {
        if (!AppUtils.getInstance().isTablet(this)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } else {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        }
    }

    fun setupToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.activity_audit_layout_toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        toolbar.setNavigationOnClickListener { v ->
            this@EDAuditMapSelectionActivity.onNavigationClick(v)
        }

        val title = toolbar.findViewById<TextView>(R.id.audit_app_bar_title)
        title.text = resources.getString(R.string.m_lbl_select_map)
    }

    private fun onNavigationClick(v: View) {
        AppUtils.getInstance().hideKeyboard(this)
        onBackPressed()
    }

    fun setTransparentStatusBar() {
        val window = window
        // The status bar colour is set only on API 21 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = resources.getColor(R.color.status_bar_color)
        }
    }


    fun showMapFragment() {
        // After recreation the fragment manager has already re-added the fragment under this tag,
        // so it is reused rather than added a second time.
        val restored = supportFragmentManager.findFragmentByTag("EDAuditMapSelectionView") as? AuditAllMapsFragment
        if (restored != null) {
            mapFragment = restored
            return
        }

        // This may be null when the caller passed no extra.
        val linkedMaps = intent.getParcelableArrayListExtra<EDAuditMap>("linkedMaps")
        // getMapFragment creates the fragment if needed, so the !! below cannot fail.
        getMapFragment()?.selectedMaps = linkedMaps
        val fragTransaction = supportFragmentManager.beginTransaction()
        fragTransaction.add(R.id.activity_audit_layout_container_FrameLayout, getMapFragment()!!, "EDAuditMapSelectionView")
        fragTransaction.commit()
    }

    /**
     * The fragment is created lazily. After showMapFragment it holds either the restored fragment
     * or the one just added.
     */
    fun getMapFragment(): AuditAllMapsFragment? {
        if (mapFragment == null) {
            mapFragment = AuditAllMapsFragment()
        }
        return mapFragment
    }

    override fun onBackPressed() {
        val returnIntent = Intent()
        val mapArrayList = getMapFragment()?.selectedMaps
        returnIntent.putParcelableArrayListExtra("linkedMaps", mapArrayList)
        // Result code 4 carries the selection back whether the user pressed back or the up arrow.
        setResult(4, returnIntent)
        AppHelper.getInstance().finishWithTransition(this)
    }
}
