package unnamed

open class JobChainNode(parentJob: Job?) : JobNode(requiresActive = true), CompletableJob {

    /**
     * Reads jobAncestorsOnly, which is false until that field is initialised.
     */
    override val isTail: Boolean
        get() = jobAncestorsOnly

    override val isTransparent: Boolean
        get() = true

    init {
        initParentJob(parentJob)
    }

    /**
     * Must stay below the init block: it reads parent, which is set only once initParentJob has
     * run.
     */
    @JvmField
    val jobAncestorsOnly = checkAllParentsAreJobs()

    /**
     * Follows the parent links upwards: true once a job reports [isTail],
     * false as soon as a link is not a [JobSupport].
     */
    fun checkAllParentsAreJobs() : Boolean {
        var node: JobNode = (parent as? JobSupport ?: return false).job
        while (node.isTail == false) {
            node = (node.parent as? JobSupport ?: return false).job
        }
        return true
    }

}
