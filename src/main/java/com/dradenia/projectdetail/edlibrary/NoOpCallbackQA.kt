/*
 * A shared () -> Unit object whose invocation does nothing at all.
 */
package com.dradenia.projectdetail.edlibrary

object NoOpCallbackQA : () -> Unit {

    override fun invoke() = doNothing()

    fun doNothing() {}
}
