package unnamed

interface ActionCallbacks {

    fun onStart()

    fun onStop()

    /**
     * Separate from onStop; a stop does not imply a reset.
     */
    fun onReset()

    fun onValueChanged(name: String, value: String)

    fun onItemSelected(itemId: String)

    fun onRefresh()
}
