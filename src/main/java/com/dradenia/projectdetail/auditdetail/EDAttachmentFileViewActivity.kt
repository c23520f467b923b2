package com.dradenia.projectdetail.auditdetail

import android.graphics.BitmapFactory
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.dradenia.edcontrols.BaseActivity
import com.dradenia.edcontrols.R
import unnamed.AppUtils
import unnamed.DatabaseManager

/**
 * Shows a file attached to an audit question ("SelectedAttachmentPosition" is its name): a photo
 * full size, any other file by its name. The audit is the "DocumentId" extra, else the open audit.
 */
class EDAttachmentFileViewActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_attachment_file_view)
        val name = intent.getStringExtra("SelectedAttachmentPosition") ?: ""
        findViewById<TextView>(R.id.activity_attachment_file_view_name_textView).text = name
        val attachment = listOf(intent.getStringExtra("DocumentId"), AppUtils.getInstance().currentDocumentId)
            .mapNotNull { id -> id?.let { DatabaseManager.getInstance().getExistingDocument(it, DatabaseManager.getInstance().database) } }
            .mapNotNull { it.currentRevision?.getAttachment(name) }
            .firstOrNull() ?: return
        BitmapFactory.decodeStream(attachment.content)?.let {
            findViewById<ImageView>(R.id.activity_attachment_file_view_imageView).setImageBitmap(it)
        }
    }
}
