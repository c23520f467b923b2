/*
 * Loads items one page at a time through loadPage, which a subclass supplies, and forwards each
 * result to callback. A string state and the lastPage flag make loadNextPage ignore calls while a
 * request is in flight and stop once a short page arrives; reset or refresh clears both.
 */
package unnamed

open class PagedLoader() {

    open val pageSize : Int = 150

    var lastPage : Boolean = false

    var callback : ((data : ArrayList<*>,errorString: String)->Unit)? = null

    open fun loadPage(pageSize: Int, callback: (data : ArrayList<*>,errorString: String)->Unit ) {
        throw NullPointerException()
    }

    fun loadNextPage() {

        if(lastPage) {
            println("Already loaded the last page ...")
            return
        }

        if(currentState == loadingState) {
            return
        }

        if(currentState == idleState) {
            currentState = loadingState

            loadPage(pageSize) { results: ArrayList<*>, errorMessage: String ->
                currentState = idleState
                // With pageSize 150, a page of 149 items sets lastPage, so later calls return
                // early until reset.
                if(results.size < pageSize) {
                    lastPage = true
                }

                callback?.let {
                    it.invoke(results,errorMessage)
                }
            }
        }
    }

    fun isLastPage() : Boolean {
        return lastPage
    }

    fun isIdle() : Boolean {
        return !lastPage && currentState == idleState
    }

    open fun reset() {
        lastPage = false
        currentState = idleState
    }

    open fun refresh() {
        reset()
        loadNextPage()
    }

    private val idleState : String = "None"
    private val loadingState : String = "Fetching..."

    private var currentState : String = idleState


}
