/*
 * Saves each picked attachment as a new revision of the audit document and records its file name
 * on the question. Images are scaled to a size chosen by their orientation and stored with a
 * thumbnail. Documents are stored from their raw bytes under a name built from the document name,
 * time and session prefix. A failure on one attachment takes its name off the question again and
 * the loop moves on to the next. After the loop the list is emptied, the audit id is recorded, the
 * category fragment is refreshed and the database document cache is cleared.
 */
package com.dradenia.projectdetail.auditdetail

import com.dradenia.model.EDAttachment
import com.dradenia.model.audits.EDAuditQuestion
import com.dradenia.model.ticket.EDDocAttachment
import java.io.ByteArrayInputStream
import unnamed.AppConfig
import unnamed.AppHelper
import unnamed.AppUtils

internal fun saveAttachments(attachments: ArrayList<EDAttachment>, activity: EDAuditDetailActivity, question: EDAuditQuestion) {
    for (att in attachments) {
        // Each attachment gets its own revision, so one failed save leaves the others saved.
        val revision = activity.auditDocument.createRevision()
        var addedName: String? = null
        try {
            // A type other than "image" or "document" adds no name and no data, but its revision
            // still reaches save.
            if (att.attachmentType == "image") {
                val timeStamp = System.currentTimeMillis().toString()
                var sessionId = activity.auditUuid.toString()
                // Throws if auditUuid's text is shorter than six characters; that exception is
                // caught by the handler below and the attachment is skipped.
                sessionId = sessionId.substring(0, 6)
                // E.g. timestamp 12345 and uuid text "abcdef12-..." give "12345_abcdef", stored as
                // "12345_abcdef.jpg".
                val fileName = timeStamp + "_" + sessionId
                // The name is recorded on the question before the revision is saved; a later
                // failure takes the name off the question again.
                question.getAttachment().add(fileName + ".jpg")
                addedName = fileName + ".jpg"
                // Full-size image plus a 256x192 thumbnail stored next to it
                if (att.photoBitmap.width < att.photoBitmap.height) {
                    val destinationSize = AppHelper.DestinationSize(768, 1024)
                    var stream: ByteArrayInputStream? =
                        AppHelper.getInstance().bitmapToStream(att.photoBitmap, destinationSize)
                    revision.setAttachment(fileName + ".jpg", "image/jpeg", stream)
                    val destinationSizeHdpi = AppHelper.DestinationSize(256, 192)
                    stream = AppHelper.getInstance().bitmapToStreamHiDpi(att.photoBitmap, destinationSizeHdpi)
                    // Stripping ".jpg" and appending ".256x192.jpg" turns "12345_abcdef.jpg" into
                    // "12345_abcdef.256x192.jpg".
                    revision.setAttachment(
                        (fileName + ".jpg").replace(".jpg", "")
                            .trim() + ".256x192" + ".jpg", "image/jpeg", stream
                    )
                } else {
                    val destinationSize = AppHelper.DestinationSize(1024, 768)
                    var stream: ByteArrayInputStream? =
                        AppHelper.getInstance().bitmapToStream(att.photoBitmap, destinationSize)
                    revision.setAttachment(fileName + ".jpg", "image/jpeg", stream)
                    val destinationSizeHdpi = AppHelper.DestinationSize(256, 192)
                    stream = AppHelper.getInstance().bitmapToStreamHiDpi(att.photoBitmap, destinationSizeHdpi)
                    revision.setAttachment(
                        (fileName + ".jpg").replace(".jpg", "")
                            .trim() + ".256x192" + ".jpg", "image/jpeg", stream
                    )
                }
            } else if (att.attachmentType == "document") {
                val eDDocAttachments = ArrayList<EDDocAttachment>()
                val timeStamp = System.currentTimeMillis().toString()
                var sessionId = activity.auditUuid.toString()
                sessionId = sessionId.substring(0, 6)
                // There is no separator between time and session, e.g. "Report-12345abcdef"
                // followed by the extension for the mime type.
                val fileName =
                    att.document.docName + "-" + timeStamp + sessionId + AppUtils.getInstance()
                        .getExtensionForMimeType(att.document.mimeType)
                question.getAttachment().add(fileName)
                addedName = fileName
                // The list only ever holds this one document, so the loop below runs once.
                eDDocAttachments.add(att.document)
                val size = eDDocAttachments.size
                var i = 0
                while (i < size) {
                    val stream = ByteArrayInputStream(eDDocAttachments[i].documentContent)
                    revision.setAttachment(fileName.trim(), eDDocAttachments[i].mimeType, stream)
                    i++
                }
            }
            // Nothing is saved until every stream is set.
            revision.save(true)
        } catch (e: Exception) {
            // addedName is still null when the failure came before the name was added, so nothing
            // is removed then.
            addedName?.let { question.getAttachment().remove(it) }
        }
    }

    // This runs after every call, even when every attachment failed or the list was empty.
    activity.resultPending = true
    activity.setResultIfChanged()
    // The caller's own list is emptied.
    attachments.clear()
    // The same document id is written both to the shared AppUtils timestamp and to the activity.
    AppUtils.getInstance().timestamp = activity.auditDocument.id
    activity.attachedAuditId = activity.auditDocument.id
    if (activity.categoryFragment != null) {
        activity.categoryFragment!!.setFinishVisible(true)
    }
    if (activity.categoryFragment != null) {
        activity.categoryFragment!!.refreshCategoryList()
    }
    AppConfig.getInstance().currentConnection.database.clearDocumentCache()
    AppUtils.enabled = true
}
