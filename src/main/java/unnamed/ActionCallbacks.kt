package unnamed

interface ActionCallbacks {

    fun dismissLoading()

    fun clearErrors()

    /**
     * Separate from clearErrors; clearing the errors does not imply a reset.
     */
    fun onReset()

    fun onValueChanged(name: String, value: String)

    fun onItemSelected(itemId: String)

    fun onRefresh()
}
