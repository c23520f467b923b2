/*
 * Reports the save finished, then clears the cache and exits.
 */
package com.dradenia.projectdetail.auditdetail

internal fun runSaveAudit(activity: EDAuditDetailActivity, finishAfter: Boolean) {
    activity.onSaveFinished(finishAfter)
    activity.clearCacheAndExit()
}
