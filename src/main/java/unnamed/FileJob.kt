package unnamed

/** Work on a viewed file that EDFileViewActivity stops when it closes. */
interface FileJob {
    fun cancel()
    fun dispose()
}
