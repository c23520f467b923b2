/*
 * Passes a fixed progress value to the fragment's updateProgress. Any exception it throws is
 * printed, not propagated.
 */
package com.dradenia.projectdetail.edlibrary

class ShowProgressCoroutine(
    private val fragment: EDLibraryFileListFragment,
    private val progress: Int
) {
    suspend fun run(){
        try{
            fragment.updateProgress(progress)
        }catch (e:Exception){
            e.printStackTrace()
        }
    }
}
