package unnamed

/**
 * A job attached to a parent job, cancelled when the parent is.
 */
interface ChildJob : Job {
    /**
     * Called with the cancelled parent so this job can cancel as well.
     */
    fun parentCancelled(parentJob: Job)
}
