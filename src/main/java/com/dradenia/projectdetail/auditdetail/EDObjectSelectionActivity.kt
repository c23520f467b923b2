/*
 * Lets the user pick an object in a ticket fragment and opens audit detail for it. That screen
 * gets the template id received in "selectedTemplateId", the auditType "object" and the object id.
 * The activity is the fragment's selection listener and registers again when the fragment is
 * restored under the tag "ticketFragment". Results from started screens are routed by result code:
 * 7 passes the audit back with code 5 and closes, while 8 and 1 open audit detail for the returned
 * ticket.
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
import unnamed.AppHelper
import unnamed.AppUtils
import unnamed.EDTicketFragment

class EDObjectSelectionActivity : AppCompatActivity(), EDTicketFragment.ObjectSelectionListener {

    private var ticketFragment: EDTicketFragment? = null
    /**
     * This is not put in the saved state; each onCreate reads it again from the intent.
     */
    private var selectedTemplateId: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        lockOrientation()
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_audit_layout)
        selectedTemplateId = intent.getStringExtra("selectedTemplateId")
        setTransparentStatusBar()
        setupToolbar()
        showTicketFragment()
    }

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
            this@EDObjectSelectionActivity.onNavigationClick(v)
        }

        val title = toolbar.findViewById<TextView>(R.id.audit_app_bar_title)
        title.text = resources.getString(R.string.m_lbl_sel_newobject)
    }

    private fun onNavigationClick(v: View) {
        AppUtils.getInstance().hideKeyboard(this)
        onBackPressed()
    }

    fun setTransparentStatusBar() {
        val window = window
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = resources.getColor(R.color.status_bar_color)
        }
    }


    fun showTicketFragment() {
        val restored = supportFragmentManager.findFragmentByTag("ticketFragment") as? EDTicketFragment
        if (restored != null) {
            ticketFragment = restored
            // The restored fragment's listener is pointed at this new activity instance.
            restored.setListener(this)
            return
        }
        val fragTransaction = supportFragmentManager.beginTransaction()
        fragTransaction.add(R.id.activity_audit_layout_container_FrameLayout, getTicketFragment()!!, "ticketFragment")
        fragTransaction.commit()
    }

    fun getTicketFragment(): EDTicketFragment? {
        if (ticketFragment == null) {
            ticketFragment = EDTicketFragment()
            ticketFragment?.setListener(this)
        }
        return ticketFragment
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A result without data is ignored whatever its code.
        if (data == null) {
            return
        }
        when (resultCode) {
            7 -> {

                val returnIntent = Intent()
                // The value read under "audit" is returned under the key "audits".
                returnIntent.putExtra("audits", data.getStringExtra("audit"))
                setResult(5, returnIntent)
                onBackPressed()
            }
            8 -> {
                // Both !! throw if the returned data has no extras or no "ticket" string.
                val result = data.getExtras()!!.getString("ticket")
                openAuditDetail(result!!)
            }
            1 -> {
                // The fragment gets the result code and the data, not the request code, before
                // audit detail is opened.
                getTicketFragment()?.onActivityResult(resultCode, data)
                val result = data.getExtras()!!.getString("ticket")
                openAuditDetail(result!!)
            }
        }
    }

    /**
     * Closing here sets no result, unlike the code 7 path above.
     */
    override fun onBackPressed() {
        AppHelper.getInstance().finishWithTransition(this)
    }

    /**
     * This is called by the ticket fragment when the user picks an object.
     */
    override fun onObjectSelected(objectId: String) {
        openAuditDetail(objectId)
    }

    fun openAuditDetail(objectId: String) {
        val intent = Intent(this, EDAuditDetailActivity::class.java)
        intent.putExtra("selectedTemplateId", selectedTemplateId)
        intent.putExtra("auditType", "object")
        intent.putExtra("objectId", objectId)
        // Request code 5; audit detail's answer comes back through onActivityResult above.
        startActivityForResult(intent, 5)
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
    }
}
